/*
 * Mutable holder for a satellite name, two counters and a list of EtichettaSatPass entries. The
 * setters overwrite values without checks, and the list getter returns the stored reference.
 */
package sil.satorbit.utilities;

import java.util.ArrayList;

//-------classe che determina la progressione dei dati di forecast dei passaggi

public class ProgressForecastPass {
	
	 /**
	  * The fields have package access, so classes in this package can change them without going
	  * through the setters.
	  */
	 String nomeSat ="";
	 int indice_progressione = 0;
	 int indice_trovati = 0;
	 /**
	  * Left null by the one-argument constructor, so getMialista returns null until setMialista is
	  * called.
	  */
	 ArrayList<EtichettaSatPass> mialista;

	public ProgressForecastPass(String nome_sat) {
		this.nomeSat = nome_sat;
	}

	public ProgressForecastPass(String nome_sat, ArrayList<EtichettaSatPass> e) {
		this.nomeSat = nome_sat;
		this.mialista = e;
	}

	public ArrayList<EtichettaSatPass> getMialista() {
		return mialista;
	}

	public String getNomeSat() {
		return nomeSat;
	}

	public int getIndice_progressione() {
		return indice_progressione;
	}
	
	public void setIndice_progressione(int indice_progressione) {
		this.indice_progressione = indice_progressione;
	}
	
	public void setMialista(ArrayList<EtichettaSatPass> mialista) {
		this.mialista = mialista;
	}

	public void setNomeSat(String nome_sat) {
		this.nomeSat = nome_sat;
	}

	public int getIndice_trovati() {
		return indice_trovati;
	}

	public void setIndice_trovati(int indice_trovati) {
		this.indice_trovati = indice_trovati;
	}

	
}
