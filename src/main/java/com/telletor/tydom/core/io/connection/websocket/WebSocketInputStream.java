package com.telletor.tydom.core.io.connection.websocket;

import com.telletor.tydom.core.utils.SignalHandle;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketInputStream extends InputStream implements DataCallback {
	/** TAG used for logs */
	private static final String TAG = "WebSocketInputStream";

	/** logger */
	private final Logger log = LoggerFactory.getLogger(WebSocketInputStream.class);
	
	/** array list of all data received */
	private ArrayList<ByteBuffer> _bbArrayList;
	/** current buffer in use */
	private ByteBuffer _buffer;
	/** wait object */
	private SignalHandle _waitRec;
	
	/** Constructor */
	public WebSocketInputStream(WebSocket webSocket) {
		this._bbArrayList = new ArrayList<ByteBuffer>();
		this._buffer = ByteBuffer.allocate(0);
		this._waitRec = new SignalHandle();
		//waits that data is received
		webSocket.setDataCallback(this);
	}
	
	public int read() throws IOException {
        // check if there is some
        if (!_buffer.hasRemaining() && _bbArrayList.isEmpty()) {
			//waits for a signal from #onDataAvailable
			_waitRec.waitSignal();
		}
        
        int b = -1;
        try {
            while (!_buffer.hasRemaining()) synchronized (_bbArrayList) {
                if (_bbArrayList.isEmpty()) return -1;
                _buffer = _bbArrayList.get(0);
                _bbArrayList.remove(0);
                // skips the first byte of each received buffer
                if (_buffer.hasRemaining()) _buffer.get();
            }
        	b = _buffer.get();
        	b = b >= 0 ? b : 256 + b;
        } catch (BufferUnderflowException e) {
        	log.error(e.getMessage());
        	_buffer = ByteBuffer.allocate(0);
        } catch (IndexOutOfBoundsException e) {
        	log.error(e.getMessage());
        	_buffer = ByteBuffer.allocate(0);
        }
    
		return b;
	}

	/**
	 * Web socket call back on data received 
	 */
	@Override
	public void onDataAvailable(DataEmitter emitter, ByteBufferList bblist) {
		if(bblist != null) {		
		    // add all data received to the ByteBufferList list
		    ArrayList<ByteBuffer> bbArray = new ArrayList<ByteBuffer>(Arrays.asList(bblist.getAllArray()));
		    synchronized (_bbArrayList) {
			    _bbArrayList.addAll(bbArray);
			}
		    bblist.recycle();
		    // release the waiting object
		    _waitRec.setSignal();
		}
	}

    public void close() throws IOException {
        super.close();
	_waitRec.setSignal();
    }
	

}
