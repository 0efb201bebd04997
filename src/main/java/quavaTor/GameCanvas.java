/*
 * Runs a full-screen game in which four balls orbit a movable centre and must catch bouncing
 * pieces and stars. Most of the game logic runs inside paint. Each playing frame moves the balls,
 * tests collisions, applies the held direction flags and calls updateFrame for spawning, animation
 * and difficulty. One counter, mFrameCount, times all of these: spawns, the get-ready delay, the
 * life-lost blink and the game-over pause. Key and touch input set the direction flags, pause the
 * game and choose a selected stub (0 top link, 1 play area, 2 bottom link), and a chosen link is
 * opened with platformRequest. The constructor loads images, builds sprites and starts a Timer;
 * resetGame must run before play, because it sets the spawn bounds, the Random and the life
 * values.
 */
package quavaTor;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Background;
import unnamed.Ball;
import unnamed.Explosion;
import unnamed.LifeLostEffect;
import unnamed.ResultIcon;
import unnamed.Star;

/**
 * Receives key, pointer and size events directly as a Canvas; full-screen mode is switched on in
 * the constructor.
 */
public final class GameCanvas extends Canvas
{
   /**
    * Difficulty rises only when score lands exactly on a multiple of this value. Score starts at
    * 1.0 and each catch adds 20, so 15 catches reach 301; the +1 bump to 302 then puts the next
    * step 15 catches later, at 602.
    */
   private static final double INCREASE_GAME_DIFFICULTY = 301.0;


   /**
    * Created once in the constructor and never replaced.
    */
   private Timer mTimer;

   /**
    * Vertical shift of the link bands: 15 on screens 320 pixels tall or less. That moves the top
    * band edge from y 50 to 35 and the bottom band edge from height - 50 to height - 35.
    */
   private static int mLinkHeightCut = 0;

   /**
    * Whether the top link (element 0) and the bottom link (element 1) can be reached by key
    * navigation; the constructor turns them into mFirstStub and mLastStub.
    */
   private static boolean[] mLinkSelectable = new boolean[] { true, true };


   /**
    * The state codes are plain static ints, not finals; gameState picks the branch of paint and
    * the receiver of input, and stateOverlay is tested only in pointerReleased.
    */
   public static int       statePlaying    = 1;

   private static int      stateOverlay    = 2;

   public static int       stateMenu       = 3;

   public static int       gameState       = statePlaying;

   /**
    * Kept as a double so the % test against INCREASE_GAME_DIFFICULTY works; it is cast to int
    * whenever it is drawn.
    */
   private static double   score           = 0;

   /**
    * Static gate checked by the gameplay step in paint and by keyReleased; pausing, the get-ready
    * phase and link opening all clear it.
    */
   public static boolean   mInputEnabled   = true;


   /**
    * Both sizes are read from ScreenSize when the canvas is created, and sizeChanged compares the
    * live size against the same values.
    */
   public int              screenHeight    = ScreenSize.height;

   public int              screenWidth     = ScreenSize.width;

   /**
    * The larger screen side; resetGame divides it by 9 to get the orbit radius.
    */
   private int             mBiggestDistance;


   /* Index of the stub that belongs to the game area itself */
   private int mPlayStub = 1;

   /**
    * 0 means the top link, mPlayStub the game area and mPlayStub + 1 the bottom link; drawBars
    * highlights it and activateSelected acts on it.
    */
   private int mSelectedStub = mPlayStub;

   /**
    * When false, paint shows only the orientation message and returns, so no game step runs.
    */
   private boolean           mValidOrientation = true;

   /**
    * Used on the game-exit screen, where its height spaces the two text lines around the centre.
    */
   private Font              mFont             = Font.getFont( Font.FACE_MONOSPACE,
                                                               Font.STYLE_BOLD,
                                                               Font.SIZE_SMALL );

   private SpinMatchMidlet mSpinMidlet;

   private Background        mBg;

   /**
    * The three pool sizes are equal, so piece j and star j can be compared with ball i by index in
    * checkCollisions.
    */
   private int               mBallLimit        = 4;

   private int               mBouncePieceLimit = mBallLimit;

   private int               mStarLimit        = mBallLimit;

   private Ball[]            mBalls            = new Ball[ mBallLimit ];

   private Ball[]            mBouncy           = new Ball[ mBouncePieceLimit ];

   private Star[]            mStar             = new Star[ mStarLimit ];

   private Explosion         mExplosion;

   private ResultIcon        mResultIcon;

   private LifeLostEffect    mLifeLost;

   /**
    * Paints and receives input while gameState is stateMenu.
    */
   private MenuController    mMenuController;

   /**
    * Direction flags: key presses and drags set them, and each playing frame moves the orbit
    * centre one step per flag that is set.
    */
   private boolean           mDownPressed;

   private boolean           mUpPressed;

   private boolean           mRightPressed;

   private boolean           mLeftPressed;

   /**
    * Top-left style position of the orbit centre (ball sprite size already subtracted) and its
    * radius, both set in resetGame.
    */
   private int               mCircleX;

   private int               mCircleY;

   private int               mCircleRadius;

   /**
    * Shared frame counter: the get-ready phase, the life-lost blink, the game-over delay and
    * collisions all reset it, which also shifts the spawn timing in updateFrame.
    */
   private int               mFrameCount;

   /**
    * Round-robin index of the next piece or star to spawn; it wraps at the current mLimitBouncy or
    * mLimitStars.
    */
   private int               mBouncyRefIndex;

   private int               mStarRefIndex;

   /**
    * Life drives the height of the power bar; a hit with a non-matching piece subtracts
    * mLifePerHit.
    */
   private int               mPlayerLife;

   private int               mLifePerHit;

   /**
    * Spawn bounds for bouncing pieces: x in [mLeft, mRight) and y in [mTop, mBottom).
    */
   private int               mLeft;

   private int               mRight;

   private int               mTop;

   private int               mBottom;

   /**
    * Pixels moved per frame on each axis by bouncing pieces and stars.
    */
   private int               mMoveBy;

   /**
    * How many pool entries are currently in play: half the pool (2) after reset, plus one per
    * difficulty step up to the pool size.
    */
   private int               mLimitStars;

