package com.pririlia.easyword.anchor;

import com.pririlia.easyword.model.AnchorContext;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 锚点
 *
 */
public interface Anchor
{
    /**
     * 查找文档中该类锚点的上下文，按文档顺序排列
     *
     * @param document 文档
     * @return 锚点上下文列表
     */
    List<AnchorContext> getAnchorContexts(XWPFDocument document);
}
