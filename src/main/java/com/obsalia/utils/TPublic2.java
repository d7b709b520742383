/*
 * Holds static helpers: a phone-number and a homepage-URL check, a login check on AppGlobal's
 * token, and null-tolerant reads of JSON strings. addData fetches the base data over HTTPS in the
 * background and stores the reply text in AppGlobal. Other screens later parse that text, for
 * example to map oil ids to names. getCardList builds a CardInfoBean from the logged-in JSON that
 * AppGlobal keeps.
 */
package com.obsalia.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsalia.application.AppGlobal;
import com.obsalia.application.TNetworkState;
import com.obsalia.bean.BankInfo;
import com.obsalia.bean.CardInfoBean;
import com.obsalia.service.InvokeHttpsService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TPublic2 {
    static String refresh = "";

    /**
     * Checks length only: "abcdefghijk" passes, "1380013800" (10 digits) fails. A null argument
     * throws.
     */
    public static boolean isPhoneNumber(String AStr) {
        if (AStr.length() == 11)
            return true;
        else
            return false;
    }

    public static boolean isUnlogined(Activity activity) {

        AppGlobal appGlobal = (AppGlobal) (activity.getApplicationContext());
        // An empty token counts as not logged in. Any non-empty token, valid or not, counts as
        // logged in.
        if (appGlobal.getToken().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns "" for a null object, a missing key, a value whose text is "null" in any letter
     * case, and any JSONException. Otherwise it returns the value as text.
     */
    public static String getJsonText(JSONObject json, String key) {
        String result = "";
        if (json == null) {
        } else if (json.has(key) == false) {
        } else {
            try {
                result = json.getString(key);
                if (result.toLowerCase().equals("null"))
                    result = "";
            } catch (JSONException e) {
                result = "";
            }
        }
        return result;
    }


    public static boolean isHomepage(String str) {
        String regex = "http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
        return match(regex, str);
    }

    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static String app_name;
    public static String down_url;
    public static String remark;

    public static void addData(final Context context, int ProvinceVersion,
                               int OilVersionint, int PackageVersion, int BankVersion,
                               final AppGlobal appGlobal) {

        // With no network no request is made, and the base JSON becomes a fixed marker text that
        // is not JSON.
        if (TNetworkState.isNetworkAvailable(context)) {

            String param = "{\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}";

            InvokeHttpsService httpsService = new InvokeHttpsService(context,
                    "https://203.0.113.10/requesthandler.ashx", "key="
                    + param, new IProcessServiceReturn() {

                @Override
                public void process(String arg0) {

                    // Each run of three U+FFFD replacement characters becomes "号" before the text
                    // is stored.
                    arg0 = arg0.replaceAll("\ufffd\ufffd\ufffd", "号");

                    appGlobal.setBaseJson("" + arg0);

                }
            });
            // Runs asynchronously: the base JSON is only set once the callback fires, so readers
            // that run earlier see the previous value.
            httpsService.execute();

        } else {
            // Any later parse of this text, as in getName, throws a JSONException that its catch
            // handles.
            appGlobal.setBaseJson("Intert error");
        }
    }

    // 卡片列表中的信息
    public static CardInfoBean getCardList(Context context, AppGlobal appGlobal) {
        CardInfoBean mCardInfoBean = null;

        try {
            if (!TextUtils.isEmpty(appGlobal.getLoginedJson())) {
                JSONObject jsonObj = new JSONObject(appGlobal.getLoginedJson());
                JSONObject Data = jsonObj.getJSONObject("Data");
                JSONObject CardInfo = Data.getJSONObject("CardInfo");
                mCardInfoBean = new CardInfoBean();


                String CardNo = CardInfo.getString("CardNo");
                String Phone = CardInfo.getString("Phone");
                String IsActived = CardInfo.getString("IsActived");


                String IsApplied = CardInfo.getString("IsApplied");
                String SettlementMode = CardInfo.getString("SettlementMode");
                String CardType = CardInfo.getString("CardType");
                JSONObject BankInfo = CardInfo.getJSONObject("BankInfo");

                BankInfo info = new BankInfo();
                String Bank = BankInfo.getString("Bank");

                String BankCode = BankInfo.getString("BankCode");
                String BankAccount = BankInfo.getString("BankAccount");
                info.setBank(Bank);
                info.setBankAccount(BankAccount);
                info.setName(BankCode);




                mCardInfoBean.setCardNo(CardNo);
                mCardInfoBean.setIsActived(IsActived);
                mCardInfoBean.setIsApplied(IsApplied);
                mCardInfoBean.setSettlementMode(SettlementMode);
                mCardInfoBean.setPhone(Phone);
                mCardInfoBean.setCardType(CardType);


                // Logs the bean's toString, which depends on how CardInfoBean defines it.
                Log.e("cardtostring",mCardInfoBean.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mCardInfoBean;
    }


}
