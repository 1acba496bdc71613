/*
 * Copies bytes between two sockets, with one thread per direction, started as a pair by relay. The
 * client-to-remote direction passes data through unchanged. The reverse direction checks the first
 * line of each read chunk and replaces the chunk with a fixed reply when that line carries a
 * non-200 status. When either direction ends or fails it closes both sockets, which makes the
 * other direction's read fail and end it too.
 */
package app.net;

import common.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelayThread extends Thread {
    public Socket inSocket;
    public Socket outSocket;
    public boolean fromClient;
    public String requestBufferSize = Strings.get("", "");
    public String responseBufferSize = Strings.get("", "");

    public SocketRelayThread(Socket inSocket,
                             Socket outSocket,
                             boolean fromClient,
                             String requestBufferSize,
                             String responseBufferSize,
                             boolean ignored) {
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.fromClient = fromClient;
        this.requestBufferSize = requestBufferSize;
        this.responseBufferSize = responseBufferSize;
    }

    public static void relay(Socket inSocket, Socket outSocket,
                             String requestBufferSize, String responseBufferSize,
                             boolean flag) {
        // The first thread reads from inSocket toward outSocket and uses the request size; the
        // second runs the other way and uses the response size.
        new SocketRelayThread(inSocket, outSocket, true, requestBufferSize, responseBufferSize, flag).start();
        new SocketRelayThread(outSocket, inSocket, false, requestBufferSize, responseBufferSize, flag).start();
    }

    @Override
    public final void run() {
        // Parsed outside the try, so a non-numeric size ends the thread before any socket is
        // touched.
        int bufSize = Integer.parseInt(fromClient ? requestBufferSize : responseBufferSize);
        byte[] buffer = new byte[bufSize];
        try {
            InputStream in = inSocket.getInputStream();
            OutputStream out = outSocket.getOutputStream();

            int len;

            while ((len = in.read(buffer)) != -1) {
                try {
                    String data = new String(buffer, 0, len);

                    if (!fromClient) {
                        // Only the first line of this chunk is examined, and a chunk with no CRLF
                        // counts as a single line.
                        String[] lines = data.split("\r\n");
                        if (lines[0].startsWith(Strings.get("", ""))) {
                            // status line of the remote response: code at 9..12, message after 13
                            String statusLine = lines[0];
                            Strings.get("",
                                    "");
                            // A line shorter than 12 characters, or one without digits at these
                            // positions, throws and closes both sockets through the catch below.
                            int statusCode = Integer.parseInt(statusLine.substring(9, 12));
                            // Capped at the line length, so a line of exactly 12 characters yields
                            // an empty message instead of throwing.
                            String statusMsg = statusLine.substring(Math.min(13, statusLine.length()));

                            String.format(Strings.get("",
                                            ""),
                                    String.valueOf(statusCode), statusMsg);

                            // For a non-200 code the whole chunk is replaced by the fixed reply,
                            // dropping any data after the status line in that chunk.
                            if (statusCode != 200) {
                                out.write(Strings.get("",
                                        "").getBytes());
                            } else {
                                out.write(buffer, 0, len);
                            }
                        } else {
                            out.write(buffer, 0, len);
                        }
                    } else {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                } catch (Exception ignored) {
                    try {
                        if (inSocket != null) inSocket.close();
                        if (outSocket != null) outSocket.close();
                    } catch (IOException ignored2) {}
                    return;
                } catch (Throwable ignored) {
                    try {
                        if (inSocket != null) inSocket.close();
                        if (outSocket != null) outSocket.close();
                    } catch (IOException ignored2) {}
                }
            }

            // one side ended: close both so that the other relay ends too
            inSocket.close();
            outSocket.close();
        } catch (Exception ignored) {
        }
    }
}
