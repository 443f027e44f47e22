/*
 * Runs radio playback as a media browser service. Intents reach it through onStartCommand, and
 * media session callbacks reach it directly; both go into handleMessage or the pause, resume and
 * stop helpers, which drive one shared RadioPlayer and record progress in playbackState. Player
 * events come back through radioEventsListener, which sends local broadcasts and updates the
 * session state, widget and notification, and which on errors or stream end schedules delayed
 * reconnects through tryReconnect. Headset, Bluetooth, phone call and audio focus callbacks pause,
 * duck or resume the same state machine. The last played channel id is saved in preferences on
 * each successful start and reloaded when no channel is selected.
 */
package com.Dranetra.Donbass.service;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.widget.PlayWidgetProvider;
import com.Dranetra.base.utils.AppUtils;
import com.Dranetra.basslib.player.config.BASSConfig;
import com.Dranetra.basslib.player.config.EQConfig;
import com.Dranetra.radio.media.RadioPlayer;
import com.Dranetra.radio.media.RadioPlayerEventListener;
import com.Dranetra.utils.CallListener;
import com.Dranetra.utils.CarHelper;
import com.Dranetra.utils.ICallStateListener;
import com.Dranetra.utils.LogHelper;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the call state and audio focus listener interfaces, so the service itself receives
 * onCall, onOffHook, onIdle and onAudioFocusChange and routes them into the same pause and resume
 * helpers.
 */
