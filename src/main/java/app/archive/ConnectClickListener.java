/*
 * Forwards a button click to the static OpenVPNClient.connectVpn, passing the client held here,
 * and keeps no state of its own.
 */
package app.archive;

import android.view.View;

import master.ds.app.activities.OpenVPNClient;

/**
 * Button listener that connects the VPN
 */
public class ConnectClickListener implements View.OnClickListener {

    public final OpenVPNClient client;

    public ConnectClickListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onClick(View view) {
        OpenVPNClient.connectVpn(client);
    }
}
