/*
 * Single callback that receives a list of controllables when the data changes.
 */
package com.telletor.tydom.app.viewmodel.listener;

import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.List;

public interface IControllablesListener {

  void onDataChange(List<IControllable> controllables);
}
