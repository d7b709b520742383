/*
 * Plain pair of city id and city name, each with a getter and setter, both kept as strings.
 */
package com.obsalia.bean;

/**
 * 选过的城市（历史记录，存在 Ilike 表里）。
 */
public class History_Bean {
	private String CityId;
	private String CityName;

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}
}
