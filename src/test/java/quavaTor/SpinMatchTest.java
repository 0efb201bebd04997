/*
 * Starts the game with no descriptor, so no menu is built and game over ends on the score screen
 * in the playing state. Before each test, GameDriver.newGame restarts play past the ready screen
 * with nothing in flight. Tests then paint frames by hand, act through the canvas's key and
 * pointer handlers, and check private fields by reflection and pixels of the last painted frame.
 * All tests share one MIDlet and its static state, so each must leave the screen size and the
 * display as it found them.
 */
package quavaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import unnamed.Ball;
import unnamed.Explosion;
import unnamed.LifeLostEffect;

/* The game started by class name, with no descriptor: game over ends on the score screen */
public class SpinMatchTest
{
   /**
    * These are the colours the tests expect at sampled pixels, compared as 0xRRGGBB.
    */
   static final int          READY      = 0x1EA03C;

   static final int          PAUSED     = 0x5A5AA0;

   static final int          BACKGROUND = 0x141E3C;

   static final int          RESULT     = 0x969696;

   static final int          GAME_OVER  = 0x781414;

   static GameDriver         sGame;

   /**
    * A Vector, whose methods are synchronized, because MicroEmulator may report messages on a
    * thread other than the test's.
    */
   static final List<String> sMessages  = new Vector<String>();

   /* Middle of the first frame painted after the MIDlet started */
   static int                sStartPixel;


   @BeforeClass
   public static void start() throws Exception
   {
      sGame = new GameDriver();
      sGame.frames( 1 );
      // Sampled once here, before any newGame, since later frames have already left the ready
      // screen.
      sStartPixel = sGame.pixel( 120, 160 );
      // Collects the text of every MicroEmulator message; awaitMessageNaming polls this list for a
      // banner URL.
      Message.addListener( ( aLevel, aTitle, aText, aThrowable ) -> sMessages.add( aText ) );
   }


   @Before
   public void newGame() throws Exception
   {
      sGame.newGame();
   }


   @Test
   public void startShowsReadyThenPlays() throws Exception
   {
      assertEquals( READY, sStartPixel );
      // This is the 240 by 320 device that GameDriver asked MicroEmulator for.
      assertEquals( 240, sGame.canvas.getWidth() );
      assertEquals( 320, sGame.canvas.getHeight() );

      /* newGame painted the frames that "ready" shows for */
      assertTrue( GameCanvas.mInputEnabled );
      final int x = sGame.ball( 0 ).getSprite().getX();
      final int y = sGame.ball( 0 ).getSprite().getY();
      sGame.frames( 1 );
      assertTrue( READY != sGame.pixel( 120, 160 ) );
      assertTrue( x != sGame.ball( 0 ).getSprite().getX() || y != sGame.ball( 0 ).getSprite().getY() );
   }


   @Test
   public void keysAndDragMoveTheCircleInsideThePlayArea() throws Exception
   {
      final int x = sGame.getInt( "mCircleX" );
      final int y = sGame.getInt( "mCircleY" );
      // Both keys are held for 30 frames, pushing the circle right and down as far as it goes.
      sGame.canvas.keyPressed( Canvas.KEY_NUM6 );
      sGame.canvas.keyPressed( Canvas.KEY_NUM8 );
      for ( int frame = 0; frame < 30; frame++ )
      {
         sGame.frames( 1 );
         for ( int i = 0; i < 4; i++ )
         {
            final Sprite ball = sGame.ball( i ).getSprite();
            assertTrue( ball.getX() + ball.getWidth() / 2 < 240 );
            // Each ball centre must stay left of the right edge and above the 35-pixel bottom
            // banner, however far the keys push.
            assertTrue( ball.getY() + ball.getHeight() / 2 < 320 - 35 );
         }
      }
      sGame.canvas.keyReleased( Canvas.KEY_NUM6 );
      sGame.canvas.keyReleased( Canvas.KEY_NUM8 );
      assertTrue( sGame.getInt( "mCircleX" ) > x );
      assertTrue( sGame.getInt( "mCircleY" ) > y );

      final int right = sGame.getInt( "mCircleX" );
      sGame.canvas.pointerPressed( 120, 100 );
      // Dragging 60 pixels left must move the circle left; three frames are painted before the
      // release.
      sGame.canvas.pointerDragged( 60, 100 );
      sGame.frames( 3 );
      sGame.canvas.pointerReleased( 60, 100 );
      assertTrue( sGame.getInt( "mCircleX" ) < right );
   }


