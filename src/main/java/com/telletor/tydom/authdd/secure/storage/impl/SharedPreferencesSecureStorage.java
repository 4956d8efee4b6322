/*
 * Wraps one Android SharedPreferences file so every value passes through an ICipher: the
 * SecureEditor returned by edit encodes values on write, and the getters decode them on read.
 * Numbers and booleans are stored as encoded strings of their text, so they must be read back
 * through this class's typed getters, not through the raw preferences. The ISecureStorage methods
 * reuse the SharedPreferences ones: put goes through edit and commit, and get goes through
 * getString, so both apply the cipher. Keys are stored as given; only values are encoded. open and
 * close do nothing.
 */
package com.telletor.tydom.authdd.secure.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.telletor.tydom.authdd.secure.cipher.ICipher;
import com.telletor.tydom.authdd.secure.cipher.impl.AESCipher;
import com.telletor.tydom.authdd.secure.storage.ISecureStorage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences implementation for Secure Storage.
 */
public final class SharedPreferencesSecureStorage implements ISecureStorage, SharedPreferences {

    /**
     * SharedPreferencesSecureStorage constructor
     * @param context context for the SharedPreferences
     */
    public SharedPreferencesSecureStorage(final Context context) {
        // The file name comes from the application info's name field, so every instance built with
        // this constructor in one app shares one file.
        cipher = new AESCipher();
        basePreferences = context.getSharedPreferences(context.getApplicationInfo().name, Context.MODE_PRIVATE);
    }

