/*
 * Dialog button listener that only dismisses the dialog it is attached to; the client it holds is
 * never read here.
 */
package app.archive;

import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ConfirmClickListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
