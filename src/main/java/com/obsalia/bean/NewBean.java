/*
 * Flat value holder with no constructor of its own, so every String starts null and every int
 * zero. Its fields fall into message-style values (id, token, code, message, status, title,
 * content, date-time, content type), account flags kept as strings, and price and sum values kept
 * as strings. Every field but slideView is public and also has a getter and setter on that same
 * field.
 */
package com.obsalia.bean;

import com.obsalia.view.SlideView;

public class NewBean {
	public int newid;
	public String newToken;
	public String newcode;
	public String newMessage;
	public int newstatus;
	public String newtitle;
	public String newcontent;
	public String newdatetime;
	public int newcontentType;

	/**
	 * BankId, islocked and issetbankpassword are stored as strings, so any numeric or yes/no
	 * meaning is left to the code that reads them.
	 */
	public String BankId;

	public String islocked;

	public String issetbankpassword;

	public String getIssetbankpassword() {
		return issetbankpassword;
	}

	public void setIssetbankpassword(String issetbankpassword) {
		this.issetbankpassword = issetbankpassword;
	}

	public String getIslocked() {
		return islocked;
	}

	public void setIslocked(String islocked) {
		this.islocked = islocked;
	}

	public String getBankId() {
		return BankId;
	}

	public void setBankId(String bankId) {
		BankId = bankId;
	}

	public int getNewid() {
		return newid;
	}

	public void setNewid(int newid) {
		this.newid = newid;
	}

	public String getNewToken() {
		return newToken;
	}

	public void setNewToken(String newToken) {
		this.newToken = newToken;
	}

	public String getNewcode() {
		return newcode;
	}

	public void setNewcode(String newcode) {
		this.newcode = newcode;
	}

	public String getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(String newMessage) {
		this.newMessage = newMessage;
	}

	public int getNewstatus() {
		return newstatus;
	}

	public void setNewstatus(int newstatus) {
		this.newstatus = newstatus;
	}

	public String getNewtitle() {
		return newtitle;
	}

	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}

	public String getNewcontent() {
		return newcontent;
	}

	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}

	public String getNewdatetime() {
		return newdatetime;
	}

	public void setNewdatetime(String newdatetime) {
		this.newdatetime = newdatetime;
	}

	public int getNewcontentType() {
		return newcontentType;
	}

	public void setNewcontentType(int newcontentType) {
		this.newcontentType = newcontentType;
	}

	/**
	 * From here each field is declared just above its getter and setter; phone through sum are all
	 * strings, so any arithmetic on them needs parsing first.
	 */
	public String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String surplus;

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String all_price;

	public String getAll_price() {
		return all_price;
	}

	public void setAll_price(String all_price) {
		this.all_price = all_price;
	}

	public String oli_price;

	public String getOli_price() {
		return oli_price;
	}

	public void setOli_price(String oli_price) {
		this.oli_price = oli_price;
	}

	public String oil_code;

	public String getOil_code() {
		return oil_code;
	}

	public void setOil_code(String oil_code) {
		this.oil_code = oil_code;
	}

	public String coupon_sum;

	public String getCoupon_sum() {
		return coupon_sum;
	}

	public void setCoupon_sum(String coupon_sum) {
		this.coupon_sum = coupon_sum;
	}

	public String sum;

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	/**
	 * slideView has no accessor and nothing in this class sets it; it stays null until assigned
	 * directly.
	 */
	public SlideView slideView;

}
