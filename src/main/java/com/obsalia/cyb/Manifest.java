/*
 * Holds one custom permission name string for code to reference.
 */
package com.obsalia.cyb;

/**
 * 自定义权限
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obsalia.cyb.permission.JPUSH_MESSAGE";
    }
}
