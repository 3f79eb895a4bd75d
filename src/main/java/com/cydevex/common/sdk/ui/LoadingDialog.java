/*
 * Dialog built through a nested builder that inflates a loading layout and theme by resource name
 * and shows an optional message. Cancel by the back key is off unless setCancelable(true) is
 * called, and touching outside never dismisses it.
 */
package com.cydevex.common.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydevex.common.sdk.util.ResourceUtil;

/**
 * 加载数据的等待对话框
 */
public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		private String message;
		/**
		 * Starts true, so create shows the message text.
		 */
		private boolean isShowMessage = true;

		/**
		 * Off by default, so the user cannot dismiss the dialog unless the caller allows it.
		 */
		private boolean cancelable = false;
		private boolean canceledOnTouchOutside = false;//点击外面区域不会让dismiss()

		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * 设置Dialog显示的内容
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * 是否可以由用户取消
		 */
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		/**
		 * 创建自定义的对话框样式
		 */
		public LoadingDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Layout, style and id are looked up by name at runtime, so these resource names must
			// exist in the host app's package.
			View layout = inflater.inflate(ResourceUtil.getResId(context, "layout", "common_loading_dialog_layout"), null);
			LoadingDialog dialog = new LoadingDialog(context, ResourceUtil.getResId(context, "style", "CommonLoaddingDialog"));
			
			TextView tipsTextView = (TextView) layout.findViewById(ResourceUtil.getResId(context, "id", "tipTextView"));
			if(isShowMessage) {
				// A null message, as when setMessage was never called, leaves the text empty.
				tipsTextView.setText(message);
			}else {
				tipsTextView.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;
		}
	}
}
