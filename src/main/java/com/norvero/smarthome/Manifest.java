/*
 * Groups three permission name strings under a nested permission class; two share the
 * configuration prefix, while C2D_MESSAGE sits under a separate one.
 */
package com.norvero.smarthome;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.norvero.smarthome.permission.C2D_MESSAGE";

    public static final java.lang.String READ_CONFIGURATION = "com.norvero.smarthome.app.READ_CONFIGURATION";

    public static final java.lang.String WRITE_CONFIGURATION = "com.norvero.smarthome.app.WRITE_CONFIGURATION";
  }
}
