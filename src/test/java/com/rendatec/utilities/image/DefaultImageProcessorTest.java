package com.rendatec.utilities.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DefaultImageProcessorTest {

    private final DefaultImageProcessor processor = new DefaultImageProcessor();

    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private static void assertSize(int width, int height, Image image) {
        assertEquals(width + "x" + height, image.getWidth(null) + "x" + image.getHeight(null));
    }

    @Test
    public void scalesToMaxDimension() {
        assertSize(100, 50, processor.getScaledImage(image(400, 200), 100));
        assertSize(50, 100, processor.getScaledImage(image(200, 400), 100));
        assertSize(100, 50, processor.getScaledImage(processor.getDataArray(image(400, 200)), 100));
    }

    @Test
    public void scalesByFactor() {
        assertSize(200, 100, processor.getScaledImage(image(400, 200), 0.5));
    }

    @Test
    public void scalesToExactSizeStepwiseWithoutLosingThePicture() {
        assertSize(300, 100, processor.getScaledImage(image(400, 200), 300, 100));
        BufferedImage scaled = processor.getScaledImage(image(1600, 1200), 100, 75);
        assertSize(100, 75, scaled);
        assertEquals(Color.BLUE.getRGB(), scaled.getRGB(50, 37));
    }

    @Test
    public void encodesJpegThatDecodesToTheSameSize() throws IOException {
        byte[] jpeg = processor.getDataArray(image(40, 30));
        assertSize(40, 30, ImageIO.read(new ByteArrayInputStream(jpeg)));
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
        assertNull(processor.getImage(new byte[] {1, 2, 3}));
    }

    @Test
    public void streamsBufferedAndOtherImagesAsPng() throws IOException {
        BufferedImage buffered = image(40, 30);
        assertSize(40, 30, ImageIO.read(processor.getInputStream(buffered)));
        BufferedImage fromOther = ImageIO.read(processor.getInputStream(buffered.getScaledInstance(20, 15, Image.SCALE_DEFAULT)));
        assertSize(20, 15, fromOther);
        assertEquals(Color.BLUE.getRGB(), fromOther.getRGB(10, 7));
    }
}
