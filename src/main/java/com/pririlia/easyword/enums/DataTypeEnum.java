package com.pririlia.easyword.enums;

/**
 * 数据类型
 *
 */
public enum DataTypeEnum
{
    /**
     * 字符串/占位符
     */
    STRING,

    /**
     * 图片
     */
    PICTURE,

    /**
     * 列表
     */
    LIST;
}
