/*
 * Converts between REST messages and raw HTTP bytes. The getHttpRaw*Request methods build a
 * commons-httpclient method, run it against a connection that writes into memory, and return the
 * captured request bytes, with the HEADER byte in front when the header flag is set.
 * parseHttpRawMessage drops that leading byte again, then reads the bytes first as an HTTP
 * response that carries Transac-Id and otherwise as an HTTP request, giving a RestResponse or a
 * RestRequest. An instance holds only the host, port and header flag, all set once in the
 * constructor.
 */
package com.telletor.tydom.core.io.communication.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.RequestLine;
import org.apache.http.impl.io.DefaultHttpRequestParser;
import org.apache.http.impl.io.DefaultHttpResponseParser;
import org.apache.http.impl.io.HttpTransportMetricsImpl;
import org.apache.http.impl.io.SessionInputBufferImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestMessageBuilder {
	
	/**
	 * Prefix byte written before outgoing messages when _asHeader is set. On parsing, the first
	 * byte is dropped without its value being checked.
	 */
	private static final byte HEADER = 0x02;
	
	private static final String HEADER_TRANSFER_ENCODING_CHUNCKED = "chunked";
	private static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
	private static final String HEADER_URI_ORIGIN = "Uri-Origin";
	private static final String HEADER_CONTENT_LENGTH = "Content-length";
	private static final String HEADER_TRANSAC_ID = "Transac-Id";

	private String _host;
	private int _port;
	/**
	 * Both directions depend on this flag: building adds the prefix byte and parsing removes the
	 * first byte only when it is true.
	 */
	private boolean _asHeader = false;

	private final Logger log = LoggerFactory.getLogger(RestMessageBuilder.class);

	/**
	 * An unparsable port, null included, is logged and replaced by 443; the host is stored as
	 * given.
	 */
	public RestMessageBuilder(String pHost, String pPort, boolean pHeader) {
		_host = pHost;
		_asHeader = pHeader;
        try {
			_port = Integer.valueOf(pPort);
        }catch (NumberFormatException ex){
            log.error("port ({}) is not a number", pPort);
            _port = 443;
        }
	}

	/**
	 * A GET always declares Content-Length 0, since no body is ever attached to it.
	 */
	public byte[] getHttpRawGetRequest(String pTransactionId, String pUrl) {
		FakeGetMethod getMethod = new FakeGetMethod();
		getMethod.addRequestHeader("Content-Length", "0");
		return getHttpRawMethod(getMethod, pTransactionId, pUrl);
	}

	public byte[] getHttpRawPutRequest(String pTransactionId, String pUrl,
			String pBody) {
		FakePutMethod putMethod = new FakePutMethod();

		// Content-Length counts UTF-8 bytes, so "é" gives 2, not 1. A null body sends neither the
		// header nor a body.
		if (pBody != null) {
			putMethod.addRequestHeader("Content-Length", String.valueOf(pBody.getBytes(Charset.forName("UTF-8")).length));
			putMethod.setRequestBody(pBody);
		}
		return getHttpRawMethod(putMethod, pTransactionId, pUrl);
	}

    public byte[] getHttpRawPostRequest(String pTransactionId, String pUrl, String pBody) {
        FakePostMethod postMethod = new FakePostMethod();
        if (pBody != null) {
            postMethod.addRequestHeader("Content-Length", String.valueOf(pBody.getBytes(Charset.forName("UTF-8")).length));
            postMethod.setRequestBody(pBody);
        }
        return getHttpRawMethod(postMethod, pTransactionId, pUrl);
    }

    public byte[] getHttpRawDeleteRequest(String pTransactionId, String pUrl) {
        FakeDeleteMethod deleteMethod = new FakeDeleteMethod();
        deleteMethod.addRequestHeader("Content-Length", "0");
        return getHttpRawMethod(deleteMethod, pTransactionId, pUrl);
    }

    // Serializes the request into a byte array instead of sending it over the network
    private byte[] getHttpRawMethod(HttpMethod method, String pTransactionId, String pUrl) {
		// Every request gets a JSON content type and the caller's id in Transac-Id, the header
		// that parseHttpResponseMessage requires before it treats bytes as a response.
		method.addRequestHeader("Content-Type", "application/json; charset=UTF-8");
		method.addRequestHeader("Transac-Id", pTransactionId);
		method.setPath(pUrl);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// execute writes the request line, headers and body through FakeHttpConnection into
			// baos. The Fake*Method readResponse overrides set a fixed status instead of reading a
			// reply. An IOException is printed, and whatever bytes were written so far are still
			// returned.
			method.execute(new HttpState(), new FakeHttpConnection(_host, _port, baos));
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] rawByte = baos.toByteArray();
		if (_asHeader) {
			// Example: 100 request bytes become a 101-byte array, with HEADER at index 0 and the
			// request copied from index 1.
			byte[] withByteHeader = new byte[rawByte.length + 1];
			withByteHeader[0] = HEADER;
			System.arraycopy(rawByte, 0, withByteHeader, 1, rawByte.length);
			return withByteHeader;
		} else {
			return rawByte;
		}
	}

	public IRestMessage parseHttpRawMessage(byte[] rawMessage) {

        // With the prefix enabled the input needs at least one byte; an empty array gives a
        // negative array size and throws.
        byte[] tmpRawMessage = rawMessage;
		
		if (_asHeader) {
			byte[] newRawMessage = new byte[rawMessage.length - 1];
			System.arraycopy(rawMessage, 1, newRawMessage, 0, newRawMessage.length);
			tmpRawMessage = newRawMessage;
		}

		// Response parsing returns null when the status line does not parse, which is the case for
		// a request, or when Transac-Id is absent; the same bytes are then read as a request.
		IRestMessage restMessage = parseHttpResponseMessage(tmpRawMessage);

		if (restMessage != null) {
			return restMessage;
		} else {
			return parseHttpRequestMessage(tmpRawMessage);
		}

	}

	private IRestMessage parseHttpResponseMessage(byte[] pByte) {
		IRestMessage restMessage = null;
		
		SessionInputBufferImpl inbuf = new SessionInputBufferImpl(new HttpTransportMetricsImpl(), 2048);
		inbuf.bind(new ByteArrayInputStream(pByte));
		DefaultHttpResponseParser responseParser = new DefaultHttpResponseParser(inbuf);

		// A ProtocolException is dropped without output. It is the expected result when a request
		// line reaches the response parser, and it leaves the result null so that request parsing
		// runs next.
		try {
			HttpResponse httpResponse = responseParser.parse();

			String uriOrigin = null;
			boolean chuncked = false;
			String body = null;

			Header[] headers = httpResponse.getHeaders(HEADER_TRANSAC_ID);
			// Without Transac-Id the bytes are not kept as a response, so parseHttpRawMessage goes
			// on to request parsing.
			if (headers.length == 0) {
				return null;
			}
			String transacId = headers[0].getValue();

			headers = httpResponse.getHeaders(HEADER_URI_ORIGIN);
			if (headers.length != 0) {
				// Uri-Origin is optional here, but RestResponse.create rejects a null uri with a
				// NullPointerException. That exception is not among those caught below, so it
				// reaches the caller.
				uriOrigin = headers[0].getValue();
			}

			headers = httpResponse.getHeaders(HEADER_TRANSFER_ENCODING);
			// Only the first Transfer-Encoding header is checked, and only the exact value
			// "chunked" counts.
			if ((headers.length != 0) && (HEADER_TRANSFER_ENCODING_CHUNCKED.equals(headers[0].getValue()))) {
				chuncked = true;
			}

			headers = httpResponse.getHeaders(HEADER_CONTENT_LENGTH);
			// The body is read when Content-Length is absent or positive, and "0" leaves it null.
			// A non-numeric value throws NumberFormatException, which is not caught here.
			if ((headers.length == 0) || (Integer.parseInt(headers[0].getValue()) > 0)) {
				body = getBody(pByte, chuncked);
			}

			// Only 200 maps to OK; any other code, 204 included, becomes ERROR, while statusCode
			// keeps the exact value.
			RestResponse.Status status = (httpResponse.getStatusLine().getStatusCode() == 200) ? RestResponse.Status.OK : RestResponse.Status.ERROR;
			String reason = httpResponse.getStatusLine().getReasonPhrase();
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			restMessage = RestResponse.create(transacId, uriOrigin, body, statusCode, reason, status, chuncked);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return restMessage;
	}

	private IRestMessage parseHttpRequestMessage(byte[] pByte) {
		IRestMessage restMessage = null;
		
		SessionInputBufferImpl inbuf = new SessionInputBufferImpl(new HttpTransportMetricsImpl(), 2048);
		inbuf.bind(new ByteArrayInputStream(pByte));
		DefaultHttpRequestParser requestParser = new DefaultHttpRequestParser(inbuf);

		try {
			HttpRequest httpRequest = requestParser.parse();
			RequestLine requestLine = httpRequest.getRequestLine();

			Header[] headers = httpRequest.getHeaders(HEADER_CONTENT_LENGTH);
			String body = null;
			if ((headers.length == 0) || (Integer.parseInt(headers[0].getValue()) > 0)) {
				body = getBody(pByte, (httpRequest.getFirstHeader(HEADER_TRANSFER_ENCODING) != null) && HEADER_TRANSFER_ENCODING_CHUNCKED.equals(httpRequest.getFirstHeader(HEADER_TRANSFER_ENCODING).getValue()));
			}
			
			headers = httpRequest.getHeaders(HEADER_TRANSAC_ID);
			// A request without Transac-Id still parses, with "-1" as its id.
			String transacId = "-1";
			if (headers.length != 0) {
				transacId = headers[0].getValue();
			}
			
			headers = httpRequest.getHeaders(HEADER_TRANSFER_ENCODING);
			boolean chuncked = ((headers.length != 0) && (HEADER_TRANSFER_ENCODING_CHUNCKED.equals(headers[0].getValue())));

			// Arguments go in the order id, method, uri; RestRequest.create reorders them for the
			// value class.
			restMessage = RestRequest.create(transacId, requestLine.getMethod(), requestLine.getUri(), body, chuncked);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return restMessage;
	}

	private String getBody(byte[] pByte, boolean pChuncked) {
        // The whole message is decoded as UTF-8, and the body is everything after the first
        // CRLFCRLF that ends the headers. Without that blank line, the result is null.
        String contents = new String(pByte, Charset.forName("UTF-8"));
		int index = contents.indexOf("\r\n\r\n");
		
		if (index == -1) {
			return null;
		}
		
		if(index > contents.length() - "\r\n\r\n".length()){
			return null;
		}
		
		String body = contents.substring(index + ("\r\n\r\n").length());
				
		// The chunked body keeps its size lines. For example, "4\r\nWiki\r\n0\r\n\r\n" becomes
		// "4\r\nWiki\r\n0", which BodyAlgorithm.decodeBody(body, true) turns into "Wiki".
		if (pChuncked) {
			// Drop the trailing four characters that close a chunked body
			body = body.substring(0, body.length() - ("\r\n\r\n").length());
		}
		
		return body;
	}
	
	// Connection that writes the request into a stream instead of a socket
	private static final class FakeHttpConnection extends HttpConnection {

		private final OutputStream fOutputStream;

		/**
		 * The write, getRequestOutputStream and flushRequestOutputStream overrides send every byte
		 * of the request into the given stream.
		 */
		public FakeHttpConnection(String host, int port, OutputStream pOutputStream) {
			super(host, port);
			fOutputStream = pOutputStream;
		}

		@Override
		public OutputStream getRequestOutputStream() throws IOException, IllegalStateException {
			return fOutputStream;
		}

		/**
		 * Does nothing, since the in-memory stream needs no flush.
		 */
		@Override
		public void flushRequestOutputStream() throws IOException {
		}

		@Override
		public void write(byte[] pData) throws IOException, IllegalStateException {
			fOutputStream.write(pData);
		}
	}

	private static final class FakeGetMethod extends GetMethod {

        private final static String STATUS_LINE = "HTTP/1.1 200 OK";

		@Override
		protected void readResponse(HttpState state, HttpConnection conn) throws IOException, org.apache.commons.httpclient.HttpException {
			// A fixed 200 status line stands in for reading a reply, so execute returns once the
			// request is written. The same override appears in each Fake*Method.
			this.statusLine = new StatusLine(STATUS_LINE);
		}
	}

	private static final class FakePutMethod extends PutMethod {

        private final static String STATUS_LINE = "HTTP/1.1 200 OK";

		@Override
		protected void readResponse(HttpState state, HttpConnection conn) throws IOException, org.apache.commons.httpclient.HttpException {
			this.statusLine = new StatusLine(STATUS_LINE);
		}
	}

    private static final class FakePostMethod extends PostMethod {

        private final static String STATUS_LINE = "HTTP/1.1 200 OK";

        @Override
        protected void readResponse(HttpState state, HttpConnection conn) throws IOException, org.apache.commons.httpclient.HttpException {
            this.statusLine = new StatusLine(STATUS_LINE);
        }
    }

    private static final class FakeDeleteMethod extends DeleteMethod {

        private final static String STATUS_LINE = "HTTP/1.1 200 OK";

        @Override
        protected void readResponse(HttpState state, HttpConnection conn) throws IOException, org.apache.commons.httpclient.HttpException {
            this.statusLine = new StatusLine(STATUS_LINE);
        }
    }
}
