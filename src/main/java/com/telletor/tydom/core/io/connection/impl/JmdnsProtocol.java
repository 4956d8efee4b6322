/*
 * Finds the gateway's IP address on the local Wi-Fi network using multicast DNS and reports it
 * through LocalCallback. prepare() checks Wi-Fi and derives the device address. It then takes a
 * multicast lock, starts JmDNS on that address with listeners for the HTTP and HTTPS service
 * types, and schedules a timeout. Whichever comes first, a matching resolved service or the
 * timeout, goes through jmDNSCallback. jmDNSCallback tears down JmDNS and the lock on a new
 * thread, then reports success or error; later results are dropped.
 */
package com.telletor.tydom.core.io.connection.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmdnsProtocol {

    /**
     * Matched as a substring of the resolved service name. The SerialNumber TXT property is
     * compared with the configured address.
     */
    private static final String SERVICE_NAME = "Delta Dore Gateway";
    private static final String JMDNS_TYPE = "_http._tcp.local.";
    private static final String JMDNS_SECURE_TYPE = "_https._tcp.local.";
    private static final String SERIAL_NUMBER_PROPERTY = "SerialNumber";

    private JmDNS _jmdns;
    private WifiManager.MulticastLock _lock;
    private JMDNSServiceListener _serviceListener;

    private static final int JMDNS_TIMEOUT = 5000;

    private Handler _handler = new Handler();
    private final Logger log = LoggerFactory.getLogger(JmdnsProtocol.class);

    private LocaleConnection.LocalCallback _callback;
    private Context _context;
    private String _address;

    /**
     * Set by the first result and never reset, so each instance delivers at most one discovery
     * result. Errors from prepare's early checks and from JmDNS creation bypass this flag.
     */
    private AtomicBoolean _isCallbackReceived;

    public JmdnsProtocol(Context context, String address, LocaleConnection.LocalCallback callback) {
        _context = context;
        _address = address;
        _callback = callback;
        _isCallbackReceived = new AtomicBoolean(false);
    }

    public void prepare() {
        log.debug("prepare locale jmdns connection");
        Object service = _context.getSystemService(Context.WIFI_SERVICE);
        if (service == null) {
            log.info("Wifi service returns null");
            _callback.onError("Wifi service returns null");
            return;
        }
        WifiManager wfManager = (WifiManager) service;
        if (!wfManager.isWifiEnabled()) {
            log.info("Wifi not activated");
            _callback.onError("Wifi not activated");
            return;
        }
        InetAddress deviceIpAddress = getDeviceIpAddress(wfManager);
        if (deviceIpAddress == null) {
            log.error("Can't get device IP address");
            _callback.onError("Can't get device IP address");
            return;
        }
        _lock = wfManager.createMulticastLock("Tydom app.");
        _lock.setReferenceCounted(true);
        _lock.acquire();

        try {
            _jmdns = JmDNS.create(deviceIpAddress);
            _serviceListener = new JMDNSServiceListener(this);
            _jmdns.addServiceListener(JMDNS_TYPE, _serviceListener);
            _jmdns.addServiceListener(JMDNS_SECURE_TYPE, _serviceListener);
            // After 5000 ms on the Handler's looper, the timeout reports "multi DNS timeout"
            // unless a service has already matched. It is not cancelled on success; the flag turns
            // it into a no-op.
            _handler.postDelayed(new JMDNSRunnnable(), JMDNS_TIMEOUT);
        } catch (IOException e) {
            log.error("Error during multi DNS creation: {}", e);
            // Releases the lock before reporting the failure. The timeout was never posted, so
            // this is the only result.
            cleanLock();
            _callback.onError("Error during multi DNS creation");
        }
    }

    private void jmDNSCallback(String ipAddress, boolean isSecure) {
        // getAndSet performs the check and the claim as one atomic step. If a resolved service and
        // the timeout race, or both service types resolve, only one report is made.
        if (_isCallbackReceived.getAndSet(true)) {
            return;
        }
        cleanLock();
        if (ipAddress != null) {
            _callback.onSuccess(ipAddress, isSecure);
        } else {
            log.warn("multi DNS timeout");
            _callback.onError("multi DNS timeout");
        }
    }

    private void cleanLock() {
        // Teardown runs on a new thread, so the result is reported without waiting for JmDNS to
        // close.
        new Thread(new JMDNSCloseRunnnable()).start();
    }

    private InetAddress getDeviceIpAddress(WifiManager wifiManager) {
        InetAddress address = null;
        try {
            address = InetAddress.getByName("10.0.0.2");
            // Android gives the IPv4 address as an int with the first octet in the low byte, so
            // bytes are taken from low to high. Example: 0x0101A8C0 becomes C0 A8 01 01, which is
            // 192.168.1.1.
            int intaddr = wifiManager.getConnectionInfo().getIpAddress();
            byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
            address = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException e) {
            log.warn("getDeviceIpAddress error: {}", e);
        }
        return address;
    }

    public class JMDNSRunnnable implements Runnable {
        @Override
        public void run() {
            jmDNSCallback(null, false);
        }
    }

    public class JMDNSCloseRunnnable implements Runnable {
        @Override
        public void run() {
            if (_jmdns != null) {
                try {
                    _jmdns.removeServiceListener(JMDNS_TYPE, _serviceListener);
                    _jmdns.removeServiceListener(JMDNS_SECURE_TYPE, _serviceListener);
                    _jmdns.close();
                } catch (IOException ignored) {
                }
                _jmdns = null;
            }
            if (_lock != null) {
                _lock.release();
                _lock = null;
            }
        }
    }

    private static class JMDNSServiceListener implements ServiceListener {

        /**
         * Held weakly so the JmDNS registration does not keep the protocol alive; events after it
         * is collected are ignored.
         */
        private final WeakReference<JmdnsProtocol> _weakProtocol;

        public JMDNSServiceListener(JmdnsProtocol protocol) {
            _weakProtocol = new WeakReference<>(protocol);
        }

        @Override
        public void serviceAdded(ServiceEvent serviceEvent) {
        }

        @Override
        public void serviceRemoved(ServiceEvent serviceEvent) {
        }

        @Override
        public void serviceResolved(ServiceEvent serviceEvent) {
            JmdnsProtocol protocol = _weakProtocol.get();

            if (protocol == null || !serviceEvent.getName().contains(SERVICE_NAME)) {
                return;
            }
            final String serialNumber = serviceEvent.getInfo().getPropertyString(SERIAL_NUMBER_PROPERTY);
            // A match needs the SerialNumber property to contain the configured address. The first
            // host address is reported, flagged as secure when the event's type is the HTTPS one.
            if (serialNumber.contains(protocol._address)) {
                protocol.jmDNSCallback(serviceEvent.getInfo().getHostAddresses()[0], JMDNS_SECURE_TYPE.equals(serviceEvent.getType()));
            }
        }

    }

}
