/*
 * Shows a home tab whose pager holds progress rings for the user's oil reserves, or a single guide
 * page when no login token is saved. onCreateView builds the page views once and picks a path:
 * gotoGuid for guests, or inits1 plus initCoupon when logged in. inits1 records the user's cities
 * in AppGlobal and, for a known city, calls LoginInit, which builds up to three oil pages and
 * stores the entries in AppGlobal. start() runs a background counter that posts fill steps and a
 * scaled total to two Handlers, and the Handlers draw into the ring that listBars holds at
 * currentPosition. MyPageChangeListener changes currentPosition and oil_sum when the user swipes,
 * then restarts the counter. Requests carry the fragment as tag so onDestroy can cancel them.
 */
package com.obsalia.cyb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.CardListBean;
import com.obsalia.bean.NewBean;
import com.obsalia.bean.OilListBean;
import com.obsalia.myadapter.MyPagerAdapter;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.ImageAds;
import com.obsalia.utils.RoundProgressBar;
import com.obsalia.utils.TPublic;
import com.obsalia.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDefaultTabFragment extends Fragment {
    public static final int BINDFROM = 100;
    /**
     * Request code passed when launching CashReservesActivity, so that screen's result comes back
     * to this fragment with this code.
     */
    public static final int CALL_CHUYOU_ACTIVITY = 4;
    private RelativeLayout mFirstView;
    private String proId;
    private String code;
    private LinearLayout mLinearLayout;
    private ViewPager mViewPager;
    /**
     * Page dots taken from mLinearLayout's children by initView; a disabled dot marks the current
     * page.
     */
    private ImageView[] dots;
    private int currentIndex;
    private MyPagerAdapter adapter;
    ImageView point1;
    ImageView point2;
    ImageView point3;
    private JSONArray jsonArray;
    private JSONObject json1;
    private String token;
    /**
     * Rings that the two handlers draw into, indexed by page position: the five logged-in rings,
     * or only the guest ring.
     */
    List<RoundProgressBar> listBars = new ArrayList<RoundProgressBar>();
    /**
     * Index into listBars for the page on screen, set by onPageSelected and reset to 0 when only
     * one page is shown; the handlers read it when a message is handled, not when it was sent.
     */
    int currentPosition = 0;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that constructs
     * the fragment; writes the Double built in start() as the ring's text, which stays -1.0 while
     * oil_sum is -1.
     */
    public Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            listBars.get(currentPosition).setText((Double) msg.obj);
        }
    };
    /**
     * Counterpart of handler2 for the ring's fill: arg1 runs from 1 to 1000 against the max of
     * 1000 set in onCreateView, so step 1000 fills the ring.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            listBars.get(currentPosition).setProgress(msg.arg1);
        }
    };

    private double price;
    private String area_code1;
    private ViewPager pager;
    private List<String> mList_code = new ArrayList<String>();
    private List<String> mList_name = new ArrayList<String>();
    /**
     * All three requests post to this endpoint: inits1 reads status and data.list, LoginInit reads
     * per-oil entries from data.list, and initCoupon reads data.coupon_sum.
     */
    private String url = "https://api.fuelapp.example/api/home/homeinfo";
    private TextView txt_limitMonth;
    private TextView txt_coupon;
    private TextView oilName_view1;
    private TextView oilName_view2;
    private TextView oilName_view3;
    private TextView oilName_view4;
    private TextView oilName_view5;

    /**
     * Pages for the pager adapter; gotoGuid, inits1 and LoginInit refill it, and the network
     * callbacks call notifyDataSetChanged after changing it.
     */
    private List<View> lists = new ArrayList<View>();
    private View view0;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;

    /**
     * Incremented once per parsed reserve entry and never reset, so it keeps growing across
     * repeated loads.
     */
    int oilCount = 0;
    private CardListBean cardListBean = new CardListBean();
    private Context context;

    Timer mTimer = new Timer();
    ArrayList<Double> priceList;
    List<OilListBean> oilListBeans = new ArrayList<>();
    ArrayList<String> priceDateList;
    List<OilListBean> oilListdatas = new ArrayList<>();
    Tools tool = new Tools();
    String coupon;
    private View view;
    List<NewBean> listoil = new ArrayList<NewBean>();
    private AppGlobal appGlobal;
    String oiltype;
    private RoundProgressBar circleSeekBar0;
    private RoundProgressBar circleSeekBar;
    private RoundProgressBar circleSeekBar2;
    private RoundProgressBar circleSeekBar3;
    private RoundProgressBar circleSeekBar4;
    private RoundProgressBar circleSeekBar5;
    /**
     * Total behind the ring text: -1 marks the guest page, where the text stays -1.0; inits1 sets
     * 0 for the no-reserves page; otherwise it is an entry's count times 1000.
     */
    private double oil_sum = -1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the saved login token and city code, each empty when absent; an empty token
        // selects the guest path below and sends a tap on keyongclick to login.
        appGlobal = (AppGlobal) getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginok", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("logintoken", "");
        code = sharedPreferences.getString("citycode", "");
        // The page tree is built only the first time; later calls reuse view and skip to the
        // detach step, but they still rebind the listeners and rerun the guest or logged-in
        // loading.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_main_default,container,false);
            txt_limitMonth = (TextView) view.findViewById(R.id.txt_benyuekeyong);
            txt_coupon = (TextView) view.findViewById(R.id.txt_yijiesheng);
            point1 = (ImageView) view.findViewById(R.id.point_1);
            point2 = (ImageView) view.findViewById(R.id.point_2);
            point3 = (ImageView) view.findViewById(R.id.point_3);
            pager = (ViewPager) view.findViewById(R.id.viewpagerhh);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.llyt_welcome_dot);
            // view0 is the guest page; view1 to view5 are the oil pages, whose order matches pager
            // positions 0 to 4 in onPageSelected.
            view0 = View.inflate(getActivity(), R.layout.oil_depot_view0, null);
            view1 = inflater.inflate(R.layout.oil_view1, null);
            view2 = inflater.inflate(R.layout.oil_view2, null);
            view3 = inflater.inflate(R.layout.oil_view3, null);
            view4 = inflater.inflate(R.layout.oil_view4, null);
            view5 = inflater.inflate(R.layout.oil_view5, null);
            circleSeekBar0= (RoundProgressBar) view0.findViewById(R.id.circle_seekbar0);
            circleSeekBar= (RoundProgressBar) view1.findViewById(R.id.circle_seekbar);
            circleSeekBar2= (RoundProgressBar) view2.findViewById(R.id.circle_seekbar2);
            circleSeekBar3= (RoundProgressBar) view3.findViewById(R.id.circle_seekbar3);
            circleSeekBar4= (RoundProgressBar) view4.findViewById(R.id.circle_seekbar4);
            circleSeekBar5= (RoundProgressBar) view5.findViewById(R.id.circle_seekbar5);
            // Starts with the five oil rings; the branch after the view is built replaces the
            // contents for the guest or logged-in case.
            listBars.add(circleSeekBar);
            listBars.add(circleSeekBar2);
            listBars.add(circleSeekBar3);
            listBars.add(circleSeekBar4);
            listBars.add(circleSeekBar5);

            // A max of 1000 matches the 1000 steps that start() posts, one progress unit per step.
            circleSeekBar.setMax(1000);
            circleSeekBar0.setMax(1000);
            circleSeekBar2.setMax(1000);
            circleSeekBar3.setMax(1000);
            circleSeekBar4.setMax(1000);
            circleSeekBar5.setMax(1000);

            oilName_view1 = (TextView) view1.findViewById(R.id.oilName_view1);
            oilName_view2 = (TextView) view2.findViewById(R.id.oilName_view2);
            oilName_view3 = (TextView) view3.findViewById(R.id.oilName_view3);
            oilName_view4 = (TextView) view4.findViewById(R.id.oilName_view4);
            oilName_view5 = (TextView) view5.findViewById(R.id.oilName_view5);
            // initView reads the children of mLinearLayout, so it must run after the lookups
            // above.
            initView();
        }
            // A cached view still attached to its old container is detached first, because Android
            // allows a view only one parent and adding it again would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            view.findViewById(R.id.llviewpage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            view.findViewById(R.id.btnGoReserves).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), CashReservesActivity.class), CALL_CHUYOU_ACTIVITY);
                }
            });

            view.findViewById(R.id.couponclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appGlobal.setChecket(false);
                    startActivity(new Intent(getActivity(), CouponActivity.class));
                }
            });

            view.findViewById(R.id.keyongclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the token read when the view was created, not a fresh read, to choose
                    // between the monthly-use screen and login.
                    if (!(token.equals(""))) {
                        startActivity(new Intent(getActivity(), ThisMonthUse.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            });
            // Logged-in path: both requests go out at once, and their replies fill the pages and
            // the coupon text later, after the adapter below exists.
            if (!(token.equals(""))) {                //如果登录成功
                // The view may have been built for a guest, whose only ring is circleSeekBar0.
                listBars.clear();
                listBars.addAll(Arrays.asList(circleSeekBar, circleSeekBar2, circleSeekBar3, circleSeekBar4, circleSeekBar5));
                inits1();
                initCoupon();
            } else {
                // Guest path: only the guest ring receives handler messages, and oil_sum -1 keeps
                // its text at -1.0 for the whole animation.
                listBars.clear();
                listBars.add(circleSeekBar0);
                oil_sum = -1;
                gotoGuid();
            }
            // Built after the branch so the guest page is already in lists; each call makes a new
            // adapter for the reused pager.
            adapter = new MyPagerAdapter(lists, getActivity());
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new MyPageChangeListener());
        return view;

    }

    /** The page is gone: the replies to its requests are not delivered. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AppGlobal) getActivity().getApplicationContext()).getRequestQueue().cancelAll(this);
    }

    /**
     * First load step: shows a progress dialog, fetches the user's oil entries, stores city names
     * and codes in AppGlobal, then either calls LoginInit for the chosen city or shows one empty
     * oil page. Every path closes the dialog except the hand-off to LoginInit, whose handlers
     * close it.
     */
    private void inits1() {
        DialogUtils.showProgressDialog(getActivity(), "正在查询数据，请稍候...");
        RequestQueue requestQueue = ((AppGlobal) getActivity().getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.i("1212","response ->0000===================================================== " +result);
                        // A null reply has no body to parse, so the user is asked to retry.
                        if(result==null){
                            DialogUtils.closeProgressDialog();
                            Toast.makeText(getActivity(), "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
                                    .show();
                        }else{
                            try {
                                JSONObject json = new JSONObject(result);
                                // getString throws when status is missing, and the catch below
                                // then only closes the dialog.
                                String status = json.getString("status");

                                if (status.equals("success")) {
                                    // A success status with any code other than "0" goes to the
                                    // message branch below, which also handles an expired token.
                                    if ("0".equals(json.optString("code"))) {
                                        //获取Data
                                        JSONObject json1 = json.getJSONObject("data");
                                        // The local json1 shadows the field of the same name; only
                                        // jsonArray is kept on the fragment.
                                        jsonArray = json1.getJSONArray("list");
                                        // oilListdatas is cleared for each reply, but mList_code
                                        // and mList_name are not, so each reload appends to them
                                        // and the dedupe pass below removes the repeats.
                                        oilListdatas.clear();

                                        Log.e("info", " getJSONObject(Data) ==");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            OilListBean newbean2 = new OilListBean();
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);//得到当前的JSONObject对象
                                            newbean2.code1 = jsonObject1.optString("area_code");//获取area_code
                                            // Each iteration reads the area_code of the last array
                                            // entry, so city_code1 always holds the final item's
                                            // code.
                                            String city_code1 = jsonArray.getJSONObject(jsonArray.length() - 1).optString("area_code");
                                            newbean2.city_name = jsonObject1.optString("city_name");//获取city_name
                                            newbean2.OilName = jsonObject1.optString("oil_name");
                                            newbean2.oil_view_count = jsonObject1.optString("surplus");
                                            mList_code.add(newbean2.code1);
                                            mList_name.add(newbean2.city_name);
                                                Log.e("info1", " getJSONObject(Data) ==" + appGlobal.getCityId());
                                                oilListdatas.add(newbean2);
                                                // The global city id is replaced only when empty, so
                                                // the last listed city becomes the default once and
                                                // a city already chosen is kept.
                                                if ("".equals(appGlobal.getCityId())) {
                                                    appGlobal.setCityId(city_code1);

                                                }
                                        }
                                        //去除重复元素操作

                                        for (int k = 0; k < mList_name.size() - 1; k++) {
                                            // Removes duplicates and keeps first occurrences: for
                                            // each k, l scans backwards from the end and drops
                                            // later equal items, and because the scan goes
                                            // backwards a removal only shifts items already
                                            // checked. Names and codes are compared separately.
                                            // Example: names [A, B, A, C] with k=0 remove index 2,
                                            // giving [A, B, C].
                                            for (int l = mList_name.size() - 1; l > k; l--) {
                                                if (mList_name.get(l).equals(mList_name.get(k))) {
                                                    mList_name.remove(l);
                                                }
                                                if (mList_code.get(l).equals(mList_code.get(k))) {
                                                    mList_code.remove(l);
                                                }
                                            }
                                        }
                                        // These globals feed onPageSelected and other screens; the
                                        // city lists stored here are the deduplicated ones.
                                        appGlobal.setOilDatas(oilListdatas); //赋值给全局变量
                                        appGlobal.setCityLists(mList_name);//赋值城市list给全局变量
                                        appGlobal.setCityCode(mList_code);//赋值CityCode给全局变量
                                        //判断设置的城市代码是否在用户提供的城市列表中
                                        if (mList_code.contains(appGlobal.getCityId())) {
                                            LoginInit();
                                        } else {
                                            DialogUtils.closeProgressDialog();
                                            Log.e("", "用户无储油==========");
                                            // One page, view1, at position 0, with its ring
                                            // animated to full.
                                            lists.clear();
                                            lists.add(view1);
                                            currentPosition = 0;
                                            start();
                                            adapter.notifyDataSetChanged();
                                            oil_sum = 0;
                                        }

                                    } else {
                                        DialogUtils.closeProgressDialog();
                                        // A Message reporting an invalid token clears the global
                                        // token and opens login; any other failure shows the
                                        // server's Message.
                                        if (json.optString("Message").equals("无效的Token")) {
                                            Toast.makeText(getActivity(), "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                            appGlobal.setToken("");
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                        } else {
                                            DialogUtils.closeProgressDialog();
                                            Toast.makeText(getActivity(), TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } else {
                                    DialogUtils.closeProgressDialog();
                                    Toast.makeText(getActivity(), "返回数据非法", Toast.LENGTH_LONG)
                                            .show();
                                }
                            } catch (Exception e) {
                                // Any parse failure, such as a missing key, only closes the dialog
                                // and shows nothing.
                                DialogUtils.closeProgressDialog();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.closeProgressDialog();
                        Log.e("", error.getMessage(), error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the lists are read at send
                // time: on a first load mList_code is empty and only the token is sent, and later
                // area_code is added only for a known city.
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                if (mList_code.size() > 0) {
                    if (mList_code.contains(appGlobal.getCityId())) {
                        map.put("area_code", appGlobal.getCityId());
                    }
                }
                return map;
            }
        };
        // Caching is off so each load reaches the server; the fragment tag lets onDestroy cancel
        // the request.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Guest page: a tap opens the usage guide in WebView_HelpActivity, the pager holds only view0,
     * the dot row is hidden, and the ring animates with oil_sum at -1.
     */
    private void gotoGuid() {

        mFirstView = (RelativeLayout) view0.findViewById(R.id.FirstView);
        mFirstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getActivity(), WebView_HelpActivity.class);
                helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/help/guidance.html");
                helpIntent.putExtra("title", "使用指南");
                startActivity(helpIntent);
            }
        });
        lists.clear();
        mLinearLayout.setVisibility(View.GONE);
        lists.add(view0);
        start();

    }
    /**
     * Animates the ring at currentPosition off the main thread: 1000 steps about 1 ms apart, each
     * posting progress i to handler and text i * oil_sum / 1000 to handler2. Example: oil_sum 2500
     * gives text 250.0 at step 100 and 2500.0 at step 1000. Each call starts a new thread, and
     * oil_sum is read at every step rather than once.
     */
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < 1001; i++) {
                    // messageText is obtained from handler, but sending it through handler2 makes
                    // handler2 its target, so it reaches handler2.handleMessage.
                    Message messageText = handler.obtainMessage();
                    Message message = handler.obtainMessage();    //创建一个要更新的消息
                    try {
                        Thread.sleep(1);    //每次更新暂停1毫秒
                    } catch (InterruptedException e) {
                        // With the flag restored, every later sleep throws at once, so the
                        // remaining steps are posted without a pause.
                        Thread.currentThread().interrupt(); // restore interrupted status
                    }
                    message.arg1 = i;            //存入要更新的数字值
                    // -1 passes through unscaled, so the guest ring shows -1.0 at every step.
                    if(oil_sum == -1){
                        messageText.obj = -1.0;
                    }else{
                        messageText.obj = i * oil_sum / 1000.0;
                    }
                    handler.sendMessage(message);    //向主线程发送消息
                    handler2.sendMessage(messageText);
                }
                Log.e("====================",">>>>>>>>>>>>>>>>>>>>>>>>>" + oil_sum);
            }
        }).start();
    }

    /**
     * Keeps the dots, currentPosition and the ring total in step with the page the user selects.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            // Set before the animation restarts so its messages draw into the ring of the newly
            // selected page.
            currentPosition = position;
            for (int i = 0; i < lists.size(); i++) {
                if (i == position)
                    dots[i].setEnabled(false);
                else
                    dots[i].setEnabled(true);
            }
            // Only LoginInit sets AppGlobal's oil list, so until its reply arrives the user is
            // told the network is slow.
            if(appGlobal.getOilLists()==null){
                Toast.makeText(getActivity(), "您的网络较慢，请稍后", Toast.LENGTH_SHORT).show();
            }else{
                // Updates the monthly-limit text for the selected entry before the ring restarts.
                resetValue(appGlobal,position);
                // Position n shows entry n's name on the view for page n and sets oil_sum to that
                // entry's count times 1000; for example count "1.5" gives 1500.0. Positions above
                // 4 change nothing here.
                switch (position) {

                    case 0:
                        oilName_view1.setText(appGlobal.getOilLists().get(0).getOilName());
                        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(0).getOil_view_count()) * 1000;
                        start();
                        break;
                    case 1:
                        oilName_view2.setText(appGlobal.getOilLists().get(1).getOilName());
                        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(1).getOil_view_count())*1000 ;
                        start();
                        break;
                    case 2:
                        oilName_view3.setText(appGlobal.getOilLists().get(2).getOilName());
                        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(2).getOil_view_count())*1000;
                        start();
                        break;
                    case 3:
                        oilName_view4.setText(appGlobal.getOilLists().get(3).getOilName());
                        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(3).getOil_view_count())*1000;
                        start();
                        break;
                    case 4:
                        oilName_view5.setText(appGlobal.getOilLists().get(4).getOilName());
                        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(4).getOil_view_count())*1000;
                        start();
                        break;
                }
            }

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Fetches the coupon total using only the token and writes data.coupon_sum into txt_coupon; it
     * runs alongside inits1.
     */
    private void initCoupon() {

        RequestQueue requestQueue = ((AppGlobal) getActivity().getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response==================================================== " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            OilListBean newbean = new OilListBean();
                            newbean.code1 = jsonObject.getString("code");
                            // Success also calls DialogUtils.closeProgressDialog, as inits1's
                            // handlers do.
                            if (newbean.code1.equals("0")) {
                                DialogUtils.closeProgressDialog();
                                JSONObject jso = jsonObject.getJSONObject("data");
                                newbean.coupon = jso.getString("coupon_sum");
                                txt_coupon.setText(newbean.coupon);
                            } else {
                                // A non-zero code shows a login-failure toast and leaves the
                                // coupon text as it was.
                                Toast.makeText(getActivity(), "登陆失败,", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        Toast.makeText(getActivity(), "登录失败 请重试", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override

            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Second load step, called only from inits1 for a city in the user's list: fetches per-oil
     * reserves for AppGlobal's city id, builds up to three pages and their dots, stores the
     * entries in AppGlobal and prepares page 0.
     */
    private void LoginInit() {
        RequestQueue requestQueue = ((AppGlobal) getActivity().getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response ->+==================================================== " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            OilListBean newbean = new OilListBean();
                            newbean.code1 = jsonObject.getString("code");
                            if (newbean.code1.equals("0")) {
                                DialogUtils.closeProgressDialog();

                                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");

                                JSONArray jsonArrayss = jsonObjectdata.getJSONArray("list");
                                // The entries are rebuilt from scratch for each reply.
                                oilListBeans.clear();
                                // An empty list shows a no-reserves toast; lists is still cleared
                                // below, so the pager ends with no pages.
                                if(jsonArrayss.length()==0){
                                    Toast.makeText(getActivity(), "暂未储油", Toast.LENGTH_SHORT).show();
                                }else{
                                for (int i = 0; i < jsonArrayss.length(); i++) {
                                    OilListBean newbean1 = new OilListBean();
                                    JSONObject jsonObject2 = jsonArrayss.getJSONObject(i);
                                    // oiltype ends up holding the last entry's oil_type.
                                    newbean1.oil_type = jsonObject2.getString("oil_type");
                                    oiltype = newbean1.oil_type;
                                    // Field mapping: sum becomes the ring total, surplus the
                                    // monthly limit shown by resetValue, and oil_code the page
                                    // name.
                                    newbean1.oil_view_count = jsonObject2.getString("sum");
                                    newbean1.LimitOfMonth = jsonObject2.getString("surplus");
                                    newbean1.OilName = jsonObject2.getString("oil_code");
                                    newbean1.Price = jsonObject2.getString("oil_price");
                                    newbean1.Cost = jsonObject2.getString("all_price");
                                    oilListBeans.add(newbean1);

                                    // Called on each iteration and again after the loop, always
                                    // with oilListBeans.
                                    appGlobal.setOilLists(oilListBeans);
                                    oilCount++;
                                }
                                }
                                    lists.clear();

                                    // The page count follows the entry count, capped at three: 1
                                    // entry gives view1 only, 2 entries add view2 and dots 1 and
                                    // 2, 3 or more add view3 and dot 3. Example: with 5 entries
                                    // there are 3 pages, and entries 3 and 4 get no page.
                                    if(jsonArrayss.length() >0){
                                        lists.add(view1);
                                        if(jsonArrayss.length()>1){
                                            point1.setVisibility(View.VISIBLE);
                                            point2.setVisibility(View.VISIBLE);
                                            lists.add(view2);
                                            if(jsonArrayss.length()>2){
                                                point3.setVisibility(View.VISIBLE);
                                                lists.add(view3);
                                            }
                                        }
                                    }

                                adapter.notifyDataSetChanged();
                                // Animates the ring at currentPosition, which keeps its value from
                                // before this reply.
                                start();
                                // A fresh listener of the same kind replaces the one set in
                                // onCreateView.
                                pager.setOnPageChangeListener(new MyPageChangeListener());
                                // Appends the code-only bean made at the top of this reply after
                                // the parsed entries, so the stored list is one longer than
                                // jsonArrayss; positions 0 to n-1 still map to the parsed entries.
                                oilListBeans.add(newbean);

                                appGlobal.setOilLists(oilListBeans);

                                // Page 0 gets its name and total here, since the page shown first
                                // fires no onPageSelected. With no entries there is no page 0.
                                if (jsonArrayss.length() > 0) {
                                    initFirstPage();
                                    resetValue(appGlobal,0);
                                }
                            } else {
                                DialogUtils.closeProgressDialog();
                                Toast.makeText(getActivity(), "登陆失败,", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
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
                        Toast.makeText(getActivity(), "登录失败 请重试", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override

            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                // Sends the global city id, which inits1 has confirmed is in the user's code list.
                map.put("area_code", appGlobal.getCityId());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds the first ImageAds.mPics.length - 2 children of the dot row as page dots, with only
     * dot 0 selected; the row must hold at least that many ImageView children.
     */
    private void initView() {
        // 创建ImageView数组
        dots = new ImageView[ImageAds.mPics.length - 2];

        // 循环取得小点图片
        for (int i = 0; i < ImageAds.mPics.length - 2; i++) {
            dots[i] = (ImageView) mLinearLayout.getChildAt(i);
            dots[i].setEnabled(true);// 都设为未选中状态
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// 设置为选中状态
    }

    /**
     * Sets page 0's name and total from entry 0 of AppGlobal's list, e.g. count "3.5" gives
     * oil_sum 3500.0; it needs at least one entry, which LoginInit checks before calling.
     */
    private void initFirstPage() {
        oilName_view1.setText(appGlobal.getOilLists().get(0).getOilName());
        oil_sum = Double.parseDouble(appGlobal.getOilLists().get(0).getOil_view_count())*1000;
    }

    /**
     * Writes the LimitOfMonth of the entry at position into txt_limitMonth; position must be a
     * valid index into AppGlobal's oil list.
     */
    public void resetValue(AppGlobal appGlobal,int position) {
        String limitMonth = String.valueOf(appGlobal.getOilLists().get(position).getLimitOfMonth());
        txt_limitMonth.setText(limitMonth);
        if (appGlobal.getToken().equals("")) {
            List<OilListBean> oils = new ArrayList<>();
            List<String> citylist = new ArrayList<>();
        }
    }
}
