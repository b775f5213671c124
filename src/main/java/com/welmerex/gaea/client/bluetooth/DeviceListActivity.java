/*
 * Lists Bluetooth devices for a print job to pick a printer from: the paired ones when the screen
 * opens, then those a scan finds, each address once. The addresses list and the names adapter grow
 * in step, so a tapped row's position finds its address. The picked address goes back as the
 * result with the job's flag and text; leaving without a pick reports a cancel. The scan receiver
 * exists only when the device has Bluetooth, and onDestroy unregisters it and stops any scan.
 */
package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.gaea.client.common.ResourceUtil;

import java.util.ArrayList;

/**
 * The printer picker of a Bluetooth print job: the paired devices first, and those a scan finds
 * after them. A tap returns the device's address (EXTRA_DEVICE_ADDRESS) with the job's print flag
 * ("isCtrlP") and text ("mycontent"), which the caller gave as "isCtrlPrinter" and "content".
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Null on a device without Bluetooth; then the list stays empty and a scan does nothing.
	 */
	private BluetoothAdapter adapter;
	/**
	 * Kept in the same order as names: row i of the list is addresses.get(i).
	 */
	private final ArrayList<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> names;
	/**
	 * Set only once the receiver is registered, so onDestroy never unregisters one that was not.
	 */
	private boolean receiving;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// The title reads "scanning" from scan until this broadcast.
				setTitle(ResourceUtil.getString("exmobi_select_device", DeviceListActivity.this));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(ResourceUtil.getString("exmobi_select_device", this));
		// Set first so that back, or any other way out, reports a cancel; pick replaces it.
		setResult(RESULT_CANCELED);
		adapter = BluetoothAdapter.getDefaultAdapter();
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(addresses.get(position));
			}
		});
		Button scan = new Button(this);
		scan.setText(ResourceUtil.getString("exmobi_button_scan", this));
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		layout.addView(scan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		if (adapter == null) {
			return;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);
		receiving = true;
		try {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				add(device);
			}
		} catch (SecurityException e) {
			// Bluetooth use not granted: only a scan can list devices
		}
	}

	private void add(BluetoothDevice device) {
		// Duplicates go by address: a paired printer that a scan finds again keeps one row. With A
		// paired and a scan finding A and B, the rows are A, B.
		if (device == null || addresses.contains(device.getAddress())) {
			return;
		}
		addresses.add(device.getAddress());
		String name = device.getName();
		// A nameless device shows only its address; otherwise the name sits above the address.
		names.add((name != null ? name + "\n" : "") + device.getAddress());
	}

	private void scan() {
		if (adapter == null) {
			return;
		}
		setTitle(ResourceUtil.getString("exmobi_scanning", this));
		try {
			// A scan already running is cancelled first, so a fresh one starts.
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			adapter.startDiscovery();
		} catch (SecurityException e) {
			// With the scan not allowed, no finish broadcast will reset the title, so it is reset
			// here.
			setTitle(ResourceUtil.getString("exmobi_select_device", this));
		}
	}

	private void pick(String address) {
		try {
			// A running scan would slow the link the caller opens to the printer.
			adapter.cancelDiscovery();
		} catch (SecurityException e) {
			// nothing to stop
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
		// The caller's "isCtrlPrinter" and "content" go back as "isCtrlP" and "mycontent".
		intent.putExtra("isCtrlP", getIntent().getBooleanExtra("isCtrlPrinter", false));
		intent.putExtra("mycontent", getIntent().getStringExtra("content"));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (receiving) {
			unregisterReceiver(receiver);
		}
		if (adapter != null) {
			try {
				adapter.cancelDiscovery();
			} catch (SecurityException e) {
				// nothing to stop
			}
		}
		super.onDestroy();
	}
}