   private int               mLimitBouncy;

   private Random            mRandom;

   /**
    * Set when life reaches 0 at the end of a life-lost blink; paint then shows the result icon
    * before switching to the menu or the exit screen.
    */
   private boolean           mGameOver;

   private boolean           mPause;

   private boolean           mGetReady;

   /**
    * Two-frame sprite: a star catch sets frame 1, and paint draws it once and puts it back to
    * frame 0.
    */
   private Sprite            mBlinkSprite;

   private Image             mBlinkImg;

   private Image             mScoreImg;

   private Image             mReadyImg;

   private Image             mPausedImg;

   /**
    * First and last stub reachable with the navigation keys; they bound the wrap-around in
    * keyPressed.
    */
   private int               mFirstStub;

   private int               mLastStub;

   /**
    * Static, so the exit screen state outlives this instance until resetGame clears it.
    */
   private static boolean    mGameExit;

   /**
    * Drag offset from the point where the pointer went down (mLastDragX/Y), not from the previous
    * drag event.
    */
   private int               mDragX;

   private int               mDragY;

   private int               mLastDragX;

   private int               mLastDragY;


   GameCanvas( final SpinMatchMidlet aSpinMatchMidlet )
   {
      super();

      this.setFullScreenMode( true );

      mSpinMidlet = aSpinMatchMidlet;


      // A 320-pixel-tall screen gets the 15-pixel cut; only screens taller than 320 keep the bands
      // at 50 pixels.
      if ( this.screenHeight > 320 )
      {
         mLinkHeightCut = 0;
      }
      else
      {
         mLinkHeightCut = 15;
      }

      if ( this.screenWidth < this.screenHeight )
      {
         mBiggestDistance = this.screenHeight;
      }
      else
      {
         mBiggestDistance = this.screenWidth;
      }

      /* Create References */
      mMenuController = new MenuController( mSpinMidlet );

      // Every sprite wrapper gets this canvas so it can read the screen size and related state.
      mBg = new Background( this );

      for ( int i = 0; i < mBallLimit; i++ )
      {
         mBalls[ i ] = new Ball( this );
      }

      for ( int i = 0; i < mBouncePieceLimit; i++ )
      {
         mBouncy[ i ] = new Ball( this );
      }

      for ( int i = 0; i < mStarLimit; i++ )
      {
         mStar[ i ] = new Star( this );
      }

      mExplosion = new Explosion( this );

      mLifeLost = new LifeLostEffect( this );

      mResultIcon = new ResultIcon( this );

      // With both entries true the key range is 0..2; with both false it shrinks to the play stub
      // alone.
      if ( mLinkSelectable[ 0 ] == true )
      {
         mFirstStub = 0;
      }
      else
      {
         mFirstStub = mPlayStub;
      }

      if ( mLinkSelectable[ 1 ] == true )
      {
         mLastStub = mPlayStub + 1;
      }
      else
      {
         mLastStub = mPlayStub;
      }


      // Images must be loaded before initSprites, since the blink sprite is cut from mBlinkImg.
      loadResources();

      initSprites();

      // Schedules an UpdateTask 100 ms after construction and then every 50 ms.
      if ( mTimer == null )
      {
         mTimer = new Timer();
         mTimer.schedule( new UpdateTask( this ),
                          100,
                          50 );
      }
   }


   /**
    * Puts every gameplay value back to its start. It must run before the first playing frame,
    * because the constructor leaves mRandom, the bounds and life unset. Input stays off until the
    * get-ready phase in paint ends.
    */
   public final void resetGame()
   {
      mGetReady = true;
      mInputEnabled = false;
      mPause = false;
      mGameOver = false;
      mGameExit = false;

      mDownPressed = false;
      mUpPressed = false;
      mRightPressed = false;
      mLeftPressed = false;


      mLeft = 0;
      // mRight and mBottom - mTop serve as bounds for Random.nextInt(int) in updateFrame, so both
      // must stay above zero.
      mRight = getWidth() - mBalls[ 0 ]
            .getSprite().getWidth();

      // The bottom banner's height also serves as the top margin of the play field.
      mTop = Assets.bottomBanner
            .getHeight();
      mBottom = this.screenHeight - Assets.bottomBanner
            .getHeight() - mBalls[ 0 ]
            .getSprite().getHeight();

      mRandom = new Random();

      // Example on a 320-pixel-tall screen: life 80 and 20 per hit, so four hits empty it. With
      // 300 pixels, life is 75 and 18 per hit, so a fifth hit is needed.
      mPlayerLife = this.screenHeight / 4;
      mLifePerHit = this.screenHeight / 16;

      /* Initialize balls */
      for ( int i = 0; i < mBallLimit; i++ )
      {
         // Spreads the four balls evenly round the circle at 0, 90, 180 and 270 degrees.
         mBalls[ i ]
            .setAngle( i * ( 360 / mBallLimit ) );
         mBalls[ i ]
            .getSprite().setFrame( 4 );
         mBalls[ i ]
               .setActive( true );
      }

      mCircleX = getWidth() / 2 - mBalls[ 0 ]
            .getSprite().getWidth() / 2;
      mCircleY = getHeight() / 2 - mBalls[ 0 ]
            .getSprite().getHeight() / 2;

      // Example: a biggest side of 320 gives a radius of 35 pixels.
      mCircleRadius = mBiggestDistance / 9;

      /* Initialize bouncy */
      for ( int i = 0; i < mBouncePieceLimit; i++ )
      {
         // All pieces start hidden and inactive; updateFrame reveals them one at a time.
         mBouncy[ i ].getSprite().setVisible( false );
         mBouncy[ i ].getSprite().setFrame( 0 );
         mBouncy[ i ]
               .setActive( false );
         mBouncy[ i ]
               .setEffect( false );

         // The value falls in 0..199 after abs; an even value sends the piece left (and below,
         // up), an odd value right or down, so the two branches cover every case.
         final int randomX = Math.abs( mRandom.nextInt() % 200 );
         if ( randomX % 2 == 0 )
         {
            mBouncy[ i ].setMovingRight( false );
         }
         else if (randomX % 2 == 1 )
         {
            mBouncy[ i ].setMovingRight( true );
         }

         final int randomY = Math.abs( mRandom.nextInt() % 200 );
         if ( randomY % 2 == 0 )
         {
            mBouncy[ i ].setMovingDown( false );
         }
         else if (randomY % 2 == 1 )
         {
            mBouncy[ i ].setMovingDown( true );
         }
      }

      for ( int i = 0; i < mStarLimit; i++ )
      {
         mStar[ i ].getSprite().setVisible( false );

         final int randomX = Math.abs( mRandom.nextInt() % 200 );
         if ( randomX % 2 == 0 )
         {
            mStar[ i ].setMovingRight( false );
         }
         else if (randomX % 2 == 1 )
         {
            mStar[ i ].setMovingRight( true );
         }

         final int randomY = Math.abs( mRandom.nextInt() % 200 );
         if ( randomY % 2 == 0 )
         {
            mStar[ i ].setMovingDown( false );
         }
         else if (randomY % 2 == 1 )
         {
            mStar[ i ].setMovingDown( true );
         }
      }

      // The get-ready phase in paint counts from this 0.
      mFrameCount = 0;

      mLifeLost.setActive( false );
      mExplosion.getSprite().setVisible( false );

      // Pieces and stars move one pixel per axis per frame.
      mMoveBy = 1;

      mLimitStars = mBallLimit / 2;
      mLimitBouncy = mBallLimit / 2;

      // Starts at 1.0 rather than 0, so the first difficulty step lands at 301 and not at 0 right
      // away.
      score = 1.0;

      // The blink sprite sits at the lower edge of the top band, the same y as the score image.
      mBlinkSprite.setPosition( 0,
                                50 - mLinkHeightCut );
   }


