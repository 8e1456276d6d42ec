package singleton;

import com.landera.ascaso.NibbleAdapter;

public class PressureSingleton {

    /**
     * These bounds are public, static and not final, so any caller can change them for every user.
     */
    public static int TEMPO_INF = 0;
    public static int PRESSURE_INF = 0;
    public static int TEMPO_SUP = 600;
    public static int PRESSURE_SUP = 140;

    //* ArrayProfiloTempo
    public short[][] Tempo = new short[12][5];
    //* ArrayProfiloPressione
    public char[][] Pressure = new char[12][5];

    private static PressureSingleton istanza = null; //oggetto esistente


    //Costruttore vuoto privato
    //per evitare istanziazioni dall'esterno della classe
    //inizializzo le variabili di pressure ed il relativo tempo
    private PressureSingleton() {
        // Both profile tables are 12 by 5 and start all zero.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 5; j++) {
                Tempo[i][j] = 0;
                Pressure[i][j] = 0;
            }
        }
    }

    //Restituisce l'istanza della classe se esiste, altrimenti la crea e la restituisce.
    public static PressureSingleton getInstance() {
        if (istanza == null) //Se non c'e una istanza allora istanzia l'oggetto
            istanza = new PressureSingleton();

        return istanza; //Restituisce l'istanza
    }

    /**
     * Both adapter methods have empty bodies, so the profiles are never loaded or stored.
     */
    public void  setAll(NibbleAdapter dbHandler){

    }
    public void  writeAll(NibbleAdapter dbHandler){

    }

}
