/*
 * Holds one card's values as strings behind getter and setter pairs, and toString prints all seven
 * of them. Every field starts as "", so a getter returns null only after its setter has been
 * handed null.
 */
package com.obsalia.bean;

//会员卡信息 
public class CardInfoBean {
	private static final long serialVersionUID = -6136553755523247229L;
	/**
	 * The first five fields are package-private, so classes in this package such as CardListBean
	 * read them directly; cardNoString and CardNo are separate values.
	 */
	String cardNoString = "";
	String CardNo = "";
	String SettlementMode = "";
	String IsApplied = "";
	String IsActived = "";
	private String Phone = "";
	private String CardType = "";

	public String getCardNoString() {
		return cardNoString;
	}

	public void setCardNoString(String cardNoString) {
		this.cardNoString = cardNoString;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getSettlementMode() {
		return SettlementMode;
	}

	public void setSettlementMode(String settlementMode) {
		SettlementMode = settlementMode;
	}

	public String getIsApplied() {
		return IsApplied;
	}

	public void setIsApplied(String isApplied) {
		IsApplied = isApplied;
	}

	public String getIsActived() {
		return IsActived;
	}

	public void setIsActived(String isActived) {
		IsActived = isActived;
	}

	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	@Override
	public String toString() {
		return "CardInfoBean [cardNoString=" + cardNoString + ", CardNo="
				+ CardNo + ", SettlementMode=" + SettlementMode
				+ ", IsApplied=" + IsApplied + ", IsActived=" + IsActived
				+ ", Phone=" + Phone + ", CardType=" + CardType + "]";
	}

}
