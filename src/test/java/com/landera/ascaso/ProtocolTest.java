/*
 * Checks the frame format and the parsing that lie below the screens. Frames are ASCII text: a
 * body followed by two hex digits of its character sum, as frame() builds them. HexProtocol's
 * counter commands run against a connected MachineStandIn through its reply() call. NibbleAdapter
 * is exercised on hand-built frames for little-endian access and for its checksum and length
 * checks. The temperature singletons are checked for unit-dependent ranges and tenths-of-Celsius
 * storage, and ScriviFile for timestamped appends.
 */
package com.landera.ascaso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bluetooth.DataStruct;
import bluetooth.HexProtocol;
import bluetooth.ScriviFile;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import singleton.SettingsSingleton;
import singleton.TemperatureSingleton;
import standin.MachineStandIn;

/** The protocol calls no screen reaches, and the rules that the link and the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Sums the body's chars and keeps only the low byte, written as two uppercase hex digits; a
	 * sum of 0x2A3 gives "A3".
	 */
	private static String frame(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) sum += c;
		return body + String.format("%02X", sum & 0xFF);
	}

	@Test
	public void countersFramesAreAcceptedByTheMachineAndTheirReplyParsed() throws Exception {
		MachineStandIn machine = App.connected().machine;
		assertEquals(frame("r00D90038"), HexProtocol.ReadCounter());
		String reply = machine.reply(HexProtocol.ReadCounter());
		// The reply must be exactly intSizeCrCountCounter characters long.
		assertEquals(HexProtocol.intSizeCrCountCounter, reply.length());
		DataStruct counters = new DataStruct(reply);
		// Each combined counter is the sum of its three per-group values, e.g. 100 + 200 + 300 =
		// 600.
		assertEquals(100 + 200 + 300, counters.getCounter1());
		assertEquals(60 + 120 + 180, counters.getCounter2());
		assertEquals(5 + 10 + 15, counters.getCounter5());
		assertEquals(12 + 8 + 4, counters.getCounterThe());
		assertEquals(3245, counters.getCounterTot());
		assertEquals(1, counters.getAbCrediti());
		assertEquals(5000, counters.getCounterCredit());

		// Characters 9 and 10, right after the 9-character header, hold the machine's OK.
		assertEquals("OK", machine.reply(HexProtocol.SetCredit(0x12345, false)).substring(9, 11));
		DataStruct credit = new DataStruct(machine.reply(HexProtocol.ReadCounter()));
		assertEquals(0x12345, credit.getCounterCredit());
		assertEquals(0, credit.getAbCrediti());
		// The machine keeps the credit divided by ten, by integer division, at 271.
		assertEquals(0x12345 / 10, machine.shortAt(271));

		assertEquals("OK", machine.reply(HexProtocol.ResetCounter()).substring(9, 11));
		DataStruct reset = new DataStruct(machine.reply(HexProtocol.ReadCounter()));
		assertEquals(0, reset.getCounter1());
		assertEquals(0, reset.getCounterThe());
		// The reset clears the group counters but not the total, which stays 3245.
		assertEquals(3245, reset.getCounterTot());

		// a reply too short to hold the counters leaves them at zero
		assertEquals(0, new DataStruct(frame("r00D90001") + "00").getCounterTot());
	}

	@Test
	public void nibbleAdapterReadsAndWritesLittleEndianAtAbsoluteAddresses() {
		// The header is the letter r, then four hex digits of start address (0x0010) and four of
		// length (8 bytes, 16 hex characters), then the data.
		NibbleAdapter image = new NibbleAdapter(frame("r00100008" + "0102030405060708").getBytes());
		assertTrue(image.isCorrect());
		// offset is the header's start address, so the getters take absolute addresses; 0x11 is
		// the second data byte.
		assertEquals(0x10, image.offset);
		assertEquals(0x01, image.getCharAt(0x10));
		// Little-endian: bytes 02 03 at 0x11 and 0x12 read as 0x0302.
		assertEquals(0x0302, image.getShortAt(0x11));
		assertEquals(0x08070605, image.getIntAt(0x14));

		image.setShortAt((short) 0x1234, 0x10);
		image.setIntAt(0x0A0B0C0D, 0x12);
		image.setCharAt((char) 0xFF, 0x17);
		// setIntAt at 0x12 wrote 0D 0C 0B 0A over 0x12 to 0x15, so the short at 0x14 is 0x0A0B.
		assertEquals(0x0A0B, image.getShortAt(0x14));
		String write = new String(image.getWriteCommand());
		// The write command uses w with the same address and length and the whole image; byte 0x16
		// (07) is unchanged.
		assertEquals(frame("w00100008" + "34120D0C0B0A07FF"), write);
		assertTrue(new NibbleAdapter(write.getBytes()).isCorrect());
		// The two-argument form frames only a slice, here the two bytes at 0x14.
		assertEquals(frame("w00140002" + "0B0A"), new String(image.getWriteCommand(0x14, 2)));

		image.setShortAt((short) -2, 0x10);
		assertEquals(-2, image.getShortAt(0x10));
		// An address below offset reads as 0 instead of failing.
		assertEquals(0, image.getCharAt(0x0F));
	}

	@Test
	public void framesWithAWrongChecksumOrLengthAreRefused() {
		assertEquals(frame("r000500D7"), HexProtocol.ReadAll());
		String good = frame("r00050002" + "0A0B");
		// Flips the last hex digit, so the checksum no longer matches.
		String badSum = good.substring(0, good.length() - 1) + (good.endsWith("0") ? "1" : "0");
		assertFalse(new NibbleAdapter(badSum.getBytes()).isCorrect());
		// The length field says 3 bytes but only 2 follow, so the frame is refused although its
		// checksum is right.
		assertFalse(new NibbleAdapter(frame("r00050003" + "0A0B").getBytes()).isCorrect());
	}

	@Test
	public void temperatureRangesFollowTheUnit() {
		App.resetSingletons();
		TemperatureSingleton t = TemperatureSingleton.getInstance();
		// UmTemp 0 gives Celsius limits: coffee is accepted up to 110, so 110.1 fails.
		SettingsSingleton.getInstance().UmTemp = 0;
		assertTrue(t.setTempCoffee(110));
		assertFalse(t.setTempCoffee(110.1));
		assertFalse(t.setTempSteam(109));
		assertTrue(t.setTempEconomy(125));
		assertFalse(t.setTempOffset(-0.1));
		assertTrue(SettingsSingleton.getInstance().setTempSetCaf(125));
		assertFalse(SettingsSingleton.getInstance().setTempSetCaffe2(111));
		// A refused set leaves the earlier value, 110, in place.
		assertEquals(110, t.getTempCoffee(), 0);

		// UmTemp 1 gives Fahrenheit limits, so 110 is now too low for coffee and 230 is accepted.
		SettingsSingleton.getInstance().UmTemp = 1;
		assertFalse(t.setTempCoffee(110));
		assertTrue(t.setTempCoffee(230));
		assertTrue(t.setTempSteam(266));
		assertFalse(t.setTempEconomy(258));
		assertTrue(t.setTempOffset(54));
		assertFalse(SettingsSingleton.getInstance().setTempSetCaf(256));
		assertTrue(SettingsSingleton.getInstance().setTempSetCaffe3(176));
	}

	@Test
	public void theImageHoldsTenthsOfCelsiusInEitherUnit() {
		App.resetSingletons();
		TemperatureSingleton t = TemperatureSingleton.getInstance();
		SettingsSingleton.getInstance().UmTemp = 1;
		// A zeroed image of 0x40 bytes starting at 0x35, that is 53.
		NibbleAdapter image = new NibbleAdapter(frame("r00350040" + "0".repeat(128)).getBytes());
		// 199.4 °F is 93.0 °C and is stored as 930 tenths. The 9 °F offset is a difference, so it
		// is stored as 50 (5.0 °C).
		t.setTempCoffee(199.4);
		t.setTempOffset(9);
		t.writeAll(image);
		assertEquals(930, image.getShortAt(53));
		assertEquals(50, image.getShortAt(89));

		// 1220 tenths is 122.0 °C, which reads back as 251.6 °F.
		image.setShortAt((short) 1220, 63);
		t.setAll(image);
		assertEquals(251.6, t.getTempSteam(), 0.001);
		assertEquals(9, t.getTempOffset(), 0.001);

		// toFahrenheit and toCelsius convert points with the 32 shift; the R variants convert
		// differences only, so 10 becomes 18.
		assertEquals(199, SettingsSingleton.toFahrenheit(93));
		assertEquals(93, SettingsSingleton.toCelsius(199));
		assertEquals(18, SettingsSingleton.toFahrenheitR(10));
		assertEquals(10, SettingsSingleton.toCelsiusR(18));
	}

	@Test
	public void scriviFileAppendsLinesDatedOnThe24HourClock() throws Exception {
		// Creating and then deleting the file gives an unused path, so append starts a new file.
		File log = File.createTempFile("machine", ".log");
		log.delete();
		TimeZone zone = TimeZone.getDefault();
		// The offset (48 - utcHour) % 24 - 9 lies in -9 to +14 and puts local time at hour 15; at
		// 10 UTC it gives GMT+05:00.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// a zone where it is now about 15:00, which a 12-hour clock would write as 03
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 33) % 24 - 9)));
		try {
			SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH");
			// The hour is taken before and after the appends, so a line written across an hour
			// change still matches one of them.
			String before = hour.format(new Date());
			new ScriviFile().append(log, " first");
			new ScriviFile().append(log, " second");
			String after = hour.format(new Date());
			List<String> lines = Files.readAllLines(log.toPath());
			assertEquals(2, lines.size());
			assertTrue(lines.get(0), lines.get(0).matches("(" + before + "|" + after + "):\\d\\d:\\d\\d first"));
			assertTrue(lines.get(1).endsWith(" second"));
		} finally {
			// The default zone is shared by the whole JVM, so it is restored even if an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
