/*
 * Builds a two-item game over menu only when the application property SpinMatch-Menu is exactly
 * "true"; otherwise the shared item list is left null. Items are stacked and centred on the
 * screen, each two font heights tall. Keys move a wrapping selection and fire it. A pointer press
 * marks an item, and a release over that same item fires it. Firing item 0 makes the MIDlet start
 * a new game, and any other item ends the MIDlet.
 */
package quavaTor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* The game over menu, shown instead of the score screen when the descriptor has SpinMatch-Menu: true */
public final class MenuController
{
   /**
    * Static, so each new controller replaces the items for all users. paint, keyPressed and the
    * layout helpers read its length, so it must be built first.
    */
   public static String[]  sMenuItems;

   private SpinMatchMidlet mSpinMidlet;

   private Font            mFont     = Font.getFont( Font.FACE_SYSTEM,
                                                     Font.STYLE_BOLD,
                                                     Font.SIZE_LARGE );

   /**
    * The layout rests on these sizes, which start at zero, so setScreenSize must run before paint
    * or any pointer call.
    */
   private int             mScreenWidth;

   private int             mScreenHeight;

   private int             mSelected;

   /* Item under a pointer that is down, -1 for none */
   private int             mMarked   = -1;


   public MenuController( final SpinMatchMidlet aSpinMatchMidlet )
   {
      mSpinMidlet = aSpinMatchMidlet;

      if ( "true".equals( aSpinMatchMidlet.getAppProperty( "SpinMatch-Menu" ) ) )
      {
         sMenuItems = new String[] { "Play Again", "Exit" };
      }
      else
      {
         sMenuItems = null;
      }
   }


   public final void setScreenSize( final int aWidth,
                                    final int aHeight )
   {
      mScreenWidth = aWidth;
      mScreenHeight = aHeight;
   }


   public final void paint( final Graphics g )
   {
      g.setFont( mFont );
      for ( int i = 0; i < sMenuItems.length; i++ )
      {
         if ( i == mSelected )
         {
            g.setColor( 0,
                        128,
                        255 );
            g.fillRect( 0,
                        itemTop( i ),
                        mScreenWidth,
                        itemHeight() );
            g.setColor( 255,
                        255,
                        255 );
         }
         else
         {
            g.setColor( 0,
                        0,
                        0 );
         }
         // The text top sits half a font height above the band's middle, so the text is centred in
         // the band.
         g.drawString( sMenuItems[ i ],
                       mScreenWidth / 2,
                       itemTop( i ) + itemHeight() / 2 - mFont.getHeight() / 2,
                       Graphics.TOP | Graphics.HCENTER );
      }
   }


   public final void keyPressed( final int aKeyCode )
   {
      switch ( aKeyCode )
      {
         case -1:
         {
            // Adding the length first keeps the sum non-negative: with two items, 0 becomes (0 + 2
            // - 1) % 2 = 1.
            mSelected = ( mSelected + sMenuItems.length - 1 ) % sMenuItems.length;
         }
         break;

         case -2:
         {
            mSelected = ( mSelected + 1 ) % sMenuItems.length;
         }
         break;

         case -5:
         {
            activate( mSelected );
         }
         break;
      }
   }


   public final void pointerPressed( final int aX,
                                     final int aY )
   {
      mMarked = itemAt( aY );
      if ( mMarked >= 0 )
      {
         mSelected = mMarked;
      }
   }


   public final void pointerReleased( final int aX,
                                      final int aY )
   {
      // A release fires only over the item its press marked, so sliding off an item cancels it.
      // The mark itself is cleared only by pointerUp.
      if ( mMarked >= 0 && itemAt( aY ) == mMarked )
      {
         activate( mMarked );
      }
   }


   public final void pointerUp( final int aX,
                                final int aY )
   {
      mMarked = -1;
   }


   private void activate( final int aItem )
   {
      if ( aItem == 0 )
      {
         mSpinMidlet.onBack();
      }
      else
      {
         mSpinMidlet.notifyDestroyed();
      }
   }


   private int itemHeight()
   {
      return 2 * mFont.getHeight();
   }


   private int itemTop( final int aItem )
   {
      // With two items, a 320-high screen and font height h, item 0 spans 160 - 2h to 160 and item
      // 1 spans 160 to 160 + 2h.
      return mScreenHeight / 2 - sMenuItems.length * itemHeight() / 2 + aItem * itemHeight();
   }


   /* Index of the item at the height aY, -1 for none */
   private int itemAt( final int aY )
   {
      for ( int i = 0; i < sMenuItems.length; i++ )
      {
         if ( aY >= itemTop( i ) && aY < itemTop( i ) + itemHeight() )
         {
            return i;
         }
      }
      return -1;
   }
}
