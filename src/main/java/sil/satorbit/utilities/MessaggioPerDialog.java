/*
 * Carries a percentage, a text message, a satellite and an index together in one mutable object;
 * nothing clamps the percentage to 0–100.
 */
package sil.satorbit.utilities;

import sil.SGP4.silvio.SatelliteSilvio;

//-------classe che definisce i dati di avanzamento mostrati nel dialog

public class MessaggioPerDialog{
	private int	percentualeCompletamento = 0;
	private String msg = "";
	/**
	 * Unlike the other fields it has no default, so getSatellite returns null until setSatellite
	 * is called.
	 */
	private SatelliteSilvio	satellite;
	private int	index = 0;

	public MessaggioPerDialog() {
	}

	public void setMsg(String	msg1){
		this.msg = msg1;
	}

	public void	setPercentualeCompletamento(int	perc){
		percentualeCompletamento = perc;
	}

	public	int	getPercentualeCompletamento(){
		return percentualeCompletamento;
	}

	public	String	getMsg(){
		return msg;
	}

	public	SatelliteSilvio	getSatellite(){
		return satellite;
	}

	public	void setSatellite(SatelliteSilvio sat){
		satellite = sat;
	}

	public	int	getIndex() {
		return index;
	}

	public	void setIndex(int index) {
		this.index = index;
	}

}
