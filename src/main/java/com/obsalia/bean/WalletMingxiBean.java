/*
 * Holds one wallet detail row: a private int id with accessors, and public strings for amount,
 * payment time, source, bank, settlement account, direction and walldetaicode. Instances are
 * Serializable, and every string starts null.
 */
package com.obsalia.bean;

import java.io.Serializable;

public class WalletMingxiBean implements Serializable {
	private static final long serialVersionUID = -6136553755523247229L;
	private int id;
	public String Amount;
	public String PaymentTime;
	public String BuyFrom;
	public String SignatoryBank;
	public String SettlementAccount;

	public String Direction;

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String direction) {
		this.Direction = direction;
	}

	public String walldetaicode;

	public String getWalldetaicode() {
		return walldetaicode;
	}

	public void setWalldetaicode(String walldetaicode) {
		this.walldetaicode = walldetaicode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getPaymentTime() {
		return PaymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		PaymentTime = paymentTime;
	}

	public String getBuyFrom() {
		return BuyFrom;
	}

	public void setBuyFrom(String buyFrom) {
		BuyFrom = buyFrom;
	}

	public String getSignatoryBank() {
		return SignatoryBank;
	}

	public void setSignatoryBank(String signatoryBank) {
		SignatoryBank = signatoryBank;
	}

	public String getSettlementAccount() {
		return SettlementAccount;
	}

	public void setSettlementAccount(String settlementAccount) {
		SettlementAccount = settlementAccount;
	}

	/**
	 * Leaves id at 0 and all strings null.
	 */
	public WalletMingxiBean() {
		super();
	}

	/**
	 * Sets id and the five strings after it. The int Direction parameter shares the field's name
	 * but is not stored, so the Direction field, like walldetaicode, stays null until setDirection
	 * or a direct write.
	 */
	public WalletMingxiBean(int id, String amount, String paymentTime,
			String buyFrom, String signatoryBank, String settlementAccount,
			int Direction) {
		super();
		this.id = id;
		Amount = amount;
		PaymentTime = paymentTime;
		BuyFrom = buyFrom;
		SignatoryBank = signatoryBank;
		SettlementAccount = settlementAccount;
	}

}
