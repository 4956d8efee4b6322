/*
 * Receives a new page position through onPageChanged and the page count through setNumberOfPages.
 */
package com.telletor.tydom.app.widgets;

public interface IOnPageChangedListener {

    void onPageChanged(int newPagePosition);
    void setNumberOfPages(int pageCount);
}
