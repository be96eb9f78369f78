/*
 * Holder for one expert's profile and listing data, with score, prices and counts all kept as
 * strings; toString shows only user name, area, type and score.
 */
package com.mireno.wedding.model;

public class ExpertInfo {
	public String userId;
	public String userName;
	public String areaName;
	public String areaId;
	public String typeName;
	public String typeId;
	public String score;
	public String evaluationNum;
	public String minPrice;
	public String maxPrice;
	public String attentionNum;
	public String backgroundUrl;
	public String photoUrl;
	public String nickName;
	@Override
	public String toString(){
		return "["+userName+", "+areaName+", "+ typeName+", "+score+"]";
		
	}

}
