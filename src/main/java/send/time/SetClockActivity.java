/*
 * Shows the current weekday and a live digital clock, and on a button press sends the phone's
 * current date and time to the machine over the shared Bluetooth chat service. SendClockToMachine
 * reads the time and encodes each field through InsOneByte into the bs buffer as two ASCII hex
 * digits after a fixed header. It then appends a checksum the same way and writes a 25-byte copy
 * of the frame. When the service is missing or not connected it only shows a disconnected toast.
 */
package send.time;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bluetooth.BluetoothChatService;

import com.landera.ascaso.MainActivity;
import com.landera.ascaso.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SetClockActivity extends Activity implements View.OnClickListener{

	Button buttonSetClock;
	RelativeLayout rl;
	TextView day;
	
	/**
	 * Frame buffer reused on every send; InsOneByte writes into it. Byte 24 is never assigned, so
	 * it keeps its initial zero and goes out as the last frame byte.
	 */
	private byte[] bs = new byte[100];
	
	DigitalClock clk ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_clock);
	
		buttonSetClock = (Button) this.findViewById(R.id.button1);
		buttonSetClock.setOnClickListener(this);
		
		rl=(RelativeLayout)findViewById(R.id.rl);
		day = (TextView)findViewById(R.id.textView2);
		SimpleDateFormat df = new SimpleDateFormat("EEEE");
		String currentDateandTime = df.format(new Date());
		day.setText(currentDateandTime);
		clk = new DigitalClock(this);
		clk.setTop(100);
		
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		clk.setLayoutParams(params);
		clk.setTextSize(40);
		rl.addView(clk);
		
		clk.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view){
			}

		});
		
	}
	
	public void onClick(View arg0) {
		if (arg0.getId()==R.id.button1) {
			Log.i("CLOCK","Writing: Invia");
			
			SendClockToMachine();
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void SendClockToMachine() {
		int sec,min,hour,day,month,year,dow;
		Calendar date = new GregorianCalendar();
		hour 	= date.get(Calendar.HOUR_OF_DAY);
		min  	= date.get(Calendar.MINUTE);
		sec 	= date.get(Calendar.SECOND);
		day 	= date.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so January becomes 1.
		month 	= date.get(Calendar.MONTH)+1;
		// Keeps two digits, e.g. 2024 becomes 24.
		year 	= date.get(Calendar.YEAR)%100; //anno
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; after subtracting 1 and remapping 0,
		// Monday is 1 and Sunday is 7.
		dow 	= date.get(Calendar.DAY_OF_WEEK)-1;
		
		if(dow==0)
			dow = 7;
				
		BluetoothChatService mChatService = MainActivity.getmChatService();
        if (mChatService != null && mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
        
        	// Fixed header of 'w', 'A', six '0' characters and '7'; the encoded fields start at
        	// index 9, two bytes each.
        	bs[0] = 'w';
        	bs[1] = 'A';
        	bs[2] = 0x30;
        	bs[3] = 0x30;
        	bs[4] = 0x30;
        	bs[5] = 0x30;
        	bs[6] = 0x30;
        	bs[7] = 0x30;
        	bs[8] = 0x37;
        	// A second value above 59, as in a leap second, is sent as 0.
        	if (sec>59)
        	   InsOneByte(0,    9);	/*sec*/
    		else
    		   InsOneByte(sec, 9);
    		
           InsOneByte(min   ,11);
           InsOneByte(hour  ,13);
           InsOneByte(dow   ,15);
           InsOneByte(day   ,17);
           InsOneByte(month ,19);
           InsOneByte(year  ,21);
    		
           // The checksum is the sum of bytes 0 to 22; every byte is an ASCII character, so the
           // sum stays positive. InsOneByte keeps only its low 8 bits, so a sum of 0x5A3 is sent
           // as "A3".
           int suma = 0;
    		
           for(int i= 0; i < 23; i++)
        	   suma  += bs[i];
        
           InsOneByte(suma,23);
        
           // Copies exactly the 25 frame bytes so the write does not send the rest of the 100-byte
           // buffer.
           byte[] bs0 = new byte[25];
        
           bs0[0] = bs[0];
           bs0[1] = bs[1]; 
           bs0[2] = bs[2]; 
           bs0[3] = bs[3];
           bs0[4] = bs[4];
           bs0[5] = bs[5];
           bs0[6] = bs[6];
           bs0[7] = bs[7];
           bs0[8] = bs[8];
           bs0[9] = bs[9]; 
           bs0[10]= bs[10]; 
           bs0[11]= bs[11];
           bs0[12]= bs[12];
           bs0[13]= bs[13];
           bs0[14]= bs[14];
           bs0[15]= bs[15];
           bs0[16]= bs[16];
           bs0[17]= bs[17];
           bs0[18]= bs[18];
           bs0[19]= bs[19];  
           bs0[20]= bs[20]; 
           bs0[21]= bs[21];
           bs0[22]= bs[22];
           bs0[23]= bs[23];
        
           bs0[24] = bs[24];
        
           // Logs only the first 24 characters, leaving out the zero in byte 24.
           Log.i("CLOCK","Writing: " + new String(bs0,0,24));
        
           mChatService.write(bs0);
        }    
        else
        	Toast.makeText(getApplicationContext(),getString(R.string.disconnected), Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Writes the low byte of Value at pos and pos+1 as two uppercase hex ASCII digits, high nibble
	 * first. For 45 (0x2D) the low nibble 13 gives '0'+13+7 = 'D' and the high nibble gives '2',
	 * so bs[pos]='2' and bs[pos+1]='D'. Bits above the low 8 are dropped.
	 */
	public void InsOneByte(int Value, int pos) {
    	
		char c1;
		char c2;
		
	    c2 = (char) (Value & 0xff);	
	    
	    Value = (Value & 0xf);
        if (Value<=9) c1 = (char) (Value + '0');
        else c1 = (char) (Value + '0' + 7);
        Value = c2 >> 4;
        if (Value<=9) c2 = (char) (Value + '0');
        else c2 = (char) (Value + '0' + 7);

        bs[pos  ] = (byte) c2;
        bs[pos+1] = (byte) c1;
        
    }
	
}
