/*
 * Positive button of the import dialog: it builds an intent whose action and MIME type come from
 * Strings.text and starts it for a result, so the outcome returns to the client's activity-result
 * callback tagged with OpenVPNClient.IMPORT_REQUEST.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;

import strings.Strings;
import master.ds.app.activities.OpenVPNClient;

public class FilePickerClickListener implements DialogInterface.OnClickListener {
    public final ClientNavigationListener owner;

    public FilePickerClickListener(ClientNavigationListener owner) {
        this.owner = owner;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent fileIntent = new Intent(Strings.text("", ""));
        fileIntent.setType(Strings.text("", ""));
        owner.client.startActivityForResult(fileIntent, OpenVPNClient.IMPORT_REQUEST);
    }
}
