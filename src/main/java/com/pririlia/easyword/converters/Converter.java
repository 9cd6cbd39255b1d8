package com.pririlia.easyword.converters;

import com.pririlia.easyword.model.WriteData;

/**
 * 对象转换器
 *
 */
public interface Converter
{
    /**
     * 转换为WriteData
     *
     * @param key 键
     * @param obj 数据
     * @return WriteData
     */
    WriteData convertToWriteData(String key, Object obj);
}
