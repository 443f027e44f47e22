/*
 * Builds an RSS 2.0 body once from the given titles, one item per title. A daemon thread then
 * accepts connections one at a time, skips each request's headers and writes a fixed HTTP/1.0
 * response carrying that body.
 */
package com.Dranetra.Donbass.ui;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves one RSS document to every request, on 127.0.0.1 until closed.
 */
class RssServer implements Closeable {
    private final ServerSocket serverSocket;
    final String url;

    RssServer(String... titles) throws IOException {
        // Port 0 lets the system choose a free port; backlog is 10.
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        url = "http://127.0.0.1:" + serverSocket.getLocalPort() + "/rss.xml";
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>Test feed</title><link>" + url + "</link><description>Test</description>");
        for (int i = 0; i < titles.length; i++) {
            // Item i links to url?a=i, so for titles ("First", "Second") the second links to ?a=1.
            // Its description holds an escaped <p> paragraph naming the title.
            rss.append("<item><title>").append(titles[i]).append("</title><link>").append(url).append("?a=").append(i)
                    .append("</link><description>&lt;p&gt;Text of ").append(titles[i]).append("&lt;/p&gt;</description></item>");
        }
        // Encoded once, so Content-Length counts UTF-8 bytes rather than characters.
        final byte[] body = rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                // Errors on a single connection are ignored. After close(), accept throws and the
                // isClosed check ends the loop.
                try (Socket socket = serverSocket.accept()) {
                    // A client that never ends its headers cannot block the loop for more than
                    // five seconds.
                    socket.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line = in.readLine();
                    // Reads up to the blank line or end of stream; the request line is never
                    // checked, so any path gets the same feed.
                    while (line != null && !line.isEmpty()) {
                        line = in.readLine();
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/rss+xml; charset=UTF-8\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        });
        // Daemon, so a server left open does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
