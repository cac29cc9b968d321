package com.rendatec.utilities.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultImageProcessor implements ImageProcessor {

    public static final int ORIENTATION_0 = 1;
    public static final int ORIENTATION_90 = 6;
    public static final int ORIENTATION_180 = 3;
    public static final int ORIENTATION_270 = 8;

    private final double MAX_RATIO_STEP = 0.375;

    protected static Logger logger = LoggerFactory.getLogger(DefaultImageProcessor.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getScaledImage(java.awt.image.
     * BufferedImage, int)
     */
    @Override
    public BufferedImage getScaledImage(BufferedImage image, int maxDimension) {

        // The longer side becomes maxDimension and the other keeps the aspect ratio, truncated.
        // 400x200 with maxDimension 100 gives ratio 2.0 and 100x50, while 200x400 gives 50x100. A
        // square image takes the else branch and becomes maxDimension on both sides.
        double ratio = (double) image.getWidth() / image.getHeight();

        int newHeight;
        int newWidth;

        if (ratio < 1) {
            newHeight = maxDimension;
            newWidth = (int) (ratio * maxDimension);
        } else {
            newWidth = maxDimension;
            newHeight = (int) (maxDimension / ratio);
        }
        return getScaledImage(image, newWidth, newHeight);
    }

    /**
     * Get a scaled image from the data array
     * 
     * @param dataArray array of binary data representing the image to scale
     * @param maxDimension the maximum pixel dimension of the resulting image e.g. a
     *        400x200 image with maxDimension = 100 would produce a 100x50 image
     * @return the scaled image
     */
    @Override
    public BufferedImage getScaledImage(byte[] dataArray, int maxDimension) {
        BufferedImage image = getImage(dataArray);
        return (image == null) ? null : getScaledImage(image, maxDimension);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getScaledImage(java.awt.image.
     * BufferedImage, double)
     */
    @Override
    public BufferedImage getScaledImage(BufferedImage image, double scale) {

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        int newWidth = (int) (imageWidth * scale);
        int newHeight = (int) (imageHeight * scale);

        logger.info("Image to scale is {}x{}, scaling by {}% to {}x{}", imageWidth, imageHeight, scale, newWidth,
                newHeight);

        return getScaledImage(image, newWidth, newHeight);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getScaledImage(java.awt.image.
     * BufferedImage, int, int)
     */
    @Override
    public BufferedImage getScaledImage(BufferedImage image, int width, int height) {

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        logger.trace("Image to scale is {}x{}, scaling to {}x{}", imageWidth, imageHeight, width, height);

        // The two axis factors are independent, so a requested size of a different shape stretches
        // the image.
        double scaleX = (double) width / imageWidth;
        double scaleY = (double) height / imageHeight;

        /*
         * Iteratively scale down in steps of MAX_RATIO_STEP while both dimensions
         * need a larger reduction, to avoid losing visual quality in the resulting
         * scaled image
         */
        boolean intermediateScaleRequired = (scaleX < MAX_RATIO_STEP && scaleY < MAX_RATIO_STEP);
        // Each pass shrinks both sides to 0.375 of the current image and repeats only while both
        // axes still need a larger cut than that. For example, 1600x1200 to 100x75 passes through
        // 600x450 and 225x168, then the final transform below scales by 100/225 and 75/168.
        while (intermediateScaleRequired) {

            int intermediateImageWidth = (int) (MAX_RATIO_STEP * image.getWidth());
            int intermediateImageHeight = (int) (MAX_RATIO_STEP * image.getHeight());

            AffineTransform scaleTransform = AffineTransform.getScaleInstance(MAX_RATIO_STEP, MAX_RATIO_STEP);
            AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);

            image = bilinearScaleOp.filter(image,
                    createImage(image, intermediateImageWidth, intermediateImageHeight));

            // Recomputed against the intermediate image, so the final transform maps from the
            // current size rather than the original one.
            scaleX = (double) width / image.getWidth();
            scaleY = (double) height / image.getHeight();

            intermediateScaleRequired = (scaleX < MAX_RATIO_STEP && scaleY < MAX_RATIO_STEP);
        }

        AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
        AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);

        // The output is exactly width x height, with the same pixel type as the source.
        return bilinearScaleOp.filter(image, createImage(image, width, height));
    }

    /*
     * A new image of the given size with the source's pixel type. A custom type, such as a decoded
     * grey with alpha or 16-bit PNG, has no type constant, so the source's colour model is used.
     */
    private static BufferedImage createImage(BufferedImage image, int width, int height) {
        if (image.getType() != BufferedImage.TYPE_CUSTOM) {
            return new BufferedImage(width, height, image.getType());
        }
        ColorModel colorModel = image.getColorModel();
        return new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(width, height),
                colorModel.isAlphaPremultiplied(), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getDataArray(java.awt.image.
     * BufferedImage)
     */
    @Override
    public byte[] getDataArray(BufferedImage bufferedImage) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] dataArray = null;
        try {
            // The image is encoded as JPEG, and the method returns null if the write throws or no
            // JPEG writer takes the image, as for one with alpha.
            if (ImageIO.write(bufferedImage, "jpg", baos)) {
                dataArray = baos.toByteArray();
            } else {
                logger.error("No JPEG writer for the icon image data");
            }
        } catch (IOException ex) {
            logger.error("Unable to stream the icon image data", ex);
        }
        return dataArray;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getDataArray(java.io.
     * InputStream)
     */
    @Override
    public byte[] getDataArray(InputStream inputStream) {

        byte[] binaryData = null;
        try {
            // The stream is read to its end, and the method returns null on an I/O failure.
            binaryData = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            logger.error("I/O utility unable to create binary data array", e);
        }
        return binaryData;
    }

    /**
     * Get a buffered image from the binary data representing an image
     * 
     * @param dataArray - the binary data image
     * @return a buffered representation of the image
     */
    @Override
    public BufferedImage getImage(byte[] dataArray) {

        // This stays ORIENTATION_0 when there is no EXIF IFD0 directory or the metadata cannot be
        // read, so decoding below still goes ahead.
        int orientation = ORIENTATION_0;
        BufferedInputStream bis = new BufferedInputStream(getInputStream(dataArray));

        try {

            // The metadata read consumes this stream, which is why the pixels are decoded from a
            // fresh stream over the same array.
            Metadata metadata = ImageMetadataReader.readMetadata(bis);
            ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

            orientation = (directory == null) ? ORIENTATION_0 : directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);

        } catch (ImageProcessingException | MetadataException e) {
            // Swallow
        } catch (IOException ex) {
            logger.error("Unable to process image stream", ex);
        }

        ByteArrayInputStream iconDataStream = new ByteArrayInputStream(dataArray);

        BufferedImage iconImage = null;
        try {
            // ImageIO.read returns null when no reader recognises the data, and a null image
            // passes through rotateImage unchanged.
            iconImage = ImageIO.read(iconDataStream);
        } catch (IOException ex) {
            logger.warn("Unable to read the Icon image data");
        }

        // Any orientation other than the four constants leaves quadrants at 0, which still sends
        // the image through rotateImage.
        if (orientation != ORIENTATION_0) {

            int quadrants = 0;
            switch (orientation) {
                case ORIENTATION_90:
                    quadrants = 1;
                    break;
                case ORIENTATION_180:
                    quadrants = 2;
                    break;
                case ORIENTATION_270:
                    quadrants = -1;
                    break;
                default:
                    ;
            }
            iconImage = rotateImage(iconImage, quadrants);
        }
        return iconImage;
    }

    /*
     * Rotate the image by the given number of quadrants
     */
    private BufferedImage rotateImage(BufferedImage image, int quadrants) {

        if (image == null) {
            return image;
        }

        logger.info("Rotating the image by {} quadrants", quadrants);

        // A quarter turn either way swaps width and height, while a half turn keeps them.
        boolean isOrthogonal = Math.abs(quadrants) == 1;

        int newWidth = isOrthogonal ? image.getHeight() : image.getWidth();
        int newHeight = isOrthogonal ? image.getWidth() : image.getHeight();

        // Turn about the source's centre, then move that centre onto the target's centre.
        AffineTransform tx = AffineTransform.getTranslateInstance((newWidth - image.getWidth()) / 2.0,
                (newHeight - image.getHeight()) / 2.0);
        tx.quadrantRotate(quadrants, image.getWidth() / 2.0, image.getHeight() / 2.0);

        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        return op.filter(image, createImage(image, newWidth, newHeight));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendatec.utilities.image.ImageProcessor#getImage(java.io.InputStream)
     */
    @Override
    public BufferedImage getImage(InputStream inputStream) {
        byte[] binaryData = getDataArray(inputStream);
        return (binaryData == null) ? null : getImage(binaryData);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rendatec.utilities.image.ImageProcessor#getInputStream(java.awt.Image)
     */
    @Override
    public InputStream getInputStream(Image image) {

        BufferedImage bufferedImage;

        // cast to buffered image if supplied image is already buffered
        if (!(image instanceof BufferedImage)) {

            int width = image.getWidth(null);
            int height = image.getHeight(null);

            // A non-buffered image is drawn onto an ARGB buffer so it can be handed to ImageIO.
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            Graphics graphics = bufferedImage.getGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        } else {
            bufferedImage = (BufferedImage)image;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // PNG keeps the alpha channel, and a failed write returns null rather than an empty
            // stream.
            ImageIO.write(bufferedImage, "png", os);
        } catch (IOException ex) {
            logger.error("Get Input Stream from image", ex);
            return null;
        }

        return new ByteArrayInputStream(os.toByteArray());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rendatec.utilities.image.ImageProcessor#getInputStream(byte[])
     */
    @Override
    public InputStream getInputStream(byte[] dataArray) {
        return new ByteArrayInputStream(dataArray);
    }

}
