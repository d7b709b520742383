/*
 * Lets the user pick one of their bank cards and submit a withdrawal of a typed amount. onCreate
 * reads the login token from shared preferences, wires the buttons and calls inits. For each card
 * in the server's list, inits adds a bean to datas, a CheckBankFragment to bank_lists and a dot
 * view, and bank_lists backs the pager through checkBankAdapter. onPageSelected keeps the visible
 * page index in pass. A withdrawal runs in a fixed order: amount checks, a password dialog, a
 * password-check request, and, only on code "0", tixian, which sends the card at datas.get(pass)
 * and opens TixianResult.
 */
package com.obsalia.cyb;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.NewBean;
import com.obsalia.bean.WithDrawalBankBean;
import com.obsalia.myadapter.CheckBankAdapter;
import com.obsalia.utils.CustomDialog1;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tixian extends FragmentActivity implements ViewPager.OnPageChangeListener {
	Button btn_tixian_now;
	EditText tixianjine;
	ImageView emptycard;
	ImageView btn_back_tixian;
	TextView cardNum_show;
	TextView save_Card;
	String withdrawalCardNo;
	int positionid;
	TextView jiaotongBand;
	private CustomDialog1 customDialog;
	private CustomDialog1.InputDialogListener inputDialogListener;
	LinearLayout card;
	private AppGlobal appGlobal;
	private ViewPager viewPager_tx;
	LinearLayout linearLayout_dot;  //显示小圆点的容器
	private FragmentManager fragmentManager;
	private CheckBankAdapter checkBankAdapter;
	/**
	 * Cards parsed from the list response, in server order; index i here matches bank_lists, the
	 * dot with id i and pager page i, so datas.get(pass) is the card on screen.
	 */
	private List<WithDrawalBankBean> datas = new ArrayList<WithDrawalBankBean>();
	private List<CheckBankFragment> bank_lists = new ArrayList<CheckBankFragment>();
	/**
	 * Index of the selected pager page, set only in onPageSelected; it starts at 0, so the first
	 * card is used when the user never swipes.
	 */
	private int pass;
	private JSONArray jsonArray;
	private LinearLayout llBankCard;
	LinearLayout linearlayout_addcard;
	LinearLayout linearlayout_showcard;
	ImageView btn_add;
	TextView addBankCard;
	private String token;
	/**
	 * Raw password typed in the dialog, stored only after the server accepts it; tixian hashes it
	 * when it builds its parameters.
	 */
	String text1="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		SharedPreferences logintoken = getSharedPreferences(
				"loginok", MODE_PRIVATE);
		// 获取初始token
		token = logintoken.getString("logintoken", "");
		fragmentManager = getSupportFragmentManager();

		linearlayout_addcard = (LinearLayout) findViewById(R.id.linearlayout_addcard);
		linearLayout_dot = (LinearLayout) findViewById(R.id.linearLayout_dot);
		emptycard =(ImageView) findViewById(R.id.emptycard);
		btn_add =(ImageView) findViewById(R.id.btn_add);
		addBankCard =(TextView) findViewById(R.id.addBankCard);


		appGlobal = (AppGlobal) getApplication();
		btn_tixian_now=(Button) findViewById(R.id.btn_tixian_now);
		tixianjine=(EditText) findViewById(R.id.tixianjine);
		cardNum_show=(TextView) findViewById(R.id.cardNum_show);
		save_Card=(TextView) findViewById(R.id.save_Card);
		jiaotongBand=(TextView) findViewById(R.id.jiaotongBand);
		btn_back_tixian=(ImageView) findViewById(R.id.btn_back_tixian);
		viewPager_tx=(ViewPager) findViewById(R.id.viewPager_tx);
		llBankCard = (LinearLayout) findViewById(R.id.linearlayout_showcard);


		btn_tixian_now.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = tixianjine.getText().toString();
				// Only the exact strings "0" and "" are caught here; a value such as "0.00" is not
				// caught and goes on to the next check.
				if (money.equals("0")||money.equals("")) {
					View view = View.inflate(Tixian.this, R.layout.warn, null);
					TextView btn_dialog = (TextView) view.findViewById(R.id.know);
					TextView txView = (TextView) view.findViewById(R.id.tixing);
					txView.setText("请输入金额");
					final AlertDialog dialog_warn=new AlertDialog.Builder(Tixian.this).create();
					dialog_warn.show();
					dialog_warn.setContentView(view);
					btn_dialog.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog_warn.dismiss();
						}
					});
				} else if (money.subSequence(0, 1).equals(".")||money.substring(money.length()-1).equals(".")) {
					View view = View.inflate(Tixian.this, R.layout.warn, null);
					TextView btn_dialog = (TextView) view.findViewById(R.id.know);
					TextView txView = (TextView) view.findViewById(R.id.tixing);
					txView.setText("请输入合法金额");
					final AlertDialog dialog_warn=new AlertDialog.Builder(Tixian.this).create();
					dialog_warn.show();
					dialog_warn.setContentView(view);
					btn_dialog.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog_warn.dismiss();
						}
					});
				} else {
					// An amount that passes both checks only opens the password dialog; no request
					// is sent yet.
					WithDrawal();
				}
			}
		});
		// Finishes this screen after opening the add-card screen, unlike addBankCard below, which
		// leaves this screen on the back stack.
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Tixian.this, ByAddCodeAddCardActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_back_tixian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// inits only queues the request, and Volley delivers its response on the main thread after
		// onCreate returns, so checkBankAdapter is assigned by the time onResponse calls
		// notifyDataSetChanged.
		inits();
		checkBankAdapter = new CheckBankAdapter(fragmentManager,bank_lists,Tixian.this);
		viewPager_tx.setAdapter(checkBankAdapter);
		viewPager_tx.setOnPageChangeListener(this);

		addBankCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到绑定银行卡页面
				Intent intent=new Intent(Tixian.this, ByAddCodeAddCardActivity.class);
				startActivity(intent);
			}
		});

		// The balance comes from WalletActivity's "total" extra and is used only in the hint; if
		// the extra is absent, string concatenation puts the text null into the hint.
		String total=getIntent().getStringExtra("total");
		tixianjine.setHint("可提现金额"+total+"元");

	}

	/**
	 * Fetches the user's cards and builds the pages and dots in one pass. Entry i of the list
	 * produces a bean in datas, a dot whose view id is i and a CheckBankFragment whose "pass"
	 * argument is i. onPageSelected and tixian depend on these indexes staying aligned.
	 */
	private void inits() {
		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		String url = "https://api.wallet.example/api/bank/list";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
						Log.e("bank_list", "response ->===================================================== " + response);
						try {
							JSONObject json = new JSONObject(response);
							String code = json.getString("code");
							if (code.equals("0")) {
								JSONObject jsonData = json.getJSONObject("data");
								JSONArray jsonArray = jsonData.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									WithDrawalBankBean withDrawalBankBean = new WithDrawalBankBean();
									withDrawalBankBean.BankId = Integer.parseInt(object.getString("id"));
									withDrawalBankBean.SignatoryBank = object.getString("bank_name");
									withDrawalBankBean.SettlementAccount = object.getString("card_ext");

									datas.add(withDrawalBankBean);

									CheckBankFragment checkBankFragment = new CheckBankFragment();

									ImageView chickenView = new ImageView(Tixian.this);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									params.setMargins(16,16,16,16);//设置小圆点之间的间隔
									chickenView.setLayoutParams(params);
									// The dot's id equals its page index, and onPageSelected
									// compares against this id to decide which dot to select.
									chickenView.setId(i);
									chickenView.setImageResource(R.drawable.dot_selector);
									linearLayout_dot.addView(chickenView);

									Bundle bundle = new Bundle();
									bundle.putInt("pass",i);
									checkBankFragment.setArguments(bundle);

									// The fragment list is what the pager adapter shows, so one
									// page exists per card.
									bank_lists.add(checkBankFragment);

									//将第一个小圆点默认设置为选中状态
									linearLayout_dot.getChildAt(0).setSelected(true);

								}
								// A single card makes the dots INVISIBLE, which keeps their space,
								// while two or more cards show them.
								if (jsonArray.length() > 1) {
									linearLayout_dot.setVisibility(View.VISIBLE);
								} else {
									linearLayout_dot.setVisibility(View.INVISIBLE);
								}

								checkBankAdapter.notifyDataSetChanged();

								appGlobal.setBankdatas(datas);
								// The first card's id is stored globally as the default. On an
								// empty list the loop adds nothing, and getJSONObject(0) throws a
								// JSONException, so control goes to the catch below and the user
								// sees the no-card dialog.
								String tixiandebankid = jsonArray.getJSONObject(0).getString("id");
								appGlobal.setTixiandebankid(tixiandebankid);



								// The card area is shown and the add-card prompt hidden only on
								// this success path; other outcomes leave both as the layout
								// defines them.
								llBankCard.setVisibility(View.VISIBLE);
								linearlayout_addcard.setVisibility(View.GONE);
								DialogUtils.closeProgressDialog();

							} else {
								DialogUtils.closeProgressDialog();
								Toast.makeText(Tixian.this, "操作失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							final View view = View.inflate(Tixian.this, R.layout.warn, null);
							TextView btn_dialog = (TextView) view.findViewById(R.id.know);
							TextView txView = (TextView) view.findViewById(R.id.tixing);
							txView.setText("您暂时还没有添加银行卡");
							final AlertDialog dialog_warn=new AlertDialog.Builder(Tixian.this).create();
							dialog_warn.show();
							dialog_warn.setContentView(view);
							btn_dialog.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog_warn.dismiss();
								}
							});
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
                    	Toast.makeText(Tixian.this, "操作失败 请重试", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this to build the form body of the POST; only the token is sent.
            @Override
            protected Map<String, String> getParams() {
                //在这里设置需要post的参数
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",token);
                return map; 
            }

        };
		// Volley's response cache is turned off, so each visit gets the current card list.
		stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);

	}

	/**
	 * Builds a new password dialog on each tap and attaches the listener before showing it.
	 * Nothing reaches the network until the user confirms and onOK runs.
	 */
	private void WithDrawal() {
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		customDialog= new CustomDialog1(Tixian.this, R.style.mystyle, R.layout.customdialog);
		

		// 设置输入对话框的监听器
		inputDialogListener = new CustomDialog1.InputDialogListener() {
			@Override
			public void onOK(final String text) {


				//判断密码是否正确
				String url = "https://api.wallet.example/api/bank/checking";

				RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();

				StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
		                new Response.Listener<String>() {
		                    @Override
		                    public void onResponse(String response) {
								Log.e("TAG", "response ->===================================================== " + response);
								// 解析 JSON 数据
								try {
									JSONObject json = new JSONObject(response);
									NewBean newbean = new NewBean();
									newbean.newcode = json.getString("code");
									newbean.newMessage = json.getString("message");
									if (newbean.newcode.equals("0")) {
										DialogUtils.closeProgressDialog();
										// Keeps the raw text so that tixian can hash the same
										// entry for its own password field.
										text1 = text;
										Util.getMD5(text1);
										tixian();
									} else {
										DialogUtils.closeProgressDialog();
										// On a rejected password, the server's message is shown
										// and the screen stays open, so the user can tap again and
										// retry.
										Toast.makeText(Tixian.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(Tixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
		                }, 
		                new Response.ErrorListener() {
		                    @Override
		                    public void onErrorResponse(VolleyError error) {
		                        Log.e("TAG", error.getMessage(), error);
								DialogUtils.closeProgressDialog();
		                        Toast.makeText(Tixian.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
		                    }
		                }) {
		            @Override
		            protected Map<String, String> getParams() {
		                //在这里设置需要post的参数
		                Map<String, String> map = new HashMap<String, String>();
		                map.put("token",token);
		                // The password is sent only as Util.getMD5 output, and tixian applies the
		                // same call to the same text through text1.
		                map.put("bank_passwd",Util.getMD5(text));

						Util.getMD5(text);
		                return map; 
		            }

		        };
				stringRequest.setShouldCache(false);

		        requestQueue.add(stringRequest);
		        
			}

		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Submits the withdrawal. It is reached only from the password-check success path, so text1
	 * holds the password the server has just accepted.
	 */
	private void tixian() {
		//提交提现请求
		String url = "https://api.wallet.example/api/withdraw/drawmoney";
		RequestQueue requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
						Log.e("TAG", "response ->===================================================== " + response);
						// 解析 JSON 数据
						try {
							JSONObject json = new JSONObject(response);

							NewBean newbean = new NewBean();
							newbean.newcode = json.getString("code");
							newbean.newMessage = json.getString("message");

							// Both outcomes open TixianResult with the server message. Only code
							// "0" also finishes this screen, so after a failure Back returns here
							// with the amount still filled in.
							if (newbean.newcode.equals("0")) {
								DialogUtils.closeProgressDialog();
                               Intent intent = new Intent(Tixian.this, TixianResult.class);
							   intent.putExtra("result", newbean.newMessage);
							   startActivity(intent);

								finish();
							} else {
								DialogUtils.closeProgressDialog();
								Intent intent = new Intent(Tixian.this, TixianResult.class);
								intent.putExtra("result", newbean.newMessage);
								startActivity(intent);
							}
						} catch (JSONException e) {
							Toast.makeText(Tixian.this, "获取数据失败 请重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
						DialogUtils.closeProgressDialog();
                        Toast.makeText(Tixian.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //在这里设置需要post的参数
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",token);
                // Picks the card on the visible page, e.g. swiping to the second page sets pass to
                // 1, so the id of datas.get(1) is sent.
                map.put("bank_id",datas.get(pass).getBankId()+"");
                // The amount goes to the server as the raw field text, e.g. "100.5", after only
                // the two checks in the click listener.
                map.put("money",tixianjine.getText().toString());
                map.put("password",Util.getMD5(text1));

				Util.getMD5(text1);
                return map; 
            }

        };
		stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);
	}
	
	// 点击跳转到银行卡列表
	public void onClickcard(View v) {
		startActivity(new Intent(this, CardBankListActivity.class));
		finish();
	}

     /**
      * Stores the page index in pass and selects only the dot whose id equals it, e.g. page 2
      * selects the child with id 2 and clears all the others. The loop runs over bank_lists.size()
      * because inits adds exactly one dot per fragment.
      */
     @Override
     public void onPageSelected(int arg0) {
		 pass = arg0;

		 for (int i = 0; i < bank_lists.size(); i ++) {
			 if (linearLayout_dot.getChildAt(i).getId() == arg0) {
				  linearLayout_dot.getChildAt(i).setSelected(true);
		   } else {
				  linearLayout_dot.getChildAt(i).setSelected(false);
		   }
         }
  
         Log.e("xuanze","" +
                 "=============" + pass);
  
		   
		   
     }


	/**
	 * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * The MobclickAgent pause and resume calls are paired across onPause and onResume so that
	 * analytics can track time on this screen.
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
