/*
 * Defines a view model whose name can be read and written.
 */
package com.telletor.tydom.app.viewmodel;

public interface INameViewModel {
    public String getName();
    public void setName(String name);
}
