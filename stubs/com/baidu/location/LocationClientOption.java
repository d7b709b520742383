// A stand-in of the Baidu LBS location SDK, written from the app's calls.
package com.baidu.location;

public class LocationClientOption {

	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
