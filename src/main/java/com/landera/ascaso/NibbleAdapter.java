/*
 * Parses one ASCII-hex frame and exposes its payload as a byte buffer addressed from a start
 * address. A frame is a command char, four hex digits of start address, four hex digits of element
 * count, two hex digits per payload byte, and a two-digit checksum. The constructor keeps the
 * payload digits in nibbleArray, decodes them into byteArray, and records whether length and
 * checksum match. Getters and setters take absolute addresses, subtract offset and use
 * little-endian order; every setter edits nibbleArray and then re-decodes byteArray.
 * getReadCommand and getWriteCommand build outgoing frames in the same format.
 */
package com.landera.ascaso;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Arrays;

/**
 * The lint suppression covers the toUpperCase calls made without a locale.
 */
@SuppressLint("DefaultLocale")
public class NibbleAdapter {
	
	/**
	 * Payload digits between the 9-char header and the checksum; setters write here first.
	 */
	private byte[] nibbleArray;
	/**
	 * Decoded payload, one char (0..255) per digit pair, with index 0 at address offset.
	 */
	private char[] byteArray;
	/**
	 * Public and mutable, so changing it shifts every address lookup and the address put in write
	 * frames.
	 */
	public int offset;
	
	/**
	 * Both flags are set once by the constructor; later setters never update them.
	 */
	private boolean isLengthCorrect;
	private boolean isCheckSumCorrect;
	
	/**
	 * Costruttore
	 * @param message
	 */
	public NibbleAdapter(byte[] message){
		Log.d("MyApp", new String(message));		
		// Needs at least 11 chars before any zero byte, or the range end falls below 9 and
		// copyOfRange throws; nibbleArray must exist before byteArray is decoded from it.
		nibbleArray = Arrays.copyOfRange(message, 9, getLength(message)-2);
		byteArray = toByteArray(nibbleArray);
		// A bad length or checksum still builds the adapter; only isCorrect reports it.
		checkLength(message);
		checkCheckSum(message);
		offset = calcolaOffset(message);
	}
	
	/**
	 * Funzione ausiliaria del costruttore
	 * @param arr
	 * @return
	 */
	private int calcolaOffset(byte[] arr){
		// Chars 1-2 are the high byte and 3-4 the low byte: "0102" gives 1*256 + 2 = 258.
		byte[] ss = {arr[1],arr[2]};
		String temp = new String(ss);
		int HH = Integer.parseInt(temp, 16);
		
		byte[] ww = {arr[3],arr[4]};
		temp = new String(ww);
		int LL = Integer.parseInt(temp, 16);
		
		return HH*256 + LL;
	}
	
	/**
	 * Funzione per convertire un array di codifica ASCII a un array di codifica binaria, che ridurrà la sua grandezza.
	 */
	public char[] toByteArray(byte[] byteArr){
		// The digit count before any zero byte must be even, or parsing the last pair fails;
		// "4A0F" decodes to chars 74 and 15.
		char[] temp = new char[getLength(byteArr)/2];
		for(int i = 0; i < getLength(byteArr); i=i+2){
			byte[] t = {byteArr[i],byteArr[i+1]};
			String str = new String(t);
			temp[i/2] = (char) Integer.parseInt(str,16);
		}		
		return temp;
	}
	
	/**
	 * Index of the first zero byte, or the array length if there is none; an empty array gives 0.
	 */
	private static int getLength(byte[] arr){
		int length = 0;
		while(length < arr.length && arr[length] != 0)
			length++;
		return length;
	}

	/*
	 * Get di uno short, con l'indirizzo base indicato nel parametro.
	 * Ricordare di aggiungere l'indirizzo base!
	 */
	public short getShortAt(int index){
		short temp = 0;
		// Out-of-range reads return 0 instead of throwing, so 0 cannot tell a missing value from a
		// stored zero.
		index = index - offset;
		if((index >= 0) && (index + 1 < byteArray.length)){
			// Bytes 0x34, 0x12 give 0x1234; the cast wraps values over 32767, so 0xFF, 0xFF reads
			// as -1.
			temp = (short) (byteArray[index+1] *256 + byteArray[index]);
		}
		return temp;
	}
	
	/*
	 * Get di un carattere.
	 */	
	public char getCharAt(int index){
		char temp = 0;
		index = index - offset;
		if((index >= 0) && (index < byteArray.length)){
			temp = byteArray[index];
		}
		return temp;
	}
	
