/*
 * Hosts the Unity player and bridges it to the common SDK. Public methods take plain arguments,
 * mostly JSON strings, parse them into the SDK's beans and call CommonSDKManager on the UI thread.
 * Results come back through the CommonSDKApiCallBack given in Init and go to the Unity object
 * named SDK through CallBackUnity. Each Activity lifecycle event is forwarded to the manager after
 * the superclass has handled it. Share only fills mCommonShareInfoBean; the share itself starts
 * from onActivityResult once an image pick returns, and that bean is the one piece of state
 * carried between calls.
 */
package com.ixribex.testtwo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;

import com.cydevex.common.sdk.core.CommonSDKApiCallBack;
import com.cydevex.common.sdk.core.CommonSDKManager;
import com.cydevex.common.sdk.entity.CommonPayInfoBean;
import com.cydevex.common.sdk.entity.CommonRoleBean;
import com.cydevex.common.sdk.entity.CommonShareInfoBean;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Filled by Init from manifest meta-data and added to every initFinish result as channel_id.
     * It stays "" if the package lookup fails.
     */
    String channel = "";
    /**
     * Holds the id of the last scene requested through ShowScene.
     */
    String NowAdAwardID = "";


    /**
     * Created anew by each Share call and read by onActivityResult. While it is null, picked
     * images are not shared.
     */
    private CommonShareInfoBean mCommonShareInfoBean;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        CommonSDKManager.newInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        CommonSDKManager.newInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonSDKManager.newInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        CommonSDKManager.newInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSDKManager.newInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonSDKManager.newInstance().onDestroy(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is an image pick sent as share type 2, and request code 1 is sent as
        // share type 3. Both need RESULT_OK, a non-null data URI and the bean that Share() filled,
        // otherwise nothing is shared.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String realpath;
            if (data != null) {
                if (data.getData() != null && mCommonShareInfoBean != null) {
                    Uri uri = data.getData();
                    realpath = Util.getPath(this, uri);
                    mCommonShareInfoBean.setShareChannel(3);
                    mCommonShareInfoBean.setShareType(2);
                    mCommonShareInfoBean.setLocalImgUrl(realpath);
                    CommonSDKManager.newInstance().share(this, mCommonShareInfoBean);
                }
            }

        }else {
            String realpath;
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null && mCommonShareInfoBean != null) {
                        Uri uri = data.getData();
                        realpath = Util.getPath(this, uri);
                        mCommonShareInfoBean.setShareChannel(3);
                        mCommonShareInfoBean.setShareType(3);
                        mCommonShareInfoBean.setLocalImgUrl(realpath);
                        CommonSDKManager.newInstance().share(this, mCommonShareInfoBean);
                    }
                }
            }
        }

        // Forwarded for every request code and result, including the two share picks handled
        // above.
        CommonSDKManager.newInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initApplication runs here in onCreate, ahead of the initSdk call that Init makes later.
        CommonSDKManager.newInstance().initApplication(this);
    }

    // 向Unity场景中名为SDK的对象发送消息
    public void CallBackUnity(String methodName, String message) {
        // A null message becomes "" so UnitySendMessage always receives a string.
        if (message == null) {
            message = "";
        }
        UnityPlayer.UnitySendMessage("SDK", methodName, message);

    }

    public void Init(int unused) {
        // Reads the channel id, then starts initSdk, both on the UI thread. Each
        // CommonSDKApiCallBack result is relayed to the Unity method named in its override.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInfo appInfo = MainActivity.this.getPackageManager()
                            .getApplicationInfo(MainActivity.this.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    // Bundle.getInt returns 0 when the key is absent, so a manifest without
                    // CONSOLE_GAME_CHANNEL_ID gives channel "0". An integer value of 1001 gives
                    // "1001".
                    channel = String.valueOf(appInfo.metaData.getInt("CONSOLE_GAME_CHANNEL_ID"));
                    Log.d("channel", "channel:" + channel);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(MainActivity.this, "UnFind", Toast.LENGTH_SHORT).show();
                }

                CommonSDKManager.newInstance().initSdk(MainActivity.this, new CommonSDKApiCallBack() {
                    @Override
                    public void initFinish(String message) {
                        try {
                            LogUtils.d("初始化回调结果:" + message);
                            Log.d("channel", message);
                            JSONObject jsonObject = new JSONObject(message);
                            // Both success and failure reach LoginCallBack. Example:
                            // {"code":"404","message":"m"} becomes
                            // {"code":"404","message":"m","channel_id":"0"}.
                            jsonObject.put("channel_id", channel);
                            Log.d("channel", jsonObject.toString());
                            CallBackUnity("LoginCallBack", jsonObject.toString());
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }

                    }

                    @Override
                    public void changeAccount(String message) {
                        CallBackUnity("CallBackChangeAccount", message);
                    }

                    @Override
                    public void changeServer(String message) {
                        CallBackUnity("CallBackChangeServer", "");
                    }

                    @Override
                    public void startGame(String message) {
                        CallBackUnity("CallBackStartGame", message);
                    }

                    @Override
                    public void shareSuccess(String message) {
                        CallBackUnity("ShareResult", message);
                    }

                    @Override
                    public void exchangeGift(String message) {
                        CallBackUnity("ExchangeGift", message);
                    }

                    @Override
                    public void adAwardSuccess(String message) {
                        CallBackUnity("CallBackAdAward", message);
                    }

                    @Override
                    public void payComplete(String message) {
                        try {
                            String order_id = "";
                            String secret_code = "";
                            JSONObject jsonObject = new JSONObject(message);
                            // order_id is required: without it the JSONException is logged and
                            // nothing reaches Unity. secret_code is read only when present.
                            order_id = jsonObject.getString("order_id");
                            if (jsonObject.has("secret_code")) {
                                secret_code = jsonObject.getString("secret_code");
                            }
                            Toast.makeText(MainActivity.this, "订单号:" + order_id, Toast.LENGTH_SHORT).show();
                            CallBackUnity("ShareResult", message);
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    }
                });
            }
        });
    }


    public void ShowScene(String data) {
        try {
            final JSONObject sceneInfo = new JSONObject(data);
            LogUtils.d(data);
            // The data is parsed here first, so bad JSON or a missing id fails before anything is
            // posted. It is read again on the UI thread for the layout values.
            NowAdAwardID =  sceneInfo.getString("id");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                try {
                    String id = sceneInfo.getString("id");
                    // Android's getString also turns JSON numbers into text, so "x":10 and
                    // "x":"10" both give 10.
                    int x = Integer.parseInt(sceneInfo.getString("x"));
                    int y = Integer.parseInt(sceneInfo.getString("y"));
                    int width = Integer.parseInt(sceneInfo.getString("width"));
                    int height = Integer.parseInt(sceneInfo.getString("height"));

                    CommonSDKManager.newInstance().showScene(MainActivity.this, id);
                    CommonSDKManager.newInstance().showAd(MainActivity.this, id, x, y, width, height);

                } catch (JSONException e) {
                    LogUtils.e(e);
                }
                }

            });

        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    public void CloseAd(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 控制广告消失
                CommonSDKManager.newInstance().closeAd(MainActivity.this, id);
            }
        });
    }

    public void Pay(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every key read below must be present, or the JSONException is logged and no
                    // pay starts. amount is passed on as a string, and amountType is always "CNY".
                    CommonPayInfoBean commonPayInfoBean = new CommonPayInfoBean();
                    JSONObject object = new JSONObject(data);
                    commonPayInfoBean.setServerID(object.getString("serverid"));
                    commonPayInfoBean.setServerName(object.getString("servername"));
                    commonPayInfoBean.setRoleID(object.getString("roleid"));
                    commonPayInfoBean.setRoleName(object.getString("rolename"));
                    commonPayInfoBean.setAmount(object.getString("amount"));
                    commonPayInfoBean.setAmountType("CNY");
                    commonPayInfoBean.setCpProductID(object.getString("cpProductID"));
                    commonPayInfoBean.setNotifyUrl(object.getString("notifyUrl"));
                    commonPayInfoBean.setCallbackInfo(object.getString("callbackInfo"));
                    Toast.makeText(MainActivity.this, "Json OK", Toast.LENGTH_SHORT).show();
                    CommonSDKManager.newInstance().pay(MainActivity.this, commonPayInfoBean);
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }
        });

    }

    public void Role(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Keys are lower case except roleName. type is read as an int and passed
                    // straight to the manager's role call.
                    JSONObject roleInfo = new JSONObject(data);

                    CommonRoleBean commonRoleBean = new CommonRoleBean();
                    commonRoleBean.setServerId(roleInfo.getString("serverid"));
                    commonRoleBean.setServerName(roleInfo.getString("servername"));
                    commonRoleBean.setRoleId(roleInfo.getString("roleid"));
                    commonRoleBean.setRoleLevel(roleInfo.getString("rolelevel"));
                    commonRoleBean.setRoleName(roleInfo.getString("roleName"));
                    commonRoleBean.setBalance(roleInfo.getString("balance"));
                    CommonSDKManager.newInstance().role(MainActivity.this, commonRoleBean, roleInfo.getInt("type"));
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

        });
    }

    //分享
    public void Share(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new bean replaces the old one on every call, even when parsing then fails
                // partway. onActivityResult therefore sees only the latest Share data, possibly
                // partly filled.
                mCommonShareInfoBean = new CommonShareInfoBean();
                try {

                    JSONObject shareInfo = new JSONObject(data);
                    mCommonShareInfoBean.setShareChannel(shareInfo.getInt("sharechannel"));
                    mCommonShareInfoBean.setShareType(shareInfo.getInt("sharetype"));
                    mCommonShareInfoBean.setTitle(shareInfo.getString("title"));
                    mCommonShareInfoBean.setContent(shareInfo.getString("content"));
                    mCommonShareInfoBean.setUrl(shareInfo.getString("url"));

                    // The bitmap key is a file path. A file that is not an image is reported as
                    // a failed read, as a missing one is.
                    FileInputStream fis = new FileInputStream(shareInfo.getString("bitmap"));
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    if (bitmap == null) {
                        Toast.makeText(MainActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                        // Returning here leaves the bean set but without a bitmap or a local image
                        // path.
                        return;
                    }
                    // localimageurl is read only after the image decodes. onActivityResult
                    // overwrites it with the picked file's path before sharing.
                    mCommonShareInfoBean.setBitmap(Bitmap.createBitmap(bitmap));
                    mCommonShareInfoBean.setLocalImgUrl(shareInfo.getString("localimageurl"));

                } catch (JSONException e) {
                    LogUtils.e(e);
                } catch (IOException e) {
                    Toast.makeText(MainActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本
     */
    public String GetSdkVersion() {


        // The two version getters call the manager directly on the calling thread, unlike the
        // other bridge methods.
        return CommonSDKManager.newInstance().getCommonSDKVersion();
    }

    /**
     * 获取渠道SDK版本
     *
     * @return 渠道SDK版本
     */
    public String GetCannelSdkVersion() {
        return CommonSDKManager.newInstance().getChannelSDKVersion();
    }

    /**
     * 显示SDK主界面
     */
    public void ShowSDKMain(int i) {
        // ShowSDKMain, ShowAccountManager and SupplyOrder each only post one manager call to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSDKManager.newInstance().showMain(MainActivity.this);
            }
        });


    }


    /**
     * 显示账号管理界面
     */
    public void ShowAccountManager(int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSDKManager.newInstance().showAccountManager(MainActivity.this);
            }
        });

    }


    /**
     * 补单查询
     */
    public void SupplyOrder(int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSDKManager.newInstance().supplyOrder(MainActivity.this);
            }
        });

    }

    public void DeliverNotice(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // orderId and secretCode must both be present; otherwise the error is logged
                    // and no delivery notice is sent.
                    JSONObject deliveryNotice = new JSONObject(data);
                    String orderId = deliveryNotice.getString("orderId");
                    String secretCode = deliveryNotice.getString("secretCode");
                    CommonSDKManager.newInstance().deliveryNotice(MainActivity.this, orderId, secretCode);
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }
        });


    }


}
