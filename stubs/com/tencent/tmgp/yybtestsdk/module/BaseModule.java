// Stand-in for the YSDK demo glue: a demo function module (a type only).
package com.tencent.tmgp.yybtestsdk.module;

public class BaseModule {
}
