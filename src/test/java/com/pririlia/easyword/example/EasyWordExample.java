/*
 * Builds a sample report bean in memory, gives it a generated PNG logo, and passes it with a
 * classpath template stream and a file output stream to EasyWord.write. Report nests orders that
 * each hold lines, so the bean carries both plain fields and nested lists. The logo is set before
 * writing because Report leaves it null.
 */
package com.pririlia.easyword.example;

import com.pririlia.easyword.EasyWord;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Fills src/test/resources/example/template.docx from a small bean and writes target/example.docx.
 */
public class EasyWordExample
{
    static class Line
    {
        String sku;

        int count;

        Line(String sku, int count)
        {
            this.sku = sku;
            this.count = count;
        }
    }

    static class Order
    {
        String no;

        List<Line> lines;

        Order(String no, List<Line> lines)
        {
            this.no = no;
            this.lines = lines;
        }
    }

    static class Report
    {
        String title = "Monthly orders";

        String author = "Li Lei";

        byte[] logo;

        List<Order> orders = List.of(
                new Order("A-001", List.of(new Line("pen", 2), new Line("ink", 1))),
                new Order("A-002", List.of(new Line("paper", 5))));
    }

    public static void main(String[] args) throws IOException
    {
        Report report = new Report();
        report.logo = logo();
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if that directory does not exist.
        File file = new File("target/example.docx");
        // getResourceAsStream returns null when the template is missing from the classpath; both
        // streams close when the block exits, even on failure.
        try (InputStream template = EasyWordExample.class.getResourceAsStream("/example/template.docx");
             OutputStream out = new FileOutputStream(file))
        {
            EasyWord.write(template, report, out);
        }
        System.out.println("Filled template written to " + file.getAbsolutePath());
    }

    private static byte[] logo() throws IOException
    {
        BufferedImage image = new BufferedImage(190, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x2b579a));
        graphics.fillRect(0, 0, 190, 40);
        // Releases the graphics context before the image is encoded.
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
