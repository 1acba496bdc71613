/*
 * Implements the DialogCallback from PrefsDialogs: when told the action was cancelled, it shows a
 * non-cancellable alert on the client with the given message and an OK button handled by
 * OkClickListener; otherwise it does nothing.
 */
package app.archive;

import android.app.AlertDialog;

import strings.Strings;
import app.prefs.PrefsDialogs.DialogCallback;
import master.ds.app.activities.OpenVPNClient;

public class AlertDialogHandler implements DialogCallback {
    public final OpenVPNClient client;

    public AlertDialogHandler(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void showAlert(boolean isCancelled, String message) {
        if (isCancelled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(client);
            builder.setTitle(Strings.text("", ""));
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(Strings.text("", ""), new OkClickListener(client));
            builder.show();
        }
    }
}
