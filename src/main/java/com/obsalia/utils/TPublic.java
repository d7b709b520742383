/*
 * Static helpers for the app: reading optional strings from JSON, simple input checks, a login
 * test on the token held by AppGlobal, a common-data request, and parsing the card block of the
 * stored login JSON into a CardInfoBean. addData stores into AppGlobal whatever text the service
 * hands its callback, or a fixed error string when there is no network.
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

/**
 * 公共方法
 * 
 * 
 */
public class TPublic {

	static String refresh = "";

	/**
	 * Returns an empty string when the object is null, the key is absent, reading fails, or the
	 * value's text is null in any letter case.
	 */
	public static String getJsonText(JSONObject aJsonObject, String aUserparam) {
		String lResult = "";
		if (aJsonObject == null)
			return lResult;
		if (aJsonObject.has(aUserparam)) {
			try {
				lResult = aJsonObject.getString(aUserparam);
				if (lResult.toLowerCase().equals("null"))
					lResult = "";
			} catch (JSONException e) {
				lResult = "";
			}
		}
		return lResult;
	}

  /**
   * 判断输入的是否为Home Page
   */
  public static boolean isHomepage(String str) {
      String regex = "http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
      return match(regex, str);
  }

  private static boolean match(String regex, String str) {
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(str);
      return matcher.matches();
  }
	
	
	/**
	 * Checks length only, so any 11-character string passes and null throws.
	 */
	public static boolean isPhoneNumber(String AStr) {
		return AStr.length() == 11;
	}

	/**
	 * The cast fails unless the application context is an AppGlobal.
	 */
	public static boolean isUnlogined(Activity activity) {
		return ((AppGlobal) activity.getApplicationContext()).getToken()
				.isEmpty();
	}

	public static String down_url;
	public static String app_name;
	public static String remark;
	/**
	 * The four version parameters are not read, and the request body is fixed.
	 */
	public static void addData(final Context context, int ProvinceVersion,
			int OilVersionint, int PackageVersion, int BankVersion,
			final AppGlobal appGlobal) {
		if (TNetworkState.isNetworkAvailable(context)) {
			String paramString = "{\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}";
			InvokeHttpsService mGetDateService = new InvokeHttpsService(
					context, YLYKInfDef.BASE_URL2, "key=" + paramString,
					new IProcessServiceReturn() {
						@Override
						public void process(String aJsonText) {
							// Each run of three U+FFFD replacement characters becomes one fixed
							// character before the text is stored.
							appGlobal.setBaseJson(aJsonText.replaceAll("\ufffd\ufffd\ufffd", "\u53f7"));

						}
					});
			mGetDateService.execute();
		} else {
			appGlobal.setBaseJson("Intert error");
		}

	}

	/**
	 * Returns null when no login JSON is stored or parsing fails before the bean is created. If a
	 * later key is missing, the caught exception leaves a partly filled bean.
	 */
	public static CardInfoBean getCardList(final Context context,
			final AppGlobal appGlobal) {
		CardInfoBean cardInfoBean = null;
		try {
			if (!TextUtils.isEmpty(appGlobal.getLoginedJson())) {
				JSONObject jsonObject = new JSONObject(
						appGlobal.getLoginedJson());
				JSONObject Data = jsonObject.getJSONObject("Data");
				JSONObject CardInfo = Data.getJSONObject("CardInfo");// 获得银行卡信息
				cardInfoBean = new CardInfoBean();
				String CardNo = CardInfo.getString("CardNo");
				String Phone = CardInfo.getString("Phone");
				String IsActived = CardInfo.getString("IsActived");
				String IsApplied = CardInfo.getString("IsApplied");
				String SettlementMode = CardInfo.getString("SettlementMode");
				String CardType = CardInfo.getString("CardType");
				JSONObject BankInfo = CardInfo.getJSONObject("BankInfo");// 获得银行卡信息
				BankInfo bankInfo = new BankInfo();
				String bank = BankInfo.getString("Bank");
				String name = BankInfo.getString("BankCode");
				String bankAccount = BankInfo.getString("BankAccount");
				bankInfo.setBank(bank);
				bankInfo.setBankAccount(bankAccount);
				bankInfo.setName(name);
				cardInfoBean.setCardNo(CardNo);
				cardInfoBean.setIsActived(IsActived);
				cardInfoBean.setIsApplied(IsApplied);
				cardInfoBean.setSettlementMode(SettlementMode);
				cardInfoBean.setPhone(Phone);
				cardInfoBean.setCardType(CardType);
				Log.e("cardtostring", cardInfoBean.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cardInfoBean;
	}
}
