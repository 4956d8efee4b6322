/*
 * Callback contract for changes to one tracked request row.
 */
package com.telletor.tydom.core.service.synchro.resolver;

public interface IRequestListener {
    public void onRequestChange(long id, int state, int statusCode, String error, String content);
}
