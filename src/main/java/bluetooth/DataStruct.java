/*
 * Turns a text reply made of ASCII hexadecimal digits into counter totals. The constructor reads
 * fixed character positions of the reply and decodes each field with the private converters, all
 * of which build on single-digit decoding. The getters then return the stored results unchanged.
 * Multi-byte fields arrive low byte first, and each byte is written as two digits with the high
 * nibble first. The values are filled once in the constructor and never change afterwards.
 */
package bluetooth;

public class DataStruct {

	private final int OFFSET_BUFFER = 7;
	private final int ADD_NUMGR = 1;
	private final int ADD_SENSIB = 2;
	private final int ADD_TCOPSN = 3;
	private final int ADD_TSCOPSN = 4;
	private final int ADD_LINGUA = 5;
	private final int ADD_NOME = 6;
	private final int ADD_TELSAV = 23;
	private final int ADD_ABPRGDOSI = 40;
	private final int ADD_ABCONTINUO = 41;
	private final int ADD_ABPOMPATEA = 42;
	private final int ADD_AB = 43;
	private final int ADD_TOFF = 44;
	private final int ADD_TON = 48;
	private final int ADD_CICLIMAN = 52;
	private final int ADD_UM = 53;
	private final int ADD_ABVISTEMP = 54;
	private final int ADD_ABCRONO = 55;
	private final int ADD_TSETCAF = 56;
	private final int ADD_PID_KP = 57;
	private final int ADD_PID_KI = 59;
	private final int ADD_PID_KD = 61;
	private final int ADD_BANDAPID = 63;
	private final int ADD_TOUTLIV = 65;
	private final int ADD_PRGLITRI = 66;
	private final int ADD_TIPOKEYB = 68;
	private final int ADD_TSETLVAP = 69;
	private final int ADD_GRLVAP = 71;
	private final int ADD_NGR = 72;
	private final int ADD_TILAV = 73;
	private final int ADD_CARICOCAFFE = 74;
	private final int ADD_FREETEC = 75;
	private final int ADD_TOTDOSIMANUTEN = 89;
	private final int ADD_DOSECAF = 93;
	private final int ADD_DOSETEA = 123;
	private final int ADD_FREEBAR = 126;
	private final int ADD_AUTOHHON = 146;
	private final int ADD_AUTOMMON = 147;
	private final int ADD_AUTOHHOFF = 148;
	private final int ADD_AUTOMMOFF = 149;
	private final int ADD_RIPOSO = 150;
	private final int ADD_CONTCAF = 151;
	private final int ADD_CONTTEA = 181;
	private final int ADD_PARZDOSI = 187;
	private final int ADD_TOTDOSI = 191;
	private final int ADD_TOTLITRI = 195;
	private final int ADD_STATO = 197;
	private final int ADD_BT_START = 217;
	private final int ADD_BT_FREE2 = 218;
	private final int ADD_BT_CONTCAF = 222;
	private final int ADD_BT_CONTTEA = 252;
	private final int ADD_BT_PARZDOSI = 258;
	private final int ADD_BT_TOTDOSI = 262;
	private final int ADD_BT_ABCREDITI = 266;
	private final int ADD_BT_CREDITI = 267;
	private final int ADD_BT_AVVCRED = 271;
	/**
	 * Each ADD_READBT_ offset equals the matching ADD_BT_ address minus ADD_BT_START (217); for
	 * example 222 - 217 gives 5 for ADD_READBT_CONTCAF.
	 */
	private final int ADD_READBT_START = 0;
	private final int ADD_READBT_FREE2 = 1;
	private final int ADD_READBT_CONTCAF = 5;
	private final int ADD_READBT_CONTTEA = 35;
	private final int ADD_READBT_PARZDOSI = 41;
	private final int ADD_READBT_TOTDOSI = 45;
	private final int ADD_READBT_ABCREDITI = 49;
	private final int ADD_READBT_CREDITI = 50;
	private final int ADD_READBT_AVVCRED = 54;
	private final int OFFSET_READB_BUFFER = 9;

	private int Lingua;
	private int Counter1;
	private int Counter2;
	private int Counter3;
	private int Counter4;
	private int Counter5;
	private int CounterThe;
	private int CounterTot;
	private int CreditTot;
	private int AbCrediti;
	
