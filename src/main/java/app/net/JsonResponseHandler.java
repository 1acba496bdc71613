package app.net;

import text.Strings;

import org.json.JSONObject;

import s0.n_2;

public class JsonResponseHandler implements n_2.b_2 {
    public final ProcessLauncherThread owner;
    public JsonResponseHandler(ProcessLauncherThread owner) { this.owner = owner; }

    @Override
    public void a(Object responseObj) {
        String response = (String) responseObj;
        try {
            JSONObject object = new JSONObject(response);
            boolean closeTunnel = object.getString(Strings.get("",
                            ""))
                    .equals(Strings.get("", "")) ||
                    object.getString(Strings.get("",
                            "")).equals(Strings.get("", ""));
            if (closeTunnel) owner.udpService.stopTunnel();
        } catch (Exception ignored) {}
    }

}
