package com.Dranetra.radio.media;

/**
 * Events of a RadioPlayer, delivered on the main thread in the order they happen.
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
