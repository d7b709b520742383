/*
 * Holds one storage order: an int id and strings for order number, order type, amount, oil name,
 * limit and payment time, plus youhui, oil price, discount and Storagecode. Every instance field
 * is public and also has a getter and setter on that same field.
 */
package com.obsalia.bean;

public class OilStorageBean {
	private static final long serialVersionUID = -6136553755523247229L;
	public int id;
	public String OrderNo;
	public String OrderType;
	public String Amount;
	public String OilName;
	public String Limit;
	public String PaymentTime;

	public String youhui;

	public String getYouhui() {
		return youhui;
	}

	public void setYouhui(String youhui) {
		this.youhui = youhui;
	}

	public String oil_price;

	public String getOil_price() {
		return oil_price;
	}

	public void setOil_price(String oil_price) {
		this.oil_price = oil_price;
	}

	public String discount;

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String Storagecode;

	public String getStoragecode() {
		return Storagecode;
	}

	public void setStoragecode(String storagecode) {
		Storagecode = storagecode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getOilName() {
		return OilName;
	}

	public void setOilName(String oilName) {
		OilName = oilName;
	}

	public String getLimit() {
		return Limit;
	}

	public void setLimit(String limit) {
		Limit = limit;
	}

	public String getPaymentTime() {
		return PaymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		PaymentTime = paymentTime;
	}

	/**
	 * Leaves id at 0 and every string null.
	 */
	public OilStorageBean() {
		super();
	}

	/**
	 * Stores only id and OrderNo; the other four string arguments are not kept, and every other
	 * field stays null. OrderNo needs this. because the parameter has the field's name.
	 */
	public OilStorageBean(int id, String OrderNo, String Shifukuan_history,
			String Date_history, String OilNum_history, String OilCount_history) {
		super();
		this.id = id;
		this.OrderNo = OrderNo;
	}

}
