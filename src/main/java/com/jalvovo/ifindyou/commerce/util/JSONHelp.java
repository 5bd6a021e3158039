package com.jalvovo.ifindyou.commerce.util;

import com.jalvovo.ifindyou.commerce.entity.ServiceTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONHelp {

	/**
	 * 解析 getServiceType 的返回：[{"name":"保洁"},{"name":"搬家"}]
	 */
	public static List<ServiceTypeInfo> getServiceTypes(String json) throws JSONException {
		List<ServiceTypeInfo> infos = new ArrayList<ServiceTypeInfo>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			infos.add(new ServiceTypeInfo(array.getJSONObject(i).getString("name")));
		}
		return infos;
	}
}
