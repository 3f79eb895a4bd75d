/*
 * Shows a caller-supplied title and message with two ways out. One button is relabeled to mean
 * "ignore" and only dismisses the dialog. The exit button kills the app's own process. Back
 * follows a two-press rule: the first press shows a toast asking the user to press again to exit
 * the game, and a second press within two seconds kills the process instead of dismissing. Nothing
 * is reported back to the caller, so the only outcomes are a dismissed dialog or an ended process.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.common.sdk.util.ResourceUtil;

public class TipsDialog2 extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private Button tryButton;
    private Button exitButton;

    private String title;
    private String content;
    private Context context;
    private long lastBackPressTime = 0;

    public TipsDialog2(Context context, String title, String content) {
        super(context);
        this.context = context;
        // title and content are stored before initView runs, because initView reads them.
        this.title = title;
        this.content = content;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_tips_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(dialogView);
        titleView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        titleView.setText(title);
        contentView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        contentView.setText(content);

        tryButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_try"));
        // The label from the layout is replaced with the text for "ignore".
        tryButton.setText("忽略");
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        exitButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_exit"));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this app's own process at once. No dismiss runs first.
                Process.killProcess(Process.myPid());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first press always takes this branch, since lastBackPressTime starts at 0.
            // Presses 800 ms apart kill the process, while presses 3000 ms apart only show the
            // toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(context, "再按一次退出游戏。", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Process.killProcess(Process.myPid());
            }
            // Consuming back here means Dialog's default cancel never runs, so back cannot just
            // close this dialog.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
