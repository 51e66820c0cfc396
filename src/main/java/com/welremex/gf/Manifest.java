/*
 * Holds one permission name string as a compile-time constant.
 */
package com.welremex.gf;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.welremex.gf.permission.C2D_MESSAGE";
    }
}
