/*
 * Wraps a SharedPreferences so that reads and edits go through one object. The editor passes every
 * call straight to the wrapped editor and returns itself, so puts can be chained. Values are
 * stored exactly as given.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * The client's preferences. Values are stored as they are given: obfuscating them would need
 * the app's decoder, which is not part of this source.
 */
public class ObfuscatedPreferences {

    public final SharedPreferences preferences;

    public ObfuscatedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call starts a new underlying editor. Changes are kept only after commit or apply is
     * called on the returned editor.
     */
    public ObfuscatedEditor edit() {
        return new ObfuscatedEditor(preferences.edit());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static class ObfuscatedEditor implements SharedPreferences.Editor {

        public final SharedPreferences.Editor editor;

        public ObfuscatedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override public ObfuscatedEditor putString(String key, String value) { editor.putString(key, value); return this; }
        @Override public ObfuscatedEditor putStringSet(String key, Set<String> values) { editor.putStringSet(key, values); return this; }
        @Override public ObfuscatedEditor putInt(String key, int value) { editor.putInt(key, value); return this; }
        @Override public ObfuscatedEditor putLong(String key, long value) { editor.putLong(key, value); return this; }
        @Override public ObfuscatedEditor putFloat(String key, float value) { editor.putFloat(key, value); return this; }
        @Override public ObfuscatedEditor putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }
        @Override public ObfuscatedEditor remove(String key) { editor.remove(key); return this; }
        @Override public ObfuscatedEditor clear() { editor.clear(); return this; }
        /**
         * commit writes synchronously and reports success; apply writes in the background and
         * reports nothing, as SharedPreferences defines.
         */
        @Override public boolean commit() { return editor.commit(); }
        @Override public void apply() { editor.apply(); }
    }
}
