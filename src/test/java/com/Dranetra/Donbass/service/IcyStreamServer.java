/*
 * Serves a fake internet-radio stream on a random loopback port for the service tests. The
 * constructor binds the port and starts a daemon thread that accepts connections, counts them in
 * requests and serves each on its own thread. close() shuts the server socket, which makes the
 * blocked accept throw and ends the accept loop; already running serving threads finish on their
 * own.
 */
package com.Dranetra.Donbass.service;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A shoutcast-like stream on 127.0.0.1: 128 kbit/s, four blocks of META_INT audio bytes, each
 * followed by a metadata block (only for clients that ask with "Icy-MetaData: 1") that holds the
 * two TITLES and then nothing, then it closes. An endless server keeps sending audio until the
 * client leaves or ten seconds pass. With sendMeta set, every client gets the metadata.
 */
class IcyStreamServer implements Closeable {
    static final int META_INT = 4000;
    static final int AUDIO_BYTES = 4 * META_INT;
    static final String[] TITLES = {"Artist One - First Song", "Artist Two - Second Song"};
    /**
     * Incremented once per accepted connection, so tests can see how often a client reconnected.
     */
    final AtomicInteger requests = new AtomicInteger();
    /**
     * Written by test threads and read by serving threads at connection start, hence volatile.
     */
    volatile boolean sendMeta;
    private final ServerSocket server;
    private final boolean endless;

    IcyStreamServer(boolean endless) throws IOException {
        this.endless = endless;
        // Port 0 lets the system pick a free port; url() reads it back.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::accept, "IcyStreamServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Binds a free port and closes it on leaving the try block, so the returned URL points at a
     * port with nothing listening and connections to it are refused.
     */
    static String refusedUrl() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/stream";
        }
    }

    String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream";
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                requests.incrementAndGet();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket; OutputStream out = client.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            // Copied once per connection, so changing sendMeta affects only later clients.
            boolean meta = sendMeta;
            // Reads request header lines up to the blank line that ends them; a line must equal
            // "Icy-MetaData: 1" apart from case to enable metadata.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                meta |= line.equalsIgnoreCase("Icy-MetaData: 1");
            // icy-metaint is sent only when metadata will be interleaved, telling the client how
            // many audio bytes come between metadata blocks.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-br: 128\r\n"
                    + (meta ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            byte[] audio = new byte[META_INT];
            long end = System.currentTimeMillis() + 10000;
            // A finite server writes exactly four blocks, AUDIO_BYTES in all; an endless one loops
            // until ten seconds pass, pausing 20 ms per block.
            for (int block = 0; endless ? System.currentTimeMillis() < end : block < 4; block++) {
                out.write(audio);
                if (meta)
                    out.write(block < TITLES.length ? metaBlock(TITLES[block]) : new byte[1]);
                if (endless)
                    Thread.sleep(20);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static byte[] metaBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        // The text is padded with zeros to a multiple of 16 behind a length byte counting 16-byte
        // units: "StreamTitle='Artist One - First Song';" is 38 bytes, rounded to 48, so the block
        // is 49 bytes with a length byte of 3.
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