   /**
    * The new size is not stored; validity is decided only by comparing getWidth/getHeight against
    * the startup ScreenSize.
    */
   protected final void sizeChanged( final int aNewWidth,
                                     final int aNewHeight )
   {
      if ( this.getWidth() == ScreenSize.width
            && this.getHeight() == ScreenSize.height )
      {
         mValidOrientation = true;
      }
      else
      {
         mValidOrientation = false;
      }
   }


   /**
    * Draws the frame and also advances the game: while playing, with input on and no pause, ready,
    * game-over, exit or life-lost phase active, it moves the balls, checks collisions, applies the
    * direction flags and runs updateFrame. The order below sets the layering: background, pieces,
    * stars, balls, explosion, then overlays.
    */
   protected final void paint( final Graphics g )
   {
      if ( mValidOrientation == false )
      {
         // Input stays off after the orientation message; later steps turn it back on.
         mInputEnabled = false;

         final int SCREEN_WIDTH = this.getWidth();
         final int SCREEN_HEIGHT = this.getHeight();
         g.setColor( 25,
                     25,
                     25 );
         g.fillRect( 0,
                     0,
                     SCREEN_WIDTH,
                     SCREEN_HEIGHT );
         g.setColor( 255,
                     255,
                     255 );

         g.drawString( "screen orientation change",
                       SCREEN_WIDTH / 2,
                       55,
                       Graphics.TOP | Graphics.HCENTER );
         g.drawString( "is not supported", SCREEN_WIDTH / 2, 75, Graphics.TOP | Graphics.HCENTER );
         g.drawString( "Please switch back to", SCREEN_WIDTH / 2, 95, Graphics.TOP | Graphics.HCENTER );
         g.drawString( "previous screen orientation",
                       SCREEN_WIDTH / 2,
                       115,
                       Graphics.TOP | Graphics.HCENTER );

         return;
      }

      g.setColor( 25,
                  25,
                  25 );
      g.fillRect( 0,
                  0,
                  this.screenWidth,
                  this.screenHeight );

      g.setClip( 0,
                 0,
                 this.screenWidth,
                 this.screenHeight );

      {
         // This white fill covers the whole clip, so only what follows is visible.
         g.setColor( 255,
                     255,
                     255 );
         g.fillRect( 0,
                     0,
                     this.screenWidth,
                     this.screenHeight );
      }

      if ( gameState == statePlaying )
      {
         mBg.paint( g );


         /* Drawing bouncy */
         for ( int i = 0; i < mLimitBouncy; i++ )
         {
            // Every piece within the current limit is painted; the Ball decides what to do when
            // its sprite is hidden.
            mBouncy[ i ].paint( g );
         }

         for ( int i = 0; i < mLimitStars; i++ )
         {
            if (mStar[ i ].getSprite().isVisible() )
            {
               mStar[ i ].paint( g );
            }
         }

         for ( int i = 0; i < mBallLimit; i++ )
         {
            mBalls[ i ].paint( g );
         }

         if (mExplosion.getSprite().isVisible() )
         {
            mExplosion.paint( g );
         }


         // Frame 1 is visible for exactly one paint, because it is put back to 0 right after
         // drawing.
         mBlinkSprite.paint( g );

         if ( mBlinkSprite.getFrame() == 1 )
         {
            mBlinkSprite.setFrame( 0 );
         }

         if ( mPause == true )
         {

            g.drawImage( mPausedImg,
                         this.screenWidth / 2 - mPausedImg.getWidth() / 2,
                         this.screenHeight / 2 - mPausedImg.getHeight() / 2,
                         0 );
         }

         if ( mGetReady == true )
         {
            g.drawImage( mReadyImg,
                         this.screenWidth / 2,
                         this.screenHeight / 2,
                         Graphics.VCENTER | Graphics.HCENTER );

            // The ready image shows while the counter runs 0..40; at 41 the phase ends, input
            // comes back and counting restarts.
            if ( mFrameCount > 40 )
            {
               mGetReady = false;
               mInputEnabled = true;
               mFrameCount = 0;
            }
            mFrameCount++;
         }

         // Started by a hit in checkCollisions with the counter at 1. The effect is drawn only on
         // counts not divisible by 4, which makes it blink. It ends at count 20, the first
         // multiple of 4 above 17, and life at or below 0 then sets game over.
         if ( mLifeLost.isActive() == true )
         {
            if ( mFrameCount % 4 == 0 )
            {
               if ( mFrameCount > 17 )
               {
                  mLifeLost.setActive( false );
                  mFrameCount = 1;
                  if ( mPlayerLife <= 0 )
                  {
                     mGameOver = true;
                  }
               }
            }
            else
            {
               mLifeLost.paint( g );
            }
            mFrameCount++;

            drawPowerBar( g );
         }


         // The score number is drawn over this image, centred on the same x.
         g.drawImage( mScoreImg, this.screenWidth / 2 - mScoreImg.getWidth() / 2, 50 - mLinkHeightCut, 0 );

         g.setFont( Font.getFont( Font.FACE_SYSTEM,
                                  Font.STYLE_BOLD,
                                  Font.SIZE_SMALL ) );
         g.setColor( 255,
                     255,
                     255 );

         // Screens shorter than 240 pixels put the text at the image top; taller ones lower it by
         // a quarter of the image height.
         if ( getHeight() < 240 )
         {
            g.drawString( (int)score + "",
                          this.screenWidth / 2,
                          50 - mLinkHeightCut,
                          Graphics.TOP | Graphics.HCENTER );
         }
         else
         {
            g.drawString( (int)score + "",
                          this.screenWidth / 2,
                          50 - mLinkHeightCut + mScoreImg
                                .getHeight() / 4,
                          Graphics.TOP | Graphics.HCENTER );
         }



         if ( mInputEnabled && mGameOver == false && mPause == false
               && mGetReady == false
               && mGameExit == false
               && mLifeLost.isActive() == false )
         {

            // Balls advance before the collision test, so hits are judged on this frame's
            // positions.
            for ( int i = 0; i < mBallLimit; i++ )
            {
               mBalls[ i ].moveOnCircle( mCircleX,
                                         mCircleY,
                                         mCircleRadius );
            }

            checkCollisions();

            if ( mDownPressed )
            {
               // Moves down only while the orbit's lower edge stays above the bottom banner. The
               // step is height / 53, about 6 pixels on a 320-pixel screen.
               if ( mCircleY + mCircleRadius + mBalls[ 0 ].getSprite().getHeight() < this.screenHeight
                     - Assets.bottomBanner.getHeight() )
               {
                  mCircleY += this.screenHeight / 53;
               }
            }

            if ( mUpPressed )
            {
               // The upward limit is the banner height, the same top margin used for spawning.
               if ( mCircleY - mCircleRadius > Assets.bottomBanner.getHeight() )
               {
                  mCircleY -= this.screenHeight / 53;
               }
            }

            if ( mLeftPressed )
            {
               if ( mCircleX - mCircleRadius > 0 )
               {
                  // The horizontal step is width / 40, for example 6 pixels on a 240-pixel-wide
                  // screen.
                  mCircleX -= this.screenWidth / 40;
               }
            }

            if ( mRightPressed )
            {
               if ( mCircleX + mCircleRadius + mBalls[ 0 ].getSprite().getWidth() < this.screenWidth )
               {
                  mCircleX += this.screenWidth / 40;
               }
            }

            updateFrame();

            // The power bar is drawn only while the game runs or during the life-lost blink.
            drawPowerBar( g );
         }

         if ( mGameOver == true )
         {
            // The result icon shows until the counter reaches a multiple of 60. After that the
            // game switches to the menu when menu items exist, and otherwise to the static exit
            // screen.
            if ( mFrameCount % 60 == 0 )
            {
               if ( MenuController.sMenuItems != null )
               {
                  mInputEnabled = false;
                  gameState = stateMenu;
               }
               else
               {
                  mFrameCount = 0;
                  mGameOver = false;
                  mInputEnabled = false;
                  mGameExit = true;

                  System.out.println("Now Game Exit True : ");
               }
            }
            else
            {
               g.drawImage( mResultIcon.getImage(),
                            getWidth() / 2 - mResultIcon
                                  .getImage().getWidth() / 2,
                            this.screenHeight / 2 - mResultIcon
                                  .getImage().getHeight() / 2,
                            0 );
               mFrameCount++;
            }
         }

         // The exit screen blacks out everything drawn so far in this frame, apart from the bars
         // and buttons drawn after it.
         if ( mGameExit )
         {
            g.setFont( mFont );
            g.setColor( 0,
                        0,
                        0 );

            g.fillRect( 0,
                        0,
                        this.screenWidth,
                        this.screenHeight );

            g.setColor( 255,
                        255,
                        255 );

            g.drawImage( Assets.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER );

            g.drawString( "Your Score is: " + (int)score + "",
                          this.screenWidth / 2,
                          this.screenHeight / 2 - mFont
                                .getHeight(),
                          Graphics.TOP | Graphics.HCENTER );
            g.drawString( "Press Back to Play Again",
                          this.screenWidth / 2,
                          this.screenHeight / 2 + mFont
                                .getHeight(),
                          Graphics.TOP | Graphics.HCENTER );
         }


         drawBars( g );

         g.drawImage( Buttons.backButton,
                      this.screenWidth - Buttons.backButton
                            .getWidth(),
                      this.screenHeight - Buttons.backButton
                            .getHeight(),
                      Graphics.TOP | Graphics.LEFT );

         // The pause button is hidden on the exit screen; the back button still shows.
         if ( !mGameExit )
         {
            g.drawImage( Buttons.pauseButton,
                         0,
                         this.screenHeight - Buttons.pauseButton
                               .getHeight(),
                         Graphics.TOP | Graphics.LEFT );
         }

      }
      else if ( gameState == stateMenu )
      {
         mMenuController.paint( g );
      }
   }


