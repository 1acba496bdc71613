/*
 * Holds the callback type that dialog flows use to report their outcome.
 */
package app.prefs;

public class PrefsDialogs {

    /** Told how an action the user started ended */
    public interface DialogCallback {
        void showAlert(boolean isCancelled, String message);
    }
}
