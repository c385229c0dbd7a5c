/*
 * Interface whose only member is the constant isJSONBody, implicitly static final and always
 * false.
 */
package com.dalsatro.lib.net;

/**
 * 请求管理器接口
 */
public interface IManager {
    boolean isJSONBody = false;
}
