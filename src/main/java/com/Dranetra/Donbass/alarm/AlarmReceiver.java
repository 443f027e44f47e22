/*
 * Schedules a one-shot alarm that stops radio playback after a delay, and receives that alarm when
 * it fires. setupTimer builds a broadcast PendingIntent aimed at this receiver with
 * ALARM_ALERT_ACTION, clears any earlier alarm, and sets a wakeup alarm on the elapsed-realtime
 * clock. cancelTimer rebuilds the same PendingIntent so AlarmManager can match it and remove it.
 * When the alarm fires, onReceive asks RadioHelper to stop playback.
 */
package com.Dranetra.Donbass.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.utils.LogHelper;

public class AlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "AlarmReceiver";
	public static final String ALARM_ALERT_ACTION = Dependence.APP_NAME + ".ALARM_ALERT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is printed and swallowed, so a failure while stopping playback does not
		// crash the receiver.
		try
		{
			LogHelper.d(TAG, "onReceive "+intent);
			RadioHelper.stopPlayback(context, true);
			clearAbortBroadcast();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	public static void cancelTimer(Context context)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ALARM_ALERT_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// AlarmManager matches alarms by intent action, component and request code 0. This must
		// therefore be built exactly as in setupTimer, or the cancel finds nothing.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		am.cancel( pi );
	}
	public static long getAlarmTime(long delay)
	{
		// Elapsed realtime counts from boot and includes deep sleep, which matches
		// ELAPSED_REALTIME_WAKEUP. For example, a delay of 600000 fires ten minutes after the
		// call.
		return SystemClock.elapsedRealtime() + delay;
	}
	public static void setupTimer(Context context, long delay)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ALARM_ALERT_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		long alarmTime = getAlarmTime(delay);
		
		// Clears any alarm already pending for this PendingIntent, so only the new time remains.
		am.cancel( pi );
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
		    // Wakeup device if it goes to Doze mode
		    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pi);
		}
		else
		{
		    // From KitKat on, plain set() may be deferred and batched, so setExact is used to keep
		    // the time. Older versions treat set() as exact.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pi);
		    else
		        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pi);
		}
	}
}
