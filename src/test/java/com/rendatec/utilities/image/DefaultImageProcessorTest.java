/*
 * Unit tests for the image processor covering scaling, JPEG encoding, conversions between bytes,
 * streams and images, PNG streaming, and turning EXIF-rotated JPEGs upright. Most cases build a
 * solid blue image in memory and compare sizes, and a few also sample pixel colours to show the
 * picture survived.
 */
package com.rendatec.utilities.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DefaultImageProcessorTest {

    private final DefaultImageProcessor processor = new DefaultImageProcessor();

    /**
     * Solid blue with no alpha channel, so it can be encoded as JPEG, which the alpha case below
     * shows is refused.
     */
    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /**
     * Compares one width-by-height string so a failure message shows both dimensions together.
     */
    private static void assertSize(int width, int height, Image image) {
        assertEquals(width + "x" + height, image.getWidth(null) + "x" + image.getHeight(null));
    }

    @Test
    public void scalesToMaxDimension() {
        assertSize(100, 50, processor.getScaledImage(image(400, 200), 100));
        assertSize(50, 100, processor.getScaledImage(image(200, 400), 100));
        // The byte-array overload takes encoded JPEG data, so this also covers decoding before
        // scaling.
        assertSize(100, 50, processor.getScaledImage(processor.getDataArray(image(400, 200)), 100));
    }

    @Test
    public void scalesByFactor() {
        assertSize(200, 100, processor.getScaledImage(image(400, 200), 0.5));
    }

    @Test
    public void scalesToExactSizeStepwiseWithoutLosingThePicture() {
        assertSize(300, 100, processor.getScaledImage(image(400, 200), 300, 100));
        // A sixteen-fold reduction; sampling the centre pixel checks that the blue fill is still
        // there rather than lost along the way.
        BufferedImage scaled = processor.getScaledImage(image(1600, 1200), 100, 75);
        assertSize(100, 75, scaled);
        assertEquals(Color.BLUE.getRGB(), scaled.getRGB(50, 37));

        // A grey with alpha image, as decoded from such a PNG, has a custom type.
        ComponentColorModel greyAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true,
                false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        // Built from a colour model rather than a predefined type constant, so the scaler must
        // cope with an image whose type is custom.
        BufferedImage custom = new BufferedImage(greyAlpha, greyAlpha.createCompatibleWritableRaster(1600, 1200),
                false, null);
        assertSize(100, 75, processor.getScaledImage(custom, 100, 75));
    }

    @Test
    public void encodesJpegThatDecodesToTheSameSize() throws IOException {
        byte[] jpeg = processor.getDataArray(image(40, 30));
        assertSize(40, 30, ImageIO.read(new ByteArrayInputStream(jpeg)));
        // No JPEG writer takes alpha, which gives null rather than an empty array.
        assertNull(processor.getDataArray(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB)));
    }

    @Test
    public void convertsBetweenStreamAndBytes() {
        byte[] data = {1, 2, 3};
        assertArrayEquals(data, processor.getDataArray(processor.getInputStream(data)));
    }

    @Test
    public void decodesBytesAndStreamsAndGivesNullForNoImage() {
        byte[] jpeg = processor.getDataArray(image(40, 30));
        assertSize(40, 30, processor.getImage(jpeg));
        assertSize(40, 30, processor.getImage(new ByteArrayInputStream(jpeg)));
        // Three arbitrary bytes are not a recognised image, so decoding yields null instead of
        // throwing.
        assertNull(processor.getImage(new byte[] {1, 2, 3}));
    }

    @Test
    public void streamsBufferedAndOtherImagesAsPng() throws IOException {
        BufferedImage buffered = image(40, 30);
        assertSize(40, 30, ImageIO.read(processor.getInputStream(buffered)));
        // getScaledInstance returns a plain Image rather than a BufferedImage, so this covers the
        // other input path; PNG is lossless, hence the exact blue comparison.
        BufferedImage fromOther = ImageIO.read(processor.getInputStream(buffered.getScaledInstance(20, 15, Image.SCALE_DEFAULT)));
        assertSize(20, 15, fromOther);
        assertEquals(Color.BLUE.getRGB(), fromOther.getRGB(10, 7));
    }

    /**
     * Inserts the segment directly after the two-byte start-of-image marker and copies the rest of
     * the JPEG unchanged.
     */
    private static byte[] withOrientation(byte[] jpeg, int orientation) {
        // An APP1 segment holding an EXIF IFD0 with one SHORT entry: the orientation tag 0x0112.
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, 2);
        out.write(app1, 0, app1.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    @Test
    public void turnsExifOrientedImagesUpright() {
        // A white image with a red 10 by 10 square at the top left, so each rotation can be told
        // by where that square ends up.
        BufferedImage marked = image(40, 20);
        Graphics2D g = marked.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 40, 20);
        g.setColor(Color.RED);
        g.fillRect(0, 0, 10, 10);
        g.dispose();
        byte[] jpeg = processor.getDataArray(marked);

        // orientation, upright width and height, then where the red corner and a white corner land
        int[][] cases = {{3, 40, 20, 37, 17, 2, 2}, {6, 20, 40, 17, 2, 2, 37}, {8, 20, 40, 2, 37, 17, 2}};
        for (int[] c : cases) {
            BufferedImage upright = processor.getImage(withOrientation(jpeg, c[0]));
            assertSize(c[1], c[2], upright);
            Color red = new Color(upright.getRGB(c[3], c[4]));
            Color white = new Color(upright.getRGB(c[5], c[6]));
            assertTrue("orientation " + c[0], red.getRed() > 200 && red.getGreen() < 80 && white.getBlue() > 200);
        }
    }
}
