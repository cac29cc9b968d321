package com.rendatec.utilities.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;

/**
 * Interface for image manipulation
 */
public interface ImageProcessor {

    /**
     * Get a scaled image from the original image
     * 
     * @param image to scale
     * @param maxDimension the maximum pixel dimension of the resulting image
     *        e.g. a 400x200 image with maxDimension = 100 would produce a 100x50
     *        image
     * @return the scaled image
     */
    BufferedImage getScaledImage(BufferedImage image, int maxDimension);

    /**
     * Get a scaled image from the data array
     * 
     * @param dataArray array of binary data representing the image to scale
     * @param maxDimension the maximum pixel dimension of the resulting image
     *        e.g. a 400x200 image with maxDimension = 100 would produce a 100x50
     *        image
     * @return the scaled image
     */
    BufferedImage getScaledImage(byte[] dataArray, int maxDimension);

    /**
     * @param image buffer holding image to scale
     * @param scale to scale the image
     * @return scaled image
     */
    BufferedImage getScaledImage(BufferedImage image, double scale);

    /**
     * @param image buffer to get the image from
     * @param width width of the image to scale
     * @param height height of the image to scale
     * @return scaled image
     */
    BufferedImage getScaledImage(BufferedImage image, int width, int height);

    /**
     * Create a data array from buffer image with JPEG format
     * 
     * @param bufferedImage to generate the array from
     * @return binary array of the image data
     */
    byte [] getDataArray(BufferedImage bufferedImage);
    
    /**
     * Create a data array from the contents of an input stream
     * 
     * @param inputStream to generate the array from
     * @return binary array of the image data
     */
    byte [] getDataArray(InputStream inputStream);

    /**
     * Generate a buffered image from the binary data of the image
     * 
     * @param dataArray containing the binary image data
     * @return the buffered image
     */
    BufferedImage getImage(byte[] dataArray);

    /**
     * Generate a buffered image from the binary data of the image
     * 
     * @param inputStream providing the binary image data
     * @return the buffered image
     */
    BufferedImage getImage(InputStream inputStream);

    /**
     * Get an input stream to provide the image
     * 
     * @param image to provide the stream from
     * @return the input stream
     */
    InputStream getInputStream(Image image);

    /**
     * Create an input stream from the buffered data array
     * 
     * @param dataArray - the buffered data to provide the stream from
     * @return the input stream
     */
    InputStream getInputStream(byte[] dataArray);

}
