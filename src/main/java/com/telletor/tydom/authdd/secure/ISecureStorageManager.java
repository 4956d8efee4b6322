package com.telletor.tydom.authdd.secure;

import com.telletor.tydom.authdd.secure.storage.ISecureStorage;

import java.io.UnsupportedEncodingException;

/**
 * Secure Storage class 
 */
interface ISecureStorageManager {
    /**
     * Open the default secure storage if available
     * @return {@link ISecureStorage} default secure storage
     */
    ISecureStorage openDefaultSecureStorage();

    /**
     * Close created secure storage
     * @param secureStorage The secure storage to close
     */
    void closeSecureStorage(final ISecureStorage secureStorage);
    
    /**
     * Get the open storage with {@param name} secure storage provider
     * @param name The secure storage provider
     * @return {@link ISecureStorage} specifying secure storage provider
     */
    ISecureStorage openSecureStorage(final String name);
    
    /**
     * Protect the {@param data} with cryptographic algorithm
     * @param data The {@link byte[]} to protect
     * @return {@link SecureData} the data ciphered
     */
    SecureData protectData(final byte[] data);
    
    /**
     * Protect the {@param data} as string with cryptographic algorithm
     * @param data The {@link String} to protect
     * @return {@link SecureString} the string ciphered
     * @throws UnsupportedEncodingException 
     */
    SecureString protectString(final String data) throws UnsupportedEncodingException;
}
