/*
 * Callbacks that bracket one recording of a stream to a file.
 */
package com.Dranetra.Donbass.service;

public interface RecordingListener {
    public void onRecordingStart(String url, String path);
    public void onRecordingStop(String url, String path, int downloaded, boolean isError);
}
