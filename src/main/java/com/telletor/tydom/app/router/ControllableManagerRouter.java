/*
 * Returns, from a list fixed at construction, the first controllable manager whose canHandle
 * accepts a class name; a controllable is routed by the fully qualified name of its runtime class.
 */
package com.telletor.tydom.app.router;

import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

public class ControllableManagerRouter {

  private ArrayList<IControllableManager> managers;

  public ControllableManagerRouter(List<IControllableManager> ctl) {
    // Copying the list means later changes to the caller's list do not alter routing or its order.
    this.managers = new ArrayList<>(ctl);
  }

  public IControllableManager getManager(String className) {
    for (IControllableManager c : managers) {
      if (c.canHandle(className))
        return c;
    }

    // Null when no manager accepts the name, so callers must check.
    return null;
  }

  public IControllableManager getManager(IControllable controllable) {
    String className = controllable.getClass().getName();
    return getManager(className);
  }
}
