package com.Dranetra.radio.media;

/**
 * Events of a RadioPlayer: those of its connecting worker arrive on the main thread in the order
 * they happen; onStopPlayback and onReleased arrive on the thread that called stop or release.
 */
public interface RadioPlayerEventListener {
    void onStartConnecting();

    void onInitCompleted();

    void onStartPlayback(int handle);

    void onStopPlayback();

    void onComplete();

    void onMetaInfo(String artist, String title);

    void onError(int errorCode);

    void onReleased();

    void onBuffering(int percent);

    void onBufferStatus(int percent);
}
