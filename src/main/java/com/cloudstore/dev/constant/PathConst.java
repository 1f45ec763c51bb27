/*
 * Holds a relative release directory path, ending in a slash, for callers to resolve against a
 * base.
 */
package com.cloudstore.dev.constant;

/**
 * 路径常量
 */
public class PathConst {

    public static final String DEFAULT_CATEGORY = "cloudstore/release/";
}
