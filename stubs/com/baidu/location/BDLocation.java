// A stand-in of the Baidu LBS location SDK, written from the app's calls.
package com.baidu.location;

public class BDLocation {

	private final String province;

	/** province null: a "no location" result */
	BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
