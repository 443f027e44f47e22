/*
 * Records an HTTP audio stream to a file on a background thread. startRecording opens the
 * connection, reads the icy-metaint header if present, copies the body in 128-byte chunks to the
 * file, and reports the start and the end to a RecordingListener. A shared AtomicBoolean lets
 * stopRecording end the copy loop from another thread, and the worker sets it again when it
 * finishes.
 */
package com.Dranetra.Donbass.service;

import android.os.Build;
import android.util.Log;

import com.Dranetra.utils.ArraysUtils;
import com.Dranetra.utils.FileUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamRecorder {

    /**
     * While true, log writes each non-null message to Logcat.
     */
    static boolean inDebug = true;
    /**
     * Starts true, meaning idle. startRecording clears it and the worker sets it back when it
     * ends, so isStopRecording reads true once a recording has finished or been stopped.
     */
    private final AtomicBoolean stopRecord = new AtomicBoolean(true);
    static String tag = "StreamRecorder";

    public static void log(String msg) {
        if (inDebug &&  msg != null)
            Log.i(tag, msg);
    }

    /**
     * Reads byte by byte: byte number offset+1 gives the block count, and the bytes after it up to
     * offset+packetLength-1 are collected as characters, with zeros skipped. For example, with
     * offset 0 and a count byte of 2, packetLength is 32, characters come from bytes 2 to 31, the
     * loop ends after byte 32, and 32 is returned. End of stream stops the loop early.
     */
    private int readMetadata(int offset, InputStream in) throws IOException {

        StringBuilder metaData = new StringBuilder();

        // The byte right after the offset holds the metadata length in 16-byte blocks
        int packetLength = 4080;
        int c;
        int i = 0;
        do {
            c = in.read();
            if (c == -1) {
                break;
            }
            i++;
            if (i == offset + 1)
                packetLength= c * 16;
            boolean inData = i > offset + 1 && i < offset + packetLength;
            if (inData) {
                if (c == 0) {
                    continue;
                }
                metaData.append((char)c);
            }

        } while (i <= offset + packetLength);

        Map<String, String> meta = IcyStreamMeta.parseMetadata(metaData.toString());
        System.out.println(meta.values());
        return i;
    }

    public boolean isStopRecording() {
        return stopRecord.get();
    }

    /**
     * Runs the download on a new thread and returns at once, so listener callbacks come from that
     * thread. The file at filepath is overwritten, not appended to.
     */
    public void startRecording(final String url, final String filepath, final boolean separateTracks, final RecordingListener listener) {
        stopRecord.set(false);


        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("startRecording");
                    InputStream input = null;
                    HttpURLConnection urlConnection = null;
                    URL urlObj = new URL(url);

                    // Uses OkHttp's URL factory on API 15 and later, and a plain HttpURLConnection
                    // otherwise.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        OkHttpClient client = new OkHttpClient();
                        OkUrlFactory factory = new OkUrlFactory(client);
                        urlConnection = factory.open(urlObj);
                    } else {
                        urlConnection = (HttpURLConnection) urlObj.openConnection();
                    }


                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(5 * 1000);
                    urlConnection.setRequestProperty("Accept", null);
                    urlConnection.connect();
                    input = urlConnection.getInputStream();
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    int metaint = 0;

                    // icy-metaint gives the number of audio bytes between metadata blocks; without
                    // the header, metaint stays 0. A non-numeric value throws and ends in the
                    // error callback.
                    if (headers.containsKey("icy-metaint")) {
                        metaint = Integer.parseInt(headers.get("icy-metaint").get(0));
                        log("metaDataOffset " + metaint);

                    } else {
                        log("Headers are sent within a stream");
                    }

                    FileUtils.checkDir(filepath);
                    File loadedFile = new File(filepath);
                    FileOutputStream writer = new FileOutputStream(loadedFile, false);

                    byte[] data = new byte[128];
                    int bytesRead;
                    int downloadedAfterHeaders = 0;
                    int lastMetadataPos = 0;

                    listener.onRecordingStart(url, filepath);

                    // A read of 0 or -1 ends the loop. The stop flag is checked after each read,
                    // so the chunk read when stop is requested is not written.
                    while ((bytesRead = input.read(data)) > 0) {
                        if (isStopRecording())
                            break;
                        downloadedAfterHeaders += bytesRead;
                        if (!separateTracks)  {
                            writer.write(data, 0, bytesRead);
                            continue;
                        }
                        // For example, with metaint 8192, lastMetadataPos 0 and 8190 bytes so far,
                        // a 128-byte read makes the total 8318. That gives remainder 126,
                        // readBytes 2 and lastMetadataPos 8192, and the bytes from index 2 of data
                        // onward are taken and logged.
                        if (metaint > 0 && downloadedAfterHeaders > lastMetadataPos + metaint) {
                            int remainder = downloadedAfterHeaders - (lastMetadataPos + metaint);
                            int readBytes = bytesRead - remainder;
                            lastMetadataPos = downloadedAfterHeaders / metaint * metaint;

                            byte [] remainderBytes = ArraysUtils.getSubArray(data, readBytes, bytesRead - readBytes);

                            log("downloaded " + downloadedAfterHeaders);
                            log("this meta " + lastMetadataPos);
                            log(new String(remainderBytes));
                        }
                    }
                    writer.close();
                    input.close();
                    urlConnection.disconnect();
                    // An empty recording leaves no file behind, but the listener still gets
                    // onRecordingStop with 0 bytes and isError false.
                    if (downloadedAfterHeaders == 0)
                        loadedFile.delete();
                    else log("recorded " + downloadedAfterHeaders);

                    listener.onRecordingStop(url, filepath, downloadedAfterHeaders, false);

                } catch (Exception e) {
                    // Any failure, including a connect timeout after 5 seconds or a missing
                    // listener, reports 0 bytes with isError true.
                    e.printStackTrace();

                    listener.onRecordingStop(url, filepath, 0, true);
                }
                // Runs after both the success and the error path, so the flag always returns to
                // stopped.
                stopRecording();
            }
        });
        mThread.start();
    }

    /**
     * Only sets the flag; the worker notices it after its next read returns.
     */
    public void stopRecording() {
        stopRecord.set(true);
    }
}
