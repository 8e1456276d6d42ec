/*
 * Holds the machine's coffee, steam and economy temperatures, the temperature offset and the
 * economy time in one shared instance obtained through getInstance. setAll fills the fields from a
 * NibbleAdapter, where each temperature is a short in tenths of a Celsius degree, and writeAll
 * stores them back the same way. Between those calls the setters change single fields after a
 * range check. While the SettingsSingleton field UmTemp is 1 the fields hold Fahrenheit values, so
 * setAll converts after reading and writeAll converts back before storing.
 */
package singleton;

import com.landera.ascaso.NibbleAdapter;

public class TemperatureSingleton {

    /**
     * Addresses passed to getShortAt and setShortAt by setAll and writeAll.
     */
    private static final int TEMP_COFFEE_ADDRESS = 53;
    private static final int TEMP_STEAM_ADDRESS = 63;
    private static final int TEMP_ECONOMY_ADDRESS = 82;
    private static final int TEMP_OFFSET_ADDRESS = 89;
    private static final int TIME_ECONOMY_ADDRESS = 84;

    /**
     * Created by the first getInstance call, then returned by every later call.
     */
    private static TemperatureSingleton istanza;

    /**
     * UmTemp is read from this instance on every call, so a unit change made after construction is
     * seen by the next setter, setAll or writeAll.
     */
    private SettingsSingleton s = SettingsSingleton.getInstance();

    /**
     * Inclusive limits used by the setters. Each Fahrenheit bound is the Celsius one converted:
     * 110 times 1.8 plus 32 gives 230. Offset bounds leave out the 32, so 30 becomes 54.
     */
    public final float MIN_C_TEMP_COFFEE = 80;
    public final float MAX_C_TEMP_COFFEE = 110;

    public final float MIN_F_TEMP_COFFEE = 176;
    public final float MAX_F_TEMP_COFFEE = 230;

    public final float MIN_C_TEMP_STEAM = 110;
    public final float MAX_C_TEMP_STEAM = 130;

    public final float MIN_F_TEMP_STEAM = 230;
    public final float MAX_F_TEMP_STEAM = 266;

    public final short MIN_C_TEMP_ECONOMY = 80;
    public final short MAX_C_TEMP_ECONOMY= 125;

    public final short MIN_F_TEMP_ECONOMY = 176;
    public final short MAX_F_TEMP_ECONOMY= 257;

    public final float MIN_C_TEMP_OFFSET = 0;
    public final float MAX_C_TEMP_OFFSET= 30;

    public final float MIN_F_TEMP_OFFSET= 0;
    public final float MAX_F_TEMP_OFFSET= 54;


    /**
     * Values held until setAll, setDefaultTemp or a setter replaces them.
     */
    private double tempCoffee = 90;
    private double tempSteam = 120;
    private double tempEconomy = 90;
    private double tempOffset = 20;
    private short timeEconomy = 0;

    private TemperatureSingleton() {


    }

    public static TemperatureSingleton getInstance() {
        if (istanza == null) {
            istanza = new TemperatureSingleton();
        }
        return istanza;
    }

    public double getTempCoffee() {
        return tempCoffee;
    }

    public double getTempSteam() {
        return tempSteam;
    }

    public double getTempEconomy() {
        return tempEconomy;
    }

    public double getTempOffset() {
        return tempOffset;
    }


    public int getTimeEconomy() {
        return timeEconomy;
    }

    /**
     * The int is narrowed to short without a check; the activity only passes 0 to 999.
     */
    public void setTimeEconomy(int time) {
        this.timeEconomy = (short) time;
    }

    /**
     * Stores these numbers as they are, with no unit conversion and no range check.
     */
    public void setDefaultTemp() {
        this.tempCoffee = 93;
        this.tempSteam = 122;
        this.tempEconomy = 110;
        this.tempOffset = 0;
        this.timeEconomy = 0;
    }

    /**
     * On a value outside the inclusive range for the current unit, returns false and leaves the
     * field unchanged: with UmTemp 0, 79.9 is refused and 80 is accepted. Any UmTemp other than 0
     * selects the Fahrenheit limits, and the other setters follow the same pattern.
     */
    public boolean setTempCoffee(double tempCoffee) {
        if (s.UmTemp == 0) {
            if (tempCoffee < MIN_C_TEMP_COFFEE || tempCoffee > MAX_C_TEMP_COFFEE) {
                return false;
            }
            this.tempCoffee = tempCoffee;
        } else {
            if (tempCoffee < MIN_F_TEMP_COFFEE || tempCoffee > MAX_F_TEMP_COFFEE) {

                return false;
            }
            this.tempCoffee = tempCoffee;

        }
        return true;
    }

