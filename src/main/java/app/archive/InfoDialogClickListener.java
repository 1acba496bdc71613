/*
 * Neutral button of the import dialog: it opens a second AlertDialog, styled with
 * R.style.master_dialog and the app icon, whose title, message and button labels all come from
 * Strings.text.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bdmaster.vpn.R;

import strings.Strings;

/**
 * Shows an info dialog
 */
public class InfoDialogClickListener implements DialogInterface.OnClickListener {

    public final ClientNavigationListener owner;

    public InfoDialogClickListener(ClientNavigationListener owner) {
        this.owner = owner;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.client, R.style.master_dialog);
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle(Strings.text("", ""));
        builder.setMessage(Strings.text("", ""));
        // Only the positive button acts, through ConfirmClickListener on the client; the negative
        // button has a null listener, so pressing it just closes the dialog.
        builder.setPositiveButton(Strings.text("", ""), new ConfirmClickListener(owner.client));
        builder.setNegativeButton(Strings.text("", ""), null);
        builder.show();
    }
}
