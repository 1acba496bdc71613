/*
 * Reads and writes the chosen server in the private "session" preferences file. connectVpn stores
 * the host and port here, and InjectorService reads them back.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The server the user chose and the session values stored beside it */
public class PrefsManager {

    public final SharedPreferences preferences;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** Host of the chosen server */
    public String getServer() {
        // An empty string means no server has been chosen yet; getPort likewise returns 0.
        return preferences.getString("server", "");
    }

    public int getPort() {
        return preferences.getInt("port", 0);
    }

    public String getLocale() {
        return preferences.getString("locale", "");
    }

    public String getAuthToken() {
        return preferences.getString("auth_token", "");
    }

    public void setServer(String host, int port) {
        // Host and port are written in one edit so they are applied together. apply writes
        // asynchronously, but later reads in this process already see the new values.
        preferences.edit().putString("server", host).putInt("port", port).apply();
    }
}
