/*
 * Field annotation kept at runtime, so reflection code can read canUpload, which is true unless
 * set, and decide per field whether that field is uploaded.
 */
package com.dalsatro.legendcommon.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记字段是否可上传
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface UploadHistory {

    boolean canUpload() default true;
}
