/*
 * Builds a one-line configuration from the stored server, locale and token, writes it to the app's
 * files directory, and runs a bundled native binary on that file while watching its output lines.
 * run resolves the server host to its first IPv4 address, formats the config, launches the process
 * and blocks until it exits. The line callback marks the connection as connected and sends a
 * device report whose JSON reply may stop the UDP tunnel, or it hands teardown to a RestartTask.
 * interrupt is the shared teardown path: it stops both readers, destroys the process and deletes
 * the config file.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import common.Strings;

import app.prefs.PrefsManager;
import app.prefs.StoppableReaderThread;

import core.ConnectionState;
import core.NotifyDefaults;

import com.bdmaster.vpn.R;

import java.io.File;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import master.ds.app.service.UDPService;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ProcessLauncherThread extends Thread {

    public Context context;
    public PrefsManager deviceInfo;
    public UDPService udpService;
    /**
     * Launched binary; null before run starts it and after interrupt destroys it.
     */
    public Process process;
    public StoppableReaderThread stdoutReader, stderrReader;
    /**
     * Config file written by run and deleted by interrupt.
     */
    public File configFile;

    public ProcessLauncherThread(Context context, UDPService udpService) {
        this.context = context;
        this.udpService = udpService;
        this.deviceInfo = new PrefsManager(context);
    }

    @Override
    public void interrupt() {
        if (stdoutReader != null) {
            stdoutReader.stopRequested = true;
            stdoutReader.interrupt();
            stdoutReader = null;
        }
        if (stderrReader != null) {
            stderrReader.stopRequested = true;
            stderrReader.interrupt();
            stderrReader = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        if (configFile != null && configFile.exists()) {
            configFile.delete();
        }
        // Sets the thread's interrupt flag, which makes a pending process.waitFor in run throw;
        // run swallows that and returns.
        super.interrupt();
    }

    @Override
    public void run() {
        String serverIp = deviceInfo.getServer();
        // An unresolvable host is swallowed here; with no candidates, serverIp keeps the stored
        // value.
        InetAddress[] resolved = new InetAddress[0];
        try {
            resolved = InetAddress.getAllByName(serverIp);
        } catch (UnknownHostException ignored) {}

        try {
            // use the first IPv4 address; fails with an exception when there is none
            Inet4Address ipv4 = null;
            for (InetAddress addr : resolved) {
                if (addr instanceof Inet4Address) {
                    ipv4 = (Inet4Address) addr;
                    break;
                }
            }
            serverIp = ipv4.getHostAddress();
        } catch (Exception e) {
            // Only an exception whose text contains the given marker starts teardown on a separate
            // thread; otherwise run goes on with the unresolved serverIp.
            if (String.valueOf(e).contains(Strings.get("", ""))) {
                new Thread(new RestartTask(this)).start();
            }
        }

        String target = serverIp + Strings.get("", "");
        String baseValue = Strings.get("", "");

        String scaledValue = "";
        try {
            // Integer arithmetic multiplies first and then truncates, so 10 gives 25 and 3 gives
            // 15 / 2 = 7; a non-numeric base leaves scaledValue empty.
            scaledValue = String.valueOf(Integer.parseInt(baseValue) * 5 / 2);
        } catch (NumberFormatException ignored) {}

        String middle = Strings.get("", "");
        String separator = Strings.get("", "");
        // The stored locale and auth token are joined by the separator into one format argument.
        String profileData = deviceInfo.getLocale() + separator + deviceInfo.getAuthToken();
        String bufferSize = Strings.get("", "");
        String extraValue = Strings.get("", "");
        String trailer = Strings.get("", "");

        // The format string receives ten arguments in this order, and the eighth is always empty.
        String content = String.format(Strings.get("",
                ""),
                target,
                middle,
                profileData,
                bufferSize,
                Strings.get("", ""),
                extraValue,
                trailer,
                "",
                baseValue,
                scaledValue
        );

        String path = context.getFilesDir().getPath();
        configFile = new File(path, Strings.get("", ""));
        boolean success = true;

        // Newlines are stripped so that the config is written as exactly one line, with println
        // adding the only line break.
        content = content.replace("\n", "");
        try {
            PrintWriter pw = new PrintWriter(configFile);
            pw.println(content);
            pw.flush();
            pw.close();
        } catch (Exception e) {
            // A failed write skips the launch and sends run to interrupt, which removes any partly
            // written file.
            success = false;
            e.printStackTrace();
        }

        if (success) {
            File tunnelBinary = new File(context.getApplicationInfo().nativeLibraryDir,
                    Strings.get("", ""));
            String tunnelExec = tunnelBinary.getAbsolutePath();
            String optionFlag = Strings.get("", "");
            String configFlag = Strings.get("", "");

            String[] args = new String[]{
                    tunnelExec,
                    optionFlag,
                    configFlag,
                    configFile.getAbsolutePath(),
            };

            // reacts to output lines of the started process
            final StoppableReaderThread.LineCallback lineCallback = new StoppableReaderThread.LineCallback() {
                // Runs on a reader thread for each output line; the branches are tested in order,
                // so a line matching the first marker is never tested against the later ones.
                public void onLine(String line) {
                    if (line.contains(Strings.get("", ""))) {
                        // Posts a CONNECTED notification state, then reports the device and lets
                        // JsonResponseHandler decide from the reply whether to stop the tunnel.
                        NotifyDefaults.updateState(
                                Strings.get("", ""),
                                Strings.get("", ""),
                                R.string.app_name,
                                ConnectionState.CONNECTED
                        );
                        String path = Strings.get("",
                                "");
                        String deviceId = deviceInfo.getLocale();
                        deviceInfo.getAuthToken();
                        String deviceModel = Build.MODEL;
                        // The URL template is filled, in order, with the stored locale, a
                        // Settings.Secure value and the device model.
                        path = String.format(path, deviceId, Settings.Secure.getString(
                                context.getContentResolver(),
                                Strings.get("",
                                        "")), deviceModel);
                        StringRequest request = new StringRequest(path, new JsonResponseHandler(ProcessLauncherThread.this), new EmptyErrorHandler(ProcessLauncherThread.this));
                        // A new Volley queue is created for each matching line; failures go to
                        // EmptyErrorHandler and are dropped.
                        Volley.newRequestQueue(context).add(request);
                    } else if (
                            line.contains(Strings.get("",
                                    "")) ||
                                    line.contains(Strings.get("", ""))
                    ) {
                        // ignored
                    } else if (line.contains(Strings.get("", ""))) {
                        // Teardown runs on its own thread because interrupt destroys the process
                        // whose output this reader thread is consuming.
                        new Thread(new RestartTask(ProcessLauncherThread.this)).start();
                    } else if (line.contains(Strings.get("", ""))) {
                        // ignored
                    }
                }
            };

            try {
                // Error output is merged into the input stream, so every line reaches lineCallback
                // through stdoutReader.
                process = new ProcessBuilder()
                        .command(args)
                        .redirectErrorStream(true)
                        .start();

                stdoutReader = new StoppableReaderThread(process.getInputStream(), lineCallback);
                stderrReader = new StoppableReaderThread(process.getErrorStream(), lineCallback);

                // The flags are reset before start so that each new reader loops until interrupt
                // sets them again.
                stdoutReader.stopRequested = false;
                stdoutReader.start();
                stderrReader.stopRequested = false;
                stderrReader.start();

                // Blocks this thread until the binary exits or the thread is interrupted; either
                // way, run then ends.
                process.waitFor();
            }
            catch (Exception ignored) { }

        } else {
            interrupt();
        }
    }
}
