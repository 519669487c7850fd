/*
 * Turns an alarm broadcast into a notification announcing a satellite pass. The satellite name,
 * the pass time text, a serialized byte payload and a numeric code are read from the intent
 * extras. The code serves both as the PendingIntent request code and as the notification id.
 * Tapping the notification opens OsmActivity in a fresh task and passes the payload on unchanged.
 * On Android O and later the "default" channel has to exist before notify is called, so
 * initChannels runs first.
 */
package sil.satorbit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.Serializable;

import sil.satorbit.OsmActivity;
import sil.satorbit.R;

public class AlarmReceiver extends BroadcastReceiver implements Serializable

{
	// Receives notifications
	public int REQUEST_CODE = 12345;

	@Override
	public void onReceive(Context context, Intent intent) {


		Bundle extras = intent.getExtras();
		String nomeSat = (String) extras.get("NotificationSatName");
		String dataPass = (String) extras.get("NotificationSatPassTime");

		byte[] buffer = extras.getByteArray("OGGETTOSELEZIONATO");

		REQUEST_CODE = extras.getInt("satorbitcode");

		initChannels(context);

		Intent intentBack = new Intent(context, OsmActivity.class);

		intentBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intentBack.putExtra("FromNotification", "notify");

		intentBack.putExtra("OGGETTOSELEZIONATO", buffer);

		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so the
		// activity receives this alarm's extras instead of stale ones.
		PendingIntent pIntent = PendingIntent.getActivity(context, REQUEST_CODE,
				intentBack, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
				.setSmallIcon(R.drawable.ic_sat_green)
				.setContentTitle(context.getString(R.string.notify_msg) + " " + nomeSat)
				.setContentText(dataPass)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(pIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setColor(context.getResources().getColor(R.color.sat_color_verde))
				.setAutoCancel(true);

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

		// Because the code is also the id, a later alarm with the same code replaces this
		// notification instead of adding a second one.
		notificationManagerCompat.notify(REQUEST_CODE, builder.build());

	}

	public void initChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Creating a channel whose id already exists keeps the user's settings for it, so running
		// this on every alarm is harmless.
		NotificationChannel channel = new NotificationChannel("default",
				"Sat Pass Notification",
				NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(context.getString(R.string.channel_description));
		notificationManager.createNotificationChannel(channel);
	}

}
