package de.fendelia.android.ddtram.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;

import java.util.Calendar;

/**
 * A {@link BroadcastReceiver} to set reminders for an alarm-manager and posting reminders as notification. This class
 * also provides a method to cancel pending reminders. You can access this class by using the android-internal method
 * {@link BroadcastReceiver#onReceive(Context, Intent)}. To cancel reminders, call {@link #cancelReminder(Context, int)}.
 * If you want to set a reminder, call {@link #setReminder(Context, int, Calendar, String, String)}.
 *
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Retrieve the parameters
		// Vibrate
		boolean vibrate = intent.getBooleanExtra("vibrate", true);

		// Sound
		Uri sound = intent.getParcelableExtra("sound");

		// Title and text
		String title = intent.getStringExtra("title");
		// These extra keys must match the ones written in setReminder.
		String text = intent.getStringExtra("text");

		// Intent to call back the application on click
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Build vibration pattern
		long pattern[] = {500,500,500,500,500,500,500,500,500};

		// Build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(title)
		.setTicker(title)
		.setContentText(text)
		.setContentIntent(pendingIntent)
		.setAutoCancel(true)
		.setLights(0xFFCE00, 500, 500);

		// Apply the parameters, if we have them. Otherwise use the default values
		// If vibrate is not set, vibrate will not be used
		if (vibrate) {
			// The pattern alternates off and on, starting with a delay. Nine values of 500 ms give
			// four 500 ms pulses over 4.5 s.
			builder.setVibrate(pattern);
		}

		// If we have no sound, there won't be a sound set
		if (sound != null) {
			// A null sound leaves the notification without a sound of its own.
			builder.setSound(sound);
		}

		// Get the notification manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Finally, send the notification
		notificationManager.notify(1, builder.build());
	}

	/**
	 * Cancels a pending reminder in an alarm-service from Android.
	 *
	 * @param context the context to use for constructing {@link PendingIntent}s.
	 * @param id the ID of the reminder you want to cancel
	 */
	public void cancelReminder(Context context, int id) {
		// An alarm is matched by its intent, with extras ignored, plus its request code. So this
		// must target the same class, and id must be the one given to setReminder.
		Intent intent = new Intent(context, ReminderBroadcastReceiver.class);

		// Use getBroadcast, because we are going to set that broadcast in android's alarm manager
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);

		// Get the AlarmManager and remove the pending intent from there
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Removes every alarm whose PendingIntent matches this one.
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Sets a time reminder. This method schedules a broadcast in the {@link AlarmManager}, which will post a notification
	 * when it fires. It will extract some preferences from the {@link SharedPreferences}, like if a vibration pattern is
	 * used for the notification etc.
	 *
	 * @param context the context to use for constructing {@link PendingIntent}s.
	 * @param id the ID of the reminder. You can use this value to cancel the reminder.
	 * @param calendar the date and time when the reminder should be presented to the user. If the time of this {@link Calendar}
	 * is set to less then the current time (before), the callback method of the scheduled receiver will be called immediately.
	 * @param title the title of the notification.
	 * @param text the text itself, that is displayed when the alarm is fired.
	 */
	public void setReminder(Context context, int id, Calendar calendar, String title, String text) {
		// Load shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The notification should vibrate
		boolean vibrate = prefs.getBoolean(context.getString(R.string.settings_key_use_vibration), true);

		// Load ringtone uri
		String pathToRingtone = prefs.getString(context.getString(R.string.settings_key_ringtone_reminder), null);
		// Stays null when no ringtone preference has been stored.
		Uri ringtoneUri = null;

		if (pathToRingtone != null) {
			ringtoneUri = Uri.parse(pathToRingtone);
		}

		// A missing preference falls back to the system default tones.
		if (ringtoneUri == null) {
			ringtoneUri = getDefaultAlarmtone();
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// With an id already in use, getBroadcast returns the existing PendingIntent, whose extras
		// FLAG_UPDATE_CURRENT replaces with these.
		Intent intent = new Intent(context, ReminderBroadcastReceiver.class);

		// Put parameters into intent
		// Should we use vibration?
		intent.putExtra("vibrate", vibrate);

		// Which sound should we present?
		intent.putExtra("sound", ringtoneUri);

		// The title of the notification
		intent.putExtra("title", title);

		// The text, that will be presented in the notification
		intent.putExtra("text", text);

		// This receiver will be called when the alarm fires.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Tell the AlarmManager, if the device is in idle or sleep mode, the device should be woken up when firing the pending intent.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * This method will retrieve the Uri pointing towards the default system alarm tone. If no such alarm tone
	 * can be found, we will fall back to the default ringtone. If there is also no ringtone, we will use the default
	 * notification tone and if all this returns <code>null</code>, we will return <code>null</code> as result.
	 *
	 * @return Uri for an alarm tone.
	 */
	public Uri getDefaultAlarmtone() {
		// Get the default Uri
		Uri toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		// Each fallback only runs when the previous default URI is null.
		if (toneUri == null) {
			// If we have no Uri, fall back to Ringtone
			toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

			if (toneUri == null) {
				// If it is still null, fall back to notification
				toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		// May still be null. In that case no sound is used when the reminder fires.
		return toneUri;
	}
}
