/*
 * Serializable base for beans whose toString renders the whole object as JSON through fastjson's
 * JSON.toJSONString.
 */
package com.dalsatro.lib.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 实体Bean基类
 **/
public abstract class BaseBean implements Serializable {

    private static final long serialVersionUID = 1777796069017129599L;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
