/*
 * Most tests read from MachineStandIn through App, edit a screen, then write and check the bytes
 * the machine stored. Each such test covers both the screen's checks and the encoding of the
 * value. Edits go through preference rows, list items and the AlertDialogs found with
 * ShadowDialog. Refused input is checked by its toast and by the value it leaves unchanged. The
 * name-and-number and PressureActivity tests run without a link and check only the dialogs, the
 * screen and the singletons.
 */
package com.landera.ascaso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import android.content.Intent;
import android.widget.ExpandableListView;

import counter.CounterActivity;

import doses.DosesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pressure.PressureActivity;

import settings.SettingsActivity;

import singleton.DosesSingleton;
import singleton.PressureSingleton;
import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;
import singleton.TextSingleton;
import singleton.TimerSingleton;
import temperature.TemperatureActivity;

import timer.TimerActivity;

/** The edit screens and dialogs, run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void resetPutsTheDefaultsThatTheNextWriteSends() throws Exception {
		App app = App.afterRead();
		app.press(R.string.reset);
		// Declining the reset toasts NoModify and keeps the read value of 45.
		App.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.string(R.string.NoModify), App.toast());
		assertEquals(45, DosesSingleton.getInstance().CountS1);

		app.press(R.string.reset);
		App.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming replaces the read values with the defaults, so CountS1 becomes 55.
		assertEquals(55, DosesSingleton.getInstance().CountS1);
		app.write();
		// The write sends the defaults: 55 stored as 110, the coffee default as 930 tenths, and
		// the bytes at 76 and 87 as 1.
		assertEquals(110, app.machine.shortAt(DosesSingleton.DOSES_S1_ADDRESS));
		assertEquals(930, app.machine.shortAt(53));
		assertEquals(1, app.machine.byteAt(76));
		assertEquals(1, app.machine.byteAt(87));
	}

	@Test
	public void resetBeforeAReadIsRefused() throws Exception {
		App app = App.connected();
		app.press(R.string.reset);
		// Reset is refused until a Read has filled the singletons.
		assertEquals(app.string(R.string.no_read), App.toast());
	}

	/**
	 * Opens the text dialog, types both fields and presses the given button.
	 */
	private static void text(App app, String name, String number, int button) {
		app.press(R.string.text);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.TEname)).setText(name);
		((TextView) dialog.findViewById(R.id.TEnumber)).setText(number);
		App.answer(button);
	}

	@Test
	public void nameAndNumberDialog() {
		App app = App.start(true);
		// opened from the keyboard: the button has the focus
		shadowOf(app.main).setCurrentFocus(App.find(app.main.getWindow().getDecorView(), app.string(R.string.text)));
		app.press(R.string.text);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog opens filled with the stored name and number.
		assertEquals("ASCASO", ((TextView) dialog.findViewById(R.id.TEname)).getText().toString());
		assertEquals("0000000000", ((TextView) dialog.findViewById(R.id.TEnumber)).getText().toString());
		App.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.string(R.string.noChangeMade), App.toast());

		text(app, "bar roma", "0612345678", DialogInterface.BUTTON_POSITIVE);
		// The name is upper-cased, and both values are stored padded with spaces to 16 characters.
		assertEquals("New name: BAR ROMA\nNew number: 0612345678", App.toast());
		assertEquals("BAR ROMA        ", new String(TextSingleton.getInstance().nome));
		assertEquals("0612345678      ", new String(TextSingleton.getInstance().numero));
	}

	@Test
	public void nameAndNumberErrorsKeepTheStoredValues() {
		App app = App.start(true);
		// The digit makes the name invalid; the stored name is kept.
		text(app, "BAR 2", "1", DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.string(R.string.InvalidName), App.toast());
		// 17 characters, one more than the 16 that the name holds.
		text(app, "ABCDEFGHIJKLMNOPQ", "1", DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.string(R.string.NameTooLongError), App.toast());
		assertEquals("ASCASO", new String(TextSingleton.getInstance().nome));
		// A 17-digit number is too long, so the stored number keeps its default of ten zeros.
		text(app, "BAR", "12345678901234567", DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.string(R.string.NumberTooLongError), App.toast());
		assertEquals("0000000000", new String(TextSingleton.getInstance().numero));
	}

	/**
	 * Taps the timer row, picks a choice in the dialog's list, sets the TimePicker in its custom
	 * area and presses the button.
	 */
	private static void timer(TimerActivity screen, int row, int choice, int hour, int minute, int button) {
		((ListView) screen.findViewById(R.id.TimerOptions)).performItemClick(null, row, row);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, choice, choice);
		TimePicker picker = (TimePicker) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		picker.setHour(hour);
		picker.setMinute(minute);
		App.answer(button);
	}

	private static String row(Activity screen, int list, int row) {
		ListView rows = (ListView) screen.findViewById(list);
		// Reads the sottoTitolo value from the row's item map.
		return ((java.util.Map<?, ?>) rows.getItemAtPosition(row)).get("sottoTitolo").toString();
	}

	@Test
	public void timerStoresTimesOrNoneAndWriteSendsThem() throws Exception {
		App app = App.afterRead();
		TimerActivity screen = app.open(R.string.timer, TimerActivity.class);
		// The times read from the machine show as a start at 07.30 and no shutdown.
		assertEquals("Start at 07.30", row(screen, R.id.TimerOptions, 0));
		assertEquals(app.string(R.string.noShutdown), row(screen, R.id.TimerOptions, 1));

		timer(screen, 1, 1, 22, 5, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Power off at 22.05", row(screen, R.id.TimerOptions, 1));
		// Choice 0 stores no start time, whatever the picker shows.
		timer(screen, 0, 0, 0, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.string(R.string.noStart), row(screen, R.id.TimerOptions, 0));
		timer(screen, 1, 1, 9, 0, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling keeps the power-off hour at 22.
		assertEquals(app.string(R.string.noChangeMade), App.toast());
		assertEquals(22, TimerSingleton.getInstance().OraAutoOff);

		app.write();
		// No start time is written as 100 in both the hour and minute bytes.
		assertEquals(100, app.machine.byteAt(TimerSingleton.ORA_AUTO_ON_ADDRESS));
		assertEquals(100, app.machine.byteAt(TimerSingleton.MIN_AUTO_ON_ADDRESS));
		assertEquals(22, app.machine.byteAt(TimerSingleton.ORA_AUTO_OFF_ADDRESS));
		assertEquals(5, app.machine.byteAt(TimerSingleton.MIN_AUTO_OFF_ADDRESS));
	}

	@Test
	public void dosesAndPreInfusionAreCheckedStoredAndWritten() throws Exception {
		App app = App.afterRead();
		DosesActivity screen = app.open(R.string.doses, DosesActivity.class);
		assertEquals("45 ml", App.summary(screen, "dosesS1"));
		App.enter(screen, "dosesS1", "60");
		assertEquals("60 ml", App.summary(screen, "dosesS1"));
		// 1001 is over the dose maximum, -1 is under the minimum and text is a generic error; each
		// leaves 200 in place.
		App.enter(screen, "dosesL2", "1001");
		assertEquals(app.string(R.string.ErrorMax), App.toast());
		App.enter(screen, "dosesL2", "-1");
		assertEquals(app.string(R.string.ErrorMin), App.toast());
		App.enter(screen, "dosesL2", "abc");
		assertEquals(app.string(R.string.GenericError), App.toast());
		assertEquals("200 ml", App.summary(screen, "dosesL2"));

		// Pre-infusion takes seconds with a decimal; 5.1 is over its maximum, so 2.5 stays.
		App.enter(screen, "preInfS2", "2.5");
		assertEquals("2.5 s", App.summary(screen, "preInfS2"));
		App.enter(screen, "preInfS2", "5.1");
		assertEquals(app.string(R.string.ErrorMax), App.toast());
		assertEquals("2.5 s", App.summary(screen, "preInfS2"));
		// Tapping a switch row toggles it; flush was on after the Read.
		App.tap(screen, "flush");
		assertEquals("Off", App.summary(screen, "flush"));
		app.back();

		// The prebrewing button opens DosesActivity as well, with the preInf switch.
		DosesActivity prebrewing = app.open(R.string.prebrewing, DosesActivity.class);
		App.tap(prebrewing, "preInf");
		assertEquals("Off", App.summary(prebrewing, "preInf"));

		app.write();
		// Doses are written doubled (60 → 120, 200 → 400), and pre-infusion in tenths of a second
		// (2.5 → 25).
		assertEquals(120, app.machine.shortAt(DosesSingleton.DOSES_S1_ADDRESS));
		assertEquals(400, app.machine.shortAt(DosesSingleton.DOSES_L2_ADDRESS));
		assertEquals(25, app.machine.byteAt(DosesSingleton.PREINF_S2_ADDRESS));
		assertEquals(0, app.machine.byteAt(DosesSingleton.ENABLE_FLUSH_ADDRESS));
		assertEquals(0, app.machine.byteAt(DosesSingleton.ENABLE_PREINF_ADDRESS));
	}

	@Test
	public void countersShowTheMachineAndResetAllButTheTotal() throws Exception {
		App app = App.afterRead();
		CounterActivity screen = app.open(R.string.counters, CounterActivity.class);
		// Row 0 holds CountK1Gr1 (1520) and row 6 CountTot (18250).
		assertEquals("Amount: 1520", row(screen, R.id.listViewDemo, 0));
		assertEquals("Amount: 3245 Coffee", row(screen, R.id.listViewDemo, 5));
		assertEquals("Amount: 18250 Coffee", row(screen, R.id.listViewDemo, 6));
		ListView rows = (ListView) screen.findViewById(R.id.listViewDemo);

		// Row 7 is the reset, and it asks for confirmation first.
		rows.performItemClick(null, 7, 7);
		App.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.string(R.string.NoModify), App.toast());
		assertEquals("Amount: 1520", row(screen, R.id.listViewDemo, 0));

		rows.performItemClick(null, 7, 7);
		App.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming zeroes the rows checked (0, 4 and 5), while row 6, the total, keeps 18250.
		assertEquals("Amount: 0", row(screen, R.id.listViewDemo, 0));
		assertEquals("Amount: 0", row(screen, R.id.listViewDemo, 4));
		assertEquals("Amount: 0 Coffee", row(screen, R.id.listViewDemo, 5));
		assertEquals("Amount: 18250 Coffee", row(screen, R.id.listViewDemo, 6));
	}

	@Test
	public void settingsModelWaterStateAndSetPoints() throws Exception {
		App app = App.afterRead();
		SettingsActivity screen = app.open(R.string.settings, SettingsActivity.class);
		SettingsSingleton s = SettingsSingleton.getInstance();
		// The model is read as 2; list index 2 selects model 3.
		assertEquals("Model 2", App.summary(screen, "model"));
		App.choose(screen, "water", 1);
		assertEquals("Mains", App.summary(screen, "water"));
		App.choose(screen, "water", 0);
		// Model 3 forces water back to 1 and disables its row, after water had been set to 0;
		// index 3 (model 4) enables it again.
		App.choose(screen, "model", 2);
		assertEquals(3, s.model);
		assertEquals(1, s.water);
		assertFalse(screen.findPreference("water").isEnabled());
		App.choose(screen, "model", 3);
		assertTrue(screen.findPreference("water").isEnabled());

		// machineState, caldaiaVapore and coffeeGroup are switches; each tap here turns one off.
		App.tap(screen, "machineState");
		assertEquals("Off", App.summary(screen, "machineState"));
		App.tap(screen, "caldaiaVapore");
		assertEquals(0, s.caldaiaVapore);
		App.tap(screen, "coffeeGroup");
		assertEquals(0, s.coffeeGroup);

		// 95 is accepted; 120 is outside the set-point range, and 95 stays.
		App.enter(screen, "tempSetCaffe1", "95");
		assertEquals(95, s.getTempSetCaffe1());
		App.enter(screen, "tempSetCaffe1", "120");
		assertEquals(app.string(R.string.RangeError), App.toast());
		App.enter(screen, "tempSetCaf", "hot");
		assertEquals(app.string(R.string.GenericError), App.toast());
		assertEquals(95, s.getTempSetCaffe1());

		app.write();
		assertEquals(4, app.machine.byteAt(132));
		assertEquals(4, app.machine.byteAt(76));
		assertEquals(1, app.machine.byteAt(87));
		assertEquals(0, app.machine.byteAt(86));
		assertEquals(0, app.machine.byteAt(124));

		// A machine set to Fahrenheit: the set point is converted on the first read only.
		app.machine.memory[52] = 1;
		for (int read = 0; read < 2; read++) {
			ShadowToast.reset();
			app.press(R.string.read);
			app.untilToast(R.string.read_ok);
		}
		// 95 °C becomes 203 °F (95 × 9/5 + 32), and the second Read must leave it there.
		assertEquals(203, s.getTempSetCaffe1());
	}

	@Test
	public void unitChangeConvertsTheTemperatures() throws Exception {
		App app = App.afterRead();
		TemperatureActivity temperatures = app.open(R.string.temperature, TemperatureActivity.class);
		// 96.2 °C is entered before the unit change.
		App.enter(temperatures, "tempCoffee", "96.2");
		app.back();
		SettingsActivity settings = app.open(R.string.settings, SettingsActivity.class);
		App.choose(settings, "unitKey", 1);
		assertEquals("Fahrenheit", App.summary(settings, "unitKey"));
		app.back();
		temperatures = app.open(R.string.temperature, TemperatureActivity.class);
		// 96.2 °C shows as 205.2 °F (96.2 × 9/5 + 32 = 205.16, one decimal), and the 5 °C offset
		// as 9 °F.
		assertEquals("205.2 \u00b0F", App.summary(temperatures, "tempCoffee"));
		assertEquals("9 \u00b0F", App.summary(temperatures, "tempOffset"));
		app.back();

		settings = app.open(R.string.settings, SettingsActivity.class);
		App.choose(settings, "unitKey", 0);
		app.back();
		TemperatureSingleton t = TemperatureSingleton.getInstance();
		// Back in Celsius the values return to 96.2, 122 and 5 with no drift.
		assertEquals(96.2, t.getTempCoffee(), 0.001);
		assertEquals(122.0, t.getTempSteam(), 0.001);
		assertEquals(5.0, t.getTempOffset(), 0.001);
		app.write();
		assertEquals(962, app.machine.shortAt(53));
		assertEquals(0, app.machine.byteAt(52));
	}

	@Test
	public void temperaturesAreCheckedByUnitAndWrittenInTenthsOfCelsius() throws Exception {
		App app = App.afterRead();
		TemperatureActivity screen = app.open(R.string.temperature, TemperatureActivity.class);
		// 93.0 from the machine shows with no decimal, 95.5 with one.
		assertEquals("93 \u00b0C", App.summary(screen, "tempCoffee"));
		App.enter(screen, "tempCoffee", "95.5");
		assertEquals("95.5 \u00b0C", App.summary(screen, "tempCoffee"));
		// 131 is over the steam limit; steam stays at 122.
		App.enter(screen, "tempSteam", "131");
		assertEquals(app.string(R.string.RangeError), App.toast());
		App.enter(screen, "tempEconomy", "85");
		App.enter(screen, "tempOffset", "2.5");
		// Text is refused, and the offset stays at 2.5.
		App.enter(screen, "tempOffset", "x");
		assertEquals(app.string(R.string.GenericError), App.toast());
		// Economy time is in minutes; 1000 is over the maximum and -5 under the minimum.
		App.enter(screen, "timeEconomy", "1000");
		assertEquals(app.string(R.string.ErrorMax), App.toast());
		App.enter(screen, "timeEconomy", "-5");
		assertEquals(app.string(R.string.ErrorMin), App.toast());
		App.enter(screen, "timeEconomy", "45");
		assertEquals("45 min", App.summary(screen, "timeEconomy"));
		assertEquals("122 \u00b0C", App.summary(screen, "tempSteam"));

		app.write();
		// Temperatures go out in tenths of °C: 95.5 → 955 at 53, 122 → 1220 at 63, 85 → 850 at 82,
		// and the 2.5 offset → 25 at 89. The economy time goes out as 45 at 84.
		assertEquals(955, app.machine.shortAt(53));
		assertEquals(1220, app.machine.shortAt(63));
		assertEquals(850, app.machine.shortAt(82));
		assertEquals(25, app.machine.shortAt(89));
		assertEquals(45, app.machine.shortAt(84));
	}

	@Test
	public void pressureProfilesEditAStepWithinItsLimits() {
		// Only the fresh singletons are needed; PressureActivity is built directly, not through a
		// button.
		App.start(true);
		PressureActivity screen = Robolectric.buildActivity(PressureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PressureActivity.class)).setup().visible().get();
		App.idle();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.pressureList);
		// Twelve profiles; the last one has five steps.
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Pressure profile key P group 4", list.getExpandableListAdapter().getGroup(11));
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(11));

		// Step 1 of profile 0 is set to 2.5 s at 9 bar and shown with one decimal.
		step(screen, 0, 1, "2.5", "9", DialogInterface.BUTTON_POSITIVE);
		list = (ExpandableListView) screen.findViewById(R.id.pressureList);
		assertEquals("2.5s   9.0bar", list.getExpandableListAdapter().getChild(0, 1));
		// 70 s and then 15 bar are each out of range and give GenericError.
		step(screen, 0, 2, "70", "9", DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.GenericError), App.toast());
		step(screen, 0, 2, "5", "15", DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.GenericError), App.toast());
		step(screen, 0, 2, "5", "5", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(screen.getString(R.string.noChangeMade), App.toast());
		// Neither the refusals nor the cancel changed step 2 of profile 0, which is still 0 s.
		assertEquals(0, PressureSingleton.getInstance().Tempo[0][2]);

		// A step of the last profile: the profile stays open and shows it.
		step(screen, 11, 4, "60", "14", DialogInterface.BUTTON_POSITIVE);
		list = (ExpandableListView) screen.findViewById(R.id.pressureList);
		assertTrue(list.isGroupExpanded(11));
		assertEquals("60.0s   14.0bar", list.getExpandableListAdapter().getChild(11, 4));
	}

	/**
	 * Expands the group, turns the group and child into a flat position for performItemClick, then
	 * fills the seconds and bar fields of the dialog.
	 */
	private static void step(PressureActivity screen, int group, int child, String seconds, String bar, int button) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.pressureList);
		list.expandGroup(group);
		// Drains the looper after the expansion and before the child is clicked.
		App.idle();
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.TEs)).setText(seconds);
		((TextView) dialog.findViewById(R.id.TEbar)).setText(bar);
		App.answer(button);
	}
}
