/*
 * Base for the SDK's GET requests. Each call of request or requestDecrypted asks the subclass for
 * its query map, turns it into a URL against a host picked from stored settings, and hands the
 * parsed reply to a ResultCallback. Subclasses build that map by calling buildBaseParams first.
 * That call fills a JSON object with device and game details and, through initSecurity, sets the
 * timestamp and aesKey fields the subclasses then use to encrypt the JSON. The same sampling of an
 * MD5 digest also makes the key for the response's ciphertext from that response's ts value.
 */
package com.cydevex.sdk.request;

import android.content.Context;
import android.net.Uri;

import cn.draritro.tools.AppUtils;
import cn.draritro.tools.device.DeviceInfoUtils;
import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.encryption.AesUtils;
import cn.draritro.tools.encryption.Md5Utils;
import cn.draritro.tools.network.HttpUtils;
import cn.draritro.tools.network.ResponseCallBackListener;

import com.cydevex.sdk.callback.ResultCallback;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    /**
     * Not a clock reading but an MD5 of the current millis plus ten random digits. It is replaced
     * on every buildBaseParams call and sent as ts so the key can be rebuilt from it.
     */
    protected String timestamp;
    /**
     * Always equal to deriveKey(timestamp), and set together with timestamp, so both must be read
     * after buildBaseParams within the same build.
     */
    protected String aesKey;

    /**
     * 构建基础请求参数
     */
    @SneakyThrows
    public JSONObject buildBaseParams(Context context) {
        // Must run first, because it sets the fields that subclasses read right after this method
        // returns.
        initSecurity();
        JSONObject jsonObject = new JSONObject();
        // Both stored ids are read with 0 as the fallback.
        int packageId = (int) SPUtils.get(context, "package_id_key", 0);
        int gameId = (int) SPUtils.get(context, "game_id_key", 0);
        jsonObject.put("package_id", packageId);
        jsonObject.put("game_id", gameId);
        jsonObject.put("imei", DeviceInfoUtils.getImei(context));
        jsonObject.put("idfa", "");
        String imei = DeviceInfoUtils.getImei(context);
        String model = DeviceInfoUtils.getModel();
        String mac = DeviceInfoUtils.getMac(context);
        String display = DeviceInfoUtils.getDisplay(context);
        // Device fingerprint: the MD5 of the four values joined with no separator, so the same
        // inputs always give the same value.
        String device = Md5Utils.encodeByMD5(imei + model + mac + display);
        jsonObject.put("device", device);
        jsonObject.put("advertising_id", "");
        jsonObject.put("screen", DeviceInfoUtils.getDisplay(context));
        jsonObject.put("system", 2);
        jsonObject.put("system_version", DeviceInfoUtils.getDeviceSoftWareVersion(context));
        jsonObject.put("system_language", Locale.getDefault().getLanguage());
        jsonObject.put("model", DeviceInfoUtils.getModel());
        // root and simulator go out as the numbers 1 or 0, while prison_break is the string "0".
        jsonObject.put("root", DeviceInfoUtils.isRooted() ? 1 : 0);
        jsonObject.put("prison_break", "0");
        jsonObject.put("simulator", DeviceInfoUtils.isEmulator(context) ? 1 : 0);
        jsonObject.put("mac", DeviceInfoUtils.getMac(context));
        jsonObject.put("net", DeviceInfoUtils.getNetworkType(context));
        jsonObject.put("operator", DeviceInfoUtils.getSimOperator(context));
        jsonObject.put("location", DeviceInfoUtils.getLocation(context));
        jsonObject.put("area", DeviceInfoUtils.getLocationAddress(context));
        jsonObject.put("sdk_version", "1.0");
        jsonObject.put("game_version", AppUtils.getVersionName(context));
        return jsonObject;
    }

    /**
     * 构建Url
     *
     * @param params GET请求参数
     */
    protected String buildUrl(Context context, Map<String, String> params) {
        String url;
        // Read with -1 as the fallback; -1 and any value other than 0 or 1 use the same host as 2.
        int hostType = (int) SPUtils.get(context, "net_host_type_key", -1);
        switch (hostType) {
            case 0:
                url = "http://api-demo.example:82/";
                break;
            case 1:
                url = "https://api-test.example/";
                break;
            case 2:
                url = "https://api.example/";
                break;
            default:
                url = "https://api.example/";
                break;
        }

        //拼接GET请求传参，放在url后面
        if (params != null && !params.isEmpty()) {
            StringBuffer urlParams = null;
            Set<String> keys = params.keySet();
            // Keys come out in the map's own order, which for the HashMap the subclasses pass is
            // not fixed. The first pair gets ? and the rest get &, e.g. {ct=user, ac=bind} gives
            // ?ct=user&ac=bind or ?ac=bind&ct=user.
            for (String key : keys) {
                String value = params.get(key);
                if (urlParams == null) {
                    urlParams = new StringBuffer();
                    urlParams.append("?");
                } else {
                    urlParams.append("&");
                }
                // Only values are encoded through Uri.encode; keys are appended as they are.
                urlParams.append(key).append("=").append(Uri.encode(value));
            }
            url += urlParams.toString();
        }
        return url;
    }

    /**
     * 发送请求，成功时解密响应数据
     *
     * @param callback 回调接口
     */
    public void requestDecrypted(final Context context, final ResultCallback callback) {
        // A null map means the subclass failed to build or encrypt its body, which is reported as
        // 405 without any network call.
        Map<String, String> params = buildParams(context);
        if (params != null) {
            String url = buildUrl(context, params);
            HttpUtils.doGetRequest(context, url, new ResponseCallBackListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // Only code "0" counts as success; any other code goes to onFailure with
                        // the server's own code and msg.
                        if (code != null && code.equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String encryptData = data.getString("d");//密文
                            String timestamp = data.getString("ts");//时间戳
                            // The key comes from the response's ts, not from this request's
                            // timestamp, through the same digest-and-sample steps initSecurity
                            // uses.
                            encryptData = AesUtils.decrypt(encryptData, deriveKey(timestamp));//解密
                            callback.onSuccess(code, encryptData);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e);
                        callback.onFailure("404", "解析数据异常");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.e(e);
                    // Every transport error is reported as 403.
                    callback.onFailure("403", "网络异常，没有检测到网络");
                }
            });
        } else {
            callback.onFailure("405", "组装请求参数异常");
        }
    }

    /**
     * 发送请求，成功时回调msg
     *
     * @param callback 回调接口
     */
    public void request(final Context context, final ResultCallback callback) {
        Map<String, String> params = buildParams(context);
        if (params != null) {
            String url = buildUrl(context, params);
            HttpUtils.doGetRequest(context, url, new ResponseCallBackListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code != null && code.equals("0")) {
                            // Unlike requestDecrypted, success passes msg and reads no data field.
                            callback.onSuccess(code, msg);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e);
                        callback.onFailure("404", "解析数据异常");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.e(e);
                    callback.onFailure("403", "网络异常，没有检测到网络");
                }
            });
        } else {
            callback.onFailure("405", "组装请求参数异常");
        }
    }

    /**
     * 生成本次请求的ts与aes密钥
     */
    private void initSecurity() {
        String curr = System.currentTimeMillis() + "";
        // The ten random digits make two requests in the same millisecond still get different
        // values.
        timestamp = Md5Utils.encodeByMD5(curr + randomDigits());
        String key = Md5Utils.encodeByMD5(timestamp);
        // The digest is doubled so sampling has enough length. With a 32-character digest, 64
        // characters give indices 0,3,...,45, sixteen in all, whereas 32 alone would give only 11.
        aesKey = sampleKey(key + key);
    }

    /**
     * 对时间戳md5后再取样生成密钥
     */
    private String deriveKey(String timestamp) {
        String key = Md5Utils.encodeByMD5(timestamp);
        return sampleKey(key + key);
    }

    /**
     * 取样：每隔3个字符取一个，最多16个
     */
    private String sampleKey(String key) {
        String samKey = null;
        try {
            int s = 0;
            samKey = new String();
            // Takes the characters at 0,3,6,... and stops at the 16th or at the end, so a short
            // input yields a shorter key.
            for (int i = 0, l = (key).length(); i <= l - 1; i += 3) {
                char c = key.charAt(i);
                samKey += c;
                s = s + 1;
                if (s == 16) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            samKey = null;
        }
        return samKey;
    }

    //长度为10的随机数字串
    private static String randomDigits() {
        String str = "";
        int i = 0;
        while (i < 10) {
            // Math.random is in [0,1), so multiplying by 10 and truncating gives one digit from 0
            // to 9, e.g. 0.73 gives 7.
            int rand = (int) (Math.random() * 10);
            str += rand;
            i++;
        }
        return str;
    }

    /**
     * 构建GET请求参数，失败时返回null
     */
    protected abstract Map<String, String> buildParams(Context context);
}
