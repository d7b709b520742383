/*
 * Collects bank card details and submits them to the server. On creation it requests the province
 * list, which fills the second spinner, and asks the server for the account holder's registered
 * name, which, if returned, fills and locks the name field. Callbacks store their results in
 * fields (chosen bank and province, province code, server name) that the submit request reads
 * later. The submit button runs validation, then posts the card; on success the new bank id is
 * saved to AppGlobal and preferences and the success screen replaces this one.
 */
package com.obsalia.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.obsalia.application.AppGlobal;
import com.obsalia.bean.AllCityBean;
import com.obsalia.bean.NewBean;
import com.obsalia.utils.DialogUtils;
import com.obsalia.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends Activity {

    private AppGlobal appGlobal;

    ImageView btn_back_addcardinfo2;
    private EditText BankCardOwnerName;
    private EditText txtCardNo_bind_BankCard;
    TextView txtCardNo_type;
    TextView txtCardNo_bind_CardNo;
    ImageView warn;

    private CheckBox cbAgree;
    Button add_cardinfo_complete;

    private String token;
    private int bankIdType = 0;
    private String bankRealName;
    private String bankNametyp;

    /**
     * The adapters wrap list and listpro directly, so appending to listpro and calling
     * notifyDataSetChanged updates the province spinner.
     */
    private ArrayAdapter<String> adapter,adapterpro;
    Spinner spinner;
    Spinner spinnerpro;
    /**
     * Bank names for the first spinner; entry 0 is blank, so it is what is shown until the user
     * picks a bank.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Province names for the second spinner; position 0 is a blank placeholder and position p
     * holds the name of listcode entry p-1.
     */
    private List<String> listpro = new ArrayList<String>();
    /**
     * Text of the chosen bank, sent unchanged as bank_name; it can be the blank first entry.
     */
    String spinnerBank;
    /**
     * Text of the chosen province; the blank placeholder makes it empty, which isValidInput
     * rejects.
     */
    String spinnerAddress;
    /**
     * Province codes and names in the order the server returned them, kept in step with listpro
     * after its placeholder.
     */
    private List<AllCityBean> listcode = new ArrayList<AllCityBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbankcardactivity);
        appGlobal = (AppGlobal) getApplicationContext();
        // An empty string when no token is stored; it is sent as-is with both the name lookup and
        // the add request.
        SharedPreferences shartj = getSharedPreferences("loginok", Context.MODE_PRIVATE);
        token = shartj.getString("logintoken", "");
        findViewById(R.id.btn_back_include).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_text)).setText("填写卡信息");

        add_cardinfo_complete = (Button) findViewById(R.id.add_cardinfo_complete);
        list.add("");
        list.add("中国工商银行");
        list.add("中国农业银行");
        list.add("中国银行");
        list.add("中国交通银行");
        // The placeholder goes in before any province arrives, creating the one-place offset the
        // province listener relies on.
        listpro.add("");
        address();

        spinner = (Spinner) findViewById(R.id.field_item_spinner_content);
        spinnerpro = (Spinner) findViewById(R.id.field_item_spinner_content1);
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,list);
        adapterpro = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,listpro);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterpro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinnerpro.setAdapter(adapterpro);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.setVisibility(View.VISIBLE);
                spinnerBank = adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                adapterView.setVisibility(View.VISIBLE);
            }
        });
        spinnerpro.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.setVisibility(View.VISIBLE);
               spinnerAddress = adapterpro.getItem(position);
                // Position 0 is the placeholder and has no code; other positions take the code one
                // place earlier in listcode, e.g. position 3 takes listcode.get(2), the third
                // province received. Going back to the placeholder leaves code unchanged, but
                // spinnerAddress becomes empty and validation stops the submit.
                if(position != 0){
                    code = listcode.get(position -1).iid;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                adapterView.setVisibility(View.VISIBLE);

            }
        });

        warn = (ImageView) findViewById(R.id.warn);
        warn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an alert dialog whose content is the warning layout, set after show();
                // the 'know' label inside that layout dismisses the dialog.
                final View dialogview = View.inflate(AddBankCardActivity.this, R.layout.warn, null);
                final TextView know = (TextView) dialogview.findViewById(R.id.know);
                final AlertDialog dialog = new AlertDialog.Builder(AddBankCardActivity.this).create();
                dialog.show();
                dialog.setContentView(dialogview);
                know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });

        BankCardOwnerName = (EditText) findViewById(R.id.BankCardOwnerName);
        txtCardNo_bind_BankCard = (EditText) findViewById(R.id.txtCardNo_bind_BankCard);

        cbAgree = (CheckBox) findViewById(R.id.cbAgree);

        findViewById(R.id.xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(AddBankCardActivity.this, WebView_HelpActivity.class);
                helpIntent.putExtra("helpBean", "http://weixin.fuelapp.example/app/service/useragreement.html");
                helpIntent.putExtra("title","用户协议");
                startActivity(helpIntent);
            }
        });
        // The holder-name lookup starts as soon as the screen is built, so its result can fill the
        // name field before the user submits.
        check();
        add_cardinfo_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValidInput shows its own message on failure; when it fails and the card number
                // is not exactly 19 characters, a second message about the card number follows.
                // Nineteen characters are not required to submit, since validation asks only for
                // at least 6.
                if (isValidInput()) {
                    inits();
                } else if (txtCardNo_bind_BankCard.getText().toString().length() != 19) {
                    Toast.makeText(AddBankCardActivity.this, "请输入正确的卡号", Toast.LENGTH_SHORT).show();
                }
            }
        });






    }
    private RequestQueue requestQueue2;
    private StringRequest stringRequest2;
    /**
     * Fetches provinces with an empty POST body on the shared request queue, caching off, under a
     * progress dialog that each handled outcome closes. Each returned entry adds its code to
     * listcode and its name to listpro in the same pass, so index i in listcode and i+1 in listpro
     * describe the same province.
     */
    private void address() {
        DialogUtils.showProgressDialog(this, "正在获取省份 请稍后");
        String url = "https://api.fuelapp.example/api/common/getprovinces";
        requestQueue2 = ((AppGlobal) getApplicationContext()).getRequestQueue();
        stringRequest2 = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->=====================================================" + " " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                  // Success means the code field is the string '0'; any other code shows a failure
                  // message and leaves the spinner with only its placeholder.
                  if(jsonObject.getString("code").equals("0")){
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                      for (int i = 0;i<jsonArray.length();i++){
                          AllCityBean newbean1 = new AllCityBean();
                          JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                          newbean1.iid = jsonObject2.getString("code");
                          newbean1.cityName = jsonObject2.getString("name");
                          listcode.add(newbean1);
                          listpro.add(newbean1.cityName);
                      }
                      adapterpro.notifyDataSetChanged();
                      DialogUtils.closeProgressDialog();
                  }else{
                      DialogUtils.closeProgressDialog();
                      Toast.makeText(AddBankCardActivity.this, "获取失败",Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {
                    Toast.makeText(AddBankCardActivity.this, "获取失败,",Toast.LENGTH_SHORT).show();
                    DialogUtils.closeProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                DialogUtils.closeProgressDialog();
                Toast.makeText(AddBankCardActivity.this, "获取失败 请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                return map;
            }
        };
        // With caching off, each call goes to the server rather than reusing a stored response.
        stringRequest2.setShouldCache(false);
        requestQueue2.add(stringRequest2);
    }
    /**
     * Touches that no view consumed hide the keyboard for both text fields; returning true marks
     * the event as handled.
     */
    @Override
    public  boolean onTouchEvent(MotionEvent event){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtCardNo_bind_BankCard.getWindowToken(),0);
        imm.hideSoftInputFromWindow(BankCardOwnerName.getWindowToken(),0);
        return true;
    }

    private RequestQueue requestQueue10;
    private StringRequest stringRequest10;
    /**
     * Looks up the registered account holder name for the token. Code '0' stores data.bankusername
     * in check, shows it in the name field and disables editing; any other code leaves the field
     * editable and check empty. Network errors and malformed JSON only show a message, and the
     * field stays editable.
     */
    private void check(){
        String url1 = "https://api.fuelapp.example/api/bank/checkname";
        requestQueue10 = ((AppGlobal) getApplicationContext()).getRequestQueue();
        stringRequest10 = new StringRequest(Request.Method.POST, url1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->checkname===========================" + " " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    NewBean newbean = new NewBean();
                    newbean.newcode = jsonObject.getString("code");
                    if(newbean.newcode.equals("0")){
                        DialogUtils.closeProgressDialog();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        check = jsonObject1.getString("bankusername");
                        BankCardOwnerName.setText(check);
                        BankCardOwnerName.setEnabled(false);
                    }else {
                        BankCardOwnerName.setEnabled(true);
                        DialogUtils.closeProgressDialog();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddBankCardActivity.this, "操作失败，请重试",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                DialogUtils.closeProgressDialog();
                Toast.makeText(AddBankCardActivity.this, "操作失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);

                return map;
            }
        };
        stringRequest10.setShouldCache(false);
        requestQueue10.add(stringRequest10);
    }

    private RequestQueue requestQueue;
    private StringRequest stringRequest;

    /**
     * Posts the new card under a progress dialog. Code '0' passes data.id to setTixiandebankid,
     * saves it under 'tixianbankid' in the 'loginok' preferences with 'issetbankpassword' set to
     * 'true', then opens the success screen and finishes; other codes show the server's message.
     */
    private void inits() {
        DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
        Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
        String url1 = "https://api.fuelapp.example/api/bank/add";
        requestQueue = ((AppGlobal) getApplicationContext()).getRequestQueue();
        stringRequest = new StringRequest(Request.Method.POST, url1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response ->addbankcard=========================== " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    NewBean newbean = new NewBean();
                    newbean.newcode = jsonObject.getString("code");
                    // message is read before the code is checked, so a response without it falls
                    // into the JSON error branch even when the code is '0'.
                    newbean.newMessage = jsonObject.getString("message");
                    if (newbean.newcode.equals("0")) {
                        DialogUtils.closeProgressDialog();
                        JSONObject object = jsonObject.getJSONObject("data");
                        newbean.BankId = object.getString("id");
                        appGlobal.setTixiandebankid(newbean.BankId);
                        newbean.issetbankpassword = "true";

                        SharedPreferences shartj = getSharedPreferences("loginok", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shartj.edit();//获取编辑器
                        editor.putString("tixianbankid", newbean.BankId);
                        editor.putString("issetbankpassword", newbean.issetbankpassword);
                        // commit() writes synchronously, so both values are stored before the
                        // success screen starts.
                        editor.commit();
                        startActivity(new Intent(AddBankCardActivity.this, AddBankCardSuccessActivity.class));
                        finish();
                    } else {
                        DialogUtils.closeProgressDialog();
                        Toast.makeText(AddBankCardActivity.this, newbean.newMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddBankCardActivity.this, "操作失败 请重试",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                DialogUtils.closeProgressDialog();
                Toast.makeText(AddBankCardActivity.this, "操作失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                // A non-empty name from the server lookup takes precedence; when the lookup gave
                // nothing, the typed name is sent.
                if (check.equals("")){
                    map.put("user_name", BankCardOwnerName.getText().toString());
                }else {
                    map.put("user_name", check);
                }

                // bank_name is not checked by isValidInput, so the blank first spinner entry can
                // be sent.
                map.put("bank_name", spinnerBank);
                map.put("card",txtCardNo_bind_BankCard.getText().toString());
                // address carries the province code set by the spinner listener, not the province
                // name.
                map.put("address",code);
                // bank_passwd is Util.getMD5 applied to the value AppGlobal returns from
                // getAddCardNumberCode.
                map.put("bank_passwd", Util.getMD5(appGlobal.getAddCardNumberCode()));
                String newgfg = Util.getMD5(appGlobal.getAddCardNumberCode());
                return map;
            }
        };
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
    /**
     * Code of the chosen province; null until a province other than the placeholder has been
     * picked.
     */
    String code;

    /**
     * Checks fields in a fixed order and shows a message only for the first failure: name, card
     * number present, card number at least 6 characters, province chosen, agreement ticked. For
     * example, card number 12345 fails the length check with the same message as an empty number,
     * and the province and agreement are then not examined.
     */
    private boolean isValidInput() {
        boolean isValid = false;
        if (BankCardOwnerName.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (txtCardNo_bind_BankCard.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入卡号", Toast.LENGTH_SHORT).show();
        }else if (txtCardNo_bind_BankCard.getText().toString().length()<6){
            Toast.makeText(getApplicationContext(), "请输入卡号", Toast.LENGTH_SHORT).show();
        }  else if ( spinnerAddress.isEmpty()){
            Toast.makeText(getApplicationContext(), "请输入省份", Toast.LENGTH_SHORT).show();
        }else if(!cbAgree.isChecked()) {
            Toast.makeText(getApplicationContext(), "请选中星途协议", Toast.LENGTH_SHORT).show();

        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Holder name from the server lookup; it stays empty when the lookup fails or returns another
     * code, which makes inits send the typed name.
     */
    String check="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The analytics pause and resume calls are kept as a pair to track time on this screen.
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
