/*
 * Positive button of the stop dialog: it asks the client to stop the VPN and only then opens the
 * screen named by Strings.text.
 */
package app.archive;

import android.content.DialogInterface;

import strings.Strings;

/**
 * Dialog button listener that stops the VPN
 */
public class StopClickListener implements DialogInterface.OnClickListener {

    public final ClientNavigationListener owner;

    public StopClickListener(ClientNavigationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.client.stopVpn();
        owner.client.openScreen(Strings.text("", ""));
    }
}
