/*
 * Handles the decline button of the warning dialog built by ClientNavigationListener, mirroring
 * AcceptClickListener: it stores false under the key from Strings.text, commits it, removes the
 * warning view and dismisses the dialog.
 */
package app.archive;

import android.app.Dialog;
import android.view.View;

import strings.Strings;
import app.prefs.ObfuscatedPreferences.ObfuscatedEditor;

/**
 * Dialog button listener that clears the warning preference and hides the warning view
 */
public class DeclineClickListener implements View.OnClickListener {

    public final ClientNavigationListener owner;
    public final Dialog dialog;

    public DeclineClickListener(ClientNavigationListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ObfuscatedEditor editor = owner.client.prefs.edit();
        String key = Strings.text("", "");
        editor.putBoolean(key, false);
        editor.commit();
        // GONE rather than INVISIBLE, so the view also stops taking up layout space.
        owner.client.warningView.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
