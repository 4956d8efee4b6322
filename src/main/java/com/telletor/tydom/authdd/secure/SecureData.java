package com.telletor.tydom.authdd.secure;

import com.telletor.tydom.authdd.secure.cipher.ICipher;

import java.security.SecureRandom;

/**
 * Secure data
 */
public class SecureData {
    /**
     * Holds the ciphered bytes and, once requested, a cached deciphered copy.
     */
    private final ICipher cipher;
    private byte[] encodedValue;
    private byte[] clearValue;
    
    /**
     * SecureData
     * @param cipher The {@link ICipher} instance
     */
    public SecureData(final ICipher cipher) {
        this.cipher = cipher;
    }
    
    /**
     * From clear data initiate a new SecureData
     * @param cipher The {@link ICipher} instance
     * @param clearData The datas {@link byte[]} to protect
     */
    public SecureData(final ICipher cipher, final byte[] clearData) {
        this.cipher = cipher;
        // Only the ciphered form is kept; the clear input array is not stored.
        this.encodedValue = this.cipher.cipherData(clearData);
    }
    
    /**
     * From encoded data initiate a new SecureData
     * @param encodedData The encoded data to store
     */
    final public void fromEncodedData(final byte[] encodedData) {
        // The encoded value can be set once; later calls, or calls after the ciphering
        // constructor, are ignored.
        if(this.encodedValue == null) {
            this.encodedValue = encodedData;
        }
    }
    
    @Override
    final public String toString() {
        return this.cipher.dataToBase64(this.encodedValue);
    }
    
    /**
     * Get the clear data
     * @return The clear data {@link byte[]}
     */
    final public byte[] getClearData() {
        if(this.clearValue == null) {
            // Deciphers on first call only; later calls return the same cached array.
            this.clearValue = this.cipher.decipherData(this.encodedValue);
        }
        return this.clearValue;
    }
    
    /**
     * Overwrite the inner clear value of SecureData with random bytes
     */
    final public void releaseData() {
        // Does nothing if getClearData was never called; the cached array is overwritten in place
        // and kept, so later getClearData calls return the random bytes.
        if(this.clearValue == null) {
            return;
        }
        final SecureRandom seedData = new SecureRandom();
        for (int i = 0, length = this.clearValue.length; i < length; i++) {
            this.clearValue[i] = (byte) seedData.nextInt();
        }
    }
}
