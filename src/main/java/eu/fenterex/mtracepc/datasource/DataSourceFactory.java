/*
 * Chooses the ECG data source for a connection mode: the exact string "USB" gives a
 * UsbEcgDataSource, and any other value gives the Bluetooth service.
 */
package eu.fenterex.mtracepc.datasource;

import android.app.Activity;

import eu.fenterex.mtracepc.EcgBluetoothService;
import eu.fenterex.mtracepc.lost.packets.LostPacketIndication;

public class DataSourceFactory {

    public static ReadWriteSource create(Activity ctx, String connectionMode) {
        // The mode normally comes from ConfigManager, which defaults it to "BT", so Bluetooth is
        // the fallback.
        if (connectionMode.equals("USB")) {
            return new UsbEcgDataSource(ctx);
        }
        return new EcgBluetoothService(ctx, new LostPacketIndication());
    }
}
