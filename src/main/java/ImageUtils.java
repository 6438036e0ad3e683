/*
 * Static image helpers. Two of them draw part of an image inside a clip, one normal and one
 * mirrored through the Nokia API. The others load an image resource, or cut a sheet into square
 * tiles. Both drawing helpers reset the clip to the full 240x320 screen, so callers must not rely
 * on a clip they set before.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtils
{
  public static void drawClipped(Graphics g, Image img, int destX, int destY, int offX, int offY, int maxW, int maxH)
  {
    g.setClip(destX, destY, maxW, maxH);
    g.drawImage(img, destX - offX, destY - offY, 0);
    g.setClip(0, 0, 240, 320);
  }
  
  public static void drawClippedDirect(Graphics g, Image img, int destX, int destY, int offX, int offY, int maxW, int maxH)
  {
    g.setClip(destX, destY, maxW, maxH);
    g.clipRect(destX, destY, maxW, maxH);
    
    // Mirroring swaps the left and right columns, so the wanted source area sits at
    // width-offX-maxW in the flipped image. With width 100, offX 10 and maxW 30 that is 60.
    int flippedX = img.getWidth() - offX - maxW;
    
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    // Uses the Nokia DirectGraphics call that mirrors the image, with no anchor.
    dg.drawImage(img, destX - flippedX, destY - offY, 0, DirectGraphics.FLIP_HORIZONTAL);
    g.setClip(0, 0, 240, 320);
  }
  
  public static Image loadImage(String path)
  {
    Image img = null;
    

    // When "/images" occurs anywhere in the path, the first 7 characters are cut off, so
    // "/images/a.png" becomes "/a.png".
    if (path.indexOf("/images") != -1) {
      path = path.substring(7);
    }
    try {
      img = Image.createImage(path);
    }
    catch (Exception ex) {}
    
    // This is null when loading failed, because the exception is swallowed.
    return img;
  }
  
  /**
   * Tiles are stored row by row, and any leftover pixels are dropped. A 100x64 sheet with size 32
   * gives 2 rows and 3 columns, so 6 tiles.
   */
  public static Image[] splitImage(Image source, int segmentSize) {
    int rows = source.getHeight() / segmentSize;
    int cols = source.getWidth() / segmentSize;
    Image[] result = new Image[rows * cols];
    
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        result[(row * cols + col)] = Image.createImage(source, col * segmentSize, row * segmentSize, segmentSize, segmentSize, 
          0);
      }
    }
    
    return result;
  }
}
