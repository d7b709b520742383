/*
 * Shows the screen that follows a completed card-info step. The header back button only closes it.
 * The confirm button opens CardBankListActivity and then closes this screen. onPause and onResume
 * pass each lifecycle change on to MobclickAgent, which uses them for session analytics.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述:完善银行卡信息  成功页面
 */
public class AddBankCardSuccessActivity extends Activity{
	ImageView btn_back_addcardinfo3;
	Button addsuccess_enter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbankcardsuccessactivity);
		findViewById(R.id.btn_back_include).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("填写卡信息");
		addsuccess_enter = (Button)findViewById(R.id.addsuccess_enter);
		// Calling finish() right after startActivity removes this success page from the back
		// stack, so pressing Back on the card list skips past it.
		addsuccess_enter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBankCardSuccessActivity.this,
						CardBankListActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
	}
	@Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }  
	@Override  
	    protected void onResume() {  
	        super.onResume();  
	        MobclickAgent.onResume(this);  
	    } 
	
}
