package singleton;

import com.landera.ascaso.NibbleAdapter;

/**
 * Shared holder of the machine counters, kept in step with a NibbleAdapter through setAll and
 * writeAll.
 */
public class DbCounterSingleton
{
    private static DbCounterSingleton istanza=null; //Oggetto esistente

    /*indirizzi  */
    public static final int COUNT_K1_GR1_ADDRESS = 134,
                            COUNT_K2_GR1_ADDRESS = 138,
                            COUNT_K3_GR1_ADDRESS = 142,
                            COUNT_K4_GR1_ADDRESS = 146,
                            COUNT_K5_GR1_ADDRESS = 150,
                            COUNT_PARZ_ADDRESS = 206,
                            COUNT_TOT_ADDRESS = 210;

    /**
     * Each counter is a 32-bit int read from and written to the address of the same name by setAll
     * and writeAll; the addresses are 4 apart, e.g. K1 at 134 and K2 at 138.
     */
    public int  CountK1Gr1=0, CountK2Gr1=0 , CountK3Gr1=0, CountK4Gr1=0 ,CountK5Gr1=0, CountParz =0, CountTot=0;
    /**
     * CicliManut has no address, so setAll and writeAll never touch it; only serviceReset changes
     * it here.
     */
    public int  CicliManut=0;

    //Costruttore vuoto privato
    //per evitare istanziazioni dall'esterno della classe
    private DbCounterSingleton(){}

    //Restituisce l'istanza della classe se esiste altrimenti la crea e la restituisce.
    public static DbCounterSingleton getInstance()
    {
        // The null check is not synchronized, so two threads calling this at once could each
        // create an instance.
        if(istanza==null) //Se non c'è una istanza allora istanzia l'oggetto
            istanza=new DbCounterSingleton();

        return istanza; //Restituisce l'istanza
    }

    //used to manually set to the singleton instance our instance
    public static void setIstanza(final DbCounterSingleton counter)
    {
        // Replaces the shared instance for every later getInstance caller; passing null makes the
        // next getInstance create a fresh one.
        istanza=counter;
    }

    /**
     * sets all data using the NibbleAdapter instance
     * @param input it is an implementation of the input data using nibbles
     */
    public void setAll(NibbleAdapter input){
        CountK1Gr1 = input.getIntAt(COUNT_K1_GR1_ADDRESS);
        CountK2Gr1 = input.getIntAt(COUNT_K2_GR1_ADDRESS);
        CountK3Gr1 = input.getIntAt(COUNT_K3_GR1_ADDRESS);
        CountK4Gr1 = input.getIntAt(COUNT_K4_GR1_ADDRESS);
        CountK5Gr1 = input.getIntAt(COUNT_K5_GR1_ADDRESS);
        CountParz = input.getIntAt(COUNT_PARZ_ADDRESS);
        CountTot = input.getIntAt(COUNT_TOT_ADDRESS);
    }

    /**
     * writes to the object implementing NibbleAdapter the singleton parameters
     * @param output it is an implementation of the output data using nibbles
     */
    public void writeAll(NibbleAdapter output){
        // setIntAt takes the value first and the address second, the reverse of getIntAt.
        output.setIntAt(CountK1Gr1,COUNT_K1_GR1_ADDRESS);
        output.setIntAt(CountK2Gr1,COUNT_K2_GR1_ADDRESS);
        output.setIntAt(CountK3Gr1,COUNT_K3_GR1_ADDRESS);
        output.setIntAt(CountK4Gr1,COUNT_K4_GR1_ADDRESS);
        output.setIntAt(CountK5Gr1,COUNT_K5_GR1_ADDRESS);
        output.setIntAt(CountParz,COUNT_PARZ_ADDRESS);
        output.setIntAt(CountTot,COUNT_TOT_ADDRESS);
    }

    /**
     * resets the maintenance cycles counter
     */
    public void serviceReset(){
        CicliManut=0;
    }

    /**
     * resets the group counters and the partial counter; the total counter is kept
     * */
    public void counterReset(){
        CountK1Gr1 = 0;
        CountK2Gr1 = 0;
        CountK3Gr1 = 0;
        CountK4Gr1 = 0;
        CountK5Gr1 = 0;
        // CountTot is left as it is, so the total keeps counting across resets.
        CountParz = 0;

    }

    /**
     * filter counter reset; currently does nothing
     * */
    public void filterReset(){

    }

    /**
     * pads a number with leading zeros
     * @param counter a counter number
     * @param width the width of the string
     * @return a String which is the representation of the number of at least 'width' characters
     */
    public String ZeroLeft(long counter, int width){
        String ss = String.valueOf(counter);

        // Numbers already as long as width come back unchanged; a negative number gets zeros
        // before its minus sign, e.g. -5 with width 4 gives "00-5".
        while (ss.length() < width)
            ss = "0" + ss;
        return ss;
    }


}
