package com.telletor.tydom.authdd.secure.storage;

/**
 * Interface for Secure Storage => a Cache/KeyStore for our application.
 */
public interface ISecureStorage {

    /**
     * Opens the storage.
     */
    void open();

    /**
     * Closes the storage.
     */
    void close();


    /**
     * Sets a value.
     *
     * @param key Key must be a string
     * @param value Value must be a string
     */
    void put(final String key, final String value);

    /**
     * @param key Key must be a string
     * @return String value for a key
     */
    String get(final String key);

    /**
     * @param key Key must be a string
     */
    void delete(final String key);

    /**
     * @param key Key must be a string
     * @return true if the key is present in the secure storage.
     */
    boolean containsKey(final String key);
}
