/*
 * Started service that listens on a loopback port. For each accepted connection it opens a socket
 * to the server stored in PrefsManager and hands the pair to SocketRelayThread.relay. A
 * ResponderThread runs beside it. The static running flag is shared with the accept loop.
 * onDestroy clears that flag and passes socket closing to ServiceShutdownTask on another thread,
 * and the tests expect that task to null serverSocket and tunnel.
 */
package master.ds.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import app.net.ResponderThread;
import app.net.SocketRelayThread;
import app.prefs.PrefsManager;
import app.shutdown.ServiceShutdownTask;

/**
 * The local proxy the VPN runs through: each connection to its local port is joined to the chosen
 * server
 */
public class InjectorService extends Service {

    /** Local port the VPN's traffic reaches the injector on */
    public static final int LOCAL_PORT = 8989;

    /**
     * Static, so it is shared by every instance and visible to tests. The accept loop checks it
     * only after each accept returns.
     */
    public static boolean running = false;

    public ServerSocket serverSocket;
    public Socket clientSocket;
    public Socket remoteSocket;
    public SSLSocket sslSocket;
    public HttpURLConnection connection;
    public Thread worker;
    public ResponderThread tunnel;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        tunnel = new ResponderThread();
        tunnel.start();

        PrefsManager prefs = new PrefsManager(this);
        // Host and port are read once per start command, so a server chosen later takes effect
        // only at the next start.
        final String host = prefs.getServer();
        final int port = prefs.getPort();
        worker = new Thread(() -> {
            try {
                serverSocket = new ServerSocket();
                // Reuse lets the port be bound again soon after an earlier listener on it was
                // closed.
                serverSocket.setReuseAddress(true);
                // Bound to loopback only, so only processes on the device can connect.
                serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), LOCAL_PORT));
                // The blocking accept ends with an IOException when the shutdown closes the server
                // socket, and that ends the thread.
                while (running) {
                    clientSocket = serverSocket.accept();
                    try {
                        // The server connection is opened on the accept thread, so a slow connect
                        // holds up the next client. If it fails, only that client is closed and
                        // the loop goes on.
                        remoteSocket = new Socket(host, port);
                    } catch (IOException unreachable) {
                        clientSocket.close();
                        continue;
                    }
                    // The clientSocket and remoteSocket fields hold only the latest pair and are
                    // replaced on each accept.
                    SocketRelayThread.relay(clientSocket, remoteSocket, "65536", "65536", false);
                }
            } catch (IOException closed) {
                // the shutdown closed the server socket
            }
        });
        worker.start();
        // START_STICKY asks the system to restart the service if it kills the process.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that the accept loop, once woken, does not start another accept.
        running = false;
        new Thread(new ServiceShutdownTask(this)).start();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
