/*
 * Resolves the RBL service and its name, RX, key, battery and TX characteristics, storing each on
 * the owner's UBLService through its static setters. The whole sequence runs while holding the
 * UBLService's monitor, so other code synchronizing on that object waits until it ends. Lookups go
 * in a fixed order, and RX, key and battery get notifications enabled, each followed by
 * waitIdle(300). The first missing item stops the run and, if a device listener is set, reports
 * onDeviceCharacteristicFound(false); true is reported only when every item is found.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.belralor.ublservice.UBLService;

/**
 * Pairs the owning callback, whose service field supplies the UBLService, with a GATT handle used
 * as a fallback search target.
 */
final class ServiceDiscoveryTask implements Runnable {
    private final BluetoothGatt gatt;
    private UblGattCallback owner;

    ServiceDiscoveryTask(UblGattCallback owner, BluetoothGatt gatt) {
        this.owner = owner;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        BluetoothGattService service;
        synchronized (this.owner.service) {
            // The service's stored connection is searched first; the gatt passed in is consulted
            // only when that lookup returns null.
            service = this.owner.service.mBluetoothGatt.getService(UBLService.RBL_SERVICE);
            if (service == null) {
                Log.e(UBLService.TAG, "rblService not found!");
                service = this.gatt.getService(UBLService.RBL_SERVICE);
                if (service == null) {
                    Log.e(UBLService.TAG, "rblService not found2!");
                } else {
                    Log.e(UBLService.TAG, "rblService founded!");
                    // On a fallback hit the passed gatt replaces the stored connection, so later
                    // lookups through mBluetoothGatt go to the handle that holds the service.
                    this.owner.service.mBluetoothGatt = this.gatt;
                }
            }
            if (service == null) {
                Log.e(UBLService.TAG, "RBL service not found!");
                // With no listener set, a failure here is only logged and the caller gets no
                // callback.
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    Log.e(UBLService.TAG, "mIUBLServiceDeviceListener not null!");
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                return;
            }
            // Logs every characteristic UUID the service exposes, which shows what was actually
            // present when a lookup below fails.
            for (BluetoothGattCharacteristic bluetoothGattCharacteristic : service.getCharacteristics()) {
                Log.e(UBLService.TAG, " a =  uuid : " + bluetoothGattCharacteristic.getUuid());
            }
            // The name characteristic is checked but, unlike RX, key and battery, gets no
            // notification enabled.
            UBLService.setNameCharacteristic(this.owner.service, service.getCharacteristic(UBLService.RBL_DEVICE_NAME_UUID));
            if (UBLService.getNameCharacteristic(this.owner.service) == null) {
                Log.e(UBLService.TAG, "RBL name Characteristic not found!");
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                return;
            }
            UBLService.setRxCharacteristic(this.owner.service, service.getCharacteristic(UBLService.RBL_DEVICE_RX_UUID));
            // On any failure from here on, characteristics stored by earlier steps stay set on the
            // UBLService.
            if (UBLService.getRxCharacteristic(this.owner.service) == null) {
                Log.e(UBLService.TAG, "RBL RX Characteristic not found!");
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                return;
            }
            this.owner.service.setCharacteristicNotification(UBLService.getRxCharacteristic(this.owner.service), true);
            // The next lookup and notification request start only after waitIdle(300) returns,
            // keeping the enables one after another.
            this.owner.service.waitIdle(300);
            UBLService.setKeyCharacteristic(this.owner.service, service.getCharacteristic(UBLService.RBL_DEVICE_KEY_UUID));
            if (UBLService.getKeyCharacteristic(this.owner.service) == null) {
                Log.e(UBLService.TAG, "RBL KEY Characteristic not found!");
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                return;
            }
            this.owner.service.setCharacteristicNotification(UBLService.getKeyCharacteristic(this.owner.service), true);
            this.owner.service.waitIdle(300);
            UBLService.setBatteryCharacteristic(this.owner.service, service.getCharacteristic(UBLService.RBL_DEVICE_BAT_UUID));
            if (UBLService.getBatteryCharacteristic(this.owner.service) == null) {
                Log.e(UBLService.TAG, "RBL BAT Characteristic not found!");
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                return;
            }
            this.owner.service.setCharacteristicNotification(UBLService.getBatteryCharacteristic(this.owner.service), true);
            this.owner.service.waitIdle(300);
            // TX is the last item and gets no notification; its lookup alone decides between the
            // false and true callbacks.
            UBLService.setTxCharacteristic(this.owner.service, service.getCharacteristic(UBLService.RBL_DEVICE_TX_UUID));
            if (UBLService.getTxCharacteristic(this.owner.service) == null) {
                if (UBLService.getDeviceListener(this.owner.service) != null) {
                    UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(false);
                }
                Log.e(UBLService.TAG, "RBL RX Characteristic not found!");
            } else if (UBLService.getDeviceListener(this.owner.service) != null) {
                UBLService.getDeviceListener(this.owner.service).onDeviceCharacteristicFound(true);
            }
        }
    }
}
