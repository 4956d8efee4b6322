/*
 * Single callback reporting a connection change as an int type plus a text detail.
 */
package com.telletor.tydom.app.viewmodel.listener;

public interface IConnectionListener {

  void onConnectionChange(int type, String detail);
}
