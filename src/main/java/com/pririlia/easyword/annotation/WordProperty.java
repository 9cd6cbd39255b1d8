package com.pririlia.easyword.annotation;

import com.pririlia.easyword.converters.AutoConverter;
import com.pririlia.easyword.converters.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段写入属性
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WordProperty
{
    /**
     * 键，为空时使用字段名
     */
    String value() default "";

    /**
     * 转换器
     */
    Class<? extends Converter> converter() default AutoConverter.class;
}
