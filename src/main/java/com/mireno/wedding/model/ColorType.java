/*
 * Field holder for one color type; toString prints tid, type and both names, leaving out the icon,
 * picture, order and createtime.
 */
package com.mireno.wedding.model;

public class ColorType {
	public String tid;
	public String type;
	public String cnName;
	public String enName;
	public String ico;
	public String pic;
	public String order;
	public String createtime;


	@Override
	public String toString() {
		return "[" + tid + ", " + type + ", " + cnName + ", " + enName + "]";
	}
}
