package com.brarelia.newsappcommon;

/** The C2D_MESSAGE permission, built by appending .permission.C2D_MESSAGE
  * to the package name.
  */
public final class Manifest {
    public static final class permission {
        /**
         * Declared as a constant so it can be passed to permission checks without repeating the
         * literal string.
         */
        public static final java.lang.String C2D_MESSAGE = "com.brarelia.newsappcommon.permission.C2D_MESSAGE";
    }
}
