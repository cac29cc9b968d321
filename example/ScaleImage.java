/*
 * Reads the image file named first, scales it so its longer side fits the given maximum, writes
 * the encoded result to the second path, and then reports the new width and height to listeners.
 */
import com.rendatec.utilities.image.DefaultImageProcessor;
import com.rendatec.utilities.image.ImageProcessor;
import com.rendatec.utilities.listener.AbstractSubject;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Usage: ScaleImage in.jpg out.jpg maxDimension */
public class ScaleImage extends AbstractSubject {

    public static void main(String[] args) throws Exception {
        ImageProcessor processor = new DefaultImageProcessor();
        ScaleImage subject = new ScaleImage();
        // Registered before any work, so the final notification reaches it.
        subject.addListener(size -> System.out.println("Scaled to " + size));

        BufferedImage image = processor.getImage(Files.readAllBytes(Paths.get(args[0])));
        BufferedImage scaled = processor.getScaledImage(image, Integer.parseInt(args[2]));
        Files.write(Paths.get(args[1]), processor.getDataArray(scaled));
        subject.notifyListeners(scaled.getWidth() + "x" + scaled.getHeight());
    }
}
