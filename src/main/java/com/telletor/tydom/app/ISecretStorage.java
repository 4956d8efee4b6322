package com.telletor.tydom.app;

/**
 * Interface to manage a simple key-value persistence. The key-values are meant to be secret.
 * The type of the key and the value are Strings.
 *
 */

public interface ISecretStorage {

    void put(String key, String value);

    /**
     * Returns the value most recently stored under key with put.
     */
    String get(String key);
}
