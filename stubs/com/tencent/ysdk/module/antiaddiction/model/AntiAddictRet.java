// Stand-in for the YSDK sign-in service: the anti-addiction result (never raised by the local sign-in).
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
}
