/*
 * Reads a stream line by line on its own thread and passes each line, in order, to the callback on
 * that thread.
 */
package app.prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Hands each line of a stream to a callback until the stream ends or a stop is requested */
public class StoppableReaderThread extends Thread {

    public interface LineCallback {
        void onLine(String line);
    }

    public final InputStream input;
    public final LineCallback callback;
    /**
     * Volatile so a stop set from another thread is seen by the loop. It is checked only between
     * lines, so a blocked readLine still waits for input or for the stream to end.
     */
    public volatile boolean stopRequested = false;

    public StoppableReaderThread(InputStream input, LineCallback callback) {
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The reader, and the input stream with it, is closed when the loop ends, however it ends.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while (!stopRequested && (line = reader.readLine()) != null) {
                callback.onLine(line);
            }
        } catch (IOException ignored) {
            // the stream was closed: nothing more to read
        }
    }
}
