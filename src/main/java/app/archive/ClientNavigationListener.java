/*
 * Routes bottom-navigation selections on the client activity to dialogs. The warning item opens a
 * custom dialog whose accept and decline buttons receive this listener and the dialog. The import,
 * stop and exit items share one AlertDialog builder with a title from the item and a cancel
 * button, and then each adds its own message and buttons. Every button listener gets this object
 * and reaches the activity through its client field.
 */
package app.archive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;

import com.bdmaster.vpn.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import master.ds.app.activities.OpenVPNClient;

/**
 * Navigation listener of the client; the dialog listeners reach the client through it
 */
public class ClientNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    public final OpenVPNClient client;

    public ClientNavigationListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The warning item returns before the builder is made, because it uses its own layout
        // rather than an AlertDialog.
        if (id == R.id.menu_warning) {
            Dialog dialog = new Dialog(client);
            dialog.setContentView(R.layout.dialog_warning);
            dialog.findViewById(R.id.accept_button).setOnClickListener(new AcceptClickListener(this, dialog));
            dialog.findViewById(R.id.decline_button).setOnClickListener(new DeclineClickListener(this, dialog));
            dialog.show();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(client);
        builder.setTitle(item.getTitle());
        builder.setNegativeButton(client.getString(R.string.cancel), new DismissClickListener(this));
        if (id == R.id.menu_import) {
            builder.setMessage(client.getString(R.string.import_message));
            builder.setPositiveButton(client.getString(R.string.pick_file), new FilePickerClickListener(this));
            builder.setNeutralButton(client.getString(R.string.info), new InfoDialogClickListener(this));
        } else if (id == R.id.menu_stop) {
            builder.setMessage(client.getString(R.string.stop_message));
            builder.setPositiveButton(client.getString(R.string.menu_stop), new StopClickListener(this));
        } else if (id == R.id.menu_exit) {
            builder.setMessage(client.getString(R.string.exit_message));
            builder.setPositiveButton(client.getString(R.string.menu_exit), new ExitClickListener(this));
            builder.setNeutralButton(client.getString(R.string.minimise), new LaunchIntentClickListener(this));
        } else {
            // Any other item is reported as unhandled by returning false, and the builder set up
            // above is dropped without being shown.
            return false;
        }
        builder.show();
        return true;
    }
}
