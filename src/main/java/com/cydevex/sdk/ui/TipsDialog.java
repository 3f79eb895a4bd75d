/*
 * Shows a configurable tips dialog built from a TipsDialogBean and reports button taps to a
 * DialogCallback. The constructor runs initViews, which inflates a layout found by name and looks
 * up every child view. The bean's dialog type then picks the title colour and decides whether the
 * gift-code field or the order-number input is shown. The left button passes either the typed
 * order number or the gift code to the callback. The right button and its divider appear only when
 * right text is given. Neither the back key nor a tap outside closes the dialog.
 */
package com.cydevex.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.tools.DensityUtils;

import com.cydevex.sdk.callback.DialogCallback;
import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.TipsDialogBean;

public class TipsDialog extends Dialog {

    /**
     * These are the values compared against getDialogType(). Any other type gets the default title
     * colour and hides both edit fields.
     */
    public static int TYPE_WARNING = 1;
    public static int TYPE_ORDER_INPUT = 2;
    public static int TYPE_GIFT_CODE = 3;
    private Context context;
    private TipsDialogBean data;

    private ImageView mCloseButton;

    private TextView mTitle;
    private TextView mContent;

    private EditText mOrderEdit;//输入订单号
    private EditText mGiftCodeEdit;//显示礼包码
    private TextView mLeftButton;

    private View mMiddleLine;
    private TextView mRightButton;

    /**
     * The listener may be null; both button handlers check it before calling.
     */
    private DialogCallback listener;

    public TipsDialog(Context context, TipsDialogBean data, DialogCallback listener) {
        super(context);
        this.context = context;
        this.data = data;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_dialog_tips"), null);
        // The minimum width is 80% of the display width in any orientation. For example, a display
        // 1080 px wide gives 864 px.
        content.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        setContentView(content);

        mCloseButton = (ImageView) findViewById(ResourceUtil.getResId(context, "id", "iv_dialog_tips_close"));

        // The close icon dismisses the dialog directly and does not notify the listener.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTitle = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_tips_title"));
        mContent = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_tips_content"));

        mGiftCodeEdit = (EditText) findViewById(ResourceUtil.getResId(context, "id", "edit_dialog_tips_gift_code"));
        mOrderEdit = (EditText) findViewById(ResourceUtil.getResId(context, "id", "edit_dialog_tips_serect_order"));

        mLeftButton = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_tips_left"));
        mMiddleLine = findViewById(ResourceUtil.getResId(context, "id", "view_dialog_tips_middle_line"));
        mRightButton = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_tips_right"));

        // These values are read once here. The click listeners capture dialogType and giftCode, so
        // changing the bean afterwards does not change what they do.
        final String title = data.getTitle();
        final String contentText = data.getContent();
        final String leftString = data.getLeftText();
        final String rightString = data.getRightText();
        final String giftCode = data.getGiftCode();
        final int dialogType = data.getDialogType();
        // When the close icon is shown, the title gets only a 13 dp bottom margin. Without the
        // icon it also gets a 13 dp top margin, keeping space above the title. Both branches
        // require the title's parent to be a LinearLayout.
        if (data.isHasClose()) {
            mCloseButton.setVisibility(View.VISIBLE);
            //标题上间距
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(context, 13.0f));
            mTitle.setLayoutParams(layoutParams);

        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.setMargins(0, DensityUtils.dip2px(context, 13.0f), 0, DensityUtils.dip2px(context, 13.0f));
            mTitle.setLayoutParams(layoutParams);
            mCloseButton.setVisibility(View.GONE);
        }
        mTitle.setText(title);
        if (TYPE_WARNING == dialogType) {
            mTitle.setTextColor(Color.parseColor("#FF6C6C"));
        } else {
            mTitle.setTextColor(Color.parseColor("#4A4A4A"));
        }
        if (TextUtils.isEmpty(contentText)) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setText(contentText);
            mContent.setVisibility(View.VISIBLE);
        }
        // The gift-code field is filled and shown only for TYPE_GIFT_CODE with a non-empty code;
        // every other case hides it.
        if (TYPE_GIFT_CODE == dialogType && !TextUtils.isEmpty(giftCode)) {
            mGiftCodeEdit.setVisibility(View.VISIBLE);
            mGiftCodeEdit.setText(giftCode);
        } else {
            mGiftCodeEdit.setVisibility(View.GONE);
        }
        if (TYPE_ORDER_INPUT == dialogType) {

            mOrderEdit.setVisibility(View.VISIBLE);
        } else {
            mOrderEdit.setVisibility(View.GONE);
        }

        // The left button is always visible and wired, even when leftString is empty.
        mLeftButton.setText(leftString);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Order-input dialogs send the order field's text as it is at tap time. Other
                    // types send the bean's gift code, which may be null or empty. The dialog
                    // stays open afterwards, and the callback receives the dialog so it can
                    // dismiss it.
                    if (TYPE_ORDER_INPUT == dialogType) {
                        listener.onLeftButtonClick(TipsDialog.this, mOrderEdit.getText().toString());
                    } else {
                        listener.onLeftButtonClick(TipsDialog.this, giftCode);
                    }

                }
            }
        });
        // Null or empty right text hides both the right button and the divider, and the right
        // button then gets no listener.
        if (TextUtils.isEmpty(rightString)) {//右侧不显示
            mMiddleLine.setVisibility(View.GONE);
            mRightButton.setVisibility(View.GONE);

        } else {
            mMiddleLine.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setText(rightString);
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightButtonClick(TipsDialog.this);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so it cannot close the dialog. Every other key
            // goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
