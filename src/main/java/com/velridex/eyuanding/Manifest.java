/*
 * Holds one permission-name string as a constant under a nested permission class.
 */
package com.velridex.eyuanding;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.velridex.eyuanding.permission.JPUSH_MESSAGE";
  }
}
