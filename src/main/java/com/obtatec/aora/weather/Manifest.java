/*
 * Holds the app's custom permission name as a string constant.
 */
package com.obtatec.aora.weather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jinli.c2u.permission.C2D_MESSAGE";
    }
}
