/*
 * Holds the built-in AnchorHandle list, which holds only a WriteDataHandle; getDefaultHandles
 * returns that shared list itself, not a copy.
 */
package com.pririlia.easyword.constants;

import com.pririlia.easyword.handle.AnchorHandle;
import com.pririlia.easyword.handle.WriteDataHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认处理器列表
 *
 */
public class DefaultHandles
{
    private final static List<AnchorHandle> DEFAULT_HANDLES = new ArrayList<>();

    static
    {
        DEFAULT_HANDLES.add(new WriteDataHandle());
    }

    public static List<AnchorHandle> getDefaultHandles()
    {
        return DEFAULT_HANDLES;
    }
}
