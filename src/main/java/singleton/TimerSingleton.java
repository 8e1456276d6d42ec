/*
 * Keeps the auto-on and auto-off hours and minutes as chars in one shared instance. setAll reads
 * them from a NibbleAdapter at addresses 127 to 130, and writeAll writes them back there. DayOff
 * is only reset by setDefaultTimer; neither setAll nor writeAll reads or writes it.
 */
package singleton;

import com.landera.ascaso.NibbleAdapter;

public class TimerSingleton {

    private final int SHUTDOWN_VALUE = 100;

    public static final int ORA_AUTO_ON_ADDRESS = 127;
    public static final int MIN_AUTO_ON_ADDRESS = 128;
    public static final int ORA_AUTO_OFF_ADDRESS = 129;
    public static final int MIN_AUTO_OFF_ADDRESS = 130;


    public char OraAutoOn = 0;
    public char OraAutoOff = 0;
    public char MinAutoOn = 0;
    public char MinAutoOff = 0;
    public char DayOff = 0;

    public void setDefaultTimer(){
        // 'd' has char code 100, the same value as SHUTDOWN_VALUE.
        this.OraAutoOn = 'd';
        this.OraAutoOff = 'd';
        this.MinAutoOn = 'd';
        this.MinAutoOff = 'd';
        this.DayOff = 0;
    }

    private static TimerSingleton istanza;



    private TimerSingleton() {

    }

    public static TimerSingleton getInstance() {
        if (istanza == null) {
            istanza = new TimerSingleton();
        }
        return istanza;
    }


    public void setAll(NibbleAdapter n) {

        // Hours and minutes alternate in the address map: on hour 127, on minute 128, off hour
        // 129, off minute 130.
        this.OraAutoOn = (n.getCharAt(ORA_AUTO_ON_ADDRESS));
        this.OraAutoOff = (n.getCharAt(ORA_AUTO_OFF_ADDRESS));
        this.MinAutoOn = (n.getCharAt(MIN_AUTO_ON_ADDRESS));
        this.MinAutoOff = (n.getCharAt(MIN_AUTO_OFF_ADDRESS));
    }

    public void writeAll(NibbleAdapter n) {
        n.setCharAt(this.OraAutoOn, ORA_AUTO_ON_ADDRESS);
        n.setCharAt(this.OraAutoOff, ORA_AUTO_OFF_ADDRESS);
        n.setCharAt(this.MinAutoOn, MIN_AUTO_ON_ADDRESS);
        n.setCharAt(this.MinAutoOff, MIN_AUTO_OFF_ADDRESS);
    }


}
