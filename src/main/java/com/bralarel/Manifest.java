/*
 * Holds the app's custom permission name as a string constant.
 */
package com.bralarel;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bralarel.permission.JPUSH_MESSAGE";
  }
}
