package singleton;

import com.landera.ascaso.NibbleAdapter;
import com.landera.ascaso.R;

public class SettingsSingleton
{

    private static SettingsSingleton istanza=null; //oggetto esistente

    private static final int LINGUA_ADDRESS=36,
                            RESET_ADDRESS=1,
                            STATO_MACCHINA_ADDRESS=132,
                            UM_TEMP_ADDRESS=52,
                            WATER_ADDRESS=87,
                            CALDAIA_VAPORE_ADDRESS=86,
                            COFFEE_GROUP_ADDRESS=124,
                            MODEL_ADDRESS=76,
                            NUM_RESISTENZE_ADDRESS=81;

    //min e max delle impostazioni:

    public final int MIN_PROGMANUT=0,
            MAX_PROGMANUT=99999;

    /**
     * Ranges depend on UmTemp: the C limits apply when it is 0 and the F limits otherwise, e.g. 80
     * to 110 C for the product temperatures, roughly 176 to 230 F.
     */
    public final short MIN_C_TEMPSETCAF=80,
            MAX_C_TEMPSETCAF=125,
            MIN_F_TEMPSETCAF=176,
            MAX_F_TEMPSETCAF=255,

            MIN_C_TEMPSETCAFFE=80,
            MAX_C_TEMPSETCAFFE=110,
            MIN_F_TEMPSETCAFFE=176,
            MAX_F_TEMPSETCAFFE=230,

            MIN_KPCAFFE=0,
            MAX_KPCAFFE=500,

            MIN_KICAFFE=0,
            MAX_KICAFFE=900,

            MIN_KDCAFFE=0,
            MAX_KDCAFFE=500,

            MIN_C_BANDAPID=2,
            MAX_C_BANDAPID=20,
            MIN_F_BANDAPID=4,
            MAX_F_BANDAPID=36,
            MIN_TOUTCAR=0,
            MAX_TOUTCAR=250;

    public final int MIN_PROGLFILTRO=0, MAX_PROGLFILTRO=65000;

    public final short   MIN_GRUPPOLANCIA=0,
            MAX_GRUPPOLANCIA=3,
            MIN_NUMEROGRUPPI=1,
            MAX_NUMEROGRUPPI=3,
            MIN_TLAVLANCIA=0,
            MAX_TLAVLANCIA=100;


    public char  lingua=0,reset=0, StatoMacchina=0, caldaiaVapore=0, coffeeGroup=0,UmTemp=0;
    /**
     * These temperatures are private so every change goes through a setter that checks the range
     * of the current unit.
     */
    private char  TempSetCaf=0,TempSetCaffe1=0,TempSetCaffe2=0,TempSetCaffe3=0,TempSetCaffe4=0;
    /**
     * Field defaults match setDefaultSettings for model and numResistenze, but water starts at 0
     * here and 1 there.
     */
    public char  model=1,numResistenze=2,water=0;


    //Costruttore vuoto privato
    //per evitare istanziazioni dall'esterno della classe
    private SettingsSingleton(){}

    /**
     * sets all the current settings to their default values
     */
    public void setDefaultSettings(){
        lingua = 0;
        reset = 0;
        StatoMacchina = 0;
        caldaiaVapore = 1;
        coffeeGroup = 1;
        // The unit also decides which range the temperature setters check against.
        UmTemp = 0; //0 = CELSIUS, 1 = FAHRENHEIT
        model = 1;
        numResistenze = 2;
        water = 1;
    }


    //Restituisce l'istanza della classe se esiste, altrimenti la crea e la restituisce.
    public static SettingsSingleton getInstance()
    {
        if(istanza==null) //Se non c'e una istanza allora istanzia l'oggetto
            istanza=new SettingsSingleton();

        return istanza; //Restituisce l'istanza
    }

    public int getTempSetCaf()
    {
        return TempSetCaf;
    }


    public int getTempSetCaffe1()
    {
        return TempSetCaffe1;
    }

    public int getTempSetCaffe2()
    {
        return TempSetCaffe2;
    }

    public int getTempSetCaffe3()
    {
        return TempSetCaffe3;
    }

    public int getTempSetCaffe4()
    {
        return TempSetCaffe4;
    }



    /**
     * Methods that receives a celsius int in input and outputs the rounded value in fahrenheit
     */
    public static int toFahrenheit(int c){

        // Rounds to the nearest degree, e.g. 93 C gives 199.4 and so 199 F.
        return (int)Math.round((32 + 1.8*c));
    }

    /**
     * Methods that receives a fahrenheit int in input and outputs the rounded value in celsius
     */
    public static int toCelsius(int f){
        return (int)Math.round(((f-32)/1.8));
    }


