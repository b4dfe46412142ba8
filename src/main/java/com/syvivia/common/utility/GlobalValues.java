/*
 * Holds one static flag, false until some code sets it.
 */
package com.syvivia.common.utility;

public class GlobalValues {
    public static boolean AccessMenu_Check;
}
