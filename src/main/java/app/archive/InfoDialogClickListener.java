package app.archive;

import android.annotation.SuppressLint;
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
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(owner.client, R.style.master_dialog);
        builder.a.c = R.drawable.app_icon;
        builder.a.e = Strings.text("", "");
        builder.a.g = Strings.text("", "");
        builder.a.h = Strings.text("", "");
        builder.a.i = new ConfirmClickListener(owner.client);
        builder.a.j = Strings.text("", "");
        builder.a.k = null;
        builder.b();
    }
}
