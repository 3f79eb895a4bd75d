/*
 * Shows a list of gifts fetched from the server and lets the user claim one. A claim returns a
 * gift code, which is shown in a TipsDialog; pressing the dialog's left button passes the code and
 * the saved role to the game through ConsoleGameSubject.exchangeGift. The gifts list is a field
 * that outlives the view, so the adapter rebuilt in each onCreateView reads the same rows.
 * loadGifts appends to the list and runs only while it is empty. The user id for a claim comes
 * from SharedPreferences under "user_id_key".
 */
package com.cydevex.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.DialogCallback;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.entity.RoleBean;
import com.cydevex.sdk.entity.TipsDialogBean;
import com.cydevex.sdk.observer.ConsoleGameSubject;
import com.cydevex.sdk.request.GiftListRequest;
import com.cydevex.sdk.request.GiftRequest;
import com.cydevex.sdk.ui.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利界面：礼包列表与领取
 */
public class GiftFragment extends Fragment {

    /**
     * Raw JSON rows shared by every adapter this fragment creates; loadGifts appends to it and
     * nothing removes rows.
     */
    private List<JSONObject> gifts = new ArrayList<JSONObject>();
    /**
     * Replaced on each onCreateView, so loadGifts notifies whichever adapter is current when its
     * reply arrives.
     */
    private LayoutAdapter<JSONObject> adapter;

    public GiftFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        View view = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_gift"), container, false);
        ListView listView = (ListView) view.findViewById(ResourceUtil.getResId(context, "id", "listview"));
        adapter = new LayoutAdapter<JSONObject>(context, ResourceUtil.getResId(context, "layout", "console_game_gift_item"), gifts) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject gift, int position) {
                // The opt getters keep a row visible when a key is missing: strings become empty
                // text and left_count becomes 0, shown as "剩余：0".
                holder.setText(ResourceUtil.getResId(context, "id", "tv_gift_name"), gift.optString("name"));
                holder.setText(ResourceUtil.getResId(context, "id", "tv_gift_content"), gift.optString("content"));
                holder.setText(ResourceUtil.getResId(context, "id", "tv_gift_left_count"), "剩余：" + gift.optInt("left_count"));
                holder.setOnClickListener(ResourceUtil.getResId(context, "id", "btn_get_gift"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row captures its own gift object, so a tap claims that row's id; a
                        // missing id is sent as 0.
                        receiveGift(context, gift.optInt("id"));
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // The rows are kept across view re-creation by the pager, so the list is fetched once.
        if (gifts.isEmpty()) {
            loadGifts(context);
        }
        return view;
    }

    private void loadGifts(final Context context) {
        new GiftListRequest().requestDecrypted(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                try {
                    // A reply without a "list" array throws, which is logged and leaves the list
                    // unchanged.
                    JSONArray list = new JSONObject(message).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        gifts.add(list.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void receiveGift(final Context context, int giftId) {
        GiftRequest giftRequest = new GiftRequest();
        giftRequest.setGiftId(giftId);
        // Uses an empty user id when none is stored.
        giftRequest.setUserId((String) SPUtils.get(context, "user_id_key", ""));
        giftRequest.requestDecrypted(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                try {
                    // A reply without gift_code is only logged, and no dialog appears.
                    showGiftCode(context, new JSONObject(message).getString("gift_code"));
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示礼包码，点击兑换后通知游戏兑换（设置界面的暗号礼包也用它）
     */
    static void showGiftCode(final Context context, String giftCode) {
        TipsDialogBean dialogBean = new TipsDialogBean();
        dialogBean.setTitle("礼包码");
        dialogBean.setLeftText("兑换");
        dialogBean.setGiftCode(giftCode);
        dialogBean.setDialogType(TipsDialog.TYPE_GIFT_CODE);
        dialogBean.setHasClose(true);
        new TipsDialog(context, dialogBean, new DialogCallback() {
            @Override
            public void onLeftButtonClick(Dialog dialog, String code) {
                dialog.dismiss();
                // Sends the code the dialog hands back, not the giftCode argument, together with
                // the stored role.
                ConsoleGameSubject.newInstance().exchangeGift(buildExchangeData(context, code));
            }

            @Override
            public void onRightButtonClick(Dialog dialog) {
                // The right button only closes the dialog; nothing is sent.
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * {"gift":{"gift_code":…},"role":{…}}，没有保存角色时不带 role
     */
    private static String buildExchangeData(Context context, String giftCode) {
        JSONObject data = new JSONObject();
        try {
            JSONObject gift = new JSONObject();
            gift.put("gift_code", giftCode);
            data.put("gift", gift);
            // The role is whatever was last saved under "role_bean_key"; null leaves the role key
            // out.
            RoleBean bean = (RoleBean) SPUtils.getBean(context, "role_bean_key");
            if (bean != null) {
                JSONObject role = new JSONObject();
                role.put("serverId", bean.getServerId());
                role.put("serverName", bean.getServerName());
                role.put("roleId", bean.getRoleId());
                role.put("roleName", bean.getRoleName());
                role.put("roleLevel", bean.getRoleLevel());
                role.put("balance", bean.getBalance());
                data.put("role", role);
            }
        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned, for example
            // {"gift":{"gift_code":"ABC"}} if the role step fails.
            LogUtils.e(e);
        }
        return data.toString();
    }
}
