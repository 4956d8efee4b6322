package com.telletor.tydom.app.viewmodel.listener;

/**
 * Reports progress of one request: its id, state, status code, error and response content.
 */
public interface IRequestListener {

  void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent);
}
