/*
 * Defines the C2D_MESSAGE permission name as a string constant that other code can refer to.
 */
package com.sellavio.cn001;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sellavio.cn001.permission.C2D_MESSAGE";
    }
}
