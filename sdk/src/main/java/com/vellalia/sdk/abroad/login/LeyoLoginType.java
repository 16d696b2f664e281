/*
 * Login type codes as distinct bit values: 1, 2 and 4.
 */
package com.vellalia.sdk.abroad.login;

public class LeyoLoginType {

    public static final int Tourist = 1;
    public static final int Facebook = 1 << 1;
    public static final int Google = 1 << 2;

}
