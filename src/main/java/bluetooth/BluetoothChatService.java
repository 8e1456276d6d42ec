/*
 * Runs one Bluetooth serial link at a time. connect() drops any earlier threads, enters
 * STATE_CONNECTING and starts a ConnectThread. When that thread succeeds it calls connected(),
 * which hands the socket to a ConnectedThread that reads in a loop. States, received chunks, sent
 * buffers, the device name and the failures of connecting or reading reach the UI only as Handler
 * messages with MainActivity's codes. mState and both thread fields are shared with the worker
 * threads, so they are touched under the service's monitor. failed() compares the caller with the
 * current fields, so a thread that was already replaced reports nothing.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps the serial (RFCOMM) link to the machine: it connects in a thread of its own, reads in
 * another and reports to the Handler with MainActivity's message codes.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";

	// Serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// States: 0 none, 1 listening, 2 connecting, 3 connected
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Non-null only from connect() until the attempt ends; connected(), failed() and
	 * cancelThreads() clear it.
	 */
	private ConnectThread mConnectThread;
	/**
	 * The reader of the open link; write() sends through it, and failed() or cancelThreads() drop
	 * it.
	 */
	private ConnectedThread mConnectedThread;
	/**
	 * Only setState assigns this, and each assignment is also posted as MESSAGE_STATE_CHANGE.
	 */
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state. Messages to one Handler are handled in the order they are
		// sent, so the UI sees the states in the order they were set.
		mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Closing the old sockets makes their blocked connect() or read() throw. failed() then
		// ignores those threads, because they are no longer the current ones.
		cancelThreads();
		setState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Called on the ConnectThread once its socket is open; that thread's work is done, so the
		// field is cleared before the reader takes over.
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device name is queued before STATE_CONNECTED, so a receiver handling the state
		// change has already had the name.
		Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(MainActivity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Sends the bytes; MESSAGE_WRITE is posted first, so it is handled before any answer to them.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// Without a live link the bytes are dropped and no MESSAGE_WRITE is posted.
			if (mState != STATE_CONNECTED) return;
			// The reader is copied under the lock and used after it, so the blocking socket write
			// does not hold the monitor that failed() and the UI's calls take.
			r = mConnectedThread;
		}
		mHandler.obtainMessage(MainActivity.MESSAGE_WRITE, out.length, -1, out).sendToTarget();
		r.write(out);
	}

	/**
	 * Not synchronized itself; its callers connect() and stop() hold the lock while it closes the
	 * sockets and clears the fields.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void failed(Thread caller, int text) {
		// A thread that stop() or a new connect() already dropped reports nothing.
		if (caller != mConnectThread && caller != mConnectedThread) return;
		// Both fields are cleared whichever thread failed. A connect failure leaves
		// mConnectedThread null already, and connected() cleared mConnectThread before any read
		// could fail.
		mConnectThread = null;
		mConnectedThread = null;
		Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(MainActivity.TOAST, mContext.getString(text));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// Posted after the toast message, so the toast is queued first.
		setState(STATE_NONE);
	}

	/**
	 * Accepts null because cancel() can run before ConnectThread.run has created its socket; a
	 * close failure is only logged.
	 */
	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// Blocks until the link is up or fails; a cancel() from another thread closes the
				// socket and makes this throw.
				mSocket.connect();
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "connect failed", e);
				// mSocket is still null here if creating it threw.
				close(mSocket);
				failed(this, R.string.connect_failed);
				return;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		public void run() {
			// The same 1024-byte buffer is refilled by every read, so each chunk is copied with
			// Arrays.copyOf before its message is queued.
			byte[] buffer = new byte[1024];
			try {
				mIn = mSocket.getInputStream();
				while (true) {
					int bytes = mIn.read(buffer);
					// -1 means the peer closed the stream; raising an IOException sends it down
					// the connection_lost path.
					if (bytes < 0) throw new IOException("end of stream");
					// Each chunk is posted as it arrives, with its length in arg1; no framing is
					// done here, so a reply may come in several messages.
					mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
				// Also reached when cancel() closes the socket. Its caller still holds the service
				// lock at that point and clears mConnectedThread before failed() can run, so
				// nothing is reported.
				failed(this, R.string.connection_lost);
			}
		}

		/**
		 * Runs on the caller's thread, not on this one; the output stream is fetched on first use.
		 */
		void write(byte[] buffer) {
			try {
				if (mOut == null) mOut = mSocket.getOutputStream();
				mOut.write(buffer);
				mOut.flush();
			} catch (IOException e) {
				// A failed write is only logged here, and no message is posted.
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
