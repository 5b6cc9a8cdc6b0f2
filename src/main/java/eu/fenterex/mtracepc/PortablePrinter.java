package eu.fenterex.mtracepc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import eu.fenterex.mtracepc.util.RetryUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sends the raster pages PortablePrinterActivity prepared (ViewExaminationActivity.portableprinter_names,
 * then portableprinter_data) to the printer at MTracePCActivity.mPortablePrinterAddress over RFCOMM, as many
 * copies as PortablePrinterActivity.copies_save, while the "Connecting..." dialog shows.
 */
public class PortablePrinter {

	private static final String TAG = "PortablePrinter";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_INITIAL = 0;
	public static final int STATE_CONNECTED = 2;
	public static ProgressDialog dialog;
	public volatile int STATE = STATE_INITIAL;
	public Activity mCtx;

	private final BluetoothAdapter mAdapter;
	private final BluetoothDevice mDevice;

	public PortablePrinter(Activity ctx) {
		BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = bluetoothManager.getAdapter();
		mDevice = mAdapter.getRemoteDevice(MTracePCActivity.mPortablePrinterAddress);
		this.mCtx = ctx;
	}

	public void start() {
		dialog = ProgressDialog.show(mCtx, "", "Connecting...", true);
		dialog.setCancelable(true);
		STATE = 1;
		new ConnectThread().start();
	}

	private class ConnectThread extends Thread {

		@Override
		public void run() {
			// Tries every 300 ms, as EcgBluetoothService connects, until the printer answers or the screen is finished;
			// a later tap on the printer only shows the dialog again, and that one is closed once the copies are sent.
			BluetoothSocket socket = null;
			while (socket == null && !mCtx.isFinishing() && !mCtx.isDestroyed()) {
				socket = RetryUtils.runWithRetry(this::getBluetoothSocket, 1, 300);
			}
			if (socket == null) {
				Log.w(TAG, "Can't connect to the printer " + MTracePCActivity.mPortablePrinterAddress);
				return;
			}
			STATE = STATE_CONNECTED;
			print(socket);
			mCtx.runOnUiThread(() -> dialog.dismiss());
		}

		private BluetoothSocket getBluetoothSocket() throws Exception {
			if (mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
				sleep(100);
			}
			// A paired printer: secure RFCOMM to the serial port profile.
			BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			try {
				socket.connect();
			} catch (IOException e) {
				try {socket.close();} catch (Exception ignored) {}
				throw e;
			}
			return socket;
		}
	}

	private void print(BluetoothSocket socket) {
		OutputStream out = null;
		try {
			out = socket.getOutputStream();
			int copies = Integer.valueOf(PortablePrinterActivity.copies_save);
			for (int i = 0; i < copies; i++) {
				out.write(ViewExaminationActivity.portableprinter_names);
				out.write(ViewExaminationActivity.portableprinter_data);
				out.flush();
			}
		} catch (IOException e) {
			Log.w(TAG, "Can't write to the printer", e);
		}
		if (out != null) {
			try {out.close();} catch (Exception e) {}
		}
		try {socket.close();} catch (Exception e) {}
	}
}
