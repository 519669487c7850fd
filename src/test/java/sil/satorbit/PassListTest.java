/*
 * Robolectric tests of the ISS pass list, its alarms and notifications, and its visibility filter.
 * apre opens PassList and calls Stazione.finisceTask before any row is read. Listed passes are
 * checked against an independent elevation from Stazione.elevazione. A single pass and the bell
 * both schedule alarms, which the tests fire and then idle the main looper, so the notification is
 * posted and its tap intent can be decoded back into a pass. tearDown clears the static station
 * and satellite in CurrentSatList.
 */
package sil.satorbit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;

@RunWith(RobolectricTestRunner.class)
public class PassListTest {

	@Before
	public void setUp() {
		Stazione.imposta();
	}

	@After
	public void tearDown() {
		CurrentSatList.setGROUND_STATION(null);
		CurrentSatList.setSat(null);
	}

	private PassList apre() {
		PassList a = Robolectric.buildActivity(PassList.class).setup().get();
		Stazione.finisceTask();
		return a;
	}

	@Test
	public void elencaIPassaggiDellaIssCheLaPropagazioneConferma() {
		PassList a = apre();
		SatelliteSilvio iss = Stazione.satellite("ISS (ZARYA)");
		assertTrue(a.getListAdapter().getCount() > 0);
		for (int i = 0; i < a.getListAdapter().getCount(); i++) {
			PassSilvio p = ((EtichettaSatPass) a.getListAdapter().getItem(i)).getSatPassTime();
			// Each pass must run AOS, then maximum, then LOS. Propagation must agree within 0.05°:
			// zero at both horizon crossings and the listed peak at the maximum.
			assertTrue(p.getTimeAOSDate().before(p.getTimeMAXDate()) && p.getTimeMAXDate().before(p.getTimeLOSDate()));
			assertEquals(0.0, Stazione.elevazione(iss, p.getTimeAOSDate()), 0.05);
			assertEquals(p.getElevationMAX(), Stazione.elevazione(iss, p.getTimeMAXDate()), 0.05);
			assertEquals(0.0, Stazione.elevazione(iss, p.getTimeLOSDate()), 0.05);
		}
		ListView lista = a.getListView();
		TextView distanza = (TextView) a.getListAdapter().getView(0, null, lista).findViewById(R.id.textRngNew);
		// Row 0 is built from the adapter with no recycled view. Its distance must read like Dist.
		// 412 km, in whole kilometres.
		assertTrue(distanza.getText().toString().matches("Dist\\. \\d+ km"));
	}

	@Test
	public void laNotificaArrivaCinqueMinutiPrimaEApreLaMappaColPassaggio() throws Exception {
		PassList a = apre();
		ListView lista = a.getListView();
		lista.performItemClick(null, 0, 0);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// Row 0 is clicked and the notify-only button is used, so the alarm belongs to the first
		// listed pass.
		dialogo.findViewById(R.id.btnDialogNotifyOnly).performClick();
		PassSilvio p = ((EtichettaSatPass) a.getListAdapter().getItem(0)).getSatPassTime();

		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm allarme = shadowOf(am).peekNextScheduledAlarm();
		// The trigger is five minutes (300,000 ms) before AOS: an AOS at 1,000,000 ms fires at
		// 700,000 ms.
		assertEquals(p.getTimeAOSDate().getTime() - 5 * 60 * 1000, allarme.getTriggerAtMs());
		// exact, and fired in Doze too, like the bell's alarms
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, allarme.getWindowLengthMs());
		assertTrue(allarme.isAllowWhileIdle());
		// Firing delivers the alarm's intent. Idling the main looper lets the receiver run and
		// post the notification before it is read.
		shadowOf(am).fireAlarm(allarme);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("default", n.getChannelId());
		assertEquals(a.getString(R.string.notify_msg) + " ISS (ZARYA)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tocco = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OsmActivity.class.getName(), tocco.getComponent().getClassName());
		assertEquals("notify", tocco.getStringExtra("FromNotification"));
		// The pass travels as a byte array. createObjectFromByte restores it, and its AOS must
		// match row 0, so the tap opens the map on that same pass.
		EtichettaListaSatPass passaggio = CurrentSatList.createObjectFromByte(tocco.getByteArrayExtra("OGGETTOSELEZIONATO"));
		assertEquals(p.getTimeAOSDate(), passaggio.getPassaggio().getTimeAOSDate());
		assertEquals("PassList", passaggio.getFrom());
	}

