/*
 * Redeems an oil card: the user enters a card number and password, and the button POSTs them with
 * the saved login token to the recharge endpoint. On code "0" the data.success string decides
 * between PaySuccess, given the order number while oil_amount is saved on AppGlobal, and PayFail;
 * any other code shows the server's message in a dialog. Touches the views do not handle hide the
 * keyboard, and the back key resets the tab id to 0 before finishing.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeActivity extends Activity {
    Button storeoil_now;
    private AppGlobal appGlobal;
    EditText etCardNo,etPwdNo;
    ImageView btn_back_recharge ;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardrechargeactivity);
        // Held so a successful response can store the oil amount for the success screen.
        appGlobal = (AppGlobal) getApplicationContext();
        SharedPreferences sh = getSharedPreferences("loginok", Activity.MODE_PRIVATE);
        // An empty token is not checked here; StorageOil sends whatever is stored.
        token = sh.getString("logintoken","");
        storeoil_now= (Button) findViewById(R.id.storeoil_now);

        // 左上角的返回事件
        findViewById(R.id.btn_back_include).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 标题
        TextView title_tv = (TextView) findViewById(R.id.title_text);
        title_tv.setText("油卡储油");

        etCardNo = (EditText) findViewById(R.id.etCardNo);
        etPwdNo = (EditText) findViewById(R.id.etPwdNo);
        storeoil_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageOil();
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard for both fields on any touch the views leave unhandled; returning
        // true marks the event consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(etCardNo.getWindowToken(), 0); //强制隐藏键盘

        imm.hideSoftInputFromWindow(etPwdNo.getWindowToken(), 0); //强制隐藏键盘
        return true;
    }
    /**
     * Field values are read in getParams when Volley builds the body, with no local checks, so
     * empty fields are sent as empty strings.
     */
    public void StorageOil() {
        final String url = "https://api.fuelapp.example/api/saveoil/rechargebycard";
        RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->===================================================== " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String bankCard = jsonObject.getString("code");
                    // Code "0" only means the request was processed; the nested success string
                    // "true" selects the success screen.
                    if (bankCard.equals("0")){
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        String bankCard2 = jsonObject2.getString("success");
                        if(bankCard2.equals("true")){
                            Intent intent = new Intent(CardRechargeActivity.this,PaySuccess.class);
                            // getDouble throws JSONException when oil_amount is missing or not
                            // numeric; that happens before startActivity, so the catch below shows
                            // a toast and no screen opens.
                            intent.putExtra("TradeNo", jsonObject2.getString("order_num"));
                            appGlobal.setTotalOil(jsonObject2.getDouble("oil_amount"));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(CardRechargeActivity.this,PayFail.class);
                            startActivity(intent);
                        }
                        // The progress dialog is closed after the next screen has been started.
                        DialogUtils.closeProgressDialog();
                    }else{
                        // For a non-zero code the server message is put in the warn layout and
                        // shown as a dialog closed by its know button.
                        final String msg = jsonObject.getString("message");
                        DialogUtils.closeProgressDialog();
                            View v = View.inflate(CardRechargeActivity.this, R.layout.warn, null);
                            TextView b = (TextView) v.findViewById(R.id.know);
                            TextView t = (TextView) v.findViewById(R.id.tixing);
                            t.setText(msg);
                            final AlertDialog alertDialog = new AlertDialog.Builder(CardRechargeActivity.this).create();
                            alertDialog.show();
                            alertDialog.setContentView(v);
                            b.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                    }

                } catch (JSONException e) {
                    Toast.makeText(CardRechargeActivity.this,"获取数据失败 请重试",Toast.LENGTH_SHORT).show();
                    DialogUtils.closeProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only log and close the dialog; the user sees no message.
                Log.e("TAG", error.getMessage(), error);
                DialogUtils.closeProgressDialog();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("card_num",etCardNo.getText().toString());
                map.put("card_passwd",etPwdNo.getText().toString());
                return map;
            }
        };
        // Caching is off so a repeated attempt always reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, resets the tab id and finishes; false is
        // returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ((AppGlobal) getApplicationContext()).setTabId(0);
            finish();
        }
        return false;
    }
}