   /**
    * Runs once per active playing frame. It spawns a piece every 60 frames and a star every 50,
    * animates every 7 frames and ticks every 10. It then bounces and moves active pieces and
    * visible stars, and checks the difficulty step.
    */
   private void updateFrame()
   {
      // Spawns only when the entry at the round-robin index is hidden; otherwise the index stays
      // put and the spawn is retried on the next multiple of 60.
      if ( mFrameCount % 60 == 0
            && mBouncy[ mBouncyRefIndex ].getSprite()
            .isVisible() == false )
      {
         mBouncy[ mBouncyRefIndex ].getSprite()
               .setVisible( true );
         // x falls in [0, mRight) and y in [mTop, mBottom), which keeps the whole sprite inside
         // the field.
         mBouncy[ mBouncyRefIndex ].getSprite()
               .setPosition( mRandom.nextInt( mRight ),
                             mRandom.nextInt( mBottom - mTop ) + mTop );
         mBouncyRefIndex++;
         if ( mBouncyRefIndex >= mLimitBouncy )
         {
            mBouncyRefIndex = 0;
         }
      }

      if ( mFrameCount % 50 == 0
            && mStar[ mStarRefIndex ].getSprite()
            .isVisible() == false )
      {
         mStar[ mStarRefIndex ].getSprite()
               .setVisible( true );
         // Stars appear within a 200 by 200 area from the top-left corner, whatever the screen
         // size.
         mStar[ mStarRefIndex ].getSprite()
               .setPosition( Math.abs( mRandom.nextInt() % 200 ),
                             Math.abs( mRandom.nextInt() ) % 200 );
         mStarRefIndex++;
         if ( mStarRefIndex >= mLimitStars )
         {
            mStarRefIndex = 0;
         }
      }

      if ( mFrameCount % 7 == 0 )
      {
         for ( int i = 0; i < mLimitStars; i++ )
         {
            if (mStar[ i ].getSprite().isVisible() )
            {
               mStar[ i ]
                     .getSprite()
                     .nextFrame();
            }
         }

         if (mExplosion.isActive() )
         {
            mExplosion.animate();
         }

         for( int i = 0; i < mLimitBouncy; i++ )
         {
            if( mBouncy[i].getSprite().isVisible() )
            {
               mBouncy[i].animate();
               mBouncy[i].updateEffect();
            }
         }
      }


      // Ticks all pool entries, not just those within the current limit.
      if ( mFrameCount % 10 == 0 )
      {
         for ( int i = 0; i < mBouncePieceLimit; i++ )
         {
            mBouncy[ i ].tick();
         }

         for ( int i = 0; i < mBallLimit; i++ )
         {
            mBalls[ i ].tick();
         }
      }


      /* Dynamic Bouncing Piece according to game difficulty */
      for ( int i = 0; i < mLimitBouncy; i++ )
      {
         // Only active pieces move. Each axis reverses at the screen edges, with the bottom banner
         // taken off the lower limit, and then moves mMoveBy pixels.
         if (mBouncy[ i ].isActive() )
         {
            if ( mBouncy[ i ].getSprite().getX() <= 0 )
            {
               mBouncy[ i ].setMovingRight( true );
            }
            if ( mBouncy[ i ].getSprite().getY() <= 0 )
            {
               mBouncy[ i ].setMovingDown( true );
            }
            if ( mBouncy[ i ].getSprite().getX() >= this.screenWidth - mBouncy[ i ].getSprite()
                  .getWidth() )
            {
               mBouncy[ i ].setMovingRight( false );
            }

            if ( mBouncy[ i ].getSprite().getY() >= this.screenHeight - mBouncy[ i ].getSprite()
                  .getHeight() - Assets.bottomBanner.getHeight() )
            {
               mBouncy[ i ].setMovingDown( false );
            }

            if (mBouncy[ i ].isMovingRight() )
            {
               mBouncy[ i ].getSprite().move( mMoveBy,
                                0 );
            }
            else
            {
               mBouncy[ i ].getSprite().move( -mMoveBy,
                                0 );
            }
            if (mBouncy[ i ].isMovingDown() )
            {
               mBouncy[ i ].getSprite().move( 0,
                                mMoveBy );
            }
            else
            {
               mBouncy[ i ].getSprite().move( 0,
                                -mMoveBy );
            }
         }
      }

      // Stars follow the same bounce rules but are gated by visibility rather than by the active
      // flag.
      for ( int i = 0; i < mLimitStars; i++ )
      {
         if (mStar[ i ].getSprite().isVisible() )
         {
            if ( mStar[ i ].getSprite().getX() <= 0 )
            {
               mStar[ i ].setMovingRight( true );
            }
            if ( mStar[ i ].getSprite().getY() <= 0 )
            {
               mStar[ i ].setMovingDown( true );
            }
            if ( mStar[ i ].getSprite().getX() >= this.screenWidth - mStar[ i ].getSprite()
                  .getWidth() )
            {
               mStar[ i ].setMovingRight( false );
            }

            if ( mStar[ i ].getSprite().getY() >= this.screenHeight - mStar[ i ].getSprite()
                  .getHeight() - Assets.bottomBanner.getHeight() )
            {
               mStar[ i ].setMovingDown( false );
            }

            if (mStar[ i ].isMovingRight() )
            {
               mStar[ i ].getSprite().move( mMoveBy,
                                  0 );
            }
            else
            {
               mStar[ i ].getSprite().move( -mMoveBy,
                                  0 );
            }

            if (mStar[ i ].isMovingDown() )
            {
               mStar[ i ].getSprite().move( 0,
                                  mMoveBy );
            }
            else
            {
               mStar[ i ].getSprite().move( 0,
                                  -mMoveBy );
            }
         }
      }


      // A step speeds up every ball and lets one more star and one more piece into play. The +1 to
      // score moves it off the multiple, so the step cannot repeat on the next frame.
      if ( score % INCREASE_GAME_DIFFICULTY == 0 )
      {
         for ( int i = 0; i < mBallLimit; i++ )
         {
            mBalls[ i ].speedUp();
         }

         if ( mLimitStars < mStarLimit )
         {
            mLimitStars++;
            System.out.println( "Star Limit " + mLimitStars );
         }
         if ( mLimitBouncy < mBouncePieceLimit )
         {
            mLimitBouncy++;
            System.out.println( "mBounceLimit " + mLimitBouncy );
         }

         score += 1.0;
         System.out.println( "INCREASED GAME DIFFICULTY ::: " + score );
      }

      mFrameCount++;
   }


