/*
 * Robolectric tests that run the injector on real loopback sockets. They check that it relays data
 * both ways, that it shuts down fully, and that ResponderThread closes a connection after one
 * line. Background threads are waited on by polling with await, which fails after five seconds.
 * The @After hook destroys any service still running and waits for its sockets to be released, so
 * the fixed local port is free for the next test.
 */
package master.ds.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.net.ResponderThread;
import app.prefs.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class InjectorServiceTest {

    private ServiceController<InjectorService> controller;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms. The assertion inside the loop fails the test once five seconds pass
        // without the condition becoming true.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private InjectorService start(int serverPort) throws InterruptedException {
        // The server is stored before the service starts, because onStartCommand reads it only
        // once.
        new PrefsManager(RuntimeEnvironment.getApplication()).setServer("127.0.0.1", serverPort);
        controller = Robolectric.buildService(InjectorService.class).create().startCommand(0, 1);
        InjectorService service = controller.get();
        // Returns only after the worker has bound the local port, so clients can connect straight
        // away.
        await(() -> service.serverSocket != null && service.serverSocket.isBound());
        return service;
    }

    @After
    public void stop() throws InterruptedException {
        if (controller == null) return;
        InjectorService service = controller.get();
        // A test that has already destroyed the service has cleared running, so destroy is not
        // called twice.
        if (InjectorService.running) controller.destroy();
        await(() -> service.serverSocket == null && service.tunnel == null);
    }

    @Test
    public void relaysARequestToTheServerAndItsAnswerBack() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the one relayed
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            start(server.getLocalPort());
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), InjectorService.LOCAL_PORT)) {
                client.setSoTimeout(5000);
                // The server's backlog holds the injector's connection until accept, so writing
                // the request first still works.
                client.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes());
                try (Socket remote = server.accept()) {
                    remote.setSoTimeout(5000);
                    // The request line reaching the server checks the client-to-server direction;
                    // the reply line reaching the client checks the other.
                    assertEquals("GET / HTTP/1.1",
                            new BufferedReader(new InputStreamReader(remote.getInputStream())).readLine());
                    remote.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                    assertEquals("HTTP/1.1 200 OK",
                            new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                    // when the client leaves, the relay closes the server's connection too
                    client.close();
                    assertEquals(-1, remote.getInputStream().read());
                }
            }
        }
    }

    @Test
    public void destroyClosesTheSocketsAndStopsTheResponder() throws Exception {
        // Port 1 is only stored; no client connects, so it is never dialled.
        InjectorService service = start(1);
        ServerSocket listener = service.serverSocket;
        ResponderThread responder = service.tunnel;
        // Waits for the responder to bind, so the test can later check that its socket was closed.
        await(() -> responder.serverSocket != null && responder.serverSocket.isBound());

        controller.destroy();
        // running is cleared synchronously in onDestroy, before the shutdown thread finishes.
        assertFalse(InjectorService.running);
        await(() -> service.serverSocket == null && service.tunnel == null);
        assertTrue(listener.isClosed());
        assertTrue(responder.serverSocket.isClosed());
        assertFalse(responder.running);
        // Joins are bounded, so a thread that never ends fails the test instead of hanging it.
        responder.join(5000);
        assertFalse(responder.isAlive());
        service.worker.join(5000);
        assertFalse(service.worker.isAlive());
    }

    @Test
    public void responderAnswersALineAndClosesTheConnection() throws Exception {
        ResponderThread responder = new ResponderThread();
        responder.start();
        await(() -> responder.serverSocket != null && responder.serverSocket.isBound());
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), responder.serverSocket.getLocalPort())) {
            client.setSoTimeout(5000);
            OutputStream out = client.getOutputStream();
            // The request line ends in CRLF so the responder reads it as one complete line.
            out.write("CONNECT host:443 HTTP/1.1\r\n".getBytes());
            out.flush();
            // the reply is a hidden (empty) text; then the connection ends
            assertEquals(-1, client.getInputStream().read());
        } finally {
            // Done in finally so the responder thread is stopped even when an assertion fails.
            responder.running = false;
            responder.serverSocket.close();
        }
        responder.join(5000);
        assertFalse(responder.isAlive());
    }
}
