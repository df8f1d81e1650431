/*
 * Receives LE scan results for a UBLService and forwards each one to the registered scan listener
 * with its address, name, RSSI, bond state, scan record and UUIDs.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belralor.ublservice.UBLService;

public final class UblScanCallback implements BluetoothAdapter.LeScanCallback {

    private UBLService service;

    public UblScanCallback ( UBLService service ) {
        this.service = service;
    }

    @Override
    public final void onLeScan (BluetoothDevice device, int rssi, byte[] scanRecord) {

        // scan适配器接口 ： 扫描设备

        Log.d(UBLService.TAG, "onScanResult" + " (device : " + device.getName() + ")");
        if (UBLService.getScanListener (this.service) != null) {
            Log.d(UBLService.TAG,"mIScanDeviceListener" + " (device : " + device
                    .getName() + ")");
            // Devices are cached by address only while a scan listener is registered; with none,
            // results are just logged.
            service.discoveredDevices.put(device.getAddress(), device);
            UBLService.getScanListener(service).onDeviceFound(device.getAddress(), device
                    .getName(), rssi, device.getBondState(), scanRecord, device.getUuids());
        }
    }

}
