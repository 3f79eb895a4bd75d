package com.cydevex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydevex.common.sdk.util.ResourceUtil;

/**
 * SDK界面的基类：无标题栏，布局由子类给出，顶部工具栏（console_game_toolbar）带返回和标题.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: requestWindowFeature must run before setContentView, or Android throws.
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set here, so subclasses can find their views right after super.onCreate.
        // Each layout includes console_game_toolbar.
        setContentView(getLayoutId());
        //返回
        findViewById(ResourceUtil.getResId(this, "id", "ll_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with whatever result the subclass has set; PayActivity and
                // RealNameActivity set theirs in onCreate.
                finish();
            }
        });
        //标题
        TextView titleText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "tv_toolbar_title"));
        // getTitleText runs inside the subclass's super.onCreate, before the subclass's own fields
        // are set.
        titleText.setText(getTitleText());
    }

    /**
     * 界面布局id.
     */
    protected abstract int getLayoutId();

    /**
     * 工具栏标题.
     */
    protected abstract String getTitleText();
}
