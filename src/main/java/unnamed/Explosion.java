package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* A strip of square frames, played once where a piece or a star is caught */
public final class Explosion
{
   private Image   mImage;

   private Sprite  mSprite;

   private boolean mActive;


   public Explosion( final Canvas aCanvas )
   {
   }


   public final void loadImage()
   {
      try
      {
         mImage = Image.createImage( "/res/items/effects/explosion.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Explosion " + aE );
      }
   }


   public final void createSprite()
   {
      // Frames are as wide as the image is high, so the image is a horizontal strip.
      mSprite = new Sprite( mImage,
                            mImage.getHeight(),
                            mImage.getHeight() );
   }


   public final Sprite getSprite()
   {
      return mSprite;
   }


   public final void setActive( final boolean aActive )
   {
      mActive = aActive;
   }


   public final boolean isActive()
   {
      return mActive;
   }


   /* Steps one frame; back on the first frame the explosion is over */
   public final void animate()
   {
      mSprite.nextFrame();
      // The default sequence wraps to 0 after the last frame, so a run started on frame 0 takes
      // one call per frame. Started on any other frame, it ends sooner.
      if ( mSprite.getFrame() == 0 )
      {
         mActive = false;
         mSprite.setVisible( false );
      }
   }


   public final void paint( final Graphics g )
   {
      mSprite.paint( g );
   }
}
