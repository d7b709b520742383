/*
 * Shows one settlement's details, identified by the "iid" extra set by the list screen. onCreate
 * binds the views, reads the saved token, builds image display options and calls doOnCreate, which
 * posts the token and id and fills the views from the reply. The reply's numeric fuel-type and
 * status codes are mapped to labels and icons, the invoice image is loaded from its URL, and a tap
 * on that image opens a full-size viewer with the same URL.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.SettlementBean;
import com.obsalia.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorItemInfoActivity extends Activity {


    private String token;
    //获取全局变量
    private AppGlobal appGlobal;


    /**
     * Detail views bound once in onCreate and filled only by the response listener, so they must
     * be found before doOnCreate runs.
     */
    private TextView Amount;
    private TextView Time;
    private TextView Oils;
    private ImageView image_Status;
    private LinearLayout reason;
    private TextView ReasonText;
    private TextView Status;
    private ImageView imgFaPiao;
    private TextView DeductionLitres;
    private BitmapUtils bUtils;
    private ImageView back;

    /**
     * Settlement id from the "iid" extra, sent as the request's id; getStringExtra returns null if
     * the extra is absent.
     */
    private String iid;

    private String imgUrl;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculatoriteminfoactivity);
        appGlobal = (AppGlobal) getApplicationContext();

        SharedPreferences preferences6 = getSharedPreferences("loginok",
                Context.MODE_PRIVATE);
        token = preferences6.getString("logintoken", "");
        bUtils = new BitmapUtils(getApplicationContext());
        Time = (TextView) findViewById(R.id.Time);
        Status = (TextView) findViewById(R.id.Status);
        DeductionLitres = (TextView) findViewById(R.id.DeductionLitres);
        Oils = (TextView) findViewById(R.id.Oils);
        Amount = (TextView) findViewById(R.id.Amount);
        imgFaPiao = (ImageView) findViewById(R.id.imgFaPiao);
        image_Status = (ImageView) findViewById(R.id.image_Status);
        reason = (LinearLayout) findViewById(R.id.reason);
        ReasonText = (TextView) findViewById(R.id.reason_text);


        Intent intent = getIntent();
        iid = intent.getStringExtra("iid");

        //标题栏
        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("结算详情");

        // Memory and disk caching, EXIF orientation honoured, power-of-two downsampling and
        // RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888; one drawable is shown
        // while loading, for an empty URL and on failure.
        options = new DisplayImageOptions.Builder().delayBeforeLoading(1)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.cyb_red)
                .showImageForEmptyUri(R.drawable.cyb_red)
                .showImageOnFail(R.drawable.cyb_red).build();

        // Runs last because its listeners write to the views and options set up above.
        doOnCreate();
    }

    private Executor executor = Executors.newFixedThreadPool(3);

    /**
     * Posts one detail request and fills the screen from the reply; the progress dialog shown here
     * is closed on the success, non-zero code, parse failure and network error paths.
     */
    public void doOnCreate() {
        DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
        String url = "https://api.service.example/api/settlement/details";

        RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->===================================================== " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    SettlementBean newbean = new SettlementBean();

                    newbean.settlementcode = jsonObject.getString("code");
                    if (newbean.settlementcode.equals("0")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Every read uses getString, so a missing key throws JSONException and
                        // jumps to the catch, leaving any views already set above it filled.
                        DeductionLitres.setText(jsonObject1.getString("settlement_oil") + "L");
                        Amount.setText("￥" + jsonObject1.getString("settlement_amount"));
                        Time.setText(jsonObject1.getString("settlement_apply_time"));
                        String imgUrl = jsonObject1.getString("settlement_img");
                        String status = jsonObject1.getString("settlement_status");

                        // Fuel type codes 1 to 5 map to one diesel and four petrol grades; any
                        // other code leaves the Oils view with its layout text.
                        if (jsonObject1.getString("settlement_type").equals("1")) {
                            Oils.setText("0号柴油");
                        } else if (jsonObject1.getString("settlement_type").equals("2")) {
                            Oils.setText("92号汽油");
                        } else if (jsonObject1.getString("settlement_type").equals("3")) {
                            Oils.setText("93号汽油");
                        } else if (jsonObject1.getString("settlement_type").equals("4")) {
                            Oils.setText("95号汽油");
                        } else if (jsonObject1.getString("settlement_type").equals("5")) {
                            Oils.setText("97号汽油");
                        }
                        // The image is requested before the empty-URL check below; an empty URL
                        // shows the placeholder and the view is then hidden.
                        ImageLoader.getInstance().displayImage(imgUrl, imgFaPiao, options);
                        // Final copy so the anonymous click listener can capture the URL it passes
                        // to the full-size viewer.
                        final String finalImgUrl = imgUrl;
                        imgFaPiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("url", finalImgUrl);
                                intent.setClass(CalculatorItemInfoActivity.this, BigImageViewActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Status 0, 1 and 2 select the in-review, completed and refused icon and
                        // label; only refused reveals the reason row and reads settlement_reason,
                        // so that key is needed only for status 2. Other statuses leave both views
                        // unchanged.
                        if (status.equals("0")) {
                            image_Status.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.audit));
                            Status.setText("审核中");
                        } else if (status.equals("1")) {
                            image_Status.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.complete));
                            Status.setText("已完成");
                        } else if (status.equals("2")) {
                            image_Status.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.refused));
                            Status.setText("已拒绝");
                            reason.setVisibility(View.VISIBLE);
                            ReasonText.setText(jsonObject1.getString("settlement_reason"));
                        }
                        if (imgUrl.equals("")) {
                            imgFaPiao.setVisibility(View.GONE);
                        }
                        DialogUtils.closeProgressDialog();
                    } else {
                        // Any code other than "0" shows a message dialog whose button finishes
                        // this screen.
                        DialogUtils.closeProgressDialog();
                        View v = View.inflate(CalculatorItemInfoActivity.this, R.layout.warn, null);
                        TextView b = (TextView) v.findViewById(R.id.know);
                        TextView fonttext = (TextView) v.findViewById(R.id.tixing);
                        fonttext.setText("您暂时还没有消息");
                        AlertDialog alertDialog = new AlertDialog.Builder(CalculatorItemInfoActivity.this).create();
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
                    // Parse failures show a retry toast but keep the screen open, unlike a
                    // non-zero code.
                    Toast.makeText(CalculatorItemInfoActivity.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
                    DialogUtils.closeProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors reported by Volley also end with a retry toast while the
                // screen stays open.
                Log.e("TAG", error.getMessage(), error);
                DialogUtils.closeProgressDialog();
                Toast.makeText(CalculatorItemInfoActivity.this, "失败 请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST: the stored token and the settlement id.
                Map<String, String> map = new HashMap<String, String>();

                map.put("token", token);
                map.put("id", iid);
                return map;
            }
        };
        // Not cached, so reopening a settlement always fetches its current status.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls bracket the time this screen is visible.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
