/*
 * Receives each LE scan result with address, name, signal strength and advertised data.
 */
package com.belralor.ublservice;

import android.os.ParcelUuid;

public interface IUBLServiceScanListener {
	void onDeviceFound(String address,
			String deviceName, int rssi, int class_of_device, byte[] scanRecord, ParcelUuid[] uuids);
}
