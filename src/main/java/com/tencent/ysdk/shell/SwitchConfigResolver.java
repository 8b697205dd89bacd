/*
 * Receives an array of switch config objects and hands each one, in array order, to the
 * ConfigManager singleton through updateConfig.
 */
package com.tencent.ysdk.shell;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConfigResolver implements SwitchConfigCallback {
    @Override
    public void resolve(@NonNull JSONArray jsonArray) {
        try {
            this.parseConfigArray(jsonArray);
        } catch (Exception e) {
            Logger3.warn("YSDKSwitchConfigResolver", "resolve fail " + e.getMessage());
        }

    }

    private void applyConfig(JSONObject jsonData) {
        if (jsonData != null) {
            ConfigManager.getInstance().updateConfig(jsonData);
        }
    }

    private void parseConfigArray(JSONArray jsonArray) throws JSONException {
        // A null array is ignored without logging.
        if (jsonArray != null) {
            Logger3.debug("YSDKSwitchConfigResolver", "jsonArray:" + jsonArray);

            for(int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                this.applyConfig(jsonData);
            }
        }

    }
}
