/*
 * Declares the app's custom C2D_MESSAGE permission name as a string constant that other code can
 * reference.
 */
package com.cyvivo.numbers;

@SuppressWarnings({"AlibabaRemoveCommentedCode", "AlibabaConstantFieldShouldBeUpperCase"})
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvivo.numbers.permission.C2D_MESSAGE";

    }
}