   @Test
   public void ownColourExplodesForPointsOtherColourCostsLife() throws Exception
   {
      sGame.frames( 1 );
      final double score = score();
      sGame.pieceOnBall( 0, 0 );
      sGame.frames( 1 );
      // A piece of colour 0 on ball 0 is a match: it scores 20 points, hides the piece and shows
      // the explosion at once.
      assertEquals( score + 20, score(), 0 );
      assertFalse( sGame.piece( 0 ).getSprite().isVisible() );
      final Explosion explosion = (Explosion)sGame.get( "mExplosion" );
      assertTrue( explosion.getSprite().isVisible() );
      // 28 more frames run the explosion to its end, where it hides itself.
      sGame.frames( 28 );
      assertFalse( explosion.isActive() );
      assertFalse( explosion.getSprite().isVisible() );

      final int life = sGame.getInt( "mPlayerLife" );
      sGame.pieceOnBall( 1, 0 );
      sGame.frames( 1 );
      // A piece of colour 1 on ball 0 costs 320 / 16 = 20 life and no points, and it leaves the
      // life-lost mark active.
      assertEquals( life - 320 / 16, sGame.getInt( "mPlayerLife" ) );
      assertEquals( score + 20, score(), 0 );
      assertFalse( sGame.piece( 1 ).isActive() );
      assertFalse( sGame.piece( 1 ).getSprite().isVisible() );
      assertTrue( ( (LifeLostEffect)sGame.get( "mLifeLost" ) ).isActive() );
   }


   @Test
   public void aShownPieceGrowsAndGoesLive() throws Exception
   {
      final Ball piece = sGame.piece( sGame.getInt( "mBouncyRefIndex" ) );
      // With the frame count at zero, the test expects the next frame to bring out the piece at
      // mBouncyRefIndex, shown but not yet live, and to have it live 21 frames later.
      sGame.set( "mFrameCount", 0 );
      sGame.frames( 1 );
      assertTrue( piece.getSprite().isVisible() );
      assertFalse( piece.isActive() );
      sGame.frames( 3 * 7 );
      assertTrue( piece.isActive() );
   }


   @Test
   public void starScoresAndLightsTheBlink() throws Exception
   {
      sGame.frames( 1 );
      final double score = score();
      starOnBall( 1 );
      sGame.frames( 1 );
      assertEquals( score + 20, score(), 0 );
      // Catching a star scores 20 and sets the blink sprite to frame 1.
      assertEquals( 1, ( (Sprite)sGame.get( "mBlinkSprite" ) ).getFrame() );
      assertFalse( sGame.star( 0 ).getSprite().isVisible() );
   }


   @Test
   public void difficultyRisesAtEachMultipleOf301() throws Exception
   {
      // From 281, the star's 20 points and one more take the score to 302, past 301. That must
      // raise both limits to 3 and speed up ball 0.
      sGame.set( "score", 281.0 );
      final float speed = speed( sGame.ball( 0 ) );
      sGame.frames( 1 );
      starOnBall( 0 );
      sGame.frames( 1 );
      assertEquals( 302, score(), 0 );
      assertEquals( 3, sGame.getInt( "mLimitStars" ) );
      assertEquals( 3, sGame.getInt( "mLimitBouncy" ) );
      assertTrue( speed( sGame.ball( 0 ) ) > speed );
   }


   @Test
   public void pauseAndResumeByKeysButtonTapAndSelection() throws Exception
   {
      // The star key pauses: the paused colour shows and five frames leave ball 0 in place. The
      // pound key resumes.
      sGame.canvas.keyPressed( Canvas.KEY_STAR );
      sGame.frames( 1 );
      assertEquals( PAUSED, sGame.pixel( 120, 160 ) );
      final int x = sGame.ball( 0 ).getSprite().getX();
      sGame.frames( 5 );
      assertEquals( x, sGame.ball( 0 ).getSprite().getX() );
      sGame.canvas.keyPressed( Canvas.KEY_POUND );
      sGame.frames( 1 );
      assertTrue( x != sGame.ball( 0 ).getSprite().getX() );

      // A tap near the bottom-left corner pauses, and a tap mid-screen resumes.
      sGame.canvas.pointerPressed( 5, 315 );
      sGame.canvas.pointerReleased( 5, 315 );
      assertTrue( sGame.is( "mPause" ) );
      sGame.canvas.pointerPressed( 120, 160 );
      sGame.canvas.pointerReleased( 120, 160 );
      assertFalse( sGame.is( "mPause" ) );

      // Key code -1 moves the selection to 0 and pauses; -2 brings it back to 1, and -5 there
      // resumes with input on.
      sGame.canvas.keyPressed( -1 );
      assertEquals( 0, sGame.getInt( "mSelectedStub" ) );
      assertTrue( sGame.is( "mPause" ) );
      sGame.canvas.keyPressed( -2 );
      assertEquals( 1, sGame.getInt( "mSelectedStub" ) );
      sGame.canvas.keyPressed( -5 );
      assertFalse( sGame.is( "mPause" ) );
      assertTrue( GameCanvas.mInputEnabled );
   }


