package com.belralor.ublservice;

public interface IUBLServiceDeviceListener {
	
	/**
	 * Values for the type argument of onDeviceMessageSend. Each kind of device message has its own
	 * code.
	 */
	public static int BTDEVICE_DEV_MSG	= 1;
	public static int BTDEVICE_KEY_MSG 			= 2;
	public static int BTDEVICE_RSSI_MSG			= 3;
	public static int BTDEVICE_COM_MSG  		= 4;
	public static int BTDEVICE_BATT_MSG   	= 5;
	public static int BTDEVICE_NAME_MSG   	= 6;
	
	void onDeviceCharacteristicFound(boolean status);
	
	
	/**
	 *  send message from device
	 *  
	 * @param type
	 * 		BTDEVICE_xxx_MSG
	 * @param address
	 * 		BT device address in format like 
	 * 					"XX:XX:XX:XX:XX:XX"
	 * @param status
	 * 		status for device message
	 * 		
	 * @param value
	 * 		value for message
	 * @param buffer
	 * 		data buffer for message
	 * 
	 */
	void onDeviceMessageSend(int type, 
			String address, int status,
			int value, int[] buffer);
}
