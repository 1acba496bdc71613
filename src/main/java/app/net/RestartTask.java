/*
 * Tears down the owner's process, readers and config file through its interrupt method, then
 * sleeps for two seconds.
 */
package app.net;

public class RestartTask implements Runnable {
    public final ProcessLauncherThread owner;

    public RestartTask(ProcessLauncherThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.interrupt();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {}
    }

}
