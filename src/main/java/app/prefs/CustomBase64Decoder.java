/*
 * decodeString hands back its argument unchanged, so callers receive exactly the text they pass
 * in.
 */
package app.prefs;

/**
 * Stand-in for the decoder of the app's hidden default config: it decodes nothing and returns
 * its input.
 */
public class CustomBase64Decoder {

    public static DecoderHook hook;

    public interface DecoderHook {}

    public static String decodeString(String encoded) {
        return encoded;
    }
}
