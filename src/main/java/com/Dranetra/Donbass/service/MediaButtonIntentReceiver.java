/*
 * Handles media button broadcasts by mapping the key code of the event to a RadioHelper call. Key
 * codes not listed in the switch are ignored.
 */
package com.Dranetra.Donbass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.Dranetra.utils.LogHelper;

/**
 * Media buttons of headsets and the media session: play, pause and the headset hook toggle
 * playback, next and previous change the station, stop stops.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
            return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down half of a press acts, so one press triggers once rather than twice for
        // down and up.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
            return;
        LogHelper.i(TAG, "media button ", event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                RadioHelper.playStream(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                RadioHelper.playNextStation(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                RadioHelper.playPrevStation(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                RadioHelper.stopPlayback(context, true);
                break;
        }
    }
}
