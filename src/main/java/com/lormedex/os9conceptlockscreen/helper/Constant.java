/*
 * Holds the three distinct call codes that choose which step of a passcode change ChangePasscode
 * performs.
 */
package com.lormedex.os9conceptlockscreen.helper;

/**
 * The call codes ChangePasscode is opened with, under the extra
 * "com.example.administrator.os9conceptlockscreen.PASSCODE".
 */
public class Constant {

    public static final int GET_NEW_PASSCODE = 0;
    public static final int OLD_PASSCODE = 1;
    public static final int CONFIRM_NEW_PASSCODE = 2;
}
