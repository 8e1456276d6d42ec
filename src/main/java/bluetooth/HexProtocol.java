/*
 * Builds the text commands for the device: a letter (w to write, r to read), a four-digit hex
 * address, a four-digit hex byte count, any data digits, then a two-digit hex checksum. Every
 * builder sums the character codes of all the text before the checksum, so the checksum has to be
 * appended last.
 */
package bluetooth;

import android.util.Log;

public class HexProtocol {
	
	public static final int intSizeMemory = 441;
	/**
	 * The 72 hex digits carry the 0x24 (36) bytes announced by strSizeCounter; intSizeCredit
	 * likewise holds the 7 bytes of strSizeCredit as 14 digits.
	 */
	static final int intSizeCounter = 72;
	static final int intSizeCredit = 14;
	public static final int intSizeCrCountCounter = 123;
	
	private static final String strWrite = "w";
	private static final String strRead = "r";	
	private static final String strAddrMemory = "0005";
	private static final String strSizeMemory = "00D7";
		
	private static final String strAddrBTStart = "00D9";
	private static final String strAddrCounter = "00DE";
	private static final String strSizeCounter = "0024";
	private static final String strSizeCrCount = "0038";
	
	private static final String strAddrCredit = "010A";
	private static final String strSizeCredit = "0007";
	
	private static final boolean D = true;
    private static final String TAG = "HexProtocol";
	
	public static void WriteAll() {
		
	}

	public static String ResetCounter() {
		String msgCounter = strWrite+strAddrCounter+strSizeCounter;
		// The 72 zero digits clear the 36 bytes at 0x00DE. Worked checksum: the codes of
		// "w00DE0024" sum to 550, and adding 72 * 48 gives 4006, whose low byte 166 becomes "A6".
		for (int i=0; i<intSizeCounter; i++) { msgCounter += "0"; }
		int checksum=0;
		for (int i=0; i<msgCounter.length(); i++) { checksum = checksum + msgCounter.charAt(i); }
		
		msgCounter += CheckSumToString(checksum);
		
		return msgCounter;
	}
	
	public static String SetCredit(int newCredit, boolean abCredit) {
		char [] buffer = new char[10];
		
		String msgCredit = strWrite+strAddrCredit+strSizeCredit;
		Log.i(TAG, "msgCredit: " + msgCredit);
		
		// Byte Abilitazione crediti
		if (abCredit  == true) msgCredit += "01"; else msgCredit += "00";
		
		// Nibbles are taken from the most significant down, with shift going from 28 to 0, so
		// buffer[1..8] holds newCredit as eight hex digits. Adding '7' (55) maps 10 to 'A'.
		int nibble = 7; int index =1; int shift = nibble * 4;
		
		while (index < 9) {
			buffer[index] = (char) ((newCredit >> shift) & 0x000f);
			if (buffer[index] <= 9)	buffer[index] += '0';
			else buffer[index] += '7';
			if (shift > 0) shift -= 4;

			index++;
		}
		
		// Appending the pairs 7-8, 5-6, 3-4 and 1-2 sends the bytes lowest first, so 1000
		// (0x000003E8) goes out as "E8030000".
		msgCredit += buffer[7];
		msgCredit += buffer[8];
		msgCredit += buffer[5];
		msgCredit += buffer[6];
		msgCredit += buffer[3];
		msgCredit += buffer[4];
		msgCredit += buffer[1];
		msgCredit += buffer[2];
		
		nibble = 7; index =1; shift = nibble * 4;
		// The second field is newCredit / 10, truncated and sent as its two lowest bytes only:
		// 1000 gives 100, which is sent as "6400". With the enable byte this fills the 7 announced
		// bytes.
		newCredit = newCredit / 10;
		
		while (index < 9) {
			buffer[index] = (char) ((newCredit >> shift) & 0x000f);
			if (buffer[index] <= 9)	buffer[index] += '0';
			else buffer[index] += '7';
			if (shift > 0) shift -= 4;

			index++;
		}
		msgCredit += buffer[7];
		msgCredit += buffer[8];
		msgCredit += buffer[5];
		msgCredit += buffer[6];

		
		Log.i(TAG, "msgCredit: " + msgCredit);
		
		// Calcola il checksum
		int checksum = 0;
		for (int i=0; i< msgCredit.length() ;i++) {
			checksum = checksum + msgCredit.charAt(i); 
		}
		msgCredit += CheckSumToString(checksum);
				
		return msgCredit;
	}
	
	public static String ReadCounter() {
		String msgData = strRead+strAddrBTStart+strSizeCrCount;
		
		int checksum=0;
		for (int i=0; i<msgData.length(); i++) { checksum = checksum + msgData.charAt(i); }
		msgData += CheckSumToString(checksum);
		
		return msgData;
	}
	
	public static String ReadAll() {
		String msgData = strRead+strAddrMemory+strSizeMemory;
		
		int checksum=0;
		for (int i=0; i<msgData.length(); i++) { checksum = checksum + msgData.charAt(i); }
		msgData += CheckSumToString(checksum);
		
		return msgData;
	}
	
	private static String CheckSumToString(int checksum) {
		// Only the low byte of the sum is kept, and it is sent high digit first.
		int c = checksum & 0x000000ff;

		char c1 = (char) (c & 0x0000000f);
		if (c1 <= 9) 	c1 += '0';
		else c1 += '7';
		
		c = c>>4;
		char c2 =(char) (c & 0x0000000f);
		if (c2 <= 9) 	c2 += '0';
		else c2 += '7';
		
		if (D) Log.i(TAG, "checksum: " + String.valueOf(c));
		if (D) Log.i(TAG, "high: " + String.valueOf(c2));
		if (D) Log.i(TAG, "low: " + String.valueOf(c1));
		return String.valueOf(c2) + String.valueOf(c1);
	}
}
