/*
 * Minimise button of the exit dialog: it starts an activity from an intent whose action and
 * category come from Strings.text.
 */
package app.archive;

import android.content.DialogInterface;
import android.content.Intent;

import strings.Strings;

public class LaunchIntentClickListener implements DialogInterface.OnClickListener {
    public final ClientNavigationListener owner;

    public LaunchIntentClickListener(ClientNavigationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Strings.text("", ""));
        intent.addCategory(Strings.text("", ""));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on top of the
        // client's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.client.startActivity(intent);
    }
}
