/*
 * Callbacks an app implements to receive board keys, name writes, battery, raw messages, signal
 * strength and connection changes.
 */
package com.belralor.api;

public interface BtBoardListener {
	void onDeviceKey(int value);
	void onDeviceNameWrited(int status);
	void onDeviceBattery(int batteryValue);
	void onComMsg(byte[] buffer);
	void onRSSI(String address, int rssi, int status);
	void onConnectionChanged(String address, int status);
}
