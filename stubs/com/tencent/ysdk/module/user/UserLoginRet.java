// Stand-in for the YSDK sign-in service: the login record; ret is 0 when signed in.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
}
