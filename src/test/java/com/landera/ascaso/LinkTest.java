/*
 * Drives MainActivity through App against a MachineStandIn paired by Robolectric's Bluetooth
 * shadows. The tests cover the connect flow and its status text, Read, Write and Disconnect, and
 * Set clock from the timer screen. Replies come from the service's worker threads, so the tests
 * wait with App.until or untilToast, which sleep and drain the main looper. A switched-off
 * machine, a corrupted or split reply, a missing link and a recreated main screen cover the
 * failure and restart paths.
 */
package com.landera.ascaso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import bluetooth.DeviceListActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import send.time.SetClockActivity;
import singleton.DbCounterSingleton;
import singleton.DosesSingleton;
import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;
import singleton.TimerSingleton;
import standin.MachineStandIn;
import timer.TimerActivity;

/** Connect, Read, Write, Disconnect and Set clock: the link to the machine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void connectListsThePairedMachineAndShowsConnectingThenItsName() throws Exception {
		MachineStandIn.pairAndStart();
		App app = App.start(true);
		app.press(R.string.connect);
		ShadowActivity.IntentForResult asked = shadowOf(app.main).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, asked.intent).setup().get();
		ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MachineStandIn.NAME + "\n" + MachineStandIn.ADDRESS, rows.getItemAtPosition(0));
		rows.performItemClick(null, 0, 0);
		// Hands the list's result back to the main screen, since Robolectric does not deliver it.
		shadowOf(app.main).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		// Runs a single task, the STATE_CONNECTING message, so the intermediate status can be
		// checked before later messages are handled.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(app.string(R.string.connessione), app.status());
		App.until(() -> app.status().equals("connected to " + MachineStandIn.NAME));
	}

	@Test
	public void aMachineThatDoesNotAnswerLeavesTheStatusBlank() throws Exception {
		MachineStandIn.pairSwitchedOff();
		App app = App.start(true);
		app.connect();
		app.untilToast(R.string.connect_failed);
		// The failed connect restores the blank placeholder and leaves the service at STATE_NONE,
		// 0.
		assertEquals("____________", app.status());
		assertEquals(0, MainActivity.getmChatService().getState());
	}

	@Test
	public void readFillsEverySingletonFromTheMachine() throws Exception {
		App app = App.connected();
		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		// Each value is what MachineStandIn serves; Read has copied them into the singletons.
		assertEquals(45, DosesSingleton.getInstance().CountS1);
		assertEquals(15, DosesSingleton.getInstance().preInfS1);
		assertEquals(93.0, TemperatureSingleton.getInstance().getTempCoffee(), 0.001);
		assertEquals(1520, DbCounterSingleton.getInstance().CountK1Gr1);
		assertEquals(18250, DbCounterSingleton.getInstance().CountTot);
		assertEquals(7, TimerSingleton.getInstance().OraAutoOn);
		assertEquals(2, SettingsSingleton.getInstance().model);
		assertEquals(1, SettingsSingleton.getInstance().StatoMacchina);
	}

	@Test
	public void aReplyWithABadChecksumIsAskedAgain() throws Exception {
		App app = App.connected();
		MachineStandIn machine = app.machine;
		// Only the next reply is corrupted, so the repeated request is answered correctly.
		machine.corruptNextReply();
		ShadowToast.reset();
		app.click(R.string.read);
		// one task at a time until the bad reply's "Reading..." shows: the app has asked again,
		// and the second reply, if in, waits behind it
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(2, ShadowToast.shownToastCount());
		// Write is pressed while the repeated read is still pending. It is refused with no_read
		// because no read has finished, and the queued good reply then completes the read.
		app.press(R.string.write);
		app.untilToast(R.string.read_ok);
		assertTrue(ShadowToast.showedToast(app.string(R.string.no_read)));
		assertEquals(45, DosesSingleton.getInstance().CountS1);
	}

	@Test
	public void aReplySplitAcrossReadsIsJoined() throws Exception {
		MachineStandIn machine = MachineStandIn.pairAndStart();
		// Replies arrive in reads of 100 bytes, so the app must join them before checking the
		// frame.
		machine.sendInPiecesOf(100);
		App app = App.start(true);
		app.connect();
		App.until(() -> app.status().startsWith("connected"));
		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		assertEquals(18250, DbCounterSingleton.getInstance().CountTot);
	}

	@Test
	public void writeSendsEverySingletonAndTheMachineStoresIt() throws Exception {
		App app = App.connected();
		MachineStandIn machine = app.machine;
		app.press(R.string.write);
		// Write before any Read is refused; press() drains the looper, so the toast is already
		// shown.
		assertEquals(app.string(R.string.no_read), App.toast());

		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		DosesSingleton.getInstance().CountS1 = 50;
		TemperatureSingleton.getInstance().setTempCoffee(95);
		app.press(R.string.write);
		app.untilToast(R.string.write_ok);
		assertFalse(ShadowToast.showedToast(app.string(R.string.write_fail)));
		// The machine holds twice CountS1 (50 → 100), and the coffee temperature in tenths at 53
		// (95 → 950).
		assertEquals(100, machine.shortAt(DosesSingleton.DOSES_S1_ADDRESS));
		assertEquals(950, machine.shortAt(53));

		// Zeroed locally, so the next Read must bring 50 back from the machine.
		DosesSingleton.getInstance().CountS1 = 0;
		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		assertEquals(50, DosesSingleton.getInstance().CountS1);
	}

	@Test
	public void withoutALinkReadWriteAndDisconnectRefuse() {
		// Bluetooth is on but nothing is connected, so each button only toasts.
		App app = App.start(true);
		app.press(R.string.read);
		assertEquals(app.string(R.string.dis_blue), App.toast());
		app.press(R.string.write);
		assertEquals(app.string(R.string.dis_blue), App.toast());
		app.press(R.string.disconnect);
		assertEquals(app.string(R.string.gia_dis), App.toast());
	}

	@Test
	public void disconnectDropsTheLink() throws Exception {
		App app = App.connected();
		app.press(R.string.disconnect);
		assertEquals("____________", app.status());
		assertEquals(0, MainActivity.getmChatService().getState());
		// A second Disconnect finds STATE_NONE and toasts gia_dis.
		app.press(R.string.disconnect);
		assertEquals(app.string(R.string.gia_dis), App.toast());
	}

	@Test
	public void aRecreatedMainScreenConnectsReadsAndWrites() throws Exception {
		App app = App.connected().recreate();
		// the old screen's end closed the host's one socket: the machine serves a fresh one
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		app.machine = MachineStandIn.pairAndStart();
		app.connect();
		App.until(() -> app.status().startsWith("connected"));
		app.press(R.string.read);
		app.untilToast(R.string.read_ok);
		// Write after the recreation shows that the new screen's service works in both directions.
		app.write();
	}

	@Test
	public void setClockSendsThePhoneTimeToTheMachine() throws Exception {
		App app = App.connected();
		MachineStandIn machine = app.machine;
		SetClockActivity clock = openSetClock(app);
		Calendar now = Calendar.getInstance();
		clock.findViewById(R.id.button1).performClick();
		// Waits for the year byte at 0xA006. It is non-zero unless the year ends in 00.
		App.until(() -> machine.byteAt(0xA000 + 6) != 0);
		// The minute may change between taking now and the send, hence the delta of 1.
		assertEquals(now.get(Calendar.MINUTE), machine.byteAt(0xA001), 1);
		assertEquals(now.get(Calendar.HOUR_OF_DAY), machine.byteAt(0xA002));
		// Calendar counts Sunday as 1. (d + 5) % 7 + 1 maps Monday (2) to 1 and Sunday (1) to 7.
		assertEquals((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, machine.byteAt(0xA003));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), machine.byteAt(0xA004));
		// Calendar months start at 0; the machine's start at 1.
		assertEquals(now.get(Calendar.MONTH) + 1, machine.byteAt(0xA005));
		assertEquals(now.get(Calendar.YEAR) % 100, machine.byteAt(0xA006));
		app.untilToast(R.string.write_ok);
	}

	@Test
	public void setClockWithoutALinkToastsDisconnected() {
		App app = App.start(true);
		openSetClock(app).findViewById(R.id.button1).performClick();
		// Without a link the Set clock button only toasts disconnected.
		assertEquals(app.string(R.string.disconnected), App.toast());
	}

	/**
	 * Row 2 of the timer list starts SetClockActivity. Its intent is taken from the timer screen's
	 * started activities, and the screen is built by hand.
	 */
	private static SetClockActivity openSetClock(App app) {
		TimerActivity timer = app.open(R.string.timer, TimerActivity.class);
		ListView rows = (ListView) timer.findViewById(R.id.TimerOptions);
		rows.performItemClick(null, 2, 2);
		return Robolectric.buildActivity(SetClockActivity.class, shadowOf(timer).getNextStartedActivity()).setup().get();
	}
}