    /**
     * Create a SharedPreferencesSecureStorage
     *
     * @param context  context for the SharedPreferences
     * @param filename filename for the SharedPreferences
     * @param cipher   cipher to be used to encode the values
     */
    public SharedPreferencesSecureStorage(final Context context,
                                          final String filename,
                                          final ICipher cipher) {
        // Values already in this file can only be decoded if they were written with an equivalent
        // cipher.
        this.cipher = cipher;
        basePreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void open() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void close() {
    }

    /**
     * Used both by the getters and by SecureEditor, which reaches it through the enclosing
     * instance.
     */
    private final ICipher cipher;

    /**
     * Holds only encoded values; reading it directly yields ciphertext.
     */
    private final SharedPreferences basePreferences;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void put(final String key, final String value) {
        // Going through edit wraps the raw editor in SecureEditor, so the value is encoded; commit
        // writes synchronously and its success flag is dropped.
        final SharedPreferences.Editor editor = edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void delete(final String key) {
        // Keys are not encoded, so the plain key is removed directly.
        edit().remove(key).commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String get(final String key) {
        // An absent key gives null.
        return getString(key, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsKey(final String key) {
        // Checks presence only; it does not check that the stored value decodes.
        return contains(key);
    }

    /*
     * SharedPreferences implementation.
     */

    @Override
    public final Map<String, ?> getAll() {
        // Returns the raw map, so values are still encoded, and numbers and booleans appear as
        // encoded strings.
        return basePreferences.getAll();
    }

    @Nullable
    @Override
    public final String getString(final String key, final String defValue) {
        // Only stored text is decoded; an absent key gives the default as it is.
        return contains(key) ? cipher.toClearString(basePreferences.getString(key, null)) : defValue;
    }

    @Nullable
    @Override
    public final Set<String> getStringSet(final String key, final Set<String> defValues) {
        // An absent key gives the default as it is. Decoded elements go into a new set, so
        // changing it never touches the stored set.
        if (!contains(key)) {
            return defValues;
        }
        final Set<String> cleartexts = new HashSet<String>();
        // Each stored element is decoded separately.
        for (final String ciphertext : basePreferences.getStringSet(key, null)) {
            cleartexts.add(cipher.toClearString(ciphertext));
        }
        return cleartexts;
    }

    @Override
    public final int getInt(final String key, final int defValue) {
        int result;
        try {
            // Numbers are stored as encoded strings (see SecureEditor.putInt), so they are read
            // back with getString. For example, putInt(k, 42) stores toEncodedString("42") and
            // decodes to 42. An absent key or text that fails to parse yields defValue.
            result = contains(key) ? Integer.parseInt(cipher.toClearString(basePreferences.getString(key, null))) : defValue;
        } catch (NumberFormatException x) {
            result = defValue;
        }
        return result;
    }

    /**
     * Same scheme as getInt. For example, putLong(k, 3000000000L) stores the encoded text
     * "3000000000"; getLong decodes it back, while getInt on the same key fails in
     * Integer.parseInt and returns its default.
     */
    @Override
    public final long getLong(final String key, final long defValue) {
        long result;
        try {
            result = contains(key) ? Long.parseLong(cipher.toClearString(basePreferences.getString(key, null))) : defValue;
        } catch (NumberFormatException x) {
            result = defValue;
        }
        return result;
    }

    /**
     * putFloat stores the text of the float, for example 1.5f as "1.5", which Float.parseFloat
     * turns back into 1.5f.
     */
    @Override
    public float getFloat(final String key, final float defValue) {
        float result;
        try {
            result = contains(key) ? Float.parseFloat(cipher.toClearString(basePreferences.getString(key, null))) : defValue;
        } catch (NumberFormatException x) {
            result = defValue;
        }
        return result;
    }

    @Override
    public final boolean getBoolean(final String key, final boolean defValue) {
        boolean result;
        try {
            // An absent key yields defValue; any decoded text other than exactly "true" yields false.
            result = contains(key) ? "true".equals(cipher.toClearString(basePreferences.getString(key, null))) : defValue;
        } catch (ArithmeticException x) {
            result = defValue;
        }
        return result;
    }

    @Override
    public final boolean contains(final String key) {
        return basePreferences.contains(key);
    }

    @Override
    public final SharedPreferences.Editor edit() {
        // Each call wraps a fresh raw editor; changes made through it take effect only on commit
        // or apply.
        return new SecureEditor(basePreferences.edit());
    }

    /**
     * Listeners are attached to the raw preferences, so the SharedPreferences instance they are
     * handed returns encoded values, not decoded ones.
     */
    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        basePreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        basePreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /*
     * SharedPreferences.Editor implementation.
     */

    public final class SecureEditor implements SharedPreferences.Editor {

        /**
         * Wraps a raw editor and encodes each value with the enclosing storage's cipher before
         * handing it on.
         */
        public SecureEditor(SharedPreferences.Editor editor) {
            this.baseEditor = editor;
        }

        private final SharedPreferences.Editor baseEditor;

        @Override
        public final SharedPreferences.Editor putString(final String key, @Nullable final String value) {
            baseEditor.putString(key, cipher.toEncodedString(value));
            return this;
        }

        @Override
        public final SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
            // Elements are encoded one by one into a new set, leaving the caller's set unchanged.
            final Set<String> ciphertexts = new HashSet<String>(values.size());
            for (final String cleartext : values) {
                ciphertexts.add(cipher.toEncodedString(cleartext));
            }
            baseEditor.putStringSet(key, ciphertexts);
            return this;
        }

        @Override
        public final SharedPreferences.Editor putInt(final String key, final int value) {
            // The int is turned into decimal text first, for example -7 becomes "-7", and stored
            // as an encoded string that getInt parses back.
            baseEditor.putString(key, cipher.toEncodedString("" + value));
            return this;
        }

        @Override
        public final SharedPreferences.Editor putLong(final String key, final long value) {
            baseEditor.putString(key, cipher.toEncodedString("" + value));
            return this;
        }

        @Override
        public final SharedPreferences.Editor putFloat(final String key, final float value) {
            baseEditor.putString(key, cipher.toEncodedString("" + value));
            return this;
        }

        @Override
        public final SharedPreferences.Editor putBoolean(final String key, final boolean value) {
            // Booleans are stored as the text "true" or "false", which matches getBoolean's exact
            // comparison with "true".
            baseEditor.putString(key, cipher.toEncodedString((value) ? "true" : "false"));
            return this;
        }

        @Override
        public final SharedPreferences.Editor remove(String key) {
            // Keys pass through unchanged because only values are encoded.
            baseEditor.remove(key);
            return this;
        }

        @Override
        public final SharedPreferences.Editor clear() {
            baseEditor.clear();
            return this;
        }

        @Override
        public final boolean commit() {
            // commit writes synchronously and returns whether the write succeeded; apply queues
            // the write without reporting a result.
            return baseEditor.commit();
        }

        @Override
        public final void apply() {
            baseEditor.apply();
        }
    }

}