   /**
    * Yellow fill of height life * 2 inside a red outline half the screen tall. Full life (height /
    * 4) exactly fills the outline, for example 160 pixels on a 320-pixel screen.
    */
   private void drawPowerBar( final Graphics aGraphics )
   {
      aGraphics.setColor( 255,
                          255,
                          0 );
      aGraphics.fillRect( this.screenWidth / 16 - this.screenWidth / 48,
                          this.screenHeight / 4,
                          this.screenWidth / 48,
                          mPlayerLife << 1 );

      aGraphics.setColor( 255,
                          0,
                          0 );
      aGraphics.drawRect( this.screenWidth / 16 - this.screenWidth / 48,
                          this.screenHeight / 4,
                          this.screenWidth / 48,
                          this.screenHeight / 2 );

      aGraphics.setColor( 0,
                          0,
                          0 );
   }


   /**
    * Tests every ball against every active piece and every visible star within the current limits.
    * Several hits can score in the same frame.
    */
   private void checkCollisions()
   {
      for ( int i = 0; i < mBallLimit; i++ )
      {
         for ( int j = 0; j < mLimitBouncy; j++ )
         {
            if ( mBouncy[ j ].isActive() )
            {
               if ( mBouncy[ j ].getSprite().collidesWith( mBalls[ i ].getSprite(),
                                                 true ) )
               {
                  // A piece whose index equals the ball's index counts as a catch: an explosion
                  // and 20 points. Any other ball costs life and starts the life-lost blink.
                  if ( j == i )
                  {

                     spawnExplosion( mBouncy[ j ].getSprite().getX(),
                                     mBouncy[ j ].getSprite().getY() );

                     score += 20;
                  }
                  else
                  {
                     mPlayerLife -= mLifePerHit;
                     mLifeLost.setActive( true );

                     mLifeLost.setPosition( mBouncy[ j ].getSprite().getX(),
                                            mBouncy[ j ].getSprite().getY() );
                     // Restarting the counter at 1 lines up the life-lost blink timing in paint.
                     mFrameCount = 1;

                     mBouncy[ j ]
                        .setActive( false );

                     System.out.println( "mPlayerLife : " + mPlayerLife );

                  }

                  // Hides the piece in both cases; only a non-matching hit also clears its active
                  // flag.
                  mBouncy[ j ].getSprite().setVisible( false );
               }
            }
         }
      }

      for ( int i = 0; i < mBallLimit; i++ )
      {
         for ( int j = 0; j < mLimitStars; j++ )
         {
            if (mStar[ j ].getSprite().isVisible() )
            {
               if ( mStar[ j ].getSprite().collidesWith( mBalls[ i ].getSprite(),
                                               true ) )
               {
                  mStar[ j ].getSprite().setVisible( false );

                  spawnExplosion( mStar[ j ].getSprite().getX(),
                                  mStar[ j ].getSprite().getY() );

                  score += 20;

                  // Triggers the one-paint blink frame in paint.
                  mBlinkSprite.setFrame( 1 );
               }
            }
         }
      }
   }


