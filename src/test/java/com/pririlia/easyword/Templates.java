package com.pririlia.easyword;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * Builds test templates in code.
 */
public class Templates
{
    /**
     * Ids grow across all tests, so bookmarks never share an id; BookmarkAnchor pairs ends by id.
     */
    private static int nextId = 100;

    /**
     * A bookmark over the given text in the paragraph; a null text gives an empty bookmark.
     */
    public static void bookmark(XWPFParagraph paragraph, String name, String text)
    {
        BigInteger id = start(paragraph, name);
        if (text != null)
        {
            paragraph.createRun().setText(text);
        }
        end(paragraph, id);
    }

    /**
     * A bookmark from the first cell of the row to its last cell.
     */
    public static void rowBookmark(XWPFTableRow row, String name)
    {
        // Start in the first cell and end in the last cell have the row as common parent, so the
        // anchor becomes the whole row.
        BigInteger id = start(row.getCell(0).getParagraphs().get(0), name);
        end(row.getCell(row.getTableCells().size() - 1).getParagraphs().get(0), id);
    }

    /**
     * Appends a bookmark start to the paragraph and gives its id.
     */
    public static BigInteger start(XWPFParagraph paragraph, String name)
    {
        // Appended after what the paragraph already holds, so text added next falls inside the
        // bookmark.
        CTBookmark start = paragraph.getCTP().addNewBookmarkStart();
        start.setName(name);
        start.setId(BigInteger.valueOf(nextId++));
        return start.getId();
    }

    /**
     * Appends the end of the bookmark with that id to the paragraph.
     */
    public static void end(XWPFParagraph paragraph, BigInteger id)
    {
        paragraph.getCTP().addNewBookmarkEnd().setId(id);
    }
}
