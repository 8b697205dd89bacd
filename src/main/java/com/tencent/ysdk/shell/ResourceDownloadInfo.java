/*
 * Wraps one resource's url, feature flag and size, plus the app id from AppInfo, into a JSON
 * object whose "resources" array holds that single entry.
 */
package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResourceDownloadInfo {
	public String url;
	public int needFeature;
	public long size;

	public final Object toJson() {
		JSONObject result = new JSONObject();
		try {
			JSONObject resource = new JSONObject();
			resource.put("appid", AppInfo.getAppId());
			resource.put("url", url);
			resource.put("needFeature", needFeature);
			resource.put("size", size);
			JSONArray resources = new JSONArray();
			resources.put(resource);
			result.put("resources", resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
