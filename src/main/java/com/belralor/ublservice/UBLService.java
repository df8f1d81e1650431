/*
 * Android service that owns one BLE GATT connection to a board: it scans, connects, and writes
 * bytes to the device's TX and name characteristics. Callback objects built with this instance
 * handle scan and GATT events and use the public static accessors to reach private state such as
 * the characteristics, listeners, handler and busy flag. Each GATT read or write started here sets
 * busy to true, and writeValue and setName then poll waitIdle for up to about 290 ms. onCreate
 * must run first to obtain the adapter; connect needs an address and a disconnected device, and
 * close releases the GATT.
 */
package com.belralor.ublservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

import unnamed.UblGattCallback;
import unnamed.UblScanCallback;
import unnamed.UBLServiceBinder;

public class UBLService extends Service {

	public static final String TAG = UBLService.class.getName();
	
	/**
	 * Equal to BLE_SHIELD_SERVICE; both name the same service.
	 */
	public static final UUID RBL_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	
	//heard=RBL_SERVICE, name=fff1, key=fff2, bat=fff5, tx=fff3, rx=fff4
	public static String BLE_SHIELD_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_NAME    = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_RX     = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_KEY     = "0000fff2-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_BAT    = "0000fff5-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_TX    = "0000fff3-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Parsed once at class load from the strings above; the strings stay public and mutable, but
	 * reassigning them later does not change these UUIDs.
	 */
	public static final UUID RBL_DEVICE_NAME_UUID = UUID.fromString(BLE_SHIELD_NAME);
	public static final UUID RBL_DEVICE_RX_UUID = UUID.fromString(BLE_SHIELD_RX);
	public static final UUID RBL_DEVICE_KEY_UUID = UUID.fromString(BLE_SHIELD_KEY);
	public static final UUID RBL_DEVICE_BAT_UUID = UUID.fromString(BLE_SHIELD_BAT);
	public static final UUID RBL_DEVICE_TX_UUID = UUID.fromString(BLE_SHIELD_TX);

	/**
	 * Standard Client Characteristic Configuration descriptor, written in
	 * setCharacteristicNotification to turn notifications on or off.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static final UUID CCC = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
	
	
	// Battery service and level characteristics
	public static String BLE_SHIELD_BATT_SERVICE  = "0000180F-0000-1000-8000-00805f9b34fb";
	public static String BLE_SHIELD_BATT_LEVEL    = "00002A19-0000-1000-8000-00805f9b34fb";
	public static final UUID BLE_BATT_SERVICE_UUID = UUID.fromString(BLE_SHIELD_BATT_SERVICE);
	public static final UUID BLE_BATT_LEVEL_UUID = UUID.fromString(BLE_SHIELD_BATT_LEVEL);
	/**
	 * Set in onCreate only when an adapter exists; getBtGatt reads through it.
	 */
	private static UBLService instance = null;	
	
	private BluetoothManager bluetoothManager=null;
	
	private BluetoothAdapter bluetoothAdapter = null;
	
	public BluetoothGatt mBluetoothGatt = null;
	
	private String deviceAddress = null;
	
	private IUBLServiceDeviceListener deviceListener = null;
	private IUBLServiceScanListener scanListener = null;
	
	/**
	 * Set true before every GATT read, write and descriptor write here; checkReady refuses new
	 * work while it is set and waitIdle polls it. Volatile so a change made on a callback thread
	 * is seen by the polling thread.
	 */
	private volatile boolean busy = false;
	
	/**
	 * Raw map that this class only creates and clears, at onCreate and at each scan start.
	 */
	public HashMap discoveredDevices = null;
	
	private BluetoothGattCharacteristic txCharacteristic = null;
	private BluetoothGattCharacteristic rxCharacteristic = null;
	private BluetoothGattCharacteristic nameCharacteristic = null;
	private BluetoothGattCharacteristic keyCharacteristic = null;
	private BluetoothGattCharacteristic batteryCharacteristic = null;

	/**
	 * Bound to the main looper, so anything posted through getHandler runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	public static void setBusy(UBLService service, boolean busy) {
		service.busy = false;
	}

	/**
	 * Static accessors taking the service let the callback classes in another package read and
	 * change private fields of a given instance.
	 */
	public static IUBLServiceDeviceListener getDeviceListener(UBLService service) {
		return service.deviceListener;
	}

	public static IUBLServiceScanListener getScanListener(UBLService service) {
		return service.scanListener;
	}

	public static void setTxCharacteristic(UBLService service, BluetoothGattCharacteristic bcc) {
		service.txCharacteristic = bcc;
	}
	
