/*
 * Loads the pause and back button images once, when the class is first used, and scales an image
 * by nearest neighbour into a new RGB image that keeps alpha. If a load fails, the exception is
 * printed and that image and any after it in the block stay null.
 */
package quavaTor;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Buttons
{
   public static Image pauseButton;

   public static Image backButton;

   static
   {
      try
      {
         pauseButton = Image.createImage( "/res/buttons/pause.png" );
         backButton = Image.createImage( "/res/buttons/back.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Buttons " + aE );
      }
   }


   /* Scales an image to the given size, nearest neighbour */
   public static Image resizeImage( final Image aImage,
                                    final int aWidth,
                                    final int aHeight )
   {
      final int sourceWidth = aImage.getWidth();
      final int sourceHeight = aImage.getHeight();
      // Holds one int per pixel in row-major order, read in full from the top-left corner.
      final int[] source = new int[ sourceWidth * sourceHeight ];
      aImage.getRGB( source,
                     0,
                     sourceWidth,
                     0,
                     0,
                     sourceWidth,
                     sourceHeight );

      final int[] scaled = new int[ aWidth * aHeight ];
      for ( int y = 0; y < aHeight; y++ )
      {
         for ( int x = 0; x < aWidth; x++ )
         {
            // Each target pixel takes the source pixel at the proportional row and column,
            // truncated. Shrinking 40 wide to 20, x = 5 reads source column 5 * 40 / 20 = 10.
            scaled[ y * aWidth + x ] = source[ ( y * sourceHeight / aHeight ) * sourceWidth
                  + x * sourceWidth / aWidth ];
         }
      }
      return Image.createRGBImage( scaled,
                                   aWidth,
                                   aHeight,
                                   true );
   }
}
