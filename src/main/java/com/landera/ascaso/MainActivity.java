/*
 * Connects over Bluetooth to a machine, reads its memory and writes it back. The user picks a
 * device, then sends a read-all command. The reply arrives in chunks at the handler, which
 * collects the bytes from an 'r' or 'w' marker into RxBuf and checks a two-hex-digit checksum. A
 * good 'r' frame is wrapped in a NibbleAdapter and loaded into the text, counter, doses, settings,
 * timer and temperature singletons, which the other screens opened from here edit. A write has
 * each singleton put its values back into that adapter, which then builds the outgoing frame.
 */
package com.landera.ascaso;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bluetooth.BluetoothChatService;
import bluetooth.DataStruct;
import bluetooth.DeviceListActivity;
import bluetooth.HexProtocol;

import counter.CounterActivity;

import doses.DosesActivity;

import java.util.ArrayList;
import java.util.Arrays;

import settings.SettingsActivity;

import singleton.DbCounterSingleton;
import singleton.DosesSingleton;
import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;
import singleton.TextSingleton;
import singleton.TimerSingleton;

import temperature.TemperatureActivity;

import timer.TimerActivity;

/**
 * The main screen: its button methods start the other screens and the Bluetooth actions, and
 * mHandler receives everything the chat service reports.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	/**
	 * Static reference to this activity, set in onCreate.
	 */
	public static Context c;
	private static final boolean D = true;
	int Risultato;
	TextView ValConnectStatus;
	TextView TxtToutCar;
	TextView TxtCounter1, TxtCounter2, TxtCounter3, TxtCounter4;
	TextView TxtCounterTot, TxtCounterThe, TxtCounterCont;
	/**
	 * Wraps the last read frame that passed its checksum; the singletons read from it and write
	 * back into it, so it stays null until the first good read.
	 */
	NibbleAdapter na;
	SettingsSingleton stg;
	DbCounterSingleton dc;
	TemperatureSingleton temp;
	TextSingleton t;
	TimerSingleton ts;
	DosesSingleton ds;
	/**
	 * Set once a full read frame passes its checksum; openWrite and openReset refuse to act before
	 * that.
	 */
	boolean isRead=false;
	/**
	 * True while the singletons are being filled from a new frame; openRead sends no command while
	 * it is set.
	 */
	boolean lock = false;
	Button buttonRead;
	Button buttonConnect;
	Button buttonSave;
	Button Piu;
	Button Meno;
	Button buttonReset;
	Button buttonDisconnect, buttonSetCredit;
	RadioGroup RadioLingua;
	CheckBox checkBoxPreinf;

	int ToutCaric = 0;
	int Lingua = 0;
	boolean FlagRead;

	// Name of the connected device
	private String mConnectedDeviceName = null;

	/**
	 * Static, so other classes can reach it through getmChatService; it is created in
	 * onActivityResult and cleared in onDestroy.
	 */
	private static BluetoothChatService mChatService = null;
	private DataStruct mDataStruct = null;

	// Maximum Allowed Buffer
	private byte[] RxBuf = new byte[2200],RxBufTrunc;
	/**
	 * True from a frame's 'r' or 'w' marker until the frame is handled, fails its checksum or
	 * passes 2100 bytes; bytes are stored only while it is true.
	 */
	private boolean StartMsg;
	/**
	 * Next free slot in RxBuf, which is also the byte count of the current frame, marker included.
	 */
	private int index = 0;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 2;

	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String StringToWrite;

	/**
	 * Returns the shared service, which is null before the first device pick or Bluetooth enable,
	 * and null again after onDestroy.
	 */
	public static BluetoothChatService getmChatService() {
		return mChatService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		t = TextSingleton.getInstance();
		dc = DbCounterSingleton.getInstance();
		ds = DosesSingleton.getInstance();
		stg = SettingsSingleton.getInstance();
		ts = TimerSingleton.getInstance();
		temp = TemperatureSingleton.getInstance();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		c = this;
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.no_blue),
					Toast.LENGTH_LONG).show();
			// Without an adapter the screen closes, and the return skips the permission request
			// and the enable prompt, which both need the adapter.
			finish();
			return;
		}
		String perm[] = {
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION};
		// Request code 101 sends the answer to onRequestPermissionsResult.
		ActivityCompat.requestPermissions(MainActivity.this, perm, 101);
		// If Bluetooth is off, the service is created only after the user accepts, in
		// onActivityResult; if it is already on, the service is created at the first device pick.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults)
	{
		switch(requestCode)
		{
			// Only grantResults[0] decides, which is the first permission in the array. A denial
			// toasts and asks for the whole set again, so each refusal brings the prompt back.
			case 101:
				// Empty results mean a cancelled request, as when the screen is made again while
				// it is asked; it is neither toasted nor asked again.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "Permission OK", Toast.LENGTH_SHORT).show();
				} else if (grantResults.length > 0) {
					Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
					requestForSpecificPermission();
				}
		}
	}

	private void requestForSpecificPermission(){
		String perm[] = {
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION};
		ActivityCompat.requestPermissions(MainActivity.this,perm,101);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void openTimer(View view) {

		startActivity(new Intent(MainActivity.this, TimerActivity.class));

	}

	public void openDoses(View view) {

		startActivity(new Intent(MainActivity.this, DosesActivity.class));

	}

	public void openCounter(View view) {

		startActivity(new Intent(MainActivity.this, CounterActivity.class));

	}

	public void openSettings(View view) {

		startActivity(new Intent(MainActivity.this, SettingsActivity.class));

	}

	/**
	 * Opens the same DosesActivity as openDoses.
	 */
	public void openPrebrewing(View view) {
		startActivity(new Intent(MainActivity.this,
				DosesActivity.class));
	}

	public void openTemperature(View view) {

		startActivity(new Intent(MainActivity.this, TemperatureActivity.class));

	}

	/**
	 * Shows a dialog filled with the stored name and number. On OK the name is checked and saved
	 * upper-cased first; the number is checked and saved only if the name passed both of its
	 * checks.
	 */
	public void openText(View view) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final View layoutEditText = getLayoutInflater().inflate(
				R.layout.text_layout, null);
		final TextView nameView = (TextView) layoutEditText
				.findViewById(R.id.TEname);
		final TextView numberView = (TextView) layoutEditText
				.findViewById(R.id.TEnumber);
		Log.d("MyApp", ""+nameView.length());
		// Shows only the characters before the first NUL in each stored array, using the static
		// getLength(char[]).
		nameView.setText(t.nome,0,getLength(t.nome));
		numberView.setText(t.numero, 0, getLength(t.numero));
		alert.setView(layoutEditText);
		alert.setTitle(getString(R.string.textDialogTitle));
		alert.setCancelable(false)
				.setPositiveButton(R.string.Ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final String nomeString = nameView.getText().toString();
								final String numeroString = numberView.getText().toString();
								Log.d(TAG,"#"+nomeString+"#");
								Log.d(TAG,"#"+numeroString+"#");
								String ToastString = "";
								// The name is checked after upper-casing, so lower-case letters
								// pass but digits and punctuation are rejected; an empty name
								// passes and is stored.
								if (notValid(nomeString.toUpperCase()))	{
									ToastString = getString(R.string.InvalidName);
								}
								else if (nomeString.length() > TextSingleton.NOME_LENGTH) {
									ToastString = getString(R.string.NameTooLongError);
								} else {
									ToastString =  ToastString + getString(R.string.newName) + " " + nomeString.toUpperCase() ;
									t.setName(nameView.getText().toString().toUpperCase().toCharArray());
									if(numeroString.length() > TextSingleton.NUMERO_LENGTH) {
										// This replaces the whole toast text, so only the number
										// error is shown, even though the name has already been
										// stored.
										ToastString = getString(R.string.NumberTooLongError);
									} else {
										ToastString = ToastString + "\n" + getString(R.string.newNumber) + " " + numeroString;
										t.setNumber(numberView.getText().toString().toCharArray());
									}
								}
								Toast.makeText(MainActivity.this, ToastString,Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(MainActivity.this, getString(R.string.noChangeMade),
										Toast.LENGTH_LONG).show();
								dialog.cancel();

							}
						});

		alert.create().show();
	}

	/**
	 * Opens only when connected and after a successful read. OK sets stg.reset to 1 and restores
	 * default temperatures, doses and settings in the singletons; Cancel sets reset to 0.
	 */
	public void openReset(View view) {
		if (mChatService != null && isRead == true) {
			TextView tv = new TextView(this);
			new AlertDialog.Builder(this)
					.setTitle(R.string.reset)
					.setMessage(getString(R.string.sure))
					// Specifying a listener allows you to take an action before
					// dismissing the dialog.
					// The dialog is automatically dismissed when a dialog
					// button is clicked.
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									String resetado = getString(R.string.resetted);
									Toast.makeText(MainActivity.this, resetado,
											Toast.LENGTH_SHORT).show();
									// These changes stay in memory; nothing is sent to the device
									// from this dialog.
									stg.reset = 1;
									temp.setDefaultTemp();
									ds.setDefaultDoses();
									stg.setDefaultSettings();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									stg.reset = 0;
									Toast.makeText(MainActivity.this,
											getString(R.string.NoModify),
											Toast.LENGTH_SHORT).show();

								}
							}).setView(tv).show();
		
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_read), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the device picker only when there is no service or it is in STATE_NONE; in any other
	 * state the tap does nothing. The chosen address comes back in onActivityResult under
	 * REQUEST_CONNECT_DEVICE.
	 */
	public void openConnect(View view) {
		if (mChatService == null
				|| mChatService.getState() == BluetoothChatService.STATE_NONE) {
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			FlagRead = false;
		}
	}

	/**
	 * Sends the read-all command; the MESSAGE_READ branch of mHandler collects and applies the
	 * reply.
	 */
	public void openRead(View view) {
		// Check that we're actually connected before trying anything
		if (mChatService != null
				&& mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, "Reading...", Toast.LENGTH_SHORT).show();
			if(!lock) {
				String rRead = HexProtocol.ReadAll();
				sendMessage(rRead);
				Log.d(TAG, rRead);
				FlagRead = true;
			} else {
				Log.d("MyApp","avoid crash");
			}
		} else {

			Toast.makeText(getApplicationContext(), getString(R.string.dis_blue),
					Toast.LENGTH_SHORT).show();

		}
	}
	
	/**
	 * The isRead check also guarantees that na exists, because na is built only after a read frame
	 * passes its checksum.
	 */
	public void openWrite(View view) {
		// Check that we're actually connected before trying anything
		if (mChatService != null && mChatService.getState() == BluetoothChatService.STATE_CONNECTED && isRead == true) {
			// All six singletons must write into the adapter before getWriteCommand builds the
			// outgoing frame from its contents.
			ds.writeAll(na);
			t.writeAll(na);
			dc.writeAll(na);
			stg.writeAll(na);
			ts.writeAll(na);
			temp.writeAll(na);
			byte[] w = na.getWriteCommand(5, 0xd7);
			Toast.makeText(this, "Writing...", Toast.LENGTH_SHORT).show();
			Log.d(TAG, new String(w));
			sendMessage(w);
			FlagRead = true;
		} else {
			if (mChatService != null && mChatService.getState() == BluetoothChatService.STATE_CONNECTED && isRead == false) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_read),
						Toast.LENGTH_SHORT).show();	
			}
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.dis_blue),
						Toast.LENGTH_SHORT).show();					
			}
		}		
	}

	/**
	 * Stops the link but keeps the service object, so a later connect reuses it.
	 */
	public void openDisconnect(View view) {
		if (mChatService != null
				&& mChatService.getState() != BluetoothChatService.STATE_NONE) {
			mChatService.stop();
			if (D)
				Log.e(TAG, "--- ON DESTROY ---");
			FlagRead = false;
		} else
			Toast.makeText(getApplicationContext(), getString(R.string.gia_dis),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true at the first character that is outside 'A'-'Z' and not in validChars, which
	 * holds only a space. For example, "ANNA 2" fails on '2', "ANNA B" passes, and an empty string
	 * returns false.
	 */
	public boolean notValid(String nome) {
		ArrayList<Character> validChars = new ArrayList<Character>();
		validChars.add(' ');
		for(int j = 0; j < nome.length(); j++) {
			if((nome.charAt(j) < 'A' || nome.charAt(j) > 'Z') && (validChars.indexOf(nome.charAt(j)) == -1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		ValConnectStatus = (TextView) findViewById(R.id.StatoCollegamento);
	}

	/**
	 * Looks up the device by the address the picker returned and starts the connection; its
	 * progress shows through the state messages handled in mHandler.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BLuetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		Log.d(TAG, "Prova ad aprire Comunicazione con " + address);
		mChatService.connect(device, secure);
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			// In any other state the message is dropped without notice.
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			mChatService.write(send);
		}
	}

	/**
	 * Same as the String form but without the empty check; both need a non-null mChatService,
	 * which each caller checks first.
	 */
	private void sendMessage(byte[] bytes) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return;
		}

		mChatService.write(bytes);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		// The service holds this screen's handler, so a new screen makes its own.
		mChatService = null;
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}

	/**
	 * REQUEST_CONNECT_DEVICE builds the service on demand, because otherwise it is made only when
	 * Bluetooth had to be switched on. Refusing REQUEST_ENABLE_BT closes the screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode + requestCode);
		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					Log.d(TAG, "Prova a connetersi " + resultCode + requestCode);
					// Get the device MAC address and connect to it
					if (mChatService == null)
						mChatService = new BluetoothChatService(this, mHandler);
					// Always an insecure connection, since secure is passed as false.
					connectDevice(data, false);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so set up a chat session

					Log.d(TAG, "Prova ad aprire Comunicazione " + resultCode + requestCode);
					// Replaces any existing service with a new one bound to mHandler.
					mChatService = new BluetoothChatService(this, mHandler);

				} else {
					// User did not enable Bluetooth or an error occurred
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, getString(R.string.no_blue),
							Toast.LENGTH_SHORT).show();
					finish();
				}
		}
	}

	/**
	 * Built on the main thread with the no-argument constructor, so it runs on the main looper,
	 * the same thread as the button methods. RxBuf, index and StartMsg persist between messages,
	 * so one frame can span many chunks.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					if (D)
						Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					// arg1 carries the new state, and the status line shows it.
					switch (msg.arg1) {
						case BluetoothChatService.STATE_CONNECTED:
							ValConnectStatus.setText(getString(R.string.connected)+" "+getString(R.string.a)+" "
									+ mConnectedDeviceName);
							break;
						case BluetoothChatService.STATE_CONNECTING:
							ValConnectStatus.setText(getString(R.string.connessione));
							break;
						case 1: // listening
						case BluetoothChatService.STATE_NONE:
							ValConnectStatus.setText("____________");
							break;
					}
					break;
				case MESSAGE_WRITE:
					// Outgoing bytes go through the same framing state as incoming ones, so a
					// marker among them restarts the frame that index and StartMsg track.
					byte[] writeBuff = (byte[]) msg.obj;
					int lenWB = msg.arg1;
					Log.i(TAG, "Byte in Msg:");
					Log.i(TAG, new String(writeBuff));
					// Each 'r' or 'w' byte restarts the frame at index 0, so a frame body must
					// contain neither.
					for (int i = 0; i < lenWB; i++) {

						if ((writeBuff[i] == 'r') || (writeBuff[i] == 'w')) {
							Log.i(TAG, "W o R ricevuta ");
							index = 0;
							RxBuf[index] = writeBuff[i];
							StartMsg = true;

						}
						// The marker just stored is stored again at index 0, so after the marker
						// byte index is 1.
						if (StartMsg) {
							RxBuf[index] = writeBuff[i];
							index++;
							// A frame longer than 2100 bytes is dropped, and collection waits for
							// the next marker; this keeps writes below the 2200-byte size of
							// RxBuf.
							if (index >= 2100) {
								index = 0;
								StartMsg = false;
							}
						} else {
							if (index >= 2100) {
								index = 0;
							}
						}
					}

					// Only a 13-byte write answer is judged; the app's own longer write frames are not.
					if (RxBuf[0] == 'w') {
						if (index != 13) {
							break;
						}
						StartMsg = false;

						// Checksum: the low byte of the sum of every byte before the last two must
						// equal those two bytes read as hex digits. For example, a sum of 0x2A3
						// keeps 0xA3, and trailing "A3" gives 10*16+3 = 163, which matches.
						int i = 0;
						int cks = 0;
						while (i < (index - 2)) {
							cks += RxBuf[i++];
						}
						Log.i(TAG, " W arrivata cks calc : " + cks);
						byte cks_l = (byte) cks;
						String cks_copy = new String(RxBuf, i, 2);
						Log.i(TAG, "W arrivata cks ricev: " + cks_copy);

						if (AsciiToByte(RxBuf[i], RxBuf[i + 1]) != (cks_l & 0xFF)) {
							index = 0;
							StartMsg = false;
							break;
						}

						// In a 13-byte answer, bytes 9 and 10 carry the result and bytes 11 and 12
						// the checksum; the text "OK" selects the success toast.
						String ris = new String(RxBuf, 9, 2);
						Log.i(TAG, "Answer string : " + ris);
						Log.i(TAG, "Writing: " + new String(RxBuf, 0, 13));
						if (ris.equals("OK")) {

							// The toast is posted back to this handler and shows when
							// MESSAGE_TOAST is handled, after the current message finishes.
							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, getString(R.string.write_ok));
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);

						} else {
							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, getString(R.string.write_fail));
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);
						}
					}

					if (RxBuf[0] == 'r') {
						if (index == HexProtocol.intSizeMemory) {
							break;
						}
					}

					break;
				case MESSAGE_READ:
					byte[] readBuff = (byte[]) msg.obj;
					int lenR = msg.arg1;
					Log.i(TAG, "Byte in Msg:");

					// Same framing as MESSAGE_WRITE, with one difference: the loop stops as soon
					// as the frame reaches its full length, and later bytes in this chunk are not
					// examined.
					for (int i = 0; i < lenR; i++) {

						if ((readBuff[i] == 'r') || (readBuff[i] == 'w')) {
							Log.i(TAG, "W o R ricevuta ");
							index = 0;
							RxBuf[index] = readBuff[i];
							StartMsg = true;

						}
						if (StartMsg) {
							RxBuf[index] = readBuff[i];
							index++;
							// An 'r' frame is complete at HexProtocol.intSizeMemory bytes, a 'w'
							// answer at 13.
							if ((RxBuf[0] == 'r') && index >= HexProtocol.intSizeMemory) {
								break;
							}
							if ((RxBuf[0] == 'w') && index >= 13) {
								break;
							}
							if (index >= 2100) {
								index = 0;
								StartMsg = false;
							}
						} else {
							if (index >= 2100) {
								index = 0;
							}
						}
					}

					if (RxBuf[0] == 'w') {
						// Fewer than 13 bytes means the answer is still arriving; index and
						// StartMsg are kept for the next chunk.
						if (index < 13) {
							break;
						}
						StartMsg = false;

						int i = 0;
						int cks = 0;
						while (i < (index - 2)) {
							cks += RxBuf[i++];
						}
						byte cks_l = (byte) cks;
						if (AsciiToByte(RxBuf[i], RxBuf[i + 1]) != (cks_l & 0xFF)) {
							index = 0;
							StartMsg = false;
							break;
						}

						String ris = new String(RxBuf, 9, 2);
						Log.i(TAG, "Answer string : " + ris);
						Log.i(TAG, "Writing: " + new String(RxBuf, 0, 13));
						if (ris.equals("OK")) {

							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, getString(R.string.write_ok));
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);

						} else {
							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, getString(R.string.write_fail));
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);
						}
					}

					if (RxBuf[0] == 'r') {
						// A shorter 'r' frame is still arriving; later chunks keep filling it.
						if (index < HexProtocol.intSizeMemory) {
							break;
						}

						int i = 0, cks = 0;
						while (i < index - 2) {
							cks += RxBuf[i++];
						}

						// Here cks & 0xFF is used directly, which gives the same low byte as the
						// cast used in the 'w' branch. On a mismatch the frame is dropped and the
						// user is told reading restarts.
						if (AsciiToByte(RxBuf[i], RxBuf[i + 1]) != (cks & 0xFF)) {
							index = 0;
							StartMsg = false;
							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, "Reading...");
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);

							Log.e(TAG, "Read again Error Cks: " + (cks & 0xFF));

							// Checksum mismatch: request the whole data again
							String rRead = HexProtocol.ReadAll();
							byte[] send = rRead.getBytes();
							// Writes straight to the service, so sendMessage's state check is
							// skipped.
							mChatService.write(send);

							break;

						} else {
							// Toast without asking
							Message msgToast = mHandler.obtainMessage(MESSAGE_TOAST);
							Bundle bundle = new Bundle();
							bundle.putString(TOAST, getString(R.string.read_ok));
							// Setting isRead here is what unlocks openWrite and openReset.
							isRead = true;
							msgToast.setData(bundle);
							mHandler.sendMessage(msgToast);
						}
						Log.i(TAG, "RxBuf " + getLength(RxBuf));
						Log.i(TAG, "readBuff: " + getLength(readBuff));
						String ris = new String(RxBuf, 0, index);

						// Exact-length copy, so the adapter sees only this frame and not leftover
						// bytes past index in RxBuf.
						RxBufTrunc = Arrays.copyOfRange(RxBuf, 0, index);

						// Cleared so that the next frame needs a fresh marker.
						index = 0;
						StartMsg = false;
						lock = true;
						// Each setAll reads its part of the frame from the same adapter; na is
						// kept so openWrite can write back into it.
						na = new NibbleAdapter(RxBufTrunc);
						t.setAll(na);
						dc.setAll(na);
						ds.setAll(na);
						stg.setAll(na);
						ts.setAll(na);
						temp.setAll(na);
						lock = false;

					}

					break;
				// The name is stored for the STATE_CONNECTED text and shown right away.
				case MESSAGE_DEVICE_NAME:
					Log.i(TAG, "siamo in DEVICE NAME "
							+ msg.getData().getString(DEVICE_NAME));
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString(
							DEVICE_NAME);
					ValConnectStatus.setText(msg.getData().getString(DEVICE_NAME));
					break;
				case MESSAGE_TOAST:
					Toast.makeText(getApplicationContext(),
							msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
							.show();
					break;
			}
		}

		// Zeroes only the bytes before the first zero byte, as getLength counts them, and returns
		// the same array.
		public byte[] resetArray(byte a[]) {
			for (int i = 0; i < getLength(a); i++) {
				a[i] = 0;
			}
			return a;
		}

		// Counts the bytes before the first zero byte, or the full length if there is none; for
		// {0x41,0x42,0,0x43} it returns 2.
		private int getLength(byte a[]) {
			int l = 0;
			while ((l < a.length) && a[l] != 0) {
				l++;
			}
			return l;
		}

		// Joins two hex-digit characters into a value from 0 to 255, high digit first; '3','F'
		// gives 3*16+15 = 63.
		private int AsciiToByte(byte bMSB, byte bLSB) {
			int bl = 0;
			bl += (AsciiToHex(bMSB) << 4);
			bl += AsciiToHex(bLSB);
			return bl;
		}

		// Lower-case letters are shifted down 32 to upper case, so 'c' (99) becomes 'C' and gives
		// 12; anything below 'A' is treated as a digit, so '7' gives 7.
		private int AsciiToHex(byte b) {
			if (b >= 'a') {
				// Gli do il valore in maiuscolo
				b = (byte) (b - 32);
			}
			if (b >= 'A') {
				return b - 'A' + 10;
			} else {
				return b - '0';
			}
		}
	};

	/**
	 * The char[] twin of the handler's getLength: it counts the characters before the first NUL,
	 * as openText does to show a stored name or number.
	 */
	private static int getLength(char[] a) {
		int l = 0;
		while ((l < a.length) && a[l] != 0) {
			l++;
		}
		return l;
	}

}