	public static BluetoothGattCharacteristic getTxCharacteristic(UBLService service) {
		return service.txCharacteristic;
		
	}
	
	public static BluetoothGattCharacteristic getRxCharacteristic(UBLService service) {
		return service.rxCharacteristic;
	}
	
	public static void setRxCharacteristic(UBLService service, BluetoothGattCharacteristic bcc) {
		service.rxCharacteristic = bcc;
		
	}
	
	public static void setNameCharacteristic(UBLService service, BluetoothGattCharacteristic bcc) {
		service.nameCharacteristic = bcc;
		
	}
	
	public static BluetoothGattCharacteristic getNameCharacteristic(UBLService service) {
		return service.nameCharacteristic;
	}
	
	public static void setKeyCharacteristic(UBLService service, BluetoothGattCharacteristic bcc) {
		service.keyCharacteristic = bcc;
		
	}
	
	public static BluetoothGattCharacteristic getKeyCharacteristic(UBLService service) {
		return service.keyCharacteristic;
	}
	
	public static BluetoothGattCharacteristic getBatteryCharacteristic(UBLService service) {
		return service.batteryCharacteristic;
	}
	
	public static void setBatteryCharacteristic(UBLService service, BluetoothGattCharacteristic bcc) {
		service.batteryCharacteristic = bcc;
	}
	
	public static Handler getHandler(UBLService service) {
		return service.handler;
	}
	
	/**
	 * Created with this instance, so onBind returns the same binder object to every client.
	 */
	private final IBinder binder = new UBLServiceBinder(this);
	
	/**
	 * Empties the device map before starting, then starts an LE scan only if onCreate found an
	 * adapter; scan results go to leScanCallback.
	 */
	public void startScanDevice(){
		if(discoveredDevices!=null){
			discoveredDevices.clear();
		}else{
			discoveredDevices=new HashMap();
		}
		discoveredDevices.clear();
		if(bluetoothAdapter!=null)
			bluetoothAdapter.startLeScan(leScanCallback);
	}

	/**
	 * Both callbacks receive this instance at field initialization, which runs before onCreate has
	 * set the adapter.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback =  new UblScanCallback(this);

	private final BluetoothGattCallback gattCallback = new UblGattCallback(this);
	
	/**
	 * isSave becomes the autoConnect argument of connectGatt when a new GATT is created.
	 */
	public void connectDevice(String address, boolean isSave){
		 this.connect(address,isSave);
	}
	
	public void disconnectDevice(String address){
		this.disconnect(address);;
	}
	    
