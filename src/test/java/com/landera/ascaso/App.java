package com.landera.ascaso;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bluetooth.DeviceListActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import singleton.DbCounterSingleton;
import singleton.DosesSingleton;
import singleton.PressureSingleton;
import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;
import singleton.TextSingleton;
import singleton.TimerSingleton;
import standin.AppStart;
import standin.MachineStandIn;

/** Runs the app from its start as a user would, playing the system's part where Robolectric does not. */
class App {
	final MainActivity main;
	MachineStandIn machine;
	private ActivityController<MainActivity> controller;
	private ActivityController<? extends Activity> top;

	private App(MainActivity main) {
		this.main = main;
	}

	/** Starts MainActivity by the launcher intent, with fresh singletons and link. */
	static App start(boolean bluetoothOn) {
		resetSingletons();
		ReflectionHelpers.setStaticField(MainActivity.class, "mChatService", null);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.PERMISSIONS);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return started(Robolectric.buildActivity(MainActivity.class, launch).setup());
	}

	private static App started(ActivityController<MainActivity> controller) {
		App app = new App(controller.get());
		app.controller = controller;
		return app;
	}

	/** The main screen destroyed and made again, as on a rotation. */
	App recreate() {
		return started(controller.recreate());
	}

	static void resetSingletons() {
		for (Class<?> c : new Class<?>[] {DbCounterSingleton.class, DosesSingleton.class, PressureSingleton.class,
				SettingsSingleton.class, TemperatureSingleton.class, TextSingleton.class, TimerSingleton.class}) {
			ReflectionHelpers.setStaticField(c, "istanza", null);
		}
	}

	/** Starts the app with Bluetooth on and connects it to a switched-on machine stand-in. */
	static App connected() throws Exception {
		MachineStandIn machine = MachineStandIn.pairAndStart();
		App app = start(true);
		app.machine = machine;
		app.connect();
		until(() -> app.status().startsWith("connected"));
		return app;
	}

	/** Connected, then Read. */
	static App afterRead() throws Exception {
		App app = connected();
		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		return app;
	}

	/** Write, until the machine's OK. */
	void write() throws InterruptedException {
		ShadowToast.reset();
		press(R.string.write);
		untilToast(R.string.write_ok);
	}

	String string(int id) {
		return main.getString(id);
	}

	String status() {
		return ((TextView) main.findViewById(R.id.StatoCollegamento)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the main screen's button with this label. */
	void press(int label) {
		click(label);
		idle();
	}

	/** Taps the button and lets nothing else run. */
	void click(int label) {
		Button button = find(main.getWindow().getDecorView(), string(label));
		assertTrue(button.performClick());
	}

	static Button find(View view, String text) {
		if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the link's threads and the main looper run until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Waits for this toast. */
	void untilToast(int text) throws InterruptedException {
		until(() -> string(text).equals(toast()));
	}

	/** The system's permission dialog answers the request it shows. */
	void answerPermissions(ShadowActivity.IntentForResult request, int result) {
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		java.util.Arrays.fill(results, result);
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
	}

	/** Connect, then the first device of the list. */
	void connect() {
		press(R.string.connect);
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, asked.intent).setup().get();
		ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		rows.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
	}

	/** Opens the screen that the main screen's button starts. */
	<T extends Activity> T open(int label, Class<T> screen) {
		press(label);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
		top = opened;
		return opened.get();
	}

	/** Back from the screen opened last. */
	void back() {
		top.get().onBackPressed();
		top.pause().stop().destroy();
		idle();
	}

	/** Taps the preference's row. */
	static void tap(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		ListView rows = screen.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == preference) rows.performItemClick(null, i, i);
		}
		idle();
	}

	/** Taps the row, types the text in its dialog and presses OK. */
	static void enter(PreferenceActivity screen, String key, String text) {
		tap(screen, key);
		EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the row and picks the entry at this index in its dialog. */
	static void choose(PreferenceActivity screen, String key, int index) {
		tap(screen, key);
		((AlertDialog) ((ListPreference) screen.findPreference(key)).getDialog()).getListView()
				.performItemClick(null, index, index);
		idle();
	}

	static String summary(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getSummary().toString();
	}

	/** The dialog on top: its button pressed. */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}
}
