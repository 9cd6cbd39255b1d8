/*
 * Turns image data into a BufferedImage. read(Object) dispatches on String, byte[] or InputStream,
 * and each path hands off to the next: Base64 text is decoded to bytes, the bytes are wrapped in a
 * stream, and the stream goes to ImageIO.
 */
package com.pririlia.easyword.util;

import com.pririlia.easyword.exception.IORuntimeException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class ImageUtil {

    public static BufferedImage read(Object imgObj) throws IORuntimeException {
        if (imgObj instanceof String) {
            return read((String) imgObj);
        }
        if (imgObj instanceof byte[]) {
            return read((byte[]) imgObj);
        }
        if (imgObj instanceof InputStream) {
            return read((InputStream) imgObj);
        }
        throw new IllegalArgumentException("该对象不支持转为图像信息:" + imgObj.getClass());
    }

    public static BufferedImage read(String base64str) throws IORuntimeException {
        byte[] decode = new Base64().decode(base64str);
        return read(decode);
    }

    public static BufferedImage read(byte[] baImgBytes) throws IORuntimeException {
        return read(new ByteArrayInputStream(baImgBytes));
    }

    /**
     * Wraps IOException in IORuntimeException and closes the stream in finally whether reading
     * succeeds or fails, so a caller's stream is always closed. ImageIO.read returns null when no
     * reader recognises the format.
     */
    public static BufferedImage read(InputStream inputStream) {
        try {
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        } finally {
            IoUtil.close(inputStream);
        }
    }

}
