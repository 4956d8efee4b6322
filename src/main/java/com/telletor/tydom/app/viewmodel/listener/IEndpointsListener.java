/*
 * Single callback that receives the list of endpoints, each paired with its user, when the data
 * changes.
 */
package com.telletor.tydom.app.viewmodel.listener;

import com.telletor.tydom.contract.model.Endpoint;

import java.util.List;

public interface IEndpointsListener {

  void onDataEndpointsChange(List<Endpoint.WithUser> listEndpoint);
}
