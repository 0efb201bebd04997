package quavaTor;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/*
 * Plain stand-in for an ad network: two fixed banners with fixed links, and the
 * game over image. The banners are 240x35, above and below the play area.
 */
public final class Assets
{
   public static final String topBannerUrl    = "http://www.example.com/spinmatch/top";

   public static final String bottomBannerUrl = "http://www.example.com/spinmatch/bottom";

   public static Image        topBanner;

   public static Image        bottomBanner;

   public static Image        gameOverImage;

   /**
    * Loaded once, on the first use of the class. If one image fails, the exception skips the rest
    * of this block, so that image and those after it stay null.
    */
   static
   {
      try
      {
         topBanner = Image.createImage( "/res/banners/top.png" );
         bottomBanner = Image.createImage( "/res/banners/bottom.png" );
         gameOverImage = Image.createImage( "/res/items/score/gameover.png" );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--Assets " + aE );
      }
   }
}