    public boolean setTempSteam(double tempSteam) {
        if (s.UmTemp == 0) {
            if (tempSteam < MIN_C_TEMP_STEAM || tempSteam > MAX_C_TEMP_STEAM) {

                return false;
            }
            this.tempSteam = tempSteam;
        } else {
            if (tempSteam < MIN_F_TEMP_STEAM || tempSteam > MAX_F_TEMP_STEAM) {

                return false;
            }
            this.tempSteam = tempSteam;

        }
        return true;
    }

    public boolean setTempEconomy(double tempEconomy) {
        if (s.UmTemp == 0) {
            if (tempEconomy < MIN_C_TEMP_ECONOMY || tempEconomy > MAX_C_TEMP_ECONOMY) {
                return false;
            }
            this.tempEconomy = tempEconomy;
        } else {
            if (tempEconomy < MIN_F_TEMP_ECONOMY || tempEconomy > MAX_F_TEMP_ECONOMY) {
                return false;
            }
            this.tempEconomy = tempEconomy;

        }
        return true;
    }

    public boolean setTempOffset(double tempOffset) {
        if (s.UmTemp == 0) {
            if (tempOffset < MIN_C_TEMP_OFFSET || tempOffset > MAX_C_TEMP_OFFSET) {

                return false;
            }
            this.tempOffset = tempOffset;
        } else {
            if (tempOffset < MIN_F_TEMP_OFFSET || tempOffset > MAX_F_TEMP_OFFSET) {

                return false;
            }
            this.tempOffset = tempOffset;

        }
        return true;
    }


    /**
     * Each short is assigned to a double field before the division, so the division is not
     * integer: 935 becomes 93.5. With UmTemp 1 that value becomes 93.5 times 1.8 plus 32, or
     * 200.3. The offset is a difference, so it is only multiplied by 1.8, turning 20 into 36.
     * timeEconomy is copied without scaling.
     */
    public void setAll(NibbleAdapter n) {
        this.tempCoffee = n.getShortAt(TEMP_COFFEE_ADDRESS);
        this.tempCoffee = this.tempCoffee / 10;
        this.tempSteam = n.getShortAt(TEMP_STEAM_ADDRESS);
        this.tempSteam = this.tempSteam / 10;
        this.tempEconomy = n.getShortAt(TEMP_ECONOMY_ADDRESS);
        this.tempEconomy = this.tempEconomy / 10;
        this.tempOffset = n.getShortAt(TEMP_OFFSET_ADDRESS);
        this.tempOffset = this.tempOffset / 10;
        this.timeEconomy = n.getShortAt(TIME_ECONOMY_ADDRESS);

        if (s.UmTemp == 1) {
            this.tempCoffee = tempCoffee * 1.8 + 32;
            this.tempSteam = tempSteam * 1.8 + 32;
            this.tempEconomy = tempEconomy * 1.8 + 32;
            this.tempOffset = tempOffset * 1.8;
        }
    }

    public void writeAll(NibbleAdapter n) {

        // The economy time has no unit, so it is written unchanged in either mode.
        n.setShortAt(this.timeEconomy, TIME_ECONOMY_ADDRESS);
        double temp;
        // Reverses setAll: 200.3 minus 32 is 168.3, divided by 1.8 is 93.5, and times 10 rounds to
        // 935. The offset skips the subtraction, so 36 is stored as 200.
        if (s.UmTemp == 1) {
            temp = tempCoffee;
            temp = temp - 32;
            temp = temp / 1.8;
            temp = temp * 10;
            n.setShortAt((short) Math.round(temp), TEMP_COFFEE_ADDRESS);

            temp = tempSteam;
            temp = temp - 32;
            temp = temp / 1.8;
            temp = temp * 10;
            n.setShortAt((short) Math.round(temp), TEMP_STEAM_ADDRESS);

            temp = tempEconomy;
            temp = temp - 32;
            temp = temp / 1.8;
            temp = temp * 10;
            n.setShortAt((short) Math.round(temp), TEMP_ECONOMY_ADDRESS);

            temp = tempOffset;
            temp = temp / 1.8;
            temp = temp * 10;
            n.setShortAt((short) Math.round(temp), TEMP_OFFSET_ADDRESS);
        } else {
            // Rounded to the nearest tenth, as in Fahrenheit mode, so 92.96 is stored as 930.
            temp = tempCoffee * 10;
            n.setShortAt((short) Math.round(temp), TEMP_COFFEE_ADDRESS);

            temp = tempSteam * 10;
            n.setShortAt((short) Math.round(temp), TEMP_STEAM_ADDRESS);

            temp = tempEconomy * 10;
            n.setShortAt((short) Math.round(temp), TEMP_ECONOMY_ADDRESS);

            temp = tempOffset * 10;
            n.setShortAt((short) Math.round(temp), TEMP_OFFSET_ADDRESS);
        }

    }

}
