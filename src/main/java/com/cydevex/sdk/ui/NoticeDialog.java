/*
 * Shows a notice from a NoticeBean in a dialog with no title bar. The constructor runs initViews,
 * which inflates a layout found by name and sets its minimum width from the screen width. It then
 * fills in the title and the notice content, turned into plain text, and makes the confirm button
 * dismiss the dialog. Long content gets a scroll area with a fixed height, so a long notice
 * scrolls instead of stretching the dialog.
 */
package com.cydevex.sdk.ui;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.draritro.tools.DensityUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.entity.NoticeBean;

public class NoticeDialog extends Dialog {

    private TextView tv_content;
    private TextView tv_title;
    private Button btn_confirm;

    private Context context;
    private NoticeBean notice;
    private ScrollView sv_text;

    public NoticeDialog(@NonNull Context context, NoticeBean notice) {
        super(context);
        this.context = context;
        this.notice = notice;
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView below, because Android rejects
        // window features requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_notice_dialog"), null);
        // The minimum width is half the display width in landscape and 80% in portrait. For
        // example, a landscape display 1920 px wide gives 960 px. Any other orientation value
        // leaves no minimum width set.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            content.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            content.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(content);

        // These lookups only work after setContentView, because findViewById searches the content
        // that was just attached.
        sv_text = (ScrollView) findViewById(ResourceUtil.getResId(context, "id", "scrollview_text"));
        tv_title = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        tv_title.setText(notice.getNoticeTitle());


        tv_content = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        // Html.fromHtml removes the markup, so the text view shows plain text, and the trimmed
        // length of that text decides the scroll height below.
        String s = Html.fromHtml(notice.getNoticeContent()).toString().trim();
        //设置最大高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv_text.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Only content longer than 200 characters gets a fixed 200 dp scroll area, while shorter
        // text keeps WRAP_CONTENT and sizes to itself. The cast above requires the scroll view's
        // parent to be a LinearLayout.
        if (s.length() > 200) {
            layoutParams.height = DensityUtils.dip2px(context, 200.0f);

        }
        sv_text.setLayoutParams(layoutParams);
        tv_content.setText(s);

        btn_confirm = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_confirm"));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
