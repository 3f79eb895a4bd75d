/*
 * Shows a payment-validation prompt. Its cancel button dismisses the dialog, and its confirm
 * button does whatever the caller sets. Back is guarded by a two-press rule. The first press only
 * shows a toast and records the time. A second press within two seconds dismisses the dialog. The
 * toast tells the user that pressing again leaves the validation screen and that validation then
 * goes on in the background.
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
import android.widget.Toast;

import com.cydevex.common.sdk.util.ResourceUtil;

public class PayValidateDialog extends Dialog {
    private Context context;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Time of the last back press that showed the toast. Because it starts at 0, the first press
     * always lands in the toast branch.
     */
    private long lastBackPressTime = 0;

    public PayValidateDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View payValidateDialog = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_pay_validate_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            payValidateDialog.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            payValidateDialog.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(payValidateDialog);
        confirmButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_confirm"));
        cancelButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Example: presses at t and t+1500 ms dismiss the dialog, since 1500 is not over 2000.
        // Presses at t and t+2500 ms show the toast twice, and the second press restarts the
        // window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(context, "再按一次退出支付验证界面，进入后台验证。", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                dismiss();
            }
            // Both branches consume back, so Dialog's default cancel never runs for it.
            result = true;
        } else {
            // Other keys reach the default handling, and so does any back event that is not
            // ACTION_DOWN.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
