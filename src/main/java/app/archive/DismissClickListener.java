/*
 * Closes the dialog whose button was pressed; ClientNavigationListener attaches it as the cancel
 * button.
 */
package app.archive;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(ClientNavigationListener owner) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
