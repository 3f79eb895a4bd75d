/*
 * Blocking tips dialog with a title, a content text, a retry button whose action the caller
 * supplies, and an exit button that kills the app process. It is built fully in the constructor,
 * including a minimum width taken from the screen width and orientation. The back key cannot close
 * it: a first press shows a toast, and a second press within two seconds kills the process.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.common.sdk.util.ResourceUtil;

public class TipsDialog extends Dialog {

    private Context context;
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;
    private Button tryButton;
    private Button exitButton;
    public TipsDialog(Context context, String title, String content) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        initViews();
    }

    /**
     * Called from the constructor, so the views exist before setTryListener can be used.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context)
                .inflate(ResourceUtil.getResId(context, "layout", "common_tips_dialog"), null);
        // Minimum width is half the display width in landscape and 80% in portrait: a 1920 px wide
        // landscape display gives 960. Any other orientation value sets no minimum.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(view);
        titleView = findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        titleView.setText(title);
        contentView = findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        contentView.setText(content);
        tryButton = findViewById(ResourceUtil.getResId(context, "id", "btn_try"));
        exitButton = findViewById(ResourceUtil.getResId(context, "id", "btn_exit"));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the process at once, without finishing activities.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * The retry button has no handler until this is called.
     */
    public void setTryListener(View.OnClickListener listener) {
        tryButton.setOnClickListener(listener);
    }

    /**
     * 记录点击返回键的时间
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 两秒内再次按返回键则退出App
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(context, "再按一次退出游戏。", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Returning true consumes the back key, so the dialog is not dismissed by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
