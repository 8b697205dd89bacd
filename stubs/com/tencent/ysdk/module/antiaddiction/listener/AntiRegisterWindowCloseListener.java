// Stand-in for the YSDK sign-in service: the real-name window listener type (never called by the local sign-in).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
}
