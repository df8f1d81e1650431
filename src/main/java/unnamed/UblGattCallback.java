/*
 * Receives GATT events for a UBLService and turns them into listener calls with numeric codes.
 * Code 1 reports a connection change, 2 a key byte, 4 received data, 5 a battery level and 6 the
 * result of a name write. After notifications, reads, writes and descriptor operations it clears
 * the service's busy flag. A connection starts service discovery, whose result is handed to a task
 * on the service's handler.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.belralor.ublservice.UBLService;

import java.util.ArrayList;
import java.util.Iterator;

public final class UblGattCallback extends BluetoothGattCallback {

    /**
     * Supplies the characteristics, listener, busy flag, GATT handle and handler that every
     * callback uses.
     */
    UBLService service;
    public UblGattCallback (UBLService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {

        Log.e(UBLService.TAG, "onCharacteristicChanged" + " ( characteristic : "
                + bluetoothGattCharacteristic + ")");

        // The characteristic is compared with the service's stored ones in a fixed order, and only
        // the first equal one is handled.
        if (bluetoothGattCharacteristic.equals(UBLService.getRxCharacteristic(service))) {

            // getIntValue returns null past the end of the value, so the loop collects every byte.
            Integer mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int count = 1;
            ArrayList mArr = new ArrayList();
            while (mIntValue != null) {
                Log.e(UBLService.TAG,"temp: " + mIntValue);
                mArr.add(mIntValue);
                mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, count);
                count++;
            }
            // Unboxes the collected values in order, so a notification of bytes 0x10 0x20 reaches
            // the listener as code 4 with {16, 32}.
            int[] mIntArray = new int[mArr.size()];
            int index = 0;
            Iterator iterator = mArr.iterator();
            while (iterator.hasNext()) {
                mIntArray[index] = ((Integer)iterator.next()).intValue();
                index++;
            }
            if (UBLService.getDeviceListener(service) != null) {
                UBLService.getDeviceListener(service).onDeviceMessageSend(4, null, 0, 0, mIntArray);
            }
        } else if (bluetoothGattCharacteristic.equals(UBLService.getBatteryCharacteristic(service))) {//读取电量返回结果

            // Battery bytes are gathered the same way, but only the last one is reported, as the
            // first int argument of code 5. Bytes {3, 87} report 87, and an empty value reports
            // nothing.
            Integer mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int count = 1;
            ArrayList mArr = new ArrayList();
            while (mIntValue != null) {
                Log.e(UBLService.TAG,"bat: " + mIntValue);
                mArr.add(mIntValue);
                mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, count);
                count++;
            }
            int[] mIntArray = new int[mArr.size()];
            int index = 0;
            Iterator iterator = mArr.iterator();
            while (iterator.hasNext()) {
                mIntArray[index] = ((Integer)iterator.next()).intValue();
                index++;
            }
            if ((UBLService.getDeviceListener(service) != null) && (index > 0)) {
                UBLService.getDeviceListener(service).onDeviceMessageSend(5, null, mIntArray[(index - 1)], 0, null);
            }
        } else if (bluetoothGattCharacteristic.equals(UBLService.getKeyCharacteristic(service))) {
            bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (UBLService.getDeviceListener(service) != null) {
                // Key notifications report their first byte as code 2.
                UBLService.getDeviceListener(service).onDeviceMessageSend(2, null, bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0), 0, null);
            }
        } else if (bluetoothGattCharacteristic.equals(UBLService.getTxCharacteristic(service))) {
            // TX and name notifications are only logged.
            Integer mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Log.e(UBLService.TAG,"mTxCharc = " + mIntValue);
        } else if (bluetoothGattCharacteristic.equals(UBLService.getNameCharacteristic(service))) {//设备名称特征值
            Integer mIntValue = bluetoothGattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Log.e(UBLService.TAG, "mNameCharc = " + mIntValue);
        }
        // Cleared after every notification, whether or not a characteristic matched.
        UBLService.setBusy(service, false);
    }

    @Override
    public final void onCharacteristicRead (BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {

        //读取特征值返回结果

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(UBLService.TAG, "onCharacteristicRead" + " ( characteristic :" + bluetoothGattCharacteristic + " ," + "status," + " : " + status + ")");
        }
        // The busy flag is cleared whatever the status; only successful reads are logged.
        UBLService.setBusy(service, false);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {

        //写入特征值返回结果

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.e(UBLService.TAG, "onCharacteristicWrite" + " ( characteristic :" + bluetoothGattCharacteristic + " ,status" + " : " + status + ")");
            // Only name writes are reported, as code 6 with 1 for success and 0 for failure.
            if ((bluetoothGattCharacteristic.equals(UBLService.getNameCharacteristic(service))) && (UBLService.getDeviceListener(service) != null)) {// 蓝牙发送请求，返回成功
                UBLService.getDeviceListener(service).onDeviceMessageSend(6, null, 1, 0, null);
            }
        } else {
            if ((bluetoothGattCharacteristic.equals(UBLService.getNameCharacteristic(service))) && (UBLService.getDeviceListener(service) != null)) {// 发送蓝牙请求，返回失败
                UBLService.getDeviceListener(service).onDeviceMessageSend(6, null, 0, 0, null);
            }
        }
        // Cleared for every write, successful or not.
        UBLService.setBusy (service, false);
    }

    @Override
    public final void onConnectionStateChange (BluetoothGatt bluetoothGatt, int status, int newState) {

        // GATT连接改变

        BluetoothDevice bluetoothDevice = bluetoothGatt.getDevice();
        Log.d(UBLService.TAG, "onConnectionStateChange" + " (device : " + bluetoothDevice + "," + " status : " + status + " , newState : "+ " " + newState + ")");
        if (UBLService.getDeviceListener(service) != null) {
            // Every change is forwarded as code 1 with the device address and the new
            // BluetoothProfile state; the status is only logged.
            UBLService.getDeviceListener(service).onDeviceMessageSend (1, bluetoothDevice.getAddress(), newState, 0, null);
        } else {
            Log.e(UBLService.TAG, "xyz: mIUBLServiceDeviceListener is null");
        }
        // Discovery starts only while the service holds a GATT handle.
        if ((newState == BluetoothProfile.STATE_CONNECTED) && (service.mBluetoothGatt != null)) {
            service.mBluetoothGatt.discoverServices();
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {

        Log.d(UBLService.TAG, "onDescriptorRead" + " (device : " + bluetoothGattDescriptor + " ," + " status : " + " " + status + ")");
        // Descriptor reads are only logged before the busy flag is cleared.
        UBLService.setBusy(service, false);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {

        Log.d(UBLService.TAG, "onDescriptorWrite" + " (arg0 : " + bluetoothGattDescriptor + " ," + " status : " + " " + status + ")");
        // Descriptor writes are only logged before the busy flag is cleared.
        UBLService.setBusy(service, false);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Discovery is handled by a ServiceDiscoveryTask posted to the service's handler rather
        // than in this callback, and only the gatt is passed on.
        UBLService.getHandler(service).post(new ServiceDiscoveryTask(this, gatt));
    }
}
