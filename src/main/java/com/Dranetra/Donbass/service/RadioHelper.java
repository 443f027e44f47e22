/*
 * Sends commands to RadioService and turns its replies into RadioEventsListener calls. The public
 * static methods each build an Intent aimed at RadioService with one action and optional extras,
 * then start the service through startServiceCompat, which chooses a foreground or plain start. An
 * instance registers EventReceiver with LocalBroadcastManager for the service's event actions, can
 * ask for the current status shortly afterwards, and forwards each broadcast to the listener.
 * register and unregister have to be called in pairs.
 */
package com.Dranetra.Donbass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Dranetra.utils.LogHelper;
import com.crashlytics.android.Crashlytics;

public class RadioHelper {

    static String TAG = "RadioHelper";
    private final RadioEventsListener radioEventsListener;
    private final Context context;
    private final EventReceiver receiver;
    /**
     * A Handler built without arguments binds to the looper of the thread that creates it, so
     * RadioHelper has to be constructed on a thread that has a Looper; the delayed status request
     * in register runs on that thread.
     */
    private final Handler handler = new Handler();

    public RadioHelper(Context context, RadioEventsListener radioEventsListener) {
        this.context = context;
        this.radioEventsListener = radioEventsListener;
        receiver = new EventReceiver();
    }