    /**
     * Methods that receives a ints in input and computes the differential conversion and outputs a value to fahrenheit
     */
    public static int toFahrenheitR(int c){
        // The R versions convert a difference, not a reading, so the 32 offset is left out; e.g. a
        // 10 C band is 18 F.
        return (int)Math.round((1.8*c));
    }

    /**
     * Methods that receives a ints in input and computes the differential conversion and outputs a value to celsius
     */
    public static int toCelsiusR(int f){
        return (int)Math.round(((f)/1.8));
    }


    /**
     * Methods that receives a floats in input and computes the conversion and outputs a value to fahrenheit
     */
    public static float toFahrenheit(float c){
        return (float) (32 + 1.8*c);
    }

    /**
     * Methods that receives a floats in input and computes the conversion and outputs a value to celsius
     */
    public static float toCelsius(float f){
        return (float) ((f-32)/1.8);
    }


    /**
     * Methods that receives a floats in input and computes the differential conversion and outputs a value to fahrenheit
     */
    public static float toFahrenheitR(float c){
        return (float) (1.8*c);
    }

    /**
     * Methods that receives a floats in input and computes the differential conversion and outputs a value to celsius
     */
    public static float toCelsiusR(float f){
        return (float) ((f)/1.8);
    }

    /**
     * sets the temperature value if it is within the range of the current unit of measurement
     * @return false if the value is out of range
     */
    public boolean setTempSetCaf(int val)
    {
        // Any UmTemp other than 0 uses the Fahrenheit range, matching getUnit.
        if(UmTemp == 0)
        {
            if(val < MIN_C_TEMPSETCAF || val > MAX_C_TEMPSETCAF)
                return false;
            // The stored number is in whatever unit UmTemp holds at the time; switching units
            // later does not convert it.
            TempSetCaf = (char)val;
        }
        else
        {
            if(val < MIN_F_TEMPSETCAF || val > MAX_F_TEMPSETCAF)
                return false;
            TempSetCaf = (char)val;
        }
        return true;
    }

    /**
     * sets the temperature value of the first product if it is within the range of the current unit of measurement
     * @return false if the value is out of range
     */
    public boolean setTempSetCaffe1(int val)
    {
        if(UmTemp == 0)
        {
            if(val < MIN_C_TEMPSETCAFFE|| val > MAX_C_TEMPSETCAFFE )
                return false;
            TempSetCaffe1 = (char)val;
        }
        else
        {
            if(val<MIN_F_TEMPSETCAFFE|| val > MAX_F_TEMPSETCAFFE )
                return false;
            TempSetCaffe1 = (char)val;
        }
        return true;
    }

    /**
     * sets the temperature value of the second product if it is within the range of the current unit of measurement
     * @return false if the value is out of range
     */
    public boolean setTempSetCaffe2(int val)
    {
        if(UmTemp == 0)
        {
            if(val<MIN_C_TEMPSETCAFFE|| val > MAX_C_TEMPSETCAFFE)
                return false;
            TempSetCaffe2 = (char)val;
        }
        else
        {
            if(val<MIN_F_TEMPSETCAFFE|| val > MAX_F_TEMPSETCAFFE)
                return false;
            TempSetCaffe2 = (char)val;
        }
        return true;
    }

    /**
     * sets the temperature value of the third product if it is within the range of the current unit of measurement
     * @return false if the value is out of range
     */
    public boolean setTempSetCaffe3(int val){
        if(UmTemp == 0)
        {
            if(val<MIN_C_TEMPSETCAFFE|| val > MAX_C_TEMPSETCAFFE)
                return false;
            TempSetCaffe3 = (char)val;
        }
        else
        {
            if(val<MIN_F_TEMPSETCAFFE|| val > MAX_F_TEMPSETCAFFE)
                return false;
            TempSetCaffe3 = (char)val;
        }
    return true;
    }

    /**
     * sets the temperature value of the fourth product if it is within the range of the current unit of measurement
     * @return false if the value is out of range
     */
    public boolean setTempSetCaffe4(int val){
        if(UmTemp == 0)
        {
            if(val<MIN_C_TEMPSETCAFFE|| val > MAX_C_TEMPSETCAFFE)
                return false;
            TempSetCaffe4 = (char)val;
        }
        else
        {
            if(val<MIN_F_TEMPSETCAFFE|| val > MAX_F_TEMPSETCAFFE)
                return false;
            TempSetCaffe4 = (char)val;
        }
    return true;
    }


