/*
 * Runnable base whose params and callback are set before it runs; subclasses deliver an integer
 * outcome through onResult.
 */
package com.tencent.ysdk.shell;

public abstract class AsyncCallbackTask implements Runnable {
	protected TaskCallback callback;
	protected TaskParams params;

	public void setParams(TaskParams params) {
		this.params = params;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public abstract void onResult(int i);
}
