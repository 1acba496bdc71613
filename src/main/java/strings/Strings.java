/*
 * Forwards text and key to common.Strings.get and returns its result.
 */
package strings;

/** The hidden-string helper under the name the dialog listeners call it by */
public class Strings {
    public static String text(String text, String key) { return common.Strings.get(text, key); }
}
