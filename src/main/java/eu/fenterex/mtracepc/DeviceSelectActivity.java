package eu.fenterex.mtracepc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists bonded and discovered Bluetooth devices; a tap returns RESULT_OK with the device's
 * "address" and "name" extras.
 */
public class DeviceSelectActivity extends LoggingEventsActivity {
	private ArrayList<deviceClass> m_devices=null;
	private myAdapter m_adapter;
	private ListView listview;
	private Button scanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceselect);
		scanButton=(Button)findViewById(R.id.deviceselect_button_scan);
		scanButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				doDiscovery();
			}});

		m_devices = new ArrayList<deviceClass>();
		m_adapter = new myAdapter(this,R.layout.deviceselectlistview_row, m_devices);
		listview=(ListView)findViewById(R.id.deviceselect_devicesL);
		listview.setAdapter(m_adapter);
		listview.setItemsCanFocus(false);
		listview.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		if(MTracePCActivity.mBtAdapter==null)MTracePCActivity.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		addBondedDevices();
	}

	private void addBondedDevices(){
		Set<BluetoothDevice> pairedDevices = MTracePCActivity.mBtAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			m_devices.add(new deviceClass(device));
		}
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> av, View v, int position, long id){
			MTracePCActivity.mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra("address", m_devices.get(position).devAdress);
			intent.putExtra("name", m_devices.get(position).devName);
			setResult(RESULT_OK, intent);
			finish();
		}};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MTracePCActivity.mBtAdapter != null && MTracePCActivity.mBtAdapter.isDiscovering()) MTracePCActivity.mBtAdapter.cancelDiscovery();
		this.unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (MTracePCActivity.mBtAdapter.isDiscovering()) {
			MTracePCActivity.mBtAdapter.cancelDiscovery();
		}
		// entries from earlier scans are dropped
		m_devices.clear();
		addBondedDevices();
		m_adapter.notifyDataSetChanged();

		MTracePCActivity.mBtAdapter.startDiscovery();
		scanButton.setText(R.string.button_scanning);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// bonded devices are listed already
				if(device.getBondState()!=BluetoothDevice.BOND_BONDED) {
					for(int i=0;i<m_devices.size();i++) {
						if(m_devices.get(i).devAdress.equals(device.getAddress())) return;
					}
					m_devices.add(new deviceClass(device));
					m_adapter.notifyDataSetChanged();
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
				scanButton.setText(R.string.button_scan);
		}
	};

	private class deviceClass {
		public String devName,devAdress;
		boolean is_ecg;

		deviceClass(BluetoothDevice device) {
			devName=device.getName();
			devAdress=device.getAddress();
			// names starting with M_ECG get the ECG icon
			is_ecg = devName != null && devName.startsWith("M_ECG");
		}
	}

	private class myAdapter extends ArrayAdapter<deviceClass> {

		private ArrayList<deviceClass> items;

		public myAdapter(Context context, int textViewResourceId, ArrayList<deviceClass> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.deviceselectlistview_row, null);
			}
			deviceClass dc = items.get(position);
			if (dc != null) {
				ImageView iv = (ImageView) v.findViewById(R.id.deviceselect_icon);
				TextView tt = (TextView) v.findViewById(R.id.deviceselect_name);
				CheckBox cb = (CheckBox) v.findViewById(R.id.deviceselect_radio);
				if(iv!=null) {
					if(dc.is_ecg)iv.setImageResource(R.drawable.ecgdevice);
					else iv.setImageResource(R.drawable.otherdevice);
				}
				if (tt != null)
					tt.setText(dc.devName+" "+dc.devAdress);
				// the device chosen before is shown checked
				if (cb != null)
					cb.setChecked(dc.devAdress.equals(MTracePCActivity.btDeviceAdress));
			}
			return v;
		}
	}
}
