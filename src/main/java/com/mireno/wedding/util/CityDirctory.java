/*
 * Loads the bundled "area.plist" asset, a plist array of dictionaries, into an Area array in file
 * order. Each Area holds its entry's "state" string as the province and its "id" string as the
 * province id. Any failure, such as a missing asset, an entry of another type or a missing key, is
 * printed and yields null rather than a partial array.
 */
package com.mireno.wedding.util;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.mireno.wedding.model.Area;

public class CityDirctory {
	 public static Area[] readProvince(Context context) {
	        NSArray arr;
	        try {
	            arr = (NSArray) PropertyListParser.parse(context.getAssets().open("area.plist"));
	            Area[] items = new Area[arr.count()];
	            for (int i = 0; i < arr.count(); i++) {
	            	Area area = new Area();
	            	NSDictionary areaDic = (NSDictionary) arr.objectAtIndex(i);
		            NSString nsProvince = (NSString) areaDic.objectForKey("state");
		            NSString nsProvinceId = (NSString) areaDic.objectForKey("id");
		            area.setProvince(nsProvince.getContent());
		            area.setProvinceId(nsProvinceId.getContent());
	                items[i] = area;
	            }
	            return items;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
}
