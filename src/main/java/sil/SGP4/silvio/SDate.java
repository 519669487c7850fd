package sil.SGP4.silvio;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import sil.SGP4.CSSI.SGP4utils;

public class SDate {

	private Date currentDate = null;
	private double currentJd = 0.0; // Giuliano
	private double currentTimeInMillisecond = 0.0;
	private double currentTimeInMinute = 0.0;

	public SDate() {
		inizializza_tempo_attuale();
	}

	private void inizializza_tempo_attuale() {

		// prendo il tempo attuale
		Calendar tempoAttuale = Calendar.getInstance();
		currentDate = tempoAttuale.getTime();
		currentTimeInMillisecond = tempoAttuale.getTimeInMillis();
		// Counts minutes since the epoch as a fractional value. For example, 90,000 ms gives 1.5.
		currentTimeInMinute = (currentTimeInMillisecond / (1000 * 60));
		// calcolo il giorno Giuliano associato
		currentJd = GlobalSilvio.getJDofDateObject(tempoAttuale.getTime());
	}

	/**
	 * The offset is counted from the clock now, not from the stored currentDate. Each argument is
	 * cut to an int, so 2.9 minutes adds 2.
	 */
	public void addTime(double minuti, double secondi) {

		// prendo il tempo attuale
		Calendar tempoAttuale = Calendar.getInstance();
		tempoAttuale.add(Calendar.MINUTE, (int) minuti);
		tempoAttuale.add(Calendar.SECOND, (int) secondi);
		
		currentDate = tempoAttuale.getTime();
		// calcolo il giorno Giuliano associato
		currentJd = GlobalSilvio.getJDofDateObject(currentDate);
		
		currentTimeInMillisecond = tempoAttuale.getTimeInMillis();
		currentTimeInMinute = (currentTimeInMillisecond / (1000 * 60));
	}

	public void setCurrentJD(double jd) {

		this.currentJd = jd;

		// converto il tempo intero Giuliano nella sua corrispondente data
		// simile al real-time
		currentDate = getDateObjectFromArray(SGP4utils.invjday(jd));

		// generare il tempo in millisecondo per confrontarlo con il pass del
		// satellite
		Calendar a = Calendar.getInstance();
		a.setTime(currentDate);
		currentTimeInMillisecond = a.getTimeInMillis();
		currentTimeInMinute = (currentTimeInMillisecond / (1000 * 60));
	}

	public static Date getDateObjectFromArray(double[] values) {

		Calendar calendar = Calendar.getInstance();
		// The array fields are read as UTC. The month is shifted by one to Calendar's 0-based
		// months, and the fraction of the seconds gives the milliseconds.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

		calendar.set((int) values[0], ((int) values[1]) - 1, (int) values[2], (int) values[3],
				(int) values[4], (int) values[5]);
		calendar.set(Calendar.MILLISECOND, (int) Math.round((values[5] - (int) values[5]) * 1000));

		return calendar.getTime();
	}

	public static void main(String[] args) {
		SDate temp = new SDate();
		temp.inizializza_tempo_attuale();
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public double getCurrentJd() {
		return currentJd;
	}

	public double getCurrentTimeInMillisecond() {
		return currentTimeInMillisecond;
	}

	public double getCurrentTimeInMinute() {
		return currentTimeInMinute;
	}

	public Calendar getCurrentCalendar() {

		// calendario della data corrente nel fuso orario locale
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		c.setTime(currentDate);
		return c;
	}

}
