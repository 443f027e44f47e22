/*
 * Runs StreamRecorder against a local IcyStreamServer through one shared listener. The listener
 * counts down a latch when recording starts and another when it stops, and it keeps the byte count
 * and error flag that the stop callback reports. Each test starts a recording and waits up to five
 * seconds for the stop callback. It then checks the start latch, the bytes, the error flag and,
 * where relevant, the length of the written file.
 */
package com.Dranetra.Donbass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamRecorderTest {
    /**
     * Lives under the application cache dir; JUnit makes a fresh instance per test, so every field
     * here starts anew for each test.
     */
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "records/stream.mp3");
    private final StreamRecorder recorder = new StreamRecorder();
    /**
     * Single-count latches: await returns true only once the matching callback has fired.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    /**
     * Starts at -1 so an assertion can tell whether onRecordingStop ever ran.
     */
    private int downloaded = -1;
    private boolean error;

    private void record(String url) {
        record(url, false);
    }

    /**
     * The stop callback writes downloaded and error before countDown, so a test that has returned
     * from a successful stopped.await reads their final values.
     */
    private void record(String url, boolean separateTracks) {
        recorder.startRecording(url, file.getPath(), separateTracks, new RecordingListener() {
            @Override
            public void onRecordingStart(String url, String path) {
                started.countDown();
            }

            @Override
            public void onRecordingStop(String url, String path, int bytes, boolean isError) {
                downloaded = bytes;
                error = isError;
                stopped.countDown();
            }
        });
    }

    @Test
    public void recordsTheWholeStream() throws Exception {
        try (IcyStreamServer server = new IcyStreamServer(false)) {
            record(server.url());
            // The wait happens inside the try so the server stays open for the whole recording and
            // is closed only afterwards.
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        }
        assertEquals(0, started.getCount());
        assertEquals(IcyStreamServer.AUDIO_BYTES, downloaded);
        assertFalse(error);
        // The file on disk must hold exactly the reported bytes, so nothing read was dropped or
        // duplicated.
        assertEquals(IcyStreamServer.AUDIO_BYTES, file.length());
    }

    @Test
    public void separateTracksWithoutMetadataInterval() throws Exception {
        try (IcyStreamServer server = new IcyStreamServer(false)) {
            record(server.url(), true);
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        }
        assertEquals(IcyStreamServer.AUDIO_BYTES, downloaded);
        assertFalse(error);
    }

    @Test
    public void separateTracksPastTheFirstMetadataInterval() throws Exception {
        try (IcyStreamServer server = new IcyStreamServer(false)) {
            // Set before record so the flag is in place before the recorder connects.
            server.sendMeta = true;
            record(server.url(), true);
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        }
        assertTrue(downloaded > IcyStreamServer.AUDIO_BYTES);
        assertFalse(error);
    }

    @Test
    public void stopRecordingEndsAnEndlessStream() throws Exception {
        try (IcyStreamServer server = new IcyStreamServer(true)) {
            record(server.url());
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // Gives the stream time to deliver data so that downloaded ends above zero.
            Thread.sleep(200);
            recorder.stopRecording();
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        }
        assertTrue(downloaded > 0);
        assertFalse(error);
        // Stopping by hand must still leave the file matching the reported count.
        assertEquals(downloaded, file.length());
    }

    @Test
    public void refusedStreamReportsAnError() throws Exception {
        record(IcyStreamServer.refusedUrl());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // The start latch is untouched, so onRecordingStart never fired for a refused connection,
        // yet the stop callback still did, with 0 bytes and the error flag set.
        assertEquals(1, started.getCount());
        assertEquals(0, downloaded);
        assertTrue(error);
    }
}
