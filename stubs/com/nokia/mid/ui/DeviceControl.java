/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl, which no registry serves.
 * Vibration is a device: this keeps whether it runs and shakes nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    static boolean vibrating;

    public static void stopVibra() {
        vibrating = false;
    }
}
