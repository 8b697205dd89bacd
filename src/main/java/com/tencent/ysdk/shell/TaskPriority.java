/*
 * Four priority levels declared from LOW to URGENT, so the ordinal rises with priority.
 */
package com.tencent.ysdk.shell;

 public enum TaskPriority {
	LOW,
	NORMAL,
	HIGH,
	URGENT,
}
