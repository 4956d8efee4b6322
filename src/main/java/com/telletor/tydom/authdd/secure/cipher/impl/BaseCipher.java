/*
 * Implements the string and Base64 side of ICipher on top of the cipherData and decipherData that
 * subclasses supply. Strings pass through their UTF-8 bytes. toEncodedString chains encoding,
 * encryption and Base64, and toClearString undoes that chain in reverse order.
 */
package com.telletor.tydom.authdd.secure.cipher.impl;

import android.util.Base64;

import com.telletor.tydom.authdd.secure.cipher.ICipher;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;

public abstract class BaseCipher implements ICipher {
    /**
     * Chiffrement d'une chaine de caractère avec la localisation UTF-8
     *
     * @param clearString
     * @return la chaine chiffrée.
     */
    @Override
    public final byte[] cipherString(String clearString) {
        try {
            // Java guarantees the UTF-8 charset, so the catch below is not expected to run.
            return cipherData(clearString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalCharsetNameException("Charset name 'UTF-8' not found.");
        }
    }

    /**
     * Déchiffrement
     *
     * @param cipherString
     * @return une chaine de caractères en clair
     */
    @Override
    public final String decipherString(byte[] cipherString) {
        try {
            return new String(decipherData(cipherString),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalCharsetNameException("Charset name 'UTF-8' not found.");
        }
    }

    @Override
    public final byte[] base64ToData(String encoded) {
        return Base64.decode(encoded, Base64.NO_PADDING);
    }

    @Override
    public final String dataToBase64(byte[] clear) {
        // NO_PADDING drops the trailing '=' characters: 16 bytes encode to 22 characters instead
        // of 24.
        return Base64.encodeToString(clear, Base64.NO_PADDING);
    }

    @Override
    public void eraseString(String clearString) {
        //TODO: effacement correctement de la chaine
        clearString.replaceAll(".","A");
    }

    @Override
    public String toEncodedString(String clear) {
        // Example: "abc" is 3 UTF-8 bytes, which AES pads and enciphers to 16 bytes, which become
        // 22 Base64 characters.
        return dataToBase64(cipherString(clear));
    }

    @Override
    public String toClearString(String encoded) {
        return decipherString(base64ToData(encoded));
    }


}
