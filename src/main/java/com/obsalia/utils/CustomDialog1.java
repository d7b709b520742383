/*
 * Inflates the given layout in the constructor and wires its OK and cancel views. The layout must
 * contain dialog_password, dialog_ok and dialog_cancel.
 */
package com.obsalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obsalia.cyb.R;

/** 输入密码的对话框：按确定后关闭并把输入的文字交给 InputDialogListener */
public class CustomDialog1 extends Dialog {

	public interface InputDialogListener {
		void onOK(String text);
	}

	private InputDialogListener listener;

	public CustomDialog1(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		final EditText password = (EditText) findViewById(R.id.dialog_password);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes first, then reads the listener at click time, so setListener may be
				// called after construction. With no listener set, OK only closes the dialog.
				dismiss();
				if (listener != null) {
					listener.onOK(password.getText().toString());
				}
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}
}
