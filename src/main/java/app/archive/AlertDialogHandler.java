package app.archive;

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
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(
                    client,
                    androidx.appcompat.app.b_2.f(client, 0)
            );
            builder.a.e = Strings.text("", "");
            builder.a.g = message;
            builder.a.n = false;
            builder.a.h = Strings.text("", "");
            builder.a.i = new OkClickListener(client);
            builder.b();
        }
    }
}
