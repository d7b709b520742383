/*
 * Holds a city name, its sort letters and iid as public strings, initially null.
 */
package com.obsalia.bean;

public class AllCityBean {
	
	public String cityName;
	public String sortLetters;

	public String iid;
}
