/*
 * Callback with no arguments, signalling that the number of endpoints changed.
 */
package com.telletor.tydom.app.viewmodel.listener;

public interface IEndpointsNbChangeListener {

  void onEndpointsNbchange();
}
