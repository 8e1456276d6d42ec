/*
 * Holds the data for one list row, read by CounterActivity when building its list: title,
 * subtitle, icon resource id and whether the row shows an arrow.
 */
package ixnorel;

public class Lista {
	private String titolo;
	private String sottoTitolo;
	private int icona;
	private boolean arrow;//indicare che se si clicca si aprira una pagina 
	
	/**
	 * Rows made this way show the arrow.
	 */
	public Lista(String titolo, String sottoTitolo, int icona){
		super();
		this.titolo = titolo;
		this.sottoTitolo = sottoTitolo;
		this.icona = icona;
		this.arrow = true;
	}
	
	/**
	 * Rows made this way have no arrow.
	 */
	public Lista(String titolo, String sottoTitolo, int icona, boolean arrow){
		super();
		this.titolo = titolo;
		this.sottoTitolo = sottoTitolo;
		this.icona = icona;
		this.arrow = false;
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
	
	public boolean getArrow(){
		return arrow;
	}
}
