/*
 * Plain holder for a start and an end Date; nothing checks that either is set or that the start
 * comes first.
 */
package sil.satorbit.utilities;

import java.util.Date;

public class Intervallo {
	private Date inizioDate;
	private Date fineDate;
	public Date getInizioDate() {
		return inizioDate;
	}
	public void setInizioDate(Date inizioDate) {
		this.inizioDate = inizioDate;
	}
	public Date getFineDate() {
		return fineDate;
	}
	public void setFineDate(Date fineDate) {
		this.fineDate = fineDate;
	}
	

}
