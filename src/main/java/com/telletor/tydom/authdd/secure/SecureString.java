package com.telletor.tydom.authdd.secure;

import android.util.Base64;

import com.telletor.tydom.authdd.secure.cipher.ICipher;

import java.io.UnsupportedEncodingException;

/**
 * An encrypted string
 */
final public class SecureString extends SecureData {
    /**
     * Constructor
     * @param cipher
     */
    public SecureString(final ICipher cipher) {
        super(cipher);
    }
    
    /**
     * Constructor
     * @param cipher The {@link ICipher} instance
     * @param clearData The string to encrypt
     * @throws UnsupportedEncodingException 
     */
    public SecureString(final ICipher cipher, final String clearData) throws UnsupportedEncodingException {
        // Strings are stored as UTF-8 bytes; toClearString decodes with the same charset.
        super(cipher, clearData.getBytes("UTF-8"));
    }

    /**
     * Create a secure string from encoded data
     * @param encodedData
     *            The encoded data {@link String} to store
     */
    final public void fromEncodedString(final String encodedData) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException; since the encoded
        // value is set only once, use a fresh instance.
        fromEncodedData(Base64.decode(encodedData, Base64.NO_PADDING));
    }

    /**
     * Get the clear string
     * @return {@link String} the string clear
     */
    final public String toClearString() throws UnsupportedEncodingException {
        // Must use the same charset as the encoding constructor to get the original string back.
        return new String(this.getClearData(), "UTF-8");
    }
}
