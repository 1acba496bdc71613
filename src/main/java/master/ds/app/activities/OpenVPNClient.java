/*
 * Main activity. onCreate builds the spinner lists from the config, wires up the switch and the
 * connect button, and sends menu items to the navigation listener. Connecting goes through
 * connectVpn. It first obtains the system VPN permission, re-entering from onActivityResult once
 * that is granted. It then stores the chosen server in PrefsManager for the services to read. The
 * useVpn flag, driven by the switch listener, decides between the UDP service alone and the
 * injector plus VPN services. An import result copies the picked file into the app's files
 * directory and reloads the lists.
 */
package master.ds.app.activities;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.bdmaster.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.Strings;
import app.archive.AlertDialogHandler;
import app.archive.ClientNavigationListener;
import app.archive.ConnectClickListener;
import app.archive.SwitchButtonListener;
import app.archive.ZipJsonActivity;
import app.prefs.ObfuscatedPreferences;
import app.prefs.PrefsManager;
import app.servers.ServerListAdapter;
import master.ds.app.service.InjectorService;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;
import master.ds.app.view.SwitchButton;

/**
 * The launcher screen: the servers and networks of the config, the tunnel switch and the connect
 * button, and a menu of dialogs
 */
public class OpenVPNClient extends ZipJsonActivity {

    /**
     * Request codes that let onActivityResult tell the VPN permission result from the file-picker
     * result, so the two must differ.
     */
    public static final int VPN_REQUEST = 11;
    public static final int IMPORT_REQUEST = 12;

    public ObfuscatedPreferences prefs;
    public View warningView;
    public Spinner serverSpinner;
    public Spinner networkSpinner;
    /** true: the VPN through the injector; false: the UDP tunnel */
    public boolean useVpn = false;
    public final ClientNavigationListener navigationListener = new ClientNavigationListener(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_client);
        // getPreferences gives a file private to this activity, so the warning flag is kept apart
        // from PrefsManager's "session" file.
        prefs = new ObfuscatedPreferences(getPreferences(MODE_PRIVATE));
        warningView = findViewById(R.id.warning_view);
        // The warning flag's key comes from Strings.text. The view shows only when the stored flag
        // is true; with nothing stored it stays hidden.
        warningView.setVisibility(prefs.getBoolean(Strings.text("", ""), false) ? View.VISIBLE : View.GONE);
        serverSpinner = findViewById(R.id.server_spinner);
        networkSpinner = findViewById(R.id.network_spinner);
        // Must run after both spinners are found, because loadLists sets their adapters.
        loadLists();
        ((SwitchButton) findViewById(R.id.switch_button)).setSwitchListener(new SwitchButtonListener(this));
        findViewById(R.id.connect_button).setOnClickListener(new ConnectClickListener(this));
    }

    /** Fills the spinners from the config: JSON arrays are servers (host, port), objects networks */
    public void loadLists() {
        ArrayList<String[]> servers = new ArrayList<>();
        ArrayList<JSONObject> networks = new ArrayList<>();
        JSONArray items = readJsonArray();
        // A null array from readJsonArray leaves both lists empty rather than failing, so the
        // spinners still get adapters.
        for (int i = 0; items != null && i < items.length(); i++) {
            Object item = items.opt(i);
            if (item instanceof JSONObject) {
                networks.add((JSONObject) item);
            } else if (item instanceof JSONArray) {
                JSONArray row = (JSONArray) item;
                String[] server = new String[row.length()];
                for (int j = 0; j < server.length; j++) server[j] = row.optString(j);
                servers.add(server);
            }
        }
        serverSpinner.setAdapter(new ServerListAdapter(this, servers));
        // The raw List cast lets the same adapter type take JSON objects where it otherwise takes
        // string arrays.
        networkSpinner.setAdapter(new ServerListAdapter(this, (List) networks));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation listener sees the item first; only items it does not handle fall through
        // to the default behaviour.
        return navigationListener.onNavigationItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Asks for the VPN permission once; with it, starts the tunnel the switch chose to the chosen server */
    public static void connectVpn(OpenVPNClient client) {
        // prepare returns null once the user has granted the permission. Otherwise it returns the
        // system consent screen, and the answer arrives in onActivityResult, which calls this
        // method again.
        Intent permission = VpnService.prepare(client);
        if (permission != null) {
            client.startActivityForResult(permission, VPN_REQUEST);
            return;
        }
        String[] server = (String[]) client.serverSpinner.getSelectedItem();
        // The first two entries are read as host and port, so a row with fewer than two entries or
        // a non-numeric port throws here. With no selection, the server stored earlier is kept.
        if (server != null) new PrefsManager(client).setServer(server[0], Integer.parseInt(server[1]));
        // The injector is started before the VPN service that runs through it.
        if (client.useVpn) {
            client.startService(new Intent(client, InjectorService.class));
            client.startService(new Intent(client, VPNService.class));
        } else {
            client.startService(new Intent(client, UDPService.class));
        }
    }

    /**
     * Stops all three services whichever mode was used; stopping a service that is not running has
     * no effect.
     */
    public void stopVpn() {
        stopService(new Intent(this, UDPService.class));
        stopService(new Intent(this, VPNService.class));
        stopService(new Intent(this, InjectorService.class));
    }

    public void openScreen(String action) {
        startActivity(new Intent(action));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused permission, or any other result code, does nothing.
        if (requestCode == VPN_REQUEST && resultCode == RESULT_OK) {
            connectVpn(this);
        } else if (requestCode == IMPORT_REQUEST) {
            // A cancelled picker, or a result without a URI, shows the cancelled alert and leaves
            // the current config in place.
            if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                new AlertDialogHandler(this).showAlert(true, getString(R.string.import_cancelled));
                return;
            }
            // the config file that readJsonObject reads
            File config = new File(getFilesDir(), common.Strings.get("", ""));
            // Both streams are closed by try-with-resources even when the copy fails. Any failure,
            // including a null stream from openInputStream, shows the import-failed alert and
            // skips the reload.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(config)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB blocks until read returns -1 at the end of the stream.
                for (int length; (length = in.read(buffer)) > 0; ) out.write(buffer, 0, length);
            } catch (Exception e) {
                new AlertDialogHandler(this).showAlert(true, getString(R.string.import_failed));
                return;
            }
            // Reloads so the spinners show the newly copied config.
            loadLists();
        }
    }
}
