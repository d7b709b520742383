/*
 * Builds a simple dialog in code. Builder collects a title, a message and up to two buttons.
 * create assembles a padded vertical layout of title, message and button row, then returns the
 * dialog, which the builder also keeps.
 */
package com.obsalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 带标题、内容和两个按钮的提示框，内容在代码中构建 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Set only by create; setCancelable and the button handlers act on this instance.
		 */
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/** create 之后调用也对已创建的对话框生效 */
		public Builder setCancelable(boolean cancelable) {
			if (dialog != null) {
				dialog.setCancelable(cancelable);
			}
			return this;
		}

		public CustomDialog create() {
			dialog = new CustomDialog(context);
			// Must come before setContentView, because window features cannot be requested once
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, pad);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setPadding(0, pad, 0, pad);
			root.addView(messageView);
			LinearLayout buttons = new LinearLayout(context);
			root.addView(buttons);
			// Positive is added first, so it sits on the left when both buttons are present.
			addButton(buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(LinearLayout parent, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null label means the button was never set, so no view is added for it.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it;
					// without one, a click just dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Zero width with weight 1 makes the buttons split the row equally.
			parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