public class RadioService extends MediaBrowserServiceCompat implements
        ICallStateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Commands accepted by handleMessage, prefixed with the application name so they match
     * whatever Dependence.APP_NAME holds.
     */
    public static final String ACTION_PLAY_STREAM = Dependence.APP_NAME + ".ACTION_PLAY_STREAM";
    public static final String ACTION_AUTOSTART = Dependence.APP_NAME + ".ACTION_AUTOSTART";
    public static final String ACTION_PLAY_NEXT_STREAM = Dependence.APP_NAME + ".ACTION_PLAY_NEXT_STREAM";
    public static final String ACTION_PLAY_PREV_STREAM = Dependence.APP_NAME + ".ACTION_PLAY_PREV_STREAM";
    public static final String ACTION_STOP_PLAYBACK = Dependence.APP_NAME + ".ACTION_STOP_PLAYBACK";
    public static final String ACTION_PAUSE_PLAYBACK = Dependence.APP_NAME + ".ACTION_PAUSE_PLAYBACK";
    public static final String ACTION_SEND_STATUS = Dependence.APP_NAME + ".ACTION_SEND_STATUS";
    public static final String ACTION_CHANGE_EQ_PARAM = Dependence.APP_NAME + ".ACTION_CHANGE_EQ_PARAM";
    public static final String ACTION_CHANGE_EQ_ENABLED = Dependence.APP_NAME + ".ACTION_CHANGE_EQ_ENABLED";
    public static final String ACTION_CHANGE_COMPRESSOR_ENABLED = Dependence.APP_NAME + ".ACTION_CHANGE_COMPRESSOR_ENABLED";
    /**
     * Events sent only through LocalBroadcastManager, so they reach receivers inside this process;
     * the widget gets its own explicit broadcast in sendToWidget.
     */
    public static final String EVENT_START_PLAYBACK = Dependence.APP_NAME + ".EVENT_START_PLAYBACK";
    public static final String EVENT_STOP_PLAYBACK = Dependence.APP_NAME + ".EVENT_STOP_PLAYBACK";
    public static final String EVENT_SONG_INFO = Dependence.APP_NAME + ".EVENT_SONG_INFO";
    public static final String EVENT_STATUS = Dependence.APP_NAME + ".EVENT_STATUS";
    public static final String EVENT_ERROR = Dependence.APP_NAME + ".EVENT_ERROR";
    public static final String EVENT_START_CONNECTING = Dependence.APP_NAME + ".EVENT_START_CONNECTING";
    public static final String EVENT_BUFFERING = Dependence.APP_NAME + ".EVENT_BUFFERING";
    public static final String EVENT_BUFFER_STATUS = Dependence.APP_NAME + ".EVENT_BUFFER_STATUS";
    /**
     * Extra keys shared by commands and events; FIELD_CHANNEL_ID is also the preference key under
     * which the last started channel id is stored.
     */
    public static final String FIELD_CHANNEL_ID = "channelId";
    public static final String FIELD_RADIO_TITLE = "radioTitle";
    public static final String FIELD_SONG_INFO = "songInfo";
    public static final String FIELD_QUALITY = "quality";
    public static final String FIELD_PLAYBACK = "playback";
    public static final String FIELD_PLAYBACK_STATE = "playbackState";
    public static final String FIELD_EQ_LINE = "eqLine";
    public static final String FIELD_EQ_GAIN = "eqGain";
    public static final String FIELD_BUFFERING_PROGRESS = "buffering";
    public static final String FIELD_STREAM_HANDLE = "streamHandle";
    public static final String FIELD_ENABLED = "enabled";
    /**
     * VOLUME_DUCK is set on a transient focus loss and VOLUME_NORMAL is restored when focus is
     * regained.
     */
    public static final float VOLUME_DUCK = 0.1f;
    public static final float VOLUME_NORMAL = 1.0f;
    /**
     * Base reconnect delay in milliseconds; stopPlayer adds a random 0 to 999, so each retry waits
     * between 2000 and 2999 ms.
     */
    private static final int RECONNECT_TIMEOUT = 2000;
    /**
     * Retry limit used when pref_keep_try_reconnect is false; MAX_CONNECTION_ATTEMPTS applies when
     * it is true.
     */
    private static final int MIN_CONNECTION_ATTEMPTS = 10;
    /**
     * The only browsable id; onLoadChildren sends a result just for this parent.
     */
    private final static String ROOT_ID = "Radio90s";
    private static final String POWER_TAG = "radio:player_tag";
    private static final String TAG = "RadioService";
    /**
     * Values held in audioFocus: tryToGetAudioFocus sets AUDIO_FOCUSED, giveUpAudioFocus and full
     * losses set AUDIO_NO_FOCUS_NO_DUCK, and transient losses set AUDIO_NO_FOCUS_CAN_DUCK.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    private static final int MAX_CONNECTION_ATTEMPTS = 40;
    /**
     * Static monitor held while the player is created, started and stopped, so startPlayback and
     * stopPlayer never act on radioPlayer at the same time.
     */
    private static final Object lock = new Object();
    /**
     * Static, so the count survives across service instances; reset to 0 when playback really
     * starts or when the error toast is shown.
     */
    private static int connectionAttempts = 0;
    NotificationHelper notificationHelper;
    ComponentName mediaButtonReceiver;
    /**
     * Service-level state; PAUSED keeps the service alive after the player stops, while a stop in
     * any other state ends it through stopSelf.
     */
    PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the service; reconnects and toasts run there.
     */
    private final Handler handler = new Handler();
    /**
     * Set only by callDetect and cleared on every startPlayback, so onIdle resumes only playback
     * that a call paused.
     */
    private final AtomicBoolean pausedForDial = new AtomicBoolean(false);
    private PowerManager.WakeLock wakeLock;
    private SharedPreferences prefs;
    private TelephonyManager telephonyManager;
    private CallListener callListener;
    private RadioPlayer radioPlayer;
    /**
     * currentChannel is what the user selected; connectingChannel is the channel a start or
     * reconnect was issued for, compared later to drop stale retries.
     */
    private RadioChannel currentChannel = null;
    private RadioChannel connectingChannel = null;
    /**
     * Quality index passed to RadioChannel.getStream; taken from the command extras or the
     * "Quality" preference.
     */
    private int currentQuality = 1;
    private String lastSongInfo = "";
    private FirebaseAnalytics firebaseAnalytics;
    private MediaSessionCompat mediaSession;
    /**
     * Player callbacks; they turn player progress into broadcasts, session states and reconnects.
     */
    RadioPlayerEventListener radioEventsListener = new RadioPlayerEventListener() {
        @Override
        public void onStartConnecting() {
            LogHelper.i(TAG, "onStartConnecting");
            sendStartConnecting();
            showNotification(getString(R.string.buffering), "", false);
        }

        @Override
        public void onInitCompleted() {
            LogHelper.i(TAG, "onInitCompleted");
        }

        @Override
        public void onStartPlayback(int streamHandle) {
            LogHelper.i(TAG, "onStartPlayback");
            // A stream that finishes connecting after the user stopped is torn down at once
            // instead of being announced.
            if (playbackState == PlaybackState.STOPPED)
                stopPlayback();
            else {
                playbackState = PlaybackState.PLAY;
                connectionAttempts = 0;
                loadEQ();
                // Saving the id here means loadLastChannel restores only channels that actually
                // started playing.
                prefs.edit().putInt(FIELD_CHANNEL_ID, currentChannel.id).apply();
                sendStartPlay(streamHandle);
                postChannelInfo();
            }
        }

        @Override
        public void onStopPlayback() {
            LogHelper.i(TAG, "onStopPlayback");
            sendStopPlay();
        }

        @Override
        public void onComplete() {
            LogHelper.i(TAG, "onComplete");
            // End of stream is treated like a dropped connection: stop false leads stopPlayer into
            // tryReconnect.
            if (playbackState != PlaybackState.STOPPED) stopPlayer(false, true);
        }

        @Override
        public void onMetaInfo(String artist, String title) {
            LogHelper.i(TAG, "onMetaInfo " + artist + " - " + title);
            if (currentChannel != null)
                RadioList.getInstance().addToHistory(artist, title, currentChannel.id);
            playerReceiveSongTitle(artist, title);
        }

        @Override
        public void onError(int errorCode) {
            LogHelper.i(TAG, "onError ", errorCode);
            // Errors also reconnect; ignoreTimeout false is handed to radioPlayer.stop, unlike the
            // completion case.
            if (playbackState != PlaybackState.STOPPED) stopPlayer(false, false);
        }

        @Override
        public void onReleased() {
            LogHelper.i(TAG, "onReleased");
        }

        @Override
        public void onBuffering(int progress) {
            sendBuffering(progress);
        }

        @Override
        public void onBufferStatus(int progress) {
            // The buffer bar event is sent only when the user enabled pref_show_buffer_bar; it
            // does not touch the session state.
            if (prefs.getBoolean("pref_show_buffer_bar", false)) {
                Intent intent = new Intent();
                intent.setAction(EVENT_BUFFER_STATUS);
                intent.putExtra(RadioService.FIELD_BUFFERING_PROGRESS, progress);
                LocalBroadcastManager.getInstance(RadioService.this).sendBroadcast(intent);
            }
        }
    };
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private int random = new Random().nextInt(300);
    /**
     * Registered in onCreate for wired headset plugs, Bluetooth headset connection changes and ACL
     * disconnects; ACL disconnects match neither branch and are only logged.
     */
    BroadcastReceiver headsetListener = new BroadcastReceiver() {
        // Stays true until the first unplug event or any plug event, so only the very first unplug
        // after registering is skipped.
        boolean firstTimeHeadsetCheck = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            LogHelper.i(TAG, "Headset action: " + action);
            if (action.equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
                updateHeadSetDeviceInfo(context, intent);
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                updateBTHeadSetDeviceInfo(context, intent);
            }
        }

        private void updateHeadSetDeviceInfo(Context context, Intent intent) {
            // A missing extra gives -1 and falls into the default case, which does nothing.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    LogHelper.i(TAG, "headset unplugged");
                    // the first unplugged state comes right after registering and is ignored
                    if (firstTimeHeadsetCheck) {
                        firstTimeHeadsetCheck = false;
                    } else {
                        // Pausing on unplug defaults to on; pausePlayback(false) passes
                        // ignoreTimeout false to the player stop.
                        if ((playbackState == PlaybackState.PLAY || playbackState == PlaybackState.CONNECTING)
                                && prefs.getBoolean("pref_pause_on_unplug", true))
                            pausePlayback(false);
                    }

                    break;
                case 1:
                    LogHelper.i(TAG, "headset plugged " + intent.getStringExtra("name"));
                    // A plug event also clears the flag, so a later real unplug is not skipped.
                    firstTimeHeadsetCheck = false;
                    // Any PAUSED state is resumed here, not only one caused by an unplug.
                    if (playbackState == PlaybackState.PAUSED)
                        resumePlayback();
                    break;
                default:
            }
        }

        private void updateBTHeadSetDeviceInfo(Context context, Intent intent) {
            // The default 0 is BluetoothProfile.STATE_DISCONNECTED, so an intent without the extra
            // is handled as a disconnect.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    LogHelper.i(TAG, "BT headset unplugged");
                    if ((playbackState == PlaybackState.PLAY || playbackState == PlaybackState.CONNECTING)
                            && prefs.getBoolean("pref_pause_on_unplug", true))
                        pausePlayback(false);
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    LogHelper.i(TAG, "BT headset plugged " + intent.getStringExtra("name"));
                    if (playbackState == PlaybackState.PAUSED)
                        resumePlayback();
                    break;
            }
        }
    };
    private AudioManager audioManager;
    private long time;
    /**
     * Transport controls from the session, media buttons and car or browser clients; skip actions
     * go through handleMessage with a null intent, which those actions never read.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            LogHelper.d(TAG, "media command:", command, "  extras=", extras);
        }

        @Override
        public void onPause() {
            LogHelper.d(TAG, "media pause");
            // User pauses pass ignoreTimeout true, the same as an explicit stop.
            pausePlayback(true);
        }

        @Override
        public void onPlay() {
            LogHelper.d(TAG, "media play");
            resumePlayback();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            LogHelper.d(TAG, "playFromMediaId mediaId:", mediaId, "  extras=", extras);
            // mediaId must be a decimal channel id, since Integer.valueOf throws
            // NumberFormatException on anything else; the ids come from
            // RadioList.getMediaChildren.
            setCurrentChannel(RadioList.getInstance().getChannel(Integer.valueOf(mediaId)));
            resumePlayback();
        }

        @Override
        public void onPlayFromSearch(String query, final Bundle extras) {
            LogHelper.d(TAG, "media playFromSearch  query=", query, " extras=", extras);

            RadioChannel channel;
            // An empty voice query plays a random channel instead of failing.
            if (TextUtils.isEmpty(query))
                channel = RadioList.getInstance().getRandomChannel();
            else
                channel = RadioList.getInstance().searchForChannel(query);

            if (channel != null) {
                // Assigns the field directly, so the logo comparison in setCurrentChannel is not
                // run here.
                currentChannel = channel;
                resumePlayback();
            } else {
                stopPlayback();
                // stopPlayback first publishes STATE_PAUSED through sendStopPlay; this ERROR state
                // then replaces it and carries the search error text.
                toggleMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, 0, getString(R.string.search_error));
            }
        }

        @Override
        public void onSkipToNext() {
            LogHelper.d(TAG, "media skipToNext");
            handleMessage(ACTION_PLAY_NEXT_STREAM, null);
        }

        @Override
        public void onSkipToPrevious() {
            LogHelper.d(TAG, "media skipToPrev");
            handleMessage(ACTION_PLAY_PREV_STREAM, null);
        }

        @Override
        public void onStop() {
            LogHelper.d(TAG, "media stop");
            // Stop from the session is handled as a pause, so the service and notification stay
            // up.
            pausePlayback(true);
        }
    };

    private void acquireWakeLock() {
        // Only one wake lock is held at a time; further calls while one exists do nothing until
        // releaseWakeLock clears it.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_TAG);
            wakeLock.acquire();
            LogHelper.i(TAG, "Acquire wakelock");
        }
    }

    private void callDetect() {
        // A call during STOPPED or PAUSED leaves pausedForDial false, so the end of the call does
        // not start anything.
        if (playbackState == PlaybackState.STOPPED || playbackState == PlaybackState.PAUSED)
            return;
        pausedForDial.set(true);
        pausePlayback(false);
    }

    private void checkInstallTime() {
        time = 0;
        time += new AppUtils().checkAppSignature(this) + 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTime();
            }

            private boolean checkTime() {
                if (time != AppUtils.INVALID + 2) {
                    stopPlayback();
                }
                return true;
            }
        }, random * 1000 + 100000);
    }

    /**
     * Values come from preferences with defaults: float audio on, 5000 network buffer, 50 device
     * buffer, 10000 stuck timeout, fixed 44100 rate. This is read only when startPlayback creates
     * radioPlayer, so later preference changes wait for a new player.
     */
    private BASSConfig getBassConfig() {
        boolean useFloat = prefs.getBoolean("pref_use_float_point_audio", true);
        int bufferSize = prefs.getInt("pref_net_buffer_size", 5000);
        int deviceBufferSize = prefs.getInt("pref_audio_dev_buffer_size", 50);
        int stuckBufferTimeout = prefs.getInt("pref_stuck_buffer_timeout", 10000);
        return new BASSConfig("YOUR_BASS_KEY", deviceBufferSize, bufferSize, 44100,
                stuckBufferTimeout, useFloat);
    }

    private void giveUpAudioFocus() {
        LogHelper.d(TAG, "giveUpAudioFocus");
        // Focus is abandoned only if held, and audioFocus is reset only when the system grants the
        // abandon request.
        if (audioFocus == AUDIO_FOCUSED
                && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    }

    private void hideNotification() {
        notificationHelper.killNotification();
    }

    private void initAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Publishes title, song and logo to the session; requires currentChannel to be non-null, and
     * loadImageSync blocks the calling thread while the logo loads.
     */
    private void initMediaMetaData() {
        LogHelper.i(TAG, "initMediaMetaData");
        MediaMetadataCompat.Builder mediaMetaData = new MediaMetadataCompat.Builder();
        mediaMetaData.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, lastSongInfo);
        mediaMetaData.putText(MediaMetadataCompat.METADATA_KEY_TITLE, currentChannel.name);
        // Duration -1 marks the item as a live stream with no known length.
        mediaMetaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);

        if (prefs.getBoolean("pref_lockscreen_notification", true)) {
            Bitmap art = ImageLoader.getInstance().loadImageSync(currentChannel.logo);
            if (art != null)
                mediaMetaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
        }

        // After onDestroy deactivates the session, metadata is built but no longer published.
        if (mediaSession.isActive())
            mediaSession.setMetadata(mediaMetaData.build());
    }

    /**
     * Must run before anything calls toggleMediaPlaybackState or initMediaMetaData, since both
     * read mediaSession.
     */
    private void initMediaSession() {
        mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());

        mediaSession = new MediaSessionCompat(this, "RadioService " + getPackageName(),
                mediaButtonReceiver, null);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Publishing the token is what lets MediaBrowser clients attach to this session.
        setSessionToken(mediaSession.getSessionToken());

        Context context = getApplicationContext();
        Intent intent = new Intent(context, RadioActivity.class);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code instead of creating a second one.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        Bundle extras = new Bundle();
        CarHelper.setSlotReservationFlags(extras, true, true, true);
        mediaSession.setExtras(extras);

        mediaSession.setActive(true);
        // A freshly created session advertises STOPPED, offering play and skip actions.
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    private void initRemoteControls() {

    }

    private void invalidateCaches() {
    }

    /**
     * Called on every successful start, so persisted EQ settings are applied to each new stream.
     * Band lines run from 0 to EQConfig.EQ_LINES minus 1, each defaulting to 0.
     */
    private void loadEQ() {
        for (int i = 0; i < EQConfig.EQ_LINES; i++) {

            radioPlayer.setEQParam(i, prefs.getFloat("pref_eq_param_" + i, 0.0f));
        }
        radioPlayer.getPreamp().updatePreAmp(prefs.getFloat("pref_eq_preamp", 0));
        // The same pref_eq_enabled flag switches both the preamp and the equalizer, matching
        // ACTION_CHANGE_EQ_ENABLED.
        radioPlayer.getPreamp().setUsePreamp(prefs.getBoolean("pref_eq_enabled", true));

        // line -2 is the bandwidth, line -3 the volume
        radioPlayer.setEQParam(-2, prefs.getFloat("pref_eq_bandwidth", 0));
        radioPlayer.setEQParam(-3, prefs.getFloat("pref_eq_volume", 1.0f));

        radioPlayer.getEqConfig().setUseEqualizer(prefs.getBoolean("pref_eq_enabled", true));
        radioPlayer.getEqConfig().setUseCompressor(prefs.getBoolean("pref_compressor_enabled", false));
    }

    private void loadLastChannel() {
        // Quality is read from the "Quality" preference, which handleMessage never writes.
        currentQuality = prefs.getInt("Quality", 1);
        // -1 means no channel was ever saved, so the first channel in the list is used.
        if (prefs.getInt(FIELD_CHANNEL_ID, -1) == -1)
            setCurrentChannel(RadioList.getInstance().getFirstChannel());
        else
            setCurrentChannel(RadioList.getInstance().getChannel(prefs.getInt(FIELD_CHANNEL_ID, -1)));
    }

    /**
     * PAUSED is set before stopPlayer so it takes the pause branch that keeps the service running.
     */
    private void pausePlayback(boolean ignoreTimeout) {
        playbackState = PlaybackState.PAUSED;
        stopPlayer(true, ignoreTimeout);
    }

    /**
     * Logs a SELECT_CONTENT analytics event with the channel id and name each time a stream
     * starts.
     */
    private void postChannelInfo() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentChannel.id));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentChannel.name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "station");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The field is nulled even if release throws, so the next acquireWakeLock creates a fresh
     * lock.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
            wakeLock = null;

            LogHelper.i(TAG, "Stop wakelock");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The state is set to CONNECTING first, so pending reconnects and onStartPlayback see a
     * start in progress. With no current channel, the last saved one is played.
     */
    private void resumePlayback() {
        if (currentChannel == null)
            loadLastChannel();
        playbackState = PlaybackState.CONNECTING;
        startPlayback();
    }

    /**
     * Each send method returns early without a current channel, which also keeps sendToWidget from
     * dereferencing a null channel.
     */
    private void sendBuffering(int bufferingProgress) {
        if (currentChannel == null)
            return;
        Intent intent = new Intent();
        intent.setAction(EVENT_BUFFERING);
        intent.putExtra(RadioService.FIELD_BUFFERING_PROGRESS, bufferingProgress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The progress value is used both as the playback position and the buffered position in
        // the session state.
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING, bufferingProgress, null);
    }

    private void sendStartConnecting() {
        if (currentChannel == null)
            return;
        Intent intent = new Intent();
        intent.setAction(EVENT_START_CONNECTING);
        intent.putExtra(FIELD_CHANNEL_ID, currentChannel.id);
        intent.putExtra(FIELD_RADIO_TITLE, currentChannel.name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
        sendToWidget();
    }

    private void sendStartPlay(int streamHandle) {
        if (currentChannel == null)
            return;
        Intent intent = new Intent();
        intent.setAction(EVENT_START_PLAYBACK);
        intent.putExtra(FIELD_CHANNEL_ID, currentChannel.id);
        intent.putExtra(FIELD_RADIO_TITLE, currentChannel.name);
        intent.putExtra(FIELD_STREAM_HANDLE, streamHandle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        sendToWidget();
    }

    private void sendStatus() {
        if (currentChannel == null)
            return;
        Intent intent = new Intent();
        intent.setAction(EVENT_STATUS);
        intent.putExtra(FIELD_CHANNEL_ID, currentChannel.id);
        intent.putExtra(FIELD_RADIO_TITLE, currentChannel.name);
        intent.putExtra(RadioService.FIELD_SONG_INFO, lastSongInfo);
        // FIELD_PLAYBACK is true only for PLAY, so a DUCKED stream reports false; receivers
        // needing detail read the ordinal in FIELD_PLAYBACK_STATE.
        intent.putExtra(RadioService.FIELD_PLAYBACK, playbackState == PlaybackState.PLAY);
        intent.putExtra(RadioService.FIELD_PLAYBACK_STATE, playbackState.ordinal());
        if (radioPlayer != null)
            intent.putExtra(FIELD_STREAM_HANDLE, radioPlayer.getHandle());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        sendToWidget();
    }

    private void sendStopPlay() {
        if (currentChannel == null)
            return;
        Intent intent = new Intent();
        intent.setAction(EVENT_STOP_PLAYBACK);
        intent.putExtra(FIELD_CHANNEL_ID, currentChannel.id);
        intent.putExtra(FIELD_RADIO_TITLE, currentChannel.name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        toggleMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        sendToWidget();
    }

    /**
     * Sent as an explicit broadcast to the widget provider, then refreshes the session metadata;
     * callers must ensure currentChannel is non-null.
     */
    private void sendToWidget() {
        LogHelper.i(TAG, "sendToWidget");
        Intent intent = new Intent(this, PlayWidgetProvider.class);
        intent.setAction(PlayWidgetProvider.ACTION_WIDGET_UPDATE);
        intent.putExtra(FIELD_CHANNEL_ID, currentChannel.id);
        intent.putExtra(FIELD_RADIO_TITLE, currentChannel.name);
        intent.putExtra(RadioService.FIELD_SONG_INFO, lastSongInfo);
        intent.putExtra(RadioService.FIELD_PLAYBACK_STATE, playbackState.ordinal());
        sendBroadcast(intent);
        initMediaMetaData();
    }

    /**
     * Accepts null to clear the selection; when both channels exist and their logo URLs differ
     * ignoring case, invalidateCaches runs before the swap.
     */
    private void setCurrentChannel(RadioChannel channel) {
        if (currentChannel != null && channel != null) {
            if (!currentChannel.logo.equalsIgnoreCase(channel.logo))
                invalidateCaches();
        }
        this.currentChannel = channel;
    }

    /**
     * Does nothing without a current channel; the logo is loaded synchronously on the calling
     * thread before the notification is shown.
     */
    private void showNotification(String title, String songInfo, boolean isPlaying) {
        LogHelper.i(TAG, "showNotification " + isPlaying);
        if (currentChannel != null) {
            String channelName = currentChannel.name;
            Bitmap art = ImageLoader.getInstance()
                    .loadImageSync(com.Dranetra.utils.AppUtils.getChannelLogo(currentChannel));
            notificationHelper.showNotification(channelName, title,
                    songInfo, art, mediaSession, true, isPlaying);
        }
    }

    /**
     * The counter is reset so the next manual start gets a full set of retries. The toast is
     * posted to the handler built with the service.
     */
    private void showStreamError() {
        connectionAttempts = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RadioService.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Order matters: pausedForDial is cleared and focus requested before the player starts, and
     * the wake lock is taken only after play returns without throwing.
     */
    private void startPlayback() {
        LogHelper.i(TAG, "startPlayer");
        pausedForDial.set(false);
        tryToGetAudioFocus();
        synchronized (lock) {
            try {
                // The player is created once and reused for every later stream, so its BASS
                // configuration stays fixed.
                if (radioPlayer == null)
                    radioPlayer = new RadioPlayer(this, radioEventsListener, getBassConfig());

                // Recording the channel being opened lets tryReconnect and handleMessage tell
                // whether a pending start still belongs to the selection.
                connectingChannel = currentChannel;
                String proxy = "";
                // Without the proxy preference an empty proxy string is passed; with it,
                // proxy_server is passed, defaulting to empty.
                if (!prefs.getBoolean("use_proxy", false))
                    radioPlayer.play(currentChannel.getStream(currentQuality), proxy);
                else {
                    proxy = prefs.getString("proxy_server", "");
                    radioPlayer.play(currentChannel.getStream(currentQuality), proxy);
                }
                acquireWakeLock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopIfIdle() {
        // Only a STOPPED service ends. PAUSED and DUCKED carry on, like PLAY and CONNECTING.
        if (playbackState == PlaybackState.STOPPED)
            stopSelf();
    }

    /**
     * STOPPED is set first so stopPlayer ends the service instead of just pausing.
     */
    private void stopPlayback() {
        playbackState = PlaybackState.STOPPED;
        stopPlayer(true, true);
    }

    /**
     * With stop true the player is shut down for good, either pausing or ending the service; with
     * stop false a reconnect is scheduled. Example: onError calls this with stop false, giving a
     * retry after 2000 plus a random 0 to 999 ms.
     */
    private void stopPlayer(boolean stop, boolean ignoreTimeout) {
        LogHelper.i(TAG, "stopPlayer ", stop);
        giveUpAudioFocus();
        synchronized (lock) {
            if (radioPlayer != null)
                radioPlayer.stop(ignoreTimeout);
            if (stop) {
                sendStopPlay();
                connectingChannel = null;
                // Only a pause keeps the service and updates the notification to paused; STOPPED
                // and CONNECTING, such as a retry limit reached, end the service.
                if (playbackState == PlaybackState.PAUSED) {
                    notificationHelper.updatePlayState(false);
                    releaseWakeLock();
                } else
                    stopSelf();
            } else
                tryReconnect(new Random().nextInt(1000) + RECONNECT_TIMEOUT);
        }
    }

    private void stopRemoteControls() {
    }

    /**
     * Shortcut for states that carry no progress or error message.
     */
    private void toggleMediaPlaybackState(int state) {
        toggleMediaPlaybackState(state, 0, null);
    }

    /**
     * Maps a session state to the transport actions clients may send: play while stopped, paused
     * or failed, and pause while playing, connecting or buffering. States not listed leave
     * stateObj null and publish nothing.
     */
    private void toggleMediaPlaybackState(int state, long progress, String errorString) {
        PlaybackStateCompat stateObj = null;
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                stateObj = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .build();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                stateObj = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .build();
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                stateObj = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .build();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                stateObj = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        .setState(state, progress, 1)
                        .setBufferedPosition(progress)
                        .build();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                stateObj = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .setErrorMessage(errorString)
                        .build();
                break;
        }

        // Nothing is published once the session is inactive, and an IllegalStateException from the
        // session is only printed.
        if (stateObj != null && mediaSession.isActive()) {
            try {
                mediaSession.setPlaybackState(stateObj);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each call counts one attempt. Example with the default limit of 10: calls with attempts 0 to
     * 9 each schedule a retry, and the next call shows the error and stops.
     */
    private void tryReconnect(int delay) {
        playbackState = PlaybackState.CONNECTING;
        sendStartConnecting();
        connectingChannel = currentChannel; // if the channel changes meanwhile, the reconnect is dropped
        // The keep-trying preference raises the limit from 10 to 40 attempts.
        int connectionLimit = prefs.getBoolean("pref_keep_try_reconnect", false) ?
                MAX_CONNECTION_ATTEMPTS : MIN_CONNECTION_ATTEMPTS;
        if (connectionAttempts >= connectionLimit) {
            showStreamError();
            stopPlayer(true, false);
        } else {
            connectionAttempts++;
            // The retry runs on the main handler, like every other state change. It only resumes
            // if nothing has stopped, paused or started playing in the meantime.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (playbackState == PlaybackState.CONNECTING && connectingChannel == currentChannel)
                        resumePlayback();
                }
            }, delay);
        }
    }

    private void tryToGetAudioFocus() {
        LogHelper.d(TAG, "tryToGetAudioFocus");
        // A refused request leaves audioFocus unchanged, and startPlayback continues playing
        // anyway.
        if (audioFocus != AUDIO_FOCUSED && audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            audioFocus = AUDIO_FOCUSED;
    }

    /**
     * Skip commands from the session pass a null intent; ACTION_PLAY_STREAM and the EQ actions
     * read extras, so they need a real intent.
     */
    public void handleMessage(String action, Intent intent) {
        if (action.equals(ACTION_PLAY_STREAM)) {
            // A missing channel id gives -1; a missing quality gives 1.
            int channelId = intent.getIntExtra(FIELD_CHANNEL_ID, -1);
            int quality = intent.getIntExtra(FIELD_QUALITY, 1);
            LogHelper.w(TAG, "ACTION_PLAY_STREAM ", channelId, " ", quality);
            RadioChannel channel = RadioList.getInstance().getChannel(channelId);

            // An unknown or missing channel acts as a play or stop toggle: start the current
            // channel, or the first one, when idle, and stop when playing or connecting.
            if (channel == null) {
                if (playbackState != PlaybackState.PLAY && playbackState != PlaybackState.CONNECTING) {
                    if (currentChannel != null)
                        resumePlayback();
                    else {
                        setCurrentChannel(RadioList.getInstance().getFirstChannel());
                        currentQuality = quality;
                        resumePlayback();
                    }
                } else
                    stopPlayback();
            } else {
                // Asking again for the channel and quality already playing turns playback off;
                // clearing the channel makes the next resume reload the saved one.
                if (currentChannel != null && currentChannel.id == channel.id
                        && playbackState == PlaybackState.PLAY
                        && currentQuality == quality) {
                    stopPlayback();
                    setCurrentChannel(null);
                } else if (channel == currentChannel && channel == connectingChannel &&
                        playbackState == PlaybackState.CONNECTING) {
                    // Asking again for the channel that is still connecting cancels that
                    // connection the same way.
                    stopPlayback();
                    setCurrentChannel(null);
                } else {
                    // Any other request switches channel and quality and starts connecting.
                    setCurrentChannel(channel);
                    currentQuality = quality;
                    resumePlayback();
                }
            }
        } else if (action.equals(ACTION_PLAY_NEXT_STREAM)) {
            // With no current channel the neighbour of id 0 is used; a null result stops playback.
            setCurrentChannel(RadioList.getInstance().getNextChannel(
                    currentChannel != null ? currentChannel.id : 0));
            if (currentChannel != null) {
                resumePlayback();
            } else {
                stopPlayback();
            }
        } else if (action.equals(ACTION_PLAY_PREV_STREAM)) {
            setCurrentChannel(RadioList.getInstance().getPrevChannel(
                    currentChannel != null ? currentChannel.id : 0));
            if (currentChannel != null) {
                resumePlayback();
            } else {
                stopPlayback();
            }
        } else if (action.equals(ACTION_STOP_PLAYBACK)) {
            stopPlayback();
            stopIfIdle();
        } else if (action.equals(ACTION_PAUSE_PLAYBACK)) {
            pausePlayback(true);
        } else if (action.equals(ACTION_SEND_STATUS)) {
            // Status, EQ and compressor actions can start the service just to be handled.
            // stopIfIdle lets it end again when it is STOPPED.
            if (currentChannel != null)
                sendStatus();
            stopIfIdle();
        } else if (action.equals(ACTION_AUTOSTART)) {
            // Autostart never interrupts an active, connecting or paused session, so it only
            // starts from STOPPED or DUCKED.
            if (playbackState == PlaybackState.PLAY || playbackState == PlaybackState.CONNECTING
                    || playbackState == PlaybackState.PAUSED)
                return;
            resumePlayback();
        } else if (action.equals(ACTION_CHANGE_EQ_PARAM)) {
            // A missing line gives band 0 and a missing gain gives 0.0; the change is applied only
            // to an existing player and is not saved here.
            int line = intent.getIntExtra(FIELD_EQ_LINE, 0);
            float gain = intent.getFloatExtra(FIELD_EQ_GAIN, 0.0f);
            if (radioPlayer != null)
                radioPlayer.setEQParam(line, gain);
            stopIfIdle();
        } else if (action.equals(ACTION_CHANGE_EQ_ENABLED)) {
            if (radioPlayer != null) {
                // A missing extra means enabled, for both the equalizer and the preamp.
                radioPlayer.getEqConfig().setUseEqualizer(intent.getBooleanExtra(FIELD_ENABLED, true));
                radioPlayer.getPreamp().setUsePreamp(intent.getBooleanExtra(FIELD_ENABLED, true));
            }
            stopIfIdle();
        } else if (action.equals(ACTION_CHANGE_COMPRESSOR_ENABLED)) {
            if (radioPlayer != null) {
                radioPlayer.getEqConfig().setUseCompressor(intent.getBooleanExtra(FIELD_ENABLED, true));
            }
            stopIfIdle();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogHelper.d(TAG, "onAudioFocusChange. focusChange=", focusChange);
        switch (focusChange) {
            // Regaining focus restores full volume and ends a DUCKED state. It also resumes any
            // PAUSED state, including one paused by the user.
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocus = AUDIO_FOCUSED;

                radioPlayer.setVolume(VOLUME_NORMAL);
                if (playbackState == PlaybackState.PAUSED)
                    resumePlayback();
                else if (playbackState == PlaybackState.DUCKED)
                    playbackState = PlaybackState.PLAY;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // any transient loss is handled by ducking
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                // Full loss gives AUDIO_NO_FOCUS_NO_DUCK; both transient kinds give
                // AUDIO_NO_FOCUS_CAN_DUCK.
                audioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

                if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                    playbackState = PlaybackState.DUCKED;
                    radioPlayer.setVolume(VOLUME_DUCK);
                } else {
                    // By default a full loss keeps playing at the current volume; only with
                    // pref_pause_on_lost_audio_focus does it pause.
                    if (prefs.getBoolean("pref_pause_on_lost_audio_focus", false))
                        pausePlayback(false);
                }

                break;
            default:
                LogHelper.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ",
                        focusChange);
                break;
        }
    }

    @Override
    public void onCall() {
        callDetect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "onCreate");
        notificationHelper = new NotificationHelper(this);

        prefs = Prefs.getPrefs(this);
        initAnalytics();
        callListener = new CallListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

        initMediaSession();

        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        headsetIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once; this is the first unplugged event that headsetListener skips.
        registerReceiver(headsetListener, headsetIntentFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initRemoteControls();
        sendStatus();
        loadLastChannel();
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        unregisterReceiver(headsetListener);
        if (radioPlayer != null)
            radioPlayer.release();
        try {
            if (telephonyManager != null)
                telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseWakeLock();
        mediaSession.setActive(false);
        mediaSession.release();
        invalidateCaches();
        stopRemoteControls();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        LogHelper.d(TAG, "onGetRoot");
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onIdle() {
        LogHelper.e(TAG, "onIdle");
        if (pausedForDial.get())
            resumePlayback();
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogHelper.d(TAG, "onLoadChildren");
        // The channel list is built from RadioList using the service resources.
        if (parentId.equals(ROOT_ID))
            result.sendResult(RadioList.getInstance().getMediaChildren(parentId, getResources()));
    }

    @Override
    public void onOffHook() {
        callDetect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null)
            return Service.START_NOT_STICKY;

        LogHelper.i(TAG, "onStartCommand ", intent.getAction());
        Crashlytics.log("onStartCommand " + intent.getAction());

        notificationHelper.checkForeground();
        handleMessage(intent.getAction(), intent);
        return Service.START_STICKY;
    }

    /**
     * Builds "artist - title", or just the artist when the title is empty; for example artist "A"
     * and title "B" give "A - B", and an empty title gives "A".
     */
    public void playerReceiveSongTitle(String artist, String title) {
        lastSongInfo = artist + (TextUtils.isEmpty(title) ? "" : " - " + title);
        sendSongName(lastSongInfo);
        showNotification(artist, title, true);
    }

    /**
     * Also stores the text so later status broadcasts and metadata repeat it; returns without a
     * channel or text.
     */
    protected void sendSongName(String songInfo) {
        if (currentChannel == null || songInfo == null)
            return;
        lastSongInfo = songInfo;
        Intent intent = new Intent();
        intent.setAction(EVENT_SONG_INFO);
        intent.putExtra(FIELD_SONG_INFO, songInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        sendToWidget();
    }

    /**
     * Ordinals are broadcast as FIELD_PLAYBACK_STATE (STOPPED 0, PLAY 1, DUCKED 2, PAUSED 3,
     * CONNECTING 4), so reordering changes what receivers see.
     */
    public enum PlaybackState {STOPPED, PLAY, DUCKED, PAUSED, CONNECTING}
}
