package com.telletor.tydom.app.viewmodel.listener;

/**
 * Reports progress of one request, with status and error given as strings.
 */
public interface IRequestListener {

  void onRequestChange(long requestId, int type, int state, String status, String err);
}
