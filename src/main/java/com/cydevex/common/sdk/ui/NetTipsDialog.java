/*
 * Builds a dialog from the common_net_tips_dialog layout, with no title bar, a transparent
 * background and two buttons. The dialog adds no click handling of its own, so what each button
 * does, including whether it dismisses the dialog, is set by the caller through the two setters.
 * Everything is inflated and sized in the constructor, so the setters work as soon as the object
 * exists.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cydevex.common.sdk.util.ResourceUtil;

public class NetTipsDialog extends Dialog {
    private Context context;
    private Button pausePlayButton;
    private Button continuePlayButton;

    public NetTipsDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        // FEATURE_NO_TITLE must be requested before content is set, so this call has to stay ahead
        // of setContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_net_tips_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the minimum width is half the display width, so 1920 px gives 960. In
            // portrait it is 0.8, so 1080 px gives 864. Any other orientation value leaves the
            // layout's own width.
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        // The buttons are looked up on the inflated view itself, which is why this works before
        // setContentView.
        pausePlayButton = (Button) dialogView.findViewById(ResourceUtil.getResId(context, "id", "btn_pause_play"));
        continuePlayButton = (Button) dialogView.findViewById(ResourceUtil.getResId(context, "id", "btn_continue_play"));
        setContentView(dialogView);
    }

    /**
     * A later call replaces any earlier listener, and null clears it.
     */
    public void setPausePlayClickListener(View.OnClickListener listener) {
        pausePlayButton.setOnClickListener(listener);
    }

    public void setContinuePlayClickListener(View.OnClickListener listener) {
        continuePlayButton.setOnClickListener(listener);
    }
}
