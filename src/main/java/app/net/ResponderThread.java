/*
 * Runs a minimal TCP responder on a port the system chooses. Each accepted connection gets a fixed
 * reply once it sends a line, or once reading from it fails, and is then closed. Connections are
 * served one at a time on this thread, and the loop repeats while running is set.
 */
package app.net;

import common.Strings;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ResponderThread extends Thread
 {
  public ServerSocket serverSocket;
  public Socket clientSocket;
  public boolean running = true;

   @Override public void run() {
      try {
          serverSocket = new ServerSocket();
          serverSocket.setReuseAddress(true);
          // Port 0 lets the system pick a free port, which is logged below.
          serverSocket.bind(new InetSocketAddress(0));

          Log.i(
                  Strings.get("", ""), // tag
                  Strings.get("", "")
          + serverSocket.getLocalPort() // port
          );

        // Clearing running ends the loop only after the blocking accept returns.
        while (running) {
         try {
          clientSocket = serverSocket.accept();
          BufferedReader inReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
          // answer the first line with a fixed reply and close the connection
          while (inReader.readLine() != null) {
           OutputStream o = clientSocket.getOutputStream();
           String output = Strings.get("",
                   "");
           o.write(output.getBytes()); o.flush();
           if (!clientSocket.isClosed()) clientSocket.close();
          }
          if (!clientSocket.isClosed()) clientSocket.close();
         }
         catch (Exception e) {
           try {
            OutputStream o = clientSocket.getOutputStream();
            String output = Strings.get("",
                    "");
            o.write(output.getBytes()); o.flush();
            if (!clientSocket.isClosed()) clientSocket.close();
           }
           catch (Exception ignored) { }
         }
        }
      }
      catch (Exception e) {
       Log.i(Strings.get("", ""), e.getMessage());
      }
     super.run();
 }
}
