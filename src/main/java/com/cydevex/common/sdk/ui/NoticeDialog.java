/*
 * Shows one notice taken from a CommonNoticeBean: its title as plain text, its HTML content
 * flattened to plain text, and a confirm button. The bean is read once, during construction, so
 * later changes to it are not shown. Clicks on confirm are handled only by whatever the caller
 * registers.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cydevex.common.sdk.entity.CommonNoticeBean;
import com.cydevex.common.sdk.util.ResourceUtil;

public class NoticeDialog extends Dialog {
    private Context context;
    private CommonNoticeBean notice;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;

    public NoticeDialog(@NonNull Context context, CommonNoticeBean notice) {
        super(context);
        this.context = context;
        this.notice = notice;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature must be requested before setContentView. The background call above
        // only touches the window, so it can come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View noticeDialog = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_notice_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noticeDialog.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            noticeDialog.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        // The lookups below go through the dialog rather than the inflated view, so they only find
        // anything after this call.
        setContentView(noticeDialog);
        titleView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        titleView.setText(notice.getNoticeTitle());
        contentView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        // fromHtml parses the markup and toString drops styling and links. trim then removes
        // leading and trailing whitespace, such as the line breaks a closing paragraph tag
        // produces.
        contentView.setText(Html.fromHtml(notice.getNoticeContent()).toString().trim());

        confirmButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_confirm"));
    }

    /**
     * Until this is called, confirm has no listener and does nothing, not even dismiss.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

}
