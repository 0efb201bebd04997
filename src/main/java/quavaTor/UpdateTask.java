package quavaTor;

import java.util.TimerTask;

/* Asks for the next frame; the frame itself is GameCanvas.paint */
public final class UpdateTask extends TimerTask
{
   private GameCanvas mCanvas;


   public UpdateTask( final GameCanvas aCanvas )
   {
      mCanvas = aCanvas;
   }


   public final void run()
   {
      // repaint only asks for a paint. It returns without waiting for the paint to happen.
      mCanvas.repaint();
   }
}
