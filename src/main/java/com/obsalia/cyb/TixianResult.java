/*
 * Shows the result of a withdrawal from the "result" extra that Tixian sends. An empty string
 * shows the success panel, and any other text shows the failure panel with that text as the
 * reason. The enter button opens WalletActivity and finishes this screen.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class TixianResult extends Activity {
    Button enter;
    LinearLayout lin_fail;
    LinearLayout lin_success;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tixianresult);
        enter = (Button) findViewById(R.id.enter);
        lin_fail = (LinearLayout) findViewById(R.id.fail);
        lin_success = (LinearLayout) findViewById(R.id.success);
        textView = (TextView) findViewById(R.id.fail_reason);

       String result = this.getIntent().getStringExtra("result");

        // The panel is chosen only by whether the text is empty, not by any code, e.g. "" selects
        // lin_success and any message selects lin_fail.
        if (!result.equals("")) {
            lin_success.setVisibility(View.GONE);
            lin_fail.setVisibility(View.VISIBLE);
            textView.setText(result);
        } else {
            lin_success.setVisibility(View.VISIBLE);
            lin_fail.setVisibility(View.GONE);
        }
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens a new WalletActivity, whose onCreate requests the balance again, so
                // the user sees a refreshed amount.
                Intent intent = new Intent(TixianResult.this,WalletActivity.class);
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
