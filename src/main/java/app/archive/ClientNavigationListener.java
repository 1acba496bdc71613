package app.archive;

import android.app.Dialog;
import android.view.MenuItem;

import com.bdmaster.vpn.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import master.ds.app.activities.OpenVPNClient;

/**
 * Navigation listener of the client; the dialog listeners reach the client through it
 */
public class ClientNavigationListener implements BottomNavigationView.b_2 {

    public final OpenVPNClient client;

    public ClientNavigationListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public boolean a(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_warning) {
            Dialog dialog = new Dialog(client);
            dialog.setContentView(R.layout.dialog_warning);
            dialog.findViewById(R.id.accept_button).setOnClickListener(new AcceptClickListener(this, dialog));
            dialog.findViewById(R.id.decline_button).setOnClickListener(new DeclineClickListener(this, dialog));
            dialog.show();
            return true;
        }
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(
                client,
                androidx.appcompat.app.b_2.f(client, 0)
        );
        builder.a.e = item.getTitle();
        builder.a.j = client.getString(R.string.cancel);
        builder.a.k = new DismissClickListener(this);
        if (id == R.id.menu_import) {
            builder.a.g = client.getString(R.string.import_message);
            builder.a.h = client.getString(R.string.pick_file);
            builder.a.i = new FilePickerClickListener(this);
            builder.a.l = client.getString(R.string.info);
            builder.a.m = new InfoDialogClickListener(this);
        } else if (id == R.id.menu_stop) {
            builder.a.g = client.getString(R.string.stop_message);
            builder.a.h = client.getString(R.string.menu_stop);
            builder.a.i = new StopClickListener(this);
        } else if (id == R.id.menu_exit) {
            builder.a.g = client.getString(R.string.exit_message);
            builder.a.h = client.getString(R.string.menu_exit);
            builder.a.i = new ExitClickListener(this);
            builder.a.l = client.getString(R.string.minimise);
            builder.a.m = new LaunchIntentClickListener(this);
        } else {
            return false;
        }
        builder.b();
        return true;
    }
}
