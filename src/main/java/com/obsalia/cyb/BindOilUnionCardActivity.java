/*
 * Declares an activity that only holds two text-field references, the application object and an
 * integer flag, with no methods.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.widget.EditText;

import com.obsalia.application.AppGlobal;

/**绑定加油卡内的卡号和密码
 */
public class BindOilUnionCardActivity extends Activity {
	private EditText UniCardNo;
	private EditText pwd;
	private AppGlobal appGlobal;

	int flag=0;
	
}
