/*
 * Reads string and int values from a JSON object, falling back to an empty string or zero when a
 * key is absent or its value can't be converted.
 */
package com.privolin.web;

import org.json.JSONException;
import org.json.JSONObject;

public class serverResponseParser {

	public static String getkeyValue_Str(JSONObject jo, String key){
		String key_value = "";
		if(jo.has(key	)){
			try {
				// Surrounding whitespace is trimmed from the returned value.
				key_value = jo.getString(key).trim();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		} 
		return key_value;
				
	}
	
	
	public static int getkeyValue_Int(JSONObject jo, String key){
		int key_value = 0;
		if(jo.has(key	)){
			try {
				key_value = jo.getInt(key);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		} 
		return key_value;
				
	}
	
	
}
