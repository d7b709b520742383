/*
 * Holds one oil entry with numeric values as doubles (previous price, amount, save, monthly limit,
 * today's price, per-boxful) and a list of OilPriceBean, alongside public strings for name, price,
 * cost, saved, monthly limit, city, type, coupon, code1 and view count. Some values exist twice,
 * as Save and Saved or LimitMonth and LimitOfMonth; nothing keeps such pairs in step, so each must
 * be set on its own. The full constructor fills the numeric side and turns price and cost into
 * strings.
 */
package com.obsalia.bean;

import java.io.Serializable;
import java.util.List;

public class OilListBean implements Serializable {
	/**
	 * Serializing an instance also serializes the OilPrice list, so the list and its elements must
	 * be Serializable for that to succeed.
	 */
	private static final long serialVersionUID = -6136553755523247229L;
	private int OilID;
	public String OilName;
	private String DateTime;
	private double PrePrice;
	private double Amount;
	private double Save;
	private double LimitMonth;
	private double TodayPrice;
	private double PerBoxful;
	private List<OilPriceBean> OilPrice;
	public String city_name;

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String oil_type;

	public String getOil_type() {
		return oil_type;
	}

	public void setOil_type(String oil_type) {
		this.oil_type = oil_type;
	}

	public String coupon;

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String code1;

	public String getCode1() {
		return code1;
	}

	public void setCode1(String code1) {
		this.code1 = code1;
	}

	public String Saved;

	public String getSaved() {
		return Saved;
	}

	public void setSaved(String saved) {
		Saved = saved;
	}

	public String LimitOfMonth;

	public String getLimitOfMonth() {
		return LimitOfMonth;
	}

	public void setLimitOfMonth(String limitOfMonth) {
		LimitOfMonth = limitOfMonth;
	}

	public String Cost;

	public String getCost() {
		return Cost;
	}

	public void setCost(String cost) {
		Cost = cost;
	}

	public String oil_view_count;

	public String getOil_view_count() {
		return oil_view_count;
	}

	public void setOil_view_count(String oil_view_count) {
		this.oil_view_count = oil_view_count;
	}

	public String Price;

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public double getSave() {
		return Save;
	}

	public void setSave(double save) {
		Save = save;
	}

	public double getLimitMonth() {
		return LimitMonth;
	}

	public void setLimitMonth(double limitMonth) {
		LimitMonth = limitMonth;
	}

	public double getTodayPrice() {
		return TodayPrice;
	}

	public void setTodayPrice(double todayPrice) {
		TodayPrice = todayPrice;
	}

	public int getOilID() {
		return OilID;
	}

	public void setOilID(int oilID) {
		OilID = oilID;
	}

	public String getOilName() {
		return OilName;
	}

	public void setOilName(String oilName) {
		OilName = oilName;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public double getPrePrice() {
		return PrePrice;
	}

	public void setPrePrice(double prePrice) {
		PrePrice = prePrice;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public double getPerBoxful() {
		return PerBoxful;
	}

	public void setPerBoxful(double perBoxful) {
		PerBoxful = perBoxful;
	}

	public List<OilPriceBean> getOilPrice() {
		return OilPrice;
	}

	public void setOilPrice(List<OilPriceBean> oilPrice) {
		OilPrice = oilPrice;
	}

	/**
	 * Leaves the doubles at 0.0, OilID at 0 and every object field null.
	 */
	public OilListBean() {
		super();
	}

	/**
	 * Fills the numeric fields, name, date, price, cost and price list. Public String fields such as city_name,
	 * oil_type and coupon are not set here and stay null.
	 */
	public OilListBean(int oilID, String oilName, double price,
			String dateTime, double save, double limitMonth, double prePrice,
			double amount, double perBoxful, List<OilPriceBean> oilPrice,
			double Cost, double TodayPrice) {
		super();
		OilID = oilID;
		OilName = oilName;
		// String.valueOf gives the double's Java text form, so price 7.5 stores "7.5" and price 7
		// stores "7.0".
		Price = String.valueOf(price);
		// The parameters Cost and TodayPrice share the fields' names, so this. is needed to write
		// the fields; without it each would assign the parameter to itself.
		this.Cost = String.valueOf(Cost);
		DateTime = dateTime;
		Save = save;
		LimitMonth = limitMonth;
		this.TodayPrice = TodayPrice;
		PrePrice = prePrice;
		Amount = amount;
		PerBoxful = perBoxful;
		OilPrice = oilPrice;
	}

	@Override
	public String toString() {
		// Lists the constructor-filled values only; city_name, oil_type, coupon, code1, Saved,
		// LimitOfMonth and oil_view_count do not appear.
		return "OilListBean [OilID=" + OilID + ", OilName=" + OilName
				+ ", Price=" + Price + ", DateTime=" + DateTime + ", Save="
				+ Save + ", LimitMonth=" + LimitMonth + ", PrePrice="
				+ PrePrice + ", Amount=" + Amount + ", TodayPrice="
				+ TodayPrice + "Cost=" + Cost + ", PerBoxful=" + PerBoxful
				+ ", OilPrice=" + OilPrice + "]";
	}

}
