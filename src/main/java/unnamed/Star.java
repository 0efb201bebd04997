/*
 * Holds a star image, its sprite and two direction flags that only the caller reads and writes.
 * createSprite must follow loadImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* A bouncing star: square frames in a 2x2 grid (see Ball), that GameCanvas steps through */
public final class Star
{
   private Image   mImage;

   private Sprite  mSprite;

   private boolean mMovingRight;

   private boolean mMovingDown;


   public Star( final Canvas aCanvas )
   {
   }


   public final void loadImage()
   {
      try
      {
         mImage = Image.createImage( "/res/items/star/star.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Star " + aE );
      }
   }


   public final void createSprite()
   {
      // Frames are square, half the image height on a side, so a 64 by 64 image gives four 32 by
      // 32 frames. The Sprite constructor rejects an image whose sides are not multiples of the
      // frame size.
      mSprite = new Sprite( mImage,
                            mImage.getHeight() / 2,
                            mImage.getHeight() / 2 );
   }


   public final Sprite getSprite()
   {
      return mSprite;
   }


   public final void setMovingRight( final boolean aMovingRight )
   {
      mMovingRight = aMovingRight;
   }


   public final boolean isMovingRight()
   {
      return mMovingRight;
   }


   public final void setMovingDown( final boolean aMovingDown )
   {
      mMovingDown = aMovingDown;
   }


   public final boolean isMovingDown()
   {
      return mMovingDown;
   }


   public final void paint( final Graphics g )
   {
      mSprite.paint( g );
   }
}
