package com.dalsatro.legendcommon.entity;

/**
 * describe:用于测试阶段的数据抽象类
 */
public interface TestResultBean {
}