	/*
	 * Get di un intero.
	 */
	public int getIntAt(int index){
		int temp = 0;
		index = index - offset;
		if((index >= 0) && (index + 3 < byteArray.length)){		
			// Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; a top byte of 0x80 or more wraps to a
			// negative int.
			temp = byteArray[index+3]*16777216 + byteArray[index+2]*65536 + byteArray[index + 1]*256 + byteArray[index];
		}
		return temp;
	}
	
	/**
	 * Returns null when the end passes the buffer; the start is not compared with offset, so
	 * addresses below it come back as 0 through getCharAt.
	 */
	public char[] getCharArrayAt(int index, int length){
		if((index >= 0) && (index+length <= byteArray.length + offset)){
			Log.i("2 NibADAPT", " buffer finale : " + String.valueOf(index+length) + String.valueOf(byteArray.length));
			char[] c = new char[length];
			for(int i = 0; i < length; i++){
				c[i] = getCharAt(index + i);
			}
			return c;
		}
		else{
			Log.i("1 NibADAPT", " buffer finale : " + String.valueOf(index+length) + String.valueOf(byteArray.length));
			return null;
		}
	}
	
	/**
	 * value should be 0..255, since only the first two hex digits are stored; every call
	 * re-decodes the whole buffer.
	 */
	public void setCharAt(char value, int index){		
		index = index - offset;
		if((index >= 0) && (index < byteArray.length)){
			String temp = Integer.toHexString(value).toUpperCase();		
			while(temp.length() < 2){
				temp = "0" + temp;
			}		
			nibbleArray[index*2] = (byte)temp.charAt(0);
			nibbleArray[index*2 + 1] = (byte)temp.charAt(1);
			byteArray = toByteArray(nibbleArray);	
		}
	}
	
	/**
	 * Goes through setCharAt, so the buffer is re-decoded once per char.
	 */
	public void setCharArrayAt(char[] value, int index, int length){
		if((index >= 0) && (index+length <= byteArray.length + offset)){		
			for(int i = 0; i < length; i++){
				setCharAt(value[i], index+i);
			}
		}		
	}
	
	/**
	 * 0x1234 pads to "1234" and is stored as "3412", matching getShortAt; the 0xFFFF mask keeps
	 * negative shorts to four digits.
	 */
	public void setShortAt(short value, int index){
		index = index - offset;
		if((index >= 0) && (index + 1 < byteArray.length)){
			String temp = Integer.toHexString(value & 0xFFFF).toUpperCase();		
			while(temp.length() < 4){
				temp = "0" + temp;
			}
			nibbleArray[index*2] = (byte)temp.charAt(2);
			nibbleArray[index*2 + 1] = (byte)temp.charAt(3);
			nibbleArray[index*2 + 2] = (byte)temp.charAt(0);
			nibbleArray[index*2 + 3] = (byte)temp.charAt(1);
			byteArray = toByteArray(nibbleArray);
		}
		
	}
	
	/**
	 * 0x12345678 is stored as "78563412"; negative ints already give eight hex digits.
	 */
	public void setIntAt(int value, int index){
		index = index - offset;
		if((index >= 0) && (index + 3 < byteArray.length)){
			String temp = Integer.toHexString(value).toUpperCase();		
			while(temp.length() < 8){
				temp = "0" + temp;
			}
			nibbleArray[index*2] 	 = (byte)temp.charAt(6);
			nibbleArray[index*2 + 1] = (byte)temp.charAt(7);
			nibbleArray[index*2 + 2] = (byte)temp.charAt(4);
			nibbleArray[index*2 + 3] = (byte)temp.charAt(5);
			nibbleArray[index*2 + 4] = (byte)temp.charAt(2);
			nibbleArray[index*2 + 5] = (byte)temp.charAt(3);
			nibbleArray[index*2 + 6] = (byte)temp.charAt(0);
			nibbleArray[index*2 + 7] = (byte)temp.charAt(1);
			byteArray = toByteArray(nibbleArray);
		}
	}
	
	/**
	 * A count of "0004" in chars 5..8 expects 4*2 + 11 = 19 chars before any zero byte.
	 */
	public void checkLength(byte[] message){
		byte[] temp = Arrays.copyOfRange(message, 5, 9);
		String str = new String(temp);
		int length = Integer.parseInt(str, 16) * 2 + 11; //due char per ogni elemento, più comando, indirizzo, lunghezza e check sum (11 caratteri)
		if(getLength(message) == length){
			isLengthCorrect = true;
		}
		else{
			isLengthCorrect = false;
		}
	}
	
