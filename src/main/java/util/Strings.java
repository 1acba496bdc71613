/*
 * Forwards text and key to common.Strings.get and returns its result.
 */
package util;

/** The hidden-string helper under the name the server list calls it by */
public class Strings {
    public static String decode(String text, String key) { return common.Strings.get(text, key); }
}
