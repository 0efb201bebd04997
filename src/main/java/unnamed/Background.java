/*
 * Loads one full-screen picture from the resources and draws it from the top-left corner; the
 * canvas argument is ignored. paint needs a successful loadImage first, since mImage stays null
 * otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* The full-screen picture behind the play area */
public final class Background
{
   private Image mImage;


   public Background( final Canvas aCanvas )
   {
   }


   public final void loadImage()
   {
      try
      {
         mImage = Image.createImage( "/res/bg/background.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Background " + aE );
      }
   }


   public final void paint( final Graphics g )
   {
      g.drawImage( mImage,
                   0,
                   0,
                   Graphics.TOP | Graphics.LEFT );
   }
}
