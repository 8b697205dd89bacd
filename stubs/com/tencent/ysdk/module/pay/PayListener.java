// Stand-in for the YSDK sign-in service: the payment listener type (the game has no payment).
package com.tencent.ysdk.module.pay;

public interface PayListener {
}