    /**
     * Start-type commands pass true, so on API 26 and later they go through
     * startForegroundService. The platform then requires the service to call startForeground
     * shortly afterwards.
     */
    public static void autoStart(Context context) {
        LogHelper.i(TAG, "autoStart");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_AUTOSTART);
        startServiceCompat(context, intent, true);
    }

    /**
     * Equalizer and compressor changes take the plain startService path. There, a refused start
     * raises IllegalStateException, which is caught and only printed.
     */
    public static void changeEQ(Context context, int eqLine, float gain) {
        LogHelper.i(TAG, "changeEQ");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_CHANGE_EQ_PARAM);
        intent.putExtra("eqLine", eqLine);
        intent.putExtra("eqGain", gain);
        startServiceCompat(context, intent);
    }

    public static void playNextStation(Context context) {
        LogHelper.i(TAG, "playNextStation");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_PLAY_NEXT_STREAM);
        startServiceCompat(context, intent, true);
    }

    public static void playPrevStation(Context context) {
        LogHelper.i(TAG, "playPrevStation");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_PLAY_PREV_STREAM);
        startServiceCompat(context, intent, true);
    }

    /**
     * This overload sends no extras, so the service chooses what to play.
     */
    public static void playStream(Context context) {
        LogHelper.i(TAG, "playStream");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_PLAY_STREAM);
        startServiceCompat(context, intent, true);
    }

    /**
     * The extra keys "channelId", "quality" and "radioTitle" have to match the keys RadioService
     * reads.
     */
    public static void playStream(Context context, int channelId, int quality, String radioTitle) {
        LogHelper.i(TAG, "playStream");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_PLAY_STREAM);
        intent.putExtra("channelId", channelId);
        intent.putExtra("quality", quality);
        intent.putExtra("radioTitle", radioTitle);
        startServiceCompat(context, intent, true);
    }

    /**
     * The foreground flag chooses between startForegroundService and startService, just as the
     * autostart flag does.
     */
    public static void requestStatus(Context context, boolean foreground) {
        LogHelper.i(TAG, "requestStatus");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_SEND_STATUS);
        startServiceCompat(context, intent, foreground);
    }

    public static void setEnableCompressor(Context context, boolean enabled) {
        LogHelper.i(TAG, "setEnableCompressor");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_CHANGE_COMPRESSOR_ENABLED);
        intent.putExtra("enabled", enabled);
        startServiceCompat(context, intent);
    }

    public static void setEnableEQ(Context context, boolean enabled) {
        LogHelper.i(TAG, "setEnableEQ");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_CHANGE_EQ_ENABLED);
        intent.putExtra("enabled", enabled);
        startServiceCompat(context, intent);
    }

    private static void startServiceCompat(Context context, Intent intent) {
       startServiceCompat(context, intent, false);
    }

    private static void startServiceCompat(Context context, Intent intent, boolean autostart) {
        // Each command is logged to Crashlytics with its action and flag before the service is
        // started.
        Crashlytics.log("startServiceCompat " + intent.getAction() + " " + autostart);
        // Above N_MR1 means API 26 and later. Only the plain startService path catches
        // IllegalStateException; exceptions from startForegroundService propagate.
        if (autostart && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            context.startForegroundService(intent);
        else
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
    }

    public static void stopPlayback(Context context, boolean autostart) {
        LogHelper.i(TAG, "stopPlayback");
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction(RadioService.ACTION_STOP_PLAYBACK);
        startServiceCompat(context, intent, autostart);
    }

    /**
     * Registers the receiver on the local broadcast bus for the eight RadioService event actions.
     * The same receiver instance is removed by unregister.
     */
    public void register(boolean requestStatus) {
        LogHelper.i(TAG, "register " + requestStatus);
        IntentFilter filter = new IntentFilter();

        filter.addAction(RadioService.EVENT_START_PLAYBACK);
        filter.addAction(RadioService.EVENT_STOP_PLAYBACK);
        filter.addAction(RadioService.EVENT_STATUS);
        filter.addAction(RadioService.EVENT_ERROR);
        filter.addAction(RadioService.EVENT_SONG_INFO);
        filter.addAction(RadioService.EVENT_START_CONNECTING);
        filter.addAction(RadioService.EVENT_BUFFERING);
        filter.addAction(RadioService.EVENT_BUFFER_STATUS);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // The status request is posted 100 ms later with foreground false, so it uses plain
        // startService. The service's reply arrives as EVENT_STATUS and reaches onLastStatus.
        if (requestStatus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStatus(context, false);
                }
            }, 100);
        }
    }

    public void unregister() {
        LogHelper.i(TAG, "unregister");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Maps each event action to one listener call. Absent extras read as 0, false or null.
     */
    class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "receive " + intent.getAction());

            if (intent.getAction().equals(RadioService.EVENT_START_PLAYBACK)) {
                radioEventsListener.onStartPlayback(intent.getIntExtra("channelId", 0), intent.getIntExtra("streamHandle", 0), intent.getStringExtra("radioTitle"));

            } else
                if (intent.getAction().equals(RadioService.EVENT_STOP_PLAYBACK)) {
                // A normal stop and an error both reach onStopPlayback; only the isPlaybackError
                // flag differs.
                radioEventsListener.onStopPlayback(intent.getIntExtra("channelId", 0), intent.getStringExtra("radioTitle"), false);

            } else
                if (intent.getAction().equals(RadioService.EVENT_ERROR)) {
                radioEventsListener.onStopPlayback(intent.getIntExtra("channelId", 0), intent.getStringExtra("radioTitle"), true);

            } else
                if (intent.getAction().equals(RadioService.EVENT_SONG_INFO)) {
                radioEventsListener.onSongInfo(intent.getIntExtra("channelId", 0), intent.getStringExtra("radioTitle"), intent.getStringExtra("songInfo"));

            } else
                if (intent.getAction().equals(RadioService.EVENT_START_CONNECTING)) {
                radioEventsListener.onStartConnecting(intent.getIntExtra("channelId", 0), intent.getStringExtra("radioTitle"));

            } else
                if (intent.getAction().equals(RadioService.EVENT_STATUS)) {
                radioEventsListener.onLastStatus(intent.getBooleanExtra("playback", false), intent.getIntExtra("channelId", 0), intent.getIntExtra("streamHandle", 0), intent.getStringExtra("radioTitle"), intent.getStringExtra("songInfo"));

            } else
                if (intent.getAction().equals(RadioService.EVENT_BUFFERING)) {
                // Both buffering events read the same "buffering" extra as a percentage.
                radioEventsListener.onBuffering(intent.getIntExtra("buffering", 0));

            } else
                if (intent.getAction().equals(RadioService.EVENT_BUFFER_STATUS)) {
                radioEventsListener.onBufferStatus(intent.getIntExtra("buffering", 0));
            }
        }
    }
}
