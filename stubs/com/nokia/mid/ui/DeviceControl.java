package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's backlight control, a device this host does not have. A phone
 * supplies the real class; here the request is only remembered.
 */
public final class DeviceControl {

    private static int lightLevel;

    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
