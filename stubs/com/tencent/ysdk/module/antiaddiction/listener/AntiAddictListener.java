// Stand-in for the YSDK sign-in service: the anti-addiction listener type (never called by the local sign-in).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiAddictListener {
}
