/*
 * Holds a user account's credentials, contact and company details and two integer flags as public
 * fields, and renders them as JSON text in toString.
 */
package com.mm.android.solution.ddns;

import org.json.JSONException;
import org.json.JSONObject;

public class DDNSUser {
	public String userName;
	public String password;
	public String realName;
	public int country;// 地区ID
	public String companyName;
	public String companyAddress;
	public String phone;
	public int isSendEmail;
	public int enableStat;
	

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null string field is left out of the output, because put with a null value removes
			// the key.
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
			// On failure the stack trace is printed and the keys added so far are still returned.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
