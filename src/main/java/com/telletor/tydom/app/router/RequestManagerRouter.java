/*
 * Same first-match routing as for controllables, but over request managers: list order sets
 * priority, and a controllable is looked up by getClass().getName().
 */
package com.telletor.tydom.app.router;

import com.telletor.tydom.contract.managers.impl.IRequestManager;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

public class RequestManagerRouter {

  private ArrayList<IRequestManager> managers;

  public RequestManagerRouter(List<IRequestManager> ctl) {
    // The list is copied, so changes to the caller's list afterwards have no effect here.
    this.managers = new ArrayList<>(ctl);
  }

  public IRequestManager getManager(String className) {
    for (IRequestManager c : managers) {
      if (c.canHandle(className))
        return c;
    }

    // No match returns null.
    return null;
  }

  public IRequestManager getManager(IControllable controllable) {
    String className = controllable.getClass().getName();
    return getManager(className);
  }
}
