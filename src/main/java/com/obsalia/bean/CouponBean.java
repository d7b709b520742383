/*
 * Plain coupon record. Its public fields are assigned directly and read back through getters.
 * Every value except id is kept as a String, so callers parse amounts and times themselves.
 */
package com.obsalia.bean;

/**
 * 优惠券。字段由 CouponActivity 直接赋值；code 是接口返回码。
 */
public class CouponBean {
	public String code;
	public int id;
	// 1、2 为券的类型
	public String coupon_type;
	public String Amount;
	// 到期时间，秒
	public String ExpiryTime;
	// 满多少元可用，"0" 表示无门槛
	public String Remark;
	// "1" 为可用
	public String Status;

	public int getId() {
		return id;
	}

	public String getStatus() {
		return Status;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public String getRemark() {
		return Remark;
	}

	public String getAmount() {
		return Amount;
	}

	public String getExpiryTime() {
		return ExpiryTime;
	}
}
