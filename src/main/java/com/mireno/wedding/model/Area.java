/*
 * Holds a province name and id; both start as empty strings, so the getters return "" until a
 * setter runs.
 */
package com.mireno.wedding.model;

public class Area  {
	private String province="";
	private String provinceid="";

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceId(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getProvinceId(){
		return provinceid;
	}

}
