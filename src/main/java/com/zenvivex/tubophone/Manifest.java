/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.zenvivex.tubophone;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.cloudreads.tubophone.permission.C2D_MESSAGE";
  }
}
