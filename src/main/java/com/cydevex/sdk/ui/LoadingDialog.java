/*
 * Builds a loading dialog whose view comes from a layout looked up by name through ResourceUtil at
 * runtime. Callers set options on a LoadingDialogBuilder with setMessage and setCancelable, then
 * call create. create inflates the view, applies the dialog style, fills or hides the message
 * text, and applies the cancel flags.
 */
package com.cydevex.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydevex.common.sdk.util.ResourceUtil;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class LoadingDialogBuilder {
		private boolean showMessage = true;

		private Context context;
		private String message;
		private boolean cancelable = false;
		private boolean cancelOnTouchOutside = false;

		public LoadingDialogBuilder(Context context) {
			this.context = context;
		}

		public LoadingDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public LoadingDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public LoadingDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The view is inflated with no parent, so it has no parent layout params until
			// setContentView attaches it to the dialog.
			View v = inflater.inflate(ResourceUtil.getResId(context, "layout",
					"console_loading_dialog"), null);
			LoadingDialog loadingDialog = new LoadingDialog(context,
					ResourceUtil.getResId(context, "style",
							"ConsoleGameLoaddingDialog"));
			TextView msgText = (TextView) v.findViewById(ResourceUtil
					.getResId(context, "id", "tipTextView"));
			// A null message is still passed to setText here; the text view is hidden only when
			// showMessage is false.
			if (showMessage)
				msgText.setText(message);
			else
				msgText.setVisibility(View.GONE);
			loadingDialog.setContentView(v);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			return loadingDialog;
		}
	}
}
