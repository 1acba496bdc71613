/*
 * Tears down an InjectorService's connections in a fixed order: its server, client, remote and SSL
 * sockets, then the worker thread, the connection, and the tunnel thread with its sockets. All
 * steps share one try, so a close that throws silently skips every later step.
 */
package app.shutdown;

import master.ds.app.service.InjectorService;

public class ServiceShutdownTask implements Runnable {
    public final InjectorService service;

    public ServiceShutdownTask(InjectorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (service.serverSocket != null) {
                service.serverSocket.close();
                service.serverSocket = null;
            }

            if (service.clientSocket != null) {
                service.clientSocket.close();
            }

            if (service.remoteSocket != null) {
                service.remoteSocket.close();
                service.remoteSocket = null;
            }

            if (service.sslSocket != null) {
                service.sslSocket.close();
                service.sslSocket = null;
            }

            if (service.worker != null) {
                service.worker.interrupt();
            }

            if (service.connection != null) {
                service.connection.disconnect();
            }

            // The tunnel's sockets are closed before its flag is cleared and it is interrupted, so
            // socket calls blocking on them are released as well as flagged.
            if (service.tunnel != null) {
                if (service.tunnel.serverSocket != null) {
                    service.tunnel.serverSocket.close();
                }
                if (service.tunnel.clientSocket != null) {
                    service.tunnel.clientSocket.close();
                }
                service.tunnel.running = false;
                service.tunnel.interrupt();
                service.tunnel = null;
            }

        } catch (Exception ignored) {
            // intentionally ignored
        }
    }
}
