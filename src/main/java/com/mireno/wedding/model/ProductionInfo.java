/*
 * Holder for one production: its picture count, price, name, id and two lists of image addresses,
 * read and written through getters and setters. The string fields start empty, while both lists
 * start null until they are set.
 */
package com.mireno.wedding.model;

import java.util.List;

public class ProductionInfo {
	private String picCount="";
	private String price="";
	private String name="";
	private List<String> imageUrlLIst;
	/**
	 * This field has package access, unlike the other fields, so classes in this package can reach
	 * it without the accessor.
	 */
	List<String> imageShowUrlLIst;
	private String oid="";
	
	public List<String> getImageShowUrlLIst() {
		return imageShowUrlLIst;
	}
	public void setImageShowUrlLIst(List<String> imageShowUrlLIst) {
		this.imageShowUrlLIst = imageShowUrlLIst;
	}
	public String getPicCount() {
		return picCount;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<String> getImageUrlList() {
		return imageUrlLIst;
	}
	public void setImageUrlList(List<String> imageUrlLIst) {
		this.imageUrlLIst = imageUrlLIst;
	}
	
}
