/*
 * Tests the two anchor finders on templates built in code, checking keys, runs, node lists and
 * occurrence indexes. The placeholder test checks that a placeholder split over runs is emptied
 * and the text around it kept with its formatting. The bookmark tests check the runs and nodes of
 * a bookmark over text and of an empty bookmark, and that a bookmark across a row's cells resolves
 * to that row.
 */
package com.pririlia.easyword.anchor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririlia.easyword.Templates;
import com.pririlia.easyword.model.AnchorContext;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.Test;

class AnchorTest
{
    @Test
    void placeholderSplitOverRunsIsEmptiedAndKeepsTextAround()
    {
        XWPFDocument document = new XWPFDocument();
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.createRun().setText("Hello ${na");
        // The second run is bold, so the test can check that the text after the placeholder keeps
        // its formatting.
        paragraph.createRun().setBold(true);
        paragraph.getRuns().get(1).setText("me}!");
        paragraph.createRun().setText(" ${name}");

        List<AnchorContext> contexts = new PlaceholderAnchor().getAnchorContexts(document);

        assertEquals(2, contexts.size());
        AnchorContext first = contexts.get(0);
        assertEquals("name", first.getKey());
        // The two emptied runs are the first run and the copy inserted before the bold run; the
        // text around them sits in other runs.
        assertEquals(2, first.getRuns().size());
        assertTrue(first.getRuns().stream().allMatch(run -> run.text().isEmpty()));
        assertEquals("Hello ! ", paragraph.getText());
        assertTrue(paragraph.getRuns().stream().anyMatch(run -> run.text().equals("!") && run.isBold()));
        // Both placeholders have the key "name", so their indexes are 0 and 1.
        assertEquals(0, first.getKeyIndex());
        assertEquals(1, contexts.get(1).getKeyIndex());
    }

    @Test
    void bookmarkOverTextHasRunsAndEmptyOneHasNone()
    {
        XWPFDocument document = new XWPFDocument();
        XWPFParagraph paragraph = document.createParagraph();
        Templates.bookmark(paragraph, "text", "old");
        Templates.bookmark(paragraph, "empty", null);

        List<AnchorContext> contexts = new BookmarkAnchor().getAnchorContexts(document);

        assertEquals("text", contexts.get(0).getKey());
        assertEquals("old", contexts.get(0).getRuns().get(0).text());
        // Start, the run holding "old" and end are siblings in the paragraph, which gives 3 nodes.
        assertEquals(3, contexts.get(0).getNodeList().size());
        assertEquals("empty", contexts.get(1).getKey());
        assertTrue(contexts.get(1).getRuns().isEmpty());
        // An empty bookmark's nodes are only its start and end.
        assertEquals("bookmarkEnd", contexts.get(1).getNodeList().get(1).getLocalName());
        assertEquals(paragraph, contexts.get(1).getParagraph());
    }

    @Test
    void bookmarkAcrossCellsOfRowGivesThatRow()
    {
        XWPFDocument document = new XWPFDocument();
        XWPFTableRow row = document.createTable(2, 2).getRow(1);
        row.getCell(1).setText("b");
        Templates.rowBookmark(row, "rows");

        List<AnchorContext> contexts = new BookmarkAnchor().getAnchorContexts(document);

        assertEquals(1, contexts.size());
        // Start and end sit in different cells of one row, so the node list is the row's DOM node
        // alone.
        assertEquals(List.of(row.getCtRow().getDomNode()), contexts.get(0).getNodeList());
    }
}
