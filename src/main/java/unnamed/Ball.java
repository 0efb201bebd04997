package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * A ball spinning on the circle, or a bouncing piece of the same colour.
 * Frames 0 to 3 are the piece growing, frame 4 the full ball. They lie in a
 * 3x3 grid, not a strip: MicroEmulator's pixel-level collidesWith finds a
 * frame's pixels only in an image with as many rows of frames as columns.
 */
public final class Ball
{
   private static final int LAST_FRAME   = 4;

   private static final int EFFECT_TICKS = 3;

   private static final float SPEED_STEP = 2.0f;

   private Image            mImage;

   private Sprite           mSprite;

   /* Place on the circle and step a frame, in degrees */
   private float            mAngle;

   private float            mSpeed       = 6.0f;

   private boolean          mActive;

   private boolean          mMovingRight;

   private boolean          mMovingDown;

   private boolean          mEffect;

   private int              mEffectTicks;


   public Ball( final Canvas aCanvas )
   {
   }


   public final void loadImage( final int aColour )
   {
      try
      {
         mImage = Image.createImage( "/res/items/ball/ball" + aColour + ".png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Ball " + aE );
      }
   }


   public final void createSprite()
   {
      // Each frame is a third of the image height, matching the 3x3 grid. The image width and
      // height must both be multiples of it, as Sprite requires.
      mSprite = new Sprite( mImage,
                            mImage.getHeight() / 3,
                            mImage.getHeight() / 3 );
      // Only the first five of the nine cells are used. nextFrame after frame 4 wraps back to
      // frame 0.
      mSprite.setFrameSequence( new int[] { 0, 1, 2, 3, LAST_FRAME } );
   }


   public final Sprite getSprite()
   {
      return mSprite;
   }


   public final void setAngle( final float aAngle )
   {
      mAngle = aAngle;
   }


   public final void moveOnCircle( final int aX,
                                   final int aY,
                                   final int aRadius )
   {
      final double radians = Math.toRadians( mAngle );
      // This places the sprite's top left corner, not its centre, on the circle. Screen y grows
      // downward, so rising angles turn clockwise.
      mSprite.setPosition( aX + (int)( aRadius * Math.cos( radians ) ),
                           aY + (int)( aRadius * Math.sin( radians ) ) );
      // The speed is in degrees per call, and % 360 keeps the angle below 360. Example: 358 + 6
      // gives 4.
      mAngle = ( mAngle + mSpeed ) % 360;
   }


   public final void speedUp()
   {
      // Each call adds 2 degrees per step, with no upper limit.
      mSpeed += SPEED_STEP;
   }


   public final void setActive( final boolean aActive )
   {
      mActive = aActive;
   }


   public final boolean isActive()
   {
      return mActive;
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


   /* A piece not yet live grows a frame; full grown it is live and starts its effect */
   public final void animate()
   {
      if ( mActive == false )
      {
         mSprite.nextFrame();
         // Starting from frame 0, a piece goes live after four calls.
         if ( mSprite.getFrame() == LAST_FRAME )
         {
            mActive = true;
            setEffect( true );
         }
      }
   }


   public final void setEffect( final boolean aEffect )
   {
      mEffect = aEffect;
      // Switching the effect on or off restarts the tick count.
      mEffectTicks = 0;
   }


   /* While the effect is on, the piece pulses between its last two frames */
   public final void updateEffect()
   {
      if ( mEffect )
      {
         if ( mSprite.getFrame() == LAST_FRAME )
         {
            mSprite.setFrame( LAST_FRAME - 1 );
         }
         else
         {
            mSprite.setFrame( LAST_FRAME );
         }
      }
   }


   public final void tick()
   {
      if ( mEffect )
      {
         mEffectTicks++;
         // After three ticks the effect ends on the full frame, so the pulse never leaves frame 3
         // on screen.
         if ( mEffectTicks >= EFFECT_TICKS )
         {
            setEffect( false );
            mSprite.setFrame( LAST_FRAME );
         }
      }
   }


   public final void paint( final Graphics g )
   {
      mSprite.paint( g );
   }
}
