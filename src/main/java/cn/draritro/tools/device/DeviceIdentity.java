/*
 * Produces a persistent device identity string for the app. getDeviceIdentity first reads the
 * value stored in SharedPreferences. It falls back to a hidden file on external storage only when
 * the preference is empty, and it accepts the result only if it is exactly 32 hexadecimal
 * characters. Otherwise it builds a new value: an MD5 of IMEI, MAC, Android ID and model, or an
 * MD5 of a random UUID when all three identifiers are empty or on the built-in lists of special
 * values. Each newly built value is written to both stores so later calls return it unchanged.
 */
package cn.draritro.tools.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.draritro.tools.encryption.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取设备唯一标识
 */

public class DeviceIdentity {
    private static final String TAG = "3KTools";

    /**
     * IMEI values that isAllEmptyOrSpecial treats as if the IMEI were empty; matching uses exact
     * equality, so case and spacing must be identical.
     */
    private static final String[] specialImei = {"012345678", "0", "865990033917580", "865166022548112", "876975292656080", "863064010002246", "869718034370129", "355757010002240", "861006033910071", "863254010002243", "864416032662416", "866174010196547", "354730010002248", "863121024149148"};
    private static final List<String> specialImeiList = Arrays.asList(specialImei);
    /**
     * MAC values treated as empty; isAllEmptyOrSpecial compares them ignoring case, so upper- and
     * lower-case spellings of the same address both match.
     */
    private static String[] specialMac = {"02:00:00:00:00:00", "8c:be:be:61:85:b6", "08:00:27:09:fe:9e", "00:81:94:4e:49:a4", "00:00:00:00:00:00", "94:1B:A5:FA:5C:F8", "a4:71:74:25:68:6f", "08:9E:01:50:B9:30"};
    private static final List<String> specialMacList = Arrays.asList(specialMac);
    /**
     * Android ID values treated as empty, also compared ignoring case.
     */
    private static String[] specialAndroidId = {"b60c1331c28078c1","c5d819a8c80357de","32fb4db677413abc","91f2668ee0f57788","8baa9be7913d98aa","a56d0226485be998","a5f5faddde9e9f02", "e6d1a99a345ce2e8"};
    private static final List<String> specialAndroIdList = Arrays.asList(specialAndroidId);

    /**
     * 获取设备唯一标识
     */
    public static String getDeviceIdentity(Context context) {
        // The preference is the primary store and the file is read only when it yields an empty
        // string, so a non-empty but malformed preference value goes straight to regeneration
        // without consulting the file.
        String identity = getIdentityFromPreference(context);
        if (TextUtils.isEmpty(identity)) {
            identity = getIdentityFromFile();
        }

        boolean checkResult = validateIdentity(identity);

        // Regeneration also writes the new value to both stores, replacing whatever unusable value
        // was found.
        if (TextUtils.isEmpty(identity) || !checkResult) {
            identity = generateNewIdentity(context);
        }
        return identity;
    }

    /**
     * 校验设备唯一标识
     * @param identity 设备唯一标识
     */
    private static boolean validateIdentity(String identity) {
        // Returns true only for a 32-character all-hex string; a null or empty identity returns
        // false without running the pattern.
        boolean checkResult = false;
        Log.i(TAG, "validateIdentity: " + identity);
        if (!TextUtils.isEmpty(identity)) {
            //校验标识 只包含十六进制字符，长度为32
            String reg = "[0-9a-fA-F]{32}";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(identity);

            // With the length fixed at 32, a successful find of 32 hex characters means the whole
            // string is hex; e.g. a 32-character string containing one "g" fails, and a
            // 40-character hex string fails on length.
            if (identity.length() == 32 && m.find()) {
                checkResult = true;
                Log.d(TAG, "device identity is available");
            } else {
                Log.v(TAG, "device identity is not available");
            }
        }
        return checkResult;
    }


    //从preference中获取identity
    private static String getIdentityFromPreference(Context context) {
        // Uses the same file name and key as saveIdentityToPreference; returns "" when nothing has
        // been saved yet, which getDeviceIdentity treats as missing.
        SharedPreferences spf = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        return spf.getString("device_identity", "");
    }

    //SDCard > 3kwan > .device.info
    private static final String identityFilePath = "/3kwan/.device.info";

