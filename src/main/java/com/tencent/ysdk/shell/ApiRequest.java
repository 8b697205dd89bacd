/*
 * Specializes BaseRequest for channel type 2 so that every response it builds is an ApiResponse.
 */
package com.tencent.ysdk.shell;

import androidx.annotation.NonNull;

@SuppressWarnings("rawtypes")
public class ApiRequest extends BaseRequest {

	public ApiRequest(@NonNull String api, String osurl1, ResultCallback callback) {
		super(api, osurl1, callback);
	}

	@Override
	protected int getChannelType() {
		return 2;
	}

	@Override
	protected ApiResponse createResponse() {
		return new ApiResponse();
	}

    @Override
    protected ApiResponse newResponse(int resultCode, ConfigJson overSeaConfig) {
        ApiResponse result = new ApiResponse();
        result.setResult(resultCode, overSeaConfig);
        return result;
    }

}
