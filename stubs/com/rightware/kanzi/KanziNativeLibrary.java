/*
 * Stand-in for the Kanzi engine's native interface (Rightware's Kanzi, which can't be had here). It
 * keeps the engine state that the app changes: whether the HUD shows, the latest sensor values and
 * the count of Add Fuel commands, which the stand-in for the native library imu (stubs/imu.c) hands on.
 */
package com.rightware.kanzi;

public class KanziNativeLibrary {

	private static boolean hudShown = false;
	private static float[] sensorData = new float[0];
	private static int addFuelCommandCount = 0;

	public static void toggleHUD() {
		hudShown = !hudShown;
	}

	public static boolean isHUDShown() {
		return hudShown;
	}

	/** Called by libimu with the twelve values in the order that Cluster passes them. */
	static void setSensorData(float[] values) {
		sensorData = values;
	}

	public static float[] getSensorData() {
		return sensorData.clone();
	}

	/** Called by libimu for each Add Fuel command. */
	static void addFuel() {
		addFuelCommandCount++;
	}

	public static int getAddFuelCommandCount() {
		return addFuelCommandCount;
	}
}
