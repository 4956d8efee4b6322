/*
 * Undoes HTTP chunked transfer coding on a body string. Null input returns null, and an unchunked
 * body is returned unchanged. Otherwise the body is split on CRLF and walked line by line, with
 * lengthChunk counting the bytes left in the current chunk.
 */
package com.telletor.tydom.core.io.communication.rest;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BodyAlgorithm {
	
	private static final boolean DEBUG = false;
	private static final String HEXA_PREFIX = "0x";
	private static final String CR_LF = "\r\n";

    private final static Logger log = LoggerFactory.getLogger(BodyAlgorithm.class);

	// Rebuilds a chunked transfer-encoded body from its hexadecimal length lines and data lines
	public static String decodeBody(String body, boolean chuncked) {
		
		if(body == null){
			return null;
		}

		if(!chuncked){
			return body;
		}
		
		String result = new String();
		String[] lines = body.split(CR_LF);
		int lengthChunk = 0;
		
		for (String line : lines) {
			// An empty piece stands for a CRLF that the split removed. Inside a chunk it is put
			// back, and in either case its 2 bytes are counted off.
			if (line.length() == 0) {
                if (lengthChunk > 0) {
                    result += CR_LF;
                }
                lengthChunk -= 2;
			} else {

				if (lengthChunk <= 0) {
					// The prefix makes Integer.decode read the size as hexadecimal, so "1a"
					// becomes 26. A size of 0 ends the body. An unparsable size is logged,
					// lengthChunk stays at or below 0, and the next line is read as a size again.
					String hexLength = HEXA_PREFIX.concat(line);
					
					try{
						lengthChunk = Integer.decode(hexLength);
						if (lengthChunk == 0) {
							return result;
						}
					}catch(NumberFormatException numberFormat){
                        log.error("NumberFormatException for {}", hexLength);
					}
						
				} else {
					int lengthLine = line.length();
					// Sizes count UTF-8 bytes, not chars. For "9\r\nab\r\ncdefg\r\n0": the size is
					// 9, "ab" leaves 7, the restored CRLF leaves 5, and "cdefg" leaves 0, giving
					// "ab\r\ncdefg".
					int lengthLineInChar = line.getBytes(Charset.forName("UTF-8")).length;
					
					String temp = line.substring(0, lengthLine);
					
					result += temp;
					lengthChunk -= lengthLineInChar;
					if (lengthChunk != 0) {
                        result += CR_LF;
                        lengthChunk -= 2;
					}
				}

			}
		}

		return result;
	}
}