	@Test
	public void laCampanaAvvisaDiOgniPassaggioEOgniNotificaApreIlSuo() throws Exception {
		PassList a = apre();
		a.findViewById(R.id.imgNotify).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAllNotify).performClick();
		ShadowAlarmManager allarmi = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		int n = a.getListAdapter().getCount();
		assertTrue(n > 1);
		// The bell schedules exactly one alarm per listed pass. n > 1 guarantees two different
		// passes for the notification checks.
		assertEquals(n, allarmi.getScheduledAlarms().size());
		allarmi.fireAlarm(allarmi.getScheduledAlarms().get(0));
		allarmi.fireAlarm(allarmi.getScheduledAlarms().get(1));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		for (Notification notifica : shadowOf(nm).getAllNotifications()) {
			// each tap keeps its own pass: a later notification does not cancel an earlier one
			assertFalse(shadowOf(notifica.contentIntent).isCanceled());
			Intent tocco = shadowOf(notifica.contentIntent).getSavedIntent();
			PassSilvio p = CurrentSatList.createObjectFromByte(tocco.getByteArrayExtra("OGGETTOSELEZIONATO")).getPassaggio();
			assertTrue(notifica.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
			// The notification id is the AOS in whole seconds modulo Integer.MAX_VALUE; for
			// example, 2,147,483,650 s gives 3. Each notification must be found under its own
			// pass's id, so the two posted ones do not replace each other.
			assertSame(notifica, shadowOf(nm).getNotification((int) (p.getTimeAOSDate().getTime() / 1000 % Integer.MAX_VALUE)));
		}
	}

	@Test
	public void ilFiltroMostraSoloIPassaggiVisibiliESenzaLuogoAvvisa() throws Exception {
		PassList a = apre();
		int tutti = a.getListAdapter().getCount();
		int visibili = 0;
		for (int i = 0; i < tutti; i++) {
			if (((EtichettaSatPass) a.getListAdapter().getItem(i)).isVisible()) visibili++;
		}
		((android.widget.Switch) a.findViewById(R.id.switchSatFilter)).setChecked(true);
		// The filter works off the main thread. The count is polled up to 100 times, 20 ms apart,
		// idling the main looper each time so the result is published.
		for (int i = 0; i < 100 && a.getListAdapter().getCount() != visibili; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(visibili, a.getListAdapter().getCount());
		((android.widget.Switch) a.findViewById(R.id.switchSatFilter)).setChecked(false);
		for (int i = 0; i < 100 && a.getListAdapter().getCount() != tutti; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(tutti, a.getListAdapter().getCount());
		// text typed on the list, which hands it to the same filter, keeps them shown
		boolean[] filtrato = {false};
		((android.widget.Filterable) a.getListAdapter()).getFilter().filter("ISS", conteggio -> filtrato[0] = true);
		for (int i = 0; i < 100 && !filtrato[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(tutti, a.getListAdapter().getCount());

		CurrentSatList.setGROUND_STATION(null);
		// With no station, the screen shows a warning dialog at once, and its OK button finishes
		// the activity.
		PassList senza = Robolectric.buildActivity(PassList.class).setup().get();
		Dialog avviso = ShadowDialog.getLatestDialog();
		assertEquals(senza.getString(R.string.warning_localita), ((TextView) avviso.findViewById(R.id.txtMyDialog)).getText().toString());
		avviso.findViewById(R.id.btnDialogOK).performClick();
		assertTrue(senza.isFinishing());
	}
}
