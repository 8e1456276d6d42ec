package singleton;

import com.landera.ascaso.NibbleAdapter;

/**
 * Holds the doses and the preinfusion settings.
 * The Doses to Short pressed programmages are defined is the CountS1,2 variables, the Doses to Long pressed programmages are defined is the CountL1,2 variables.
 * */
public class DosesSingleton
{

    private static DosesSingleton istanza=null; //oggetto esistente

    /**
     * The adapter stores each dose doubled, so writeAll multiplies by 2 and setAll divides by 2;
     * e.g. CountL2 = 300 is stored as 600.
     */
    public short  CountS1=0, CountS2=0 ,CountL1=0 ,CountL2=0;//remember: the adapter stores twice these values
    /**
     * Pre-infusion and enable values go through the adapter unchanged, one char each.
     */
    public char preInfS1=0,preInfS2=0,preInfL1=0,preInfL2=0,enableFlush=0,enablePreInf=0;

    /**indirizzi*/
    public static final int DOSES_S1_ADDRESS = 91,
                            DOSES_S2_ADDRESS = 93,
                            DOSES_L1_ADDRESS = 95,
                            DOSES_L2_ADDRESS = 97,
                            ENABLE_FLUSH_ADDRESS = 38,
                            ENABLE_PREINF_ADDRESS = 40;
    /**
     * The four pre-infusion values sit at consecutive addresses.
     */
    public static final int PREINF_S1_ADDRESS = 46,
                            PREINF_S2_ADDRESS = 47,
                            PREINF_L1_ADDRESS = 48,
                            PREINF_L2_ADDRESS = 49;

    //Costruttore vuoto privato
    //per evitare istanziazioni dall'esterno della classe
    private DosesSingleton(){}

    /**
     * sets all doses variables to a constant value
     */
    public void setDefaultDoses(){
        // Default doses in the same units as the fields; the adapter gets twice these numbers.
        CountS1 = 55;
        CountS2 = 75;
        CountL1 = 110;
        CountL2 = 300;
        preInfS1 = 20;
        preInfS2 = 20;
        preInfL1 = 20;
        preInfL2 = 20;
        
        enableFlush = 0;
        enablePreInf = 0;
    }


    /**
     * writes to the object implementing NibbleAdapter the singleton parameters
     * @param output it is an implementation of the output data using nibbles
     */
    public void writeAll(NibbleAdapter output){
        // The doubling is cast back to short, so doses above 16383 would wrap when written.
        output.setShortAt((short)(CountS1*2),DOSES_S1_ADDRESS);
        output.setShortAt((short)(CountS2*2),DOSES_S2_ADDRESS);
        output.setShortAt((short)(CountL1*2),DOSES_L1_ADDRESS);
        output.setShortAt((short)(CountL2*2),DOSES_L2_ADDRESS);
        output.setCharAt(preInfS1,PREINF_S1_ADDRESS);
        output.setCharAt(preInfS2,PREINF_S2_ADDRESS);
        output.setCharAt(preInfL1,PREINF_L1_ADDRESS);
        output.setCharAt(preInfL2,PREINF_L2_ADDRESS);
        output.setCharAt(enableFlush,ENABLE_FLUSH_ADDRESS);
        output.setCharAt(enablePreInf,ENABLE_PREINF_ADDRESS);

    }

    //Restituisce l'istanza della classe se esiste, altrimenti la crea e la restituisce.
    public static DosesSingleton getInstance()
    {
        // Lazy creation without synchronization; meant for a single calling thread.
        if(istanza==null) //Se non c'e una istanza allora istanzia l'oggetto
            istanza=new DosesSingleton();

        return istanza; //Restituisce l'istanza
    }

    //used to manually set to the singleton instance our instance
    public static void setIstanza(final DosesSingleton dose)
    {
        // Every later getInstance returns this object, or a new one if null is passed.
        istanza=dose;
    }


    /**
     * sets the values read from the adapter to the singleton instance variables
     * @param input it is an implementation of the input data using nibbles
     */
    public void  setAll(NibbleAdapter input){
        // Integer division drops an odd stored value's half, e.g. stored 111 becomes 55, and
        // writing it back gives 110.
        this.CountS1 = (short) (input.getShortAt(DOSES_S1_ADDRESS)/2);
        this.CountS2 = (short) (input.getShortAt(DOSES_S2_ADDRESS)/2);
        this.CountL1 = (short) (input.getShortAt(DOSES_L1_ADDRESS)/2);
        this.CountL2 = (short) (input.getShortAt(DOSES_L2_ADDRESS)/2);
        this.preInfS1 = input.getCharAt(PREINF_S1_ADDRESS);
        this.preInfS2 = input.getCharAt(PREINF_S2_ADDRESS);
        this.preInfL1 = input.getCharAt(PREINF_L1_ADDRESS);
        this.preInfL2 = input.getCharAt(PREINF_L2_ADDRESS);
        // These two are read in the opposite order from writeAll; the order does not matter
        // because each uses its own address.
        this.enablePreInf = input.getCharAt(ENABLE_PREINF_ADDRESS);
        this.enableFlush = input.getCharAt(ENABLE_FLUSH_ADDRESS);
    }

    /**
     * pads a number with leading zeros so that fields stay aligned
     * @param counter the counter that you want to set to a fixed size of digits
     * @param width you want to set to the counter number
     * @return a String representing the counter number with at least 'width' characters
     */
    public String ZeroLeft(long counter, int width){
        String ss = String.valueOf(counter);

        // A value already at least width digits long is returned as is.
        while (ss.length() < width)
            ss = "0" + ss;

        return ss;
    }



}
