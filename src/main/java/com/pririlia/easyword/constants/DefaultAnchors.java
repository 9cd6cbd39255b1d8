package com.pririlia.easyword.constants;

import com.pririlia.easyword.anchor.Anchor;
import com.pririlia.easyword.anchor.BookmarkAnchor;
import com.pririlia.easyword.anchor.PlaceholderAnchor;

/**
 * 默认锚点列表
 *
 */
public class DefaultAnchors
{
    /**
     * 书签锚点
     */
    public final static Anchor BOOKMARK_ANCHOR = new BookmarkAnchor();

    /**
     * 占位锚点
     */
    public final static Anchor PLACEHOLDER_ANCHOR = new PlaceholderAnchor();
}
