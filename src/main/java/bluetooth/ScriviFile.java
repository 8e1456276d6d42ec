/*
 * Appends timestamped lines to a log file. append creates the file if it is missing, opens it in
 * append mode and writes the local date and time as YYYY-MM-DD HH:MM:SS, followed directly by the
 * given text. ZeroLeft pads each date and time part.
 */
package bluetooth;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScriviFile extends Activity {

    private static final String TAG = "MainActivity";
    private static final boolean D = true;
    
    // Scrive data, ora e stringa passata su file
	public void append(File fileLog, String str) {
		PrintStream p = null;
		
		// Ottiene l'ora corrente
        Calendar cal = new GregorianCalendar();
        int hour   = cal.get(Calendar.HOUR_OF_DAY); 
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Ottiene la data odierna 
        cal = new GregorianCalendar();
        int anno  = cal.get(Calendar.YEAR);
        int mese  = cal.get(Calendar.MONTH);
        int day   = cal.get(Calendar.DAY_OF_MONTH);
        
        // Crea il file se questo non esiste 
        if (!fileLog.exists()) {
        	try {
        		fileLog.createNewFile();
        	}
        	catch (IOException Error) {
        		if (D) Log.i(TAG, "Error: create file");
        		// If the file cannot be created, the method returns without writing anything.
        		return;
        	}	
        }
        
        try  {
        	if (D) Log.i(TAG, "open file: " + fileLog);
			// The true argument opens the file for appending, so earlier lines are kept.
			p = new PrintStream(new FileOutputStream(fileLog,true));
			// mese + 1 is needed because Calendar.MONTH counts January as 0. str is printed
			// straight after the seconds with no separator.
			p.print(anno + "-" + ZeroLeft(mese+1, 2) + "-" + ZeroLeft(day, 2));
			p.print(" " + ZeroLeft(hour, 2) + ":" +  ZeroLeft(minute, 2)  + ":" + ZeroLeft(second, 2));
			p.println(str);
			p.close();
			if (D) Log.i(TAG, "write string: " + str);
		} 
        catch (FileNotFoundException Error) {
			System.out.println("Errore: " + Error);
		}
	}

	// Restituisce il valore con un numero fisso di cifre e zeri a sinistra
	  public static String ZeroLeft(int value, int digit)
	    {
	        String string = String.valueOf(value);

	        // Only pads: values already at least digit characters long pass unchanged, so
	        // ZeroLeft(7, 2) gives "07" and ZeroLeft(123, 2) gives "123".
	        while (string.length() < digit)
	        {
	            string = "0" + string;
	        }

	        return string;
	    }
}
