package com.obsalia.utils;

/** 只保留 PasswordView 引用的监听接口 */
public class GridPasswordView {

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}
}
