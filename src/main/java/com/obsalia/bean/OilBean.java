/*
 * Holds amount, settled amount, balance and limitation as package-private strings that start null,
 * plus public OType and name that start as "". Every value has a getter and setter on the same
 * field.
 */
package com.obsalia.bean;

public class OilBean {
	String amount;
	String AmountSettled;
	String balance;
	String Limitation;
	/**
	 * OType and name can also be read or written directly, without the accessors.
	 */
	public String OType = "";
	public String name = "";

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmountSettled() {
		return AmountSettled;
	}

	public void setAmountSettled(String amountSettled) {
		AmountSettled = amountSettled;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLimitation() {
		return Limitation;
	}

	public void setLimitation(String limitation) {
		Limitation = limitation;
	}

	public String getOType() {
		return OType;
	}

	public void setOType(String oType) {
		OType = oType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
