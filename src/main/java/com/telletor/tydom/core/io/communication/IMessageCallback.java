package com.telletor.tydom.core.io.communication;

/**
 * Results are keyed by transaction id and URI and come with the raw body.
 */
public interface IMessageCallback {

    void onRequestSuccess(String pTransactionId, String pUri, int pStatusCode, String pRawBody);

    void onRequestError(String pTransactionId, String pUri, int pStatusCode, String pRawBody);

    void onMessage(String pTransactionId, String pMethod, String pUri, String pRawBody);
}
