/*
 * Volley error listener that discards every failed request without keeping its constructor
 * argument.
 */
package app.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EmptyErrorHandler implements Response.ErrorListener {
    public EmptyErrorHandler(ProcessLauncherThread ignored) {}
    @Override public void onErrorResponse(VolleyError error) {}
}
