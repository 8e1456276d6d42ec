/*
 * List row data with title, subtitle and icon resource id, set once in the constructor, like Lista
 * but with no arrow flag.
 */
package ixnorel;

public class OggettoLista {
	private String titolo;
	private String sottoTitolo;
	private int icona;
	
	public OggettoLista(String titolo, String sottoTitolo, int icona){
		super();
		this.titolo = titolo;
		this.sottoTitolo = sottoTitolo;
		this.icona = icona;
	}
	
	public String getTitolo(){
		return titolo;
	}
	
	public String getSottoTitolo(){
		return sottoTitolo;
	}
	
	public int getIcona(){
		return icona;
	}
}