	/**
	 * d must not be null, since its length() is read before any check. The indexes used below are
	 * character positions in d, so each byte takes two positions.
	 */
	public DataStruct(String d) {
		Lingua = 0;
		Counter1 = 0;
		Counter2 = 0;
		Counter3 = 0;
		Counter4 = 0;
		Counter5 = 0;
		CounterThe = 0;
		CounterTot = 0;
		CreditTot = 0;
		AbCrediti = 0;
		
		// Shorter replies leave every value at zero. Fields end at index 116.
		if (d.length() < HexProtocol.intSizeCrCountCounter) return;
		
		// Counter1 to Counter5 each add three 4-digit fields spaced 20 characters apart within
		// positions 19 to 78, while CounterThe adds three adjacent fields covering positions 79 to
		// 90.
		CounterThe = AsciiToInt(d.charAt(79),d.charAt(80),d.charAt(81),d.charAt(82));
		CounterThe += AsciiToInt(d.charAt(83),d.charAt(84),d.charAt(85),d.charAt(86));
		CounterThe += AsciiToInt(d.charAt(87),d.charAt(88),d.charAt(89),d.charAt(90));
		
		Counter1 = AsciiToInt(d.charAt(19),d.charAt(20),d.charAt(21),d.charAt(22));
		Counter1 += AsciiToInt(d.charAt(39),d.charAt(40),d.charAt(41),d.charAt(42));
		Counter1 += AsciiToInt(d.charAt(59),d.charAt(60),d.charAt(61),d.charAt(62));
		
		Counter2 = AsciiToInt(d.charAt(23),d.charAt(24),d.charAt(25),d.charAt(26));
		Counter2 += AsciiToInt(d.charAt(43),d.charAt(44),d.charAt(45),d.charAt(46));
		Counter2 += AsciiToInt(d.charAt(63),d.charAt(64),d.charAt(65),d.charAt(66));
		
		Counter3 = AsciiToInt(d.charAt(27),d.charAt(28),d.charAt(29),d.charAt(30));
		Counter3 += AsciiToInt(d.charAt(47),d.charAt(48),d.charAt(49),d.charAt(50));
		Counter3 += AsciiToInt(d.charAt(67),d.charAt(68),d.charAt(69),d.charAt(70));
		
		Counter4 = AsciiToInt(d.charAt(31),d.charAt(32),d.charAt(33),d.charAt(34));
		Counter4 += AsciiToInt(d.charAt(51),d.charAt(52),d.charAt(53),d.charAt(54));
		Counter4 += AsciiToInt(d.charAt(71),d.charAt(72),d.charAt(73),d.charAt(74));
		
		Counter5 = AsciiToInt(d.charAt(35),d.charAt(36),d.charAt(37),d.charAt(38));
		Counter5 += AsciiToInt(d.charAt(55),d.charAt(56),d.charAt(57),d.charAt(58));
		Counter5 += AsciiToInt(d.charAt(75),d.charAt(76),d.charAt(77),d.charAt(78));
		
		// Both 8-digit fields go through AsciiToLong, so a field whose last byte (the most
		// significant one) is 80 hex or more comes out negative in the int result.
		CounterTot += AsciiToLong(d.charAt(99),d.charAt(100),d.charAt(101),d.charAt(102),d.charAt(103),d.charAt(104),d.charAt(105),d.charAt(106));
		// A single byte, high digit first, so "01" gives 1.
		AbCrediti = AsciiToByte(d.charAt(107),d.charAt(108));
		CreditTot = AsciiToLong(d.charAt(109),d.charAt(110),d.charAt(111),d.charAt(112),d.charAt(113),d.charAt(114),d.charAt(115),d.charAt(116));
	}

	public int getLingua() {
		return Lingua;
	}
	
	public int getCounterThe() {
		return CounterThe;
	}

	public int getCounter1() {
		return Counter1;
	}

	public int getCounter2() {
		return Counter2;
	}

	public int getCounter3() {
		return Counter3;
	}

	public int getCounter4() {
		return Counter4;
	}

	public int getCounter5() {
		return Counter5;
	}
	
	public int getCounterTot() {
		return CounterTot;
	}
	
	public int getCounterCredit() {
		return CreditTot;
	}
	
	public int getAbCrediti() {
		return AbCrediti;
	}

	// Converte da 4 caratteri ascii in byte esadecimale
	private int AsciiToInt(char a, char b, char c, char d) {
	   // The four digits form two bytes sent low byte first: a and b make the low byte and c and d
	   // the high byte. So "3412" gives 2*256 + 1*4096 + 4 + 3*16 = 4660, which is 0x1234.
	   int risultato = AsciiToHex(d)*256;
	   risultato += (AsciiToHex(c)*4096);
	   risultato += AsciiToHex(b);
	   risultato += (AsciiToHex(a)*16);
	   return risultato;
	}
	
	// Converte da 8 caratteri ascii in byte esadecimale
	private int AsciiToLong(char a, char b, char c, char d, char e, char f, char g, char h) {
	   // Uses the same layout over four bytes, lowest byte first, so "78563412" decodes to
	   // 0x12345678. The weight on g is 2^28, so a g digit of 8 or more pushes the int sum past
	   // its maximum and it wraps to a negative value.
	   int risultato = AsciiToHex(h)*16777216;
	   risultato += (AsciiToHex(g)*268435456);
	   risultato += (AsciiToHex(f)*65536);
	   risultato += (AsciiToHex(e)*1048576);
	   risultato += (AsciiToHex(d)*256);
	   risultato += (AsciiToHex(c)*4096);
	   risultato += AsciiToHex(b);
	   risultato += (AsciiToHex(a)*16);
	   return risultato;
	}

	// Converte da 2 caratteri ascii in byte esadecimale
	private int AsciiToByte(char a, char b) {
	   // a is the high nibble: "1F" gives 1*16 + 15 = 31.
	   int risultato = AsciiToHex(a)*16;
	   risultato += AsciiToHex(b);
	   return risultato;
	}
	
	//Converte da carattere ascii in byte esedecimale
	private int AsciiToHex(char x) {
	   int risultato =  x;
	   
	   // Lowercase letters are first moved to uppercase by subtracting 32. Letters then drop by 55
	   // ('A' is 65, giving 10) and digits by 48, so 'f' (102) becomes 70 and then 15. Characters
	   // outside 0-9, A-F and a-f are not rejected and give values outside 0 to 15.
	   if (risultato >= 'a')	risultato -= 32;
	   if (risultato >= 'A')	risultato -= 55;
	   else risultato -= 48;
	   
	   return risultato;
	}
}
