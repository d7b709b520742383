/*
 * Shows the user's balance and leads to the balance detail screen and the withdrawal screen.
 * onCreate reads the login token; an empty token opens LoginActivity and finishes, and otherwise
 * inits posts the token to the balance endpoint. On code "0", the returned data string is kept in
 * total and displayed. The withdraw button passes total to Tixian as the "total" extra, so it
 * carries whatever the balance request has set by then, which is null before the first success.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends Activity {
    Button tixian;
    ImageView back;
    TextView yue_detail;
    TextView yue_now;
    private AppGlobal appGlobal;
    private String token;
    private String proId;
    /**
     * Balance text from the last successful response; it is shared between inits and the withdraw
     * button.
     */
    String total;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletactivity);
        appGlobal=(AppGlobal)getApplicationContext();
        // 初始化
        SharedPreferences logintoken = getSharedPreferences(
                "loginok", MODE_PRIVATE);
        token = logintoken.getString("logintoken", "");


        //获取保存好的proId
        if (appGlobal.getCityName()==null) {
            if (appGlobal.getDefaultCityName().equals("")) {
                proId = "110000";
            } else {
                proId = appGlobal.getDefaultCity();
            }
        } else {
            proId = appGlobal.getCityId();
            Log.i("info","保存数据getCityName"+appGlobal.getCityName());
        }

        // 判断是否登录过
        if (token.equals("")) {
            // 跳转到登录界面
            Intent intent = new Intent(WalletActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            // finish() does not end onCreate, so the view lookups and listeners below still run
            // before the activity closes.
            finish();
        } else {
            //查询余额
            inits();
        }
        yue_detail = (TextView) findViewById(R.id.yue_detail);
        tixian = (Button) findViewById(R.id.button_tixian);
        yue_now = (TextView) findViewById(R.id.yue_RMB);

        //返回
        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.this.finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("我的余额");

        //余额明细
        yue_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WalletActivity.this, YueDetailActivity.class);
                startActivity(intent);
            }
        });

        //提现
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tixian is opened only for a non-empty token, and the current total goes with it
               // for the hint.
               if (!token.equals("")) {
                Intent intent = new Intent(WalletActivity.this, Tixian.class);
                intent.putExtra("total",total);
                startActivity(intent);
               }
            }
        });
    }

    /**
     * Requests the balance with the token. On code "0" it shows data as it is, e.g. "12.50"
     * becomes ￥12.50. Every path, error paths included, closes the progress dialog that was opened
     * here.
     */
    private void inits() {
        DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
        Log.i("info","--------------------------------------马上开始请求数据啦！!!");
        String url = "https://api.wallet.example/api/wallet/sparemoney";
        RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response ->===================================================== " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String yuecode = json.getString("code");
                            if (yuecode.equals("0")) {
                                total = json.getString("data");
                                yue_now.setText("￥" + total);
                                DialogUtils.closeProgressDialog();
                            } else {
                                // When the code is not "0", the server's message is read and
                                // shown, and the displayed balance stays unchanged.
                                String yuemessage = json.getString("message");
                                DialogUtils.closeProgressDialog();
                                Toast.makeText(WalletActivity.this, yuemessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(WalletActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                            DialogUtils.closeProgressDialog();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        DialogUtils.closeProgressDialog();
                        Toast.makeText(WalletActivity.this, "失败 请重试", Toast.LENGTH_SHORT).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                //在这里设置需要post的参数
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",token);
                return map;
            }
        };
        // Volley's cache is turned off, so a refresh always asks the server for the current
        // balance.
        stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0 runs inits again to refresh the balance; any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                inits();
                break;
            default:
                break;
        }

    }

    /**
     * The MobclickAgent pause and resume calls are paired across the lifecycle so that analytics
     * can time this screen.
     */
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
