/*
 * Describes one oil entry: name, id, price, date-time, saved, monthly limit, previous price and
 * per-boxful value, all as strings, plus a list of OilPrice entries. Nothing is initialised, so
 * each getter returns null until its setter runs, and getOilPriceList returns the stored list
 * itself rather than a copy.
 */
package com.obsalia.bean;

import java.util.List;

public class OilList {
	private String OilName;
	private String OilID;
	private String Price;
	private String DateTime;
	private String Saved;
	private String LimitOfMonth;
	private String PrePrice;
	private String PerBoxful;

	/**
	 * setOilPriceList keeps the caller's list reference, so later changes to that list show
	 * through this bean.
	 */
	private List<OilPrice> OilPriceList;

	public String getOilName() {
		return OilName;
	}

	public void setOilName(String oilName) {
		OilName = oilName;
	}

	public String getOilID() {
		return OilID;
	}

	public void setOilID(String oilID) {
		OilID = oilID;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getSaved() {
		return Saved;
	}

	public void setSaved(String saved) {
		Saved = saved;
	}

	public String getLimitOfMonth() {
		return LimitOfMonth;
	}

	public void setLimitOfMonth(String limitOfMonth) {
		LimitOfMonth = limitOfMonth;
	}

	public String getPrePrice() {
		return PrePrice;
	}

	public void setPrePrice(String prePrice) {
		PrePrice = prePrice;
	}

	public String getPerBoxful() {
		return PerBoxful;
	}

	public void setPerBoxful(String perBoxful) {
		PerBoxful = perBoxful;
	}

	public List<OilPrice> getOilPriceList() {
		return OilPriceList;
	}

	public void setOilPriceList(List<OilPrice> oilPriceList) {
		this.OilPriceList = oilPriceList;
	}

}
