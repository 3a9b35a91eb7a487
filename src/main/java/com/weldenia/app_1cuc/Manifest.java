/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.weldenia.app_1cuc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.weldenia.app_1cuc.permission.C2D_MESSAGE";
    }
    
    
    
}
