package singleton;

import com.landera.ascaso.NibbleAdapter;

/**
 * Holds the pre-infusion on/off times; reading from and writing to the adapter are not implemented.
 */
public class PrebrewingSingleton
{
    public static final int T_ON_PRE_INF_LENGTH = 4;
    public static final int T_OFF_PRE_INF_LENGTH = 4;

    /**
     * Both arrays have four entries; the two length constants are equal, so swapping them in the
     * sizes changes nothing.
     */
    public char[] ToffPreInf = new char[T_ON_PRE_INF_LENGTH];
    public char[] TonPreInf = new char[T_OFF_PRE_INF_LENGTH];
    public char EnabPreInf = 0;

    private static PrebrewingSingleton istanza=null; //oggetto esistente

    //Costruttore vuoto privato
    //per evitare istanziazioni dall'esterno della classe
    private PrebrewingSingleton()
    {
        // New Java arrays already hold zeros, so these assignments only make the starting state
        // explicit.
        ToffPreInf[0] = 0;
        ToffPreInf[1] = 0;
        ToffPreInf[2] = 0;
        ToffPreInf[3] = 0;
        TonPreInf[0] = 0;
        TonPreInf[1] = 0;
        TonPreInf[2] = 0;
        TonPreInf[3] = 0;
    }

    //Restituisce l'istanza della classe se esiste, altrimenti la crea e la restituisce.
    public static PrebrewingSingleton getInstance()
    {
        if(istanza==null) //Se non c'e una istanza allora istanzia l'oggetto
            istanza=new PrebrewingSingleton();

        return istanza; //Restituisce l'istanza
    }

    /**
     * Both adapter methods have empty bodies, so these values never reach or come from the
     * adapter.
     */
    public void  setAll(NibbleAdapter dbHandler){

    }

    public void  writeAll(NibbleAdapter dbHandler){

    }
}