	//Calcola il checksum di @arr in due caratteri esadecimali ASCII
	public static byte[] checkSum(byte[] arr){
		int result=0;
		int i;
		for(i = 0; i < getLength(arr); i++){
			result += arr[i];
		}
		// A byte sum of 419 keeps 163, which is 0xA3 and becomes 'A','3'.
		result = result & 0xff;
		char checkSum0 = (char) (result & 0xf);
		// Adding 48 maps 0..9 to '0'..'9'; adding 55 maps 10..15 to 'A'..'F'.
		if(checkSum0 <= 9){
			checkSum0 = (char) (checkSum0 + 48);
		}
		else{
			checkSum0 = (char) (checkSum0 + 55);
		}
		char checkSum1 = (char) ((result >> 4) & 0xf);
		if(checkSum1 <= 9){
			checkSum1 = (char) (checkSum1 + 48);
		}
		else{
			checkSum1 = (char) (checkSum1 + 55);
		}
		byte[] checksum = new byte[2];
		checksum[0] = (byte)checkSum1;
		checksum[1] = (byte)checkSum0;
		return checksum;
	}
	
	/**
	 * Compares the checksum of everything before the last two chars with those two chars.
	 */
	private void checkCheckSum(byte[] message){
		byte[] arr = Arrays.copyOfRange(message, 0, getLength(message)-2);
		byte[] checksum = checkSum(arr);
		if(checksum[0] == message[getLength(message)-2] && checksum[1] == message[getLength(message)-1]){
			isCheckSumCorrect = true;
		}
		else{
			isCheckSumCorrect = false;
		}
	}
	
	public boolean isCorrect(){
		return (isLengthCorrect && isCheckSumCorrect);
	}
	
	public byte[] getWriteCommand(){
		return getWriteCommand(offset, byteArray.length);
	}
	
	/**
	 * Builds an 11-byte frame: command byte 0x72, start and length*2 as four hex digits each, then
	 * the checksum of the first 9 bytes; getWriteCommand puts its length in undoubled.
	 */
	public static byte[] getReadCommand(int start, int length){
		byte[] cmd = new byte[11];
		cmd[0] = 0x72;
		byte[] ss = IntegerToByte(start, 4);
		byte[] ww = IntegerToByte(length*2, 4);
		for(int i = 0; i < 4; i++){
			cmd[i+1] = ss[i];
		}
		for(int i = 0; i < 4; i++){
			cmd[i+5] = ww[i];
		}
		byte[] sum = checkSum(Arrays.copyOfRange(cmd, 0, 9));
		cmd[9] = sum[0];
		cmd[10] = sum[1];
		return cmd;
	}
	
	/**
	 * address to address+length must lie inside the buffer, or array indexing throws; length 2
	 * gives a 2*2 + 11 = 15-byte frame.
	 */
	public byte[] getWriteCommand(int address, int length){
		byte[] cmd = new byte[length*2 + 11];
		cmd[0] = 0x77;
		byte[] ss = IntegerToByte(address, 4);
		byte[] ww = IntegerToByte(length, 4);
		for(int i = 0; i < 4; i++){
			cmd[i+1] = ss[i];
		}
		for(int i = 0; i < 4; i++){
			cmd[i+5] = ww[i];
		}
		// Copies length*2 raw hex chars, from the address's byte on, into the payload after the
		// 9-char header.
		for(int i = 0; i < length*2; i++){
			cmd[i+9] = nibbleArray[(address - offset)*2 + i];
		}
		
		byte[] sum = checkSum(Arrays.copyOfRange(cmd, 0, cmd.length - 2));		
		cmd[cmd.length - 2] = sum[0];
		cmd[cmd.length - 1] = sum[1];
		return cmd;
	}
	
	//Inserisci @valore in ASCII all'interno di un byte array di un certo @lunghezza. 
	//se valore non è abbastanza grande, allora si metterà a 0.
	private static byte[] IntegerToByte(int valore, int lunghezza){
		// 258 with lunghezza 4 gives "102", padded to "0102"; a value needing more digits keeps
		// only its leading lunghezza digits.
		String temp = Integer.toHexString(valore);
		while(temp.length() < lunghezza)
			temp = "0" + temp;
		temp = temp.toUpperCase();
		byte[] tList = new byte[lunghezza];

		for(int i = 0; i < lunghezza; i++ ){	
			tList[i] = (byte)temp.charAt(i);
		}

		return tList;	
	}
}
