/*
 * Builds a plain ListView of the adapter's bonded devices, one row of name and address each. The
 * addresses are kept in a parallel list, so a row position maps to its address. The result stays
 * RESULT_CANCELED unless a real device row is tapped.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landera.ascaso.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices; a tap returns the device's address in EXTRA_DEVICE_ADDRESS, back
 * returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);

		final List<String> rows = new ArrayList<String>();
		final List<String> addresses = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			rows.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		// With no bonded device a single message row is shown; it has no address.
		if (rows.isEmpty()) {
			rows.add(getString(R.string.none_paired));
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The message row sits at position 0 while addresses is empty, so tapping it does
				// nothing and the screen stays open.
				if (position >= addresses.size()) return;
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(list);
	}
}
