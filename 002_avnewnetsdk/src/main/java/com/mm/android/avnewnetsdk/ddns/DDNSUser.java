/*
 * Holds the account fields for registration, and its toString turns them into a JSON object
 * string, which DDNSHelper.userRegister sends as the gsonStr property.
 */
package com.mm.android.avnewnetsdk.ddns;

import org.json.JSONException;
import org.json.JSONObject;

public class DDNSUser{
	public String userName;
	public String password;
	public String realName;
	public int country;
	public String companyName;
	public String companyAddress;
	public String phone;
	public int isSendEmail;
	public int enableStat;
	/**
	 * String fields that are null are left out of the JSON, because org.json's put with a null
	 * value removes the key. If a JSONException occurs, the fields added so far are still
	 * returned.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("userName", userName);
			jsonObject.put("password", password);
			jsonObject.put("realName", realName);
			jsonObject.put("country", country);
			jsonObject.put("companyName", companyName);
			jsonObject.put("companyAddress", companyAddress);
			jsonObject.put("phone", phone);
			jsonObject.put("isSendEmail", isSendEmail);
			jsonObject.put("enableStat", enableStat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