    //从SDcard中获取identity
    private static String getIdentityFromFile() {
        // Returns null when storage is not mounted, the directory or file is missing, the file is
        // empty, or reading throws; only a non-empty file yields a string.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File baseFile = Environment.getExternalStorageDirectory();
            File sdFile = null;
            String dirs = identityFilePath.substring(0, identityFilePath.lastIndexOf("/"));
            sdFile = new File(baseFile, dirs);
            if (!sdFile.exists()){
                return null;
            }
            String fileName = identityFilePath.substring(identityFilePath.lastIndexOf("/") + 1, identityFilePath.length());
            File file = new File(sdFile, fileName);
            if (!file.exists()){
                return null;
            }

            InputStream is = null;
            try {
                is = new FileInputStream(file);
                int size = (int) file.length();
                if (size == 0){
                    return null;
                }else {
                    // The buffer is sized to the file length and filled by one read, and the bytes
                    // are decoded with the platform default charset.
                    byte[] buff = new byte[size];
                    is.read(buff);
                    return new String(buff);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is opened before the size check, so closing it in finally also covers
                // the early return for an empty file.
                if (is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    //把identity写入preference
    private static void saveIdentityToPreference(Context context, String identity) {
        SharedPreferences spf = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        // apply() writes asynchronously, so this returns before the value reaches disk, though
        // reads through the same preferences object already see it.
        spf.edit().putString("device_identity", identity).apply();
    }
    //把identity写入文件
    private static void saveIdentityToFile(String identity) {

        String storageState = Environment.getExternalStorageState();
        // Nothing is written when external storage is not mounted; then only the preference copy
        // exists.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File baseFile = Environment.getExternalStorageDirectory();
            File sdFile = null;
            String dirs = identityFilePath.substring(0, identityFilePath.lastIndexOf("/"));
            sdFile = new File(baseFile, dirs);
            try {
                // Creates the directory chain when it is missing so the FileOutputStream below has
                // a parent.
                if (!sdFile.exists() || sdFile.isFile()) {
                    sdFile.mkdirs();
                }
                String fileName = identityFilePath.substring(identityFilePath.lastIndexOf("/") + 1, identityFilePath.length());
                File file = new File(sdFile, fileName);
                // The existing file is deleted before writing, so the result holds only the new
                // identity.
                if (file.exists() && file.isFile()){
                    file.delete();
                }
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(identity.getBytes());
                } finally {
                    outputStream.close();
                }
                Log.v(TAG, "identity saved to file: " + file.getAbsolutePath());
            } catch (Exception e) {
                // Any exception is logged and swallowed, so a failed file write does not stop
                // generateNewIdentity from returning the identity.
                e.printStackTrace();
                Log.e(TAG, "saving identity to file error: " + e.getMessage());
            }
        }
    }
    //随机生成identity
    private static String generateNewIdentity(Context context) {
        String identity;
        // The context is required by the identifier lookups and the preference write below.
        if (context == null)
            throw new IllegalArgumentException("context can not be null");

        //获取imei、mac地址、android id、手机型号
        String imei = DeviceInfoUtils.getImei(context);
        String mac = DeviceInfoUtils.getMac(context);
        String android_id = DeviceInfoUtils.getAndroidDeviceId(context);
        String model = Build.MODEL;

        boolean isAllEmpty = isAllEmptyOrSpecial(imei, mac, android_id);
        if (isAllEmpty) {
            //永远随机的UUID
            UUID uuid = UUID.randomUUID();
            Log.e(TAG, "random uuid: " + uuid);
            //uuid MD5
            identity = Md5Utils.encodeByMD5(uuid.toString());
        } else {
            // Java string concatenation renders a null part as "null", so a missing identifier
            // still yields a hash input; e.g. a null IMEI with a usable MAC hashes "null" followed
            // by the MAC, Android ID and model.
            String tempIdentity = imei + mac + android_id + model;
            identity = Md5Utils.encodeByMD5(tempIdentity);
        }


        Log.v(TAG, "generated identity: " + identity);


        //保存identity
        saveIdentityToPreference(context, identity);
        saveIdentityToFile(identity);
        return identity;
    }

    /**
     * Returns true only when all three identifiers are empty or special; e.g. IMEI "0", a null MAC
     * and an empty Android ID give true, while any one usable value gives false.
     */
    private static boolean isAllEmptyOrSpecial(String imei, String mac, String android_id) {
        boolean isEmptyImei = false;
        boolean isEmptyMac = false;
        boolean isEmptyAndroidId = false;
        boolean isEmpty = false;


        //1.判断imei是否为空
        if (TextUtils.isEmpty(imei) || specialImeiList.contains(imei)){
            isEmptyImei = true;
        }
        //2.判断mac是否为空
        boolean isSpecialMac = false;
        if (!TextUtils.isEmpty(mac)) {
            Iterator iterator = specialMacList.iterator();
            while (iterator.hasNext()) {
                String next = (String) iterator.next();

                if (next.equalsIgnoreCase(mac)) {
                    isSpecialMac = true;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(mac) || isSpecialMac){
            isEmptyMac = true;
        }

        //3.判断andrroid id是否为空
        boolean isSpecialAndroidId = false;

        if (!TextUtils.isEmpty(android_id)) {
            Iterator androidIdIterator = specialAndroIdList.iterator();
            while (androidIdIterator.hasNext()) {
                String next = (String) androidIdIterator.next();

                if (next.equalsIgnoreCase(android_id)) {
                    isSpecialAndroidId = true;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(android_id) || isSpecialAndroidId){
            isEmptyAndroidId = true;
        }

        //4.判断三者是否都为空
        if (isEmptyImei && isEmptyMac && isEmptyAndroidId) {
            isEmpty = true;
        }
        return isEmpty;
    }

}
