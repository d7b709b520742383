/*
 * Holds one settlement record: a private int id with accessors, and public strings for status,
 * amount, time, image URL, settlement id, voice amount and settlementcode, each also reachable
 * through a getter and setter. Instances are Serializable.
 */
package com.obsalia.bean;

import java.io.Serializable;

public class SettlementBean implements Serializable {
	private static final long serialVersionUID = -6136553755523247229L;
	private int id;
	public String Status;
	public String Amount;
	public String Time;

	public String imgurl;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String settlementId;

	public String getSettlementId() {
		return settlementId;
	}

	public void setSettlementId(String settlementId) {
		this.settlementId = settlementId;
	}

	public String voice_Amount;

	public String getVoice_Amount() {
		return voice_Amount;
	}

	public void setVoice_Amount(String voice_Amount) {
		this.voice_Amount = voice_Amount;
	}

	public String settlementcode;

	public String getSettlementcode() {
		return settlementcode;
	}

	public void setSettlementcode(String settlementcode) {
		this.settlementcode = settlementcode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	/**
	 * Leaves id at 0 and every string null.
	 */
	public SettlementBean() {
		super();
	}

	/**
	 * Sets id, Status, Amount and Time only; imgurl, settlementId, voice_Amount and settlementcode
	 * stay null until their setters run.
	 */
	public SettlementBean(int id, String status, String amount, String time) {
		super();
		this.id = id;
		Status = status;
		Amount = amount;
		Time = time;
	}

}
