package com.pririlia.easyword.handle;

import com.pririlia.easyword.model.AnchorContext;
import com.pririlia.easyword.model.WriteData;

/**
 * 锚点处理器
 *
 */
public interface AnchorHandle
{
    /**
     * 处理器功能
     *
     * @param anchorContext 锚点上下文
     * @param writeData     写入数据
     */
    void handle(AnchorContext anchorContext, WriteData writeData);
}
