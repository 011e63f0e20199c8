/*
 * Gives out the shared UserInfoSingle only while DE.isLogin() returns true; otherwise callers get
 * null and must check for it.
 */
package com.talrilio.edu;

import com.talrilio.edu.engine.DE;
import com.talrilio.edu.single.UserInfoSingle;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * 已登录时为当前用户信息，否则为 null
     */
    public UserInfoSingle getUserInfo() {
        return DE.isLogin() ? UserInfoSingle.getInstance() : null;
    }
}
