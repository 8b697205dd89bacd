/*
 * Parses a server reply for a timing check into a trace id, a list of SingleInstructionModel
 * entries and a duration, which callers read through the getters once parseResponse has run.
 * Common fields go through parseCommon first, and the specific fields are read only when ret is 0
 * afterwards.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JudgeTimingResponse extends BaseResponse {
    private int duration;
    private String traceId;
    private List instructions;

    public JudgeTimingResponse() {
    }

    /**
     * Returns null, not an empty list, when parsing was skipped or the reply had no instructions.
     */
    public List getInstructions() {
        return this.instructions;
    }

    @Override
    public void parseResponse(ConfigJson jsonData) {
        DebugLogger.getInstance().log("返回数据: " + jsonData.toString());

        super.parseCommon(jsonData);
        if (this.ret == 0) {
            try {
                if (jsonData.has("traceId")) {
                    this.traceId = jsonData.optString("traceId");
                }

                if (jsonData.has("context")) {
                    jsonData.optString("context");
                }

                if (jsonData.has("instructions")) {
                    JSONArray instructionsArray = jsonData.getJSONArray("instructions");
                    // An empty array leaves instructions null, so a missing array and an empty one
                    // look the same to callers.
                    if (instructionsArray.length() > 0) {
                        this.instructions = new ArrayList();

                        for(int i = 0; i < instructionsArray.length(); ++i) {
                            SingleInstructionModel singleInstructionModel = new SingleInstructionModel(instructionsArray.getJSONObject(i));
                            this.instructions.add(singleInstructionModel);
                        }
                    }
                }

                if (jsonData.has("duration")) {
                    this.duration = jsonData.optInt("duration");
                }
            } catch (JSONException e) {
                Logger3.error("JudgeTimingResponse parse json error");
            }
        }

    }

    public int getDuration() {
        return this.duration;
    }

    public String getTraceId() {
        return this.traceId;
    }
}
