package app.archive;

import android.app.Dialog;
import android.content.SharedPreferences;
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
        SharedPreferences.Editor editor = owner.client.prefs.edit();
        String key = Strings.text("", "");
        ObfuscatedEditor obfuscatedEditor = (ObfuscatedEditor) editor;
        obfuscatedEditor.putBoolean(key, false);
        obfuscatedEditor.commit();
        owner.client.warningView.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
