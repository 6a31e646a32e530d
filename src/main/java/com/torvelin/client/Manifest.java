/*
 * Holds a single custom permission name as a compile-time constant.
 */
package com.torvelin.client;

public final class Manifest {
  public static final class permission {
    public static final String phone="getui.permission.GetuiService.com.obo.stb.phone";
  }
}
