/*
 * Loads one image from the resources and hands it out. getImage returns null before loadImage, or
 * after a failed load, since the exception is only printed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/* Shown mid-screen for a while after the game is lost */
public final class ResultIcon
{
   private Image mImage;


   public ResultIcon( final Canvas aCanvas )
   {
   }


   public final void loadImage()
   {
      try
      {
         mImage = Image.createImage( "/res/items/result/lost.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--ResultIcon " + aE );
      }
   }


   public final Image getImage()
   {
      return mImage;
   }
}
