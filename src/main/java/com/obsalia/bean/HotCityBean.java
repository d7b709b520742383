/*
 * Holds a hot city's id and name as strings, with one getter and one setter for each.
 */
package com.obsalia.bean;

/**
 * 热门城市。
 */
public class HotCityBean {
	private String CityID;
	private String CityName;

	public String getCityID() {
		return CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
}
