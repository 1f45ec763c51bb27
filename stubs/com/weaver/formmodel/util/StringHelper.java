package com.weaver.formmodel.util;

/**
 * Stand-in for the host's mobile-mode string helpers.
 */
public class StringHelper {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
