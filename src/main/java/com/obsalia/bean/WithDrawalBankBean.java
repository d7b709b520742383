/*
 * Holds one withdrawal bank entry: an int BankId and strings for branch, settlement type, bank,
 * settlement account, banklistcode and tixiancardid, plus a SlideView reference. Every instance
 * field is public, and all but tixiancardid also have a getter and setter.
 */
package com.obsalia.bean;

import com.obsalia.view.SlideView;

import java.io.Serializable;

public class WithDrawalBankBean implements Serializable {
	private static final long serialVersionUID = -6136553755523247229L;
	public int BankId;
	public String SignatoryBankBranch;
	public String SettlementType;
	public String SignatoryBank;

	public String banklistcode;

	public String getBanklistcode() {
		return banklistcode;
	}

	public void setBanklistcode(String banklistcode) {
		this.banklistcode = banklistcode;
	}

	public String tixiancardid;

	/**
	 * slideView is not transient, so when the bean is serialized a non-null slideView is written
	 * with it and must itself be Serializable.
	 */
	public SlideView slideView;

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	public String SettlementAccount;

	public String getSettlementType() {
		return SettlementType;
	}

	public void setSettlementType(String settlementType) {
		SettlementType = settlementType;
	}

	public int getBankId() {
		return BankId;
	}

	public void setBankId(int bankId) {
		BankId = bankId;
	}

	public String getSignatoryBankBranch() {
		return SignatoryBankBranch;
	}

	public void setSignatoryBankBranch(String signatoryBankBranch) {
		SignatoryBankBranch = signatoryBankBranch;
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
	 * Leaves BankId at 0 and every reference null.
	 */
	public WithDrawalBankBean() {
		super();
	}

	/**
	 * Sets the five bank fields; banklistcode, tixiancardid and slideView stay null.
	 */
	public WithDrawalBankBean(int bankId, String signatoryBankBranch,
			String settlementType, String signatoryBank, String settlementAccount) {
		super();
		BankId = bankId;
		SignatoryBankBranch = signatoryBankBranch;
		SettlementType = settlementType;
		SignatoryBank = signatoryBank;
		SettlementAccount = settlementAccount;
	}

}
