/*
 * Static helpers about the device and its network: the active connection and its type, the
 * device's own IPv4 address, whether a given service is running, identity strings such as the
 * device id, name, model, OS and OS version, and the app version. getDeviceId and getDeviceName
 * delegate to UUIDManager and PairingBoxApi, getAppVersion needs CoreManager's application
 * context, and the network and service checks need a Context from the caller. The class keeps no
 * state besides two constants, so every call reads current values.
 */
package com.sollevia.netgem.eetv.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.network.pairing.PairingBoxApi;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * Equal to ConnectivityManager.TYPE_WIFI, so the result of getConnectivityStatus can be
     * compared with it directly.
     */
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    public static final int TYPE_NOT_CONNECTED = -1;

    public static NetworkInfo getCurrentNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable or no network is active.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * TYPE_WIFI on Wi-Fi, TYPE_NOT_CONNECTED without a connected network, otherwise the
     * ConnectivityManager type of the active network.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo activeNetwork = getCurrentNetworkInfo(context);
        // A network that exists but is still connecting is reported as not connected.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return activeNetwork.getType();
    }

    /**
     * First IPv4 address of an interface that is up and not loopback; the loopback address when
     * there is none.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, hence the
            // empty-list fallback.
            for (NetworkInterface networkInterface : interfaces != null ? Collections.list(interfaces) : Collections.<NetworkInterface>emptyList()) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped even on a usable interface, and the result
                    // depends on the order in which the system lists interfaces.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException only prints its stack trace; the method then falls through to the
            // loopback result.
            e.printStackTrace();
        }
        // Other devices cannot reach the loopback address, so a URL built from it works only on
        // this device.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * getRunningServices is deprecated, and on newer Android versions it reports only the caller's
     * own services, which is enough to check a service of this app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matched on the fully qualified class name, so two services with the same simple
                // name in different packages are not confused.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDeviceId() {
        // Returns the UUID held by UUIDManager in its standard string form.
        return UUIDManager.getInstance().getDeviceUuid().toString();
    }

    public static String getDeviceName() {
        return PairingBoxApi.getDeviceName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOS() {
        // A fixed lower-case platform name, not read from Build.
        return "android";
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * versionName of this package, or an empty string when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = CoreManager.getInstance().getApplicationContext();
        try {
            // Flag 0 asks for no extra package details; versionName can be null when the manifest
            // sets none.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