	public void disconnectDevice(){
		 this.disconnect();
	}
	
	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address The device address of the destination device.
	 *
	 * @return Return true if the connection is initiated successfully. The connection result
	 *                  is reported asynchronously through the
	 *                  {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *                  callback.
	 */
	public boolean connect(final String address) {
		return connect(address, true);
	}
	    
	/**
	 * Trace: a device whose state is connecting, connected or disconnecting returns false at once;
	 * the same address as the held GATT reuses it via connect(); any other address closes the held
	 * GATT, creates a new one and remembers the address. A true result only means the attempt
	 * started.
	 */
	public boolean connect(final String address, boolean isSave) {
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		// Queries the system's GATT state for this device, independent of whether this service
		// holds its GATT.
		int state=bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		if (state!=BluetoothProfile.STATE_DISCONNECTED){
			return false;
		}
		// Previously connected device.  Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress)
					&& mBluetoothGatt != null) {
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
	    }
	    	
		if (device == null) {
			Log.e(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		Log.d(TAG, "Create a new GATT connection.");
		// Any GATT object held for another address is closed before being replaced.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = device.connectGatt(this, isSave, gattCallback);
		deviceAddress = address;
		return true;
	}
	
	
	
	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect(String address) {
		// The address only selects which device's state is checked; the disconnect goes to the
		// single held GATT.
		if (bluetoothAdapter == null) {
			return;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		int state=bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		if (mBluetoothGatt != null && state!=BluetoothProfile.STATE_DISCONNECTED) {
			mBluetoothGatt.disconnect();
		}
	}
	    
	 /**
	  * Disconnects an existing connection or cancel a pending connection. The disconnection result
	  * is reported asynchronously through the
	  * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	  * callback.
	  */
	public void disconnect() {
		if (bluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}
	    
	 /**
	  * Request an updated RSSI for the connected devie. The read value is
	  * reported asynchronously through the
	  * {@code BluetoothGattCallback#onReadRemoteRssi(android.bluetooth.BluetoothGatt, int, int)}
	  * callback.
	  */
	public final void requestRssi() {
		if (mBluetoothGatt != null) {

			mBluetoothGatt.readRemoteRssi();
		}
	}
	    
	/**
	 * Releases the GATT and clears the field, so the next connect takes the new-connection path
	 * instead of reusing it.
	 */
	public void close(){
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();			
		mBluetoothGatt = null;
	}
	
	/**
	 * Holds the instance lock for the write and its wait, so a second writeValue or setName waits
	 * its turn. waitIdle(300) polls busy up to 29 times at 10 ms; its result is not read, so the
	 * return value only says whether the write was started.
	 */
	public synchronized boolean writeValue(byte[] value){
		if (txCharacteristic != null) {
			if (txCharacteristic.setValue(value)) {
				boolean rv = writeCharacteristic(txCharacteristic);
				if (rv) {
					waitIdle(300);
				}
				return rv;
			}
		}
		return true;
	}
	
	public  synchronized boolean setName(byte[] value){
		if (nameCharacteristic != null) {
			if (nameCharacteristic.setValue(value)) {
				boolean rv = writeCharacteristic(nameCharacteristic);
				if (rv) {
					waitIdle(300);
				}
				return rv;
			}
		}
		return true;
	}
	
	public synchronized boolean getBattery(){
		return true;
	}
	
	/**
	 * Disconnect runs before close because disconnect returns early once close has cleared the
	 * GATT field.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		this.disconnect();
		this.close();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate()
	{	
		super.onCreate();
		// Without an adapter this returns early, leaving the map null and instance unset;
		// startScanDevice creates the map later if needed.
		bluetoothManager=(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter=bluetoothManager.getAdapter();
		if(bluetoothAdapter==null)
			return;
		if(discoveredDevices==null){
			discoveredDevices=new HashMap();
		}
		instance = this;
	}
	
	@Override
	public void onDestroy()
	{
		this.disconnect();
		this.close();
		super.onDestroy();
	}
	
	/**
	 * Called by the single-byte write and the notification setup; readCharacteristic and the plain
	 * writeCharacteristic skip the busy check and just set the flag.
	 */
	private boolean checkReady() 
	{
		if (bluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothGatt not initialized");
			return false;
		}
		if (busy) {
			Log.w(TAG, "LeService busy");
			return false;
		}
		return true;
	}
	
	/**
	 * Converts milliseconds to 10 ms steps and pre-decrements: waitIdle(300) gives i = 30, up to
	 * 29 sleeps while busy, and true if busy cleared with steps left. Inputs below 20 give i of 1
	 * or less, so it returns false without checking busy.
	 */
	public boolean waitIdle(int i) {
		i /= 10;
		while(--i > 0){
			 if(busy){
				 try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }else
				 break;
		}
		return i > 0;
	}
	

	/**
	 * Static view of the GATT held by the instance recorded in onCreate.
	 */
	public static BluetoothGatt getBtGatt(){
		return instance.mBluetoothGatt;
	}
	
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) 
	{
		if (bluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		busy = true;
		return mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * Wraps the byte in a one-element array and overwrites the characteristic's value before
	 * writing.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte d) 
	{
		if (!checkReady()) {
			return false;
		}
		busy = true;
		byte[] buf = new byte[1];
		buf[0] = d;
		characteristic.setValue(buf);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
	
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) 
	{
		if (bluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		busy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
	    
	
	/**
	 * Enables the notification locally first, then writes the enable or disable value to the CCC
	 * descriptor; a characteristic without that descriptor returns false after the local change
	 * has already been made.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {

		if (!checkReady()) {
			return false;
		}
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
			Log.w(TAG, "setCharacteristicNotification failed");
			return false;
		}
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CCC);
	    if (clientConfig == null)
	    	return false;

	    if (enabled) {
	    	Log.i(TAG, "enable notification");
	    	clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	    } else {
	    	Log.i(TAG, "disable notification");
	    	clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	    }
		busy = true;	    
		return mBluetoothGatt.writeDescriptor(clientConfig);
	}
	
	public void stopScanDevice(){
		if(bluetoothAdapter!=null)
			bluetoothAdapter.stopLeScan(leScanCallback);
	}
	
	/**
	 * The address is only used to look up a device; the RSSI request goes to the held GATT, and
	 * nothing is sent if none is held.
	 */
	public void readRssi(String address){
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if(device!=null){
			requestRssi();
		}
	}
		
	@Override

	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Replaces the previous listener, since only one is kept; BtBoardInterface.setListener
	 * installs the controller's listener here.
	 */
	public void setDeviceListener(IUBLServiceDeviceListener deviceListener) {
		this.deviceListener = deviceListener;
	}

	public void setScanListener(IUBLServiceScanListener scanListener) {
		this.scanListener = scanListener;
	}
}
