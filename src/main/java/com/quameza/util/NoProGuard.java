package com.quameza.util;

/**
 * 不被ProGuard的标记接口.
 */
public interface NoProGuard {

}
