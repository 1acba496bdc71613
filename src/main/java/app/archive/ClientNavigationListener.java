package app.archive;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import master.ds.app.activities.OpenVPNClient;

/**
 * Navigation listener of the client; the dialog listeners reach the client through it
 */
public class ClientNavigationListener implements BottomNavigationView.b_2 {

    public final OpenVPNClient client;

    public ClientNavigationListener(OpenVPNClient client) {
        this.client = client;
    }

}
