/*
 * Drives MainActivity's start-up under Robolectric through App, which starts it with Bluetooth on
 * or off and answers the permission dialog. With Bluetooth on, the activity asks for permissions
 * with request code 101 and toasts the answer, and a denial asks again. A recreate in between
 * still lets the answer arrive. With Bluetooth off, an enable request comes first: accepting it
 * creates the static link service, and refusing it toasts a message and finishes the activity.
 */
package com.landera.ascaso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: permissions and the Bluetooth request. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenAsksPermissionsAndToastsTheAnswer() {
		App app = App.start(true);
		assertNotNull(app.main.findViewById(R.id.StatoCollegamento));
		assertEquals(101, shadowOf(app.main).getLastRequestedPermission().requestCode);
		// Bluetooth already on: only the permissions are asked, no link service yet.
		ShadowActivity.IntentForResult request = shadowOf(app.main).getNextStartedActivityForResult();
		// The one intent started for a result is the permission request, so a second one here
		// would be the Bluetooth enable request.
		assertNull(shadowOf(app.main).getNextStartedActivityForResult());
		assertNull(MainActivity.getmChatService());

		app.answerPermissions(request, PackageManager.PERMISSION_GRANTED);
		assertEquals("Permission OK", App.toast());
	}

	@Test
	public void deniedPermissionsAreAskedAgain() {
		App app = App.start(true);
		app.answerPermissions(shadowOf(app.main).getNextStartedActivityForResult(), PackageManager.PERMISSION_DENIED);
		assertEquals("Permission denied", App.toast());
		// A denial starts a fresh request carrying the same code 101 rather than giving up.
		assertEquals(101, shadowOf(app.main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aRotationWhileThePermissionsAreAskedKeepsTheRequest() {
		// The answer goes to the recreated activity, so the pending request has to survive the
		// recreate.
		App app = App.start(true).recreate();
		app.answerPermissions(shadowOf(app.main).getNextStartedActivityForResult(), PackageManager.PERMISSION_GRANTED);
		assertEquals("Permission OK", App.toast());
	}

	@Test
	public void bluetoothOffIsAskedToTurnOn() {
		App app = App.start(false);
		ShadowActivity.IntentForResult enable = shadowOf(app.main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

		shadowOf(app.main).receiveResult(enable.intent, Activity.RESULT_OK, null);
		// Accepting Bluetooth creates the link service, which was still null when Bluetooth was
		// already on.
		assertNotNull(MainActivity.getmChatService());
		assertFalse(app.main.isFinishing());
	}

	@Test
	public void refusingBluetoothClosesTheApp() {
		App app = App.start(false);
		ShadowActivity.IntentForResult enable = shadowOf(app.main).getNextStartedActivityForResult();
		shadowOf(app.main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.string(R.string.no_blue), App.toast());
		assertTrue(app.main.isFinishing());
	}
}
