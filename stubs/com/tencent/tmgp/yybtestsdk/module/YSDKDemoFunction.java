// Stand-in for the YSDK demo glue: a demo function entry (a type only).
package com.tencent.tmgp.yybtestsdk.module;

public class YSDKDemoFunction {
}