   /**
    * Only one explosion exists, so a hit during a running explosion gets no new one.
    */
   private void spawnExplosion( final int aX,
                                final int aY )
   {
      if (mExplosion.isActive() == false )
      {
         mExplosion.setActive( true );
         mExplosion.getSprite().setVisible( true );
         // Centring the reference pixel places the explosion's middle on the given point.
         mExplosion.getSprite().defineReferencePixel( mExplosion.getSprite().getWidth() / 2,
                                                      mExplosion.getSprite().getHeight() / 2 );
         mExplosion.getSprite().setRefPixelPosition( aX,
                                                     aY );
      }
   }


   /**
    * Loads and scales the overlay images to fractions of the screen, then has every sprite wrapper
    * load its own images; ball and piece images are chosen by index. On an IOException the overlay
    * images stay null and later drawing relies on them.
    */
   private void loadResources()
   {
      try
      {
         // The width is doubled because the image holds two frames side by side. On a
         // 240-pixel-wide screen, 240 * 0.125 = 30, giving a 60-pixel strip of two 30-pixel
         // frames.
         mBlinkImg = Buttons.resizeImage( Image.createImage( "/res/items/score/blink.png" ),
                                         2 * (int)( this.screenWidth * 0.125 ),
                                         (int)( this.screenHeight * 0.09375 ) );
         mScoreImg = Buttons.resizeImage( Image.createImage( "/res/items/score/score.png" ),
                                         (int)( this.screenWidth * 0.2916666666666667 ),
                                         (int)( this.screenHeight * 0.0625 ) );
         mPausedImg = Buttons.resizeImage( Image.createImage( "/res/items/score/pause.png" ),
                                          (int)( this.screenWidth * 0.5625 ),
                                          (int)( this.screenHeight * 0.109375 ) );
         mReadyImg = Buttons.resizeImage( Image.createImage( "/res/items/score/ready.png" ),
                                         (int)( this.screenWidth * 0.5625 ),
                                         (int)( this.screenHeight * 0.109375 ) );
      }
      catch ( final IOException aE )
      {
         System.out.println( "Exception loadImage--MyGameCanvas " + aE );
      }

      // The menu is given the same startup screen size that the game uses.
      mMenuController.setScreenSize( screenWidth,
                                     screenHeight );

      mBg.loadImage();

      for ( int i = 0; i < mBallLimit; i++ )
      {
         mBalls[ i ].loadImage( i );
      }

      for ( int i = 0; i < mBouncePieceLimit; i++ )
      {
         mBouncy[ i ].loadImage( i );
      }

      for ( int i = 0; i < mStarLimit; i++ )
      {
         mStar[ i ].loadImage();
      }

      mLifeLost.loadImage();

      mExplosion.loadImage();

      mResultIcon.loadImage();
   }


   /**
    * Builds sprites from the loaded images, so it must follow loadResources.
    */
   private void initSprites()
   {
      for ( int i = 0; i < mBallLimit; i++ )
      {
         mBalls[ i ].createSprite();
      }

      for ( int i = 0; i < mBouncePieceLimit; i++ )
      {
         mBouncy[ i ].createSprite();
      }

      for ( int i = 0; i < mStarLimit; i++ )
      {
         mStar[ i ].createSprite();
      }

      mExplosion.createSprite();

      // Splits the blink image into two frames, each half its width.
      mBlinkSprite = new Sprite( mBlinkImg,
                                 mBlinkImg.getWidth() / 2,
                                 mBlinkImg.getHeight() );
      mBlinkSprite.setFrame( 0 );
   }


