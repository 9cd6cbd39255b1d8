/*
 * End-to-end tests of EasyWord.write. fill serializes a template built in code, runs write on it
 * and parses the output, and the tests then read text, rows and pictures back. They cover
 * placeholders split over runs, bookmarks over text and empty bookmarks, pictures from bytes and
 * Base64, repeated table rows and nested lists, a picture that cannot be read, and an extra
 * handler added to the shared default list.
 */
package com.pririlia.easyword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pririlia.easyword.anchor.BookmarkAnchor;
import com.pririlia.easyword.annotation.WordProperty;
import com.pririlia.easyword.constants.DefaultHandles;
import com.pririlia.easyword.converters.PictureConverter;
import com.pririlia.easyword.handle.AnchorHandle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;

class EasyWordTest
{
    /**
     * logo is a byte array, so AutoConverter makes it a picture; stamp is a String, and only the
     * annotation makes it a picture read from Base64.
     */
    static class Pictures
    {
        byte[] logo;

        @WordProperty(converter = PictureConverter.class)
        String stamp;
    }

    @Test
    void placeholdersGetValues() throws IOException
    {
        XWPFDocument template = new XWPFDocument();
        XWPFParagraph paragraph = template.createParagraph();
        paragraph.createRun().setText("Hi ${na");
        // The placeholder "${name}" is split over two runs, so this checks matching on the joined
        // paragraph text.
        paragraph.createRun().setText("me}, ${lines} [${none}] ${missing}.");
        Map<String, Object> data = new HashMap<>();
        data.put("name", "Tom");
        data.put("lines", "a\nb");
        data.put("none", null);

        // A null value writes nothing, and "${missing}" disappears because placeholder text is
        // removed when it is found. The expected text shows how the value "a\nb" is read back.
        assertEquals("Hi Tom, a\nb\n [] .", fill(template, data).getParagraphs().get(0).getText());
    }

    @Test
    void bookmarksGetValues() throws IOException
    {
        XWPFDocument template = new XWPFDocument();
        XWPFParagraph paragraph = template.createParagraph();
        Templates.bookmark(paragraph, "over", "old");
        Templates.bookmark(paragraph, "empty", null);

        // The bookmark over "old" gets "new", and the empty bookmark gets "inside".
        XWPFDocument filled = fill(template, Map.of("over", "new", "empty", "inside"));

        assertEquals("newinside", filled.getParagraphs().get(0).getText());
        // Searching the output again shows that the value written into the empty bookmark lies
        // inside that bookmark.
        assertEquals("inside", new BookmarkAnchor().getAnchorContexts(filled).get(1).getRuns().get(0).text());
    }

    @Test
    void picturesGoInAtPlaceholderAndBookmark() throws IOException
    {
        XWPFDocument template = new XWPFDocument();
        template.createParagraph().createRun().setText("${logo}");
        Templates.bookmark(template.createParagraph(), "stamp", "old");
        Pictures pictures = new Pictures();
        pictures.logo = png(190);
        pictures.stamp = Base64.getEncoder().encodeToString(png(38));

        // The expected widths scale both images by the same factor: 190 px gives 100 and 38 px
        // gives 20.
        XWPFDocument filled = fill(template, pictures);

        List<XWPFPicture> logo = filled.getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures();
        List<XWPFPicture> stamp = filled.getParagraphs().get(1).getRuns().get(0).getEmbeddedPictures();
        assertEquals(100.0, logo.get(0).getWidth(), 0.01);
        assertEquals(20.0, stamp.get(0).getWidth(), 0.01);
        // The old text under the stamp bookmark is gone, and only the picture remains.
        assertEquals("", filled.getParagraphs().get(1).getText());
    }

    @Test
    void unreadablePictureIsRefused()
    {
        XWPFDocument template = new XWPFDocument();
        template.createParagraph().createRun().setText("${logo}");
        Pictures pictures = new Pictures();
        pictures.logo = new byte[] {1, 2, 3};

        // Three bytes that are no image make the picture write fail with this message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> fill(template, pictures));
        assertEquals("插入图片异常", e.getMessage());
    }

    @Test
    void listsRepeatTableRowsAndNestedLists() throws IOException
    {
        XWPFDocument template = new XWPFDocument();
        XWPFTable table = template.createTable(2, 2);
        table.getRow(1).getCell(0).setText("${rows_name}");
        table.getRow(1).getCell(1).setText("${rows_note}");
        // The bookmark spans row 1, so BookmarkAnchor resolves it to the whole row, which is
        // repeated once per item.
        Templates.rowBookmark(table.getRow(1), "rows");
        XWPFParagraph order = template.createParagraph();
        BigInteger orders = Templates.start(order, "orders");
        order.createRun().setText("Order ${orders_no}:");
        XWPFParagraph lines = template.createParagraph();
        // The nested bookmark is named parent key + "_" + item key, which is how findChildren
        // pairs "orders_lines" with the "lines" list of each order.
        Templates.bookmark(lines, "orders_lines", "${orders_lines_sku};");
        Templates.end(lines, orders);
        // The second row lacks "note" and the third order lacks "lines", so the expected output
        // shows an empty cell and an empty lines paragraph.
        Map<String, Object> data = Map.of(
                "rows", List.of(Map.of("name", "a", "note", "x"), Map.of("name", "b")),
                "orders", List.of(
                        Map.of("no", 1, "lines", List.of(Map.of("sku", "A"), Map.of("sku", "B"))),
                        Map.of("no", 2, "lines", List.of(Map.of("sku", "C"))),
                        Map.of("no", 3)));

        XWPFDocument filled = fill(template, data);

        XWPFTable rows = filled.getTables().get(0);
        assertEquals(List.of("a", "x", "b", ""), List.of(rows.getRow(1).getCell(0).getText(), rows.getRow(1).getCell(1).getText(),
                rows.getRow(2).getCell(0).getText(), rows.getRow(2).getCell(1).getText()));
        // The header row plus one row per item gives 3 rows.
        assertEquals(3, rows.getRows().size());
        // getParagraphs lists only body paragraphs, so the table's cell text is not part of this
        // list.
        assertEquals(List.of("Order 1:", "A;B;", "Order 2:", "C;", "Order 3:", ""), filled.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.toList()));
    }

    @Test
    void addedHandleIsCalledForEveryAnchor() throws IOException
    {
        XWPFDocument template = new XWPFDocument();
        template.createParagraph().createRun().setText("${a}");
        Templates.bookmark(template.createParagraph(), "b", null);
        List<String> keys = new ArrayList<>();
        AnchorHandle handle = (anchorContext, writeData) -> keys.add(anchorContext.getKey() + "=" + writeData.getStringValue());
        // The handler list is static and shared, so the added handler is removed in finally to
        // keep it out of other tests.
        DefaultHandles.getDefaultHandles().add(handle);
        try
        {
            fill(template, Map.of("a", "1", "b", "2"));
        }
        finally
        {
            DefaultHandles.getDefaultHandles().remove(handle);
        }
        // "a" comes before "b" because write collects placeholder contexts before bookmark
        // contexts.
        assertEquals(List.of("a=1", "b=2"), keys);
    }

    private static XWPFDocument fill(XWPFDocument template, Object data) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        template.write(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EasyWord.write(new ByteArrayInputStream(buffer.toByteArray()), data, out);
        return new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * A black PNG of the given width and 10 pixels high.
     */
    private static byte[] png(int width) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
