/*
 * Finds a device's IPv4 address on the local Wi-Fi network by broadcasting one NetBIOS name query
 * for "TYDOM-" plus the upper-cased MAC address and parsing the single reply. prepare checks for
 * the Wi-Fi service and hands it to a background task. That task derives the broadcast address,
 * builds the query with buildNameQuery and toByteArray, sends it, and waits for one answer through
 * getAddressFromSocketReceive and readNameQueryResponse. The socket and the transaction ID are
 * shared between these steps, so a reply is accepted only if it echoes the ID of the last query.
 * Results reach the callback as onSuccess or onError, called from the background thread except
 * when the service is missing.
 */
package com.telletor.tydom.core.io.connection.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Netbios name query request response protocol. This is one way of
 * figuring out the local IP address of a TYDOM device.
 */

public class NetbiosProtocol
{

    private final Logger log = LoggerFactory.getLogger(NetbiosProtocol.class);

    /**
     * In milliseconds and applied to the receive, so a missing reply ends as a
     * SocketTimeoutException, which the IOException branch reports.
     */
    private static final int BROADCAST_TIMEOUT = 5000; // timeout before an exception will be thrown on a UDP socket

    private Context _context;

    private LocaleConnection.LocalCallback _callback;

    private DatagramSocket _socket;

    //Incremented for each query and used to match the corresponding response
    private int _transactionId;

    private String _netBiosName;

    public NetbiosProtocol(Context context, String macAddress, LocaleConnection.LocalCallback callback)
    {
        _context = context;
        _callback = callback;
        // toUpperCase throws on a null MAC; the result is both the name queried and the prefix a
        // reply's name must start with.
        _netBiosName = "TYDOM-" + macAddress.toUpperCase();
    }

