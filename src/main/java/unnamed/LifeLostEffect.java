/*
 * Holds one image, a position and an active flag. paint draws the image at the stored position
 * whether or not the flag is set, so callers use isActive to decide when to draw it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The mark left where a piece hit a ball of another colour; GameCanvas blinks it */
public final class LifeLostEffect
{
   private Image   mImage;

   private boolean mActive;

   private int     mX;

   private int     mY;


   public LifeLostEffect( final Canvas aCanvas )
   {
   }


   public final void loadImage()
   {
      try
      {
         mImage = Image.createImage( "/res/items/effects/lifelost.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--LifeLostEffect " + aE );
      }
   }


   public final void setActive( final boolean aActive )
   {
      mActive = aActive;
   }


   public final boolean isActive()
   {
      return mActive;
   }


   /**
    * This is the image's top-left corner, not its centre. Both values start at 0 until set.
    */
   public final void setPosition( final int aX,
                                  final int aY )
   {
      mX = aX;
      mY = aY;
   }


   public final void paint( final Graphics g )
   {
      g.drawImage( mImage,
                   mX,
                   mY,
                   Graphics.TOP | Graphics.LEFT );
   }
}
