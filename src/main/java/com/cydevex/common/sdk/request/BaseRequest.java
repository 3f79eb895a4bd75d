/*
 * Sends SDK requests as HTTP GETs and turns the JSON reply into ResultCallback calls. Subclasses
 * supply the query parameters through buildParams, usually by calling buildCommonParams first.
 * That call starts a fresh session by filling requestToken and aesKey; the subclass then sends the
 * token and encrypts its JSON payload with the key. request and requestEncrypted share one path of
 * params, URL, GET and reply parsing, and requestEncrypted also decrypts the reply's data with a
 * key derived from the server's ts. The session fields are only valid after buildCommonParams has
 * run, so it must come before they are read.
 */
package com.cydevex.common.sdk.request;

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

import com.cydevex.common.sdk.callback.ResultCallback;
import com.cydevex.common.sdk.util.ConfigReader;

import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Set by initSession on each buildCommonParams call and null before the first one. A later
     * call replaces both fields, so one instance keeps only the latest session.
     */
    protected String requestToken;              //会话令牌
    protected String aesKey;                  //会话密钥

    /**
     * Returns the query parameters for this request, or null. A null result makes request and
     * requestEncrypted report failure code 405 without sending anything.
     */
    protected abstract Map<String, String> buildParams(Context context);

    protected String buildUrl(Context context, Map<String, String> params) {
        // Stored host choice, read with a default of -1. The values 0, 1 and 2 pick a host, and
        // any other value, including the default, keeps the initial URL, which is the same as case
        // 2.
        int hostType = (int) SPUtils.get(context, "net_host_type_key", -1);
        String url = "https://api.example/";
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
                break;
        }

        // Appends the parameters as a query string: the first pair gets a ? prefix and the rest
        // get &, and only values are URI-encoded, not keys. For example ct=role and ac=add give
        // ?ct=role&ac=add, with pair order following the map's own iteration order. A null or
        // empty map leaves the bare host URL.
        if (params != null && !params.isEmpty()) {
            StringBuffer sb = null;
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(Uri.encode(value));
            }
            url = url + sb.toString();
        }
        return url;
    }

    /**
     * Works like request, but on code 0 the reply's data object must hold d and ts, and d is
     * decrypted before it is handed to onSuccess.
     */
    public void requestEncrypted(Context context, ResultCallback callback) {
        Map<String, String> params = buildParams(context);
        if (params != null) {
            HttpUtils.doGetRequest(context, buildUrl(context, params), new ResponseCallBackListener() {
                @Override
                public void onFinish(String response) {
                    //服务器返回数据响应成功
                    LogUtils.d(response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // getString throws if code or msg is missing, and that lands in the catch
                        // below as failure 404. A missing data, d or ts does the same.
                        String code = jsonObj.getString("code");
                        String msg = jsonObj.getString("msg");
                        if (code != null && code.equals("0")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            String d = dataObj.getString("d");
                            String ts = dataObj.getString("ts");
                            // The decryption key comes from the server's ts through deriveKey, not
                            // from this instance's aesKey.
                            String decrypt = AesUtils.decrypt(d, deriveKey(ts));
                            callback.onSuccess(code, decrypt);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        //JSON解析异常
                        LogUtils.e(e);
                        // Codes 404, 403 and 405 are produced locally for parse errors, transport
                        // errors and missing params. They reach the same onFailure as the server's
                        // own codes.
                        callback.onFailure("404", "解析数据异常");
                    }
                }

                @Override
                public void onError(Exception e) {
                    //服务器返回异常
                    LogUtils.e(e);
                    callback.onFailure("403", "网络异常，没有检测到网络");
                }
            });
        } else {
            callback.onFailure("405", "组装请求参数异常");
        }
    }

    /**
     * Sends the same kind of GET but does not decrypt. On code 0 the msg text is passed to
     * onSuccess, and any data in the reply is ignored.
     */
    public void request(Context context, ResultCallback callback) {
        Map<String, String> params = buildParams(context);
        if (params != null) {
            HttpUtils.doGetRequest(context, buildUrl(context, params), new ResponseCallBackListener() {
                @Override
                public void onFinish(String response) {
                    //服务器返回数据响应成功
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String code = jsonObj.getString("code");
                        String msg = jsonObj.getString("msg");
                        if (code != null && code.equals("0")) {
                            callback.onSuccess(code, msg);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    } catch (JSONException e) {
                        //JSON解析异常
                        LogUtils.e(e);
                        callback.onFailure("404", "解析数据异常");
                    }
                }

                @Override
                public void onError(Exception e) {
                    //服务器返回异常
                    LogUtils.e(e);
                    callback.onFailure("403", "网络异常，没有检测到网络");
                }
            });
        } else {
            callback.onFailure("405", "组装请求参数异常");
        }
    }


    /**
     * 此方法为初始化本次会话的token
     */
    private void initSession() {
        // The token is the digest of the millisecond time followed by 10 random digits. The key is
        // sampled from the digest of the token, so both values change on every call.
        long time = System.currentTimeMillis();
        String timeStr = time + "";
        //连上随机数
        String randomStr = randomDigits();
        //生成token
        String token = Md5Utils.encodeByMD5(timeStr + randomStr);
        //加密
        String encryptStr = Md5Utils.encodeByMD5(token);
        // Doubling makes the string long enough for 16 samples. If the digest is 32 characters,
        // every third index from 0 to 30 gives only 11, while the 64-character copy reaches index
        // 45 for 16.
        encryptStr = encryptStr + encryptStr;
        //生成密钥
        String aesKey = sampleChars(encryptStr);

        //赋值
        this.requestToken = token;
        this.aesKey = aesKey;
    }

    /**
     * 从第一个字符起每隔三个取一个字符，最多取16个
     */
    private String sampleChars(String source) {
        // Walks indices 0, 3, 6 and so on until it runs off the end or has 16 characters. So
        // abcdefg gives adg, and a short input gives a shorter result. A null source throws inside
        // the try and makes the method return null.
        try {
            String str = new String();
            int i = source.length();
            int j = 0;
            while (true) {
                if (j > i - 1)
                    return str;
                if (str.length() >= 16)
                    return str;
                str = str + source.charAt(j);
                j += 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 由服务器返回的ts生成解密密钥
     */
    private String deriveKey(String time) {
        // Uses the same doubling and sampling as initSession, but on a single digest of the given
        // time string instead of a digest of a digest.
        String aesKey = Md5Utils.encodeByMD5(time);
        aesKey = aesKey + aesKey;
        aesKey = sampleChars(aesKey);
        return aesKey;
    }

    //生成10位随机数字串
    private static String randomDigits() {
        // Each pass adds one digit from 0 to 9 by truncating Math.random() times 10. A leading 0
        // is kept, so the result is always 10 characters.
        String str = "";
        for (int i = 0; i < 10; i++)
            str = str + (int) (10.0D * Math.random());
        return str;
    }

    @SneakyThrows
    public JSONObject buildCommonParams(Context context) {
        //初始化会话
        initSession();

        // initSession above has already replaced requestToken and aesKey, so callers must read
        // them only after this method returns. The identifiers below come from ConfigReader by
        // key.
        int packageId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_PACKAGE_ID");
        int gameId = ConfigReader.getInt(context, "CONSOLE_GAME_COMMON_GAME_ID");
        int channelId = ConfigReader.getInt(context, "CONSOLE_GAME_CHANNEL_ID");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("package_id", packageId);      //主包id
        jsonObject.put("game_id", gameId);                //手游id
        jsonObject.put("channel", channelId);          //渠道标识
        jsonObject.put("imei", DeviceInfoUtils.getImei(context));     //机器码
        jsonObject.put("idfa", "");       //广告商追踪id
        // The device value is the digest of IMEI, model, MAC and display joined in that order, so
        // a change in any one of them gives a different value.
        jsonObject.put("device", Md5Utils.encodeByMD5(DeviceInfoUtils.getImei(context) + DeviceInfoUtils.getModel()
                + DeviceInfoUtils.getMac(context) + DeviceInfoUtils.getDisplay(context)));     //唯一设备id
        jsonObject.put("advertising_id", "");
        jsonObject.put("screen", DeviceInfoUtils.getDisplay(context));    //手机分辨率
        jsonObject.put("system", 2);   //系统1IOS2Android
        jsonObject.put("system_version", DeviceInfoUtils.getDeviceSoftWareVersion(context));     //系统版本
        jsonObject.put("system_language", Locale.getDefault().getLanguage());      //系统语言
        jsonObject.put("model", DeviceInfoUtils.getModel());         //系统型号
        jsonObject.put("root", DeviceInfoUtils.isRooted() ? 1 : 0);         //是否root
        jsonObject.put("prison_break", "0");    //是否越狱是1否0
        jsonObject.put("simulator", DeviceInfoUtils.isEmulator(context) ? 1 : 0);     //是否模拟器
        jsonObject.put("mac", DeviceInfoUtils.getMac(context));
        jsonObject.put("net", DeviceInfoUtils.getNetworkType(context));       //上网类型
        jsonObject.put("operator", DeviceInfoUtils.getSimOperator(context));     //运营商
        jsonObject.put("location", DeviceInfoUtils.getLocation(context));            //省市
        jsonObject.put("area", DeviceInfoUtils.getLocationAddress(context));       //地址
        // Fixed at 1.0 and sent as a string, while the game version is read from the app's own
        // version name.
        jsonObject.put("sdk_version", "1.0");  //SDK版本号
        String appVersionName = AppUtils.getVersionName(context);
        jsonObject.put("game_version", appVersionName);      //游戏版本号
        return jsonObject;
    }
}
