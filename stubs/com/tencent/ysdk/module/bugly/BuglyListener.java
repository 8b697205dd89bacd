// Stand-in for the YSDK sign-in service: the crash report listener type (never called).
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
