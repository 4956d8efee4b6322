package com.telletor.tydom.core.io.connection.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telletor.tydom.core.utils.HttpUtils;
import com.koushikdutta.async.AsyncServer;
import org.apache.commons.httpclient.auth.DigestScheme;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.binary.Hex;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.callback.HttpConnectCallback;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketConnectionImpl implements CompletedCallback {

	private final Logger log = LoggerFactory.getLogger(WebSocketConnectionImpl.class);

	private static final String URL_PROTOCOL = "http://";
	private static final String URL_SSL_PROTOCOL = "https://";
	private static final String URL_WEBSOCKET_SUFFIX =  "/mediation/client?mac=%s&appli=1";
	private static final String URL_PORT = "80";
	private static final String URL_PORT_TEST = "8080";
	private static final String URL_PORT_SSL = "443";

	private static final int DELAYED_SUCCESS_TIME = 1000;
	/* Timeout for completing a successful websocket execution */
	private static final int DELAYED_WEBSOCKET_CLIENT_EXECUTION = 20000;

	/** Messages handled / emited from the {@link WebSocket} */
	public static final int H_WEBSOCKET_CONNECTION_FAILS = 0;
	public static final int H_WEBSOCKET_EXCEPTION = 1;
	public static final int H_WEBSOCKET_NULL = 2;
	public static final int H_WEBSOCKET_SUCCESS = 3;
	public static final int H_WEBSOCKET_DISCONNECTED = 4;

	public static final int H_WEBSERVICE_CONNECTION_FAILS = 5;
	public static final int H_WEBSERVICE_VERSION_SUCCESS = 6;
	public static final int H_WEBSERVICE_GET_SUCCESS = 7;
	public static final int H_WEBSERVICE_PUT_SUCCESS = 8;


	private String _shortLogin;
	private String _longLogin;
	private String _password;
	/** url used by websocket */
	private String _urlPrefix;
	/** port number */
	private String _port;

	/** whether the connection closing requested or not */
	private boolean _closeConnection;
	/** websocket */
	private WebSocket _webSocket;
	/** input stream */
	private WebSocketInputStream _wsis;
	/** output */
	private WebSocketOutputStream _wsos;

	/** websocket handler */
	private Handler _websocketHandler;	
	/** connection secure or not*/
	private boolean _isSecure;

	/** Indicates if an AsyncHttpClient.execute call is still waiting for its completion or its timeout */
	private volatile boolean _webSocketExecuteClient;

	public WebSocketConnectionImpl(String shortLogin, String password, String host, boolean isSecure) {

		_shortLogin = shortLogin;
		_longLogin = "001A25" + shortLogin;
		_password = password;
		_isSecure = isSecure;

		_urlPrefix = getUriPrefix(host, isSecure);

		_webSocketExecuteClient = false;
	}

	/**
	 * Sets the site password
	 * @param password
	 */
	public void setPassword(String password){
		_password = password;
	}

	/**
	 * Returns the port to use for the given url
	 * @param currentUrl host of the connection
	 * @param isSecure whether the connection is secure
	 * @return the port for the websocket
	 */
	public String getPort(String currentUrl, boolean isSecure){
		if (isSecure) {
			return URL_PORT_SSL;
		}

		if (currentUrl.contains("mediation")) {
			return URL_PORT;
		} 

		return URL_PORT_TEST;
	}

	/**
	 * 
	 * @return the port
	 */
	public String getPort(){
		return _port;
	}

	/**
	 * Connect the websocket
	 * @param handler : handler on which answers will be sent
	 * @param ignoreSsl : will ignore ssl certificate and host name checks on a secure connection
	 */
	public void connectWebSocket(Handler handler, boolean ignoreSsl){
		_websocketHandler = handler;
		_closeConnection = false;

		final String urlSuffix = String.format(URL_WEBSOCKET_SUFFIX, _longLogin);

		final AsyncHttpGet asyncHttpGet = new AsyncHttpGet(_urlPrefix + urlSuffix);
		addDefaultWebsocketHeader(asyncHttpGet);

		final AsyncHttpClient client = (_isSecure && ignoreSsl)
				? new AsyncHttpClient(AsyncServer.getDefault())
				: AsyncHttpClient.getDefaultInstance();

		if(_isSecure && ignoreSsl) {
			ignoreSSLVerification(client);
		}

		Handler handlerMain = new Handler(Looper.getMainLooper());
		handlerMain.postDelayed(new Runnable() {

			public void run()
			{
				if (takeWebSocketExecuteClient()) {
					sendWebSocketFailure();
				}                               
			}
		}, DELAYED_WEBSOCKET_CLIENT_EXECUTION);


		_webSocketExecuteClient = true;

		client.execute(asyncHttpGet, new HttpConnectCallback() {

			@Override
			public void onConnectCompleted(Exception ex, AsyncHttpResponse response) {

				if (!takeWebSocketExecuteClient()) {
					//In this case the execution has already failed with the timeout Runnable
					return;
				}

				//Http challenge
				if (response != null && response.code() == 401){
					//check if digest handled
					if(addDigestAuthentification(asyncHttpGet, response, urlSuffix)){
						client.websocket(asyncHttpGet, null, new WebSocketConnectCallback());
					} else {
						sendWebSocketFailure(null);
					}
				}
				//Http 101 web socket update
				else if (response != null && response.code() == 101) {
					client.websocket(asyncHttpGet, null, new WebSocketConnectCallback());
				} else {
					if(ex != null) {
						log.error("connectWebSocket exception: {}", ex);
					} else {
						log.error("connectWebSocket failure");
					}
					sendWebSocketFailure(ex);
				}

			}
		});

	}

	/**
	 * 
	 * @return web socket
	 */
	public WebSocket getWebSocket(){
		return _webSocket;
	}

	/**
	 * Closes the websocket connection
	 */
	public void close(){
		if(_webSocket != null){
			_webSocket.close();
			_webSocket = null;
		} else {
			_closeConnection = true;
			sendWebSocketFailure();
			_websocketHandler = null;
		}
	}

	private class WebSocketConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {

		@Override
		public void onCompleted(Exception ex, WebSocket webSocket) {
			if(ex != null) {
				sendResponseToHandler(_websocketHandler, H_WEBSOCKET_EXCEPTION, ex);
			} else if (webSocket == null) {
				sendResponseToHandler(_websocketHandler, H_WEBSOCKET_NULL, null);
			} else {
				webSocket.getSocket().setClosedCallback(WebSocketConnectionImpl.this);
				sendResponseToHandler(_websocketHandler, H_WEBSOCKET_SUCCESS, webSocket);
			}
		}
	}

	@Override
	public void onCompleted(Exception ex) {
		if(_websocketHandler != null) {
			
			_websocketHandler.removeMessages(H_WEBSOCKET_SUCCESS);
			final Message message = _websocketHandler.obtainMessage();
			message.arg1 = WebSocketConnection.WEBSOCKET_FAILURE;
			_websocketHandler.sendMessage(message);
		}
	}

	/**
	 * Creates the uri prefix for websocket (protocol, host and port)
	 * @param host
	 * @param isSecure
	 * @return correct uri
	 */
	private String getUriPrefix(final String host, boolean isSecure) {

		_port = getPort(host, isSecure);

		return (isSecure ? URL_SSL_PROTOCOL : URL_PROTOCOL) + host + ":" + _port;
	}

	/**
	 * Adds websocket needed header to http request
	 * @param asyncHttpRequest
	 */
	private void addDefaultWebsocketHeader(final AsyncHttpRequest asyncHttpRequest) {

		asyncHttpRequest.addHeader("Upgrade", 
				"websocket");
		asyncHttpRequest.addHeader("Connection", 
				"Upgrade");
		try {
			asyncHttpRequest.addHeader("Sec-WebSocket-Key", 
					HttpUtils.getSecureWebSocketKey());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		asyncHttpRequest.addHeader("Sec-WebSocket-Version", 
				"13");
	}

	/**
	 * Adds digest authentification if needed
	 * @param asyncHttpRequest
	 * @param asyncHttpResponse 
	 * @param urlSuffix 
	 * @return true if authentification successful
	 */
	private boolean addDigestAuthentification(final AsyncHttpRequest asyncHttpRequest, 
			final AsyncHttpResponse asyncHttpResponse, String urlSuffix) {

		final Headers headersTab = asyncHttpResponse.headers();
		final String authenticateHeader = headersTab.get("WWW-Authenticate");

		// retour -- Digest realm="Protected area", domain="/", nonce="######", 
		//opaque="#####", stale=FALSE, algorithm=MD5, qop="auth"
		if (authenticateHeader != null) {

			String tmpAuth = authenticateHeader.substring(skipWhitespace(authenticateHeader, 0));
			if (tmpAuth.startsWith("Digest")) {
				tmpAuth = tmpAuth.substring(skipWhitespace(tmpAuth, 6));
				final String[] tmpArgs = tmpAuth.split(",");
				final HashMap<String, String> authHeader = new HashMap<String, String>();
				// get initial parameter from first line.
				for (String keyValString : tmpArgs) {
					final int i = keyValString.indexOf("=");
					if (i >= 0) {
						final String key = keyValString.substring(0, i);
						final int q = keyValString.indexOf("\"");
						final String val = q >= 0 ? keyValString.substring(
								q + 1,
								keyValString.lastIndexOf("\"")) : keyValString.substring(i + 1).trim();
						authHeader.put(key.trim(), val);
					}
				}

				final Set<String> keySet = headersTab.getMultiMap().keySet();
				for (String keyValString : keySet) {
					final String tmpKeyValString = keyValString.substring(
							skipWhitespace(keyValString, 0));
					if (tmpKeyValString.startsWith("realm")) {
						authHeader.put(
								"realm",
								tmpKeyValString.substring(
										tmpKeyValString.indexOf("\"") + 1,
										tmpKeyValString.lastIndexOf("\"")));
					} else if (tmpKeyValString.startsWith("qop")) {
						authHeader.put(
								"qop",
								tmpKeyValString.substring(
										tmpKeyValString.indexOf("\"") + 1,
										tmpKeyValString.lastIndexOf("\"")));
					} else if (tmpKeyValString.startsWith("nonce")) {
						authHeader.put(
								"nonce",
								tmpKeyValString.substring(
										tmpKeyValString.indexOf("\"") + 1,
										tmpKeyValString.lastIndexOf("\"")));
					} else if (tmpKeyValString.startsWith("opaque")) {
						authHeader.put(
								"opaque",
								tmpKeyValString.substring(
										tmpKeyValString.indexOf("\"") + 1,
										tmpKeyValString.lastIndexOf("\"")));
					}
				}

				
				/*
				 * from here you have everything to form next resend
				 * */

				String ha1Arg = _longLogin
						+ ":" + authHeader.get("realm") + ":" + _password;
				String ha1 = new String(Hex.encodeHex(DigestUtils.md5(ha1Arg)));
				String method = asyncHttpRequest.getMethod();
				String a2tmp = method + ":" + urlSuffix;
				String ha2 = new String(Hex.encodeHex(DigestUtils.md5(a2tmp)));

				String nonce = authHeader.get("nonce");
				String cnonce = DigestScheme.createCnonce();
				String nc = "00000001";
				String qop = authHeader.get("qop");

				String responseArg = ha1 + ":" 
						+ nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2;
				String response = new String(Hex.encodeHex(DigestUtils.md5(responseArg)));

				// Authorization
				StringBuilder bufferAutorisation = new StringBuilder();
				// Digest realm="Protected area", domain="/", nonce="######", opaque="#####", stale=FALSE, algorithm=MD5, qop="auth"
				bufferAutorisation.append("Digest realm").append("=\"")
				.append(authHeader.get("realm")).append("\"");
				bufferAutorisation.append(", qop").append("=\"")
				.append(authHeader.get("qop")).append("\"");				
				bufferAutorisation.append(", nonce").append("=\"")
				.append(authHeader.get("nonce")).append("\"");

				if(authHeader.get("opaque") != null) {
					bufferAutorisation.append(", opaque").append("=\"")
					.append(authHeader.get("opaque")).append("\"");
				}
				bufferAutorisation.append(", username").append("=\"")
				.append(_longLogin).append("\"");
				bufferAutorisation.append(", cnonce").append("=\"")
				.append(cnonce).append("\"");
				bufferAutorisation.append(", nc").append("=\"")
				.append(nc).append("\"");
				bufferAutorisation.append(", response").append("=\"")
				.append(response).append("\"");
				bufferAutorisation.append(", uri").append("=\"")
				.append(String.format(urlSuffix, _longLogin)).append("\"");


				asyncHttpRequest.addHeader("Authorization", bufferAutorisation.toString());

				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a calback message to the handler
	 * @param handler
	 * @param id : identifier
	 * @param response : message to send back
	 */
	private void sendResponseToHandler(Handler handler, int id, Object response) {
		sendResponseToHandler(handler, id, response, -1, -1);
	}

	/**
	 * Sends a calback message to the handler
	 * @param handler
	 * @param id : identifier
	 * @param response : message to send back
	 * @param arg1
	 * @param arg2
	 */
	private void sendResponseToHandler(Handler handler, int id, Object response, int arg1, int arg2) {
		switch (id) {

		case H_WEBSOCKET_CONNECTION_FAILS: //can't make the first http request

			response = response != null ? (AsyncHttpResponse) response : null;
			log.error("error while making first Http request:{}\n", response);
			sendWebSocketFailure();
			break;

		case H_WEBSOCKET_EXCEPTION: //got an exception while making the websocket

			log.error("exception while making websocket:{}", response);
			sendWebSocketFailure();
			break;
		case H_WEBSOCKET_NULL: //the websocket in the websocket response is null

			log.error("webSocket is null");
			sendWebSocketFailure();
			break;

		case H_WEBSOCKET_SUCCESS:
			log.info("webSocket connected");
			_webSocket = (WebSocket)response;
			_wsis = new WebSocketInputStream(_webSocket);
			_wsos = new WebSocketOutputStream(_webSocket);

			if (_closeConnection) {
				close();
			} else if(handler != null){
				final Message message = handler.obtainMessage();

				/* Success messages */
				message.what = H_WEBSOCKET_SUCCESS;
				message.arg1 = WebSocketConnection.WEBSOCKET_ESTABLISHED;
				handler.sendMessageDelayed(message, DELAYED_SUCCESS_TIME);
			}
			break;

		case H_WEBSOCKET_DISCONNECTED:

			log.info("webSocket disconnected");
			sendWebSocketFailure();
			break;

		case H_WEBSERVICE_CONNECTION_FAILS: // can't make the http request

			response = response != null ? (AsyncHttpResponse) response : null;
			log.error("webService fails: {}" + response);
			if(handler != null){
				final Message message = handler.obtainMessage();

				/* Error messages */
				message.what = H_WEBSERVICE_CONNECTION_FAILS;
				message.arg1 = arg1;

				handler.sendMessage(message);
			}
			break;
		case H_WEBSERVICE_VERSION_SUCCESS:
			if(handler != null){
				final Message message = handler.obtainMessage();
				/* Success messages */
				message.what = H_WEBSERVICE_VERSION_SUCCESS;
				message.arg1 = arg1;
				message.arg2 = arg2;

				handler.sendMessage(message);
			}
			break;
		case H_WEBSERVICE_GET_SUCCESS:
			if(handler != null){
				final Message message = handler.obtainMessage();
				/* Success messages */
				message.what = H_WEBSERVICE_GET_SUCCESS;
				message.obj = response;
				message.arg1 = arg1;

				handler.sendMessage(message);
			}
			break;
		case H_WEBSERVICE_PUT_SUCCESS:
			if(handler != null){
				final Message message = handler.obtainMessage();
				/* Success messages */
				message.what = H_WEBSERVICE_PUT_SUCCESS;
				message.obj = response;
				message.arg1 = arg1;

				handler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}


	/**
	 *  sends a failure callback message to the handler
	 */
	private void sendWebSocketFailure() {
		sendWebSocketFailure(null);
	}

	/**
	 * Sends a failure callback message to the handler
	 * @param value : exception
	 */
	private void sendWebSocketFailure(Exception value) {
		try {
			if(_wsis != null){
				_wsis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			_wsis = null;
		}
		try {
			if(_wsos != null){
				_wsos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			_wsos = null;
		}
		_webSocket = null;
		if(_websocketHandler != null) {
			final Message message = _websocketHandler.obtainMessage();

			message.arg1 = WebSocketConnection.WEBSOCKET_FAILURE;
			_websocketHandler.sendMessage(message);
		}
	}

	/** atomically reads and clears the pending execution flag */
	private synchronized boolean takeWebSocketExecuteClient() {
		final boolean pending = _webSocketExecuteClient;
		_webSocketExecuteClient = false;
		return pending;
	}

	/** skips characters corresponding to whitespaces from pos */
	private static int skipWhitespace(final String valueString, 
			final int posParam) {
		int pos = posParam;
		while (pos < valueString.length()) {
			final char charAt = valueString.charAt(pos);
			if (charAt != ' ' && charAt != '\t') {
				break;
			}
			pos++;
		}
		return pos;
	}

	/**
	 * Set up SSL configuration to skip certificate and host name checks
	 * 
	 * @param client : Client used for http transaction
	 */
	private void ignoreSSLVerification(AsyncHttpClient client) {
		try {
			SSLContext sc = SSLContext.getInstance("TLS"); 
			TrustManager tm = new X509TrustManager() {

				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			HostnameVerifier hm = new HostnameVerifier(){
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};
			TrustManager[] tms = new TrustManager[] {tm};

			sc.init(null, tms, null);
			client.getSSLSocketMiddleware().setSSLContext(sc);
			client.getSSLSocketMiddleware().setTrustManagers(tms);
			client.getSSLSocketMiddleware().setHostnameVerifier(hm);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

}
