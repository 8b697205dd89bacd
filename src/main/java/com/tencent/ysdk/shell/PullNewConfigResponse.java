/*
 * Holds the result of a pull-config request: onResponse keeps the raw ConfigJson, lets
 * BaseResponse.parse set resultCode, and on code 0 extracts the sdk_conf object from data for
 * getSdkConf.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class PullNewConfigResponse extends BaseResponse {
    /**
     * Stays null unless a successful response has a data object whose sdk_conf member is itself an
     * object.
     */
    private JSONObject sdkConf;
    private ConfigJson response;

    public PullNewConfigResponse() {
    }

    public JSONObject getSdkConf() {
        return this.sdkConf;
    }

    @Override
    public void onResponse(ConfigJson response) {
        // Stored before the result code is checked, so getResponse also returns failed responses.
        this.response = response;
        super.parse(response);
        if (this.resultCode == 0) {
            this.parseSdkConf(response);
        } else {
            Logger3.d("YSDK_RSP", "PullNewConfigResponse failed: " + response.toString());
        }

    }

    private void parseSdkConf(ConfigJson response) {
        if (response != null && response.has("data")) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return;
            }

            if (!data.has("sdk_conf")) {
                return;
            }

            this.sdkConf = data.optJSONObject("sdk_conf");
        }

    }

    public ConfigJson getResponse() {
        return this.response;
    }
}
