/*
 * Account security menu: two buttons open the screens for binding a safety phone and a safety
 * email. The stored login token is read on creation, and when it is empty the user is sent to
 * login and this screen closes.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AccountSafety extends Activity {

    Button safephone;
    Button safeEmail;

    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsafety);

        // The token comes from the 'loginok' preferences under 'logintoken', with an empty-string
        // default, so it is never null here.
        SharedPreferences shartj = getSharedPreferences("loginok", Context.MODE_PRIVATE);
        token = shartj.getString("logintoken", "");

        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_text)).setText("账户安全");

        safephone = (Button)findViewById(R.id.safePhone);
        safeEmail = (Button)findViewById(R.id.safeEmail);
        safephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountSafety.this,BindSafePhone.class));
            }
        });
        safeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startActivity(new Intent(AccountSafety.this,BindSafeEmail.class));
            }
        });

        // This check runs after the layout and listeners are set up, so the screen is built even
        // when it is about to close; finishing after starting login keeps it from sitting
        // underneath.
        if(token.equals("")){
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }
    }
}
