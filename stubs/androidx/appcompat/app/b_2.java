package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

/**
 * Stand-in for the AppCompat alert dialog, which the app's repository cannot serve here: it hands
 * on to the framework's {@link AlertDialog}.
 */
public class b_2 {

    /** The given theme, or the context's alert dialog theme for 0 */
    public static int f(Context context, int theme) {
        if (theme != 0) return theme;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    /** What the builder shows: icon, title, message, buttons and whether it can be cancelled */
    public static class Params {
        public int c;
        public CharSequence e;
        public CharSequence g;
        public CharSequence h;
        public DialogInterface.OnClickListener i;
        public CharSequence j;
        public DialogInterface.OnClickListener k;
        public CharSequence l;
        public DialogInterface.OnClickListener m;
        public boolean n = true;
    }

    /** The builder */
    public static class a_2 {
        public final Context context;
        public final int theme;
        public final Params a = new Params();

        public a_2(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** Builds the dialog and shows it */
        public AlertDialog b() {
            AlertDialog dialog = new AlertDialog.Builder(context, theme)
                    .setIcon(a.c)
                    .setTitle(a.e)
                    .setMessage(a.g)
                    .setPositiveButton(a.h, a.i)
                    .setNegativeButton(a.j, a.k)
                    .setNeutralButton(a.l, a.m)
                    .setCancelable(a.n)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
