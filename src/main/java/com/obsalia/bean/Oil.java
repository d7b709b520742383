/*
 * Groups one province's name and code with a list of OilList entries; the list is null until
 * setList is called, and getList hands back that same list.
 */
package com.obsalia.bean;

import java.util.List;

public class Oil {
	private String ProviceName;
	private String ProviceCode;
	private List<OilList> list;

	public String getProviceName() {
		return ProviceName;
	}

	public void setProviceName(String proviceName) {
		this.ProviceName = proviceName;
	}

	public String getProviceCode() {
		return ProviceCode;
	}

	public void setProviceCode(String proviceCode) {
		this.ProviceCode = proviceCode;
	}

	public List<OilList> getList() {
		return list;
	}

	public void setList(List<OilList> list) {
		this.list = list;
	}

}