   @Test
   public void bannerTapOrFireOnItsSelectionPausesAndRequestsItsUrl() throws Exception
   {
      // Tapping inside the top 35-pixel banner pauses and leads MicroEmulator to report a message
      // naming that banner's URL.
      sGame.canvas.pointerPressed( 120, 10 );
      sGame.canvas.pointerReleased( 120, 10 );
      assertTrue( sGame.is( "mPause" ) );
      awaitMessageNaming( Assets.topBannerUrl );

      sGame.canvas.keyPressed( Canvas.KEY_POUND );
      // From selection 1, key code -2 moves on so that -5 fires the bottom banner.
      sGame.set( "mSelectedStub", 1 );
      sGame.canvas.keyPressed( -2 );
      sGame.canvas.keyPressed( -5 );
      assertTrue( sGame.is( "mPause" ) );
      awaitMessageNaming( Assets.bottomBannerUrl );

      sGame.newGame();
      sGame.canvas.pointerPressed( 120, 100 );
      // A drag that passes over the banner also pauses, even though it is released in the play
      // area.
      sGame.canvas.pointerDragged( 120, 10 );
      sGame.canvas.pointerDragged( 120, 160 );
      sGame.canvas.pointerReleased( 120, 100 );
      assertTrue( sGame.is( "mPause" ) );
   }


   @Test
   public void fourWrongHitsLoseTheGameThenTheScoreScreenAndBackPlaysAgain() throws Exception
   {
      // Each wrong hit costs 20 life; from the 320 / 4 = 80 a reset gives, the fourth hit ends the
      // game.
      sGame.wrongHits( 3 );
      assertFalse( sGame.is( "mGameOver" ) );
      sGame.wrongHits( 1 );
      assertTrue( sGame.is( "mGameOver" ) );
      sGame.frames( 1 );
      assertEquals( RESULT, sGame.pixel( 120, 160 ) );

      // After 60 frames the result icon gives way to the score screen, and with no menu the state
      // stays playing.
      sGame.frames( 60 );
      assertTrue( sGame.is( "mGameExit" ) );
      assertEquals( GameCanvas.statePlaying, GameCanvas.gameState );
      assertEquals( GAME_OVER, sGame.pixel( 25, 125 ) );

      // Key code -7 starts again and restores life to 80.
      sGame.canvas.keyPressed( -7 );
      assertFalse( sGame.is( "mGameExit" ) );
      assertTrue( sGame.is( "mGetReady" ) );
      assertEquals( 320 / 4, sGame.getInt( "mPlayerLife" ) );
   }


   @Test
   public void backKeyAndBackButtonPlayAgain() throws Exception
   {
      // Key code -7 and a tap near the bottom-right corner both restart play, and the score goes
      // from 121 back to 1.
      sGame.set( "score", 121.0 );
      sGame.canvas.keyPressed( -7 );
      assertEquals( 1, score(), 0 );
      assertTrue( sGame.is( "mGetReady" ) );

      sGame.newGame();
      sGame.set( "score", 121.0 );
      sGame.canvas.pointerPressed( 230, 315 );
      sGame.canvas.pointerReleased( 230, 315 );
      assertEquals( 1, score(), 0 );
      assertTrue( sGame.is( "mGetReady" ) );
   }


   @Test
   public void anotherScreenSizeShowsTheOrientationMessage() throws Exception
   {
      final J2SEDeviceDisplay display = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
      try
      {
         // A 320 by 240 screen does not fit the layout, so the canvas shows the message colour and
         // takes no input. Showing the canvas and then the form again lets it see the new size
         // while keeping the timer's repaints off it.
         display.setDisplayRectangle( new Rectangle( 0, 0, 320, 240 ) );
         sGame.show( sGame.canvas );
         sGame.show( sGame.form );
         sGame.frames( 1 );
         assertEquals( 0x191919, sGame.pixel( 5, 5 ) );
         assertFalse( GameCanvas.mInputEnabled );
      }
      finally
      {
         // Restored in finally, so later tests get the 240 by 320 layout even if an assertion
         // failed.
         display.setDisplayRectangle( new Rectangle( 0, 0, 240, 320 ) );
         sGame.show( sGame.canvas );
         sGame.show( sGame.form );
      }
      sGame.frames( 1 );
      assertEquals( BACKGROUND, sGame.pixel( 200, 100 ) );
      sGame.canvas.keyPressed( Canvas.KEY_POUND );
      assertTrue( GameCanvas.mInputEnabled );
   }


   private static void starOnBall( final int aBall ) throws Exception
   {
      sGame.star( 0 ).getSprite().setVisible( true );
      // Places star 0 at the given ball's sprite position, as GameDriver does for pieces.
      sGame.star( 0 ).getSprite().setPosition( sGame.ball( aBall ).getSprite().getX(),
                                               sGame.ball( aBall ).getSprite().getY() );
   }


   private static double score() throws Exception
   {
      return ( (Double)sGame.get( "score" ) ).doubleValue();
   }


   private static float speed( final Ball aBall ) throws Exception
   {
      final java.lang.reflect.Field speed = Ball.class.getDeclaredField( "mSpeed" );
      speed.setAccessible( true );
      return speed.getFloat( aBall );
   }


   private static void awaitMessageNaming( final String aUrl ) throws InterruptedException
   {
      // Polls the whole message list until some message names the URL; GameDriver.pause gives up
      // after about 500 sleeps of 10 ms.
      for ( int i = 0; !sMessages.toString().contains( aUrl ); i++ )
      {
         GameDriver.pause( i );
      }
   }
}
