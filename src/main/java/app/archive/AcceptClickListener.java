/*
 * Handles the accept button of the warning dialog built by ClientNavigationListener: it stores
 * true under the key from Strings.text, commits it, makes the client's warning view visible and
 * dismisses that dialog.
 */
package app.archive;

import android.app.Dialog;
import android.view.View;

import strings.Strings;
import app.prefs.ObfuscatedPreferences.ObfuscatedEditor;

/**
 * Dialog button listener that sets the warning preference and shows the warning view
 */
public class AcceptClickListener implements View.OnClickListener {

    /**
     * Used only for its client field, which holds the prefs and warningView that this listener
     * changes.
     */
    public final ClientNavigationListener owner;
    public final Dialog dialog;

    public AcceptClickListener(ClientNavigationListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ObfuscatedEditor editor = owner.client.prefs.edit();
        String key = Strings.text("", "");
        editor.putBoolean(key, true);
        editor.commit();
        owner.client.warningView.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
