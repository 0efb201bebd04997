package quavaTor;

/* The screen the layout is made for: its scale factors are fractions of 240x320 */
public final class ScreenSize
{
   /**
    * The test driver starts the emulator at this same 240x320.
    */
   public static final int width  = 240;

   public static final int height = 320;
}
