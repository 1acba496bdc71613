/*
 * Mirrors each SwitchButton change into the client's useVpn field, so the field holds the switch's
 * most recent position.
 */
package app.archive;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.view.SwitchButton;

public class SwitchButtonListener implements SwitchButton.SwitchListener {
    public final OpenVPNClient client;

    public SwitchButtonListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onSwitched(boolean on) {
        client.useVpn = on;
    }
}
