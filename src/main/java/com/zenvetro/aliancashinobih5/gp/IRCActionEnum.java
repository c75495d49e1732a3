/*
 * Integer codes for login, account-switch, reload, payment and share outcomes; the values are not
 * contiguous, so 4 and 9 to 12 are unassigned here.
 */
package com.zenvetro.aliancashinobih5.gp;

public interface IRCActionEnum {
    public static final int ACTION_ACCOUNT_SWITCH = 5;
    public static final int ACTION_GAME_RELOAD = 6;
    public static final int ACTION_LOGIN_SUCCESS = 3;
    public static final int ACTION_PAY_FAIL = 8;
    public static final int ACTION_PAY_SUCCESS = 7;
    public static final int ACTION_SHARE_FAIL = 14;
    public static final int ACTION_SHARE_SUCCESS = 13;
}
