/*
 * Verifies the user's phone by SMS code before opening ForgetPasswordTixian2. The steps match the
 * no-login phone screen, but every request also carries the login token. onCreate reads logintoken
 * from the loginok preferences once. sendco POSTs token and user_phone to request a code. When
 * data.safephone is not the string "false", sendco shows that value and starts the 60-second
 * resend countdown. check POSTs token, phone and msg_code, and on code "0" opens
 * ForgetPasswordTixian2 and finishes. The fields time, handler and runnable hold the countdown
 * state that sendco and the timer ticks share.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.view.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordTixian extends Activity {
    EditText phonetxt, phonecode;
    Button forgetphone_enter, sendcode;
    LinearLayout yanzhengtext;
    TextView yanzhengphone;
    /**
     * Seconds left in the resend countdown; runnable counts it down and resets it to 60 at zero.
     */
    int time = 60;
    /**
     * Built during construction on the main thread, so the ticks that runnable queues here change
     * the button on that thread.
     */
    Handler handler = new Handler();
    /**
     * Read once in onCreate and sent unchanged by both requests; if logintoken was never saved, it
     * holds the default passed to getString.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpasswordtixian);
        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("找回提现密码");
        // Because the preferences are read only here, a token saved after this screen opens is not
        // picked up until the activity is created again.
        SharedPreferences loginok = getSharedPreferences("loginok", Context.MODE_PRIVATE);
        token = loginok.getString("logintoken", "");
        phonetxt = (EditText) findViewById(R.id.forgetPhoneNumber);
        phonecode = (EditText) findViewById(R.id.forgetPhoneCode);
        forgetphone_enter = (Button) findViewById(R.id.forgetphone_enter);
        sendcode = (Button) findViewById(R.id.sendcode);
        yanzhengphone = (TextView) findViewById(R.id.yanzhengphone);
        yanzhengtext = (LinearLayout) findViewById(R.id.yanzhengtext);
        sendcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendco();
            }
        });
        forgetphone_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    // 请求数据
    private void sendco() {
        // Only an empty field is refused here; input made only of spaces is sent as typed.
        if (phonetxt.getText().toString().length() <= 0) {
            Toast.makeText(ForgetPasswordTixian.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showProgressDialog(this, "正在处理 请稍后");

            RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
            // Besides the phone number, this request differs from the no-login phone flow by
            // sending the token in getParams.
            StringRequest stringRequest = new StringRequest(Method.POST, "https://api.backend.example/api/user/drawfindcode",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.e("TAG", "提现密码修改 ->=================================== " + response);
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                NewBean newbean = new NewBean();
                                newbean.newcode = jsonObject.getString("code");
                                newbean.newMessage = jsonObject.getString("message");
                                if (newbean.newcode.equals("0")) {
                                    DialogUtils.closeProgressDialog();

                                    // getJSONObject throws when data is absent or is not an
                                    // object, so that case ends in the catch branch with the panel
                                    // hidden.
                                    String data = jsonObject.getJSONObject("data").getString("safephone");
                                    // The literal string "false" means no safe phone is available,
                                    // and this screen's toast asks for one to be bound instead of
                                    // asking the user to recheck the number.
                                    if (data.equals("false")) {
                                        Toast.makeText(ForgetPasswordTixian.this, "请绑定安全手机号", Toast.LENGTH_SHORT)
                                                .show();

                                    } else {
                                        yanzhengtext.setVisibility(View.VISIBLE);
                                        yanzhengphone.setText(data);
                                        // The first tick runs after one second, and the button is
                                        // disabled immediately on the next line so a second
                                        // request cannot start during the countdown.
                                        handler.postDelayed(runnable, 1000);
                                        sendcode.setEnabled(false);

                                    }

                                } else {
                                    DialogUtils.closeProgressDialog();

                                    // Hiding the panel on every failure path clears phone text
                                    // left by an earlier successful request.
                                    yanzhengtext.setVisibility(View.GONE);
                                    Toast.makeText(ForgetPasswordTixian.this, newbean.newMessage, Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (JSONException e) {
                                DialogUtils.closeProgressDialog();
                                yanzhengtext.setVisibility(View.GONE);
                                Toast.makeText(ForgetPasswordTixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtils.closeProgressDialog();
                            yanzhengtext.setVisibility(View.GONE);
                            Log.e("TAG", error.getMessage(), error);
                            Toast.makeText(ForgetPasswordTixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", token);
                    map.put("user_phone", phonetxt.getText().toString());
                    return map;
                }

            };
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);

        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: from 60, the first tick shows "59s", and the sixtieth tick reaches 0,
            // restores the label and re-enables the button about 60 seconds after the send.
            time--;
            sendcode.setText(time + "s");
            // The next tick is queued before the zero check, so at zero the removeCallbacks below
            // cancels the tick posted on this run.
            handler.postDelayed(this, 1000);
            sendcode.setEnabled(false);
            if (time <= 0) {
                // stop the countdown once it reaches zero
                handler.removeCallbacks(this);
                sendcode.setText("重新获取");
                // sendco never sets time, so this reset is what gives the next countdown its full
                // 60 seconds.
                time = 60;
                sendcode.setEnabled(true);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach the activity and hide the keyboard for both
        // fields; returning true marks them handled.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(phonetxt.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(phonecode.getWindowToken(), 0);
        return true;
    }

    // 发起网络请求 验证验证码
    private void check() {
        // Neither field is checked locally, so empty values go to the server, and its message is
        // shown in the else branch below.
        DialogUtils.showProgressDialog(this, "正在处理 请稍后");
        RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Method.POST, "https://api.backend.example/api/user/verifycodedraw",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.e("TAG", "response ->=================================== " + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String newcode = jsonObject.getString("code");
                            String newMessage = jsonObject.getString("message");

                            // Only the exact string "0" is success; any other code keeps the user
                            // on this screen with the server's message.
                            if (newcode.equals("0")) {
                                DialogUtils.closeProgressDialog();

                                // No extras are put on this intent, so ForgetPasswordTixian2
                                // receives neither the phone nor the code from this screen.
                                Intent intent = new Intent(ForgetPasswordTixian.this, ForgetPasswordTixian2.class);
                                startActivity(intent);
                                // Finishing here removes the verification form, so Back from the
                                // next screen skips it.
                                finish();

                            } else {
                                DialogUtils.closeProgressDialog();

                                Toast.makeText(ForgetPasswordTixian.this, newMessage, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            DialogUtils.closeProgressDialog();

                            Toast.makeText(ForgetPasswordTixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.closeProgressDialog();
                        Log.e("TAG", error.getMessage(), error);
                        Toast.makeText(ForgetPasswordTixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Volley reads these values when it builds the body, so the token and the field
                // contents at dispatch time are what get sent.
                map.put("token", token);
                map.put("user_phone", phonetxt.getText().toString());
                map.put("msg_code", phonecode.getText().toString());
                return map;
            }

        };
        // Disabling the cache keeps a repeated verification from being answered with a stored
        // earlier reply.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

}
