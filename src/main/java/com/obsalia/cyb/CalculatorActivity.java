/*
 * Shows the signed-in user's settlement records in a pull-to-refresh list and opens a record's
 * detail screen on tap. onCreate reads the saved login token and either sends the user to login or
 * calls inits and builds the adapter over the shared datas list. inits posts the token and a size
 * to the server and, on reply, rebuilds datas from scratch and refreshes the adapter. Refresh and
 * load-more change the shared count field before calling inits again, so each load fetches the
 * first count records rather than appending a new page.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.SettlementBean;
import com.obsalia.myadapter.SettlementListAdapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Backing list shared with the adapter; inits clears and refills it in place, so the adapter
     * must keep this same instance.
     */
    private List<SettlementBean> datas = new ArrayList<>();
    private String proId;

    private SettlementListAdapter adapter2;


    private XListView listView;
    //获取全局变量
    private AppGlobal appGlobal;
    /**
     * Login token read from the "loginok" preferences; an empty string means not logged in, and
     * the value is sent as the request's token parameter.
     */
    private String token;
    /**
     * Raw total string from the last successful reply; parsed into tt.
     */
    String total;
    /**
     * Created with the activity on the main thread, so the runnables posted by refresh and
     * load-more run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculatoractivity);

        //标题栏
        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("结算记录");
        listView = (XListView) findViewById(R.id.listView_jiesuan);

        appGlobal = (AppGlobal) getApplicationContext();

        SharedPreferences preferences6 = getSharedPreferences("loginok",
                Context.MODE_PRIVATE);
        token = preferences6.getString("logintoken", "");


        // Picks proId: the current city id when a city name is set, else the default city id, else
        // a fixed fallback code when the stored default city name is empty.
        if (appGlobal.getCityName() == null) {
            if (appGlobal.getDefaultCityName().equals("")) {
                proId = "110000";
            } else {
                proId = appGlobal.getDefaultCity();
            }
        } else {
            proId = appGlobal.getCityId();
            Log.i("info", "保存数据getCityName" + appGlobal.getCityName());
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long idt) {
                // Rows are read at position minus one, so list position 1 maps to datas index 0;
                // the tapped settlement's id goes to the detail screen as the "iid" extra.
                String iid = datas.get(position - 1).getSettlementId();
                Intent intent = new Intent(CalculatorActivity.this, CalculatorItemInfoActivity.class);
                intent.putExtra("iid", iid);
                startActivity(intent);
            }
        });


        // With no token the screen hands off to login and finishes without creating the adapter or
        // sending any request.
        if (token.equals("")) {
            Intent intent = new Intent(CalculatorActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            inits();
            // The adapter is created after inits queues the request; Volley delivers the reply
            // later on the main thread, after onCreate returns, so adapter2 is set by then.
            adapter2 = new SettlementListAdapter(CalculatorActivity.this, datas);
            listView.setAdapter(adapter2);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);

        }

    }


    /**
     * Size sent with each request; starts at 10, grows by 10 per load-more and resets to 10 on
     * refresh.
     */
    int count = 10;
    /**
     * Server-reported total from the last successful reply, also used by the catch block to decide
     * whether to show the no-more-data toast.
     */
    int tt = 0;

    /**
     * Sends one POST for the first count settlements and rebuilds datas from the reply; the
     * progress dialog shown here is closed on every path of the response and error listeners.
     */
    private void inits() {
        DialogUtils.showProgressDialog(this,"正在查询数据，请稍候...");
        Log.i("info", "--------------------------------------马上开始请求数据啦！!!");
        String url = "https://api.service.example/api/settlement/list";
        RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->============================= " + response);

                try {

                    // Clearing first means each reply replaces the list instead of appending,
                    // which is why load-more asks for a larger size rather than a next page.
                    datas.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    SettlementBean newbean = new SettlementBean();

                    // Only code "0" is treated as success; any other code shows the empty-message
                    // dialog whose button closes the screen.
                    newbean.settlementcode = jsonObject.getString("code");
                    if (newbean.settlementcode.equals("0")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        total = jsonObject1.getString("total");
                        tt = Integer.parseInt(total);

                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        Log.e("TAG", jsonArray.length() + "");
                        // With a total of at most 10 the loop copies every returned entry.
                        // Otherwise it copies exactly count entries: with total 25 and count 30 it
                        // reads indexes 0 to 29, and index 25 throws JSONException, leaving the 25
                        // entries already added for the catch block to show.
                        if (tt <= 10) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SettlementBean newbean1 = new SettlementBean();

                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // Each field is read with getString, so a missing key throws
                                // JSONException and ends the loop early, keeping the rows added so
                                // far.
                                newbean1.settlementId = jsonObject2.getString("id");
                                String settlementId = newbean1.settlementId;


                                newbean1.Amount = jsonObject2.getString("settlement_amount");

                                newbean1.Time = jsonObject2.getString("settlement_apply_time");

                                newbean1.Status = jsonObject2.getString("settlement_status");

                                newbean1.voice_Amount = jsonObject2.getString("invoice_amount");

                                newbean1.imgurl = jsonObject2.getString("settlement_img");

                                datas.add(newbean1);
                            }

                        } else {
                            for (int i = 0; i < count; i++) {
                                SettlementBean newbean1 = new SettlementBean();

                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                newbean1.settlementId = jsonObject2.getString("id");
                                String settlementId = newbean1.settlementId;


                                newbean1.Amount = jsonObject2.getString("settlement_amount");

                                newbean1.Time = jsonObject2.getString("settlement_apply_time");

                                newbean1.Status = jsonObject2.getString("settlement_status");

                                newbean1.voice_Amount = jsonObject2.getString("invoice_amount");

                                newbean1.imgurl = jsonObject2.getString("settlement_img");

                                datas.add(newbean1);
                            }
                        }

                        adapter2.notifyDataSetChanged();
                        DialogUtils.closeProgressDialog();

                        // An empty list under code "0" shows the same empty-message dialog; its
                        // button finishes the activity rather than only closing the dialog.
                        if (jsonArray.length() == 0) {
                            View v = View.inflate(CalculatorActivity.this, R.layout.warn, null);
                            TextView b = (TextView) v.findViewById(R.id.know);
                            TextView fonttext = (TextView) v.findViewById(R.id.tixing);
                            fonttext.setText("您暂时还没有消息");
                            AlertDialog alertDialog = new AlertDialog.Builder(CalculatorActivity.this).create();
                            alertDialog.show();
                            alertDialog.setContentView(v);

                            b.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();

                                }
                            });
                        }
                    } else {
                        DialogUtils.closeProgressDialog();
                        View v = View.inflate(CalculatorActivity.this, R.layout.warn, null);
                        TextView b = (TextView) v.findViewById(R.id.know);
                        TextView fonttext = (TextView) v.findViewById(R.id.tixing);
                        fonttext.setText("您暂时还没有消息");
                        AlertDialog alertDialog = new AlertDialog.Builder(CalculatorActivity.this).create();
                        alertDialog.show();
                        alertDialog.setContentView(v);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Rows added before the exception are still displayed. The toast appears only
                    // when count exceeds tt plus 10: with tt 25, count 30 only prints the trace
                    // (30 is not above 35), while count 40 shows the toast.
                    adapter2.notifyDataSetChanged();
                    if (count > tt + 10) {
                        DialogUtils.closeProgressDialog();
                        Toast.makeText(CalculatorActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
                    } else {
                        e.printStackTrace();
                        DialogUtils.closeProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG1", String.valueOf(error.getMessage()));
                DialogUtils.closeProgressDialog();
                Toast.makeText(CalculatorActivity.this, "失败 请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley form-encodes this map into the POST body; size carries the current count.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();


                map.put("token", token);
                map.put("size", count + "");


                return map;
            }
        };
        // Caching is off so repeated loads with the same size always reach the server instead of
        // reusing an earlier reply.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Stops both the refresh and load-more indicators and sets the refresh time text.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The 1 ms post defers the work out of the list's callback. inits only queues the request,
        // so onLoad stops the indicators before the reply arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count = 10;
                inits();
                // Reattaching the same adapter makes the list rebind its current rows; they change
                // again once the reply rebuilds datas.
                listView.setAdapter(adapter2);
                onLoad();

            }
        }, 1L);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Growing count by 10 makes the next request ask for 20, 30 and so on records; the
                // reply then replaces the whole list with the larger set.
                count += 10;
                inits();
                // This runs before the reply, so it redraws the current rows; the response
                // listener notifies again once datas is rebuilt.
                adapter2.notifyDataSetChanged();
                onLoad();
            }
        }, 1L);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent, paired with the resume call below so the
        // session covers time on screen.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
