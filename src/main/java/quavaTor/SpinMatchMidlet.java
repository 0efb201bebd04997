/*
 * Creates the game canvas on the first start and shows it on every start. onBack sets the shared
 * game state back to playing and then resets the game.
 */
package quavaTor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class SpinMatchMidlet extends MIDlet
{
   private GameCanvas mCanvas;


   protected final void startApp()
   {
      // The canvas is made only on the first start, so a resume keeps the running game.
      if ( mCanvas == null )
      {
         mCanvas = new GameCanvas( this );
         mCanvas.resetGame();
      }
      Display.getDisplay( this ).setCurrent( mCanvas );
   }


   protected final void pauseApp()
   {
   }


   protected final void destroyApp( final boolean aUnconditional )
   {
   }


   /* Back plays again */
   public final void onBack()
   {
      GameCanvas.gameState = GameCanvas.statePlaying;
      mCanvas.resetGame();
   }
}
