package com.ralnezo.laddupilot;

public final class Manifest {
  public static final class permission {
    /**
     * Allows an application to receive push notifications from
     * cloud-to-device.
     */
    public static final String C2D_MESSAGE = "com.ralnezo.laddupilot.permission.C2D_MESSAGE";
  }
}
