package com.telletor.tydom.core.service.connection;

/**
 * macAddress is the address of the connection context the message came from, and id is the request uuid.
 * urlRequest is null for errors raised before any request was sent.
 */
public interface IMessageWrapperCallback {

	/**
	 * Notify the callback that a success response has been received
	 *
	 * @param id   The Id to identify the request issue
	 * @param code The success response status code
	 * @param data If any the content of the response
	 */
	void onRequestSuccess(String macAddress, String id, String urlRequest, int code, String data);

	/**
	 * Notify the callback that an error has occured while sending a request
	 *
	 * @param id    The Id to identify the request issue
	 * @param code  The error status code
	 * @param error The error data
	 */
	void onRequestError(String macAddress, String id, String urlRequest, int code, String error);

	/**
	 * Notify the callback that data has been received
	 *
	 * @param method     The method of the request
	 * @param urlRequest The urlRequest which concerns the data
	 * @param data       The content of the data
	 */
	void onMessage(String macAddress, String id, String method, String urlRequest, String data);
}
