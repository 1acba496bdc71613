/*
 * Volley response listener that parses the reply body as a JSON object and asks the owner's UDP
 * service to stop its tunnel when either of two string fields equals its expected value; a parse
 * failure or a missing field is swallowed and leaves the tunnel running.
 */
package app.net;

import common.Strings;

import org.json.JSONObject;

import com.android.volley.Response;

public class JsonResponseHandler implements Response.Listener<String> {
    public final ProcessLauncherThread owner;
    public JsonResponseHandler(ProcessLauncherThread owner) { this.owner = owner; }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // getString throws when the field is absent, so a reply lacking the first field never
            // reaches the second check.
            boolean closeTunnel = object.getString(Strings.get("",
                            ""))
                    .equals(Strings.get("", "")) ||
                    object.getString(Strings.get("",
                            "")).equals(Strings.get("", ""));
            if (closeTunnel) owner.udpService.stopTunnel();
        } catch (Exception ignored) {}
    }

}
