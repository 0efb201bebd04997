/*
 * Writes a descriptor with SpinMatch-Menu: true and starts the game from it, so losing opens the
 * menu. Each test loses a game, then checks the highlight through sampled pixels and checks what
 * keys and taps do to the shared game state. Tests run in name order because the touch test ends
 * the MIDlet and so must come last.
 */
package quavaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/* The game with the descriptor's SpinMatch-Menu: true: game over opens the menu */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest
{
   /**
    * This is the colour MenuController fills the selected item with: 0, 128, 255.
    */
   static final int  SELECTED = 0x0080FF;

   static GameDriver sGame;


   @BeforeClass
   public static void start() throws Exception
   {
      final File jad = File.createTempFile( "spin-match", ".jad" );
      jad.deleteOnExit();
      final FileWriter writer = new FileWriter( jad );
      writer.write( "SpinMatch-Menu: true\n" );
      // The file is closed before the driver starts, so the property is on disk when MicroEmulator
      // reads it.
      writer.close();
      sGame = new GameDriver( "--propertiesjad",
                              jad.getPath() );
   }


   /* Loses a game by four wrong hits and waits out the result icon */
   private static void loseGame() throws Exception
   {
      sGame.newGame();
      sGame.wrongHits( 4 );
      sGame.frames( 60 );
      assertEquals( GameCanvas.stateMenu, GameCanvas.gameState );
   }


   @Test
   public void keysMoveTheSelectionAndPlayAgain() throws Exception
   {
      loseGame();
      sGame.frames( 1 );
      // Item 0 ends at the screen middle, y 160, so y 158 lies in item 0 and y 161 in item 1.
      assertEquals( SELECTED, sGame.pixel( 5, 158 ) );
      sGame.canvas.keyPressed( -2 );
      sGame.frames( 1 );
      assertEquals( SELECTED, sGame.pixel( 5, 161 ) );
      assertTrue( SELECTED != sGame.pixel( 5, 158 ) );
      // From item 1, one step forward wraps to 0; two steps back then go to 1 and again to 0.
      sGame.canvas.keyPressed( -2 );
      sGame.canvas.keyPressed( -1 );
      sGame.canvas.keyPressed( -1 );
      sGame.frames( 1 );
      assertEquals( SELECTED, sGame.pixel( 5, 158 ) );

      sGame.canvas.keyPressed( -5 );
      assertEquals( GameCanvas.statePlaying, GameCanvas.gameState );
      assertTrue( sGame.is( "mGetReady" ) );
   }


   @Test
   public void touchPlaysAgainAndExits() throws Exception
   {
      loseGame();
      sGame.canvas.pointerPressed( 120, 158 );
      sGame.canvas.pointerReleased( 120, 158 );
      assertEquals( GameCanvas.statePlaying, GameCanvas.gameState );

      loseGame();
      sGame.canvas.pointerPressed( 120, 161 );
      // A release at y 100 lies above both items, so nothing fires and the menu stays.
      sGame.canvas.pointerReleased( 120, 100 );
      assertEquals( GameCanvas.stateMenu, GameCanvas.gameState );
      sGame.canvas.pointerPressed( 120, 161 );
      sGame.canvas.pointerReleased( 120, 161 );
      // Item 1 ended the MIDlet, so wait until MicroEmulator no longer runs it.
      for ( int i = 0; MIDletBridge.getCurrentMIDlet() == sGame.midlet; i++ )
      {
         GameDriver.pause( i );
      }
   }
}
