/*
 * Single callback that receives one endpoint, paired with its user, when the data changes.
 */
package com.telletor.tydom.app.viewmodel.listener;

import com.telletor.tydom.contract.model.Endpoint;

public interface IEndpointListener {

  void onDataChange(Endpoint.WithUser endpoint);
}
