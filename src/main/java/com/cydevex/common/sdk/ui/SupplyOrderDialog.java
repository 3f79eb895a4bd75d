/*
 * Collects a text code from the user and passes it to an OnInputConfirmListener. Confirm hands
 * over the raw EditText text and then dismisses, but only when the text is non-empty and a
 * listener is registered. Otherwise it shows an error toast and the dialog stays open. The close
 * icon dismisses without calling the listener. The title and content views are looked up but not
 * filled here.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.common.sdk.util.ResourceUtil;

public class SupplyOrderDialog extends Dialog {
    private Context context;
    private ImageView closeView;
    private TextView titleView;
    private TextView contentView;
    private EditText orderInput;
    private Button confirmButton;
    /**
     * Null until setOnInputConfirmListener is called. While it is null, confirm always shows the
     * error toast, even for valid input.
     */
    private OnInputConfirmListener listener;

    /**
     * Receives the entered text exactly as typed, without trimming.
     */
    public interface OnInputConfirmListener {
        public void onInputConfirm(String order);
    }

    public SupplyOrderDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "common_supply_order_dialog"), null);
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.5));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogView.setMinimumWidth((int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        }
        setContentView(dialogView);

        // Closing through this icon never reaches the listener.
        closeView = (ImageView) findViewById(ResourceUtil.getResId(context, "id", "iv_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_title"));
        contentView = (TextView) findViewById(ResourceUtil.getResId(context, "id", "tv_content"));
        orderInput = (EditText) findViewById(ResourceUtil.getResId(context, "id", "edit_serect_order"));

        confirmButton = (Button) findViewById(ResourceUtil.getResId(context, "id", "btn_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = orderInput.getText().toString();
                // TextUtils.isEmpty rejects only an empty string, so whitespace such as "  "
                // passes and is delivered as is. The listener runs before dismiss.
                if (!TextUtils.isEmpty(input) && listener != null) {
                    listener.onInputConfirm(input);
                    dismiss();
                } else {
                    // The toast asks for a correct code. The same message covers both an empty
                    // input and a missing listener.
                    Toast.makeText(context, "请输入正确的密令!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must be called before confirm is pressed for input to be accepted. A later call replaces the
     * earlier listener.
     */
    public void setOnInputConfirmListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }
}
