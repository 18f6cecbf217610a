package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API (device code that no registry serves): the vibrator is
 * a device, so vibrating does nothing here.
 */
public class DeviceControl {

	private DeviceControl() {
	}

	public static void startVibra(int frequency, long duration) {
	}

	public static void stopVibra() {
	}
}
