package quavaTor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Ball;
import unnamed.Explosion;
import unnamed.Star;

/*
 * Starts the real MIDlet in MicroEmulator with no window, then hides the canvas
 * behind a Form so that the timer's repaints paint nothing, and drives the
 * frames itself: paint on an offscreen image, keys and pointer by their handlers.
 */
final class GameDriver
{
   final SpinMatchMidlet midlet;

   final GameCanvas      canvas;

   final Image           screen;

   final Form            form;


   GameDriver( final String... aArguments ) throws Exception
   {
      // --usesystemclassloader makes the casts below and the static fields the tests read refer to
      // the MIDlet's own classes. The size matches ScreenSize.
      final List<String> arguments = new ArrayList<String>( Arrays.asList( "--resizableDevice",
                                                                           "240",
                                                                           "320",
                                                                           "--usesystemclassloader" ) );
      arguments.addAll( Arrays.asList( aArguments ) );
      // The MIDlet class name must come last, after all the options.
      arguments.add( SpinMatchMidlet.class.getName() );
      Headless.main( arguments.toArray( new String[ 0 ] ) );

      // Poll until the MIDlet, and then its canvas, has become current.
      for ( int i = 0; !( MIDletBridge.getCurrentMIDlet() instanceof SpinMatchMidlet ); i++ )
      {
         pause( i );
      }
      midlet = (SpinMatchMidlet)MIDletBridge.getCurrentMIDlet();
      for ( int i = 0; !( display().getCurrent() instanceof GameCanvas ); i++ )
      {
         pause( i );
      }
      canvas = (GameCanvas)display().getCurrent();
      // Frames are painted on this image, never on the real screen.
      screen = Image.createImage( 240, 320 );
      form = new Form( "" );
      show( form );
   }


   Display display()
   {
      return Display.getDisplay( midlet );
   }


   void show( final Displayable aDisplayable ) throws InterruptedException
   {
      display().setCurrent( aDisplayable );
      for ( int i = 0; display().getCurrent() != aDisplayable; i++ )
      {
         pause( i );
      }
   }


   static void pause( final int aTry ) throws InterruptedException
   {
      // Each try waits 10 ms, so 500 tries give up after about five seconds.
      if ( aTry > 500 )
      {
         throw new AssertionError( "MicroEmulator did not answer" );
      }
      Thread.sleep( 10 );
   }


   void frames( final int aCount )
   {
      for ( int i = 0; i < aCount; i++ )
      {
         canvas.paint( screen.getGraphics() );
      }
   }


   /* Colour of the last frame at x, y, as 0xRRGGBB */
   int pixel( final int aX,
              final int aY )
   {
      final int[] rgb = new int[ 1 ];
      screen.getRGB( rgb, 0, 1, aX, aY, 1, 1 );
      // Drops the alpha byte.
      return rgb[ 0 ] & 0xFFFFFF;
   }


   /* A new game, past "ready", the play area selected, no piece, star or explosion out, none due for 49 frames */
   void newGame() throws Exception
   {
      // onBack is the same call the menu's Play Again item makes.
      midlet.onBack();
      frames( 42 );
      for ( int i = 0; i < 4; i++ )
      {
         // Hiding and deactivating every piece and star lets each test place exactly the ones it
         // needs.
         piece( i ).getSprite().setVisible( false );
         piece( i ).setActive( false );
         star( i ).getSprite().setVisible( false );
      }
      ( (Explosion)get( "mExplosion" ) ).setActive( false );
      set( "mFrameCount", 1 );
      set( "mSelectedStub", 1 );
   }


   Ball ball( final int aIndex ) throws Exception
   {
      return ( (Ball[])get( "mBalls" ) )[ aIndex ];
   }


   Ball piece( final int aIndex ) throws Exception
   {
      return ( (Ball[])get( "mBouncy" ) )[ aIndex ];
   }


   Star star( final int aIndex ) throws Exception
   {
      return ( (Star[])get( "mStar" ) )[ aIndex ];
   }


   /* Puts a live piece of colour aColour where ball aBall now stands */
   void pieceOnBall( final int aColour,
                     final int aBall ) throws Exception
   {
      piece( aColour ).setActive( true );
      piece( aColour ).getSprite().setVisible( true );
      piece( aColour ).getSprite().setPosition( ball( aBall ).getSprite().getX(),
                                                ball( aBall ).getSprite().getY() );
   }


   /* Hits ball 0 with a piece of another colour aCount times, each time waiting out the blinking mark */
   void wrongHits( final int aCount ) throws Exception
   {
      for ( int i = 0; i < aCount; i++ )
      {
         frames( 1 );
         pieceOnBall( 1, 0 );
         // The 20 frames after each hit outlast the blinking mark, so the next hit counts.
         frames( 20 );
      }
   }


   Object get( final String aName ) throws Exception
   {
      return field( aName ).get( canvas );
   }


   int getInt( final String aName ) throws Exception
   {
      // Reading through Number lets int, float and double fields be read the same way.
      return ( (Number)get( aName ) ).intValue();
   }


   boolean is( final String aName ) throws Exception
   {
      return ( (Boolean)get( aName ) ).booleanValue();
   }


   void set( final String aName,
             final Object aValue ) throws Exception
   {
      field( aName ).set( canvas,
                          aValue );
   }


   private static Field field( final String aName ) throws Exception
   {
      // getDeclaredField finds only fields declared in GameCanvas itself, not inherited ones.
      final Field field = GameCanvas.class.getDeclaredField( aName );
      field.setAccessible( true );
      return field;
   }
}
