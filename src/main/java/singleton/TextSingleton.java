/*
 * Keeps a serial number, a name and a number as fixed-length char arrays in one shared instance.
 * The serial lives in a 13-char buffer whose last slot is left at 0. setMatricola changes it only
 * after validation, and getMatricola returns it as a trimmed String. setAll and writeAll only log
 * the serial.
 */
package singleton;

import android.util.Log;

import com.landera.ascaso.NibbleAdapter;

public class TextSingleton {

    public static final int MATRICOLA_LENGTH = 13;
    public static final int NOME_LENGTH= 16;
    public static final int NUMERO_LENGTH = 16;

    /**
     * The constructor copies the 12 chars of "SerialNumber" into slots 0 to 11 and sets slot 12 to
     * 0.
     */
    public char[] matricola = new char[MATRICOLA_LENGTH];
    public char[] nome = "ASCASO".toCharArray();
    public char[] numero = "0000000000".toCharArray();

    private static TextSingleton istanza;

    private TextSingleton() {
        char[] a = "SerialNumber".toCharArray();
        for(int i = 0; i< MATRICOLA_LENGTH - 1; i++){
            this.matricola[i] = a[i];
        }
       this.matricola[MATRICOLA_LENGTH-1] = 0;
    }

    public static TextSingleton getInstance() {
        if (istanza == null) {
            istanza = new TextSingleton();
        }
        return istanza;
    }

    public String getMatricola() {
        // trim removes every leading and trailing char up to and including the space, so the 0
        // padding is dropped.
        return String.valueOf(matricola).trim();
    }

    /**
     * All characters are checked before any is copied, so a string longer than 12, or one holding
     * anything but ASCII letters and digits, leaves the old serial intact. An empty string passes
     * and fills the buffer with zeros.
     */
    public boolean setMatricola(String matricola) {
        if (matricola.length() > (MATRICOLA_LENGTH - 1)) {
           Log.d("Log", "troppo lungo");
            return false;
        }
        Log.d("Log", "Lunghezza: " + matricola.length());

        char[] a = matricola.toCharArray();

        for (int i = 0; i < matricola.length(); i++) {
            if (!((a[i] >= 'a' && a[i] <= 'z') || (a[i] >= '0' && a[i] <= '9') || (a[i] >= 'A' && a[i] <= 'Z'))) {
                Log.d("log", "Carattere errato: " + a[i] + " posizione: " + i);
                return false;
            }
        }
        for (int i = 0; i < matricola.length(); i++) {
            this.matricola[i] = a[i];
        }
        for (int i = matricola.length(); i < MATRICOLA_LENGTH; i++) {
            this.matricola[i] = 0;
        }
        return true;
    }


    public void setAll(NibbleAdapter n) {
        Log.e("MainActivity", String.valueOf(matricola));
    }

    public void writeAll(NibbleAdapter n) {
        Log.e("MainActivity", String.valueOf(matricola));
    }


    /**
     * Replaces the array with a new 16-char one padded with spaces. Input longer than 16 throws
     * ArrayIndexOutOfBoundsException; setNumber behaves the same way.
     */
    public void setName(char[] name) {
        this.nome= new char[NOME_LENGTH];
        for(int i =0; i< name.length; i++ ){
            this.nome[i] = name[i];
        }
        for(int i =name.length; i< NOME_LENGTH; i++ ){
            this.nome[i] = ' ';
        }
    }

    public void setNumber(char[] number) {
        this.numero= new char[NUMERO_LENGTH];
        for(int i =0; i< number.length; i++ ){
            this.numero[i] = number[i];
        }
        for(int i =number.length; i< NUMERO_LENGTH; i++ ){
            this.numero[i] = ' ';
        }
    }
}
