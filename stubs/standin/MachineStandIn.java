package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the espresso machine (a device): paired under a name and a MAC address, it is
 * reached through the host's Bluetooth socket. It reads the app's ASCII frames, checks their
 * checksum, answers a read from its memory and stores a write, answering OK (a write with a wrong
 * checksum is answered ER and not stored). Its memory starts from machine-memory.hex.
 */
public class MachineStandIn {

	public static final String NAME = "ESPRESSO-01";
	public static final String ADDRESS = "00:11:22:33:44:55";

	/** 64 KiB of memory, addressed as the frames address it. */
	public final byte[] memory = new byte[0x10000];

	private final BluetoothSocket socket;
	private final ShadowBluetoothSocket shadow;
	private volatile boolean corruptNext;
	private volatile int chunk = Integer.MAX_VALUE;

	private MachineStandIn(BluetoothSocket socket) throws IOException {
		this.socket = socket;
		this.shadow = shadowOf(socket);
		load();
	}

	/** Pairs the machine with the phone and switches it on: a thread serves the link. */
	public static MachineStandIn pairAndStart() throws IOException {
		MachineStandIn machine = new MachineStandIn(pair());
		Thread link = new Thread(machine::serve, "machine-stand-in");
		link.setDaemon(true);
		link.start();
		return machine;
	}

	/** Pairs the machine but leaves it switched off: a connection to it fails. */
	public static void pairSwitchedOff() throws IOException {
		pair().close();
	}

	private static BluetoothSocket pair() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** The next reply goes out with a wrong checksum, as after a disturbance on the line. */
	public void corruptNextReply() {
		corruptNext = true;
	}

	/** Replies go out in pieces of this many chars, each after the phone has read the last. */
	public void sendInPiecesOf(int chars) {
		chunk = chars;
	}

	public int byteAt(int address) {
		return memory[address] & 0xFF;
	}

	public int shortAt(int address) {
		return byteAt(address) | byteAt(address + 1) << 8;
	}

	public int intAt(int address) {
		return shortAt(address) | shortAt(address + 2) << 16;
	}

	private void load() throws IOException {
		InputStream in = MachineStandIn.class.getResourceAsStream("machine-memory.hex");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		for (String line; (line = reader.readLine()) != null; ) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] parts = line.split(":");
			int address = Integer.parseInt(parts[0].trim(), 16);
			for (String b : parts[1].trim().split("\\s+")) {
				memory[address++] = (byte) Integer.parseInt(b, 16);
			}
		}
		reader.close();
	}

	private void serve() {
		InputStream in = shadow.getOutputStreamSink();
		StringBuilder frame = new StringBuilder();
		try {
			for (int c; (c = in.read()) >= 0; ) {
				if (c == 'r' || c == 'w') frame.setLength(0);
				frame.append((char) c);
				if (frame.length() >= 11 && isComplete(frame)) {
					String reply = reply(frame.toString());
					if (reply != null) send(reply);
					frame.setLength(0);
				}
			}
		} catch (IOException e) {
			// the phone dropped the link: the machine goes quiet
		}
	}

	private static boolean isComplete(StringBuilder frame) {
		if (frame.charAt(0) == 'r') return true;
		return frame.length() == 11 + 2 * Integer.parseInt(frame.substring(5, 9), 16);
	}

	/** The machine's answer to a whole frame; none to a read with a wrong checksum. */
	public String reply(String frame) {
		int address = Integer.parseInt(frame.substring(1, 5), 16);
		int length = Integer.parseInt(frame.substring(5, 9), 16);
		int end = frame.length() - 2;
		boolean good = Integer.parseInt(frame.substring(end), 16) == checksum(frame.substring(0, end));
		StringBuilder reply = new StringBuilder(frame.substring(0, 9));
		if (frame.charAt(0) == 'r') {
			if (!good) return null;
			for (int i = 0; i < length; i++) {
				reply.append(String.format("%02X", byteAt(address + i)));
			}
		} else if (good) {
			for (int i = 0; i < length; i++) {
				memory[address + i] = (byte) Integer.parseInt(frame.substring(9 + 2 * i, 11 + 2 * i), 16);
			}
			reply.append("OK");
		} else {
			reply.append("ER");
		}
		int sum = checksum(reply.toString());
		if (corruptNext) {
			corruptNext = false;
			sum = (sum + 1) & 0xFF;
		}
		return reply.append(String.format("%02X", sum)).toString();
	}

	private void send(String reply) throws IOException {
		OutputStream out = shadow.getInputStreamFeeder();
		for (int from = 0; from < reply.length(); from += chunk) {
			int to = (int) Math.min((long) from + chunk, reply.length());
			out.write(reply.substring(from, to).getBytes(StandardCharsets.US_ASCII));
			out.flush();
			while (to < reply.length() && socket.getInputStream().available() > 0) {
				Thread.yield();
			}
		}
	}

	static int checksum(String chars) {
		int sum = 0;
		for (int i = 0; i < chars.length(); i++) sum += chars.charAt(i);
		return sum & 0xFF;
	}
}
