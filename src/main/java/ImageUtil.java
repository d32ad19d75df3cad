import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
   public static Image loadImage(String path) {
      Image image = null;

      try {
         // Returns null when the resource cannot be read.
         image = Image.createImage(path);
      } catch (IOException e) {
         // a missing image yields null
      }

      return image;
   }

   public static void drawImage(Graphics graphics, Image image, int x, int y) {
      if (image != null) {
         // A null image is skipped, so callers can pass images that failed to load.
         graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   public static void drawText(Graphics graphics, String text, int x, int y) {
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
