/*
 * Exit button of the menu dialog: it finishes the client activity, removing its task from recents,
 * then ends the whole process with status 0.
 */
package app.archive;

import android.content.DialogInterface;

public class ExitClickListener implements DialogInterface.OnClickListener {

    public final ClientNavigationListener owner;

    public ExitClickListener(ClientNavigationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.client.finishAndRemoveTask();
        System.exit(0);
    }
}