   /**
    * Draws a green line under the selected link band and then the two banners: the top one ends at
    * y 50 - cut and the bottom one starts at height - 50 + cut. Any exception is printed, and
    * painting continues.
    */
   private void drawBars( final Graphics g )
   {
      try
      {

         if ( mSelectedStub == 0 )
         {
            g.setColor( 0,
                        255,
                        0 );
            g.fillRect( 0,
                        50 - mLinkHeightCut,
                        this.screenWidth,
                        2 );
         }

         if ( mSelectedStub == mPlayStub + 1 )
         {
            g.setColor( 0,
                        255,
                        0 );
            g.fillRect( 0,
                        this.screenHeight - 50 - 2 + mLinkHeightCut,
                        this.screenWidth,
                        2 );
         }


         g.drawImage( Assets.topBanner,
                      getWidth() / 2 - Assets.topBanner
                            .getWidth() / 2,
                      50 - mLinkHeightCut,
                      Graphics.BOTTOM | Graphics.LEFT );
         g.drawImage( Assets.bottomBanner,
                      getWidth() / 2 - Assets.bottomBanner
                            .getWidth() / 2,
                      this.screenHeight - 50 + mLinkHeightCut,
                      Graphics.TOP | Graphics.LEFT );


      }
      catch ( final Exception aEx )
      {
         System.out.println( "Exception drawAdd with GameCanvas : " + aEx );
      }
   }


   /**
    * Menu presses go to the menu controller, while playing presses record the drag origin. After
    * that, in either state, fixed screen areas are checked in priority order: the pause button,
    * the back button, the top banner area, the bottom banner area and, last, the middle of the
    * screen.
    */
   protected final void pointerPressed( final int aX,
                                        final int aY )
   {
      if ( gameState == stateMenu )
      {
         mMenuController.pointerPressed( aX,
                                         aY );
      }
      else if ( gameState == statePlaying )
      {
         mLastDragX = aX;
         mLastDragY = aY;
      }

      // The pause button occupies the bottom-left corner, with edges excluded.
      if ( aX > 0 && aX < Buttons.pauseButton.getWidth()
            && aY > this.screenHeight - Buttons.pauseButton.getHeight() && aY < this.screenHeight )
      {
         mPause = true;
         mInputEnabled = false;
      }
      else if ( aX > this.screenWidth - Buttons.backButton.getWidth()
            && aY > this.screenHeight - Buttons.backButton.getHeight() )
      {
         mSpinMidlet.onBack();
      }
      else if ( aY < Assets.bottomBanner.getHeight() )
      {
         // The top band is tested against the bottom banner's height, the same margin used
         // elsewhere.
         openTopLink();
      }
      else if ( aY >= this.screenHeight - Assets.bottomBanner.getHeight() )
      {
         openBottomLink();
      }
      else
      {
         // Middle presses are handled only with input on or while paused, so a paused game can be
         // resumed by touch.
         if ( mInputEnabled || mPause == true )
         {
            handleTouchHold( aX,
                             aY );
         }
      }
   }


   /**
    * Runs only in a valid orientation. While playing, it handles pause, link bands and resume,
    * clears all direction flags and then checks the back button. In menu state the release goes to
    * both pointerReleased and pointerUp on the menu controller.
    */
   protected final void pointerReleased( final int aX,
                                         final int aY )
   {
      if ( mValidOrientation == true )
      {
         if ( gameState == statePlaying
               || gameState == stateOverlay )
         {

            // Allows 5 extra pixels to the right of the pause button.
            if ( ( aX < Buttons.pauseButton.getWidth() + 5 )
                  && ( aY > this.screenHeight - Buttons.pauseButton.getHeight() ) )
            {

               mPause = true;
               mInputEnabled = false;
            }
            else if ( aY < Assets.bottomBanner.getHeight() )
            {
               /*
                * Since its always mPauseScreen when touch any top or bottom
                * stub always starts from mPauseScreen and clear bottom if any.
                */
               mSelectedStub = 0;
               openTopLink();
            }
            else if ( aY >= this.screenHeight - Assets.bottomBanner.getHeight() )
            {

               mSelectedStub = mPlayStub + 1;
               openBottomLink();
            }

            // The resume band spans twice the paused image height, centred on the screen. It
            // resumes only if the game is paused, and returns selection to the play stub.
            if ( aX > 0 && aX < this.screenWidth
                  && aY > this.screenHeight / 2 - mPausedImg.getHeight()
                  && aY < this.screenHeight / 2 + mPausedImg.getHeight() )
            {
               if ( mPause )
               {
                  mPause = false;
                  mInputEnabled = true;
                  mSelectedStub = mPlayStub;
               }
            }

            // Drag-set flags last until the pointer is released.
            mDownPressed = false;
            mUpPressed = false;
            mLeftPressed = false;
            mRightPressed = false;
         }
         else if ( gameState == stateMenu )
         {
            mMenuController.pointerReleased( aX,
                                             aY );

            System.out.println( "Touch ---- " + mGameExit );

         }
         repaint();
      }

      if ( mValidOrientation == true )
      {
         if ( gameState == statePlaying
               || gameState == stateOverlay )
         {

            if ( aX > this.screenWidth - Buttons.backButton.getWidth()
                  && aY > this.screenHeight - Buttons.backButton.getHeight() )
            {
               mInputEnabled = false;
               mSpinMidlet.onBack();
            }
         }
         else
         {
            // Reached only when gameState is neither playing nor overlay.
            mMenuController.pointerUp( aX,
                                       aY );
         }
      }
   }


