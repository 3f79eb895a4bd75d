/*
 * Shows a grid of settings menu entries and routes each tap by the entry's numeric id. Ids 1 to 5
 * open account management, an evaluation page, sharing, real-name verification or player notes,
 * and any other id opens a secret-word gift dialog titled with the entry's name. The menu list
 * must be handed in through setSettingMenus before the view is created, because the grid adapter
 * and the click handler both index that list by position. Requests and signed URLs use the user id
 * stored under user_id_key in SPUtils, which falls back to an empty string when nothing is stored.
 */
package com.cydevex.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AccountManagerActivity;
import com.cydevex.sdk.activity.AdDetailsActivity;
import com.cydevex.sdk.activity.RealNameActivity;
import com.cydevex.sdk.activity.ThirdPartyShareActivity;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.DialogCallback;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.core.ConsoleGameMainActivity;
import com.cydevex.sdk.entity.SettingBean;
import com.cydevex.sdk.entity.TipsDialogBean;
import com.cydevex.sdk.request.EvaluateRequest;
import com.cydevex.sdk.request.SecretGiftRequest;
import com.cydevex.sdk.request.SignedRequest;
import com.cydevex.sdk.ui.TipsDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面：菜单按 id 跳转，未知 id 为暗号礼包
 */
public class SettingFragment extends Fragment {

    /**
     * Must be set before onCreateView; the adapter is built from this list and the click listener
     * reads it by the same positions.
     */
    private ArrayList<SettingBean> settingMenus;

    public SettingFragment() {
    }

    public void setSettingMenus(ArrayList<SettingBean> settingMenus) {
        this.settingMenus = settingMenus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is the context for every resource lookup, since layouts, ids and
        // drawables are all resolved by name through ResourceUtil.
        final Context context = getActivity();
        View view = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_setting"), container, false);
        GridView gridView = (GridView) view.findViewById(ResourceUtil.getResId(context, "id", "gridview_setting"));
        gridView.setAdapter(new LayoutAdapter<SettingBean>(context, ResourceUtil.getResId(context, "layout", "console_game_setting_item"), settingMenus) {
            @Override
            protected void convert(ViewHolder holder, SettingBean bean, int position) {
                // img is the name of a local drawable, chosen by id when the init reply was parsed.
                holder.setImageResource(ResourceUtil.getResId(context, "id", "iv_icon"), ResourceUtil.getResId(context, "drawable", bean.getImg()));
                holder.setText(ResourceUtil.getResId(context, "id", "tv_name"), bean.getName());
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used directly as an index into settingMenus, the list the
                // adapter was built from.
                onMenuClick(settingMenus.get(position));
            }
        });
        return view;
    }

    private void onMenuClick(SettingBean bean) {
        Context context = getActivity();
        // Read on each tap; an empty string is passed on when no user id has been stored.
        String userId = (String) SPUtils.get(context, "user_id_key", "");
        switch (bean.getId()) {
            case 1://账号管理
                startActivity(new Intent(context, AccountManagerActivity.class));
                break;
            case 2://评价：先打点，再打开带用户签名的评价页
                EvaluateRequest evaluateRequest = new EvaluateRequest();
                evaluateRequest.setUserId(userId);
                // The log request is fired and not awaited, so the page below opens at once
                // whatever the outcome, and success or failure is only logged.
                evaluateRequest.request(context, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        LogUtils.d("评价打点成功");
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.e("评价打点失败");
                    }
                });
                SignedRequest signedRequest = new SignedRequest();
                signedRequest.setUserId(userId);
                // The base URL comes from evaluate_url_key and goes through buildSignedUrl with
                // the same user id as the log request; an unset key gives an empty base URL.
                openPage(context, signedRequest.buildSignedUrl(context, (String) SPUtils.get(context, "evaluate_url_key", "")));
                break;
            case 3://分享
                startActivity(new Intent(context, ThirdPartyShareActivity.class));
                break;
            case 4://实名认证：由主界面接收结果
                // Started from the activity rather than the fragment, because
                // Fragment.startActivityForResult would reroute the result to this fragment
                // instead of the activity's onActivityResult under REAL_NAME_REQUEST_CODE.
                getActivity().startActivityForResult(new Intent(context, RealNameActivity.class), ConsoleGameMainActivity.REAL_NAME_REQUEST_CODE);
                break;
            case 5://玩家须知
                openPage(context, (String) SPUtils.get(context, "player_notes_url_key", ""));
                break;
            default://暗号礼包
                // Every id not matched above, including 0 or negative ids, lands here, so a new
                // menu id needs its own case or it will open the gift dialog.
                showSecretOrderDialog(context, bean.getName());
                break;
        }
    }

    /**
     * All web pages go through AdDetailsActivity with the address in the url extra; an unset
     * preference key yields an empty url.
     */
    private void openPage(Context context, String url) {
        Intent intent = new Intent(context, AdDetailsActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void showSecretOrderDialog(final Context context, String title) {
        TipsDialogBean dialogBean = new TipsDialogBean();
        dialogBean.setTitle(title);
        dialogBean.setLeftText("领取");
        // With this dialog type, the left-button callback receives the entered word.
        dialogBean.setDialogType(TipsDialog.TYPE_ORDER_INPUT);
        dialogBean.setHasClose(true);
        new TipsDialog(context, dialogBean, new DialogCallback() {
            @Override
            public void onLeftButtonClick(final Dialog dialog, String secretWord) {
                SecretGiftRequest secretGiftRequest = new SecretGiftRequest();
                secretGiftRequest.setGiftCode(secretWord);
                secretGiftRequest.setUserId((String) SPUtils.get(context, "user_id_key", ""));
                secretGiftRequest.requestDecrypted(context, new ResultCallback() {
                    @Override
                    public void onSuccess(String code, String message) {
                        try {
                            // gift_code is read before dismiss, so a reply with bad JSON or
                            // without that field throws first and leaves the dialog open with only
                            // a log entry.
                            String giftCode = new JSONObject(message).getString("gift_code");
                            dialog.dismiss();
                            GiftFragment.showGiftCode(context, giftCode);
                        } catch (JSONException e) {
                            LogUtils.e(e);
                        }
                    }

                    @Override
                    public void onFailure(String code, String errorMessage) {
                        // The input dialog stays open so another word can be tried.
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRightButtonClick(Dialog dialog) {
                // The right button only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        }).show();
    }
}
