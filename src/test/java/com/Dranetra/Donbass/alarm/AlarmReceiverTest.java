/*
 * Checks the sleep timer end to end: AlarmReceiver.setupTimer schedules a wakeup alarm which, when
 * fired, makes a playing RadioService stop itself, and a repeated setup leaves only one alarm
 * pending until cancelTimer removes it. setUp clears Singletons state and keeps the shadow alarm
 * manager that every assertion reads.
 */
package com.Dranetra.Donbass.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void sleepTimerStopsPlaybackAndCanBeCancelled() throws Exception {
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        RadioHelper.playStream(app);
        // playStream only records a start-service intent under Robolectric; handing that intent to
        // the controller is what runs onStartCommand and begins playback.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        AlarmReceiver.setupTimer(app, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The exact sum holds because the clock has not moved since setupTimer, so a 60000 ms
        // delay lands exactly 60000 ms after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        // Sending the PendingIntent by hand stands in for the alarm going off; idling the main
        // looper lets the broadcast reach the receiver, which then queues the stop-playback intent
        // read below.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.ACTION_STOP_PLAYBACK, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        AlarmReceiver.setupTimer(app, 60000);
        AlarmReceiver.setupTimer(app, 30000);
        // The second call replaces the first alarm instead of adding one, so a shorter delay can
        // be set without leaving the old timer armed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmReceiver.cancelTimer(app);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