   /**
    * In playing state, key codes drive back, stub navigation, selection, pause and the direction
    * flags; in any other state every key goes to the menu controller. It repaints after each
    * press.
    */
   protected final void keyPressed( final int aKeyCode )
   {
      if ( mValidOrientation == true )
      {
         if ( gameState == statePlaying )
         {

            switch ( aKeyCode )
            {
               case -7:
               {
                  mSpinMidlet.onBack();
               }
               break;

               case -2:
               {

                  // Example: from 1 it goes to 2, pausing with input off; from 2 to 3, which wraps
                  // to mFirstStub 0; from 0 back to 1, where input comes on but mPause is forced
                  // true, so the game stays paused until key -5 runs activateSelected.
                  mSelectedStub++;

                  if ( mSelectedStub != mPlayStub )
                  {
                     mInputEnabled = false;
                     mPause = true;
                  }
                  if ( mSelectedStub == mPlayStub )
                  {
                     mInputEnabled = true;
                  }
                  if ( mSelectedStub > mLastStub )
                  {
                     mSelectedStub = mFirstStub;
                  }

                  if ( mSelectedStub == mPlayStub )
                  {
                     if (mPause == false )
                     {
                        mPause = true;
                     }
                  }
               }
               break;

               case -1:
               {

                  // Mirrors the case above: from 0 it goes to -1, which wraps to mLastStub.
                  mSelectedStub--;

                  if ( mSelectedStub != mPlayStub )
                  {
                     mInputEnabled = false;
                     mPause = true;
                  }
                  if ( mSelectedStub == mPlayStub )
                  {
                     mInputEnabled = true;
                  }

                  if ( mSelectedStub < mFirstStub )
                  {
                     mSelectedStub = mLastStub;
                  }

                  if ( mSelectedStub == mPlayStub )
                  {
                     if (mPause == false )
                     {
                        mPause = true;
                     }
                  }
               }
               break;

               case -5:
               {
                  activateSelected();
               }
               break;
               // Star pauses and pound resumes, without changing the selected stub.
               case KEY_STAR:
               {
                  mPause = true;
                  mInputEnabled = false;
               }
               break;
               case KEY_POUND:
               {
                  mPause = false;
                  mInputEnabled = true;
               }
               break;

               // Number keys 2, 6, 4 and 8 hold up, right, left and down until released.
               case KEY_NUM2:
               {
                  mUpPressed = true;
               }
               break;
               case KEY_NUM6:
               {
                  mRightPressed = true;
               }
               break;
               case KEY_NUM4:
               {
                  mLeftPressed = true;
               }
               break;
               case KEY_NUM8:
               {
                  mDownPressed = true;
               }
               break;

            }
         }
         else
         {
            mMenuController.keyPressed( aKeyCode );
         }
         repaint();
      }
   }


   /**
    * Ignored while input is off, so only the back key and the number keys have an effect, and only
    * during active play.
    */
   protected final void keyReleased( final int aKeyCode )
   {
      if ( mValidOrientation == false || mInputEnabled == false )
      {
         return;
      }

      switch ( aKeyCode )
      {
         case -7:
         {
            mInputEnabled = false;
            mSpinMidlet.onBack();
         }
         break;

         // These codes are consumed with no effect on release.
         case -3:
         case -2:
         case -1:
         case -4:
         {
            return;
         }

         case KEY_NUM2:
         {
            mUpPressed = false;
         }
         return;

         case KEY_NUM6:
         {
            mRightPressed = false;
         }
         return;

         case KEY_NUM4:
         {
            mLeftPressed = false;
         }
         return;

         case KEY_NUM8:
         {
            mDownPressed = false;
         }
         return;
      }
   }


   /**
    * Opens the link for stub 0 or mPlayStub + 1; for any other value it resumes play on the play
    * stub with input on.
    */
   private void activateSelected()
   {
      if ( mSelectedStub == 0 )
      {
         openTopLink();
         return;
      }
      else if ( mSelectedStub == mPlayStub + 1 )
      {
         openBottomLink();
         return;
      }
      else
      {
         if (mPause == true )
         {
            mPause = false;
         }
         mSelectedStub = mPlayStub;
         mInputEnabled = true;
      }
   }


   /**
    * Touches in the top or bottom band select and open that link. A touch in the central band
    * resumes play; anything else does nothing.
    */
   private void handleTouchHold( final int aX,
                                 final int aY )
   {
      // These band limits use the 50-pixel edges with the cut applied, unlike the banner-height
      // tests in the pointer handlers.
      if ( aY >= this.screenHeight - 50 + mLinkHeightCut )
      {
         mSelectedStub = mPlayStub + 1;
         activateSelected();
         return;
      }
      else if ( aY < 50 - mLinkHeightCut )
      {
         mSelectedStub = 0;
         activateSelected();
         return;
      }
      else
      {
         if ( aX > 0 && aX < this.screenWidth
               && aY > this.screenHeight / 2 - mPausedImg.getHeight()
               && aY < this.screenHeight / 2 + mPausedImg.getHeight() )
         {
            if (mPause == true )
            {
               mPause = false;
            }

            mSelectedStub = mPlayStub;
            mInputEnabled = true;
            return;
         }
      }
   }


   protected final void pointerDragged( final int aX,
                                        final int aY )
   {
      /* A drag acts on the links and the middle only while input is on: once a link pauses, no more */
      if ( mInputEnabled )
      {
         handleTouchHold( aX,
                          aY );
      }

      if ( gameState == statePlaying )
      {
         // Each flag is set whenever the drag is on that side of the press point; none are cleared
         // here, so reversing a drag can leave opposite flags both set until release.
         mDragX = aX - mLastDragX;
         mDragY = aY - mLastDragY;
         if ( mDragX > 0 )
         {
            mRightPressed = true;
         }
         else if ( mDragX < 0 )
         {
            mLeftPressed = true;
         }
         if ( mDragY > 0 )
         {
            mDownPressed = true;
         }
         else if ( mDragY < 0 )
         {
            mUpPressed = true;
         }
      }
   }


   /**
    * Pauses and turns input off before the request, so the game is halted when the link opens; any
    * exception from the request is ignored.
    */
   private void openBottomLink()
   {
      mPause = true;
      mInputEnabled = false;
      try
      {
         mSpinMidlet.platformRequest( Assets.bottomBannerUrl );
      }
      catch ( final Exception e )
      {
      }
   }


   /**
    * Does the same as openBottomLink, but with the top banner's URL.
    */
   private void openTopLink()
   {
      mPause = true;
      mInputEnabled = false;
      try
      {
         mSpinMidlet.platformRequest( Assets.topBannerUrl );
      }
      catch ( final Exception e )
      {
      }
   }

}