    public void prepare()
    {
        log.debug("prepare locale netbios connection");
        // Only this lookup runs on the caller's thread; a null result is reported at once and no
        // task is started.
        Object wifiService = _context.getSystemService(Context.WIFI_SERVICE);
        if (wifiService == null)
        {
            log.info("Wifi service returns null");
            _callback.onError("Wifi service returns null");
            return;
        }
        // The thread pool executor keeps the blocking send and receive off the caller's thread,
        // instead of queueing behind other AsyncTasks on the default serial executor.
        new ReceiveDatagramPacket().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifiService);
    }

    private class ReceiveDatagramPacket extends AsyncTask<Object, Void, Void>
    {

        @Override
        protected Void doInBackground(Object... params)
        {
            WifiManager wifiManager = (WifiManager) params[0];
            if (!wifiManager.isWifiEnabled())
            {
                log.info("Wifi not activated");
                _callback.onError("Wifi not activated");
                return null;
            }
            int ipAddress = wifiManager.getDhcpInfo().ipAddress;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
            {
                quads[k] = (byte) ((ipAddress >> k * 8) & 0xFF);
            }
            quads[3] = (byte) 255;
            InetAddress broadcastAddress;
            try
            {
                broadcastAddress = InetAddress.getByAddress(quads);
            }
            catch (UnknownHostException e)
            {
                log.info("Broadcast address is null");
                _callback.onError("Broadcast address is null");
                return null;
            }
            try
            {
                _socket = new DatagramSocket();
                char[] queryChars = buildNameQuery(_netBiosName);
                // ISO-8859-1 maps each char from 0 to 255 to a single byte, so the 100-char query
                // becomes exactly 100 bytes and the binary header values survive intact.
                byte[] rawQuery = toByteArray(queryChars, Charset.forName("ISO-8859-1"));
                _socket.setSoTimeout(BROADCAST_TIMEOUT);
                // Broadcast must be enabled before sending to the .255 address; 137 is the NetBIOS
                // name service port.
                _socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(rawQuery, rawQuery.length, broadcastAddress, 137);
                _socket.send(packet);

                // Only one datagram is read, so if the first reply is for another name or
                // transaction the lookup ends as not found.
                String address = getAddressFromSocketReceive();
                if (address != null)
                {
                    // get device IP by netbios broadcast
                    _callback.onSuccess(address, true);
                }
                else
                {
                    _callback.onError("Address not found");
                }
            }
            catch (SocketException e)
            {
                e.printStackTrace();
                _callback.onError("SocketException");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                _callback.onError("IOException");
            }
            if (_socket != null)
            {
                _socket.close();
            }
            return null;
        }
    }

    /**
     * Writes byte values into a 100-char array, and unwritten slots stay 0. Bytes 0–1 hold the new
     * transaction ID, 2–3 the flags 0x0110 (recursion desired plus broadcast), 4–5 a question
     * count of 1, and 12 onward the encoded name. Type 0x0020 (NB) and class 1 follow at 46–49.
     */
    private char[] buildNameQuery(String name)
    {
        char[] result = new char[100];
        // The wrap happens before the increment, so IDs run from 1 to 65535 and back to 1, and 0
        // is never sent.
        if (_transactionId == 65535)
        {
            _transactionId = 0;
        }
        _transactionId++;
        result[0] = (char) ((_transactionId >> 8) & 0xff);
        result[1] = (char) (_transactionId & 0xff);
        result[2] = 1;
        result[3] = 16;
        result[4] = 0;
        result[5] = 1;
        int i = name.length();
        int j = 12;
        result[j] = 32;
        for (int k = 0; k < i; k++)
        {
            char c = name.charAt(k);
            ++j;
            // First-level encoding splits each char into nibbles and adds 'A' (65), so 'T' (0x54)
            // becomes 'F','E'.
            result[j] = (char) (((c >> '\004') & 0xf) + 65);
            ++j;
            result[j] = (char) ((c & 0xf) + 65);
        }
        // Names shorter than 15 characters are padded with "CA", the encoding of a space (0x20);
        // the final "AA" encodes a 0x00 sixteenth character.
        for (int k = i; k < 15; k++)
        {
            ++j;
            result[j] = 67;
            ++j;
            result[j] = 65;
        }
        ++j;
        result[j] = 65;
        ++j;
        result[j] = 65;
        // The header is 12 bytes and the name occupies 12–45 (a length byte of 32, 32 letters and
        // a 0 left from initialisation), so type and class sit at 46.
        result[46] = 0;
        result[47] = 32;
        result[48] = 0;
        result[49] = 1;
        return result;
    }

    /**
     * Returns the dotted address, or null at the first failed check. The ID must match the last
     * query, the answer count must be 1 and the length byte must be 32. The decoded name must
     * start with the expected name, and the fields read at 46, 48 and 54 must equal 0x20, 1 and 6.
     */
    private String readNameQueryResponse(String name, byte[] data)
    {
        int index = 0;
        int transactionId = ((data[0] & 0xff) << 8) + (data[1] & 0xff);
        if (_transactionId != transactionId)
        {
            return null;
        }
        int ancount = ((data[6] & 0xff) << 8) + (data[7] & 0xff);
        if (ancount != 1)
        {
            return null;
        }
        index = 12;
        if ((((int) data[index]) & 0xff) != 32)
        {
            return null;
        }

        String nbname = "";
        for (int i = 0; i < 16; i++)
        {
            // Reverses the encoding: 'F','E' give ((70-65)<<4) + (69-65) = 0x54, 'T'. The padding
            // decodes to spaces, which is why startsWith is used rather than equals.
            char c = (char) ((((int) data[++index]) & 0xff) - 65);
            c <<= 4;
            nbname += (char) (c + (((int) data[++index]) & 0xff) - 65);
        }
        if (!nbname.startsWith(name))
        {
            return null;
        }
        index = 46;
        int rrtype = ((data[index] & 0xff) << 8) + (data[index + 1] & 0xff);
        if (rrtype != 32)
        {
            return null;
        }

        int rrclass = ((data[index + 2] & 0xff) << 8) + (data[index + 3] & 0xff);
        if (rrclass != 1)
        {
            return null;
        }

        // Offsets 50–53 are skipped; 54–55 is the resource data length in the NetBIOS answer
        // layout, 6 for a 2-byte flags word plus a 4-byte address.
        int rrttl = ((data[index + 8] & 0xff) << 8) + (data[index + 9] & 0xff);
        if (rrttl != 6)
        {
            return null;
        }
        // The address follows the flags at 56–57; & 0xff turns signed bytes such as -64 back into
        // 192.
        return String.format("%s.%s.%s.%s", data[index + 12] & 0xff, data[index + 13] & 0xff, data[index + 14] & 0xff, data[index + 15] & 0xff);
    }

    private byte[] toByteArray(char[] source, Charset charset)
    {
        CharBuffer cb = CharBuffer.wrap(source);
        ByteBuffer nameBuffer = charset.encode(cb);
        byte[] result = new byte[nameBuffer.remaining()];
        nameBuffer.get(result);
        return result;
    }

    private String getAddressFromSocketReceive() throws IOException
    {
        // 100 bytes covers the 62 bytes the parser reads, and longer datagrams are truncated to
        // fit.
        byte[] buffer = new byte[100];
        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
        _socket.receive(p);

        if (p.getData() != null)
        {
            byte[] data = p.getData();
            return readNameQueryResponse(_netBiosName, data);
        }
        else
        {
            log.warn("Received packet from socket is null");
        }
        return null;

    }

}
