/*
 * Abstract value type for a discovery descriptor; create forwards its four arguments, in the same
 * order, to the concrete immutable class.
 */
package com.telletor.tydom.core.io.bean;

import android.support.annotation.Nullable;

public abstract class TydomDiscovery {
  public abstract String protocol();
  public abstract String type();
  public abstract String profile();
  @Nullable public abstract Integer net();


  public static TydomDiscovery create(String protocol, String type, String profile, @Nullable Integer net) {
        return new AutoValue_TydomDiscovery(protocol, type, profile, net);
  }
}
