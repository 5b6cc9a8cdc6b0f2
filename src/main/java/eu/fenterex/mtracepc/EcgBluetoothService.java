/*
 * Connects to one Bluetooth device over an RFCOMM socket, keeps the link alive, and turns the
 * received byte stream into EcgPack objects in a shared queue. start() launches a watcher thread
 * that calls connect() whenever STATE is 0 or 1. connect() blocks on a ConnectThread, which on
 * success calls connected(), which in turn blocks on a ConnectedThread for the whole session. When
 * the session's read fails, STATE drops back to 0 and the watcher connects again. A static handler
 * dismisses the connecting dialog once data arrives or stop() runs.
 */
package eu.fenterex.mtracepc;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.fenterex.mtracepc.data_model.EcgPack;
import eu.fenterex.mtracepc.data_model.EcgPacketHandler;
import eu.fenterex.mtracepc.data_model.EcgPacketHandlerCallback;
import eu.fenterex.mtracepc.data_model.EcgPacketInconsistencyLoggingHandler;
import eu.fenterex.mtracepc.datasource.CommonCommands;
import eu.fenterex.mtracepc.datasource.ReadWriteSource;
import eu.fenterex.mtracepc.lost.packets.LostPacketIndication;
import eu.fenterex.mtracepc.tools.FilterProvider;
import eu.fenterex.mtracepc.util.RetryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class EcgBluetoothService implements ReadWriteSource, EcgPacketHandlerCallback {

	public static final int DISMISS_ALERT_DIALOG = 2021;
	private static final String TAG = "EcgBluetoothService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final UUID MY_UUID_OLD = UUID.fromString(MY_UUID.toString().toLowerCase());
	static AlertDialog.Builder connectingAB;
	public static AlertDialog connectingAlert;
	public static final int STATE_INITIAL = 0;
	public static final int STATE_CONNECTED = 2;
	private final LostPacketIndication lostPacketIndication;
	/**
	 * Receives DISMISS_ALERT_DIALOG from the reading thread after every successful read and from
	 * stop(); the isShowing check makes the many repeated messages harmless.
	 */
	static final Handler handlerAlert = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==DISMISS_ALERT_DIALOG && connectingAlert.isShowing()){
				Log.i("DISMISS_ALERT_ON_CONNECTION", "Dismissing alert");
				connectingAlert.dismiss();
			}
		}
	};
	/**
	 * Worker threads are replaced, never reused: every path that starts a thread first cancels the
	 * old instance and nulls its field.
	 */
	public CheckConnectionThread mCheckConnectionThread = null;
	public ConnectThread mConnectThread = null;
	public ConnectedThread mConnectedThread = null;
	/**
	 * 0 is idle, 1 (set only by connect()) is an attempt in progress, and 2 means a
	 * ConnectedThread owns the socket; it is volatile because the watcher, connect and reading
	 * threads all read and write it.
	 */
	private volatile int STATE = STATE_INITIAL;

	/**
	 * Only packets with a matching CRC are added; getEcgPackets hands out this same queue while
	 * the reading thread keeps adding to it.
	 */
	private Queue<EcgPack> ecgPacksQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Built with this service as its callback, so it can call reportWrongCase.
	 */
	private final EcgPacketHandler ecgPacketHandler = new EcgPacketInconsistencyLoggingHandler(this);

	private final BluetoothAdapter mAdapter;
	private final BluetoothDevice mDevice;
	public Activity mCtx;

	/**
	 * The device is resolved once from MTracePCActivity.btDeviceAdress, so a later change of that
	 * address needs a new service instance.
	 */
	public EcgBluetoothService(Activity ctx, LostPacketIndication lostPacketIndication) {
		BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		this.lostPacketIndication = lostPacketIndication;
		mAdapter = bluetoothManager.getAdapter();
		mDevice = mAdapter.getRemoteDevice(MTracePCActivity.btDeviceAdress);
		Log.i("ECG_BLUETOOTH_SERVICE_CREATE", "--debug mdevice : " + mDevice.getAddress() + ":" + mDevice.getName() + ":" + mDevice.getBluetoothClass() + ":" + mDevice.getBondState());
		this.mCtx = ctx;
	}

	@Override
	public Queue<EcgPack> getEcgPackets() {
		return this.ecgPacksQueue;
	}

	/**
	 * Both checks are needed: connected() sets STATE to 2 before mConnectedThread is assigned.
	 */
	@Override
	public boolean isConnected() {
		return mConnectedThread != null && STATE == STATE_CONNECTED;
	}

	private static void logDevices(List<BluetoothDevice> devices) {
		Log.i("GAT DEvices", devices.stream().map(EcgBluetoothService::describe).collect(Collectors.toList()).toString());
	}

	public static String describe(BluetoothDevice device) {
		return new StringJoiner(",").add(device.getName()).add(device.getAddress())
				.add(device.getBluetoothClass().toString()).add("" + device.getBondState())
				.toString();
	}

	public class ConnectThread extends Thread {
		public static final String CONNECT_THREAD = "ConnectThread";

		public volatile BluetoothSocket mmSocket;
		private volatile boolean canceled = false;

		public ConnectThread() {
			setName(CONNECT_THREAD);
		}

		@Override
		public void run() {
			// A null result is handled below; the canceled check drops a socket that connected
			// after cancel() was called.
			BluetoothSocket socket = RetryUtils.runWithRetry(this::getBluetoothSocket, 4, 300);
			if (socket != null && socket.isConnected() && !canceled) {
				mmSocket = socket;
				// Cleared before connected() so that connected() does not cancel this thread,
				// whose cancel() would close the very socket just handed over.
				mConnectThread = null;
				connected(socket);
			}
		}

		private BluetoothSocket getBluetoothSocket() throws Exception {
			if (mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
				sleep(100);
			}
			BluetoothSocket socket = null;
			try {
				socket = mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				// Published before connecting so that cancel() from another thread can close it
				// and abort the blocking connect.
				mmSocket = socket;
				if (canceled) {
					throw new IOException("Connection attempt cancelled");
				}

				Log.i(CONNECT_THREAD, "Connecting to Device: " + describe(mDevice));
				Log.i(CONNECT_THREAD, "created InsecureRfcommSocketToServiceRecord to " + socket);
				if (socket != null && !socket.isConnected()) {
					connectSocket(socket);
				} else {
					Log.w(CONNECT_THREAD, "No connection   connection:" + socket);
				}
			} catch (Exception e) {
				// Any failure closes the half-open socket and rethrows, so RetryUtils sees the
				// attempt as failed.
				Log.w(CONNECT_THREAD, "Can't connect to " + mDevice, e);
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException closeException) {
					}
				}
				throw e;
			}

			return socket;
		}

		private void connectSocket(BluetoothSocket socket) throws IOException {
			socket.connect();
			Log.i("CONNECTING_TO_SOCKET", "RemoteDevice: " + socket.getRemoteDevice().getName() + ":" + Arrays.toString(socket.getRemoteDevice().getUuids()));
			Log.i("CONNECTING_TO_SOCKET", "tmp : " + socket.getRemoteDevice() + " " + socket.isConnected());
		}

		/**
		 * The flag stops further attempts, and closing the socket aborts a connect() that is still
		 * blocking.
		 */
		public void cancel() {
			canceled = true;
			try {
				BluetoothSocket socket = mmSocket;
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
			Log.i("cancel()", "--debug S socket CLOSED (on connect)");
		}
	}

	public class ConnectedThread extends Thread {

		private static final String TAG = "ConnectedThread";

		public final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * If the streams cannot be obtained they stay null, and write() then skips output without
		 * error.
		 */
		public ConnectedThread(BluetoothSocket socket) {
			setName("ConnectedThread");

			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.w(TAG, "Can't open input/output stream for connection socket" + socket, e);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			// j is the write position in ecgPckt; after a marker it is set to -1 and becomes 0
			// through the increment at the end of the same loop pass.
			int nbbytes, i, j = 0;
			long time_keepAlive, time_keepAliveACK;

			// Configures the device before reading: a keep-alive, then one entry from each of
			// three groups in the filter table chosen by the user settings, then another
			// keep-alive; for example, lowpass_user 1 sends filters[4].
			byte[][] filters = FilterProvider.getFilters();

			sendKeepAlive();							//send a keep-alive
			write(filters[NewExaminationActivity.isoline_user]);
			write(filters[3 + NewExaminationActivity.lowpass_user]);
			write(filters[6 + NewExaminationActivity.powerline_user]);
			sendKeepAlive();


			byte[] buffer = new byte[4096];
			byte[] ecgPckt = new byte[4096];
			byte packetNo= 0;
			// Holds an escape byte that ended one read so it can be paired with the first byte of
			// the next.
			boolean stuffedPending = false;


			time_keepAlive = System.currentTimeMillis();	// init timer for keep-Alive messages
			while (true) {
				try {
					// Blocks until data arrives; closing the socket in cancel() makes it throw
					// IOException, which ends the loop.
					nbbytes = mmInStream.read(buffer);
					handlerAlert.sendEmptyMessage(DISMISS_ALERT_DIALOG);

					for (i = 0; i < nbbytes; i++) {
						// A marker ends the frame collected so far and starts the next. Frames of
						// 2 to 4096 bytes are decoded, while a lone byte or an overflowed frame is
						// dropped. Example: marker, 10 bytes, marker leaves j = 10 and gives a
						// 10-byte candidate.
						if (!stuffedPending && buffer[i] == Constants.BEGIN_END_MARKER_BYTE) {
							if (j > 1 && j <= ecgPckt.length){				// Error if only one Byte received
								byte[] receivedEcgBytes = new byte[j];
								System.arraycopy(ecgPckt, 0, receivedEcgBytes, 0, j);
								EcgPack ecgPack = EcgPack.ofBytes(receivedEcgBytes);
								if (ecgPack!=null){
									// The CRC covers the first size-1 bytes; only matching packets
									// update packetNo and enter the queue, but the handler
									// receives every decoded packet.
									int crc7 = CommonCommands.crc7(receivedEcgBytes, ecgPack.size-1);
									if (crc7 == ecgPack.crc7)
									{
										packetNo = ecgPack.packetNumberByte;
										ecgPacksQueue.add(ecgPack);

									}
									ecgPacketHandler.handle(ecgPack);
								}
							}
							j = -1;
						}
						else if (stuffedPending || buffer[i] == (byte) 0x81) {
							if (!stuffedPending) {
								if (i + 1 >= nbbytes) {			// stuffed byte follows in the next read
									stuffedPending = true;
									continue;
								}
								i++;
							}
							stuffedPending = false;
							if (j < ecgPckt.length) {
								switch (buffer[i]) {					// check which byte is stuffed
									case 0x01:
										ecgPckt[j] = (byte) 0x80;			// replace it with the real byte
										break;
									case 0x00:
										ecgPckt[j] = (byte) 0x81;
										break;
								}
							}
						} else if (j < ecgPckt.length)
							ecgPckt[j]= buffer[i];
						// j stops at length + 1, which marks the frame as overflowed and keeps
						// later bytes out of the array.
						if (j <= ecgPckt.length) j ++;
					}

					// ---------- keep - alive mechanism ----------
					time_keepAliveACK = System.currentTimeMillis();

					// Send keep-Alive message every 2.3 s, but not while receiving
					// also send-out the stored packet number of latest received ECG message
					if((time_keepAliveACK - time_keepAlive) > Constants.TIME_INTERVAL_TO_SEND_ACK){
						// Acknowledges the number of the last packet with a valid CRC, or 0 if
						// none has arrived in this session.
						sendKeepAliveACK(packetNo);
						time_keepAlive = System.currentTimeMillis();
					}
				} catch (IOException e) {					// Lost connection to remoteDevice
					Log.i("ECG_BLUETOOTH_SERVICE_RUN", "LOST CONNECTION: ",e);
					// Resetting STATE lets CheckConnectionThread call connect() again once the
					// blocked connect() returns.
					STATE= STATE_INITIAL;

					break;
				}
			}
		}

		/**
		 * Every write waits 30 ms first, which also spaces the startup commands; write errors are
		 * only logged.
		 */
		public void write(byte[] buffer) {
			try {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mmOutStream != null) {
					mmOutStream.write(buffer);
				}
			} catch (IOException e) {
				Log.w(TAG, "Can't write to the outputStream", e);
			}
		}

		/**
		 * Sends the close command before the streams are shut; closing the socket also unblocks
		 * the reading thread's read().
		 */
		public void cancel() {
			sendCloseConnectionCmd();
			if (mmInStream != null) {
				try {mmInStream.close();} catch (Exception e) {}
			}
			if (mmOutStream != null) {
				try {mmOutStream.close();} catch (Exception e) {}
			}
			if (mmSocket != null) {
				try {mmSocket.close();} catch (Exception e) {}
			}
			STATE= STATE_INITIAL;
			Log.i("ECG_BLUETOOTH_SERVICE_CANCEL", "--debug S streams + socket CLOSED (on cancel)");
		}
	}

	public class CheckConnectionThread extends Thread {
		private boolean canceled = false;

		public CheckConnectionThread() {
			setName("CheckConnectionThread_Watcher");
		}

		@Override
		public void run() {
			// connect() blocks for a whole session, so the loop only comes round after a session
			// ends or an attempt fails, and only then does cancel() take effect.
			while (!canceled) {
				if (STATE == STATE_INITIAL) {
					connect();
				} else if (STATE == 1) {
					connect();
				}

				sleep(200);
			}
		}

		public void sleep(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void cancel() {
			canceled = true;
		}
	}

	/**
	 * The old watcher only sets its flag here and stops once its current connect() returns.
	 */
	@Override
	public void start() {
		showConnectingAlert();

		if (mCheckConnectionThread != null) {
			mCheckConnectionThread.cancel();
			mCheckConnectionThread = null;
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		STATE = STATE_INITIAL;
		mCheckConnectionThread = new CheckConnectionThread();
		mCheckConnectionThread.start();
	}

	@Override
	public void showConnectingAlert() {
		connectingAB = new AlertDialog.Builder(mCtx);
		connectingAB.setMessage(getText(R.string.Connecting_bluetooth) + "\n" + getText(R.string.Turn_off_Nearby_Services))
				.setCancelable(false)
				.setPositiveButton(R.string.cancelbtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						connectingAlert.dismiss();
						mCtx.finish();
					}
				});
		connectingAlert = connectingAB.create();
		connectingAlert.show();
	}

	public CharSequence getText(int id) {
		return mCtx.getResources().getText(id);
	}

	@Override
	public void stop() {
		if (mCheckConnectionThread != null) {
			mCheckConnectionThread.cancel();
			mCheckConnectionThread = null;
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		handlerAlert.sendEmptyMessage(DISMISS_ALERT_DIALOG);
	}

	@Override
	public boolean isPacketLost() {
		return lostPacketIndication.isPacketLost();
	}


	/**
	 * Runs on the watcher thread and returns only when ConnectThread ends, which after a
	 * successful connect includes the whole session. An interrupt is rethrown as RuntimeException,
	 * which ends the watcher thread.
	 */
	public void connect() {
		Log.i("CONNECT", " Begin ");
		STATE = 1;

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread();
		mConnectThread.start();
		try {
			// Wait until the thread finish
			if (mConnectThread != null) mConnectThread.join();
		} catch (InterruptedException e) {throw new RuntimeException(e);}
		Log.i("CONNECT", "End");
	}

	/**
	 * Runs on the ConnectThread and joins the reading thread, so ConnectThread.run and connect()
	 * stay blocked until the session ends.
	 */
	public void connected(BluetoothSocket socket) {
		if (socket == null) {Log.d("Connect", "null socket"); return;}

		STATE = STATE_CONNECTED;

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectedThread = new ConnectedThread(socket);

		mConnectedThread.start();

		try {
			mConnectedThread.join();
		} catch (InterruptedException e) {
			Log.w("Connect", "Interrupted during wait for Connected thread.");
		}
	}

	/**
	 * Data is dropped without error while no session is active.
	 */
	@Override
	public void write(byte[] buffer) {
		if (!isConnected()) return;
		mConnectedThread.write(buffer);
	}

	@Override
	public void reportWrongCase(int lostPacknumber) {
		Log.w(TAG, "Examination will not be saved since packets were missed");
		lostPacketIndication.packetLost(lostPacknumber);
	}
}