    /**
     * returns the R.string id corresponding to the current unit of measurement: 0 refers to the celsius
     * unit setting and any other value to the fahrenheit one.
     * @return the string resource of the current Unit of Measurement: Fahrenheit or Celsius
     */
    public int getUnit(){
        if(this.UmTemp == 0)
            return R.string.celsius;
        else
            return R.string.fahrenheit;
    }


    /**
     * retrieve all the setting relevant variables and sets them to the singleton instance
     * @param input it is an implementation of the input data using nibbles
     */
    public void setAll(NibbleAdapter input){
        // Only these settings are loaded; lingua and reset have addresses but are never read or
        // written here.
        this.model = input.getCharAt(MODEL_ADDRESS);
        this.StatoMacchina = input.getCharAt(STATO_MACCHINA_ADDRESS);
        // The adapter holds a wider machine state; here any value up to 4 becomes 0 and anything
        // above becomes 1.
        if(StatoMacchina <= 0X0004){
            this.StatoMacchina = 0;
        }
        else {
            this.StatoMacchina = 1;
        }

        this.numResistenze = input.getCharAt(NUM_RESISTENZE_ADDRESS);
        this.caldaiaVapore = input.getCharAt(CALDAIA_VAPORE_ADDRESS);
        this.coffeeGroup = input.getCharAt(COFFEE_GROUP_ADDRESS);
        this.water = input.getCharAt(WATER_ADDRESS);
        char P = this.UmTemp;
        this.UmTemp = input.getCharAt(UM_TEMP_ADDRESS);


        // When the unit read is 1 and the unit held was 0, stored product temperatures are
        // converted from Celsius, e.g. 93 becomes 199; values already in Fahrenheit stay.
        if(this.UmTemp == 1 && P == 0){
            this.TempSetCaffe1 = (char)Math.round((32 + 1.8*TempSetCaffe1));
            this.TempSetCaffe2 = (char)Math.round((32 + 1.8*TempSetCaffe2));
            this.TempSetCaffe3 = (char)Math.round((32 + 1.8*TempSetCaffe3));
            this.TempSetCaffe4 = (char)Math.round((32 + 1.8*TempSetCaffe4));
        }
    }

    /**
     * writes the setting relevant variables of the singleton instance to the adapter
     * @param dbHandler it is an implementation of the data handler wherein data can be stored and retrieved
     */
    public void writeAll(NibbleAdapter dbHandler){

        dbHandler.setCharAt(model,MODEL_ADDRESS);
        // State 0 is written back as 4 and any other state as 6, both of which setAll maps back to
        // the same 0 or 1.
        if(this.StatoMacchina == 0X0000){
         dbHandler.setCharAt((char)0X0004,STATO_MACCHINA_ADDRESS);
        }
        else {
           dbHandler.setCharAt((char)0X0006,STATO_MACCHINA_ADDRESS);
        }

        // None of the product temperatures are written to the adapter, in either unit.
        dbHandler.setCharAt(UmTemp,UM_TEMP_ADDRESS);
        dbHandler.setCharAt(water,WATER_ADDRESS);
        dbHandler.setCharAt(caldaiaVapore,CALDAIA_VAPORE_ADDRESS);
        dbHandler.setCharAt(coffeeGroup,COFFEE_GROUP_ADDRESS);
        dbHandler.setCharAt(numResistenze,NUM_RESISTENZE_ADDRESS);

        if(this.UmTemp == 1){
            // the converted values are not stored
            Math.round(((TempSetCaffe1-32)/1.8));
            Math.round(((TempSetCaffe2-32)/1.8));
            Math.round(((TempSetCaffe3-32)/1.8));
            Math.round(((TempSetCaffe4-32)/1.8));
        }
    }



    /**
     * A double version of the method toCelsius
     * @param f input double value relative to fahrenheit
     * @return the value converted to its correspondent value in Celsius
     */
    public static double toCelsius(double f){
        return (f-32)/1.8;
    }

    /**
     * A double version of the method toFahrenheit
     * @param c input double value relative to Celsius
     * @return the value converted to its correspondent value in fahrenheit
     */
    public static double toFahrenheit(double c){
        return 32 + 1.8*c;
    }

    /**
     * A double version of the method toCelsiusR
     * @param f input double value relative to Fahrenheit
     * @return the value, rounded to float precision, converted to its correspondent value in Celsius
     */
    public static double toCelsiusR(double f){
        // The cast to float drops precision before the value widens back to double, e.g. 10/1.8
        // keeps only float digits.
        return  (float)(f/1.8);
    }

    /**
     * A double version of the method toFahrenheitR
     * @param c input double value relative to Celsius
     * @return the value, rounded to float precision, converted to its correspondent value in Fahrenheit
     */
    public static double toFahrenheitR(double c){
        return  (float)(1.8*c);
    }




}
