/*
 * Wraps a WebSocket as an OutputStream so that each write call sends one message: the 0x02 header
 * byte first, then the payload bytes. The input stream in this package skips the first byte of
 * each buffer it receives. When the socket is null, writes are dropped; the array writes log an
 * error.
 */
package com.telletor.tydom.core.io.connection.websocket;

import com.telletor.tydom.core.utils.HttpUtils;
import com.koushikdutta.async.http.WebSocket;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketOutputStream extends OutputStream {
	/** TAG used for logs */
	private static final String TAG = "WebSocketOutputStream";
	
	/** logger */
	private final Logger log = LoggerFactory.getLogger(WebSocketOutputStream.class);

	/** send header for wrapper */
	private static final byte HEADER = 0x02;
	
	/** websocket on use for communication */
	private WebSocket _webSocket;
	
	/** constructor */
	public WebSocketOutputStream(WebSocket webSocket) {
		_webSocket = webSocket;
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		// A single byte goes out as a two-byte message, so 0x41 is sent as {0x02, 0x41}. A null
		// socket drops it without logging.
		if(_webSocket != null) _webSocket.send(new byte[]{HEADER, (byte)oneByte});
	}
	
	@Override
	public void write(byte[] buffer) throws IOException{

		if(_webSocket != null){
			// One extra slot holds the header and the payload shifts to index 1, so a 3-byte
			// buffer is sent as 4 bytes.
			final byte[] tmpBuffer = new byte[buffer.length+1];
	
			tmpBuffer[0] = HEADER;
			System.arraycopy(buffer, 0, tmpBuffer, 1, buffer.length);
	
			_webSocket.send(tmpBuffer);
		} else {
		    log.error("Websocket null, can't write bytes {}", HttpUtils.bytesToHexString(buffer));
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException{

		if(_webSocket != null){
			final byte[] tmpBuffer = new byte[count+1];

			tmpBuffer[0] = HEADER;
			// Only count bytes starting at offset are copied, so offset 2 and count 3 from a
			// 10-byte array give a 4-byte message.
			System.arraycopy(buffer, offset, tmpBuffer, 1, count);

			_webSocket.send(tmpBuffer);
		} else {
		    log.error("Websocket null, can't write {} bytes", count);
		}
	}

}
