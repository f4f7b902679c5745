package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.model.Box;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * UPnP/SSDP discovery of the box: one M-SEARCH for Box.DEVICE_TYPE, then each answer read back as
 * a Box whose base URL is the host (and port) of the answer's LOCATION.
 * <p>
 * The search address is the system property {@value #SEARCH_ADDRESS_PROPERTY} ("host:port"),
 * by default the SSDP multicast group {@value #DEFAULT_SEARCH_ADDRESS}.
 */
public class SSDPHelper {

    public static final String SEARCH_ADDRESS_PROPERTY = "eetv.ssdp.address";
    private static final String DEFAULT_SEARCH_ADDRESS = "239.255.255.250:1900";

    private static final int RECEIVE_TIMEOUT_MILLIS = 1000;
    private static final int REACHABLE_TIMEOUT_MILLIS = 3000;

    private DatagramSocket mSocket;

    /**
     * Sends the M-SEARCH from a new socket; the answers come back to that socket.
     */
    public void sendDiscoveryBroacast() throws IOException {
        String address = System.getProperty(SEARCH_ADDRESS_PROPERTY, DEFAULT_SEARCH_ADDRESS);
        int colon = address.lastIndexOf(':');
        InetAddress host = InetAddress.getByName(address.substring(0, colon));
        int port = Integer.parseInt(address.substring(colon + 1).trim());

        String search = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + address + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: " + Box.DEVICE_TYPE + "\r\n"
                + "\r\n";
        byte[] data = search.getBytes("UTF-8");

        if (mSocket != null) {
            mSocket.close();
        }
        mSocket = new DatagramSocket();
        mSocket.setSoTimeout(RECEIVE_TIMEOUT_MILLIS);
        mSocket.send(new DatagramPacket(data, data.length, host, port));
    }

    /**
     * Waits up to a second for one answer. Returns null when none came, or when the answer is not
     * for Box.DEVICE_TYPE or has no LOCATION.
     */
    public Box findIpForBox() throws IOException {
        if (mSocket == null) {
            return null;
        }
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            mSocket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }

        String location = null;
        String searchTarget = null;
        String[] lines = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split("\r?\n");
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toUpperCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            if ("LOCATION".equals(name)) {
                location = value;
            } else if ("ST".equals(name) || "NT".equals(name)) {
                searchTarget = value;
            }
        }

        if (location == null || !Box.DEVICE_TYPE.equals(searchTarget)) {
            return null;
        }
        return new Box(new URL(location).getAuthority(), location);
    }

    /**
     * True when a GET on the url answers with a 2xx or 3xx status within a few seconds.
     */
    public static boolean checkUrlReachable(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(REACHABLE_TIMEOUT_MILLIS);
            connection.setReadTimeout(REACHABLE_TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
