/*
 * Gathers device facts (IMEI, model, MAC, screen size, OS release, Android ID, SIM operator,
 * network type and a reverse-geocoded address) and adds root and emulator heuristics. Getters that
 * can fail or see null turn that into an empty string instead of throwing. The address getters
 * share one cached Address: the first call starts a background lookup and returns whatever is
 * already cached, so early calls give empty strings until that thread finishes. The network
 * helpers all read the active NetworkInfo from ConnectivityManager.
 */
package cn.draritro.tools.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息工具类
 * 拿不到的信息（没有权限、没有网络等）返回空字符串，不抛异常
 */
public class DeviceInfoUtils {

    private DeviceInfoUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取IMEI，需要READ_PHONE_STATE权限，10.0以上普通应用拿不到
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // The catch covers both a missing permission, where getDeviceId throws SecurityException,
        // and a null TelephonyManager.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 手机型号 */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取WiFi的MAC地址，6.0以上系统固定返回02:00:00:00:00:00
     */
    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            // Getting the service from the application context keeps the WifiManager from holding
            // on to an Activity context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** 屏幕分辨率，如1080x1920 */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The pixel counts follow the current orientation, so a device reporting 1080x1920 in
        // portrait reports 1920x1080 in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** 系统版本 */
    public static String getDeviceSoftWareVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** Android ID */
    @SuppressLint("HardwareIds")
    public static String getAndroidDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 是否root：系统为测试签名，或常见目录下有su
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        // A build signed with test-keys counts as rooted before any file is checked, so the result
        // can be true on a device with no su binary.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        // Returns on the first path that exists; exists() only checks that the file is present,
        // not that su can run.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否模拟器：看系统编译信息和运营商名称
     */
    public static boolean isEmulator(Context context) {
        // A match on any one of these build properties is enough. They are string tests on static
        // Build fields and need no permission.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)) {
            return true;
        }
        // Only when no build property matched does it fall back to the network operator name; a
        // null TelephonyManager gives false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /**
     * 上网类型：WIFI、2G、3G、4G、5G，没有网络为空字符串
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not yet connected is reported as no network.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any active type other than Wi-Fi, not only mobile, reaches this switch and is classified
        // by its subtype.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Every subtype not listed above, including UMTS, HSPA and unknown, is reported as
                // 3G.
                return "3G";
        }
    }

    /** SIM卡运营商名称 */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator name both give an empty string.
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** 省市，如"广东省广州市" */
    public static String getLocation(Context context) {
        Address address = getAddress(context);
        if (address == null) {
            return "";
        }
        // Either part can be null and is then dropped, so the result may hold only the province,
        // only the city, or nothing.
        return nonNull(address.getAdminArea()) + nonNull(address.getLocality());
    }

    /** 详细地址 */
    public static String getLocationAddress(Context context) {
        Address address = getAddress(context);
        return address == null ? "" : nonNull(address.getAddressLine(0));
    }

    /** 当前网络是否WiFi */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike isConnected, this does not check whether the Wi-Fi network is actually connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 当前网络是否已连接 */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null, and every caller treats that as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 反查到的地址，进程内只查一次 */
    private static volatile Address sAddress;
    /**
     * Guarded by the class lock in getAddress and never reset, so a lookup that comes back null is
     * not retried for the life of the process. sAddress is volatile so that callers see the
     * worker's write without taking the lock.
     */
    private static boolean sAddressLookup;

    /**
     * 反查地址较慢，第一次调用时放到子线程去查，返回已查到的结果（没有时为null）
     */
    private static Address getAddress(Context context) {
        // The lock makes the check-and-set atomic, so concurrent first callers start exactly one
        // lookup thread.
        synchronized (DeviceInfoUtils.class) {
            if (!sAddressLookup) {
                sAddressLookup = true;
                // The thread keeps only the application context, so the caller's context is not
                // held while the lookup runs.
                final Context appContext = context.getApplicationContext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sAddress = lookupAddress(appContext);
                    }
                }).start();
            }
        }
        // Read outside the lock. The first call returns null unless the worker thread has already
        // finished.
        return sAddress;
    }

    /**
     * 用最后一次已知位置反查地址，不主动定位；没有定位权限时为null
     */
    @SuppressLint("MissingPermission")
    private static Address lookupAddress(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // getProviders(true) lists only enabled providers. The first one with a cached fix is
            // used, and no new fix is requested.
            for (String provider : lm.getProviders(true)) {
                location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
            // Geocoder.isPresent is false when the platform has no geocoding backend, and then no
            // address can be looked up.
            if (location == null || !Geocoder.isPresent()) {
                return null;
            }
            // getFromLocation can block; here it runs on the worker thread started by getAddress.
            // Asking for one result keeps only the first match.
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            // Without location permission getLastKnownLocation throws SecurityException, which
            // ends up here as null.
            return null;
        }
    }

    private static String nonNull(String str) {
        return str == null ? "" : str;
    }
}
