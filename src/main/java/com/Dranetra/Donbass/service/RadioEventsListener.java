/*
 * Callbacks through which a receiver of radio service events learns of playback start and stop,
 * song info, connecting, status and buffering.
 */
package com.Dranetra.Donbass.service;

public interface RadioEventsListener {
    void onStartPlayback(int channelId, int streamHandle, String radioTitle);

    void onStopPlayback(int channelId, String radioTitle, boolean isPlaybackError);

    void onSongInfo(int channelId, String radioTitle, String songInfo);

    void onStartConnecting(int channelId, String radioTitle);

    void onLastStatus(boolean playback, int channelId, int streamHandle, String radioTitle, String songInfo);

    void onBuffering(int percents);

    void onBufferStatus(int percents);
}
