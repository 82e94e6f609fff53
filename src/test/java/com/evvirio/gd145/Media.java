/*
 * Makes video payloads for the tests with no device: JPEGs drawn with ImageIO, and H.264 frames
 * cut from a classpath sample at its start codes. It also finds the files the app saved, under the
 * directory that FileUtils.resolvePath gives.
 */
package com.evvirio.gd145;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import alranix.ufo.sdk.video.FileUtils;

/** Video made for the tests: plain-colour JPEG frames and the committed H.264 sample's frames. */
public class Media {

    /**
     * One colour over the whole image, so any decoded pixel can be checked against it; ImageIO
     * writes at its default quality.
     */
    public static byte[] jpeg(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The 320x240 sample's frames, each ending with its picture's slice; the first is the key frame. */
    public static List<byte[]> h264Frames() throws IOException {
        byte[] b;
        try (InputStream in = Media.class.getResourceAsStream("/sample.h264")) {
            b = in.readAllBytes();
        }
        List<Integer> starts = new ArrayList<>();
        // Finds each 00 00 01 start code; a zero just before it marks the four-byte form, which
        // starts one byte earlier, and i += 2 skips the rest of the code.
        for (int i = 0; i + 3 <= b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                starts.add(i > 0 && b[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        // An end mark, so the last unit also has an end.
        starts.add(b.length);
        List<byte[]> frames = new ArrayList<>();
        int from = 0;
        for (int k = 0; k + 1 < starts.size(); k++) {
            int s = starts.get(k);
            // The NAL header follows the start code, at s+3 or s+4; its low five bits are the
            // type, where 1 is a non-IDR slice and 5 an IDR slice. Other units are not cut off, so
            // they join the next slice: SPS, PPS, IDR makes one frame.
            int type = b[b[s + 2] == 1 ? s + 3 : s + 4] & 0x1F;
            if (type == 1 || type == 5) {
                byte[] f = new byte[starts.get(k + 1) - from];
                System.arraycopy(b, from, f, 0, f.length);
                frames.add(f);
                from = starts.get(k + 1);
            }
        }
        return frames;
    }

    /** The files the app saved under AT96/image or AT96/video. */
    public static File[] saved(String dir) {
        // listFiles gives null when the directory does not exist yet; that becomes an empty array.
        File[] files = new File(FileUtils.resolvePath("AT96") + "/" + dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * The first match in listing order, which the file system decides; null when none ends with
     * the suffix.
     */
    public static File savedWithSuffix(String dir, String suffix) {
        for (File f : saved(dir)) {
            if (f.getName().endsWith(suffix)) {
                return f;
            }
        }
        return null;
    }
}
