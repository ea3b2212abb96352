package com.dorratra.utils;

/**
 * The longest input each camera field takes.
 */
public class InputStringLenDef {
    public static final int D_MaxInput_ViewPassword = 15;
    public static final int D_MaxInput_SuperUserName = 20;
    public static final int D_MaxInput_SuperUserPwd = 20;
    // the camera keeps the notice name in 44 bytes and the e-mail address in 65, each ending in a zero
    public static final int D_MaxInput_NoticeInfoName = 43;
    public static final int D_MaxInput_EmailTo = 64;
}
