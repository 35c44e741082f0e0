/*
 * Runs one level of a vertical shooter in a 128x128 play area. The constructor loads images chosen
 * by game.progress, update advances the world one frame, and paint draws it. Three inner classes
 * hold the player ship, a small pool of falling enemies and a boss with four turrets in parallel
 * int arrays of fixed-size slots, and each reads images and shared settings such as
 * explosionFrames and clipRect from the enclosing level. Each unpaused frame moves them all, then
 * checkCollisions resolves hits and adds to game.score. Clearing the level or losing every life
 * ends it through game.setScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel extends Screen
{
  /**
   * Index 0 is drawn for enemy and boss bullets and index 1 for the player's, and checkCollisions
   * sizes the hit boxes from the same images.
   */
  Image[]             bulletImages = null;
  Image[]             bossImages = null;
  Image[]             backgroundImages = null;
  GameCanvas          game = null;
  Player              player = null;
  Minions             enemies = null;
  /**
   * One Rect shared by every explosion draw, so it is set just before each SpriteDrawer.draw call
   * and its contents matter only for that call.
   */
  Rect                clipRect = null;
  Image               playerImage = null;
  Image[]             enemyImages = null;
  Image               explosionImage = null;
  /**
   * Enemies spawn when enemySpawnTimer exceeds 30, so one is added every 31 frames while a slot is
   * free.
   */
  int                 enemySpawnInterval = 0x1E;
  int                 enemySpawnTimer = 0;
  int                 backgroundX = 0;
  /**
   * Vertical offset of the background tiles, incremented each frame by update and also rewritten
   * by paint when the tiles no longer reach the bottom edge.
   */
  int                 scrollY = 0;
  int                 shootTimer = 0;
  /**
   * Auto-fire comes every shootInterval + 1 frames, so every 7 frames.
   */
  int                 shootInterval = 6;
  int                 backgroundIndex = 0;
  int                 scrolling = 0;
  int                 bossPhase = 0;
  int                 hitCount = 0;
  int                 nextBackgroundIndex = 0;
  /**
   * paused and levelClear are used as 0/1 flags.
   */
  int                 paused = 0;
  int                 stageProgress = 0;
  int                 frameCounter = 0;
  /**
   * The constructor replaces this with 2500, and update clears the level once frameCounter passes
   * it.
   */
  int                 clearFrame = 2000;
  int                 levelClear = 0;
  Boss                boss = null;
  /**
   * Number of rows in the explosion image strip, and the step count at which player, enemy and
   * turret explosions all end.
   */
  int                 explosionFrames = 4;

  public GameLevel(GameCanvas canvas)
  {
    this.game = canvas;
    this.backgroundIndex = 0;
    this.scrolling = 1;
    this.stageProgress = 0;
    // loadProgress is raised in steps from 20 to 90 while the images load.
    this.game.loadProgress = 20;
    this.playerImage = this.game.resources.getImage("pic/zijifeiji01.png");
    this.enemyImages = new Image[2];
    this.bulletImages = new Image[2];
    this.bulletImages[0] = this.game.resources.getImage("pic/zijizidan01.png");
    this.bulletImages[1] = this.game.resources.getImage("pic/zijizidan.png");
    this.enemyImages[0] = this.game.resources.getImage("pic/diji03.png");
    this.enemyImages[1] = this.game.resources.getImage("pic/diji02.png");
    this.game.loadProgress = 40;
    this.bossImages = new Image[1];
    this.backgroundImages = new Image[1];
    // game.progress picks the background and boss image, and levels 0 and 1 share boss01. Any
    // other value leaves both array entries null.
    switch (this.game.progress)
    {
      case 0:
            this.backgroundImages[0] = this.game.resources.getImage("pic/ditu.png");
            this.game.loadProgress = 70;
            this.bossImages[0] = this.game.resources.getImage("pic/boss01.png");
            break;
      case 1:
            this.backgroundImages[0] = this.game.resources.getImage("pic/ditu04.png");
            this.game.loadProgress = 70;
            this.bossImages[0] = this.game.resources.getImage("pic/boss01.png");
            break;
      case 2:
            this.backgroundImages[0] = this.game.resources.getImage("pic/ditu06.png");
            this.game.loadProgress = 70;
            this.bossImages[0] = this.game.resources.getImage("pic/boss02.png");
            break;
    }
    this.explosionImage = this.game.resources.getImage("pic/baozha001.png");
    this.player = new Player();
    this.enemies = new Minions();
    this.clipRect = new Rect(0, 0, 0, 0);
    this.game.loadProgress = 80;
    // Subtraction binds tighter than >>, so x is (176 - width) / 2. y starts at 208 - height, and
    // the first Player.update clamps it to 128 - height.
    this.player.setPosition(0xB0 - this.playerImage.getWidth() >> 1, 0xD0 - this.playerImage.getHeight());
    this.frameCounter = 0;
    this.clearFrame = 2500;
    this.boss = new Boss();
    this.game.loadProgress = 90;
  }

  /**
   * Builds a new level, so each call reloads its images through the constructor.
   */
  public static Screen create(GameCanvas canvas)
  {
    return new GameLevel(canvas);
  }

  /**
   * Exactly one branch runs per frame. While paused only fire is read. After the clear, a fire
   * press advances to the next level. Otherwise the world steps. Each handled key flag is reset to
   * 0, so one press acts only once.
   */
  void update()
  {
    if (this.game.softRight == 1)
    {
      // softRight is cleared after use, so one press toggles pause exactly once.
      this.paused = this.paused == 1 ? 0 : 1;
      this.game.softRight = 0;
    }
    if (this.paused == 1)
    {
      // Fire while paused leaves the level for screen 1. A second softRight press resumes instead.
      if (this.game.fire == 1)
      {
        this.game.fire = 0;
        this.game.setScreen((byte)1);
      }
    }
    else if (this.levelClear == 1 && this.game.fire == 1)
    {
        this.game.fire = 0;
		// The stored value is the level just finished, taken before game.progress is incremented.
		// After the third level (progress above 2) screen 3 follows, otherwise screen 2.
		ConfigStore store = new ConfigStore();
		store.progress = this.game.progress;
		store.save();
		store.closeStore();
        this.game.progress++;
        if (this.game.progress > 2)
        {
          this.game.setScreen((byte)3);
        }
        else
        {
          this.game.setScreen((byte)2);
        }
    }
    else
    {
      this.shootTimer++;
      // The timer keeps counting while the ship is exploding or invincible, so the first shot
      // comes on the first frame firing is allowed again.
      if (this.shootTimer > this.shootInterval && this.player.invincible == 0 && this.player.shipState > 0)
      {
        this.player.fire();
        this.shootTimer = 0;
      }
      this.enemySpawnTimer++;
      this.scrollY++;
      this.frameCounter++;
      // Equality makes the boss spawn only once, at frame 800. It is centred horizontally at (128
      // - width) >> 1 and starts fully above the top edge.
      if (this.frameCounter == 800)
      {
        this.boss.spawn(0, 128 - this.bossImages[0].getWidth() >> 1, 0 - this.bossImages[0].getHeight());
      }
      // After construction clearFrame is 2500. Past it the level is cleared and the world stops
      // updating, leaving only the clear banner and the fire-key check.
      if (this.frameCounter > this.clearFrame)
      {
        this.levelClear = 1;
      }
      else
      {
        this.boss.step();
        // scrollY resets after passing 128, so stageProgress normally rises once every 129 frames
        // and stops at 100.
        if (this.scrolling == 1 && this.stageProgress < 100)
        {
          if (this.scrollY > 128)
          {
            this.scrollY = 0;
            this.stageProgress++;
          }
        }
        if (this.bossPhase == 1)
        {
          if (this.scrollY > 208)
          {
            this.scrollY = 0;
            this.stageProgress++;
            if (this.stageProgress == 0xA)
            {
              this.nextBackgroundIndex = 1;
            }
          }
        }
        if (this.nextBackgroundIndex != this.backgroundIndex && this.scrollY == 128)
        {
          this.nextBackgroundIndex = this.backgroundIndex;
        }
        if (this.enemySpawnTimer > this.enemySpawnInterval)
        {
          this.enemySpawnTimer = 0;
          this.enemies.spawn();
        }
        // The player and enemies move before checkCollisions, so hits are tested on this frame's
        // positions. The boss already moved above.
        this.player.update();
        this.enemies.step();
        this.checkCollisions();
        // lives drops only when an explosion ends in Player.update, so this check sees the loss in
        // the same frame.
        if (this.player.lives <= 0)
        {
          GameOver over = new GameOver();
          over.setScore(this.game.score);
          over.show();
          this.game.setScreen((byte)3);
        }
      }
    }
  }

  void checkCollisions()
  {
    int index;
    // A ship can be hit at most once per frame because of the breaks, and each hit also removes
    // the bullet that caused it.
    if ((this.player.shipState > 0) && (this.player.invincible == 0))
    {
      for (index = 0; index < this.enemies.shotSlots; index++)
      {
        if ((this.enemies.shotActive[index] != 0) && (this.collides(this.player.x, this.player.y, this.playerImage.getWidth(), this.playerImage.getHeight(), this.enemies.shotX[index], this.enemies.shotY[index], this.bulletImages[0].getWidth(), this.bulletImages[0].getHeight())))
        {
          this.player.shipState = -1;
          this.enemies.shotActive[index] = 0;
          break;
        }
      }
      // Checked again because an enemy shot above may already have set shipState to -1. Without
      // this, a boss bullet could count a second hit in the same frame.
      if ((this.player.shipState > 0) && (this.player.invincible == 0))
      {
        for (index = 0; index < this.boss.bulletSlots; index++)
        {
          if ((this.boss.bulletActive[index] != 0) && (this.collides(this.player.x, this.player.y, this.playerImage.getWidth(), this.playerImage.getHeight(), this.boss.bulletX[index], this.boss.bulletY[index], this.bulletImages[0].getWidth(), this.bulletImages[0].getHeight())))
          {
            this.player.shipState = -1;
            this.boss.bulletActive[index] = 0;
            break;
          }
        }
      }
    }
    // Each player bullet is removed on its first hit, so it destroys at most one enemy. Only a
    // flying enemy can be hit. A kill is worth 1 point and sets the enemy to -1, which starts its
    // explosion.
    for (index = 0; index < this.player.bulletMax; index++)
    {
      if (this.player.bulletActive[index] != 0)
      {
        for (int slot = 0; slot < this.enemies.groupSize; slot++)
        {
          if (this.enemies.enemyState[slot] > 0 && this.collides(this.player.bulletX[index], this.player.bulletY[index], this.bulletImages[1].getWidth(), this.bulletImages[1].getHeight(), this.enemies.enemyX[slot], this.enemies.enemyY[slot], this.enemyImages[this.enemies.enemyType[slot]].getWidth(), this.enemyImages[this.enemies.enemyType[slot]].getHeight()))
          {
            this.player.bulletActive[index] = 0;
            this.enemies.enemyState[slot] = -1;
            this.game.score++;
            break;
          }
        }
      }
    }
    for (index = 0; index < this.player.bulletMax; index++)
    {
      // This pass runs after the enemy pass, so a bullet already used on an enemy is now 0 and
      // cannot also hit a turret.
      if (this.player.bulletActive[index] == 1)
      {
        for (int b = 0; b < this.boss.turretCount; b++)
        {
          // Each armed boss turret has a fixed 20x20 hit box centred on its offset from the boss's
          // top-left corner. A hit is worth 10 points.
          if (this.boss.hitActive[b] == 1 && this.collides(this.player.bulletX[index], this.player.bulletY[index], this.bulletImages[1].getWidth(), this.bulletImages[1].getHeight(), this.boss.bossX[this.boss.currentBoss] + this.boss.bulletOffsetX[b] - 10, this.boss.bossY[this.boss.currentBoss] + this.boss.bulletOffsetY[b] - 10, 20, 20))
          {
            this.player.bulletActive[index] = 0;
            this.boss.hitActive[b] = -1;
            this.game.score += 10;
            break;
          }
        }
      }
    }
  }

  // Box overlap test done on doubled coordinates to avoid halving sizes
  boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // Worked example: x1=10, w1=8 and x2=14, w2=4 give |(10-14)*2 + 8 - 4| = 4, and 4 < 12, so the
    // boxes overlap on x. The test is strict, so boxes that only touch at an edge do not collide.
    return (Math.abs((x1 - x2 << 1) + w1 - w2) < w1 + w2 && Math.abs((y1 - y2 << 1) + h1 - h2) < h1 + h2);
  }

  /**
   * After the clear only the banner is drawn. Otherwise the layers go background, boss, enemies,
   * player with HUD numbers, labels, then the pause box on top.
   */
  void paint(Graphics graphics)
  {
    if (this.levelClear == 1)
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(4, 49, 120, 25);
      graphics.setColor(255, 0, 0);
      graphics.fillRect(5, 51, 116, 21);
      graphics.setColor(255, 255, 255);
      // Anchor 20 is TOP|LEFT.
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.drawString("恭喜你通过这关", 30, 55, 20);
    }
    else
    {
      int bgY;
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 128, 128);
      bgY = this.scrollY;
      if (this.nextBackgroundIndex != this.backgroundIndex)
      {
        graphics.drawImage(this.backgroundImages[this.nextBackgroundIndex], this.backgroundX, bgY, 20);
        bgY = this.scrollY - this.backgroundImages[this.backgroundIndex].getHeight();
      }
      // bgY is raised by whole tile heights until the tile there reaches the bottom edge, and
      // scrollY is set one tile above it. With height 100 and scrollY -200, bgY ends at 100 and
      // scrollY at 0.
      if (this.nextBackgroundIndex == this.backgroundIndex && bgY + this.backgroundImages[this.backgroundIndex].getHeight() < 128)
      {
        for (; bgY + this.backgroundImages[this.backgroundIndex].getHeight() < 128; bgY += this.backgroundImages[this.backgroundIndex].getHeight())
        {
          ;
        }
        this.scrollY = bgY - this.backgroundImages[this.backgroundIndex].getHeight();
      }
      // Copies are then drawn upward from bgY, one tile height apart, while bgY is above -128.
      for (; bgY > -128; bgY -= this.backgroundImages[this.backgroundIndex].getHeight())
      {
        graphics.drawImage(this.backgroundImages[this.backgroundIndex], this.backgroundX, bgY, 20);
      }
      // Each object paints its own bullets and explosions, and Player.paint also draws the lives
      // and score numbers.
      this.boss.paint(graphics);
      this.enemies.paint(graphics);
      this.player.paint(graphics);
      // The second label uses anchor 24 (TOP|RIGHT), so it ends at x=80.
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.setColor(255, 0, 0);
      graphics.drawString("生命值", 0, 0, 20);
      graphics.drawString("分数", 80, 0, 24);
      // The pause box is drawn last so it covers the scene.
      if (this.paused == 1)
      {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(4, 56, 108, 25);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(5, 57, 104, 21);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString("返回主界面？是/否", 8, 60, 20);
      }
    }
  }

  /**
   * Each inner object first releases its own arrays, then every image, pool and inner object
   * reference is dropped. update or paint after this would dereference null fields. The result is
   * always null.
   */
  Screen dispose()
  {
    this.playerImage = null;
    this.enemyImages[0] = null;
    this.enemyImages[1] = null;
    this.bulletImages[0] = null;
    this.bulletImages[1] = null;
    this.boss.dispose();
    this.player.dispose();
    this.enemies.dispose();
    this.enemyImages = null;
    this.bulletImages = null;
    this.bossImages[0] = null;
    this.bossImages = null;
    this.player = null;
    this.enemies = null;
    this.boss = null;
    this.explosionImage = null;
    this.clipRect = null;
    this.backgroundImages[0] = null;
    this.backgroundImages = null;
    return null;
  }

  /**
   * Player ship with a pool of bulletMax bullet slots. shipState above 0 means alive and -1 means
   * exploding. invincible is 1 while a respawned ship climbs back in from below.
   */
  public class Player
  {
    int         x = 0;
    int         y = 0;
    int         lives = 0x5;
    int         bulletMax = 0xA;
    int[]       bulletX = null;
    int[]       bulletY = null;
    int[]       bulletActive = null;
    int         shipState = 0;
    int         explodeFrames = 2;
    int         explodeTimer = 0;
    int         explodeStep = 0;
    int         invincible = 0;

    public Player()
    {
      this.x = 0;
      this.y = 0;
      // These replace the field initializers, so a ship starts with 6 lives and the bullet arrays
      // get 20 slots.
      this.lives = 0x6;
      this.bulletMax = 0x14;
      this.explodeFrames = 2;
      this.explodeTimer = 0;
      this.invincible = 0;
      this.bulletX = new int[this.bulletMax];
      this.bulletY = new int[this.bulletMax];
      this.bulletActive = new int[this.bulletMax];
      this.shipState = 1;
      for (int b = 0; b < this.bulletMax; b++)
      {
        this.bulletActive[b] = 0;
      }
    }

    void setPosition(int x, int y)
    {
      this.x = x;
      this.y = y;
    }

    void move(int dx, int dy)
    {
      this.x += dx;
      this.y += dy;
    }
    
    /**
     * Steps in order: the respawn climb, movement from input, clamping, the bullet flight and the
     * explosion timer.
     */
    void update()
    {
      if(this.invincible == 1)
      {
        // Worked example with a 24-pixel ship: y goes 128, 124 and on to 100, and 100 < 104 ends
        // invincibility after 7 frames.
        this.y -= 4;
        if(this.y < 128 - GameLevel.this.playerImage.getHeight())
        {
          this.invincible = 0;
        }
      }
      if (GameLevel.this.game.moveX != 0)
      {
        // moveX and moveY are scaled to 6 pixels per frame. An invincible ship rises by itself.
        this.x = this.x + GameLevel.this.game.moveX * 6;
      }
      if (GameLevel.this.game.moveY != 0 && this.invincible == 0)
      {
        this.y = this.y + GameLevel.this.game.moveY * 6;
      }
      // Keeps the ship inside the 128x128 play area. The bottom edge holds only once an invincible
      // ship has flown back in from below.
      if (this.x < 0)
      {
        this.x = 0;
      }
      if (this.x > 128 - GameLevel.this.playerImage.getWidth())
      {
        this.x = 128 - GameLevel.this.playerImage.getWidth();
      }
      if (this.y < 0)
      {
        this.y = 0;
      }
      if (this.invincible == 0 && this.y > 128 - GameLevel.this.playerImage.getHeight())
      {
        this.y = 128 - GameLevel.this.playerImage.getHeight();
      }
      // Bullets rise 8 pixels a frame, and a slot is freed once its bullet is above y = -20.
      for (int i = 0; i < this.bulletMax; i++)
      {
        if (this.bulletActive[i] != 0)
        {
          this.bulletY[i] -= 8;
          if (this.bulletY[i] < -20)
          {
            this.bulletActive[i] = 0;
          }
        }
      }
      // After a hit, explodeStep advances once every explodeFrames+1 frames, which is 3. When it
      // reaches explosionFrames, a life is lost and the ship is shown again just below the play
      // area, invincible until it has risen 4 pixels a frame back inside.
      if (this.shipState == -1)
      {
        this.explodeTimer++;
        if (this.explodeTimer > this.explodeFrames)
        {
          this.explodeTimer = 0;
          this.explodeStep++;
          if (this.explodeStep >= GameLevel.this.explosionFrames)
          {
            this.lives--;
            this.shipState = 1;
            this.explodeStep = 0;
            this.invincible = 1;
            this.y = 128;
          }
        }
      }
    }
    
    /**
     * Takes the first free slot, and with all 20 in flight the shot is dropped. The bullet is
     * centred on the ship: a 24-pixel ship and a 6-pixel bullet put it at x + 9.
     */
    void fire()
    {
      int i = 0;
      while (i < this.bulletMax)
      {
        if (this.bulletActive[i] == 0)
        {
          this.bulletX[i] = this.x + (GameLevel.this.playerImage.getWidth() - GameLevel.this.bulletImages[1].getWidth() >> 1);
          this.bulletY[i] = this.y;
          this.bulletActive[i] = 1;
          break;
        }
        i++;
      }
    }

    void dispose()
    {
      this.bulletX = null;
      this.bulletY = null;
      this.bulletActive = null;
    }

    /**
     * Bullets are drawn first so the ship covers them. The lives number goes at x=60 and the score
     * at x=120, beside the labels drawn by GameLevel.paint.
     */
    void paint(Graphics g)
    {
      int i = 0;
      while (i < this.bulletMax)
      {
        if (this.bulletActive[i] != 0)
        {
          g.drawImage(GameLevel.this.bulletImages[1], this.bulletX[i], this.bulletY[i], 20);
        }
        i++;
      }
      if (this.shipState > 0)
      {
        g.drawImage(GameLevel.this.playerImage, this.x, this.y, 20);
      }
      else
      {
        // The explosion image is a vertical strip of explosionFrames equal frames, and explodeStep
        // picks the row. A 128-pixel strip gives 32-pixel frames, so explodeStep 2 starts at y=64.
        GameLevel.this.clipRect.set(0, GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames * this.explodeStep, GameLevel.this.explosionImage.getWidth(), GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames);
        SpriteDrawer.draw(g, GameLevel.this.explosionImage, GameLevel.this.clipRect, this.x, this.y);
      }
      GameLevel.this.game.numberPainter.drawNumber(g, 60, 0, this.lives, 12);
      GameLevel.this.game.numberPainter.drawNumber(g, 120, 0, GameLevel.this.game.score, 12);
    }
  }

  /**
   * Pool of groupSize (3) enemies in parallel arrays, where enemyState above 0 is falling, below 0
   * is exploding and 0 is free. Enemy shots use a separate pool of shotSlots (20).
   */
  public class Minions
  {
    int         groupSize = 3;
    int[]       enemyState = null;
    int[]       enemyX = null;
    int[]       enemyY = null;
    int[]       enemyType = null;
    int         shotSlots = 0x14;
    int[]       shotActive = null;
    int[]       shotX = null;
    int[]       shotY = null;
    int[]       fireInterval = null;
    int[]       fireCounter = null;
    int         explodeFrames = 2;
    int[]       explodeTimer = null;
    int[]       explodeStep = null;

    public Minions()
    {
      this.groupSize = 3;
      this.explodeFrames = 2;
      this.enemyState = new int[this.groupSize];
      this.enemyX = new int[this.groupSize];
      this.enemyY = new int[this.groupSize];
      this.enemyType = new int[this.groupSize];
      this.fireCounter = new int[this.groupSize];
      this.fireInterval = new int[this.groupSize];
      this.explodeTimer = new int[this.groupSize];
      this.explodeStep = new int[this.groupSize];
      int i;
      for (i = 0; i < this.groupSize; i++)
      {
        this.enemyState[i] = 0;
        this.fireCounter[i] = 0;
        // game.difficulty must be non-zero or this integer division throws. spawn later replaces
        // the value for each enemy.
        this.fireInterval[i] = 120 / GameLevel.this.game.difficulty;
        this.explodeTimer[i] = 0;
        this.explodeStep[i] = 0;
      }
      this.shotActive = new int[this.shotSlots];
      this.shotX = new int[this.shotSlots];
      this.shotY = new int[this.shotSlots];
      for (i = 0; i < this.shotSlots; i++)
      {
        this.shotActive[i] = 0;
      }
    }
    
    void dispose()
    {
      this.enemyState = null;
      this.enemyX = null;
      this.enemyY = null;
      this.shotActive = null;
      this.shotX = null;
      this.shotY = null;
      this.explodeTimer = null;
      this.explodeStep = null;
    }

    /**
     * Takes the first free shot slot and centres the shot on the enemy on both axes. With all 20
     * slots busy the shot is skipped.
     */
    void shoot(int index)
    {
      int slot = 0;
      while (slot < this.shotSlots)
      {
        if (this.shotActive[slot] == 0)
        {
          this.shotActive[slot] = 1;
          this.shotX[slot] = this.enemyX[index] + (GameLevel.this.enemyImages[this.enemyType[index]].getWidth() - GameLevel.this.bulletImages[0].getWidth() >> 1);
          this.shotY[slot] = this.enemyY[index] + (GameLevel.this.enemyImages[this.enemyType[index]].getHeight() - GameLevel.this.bulletImages[0].getHeight() >> 1);
          break;
        }
        slot++;
      }
    }

    void step()
    {
      int i;
      for (i = 0; i < this.groupSize; i++)
      {
        if (this.enemyState[i] > 0)
        {
          // Enemies fall 2 pixels a frame and the slot is freed once the top passes y=128.
          this.enemyY[i] += 2;
          if (this.enemyY[i] > 128)
          {
            this.enemyState[i] = 0;
          }
          // A flying enemy fires every fireInterval + 1 frames.
          this.fireCounter[i]++;
          if (this.fireCounter[i] > this.fireInterval[i])
          {
            this.shoot(i);
            this.fireCounter[i] = 0;
          }
        }
        else if (this.enemyState[i] < 0)
        {
          this.explodeTimer[i]++;
          // The explosion step advances every explodeFrames+1 frames. The slot is freed once the
          // step reaches explosionFrames, so only the strip's rows 0 to explosionFrames-1 show.
          if (this.explodeTimer[i] > this.explodeFrames)
          {
            this.explodeStep[i]++;
            this.explodeTimer[i] = 0;
            if (this.explodeStep[i] >= GameLevel.this.explosionFrames)
            {
              this.explodeStep[i] = 0;
              this.enemyState[i] = 0;
            }
          }
        }
      }
      // Enemy shots fall 8 pixels a frame and are freed past y=128.
      for (i = 0; i < this.shotSlots; i++)
      {
        if (this.shotActive[i] != 0)
        {
          this.shotY[i] += 8;
          if (this.shotY[i] > 128)
          {
            this.shotActive[i] = 0;
          }
        }
      }
    }
    
    /**
     * Fills only the first slot whose state is 0. Exploding slots wait until their explosion ends,
     * and with all three busy nothing spawns.
     */
    void spawn()
    {
      int i = 0;
      while (i < this.groupSize)
      {
        if (this.enemyState[i] == 0)
        {
          this.enemyState[i] = 1;
          // enemyType is used as an index into enemyImages, which has two entries.
          this.enemyType[i] = SpriteDrawer.randomRange(0, 1);
          this.fireInterval[i] = SpriteDrawer.randomRange(12,20);
          this.fireCounter[i] = 0;
          this.enemyY[i] = 0 - GameLevel.this.enemyImages[this.enemyType[i]].getHeight();
          // The x range keeps the whole sprite inside the 128-pixel width, and y starts just above
          // the top edge.
          this.enemyX[i] = SpriteDrawer.randomRange(0, 128 - GameLevel.this.enemyImages[this.enemyType[i]].getWidth());
          break;
        }
        else
        {
          i++;
        }
      }
    }
    
    void paint(Graphics g)
    {
	  int i;
      for (i = 0; i < this.shotSlots; i++)
      {
        if (this.shotActive[i] != 0)
        {
          g.drawImage(GameLevel.this.bulletImages[0], this.shotX[i], this.shotY[i], 20);
        }
      }
      for (i = 0; i < this.groupSize; i++)
      {
        if (this.enemyState[i] > 0)
        {
          g.drawImage(GameLevel.this.enemyImages[this.enemyType[i]], this.enemyX[i], this.enemyY[i], 20);
        }
        else if (this.enemyState[i] < 0)
        {
          GameLevel.this.clipRect.set(0, GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames * this.explodeStep[i], GameLevel.this.explosionImage.getWidth(), GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames);
          SpriteDrawer.draw(g, GameLevel.this.explosionImage, GameLevel.this.clipRect, this.enemyX[i], this.enemyY[i]);
        }
      }
    }
  }

  /**
   * Boss with turretCount (4) turrets. For each turret, hitActive 1 means armed and firing, -1
   * exploding and 0 destroyed. Boss bullets use bulletSlots fixed slots.
   */
  public class Boss
  {
    int         bossCount = 0x2;
    int[]       active = null;
    int[]       bossX = null;
    int[]       bossY = null;
    int         turretCount = 0x4;
    int[]       bulletOffsetX = null;
    int[]       bulletOffsetY = null;
    int[]       bulletTimer = null;
    int[]       explodeStep = null;
    int         fireInterval = 0x14;
    int         bulletSlots = 0x1E;
    int[]       bulletActive = null;
    int[]       bulletX = null;
    int[]       bulletY = null;
    int[]       bulletFrame = null;
    int[]       bulletAux = null;
    int[]       hitActive = null;
    int         moveDir = 0x2;
    int         moveTimer = 0;
    int         currentBoss = 0;
    int         rageThreshold = 300;
    int         ageCounter = 0;
	// BOSS数据初始化
    public Boss()
    {
      // These replace the field initializers: one boss slot, 20 bullet slots and a rage threshold
      // of 200 frames. fireInterval is 30 / difficulty, so difficulty must be non-zero.
      this.bossCount = 1;
      this.turretCount = 4;
      this.fireInterval = 30 / GameLevel.this.game.difficulty;
      this.bulletSlots = 20;
      this.rageThreshold = 200;
      this.ageCounter = 0;
      this.moveDir = 2;
      this.moveTimer = 0;
      this.currentBoss = 0;
      this.active = new int[this.bossCount];
      this.bossX = new int[this.bossCount];
      this.bossY = new int[this.bossCount];
      this.bulletOffsetX = new int[this.turretCount];
      this.bulletOffsetY = new int[this.turretCount];
      this.bulletTimer = new int[this.turretCount];
      this.hitActive = new int[this.turretCount];
      this.explodeStep = new int[this.turretCount];
      int b;
      for (b = 0; b < this.bossCount; b++)
      {
        this.active[b] = 0;
      }
      for (b = 0; b < this.turretCount; b++)
      {
        this.hitActive[b] = 0;
        this.bulletTimer[b] = 0;
        this.explodeStep[b] = 0;
      }
      this.bulletActive = new int[this.bulletSlots];
      this.bulletX = new int[this.bulletSlots];
      this.bulletY = new int[this.bulletSlots];
      this.bulletFrame = new int[this.bulletSlots];
      this.bulletAux = new int[this.bulletSlots];
      for (b = 0; b < this.bulletSlots; b++)
      {
        this.bulletActive[b] = 0;
      }
    }

    /**
     * Re-arms every turret and sets its offset from the boss's top-left corner. index selects the
     * offset table and must be below bossCount.
     */
    void spawn(int index, int x, int y)
    {
      this.active[index] = 1;
      this.bossX[index] = x;
      this.bossY[index] = y;
      this.ageCounter = 0;
      this.currentBoss = index;
      for (int b = 0; b < this.turretCount; b++)
      {
        this.hitActive[b] = 1;
        this.bulletTimer[b] = 0;
      }
      switch (index)
      {
        case 0:
          this.bulletOffsetX[0] = 58;	// 导弹位置X
          this.bulletOffsetY[0] = 27;	// 导弹位置Y
          this.bulletOffsetX[1] = 20;
          this.bulletOffsetY[1] = 30;
          this.bulletOffsetX[2] = 74;
          this.bulletOffsetY[2] = 26;
          this.bulletOffsetX[3] = 54;
          this.bulletOffsetY[3] = 8;
          break;
        case 1:
          this.bulletOffsetX[0] = 0x5;
          this.bulletOffsetY[0] = 0x4D;
          this.bulletOffsetX[1] = 0x15;
          this.bulletOffsetY[1] = 0x4D;
          this.bulletOffsetX[2] = 0xC;
          this.bulletOffsetY[2] = 0x1C;
          this.bulletOffsetX[3] = 0xC;
          this.bulletOffsetY[3] = 0x76;
          break;
      }
    }

    /**
     * The bullet starts at the turret offset without centring. It is dropped when every slot is
     * busy.
     */
    void fire(int turret)
    {
      int slot = 0;
      while (slot < this.bulletSlots)
      {
        if (this.bulletActive[slot] == 0)
        {
          this.bulletX[slot] = this.bossX[this.currentBoss] + this.bulletOffsetX[turret];
          this.bulletY[slot] = this.bossY[this.currentBoss] + this.bulletOffsetY[turret];
          this.bulletActive[slot] = 1;
          break;
        }
        slot++;
      }
    }

    void step()
    {
      int i;
      int turret;
      for (i = 0; i < this.bossCount; i++)
      {
        if (this.active[i] == 1)
        {
          this.ageCounter++;
          // moveDir starts at 2 and becomes 4 or -4 after the first edge, so the boss bounces
          // between x=0 and 128 - width.
          this.bossX[i] += this.moveDir;
          if (this.bossX[i] + GameLevel.this.bossImages[i].getWidth() > 128)
          {
            this.moveDir = -4;
          }
          if (this.bossX[i] < 0)
          {
            this.moveDir = 4;
          }
          // Shift binds looser than minus and comparison looser than shift, so this tests bossY <
          // (128 - height) / 2. With height 64 and start -64, the boss stops at 32 after 24
          // frames.
          if (this.bossY[i] < 128 - GameLevel.this.bossImages[i].getHeight() >> 1)
          {
            this.bossY[i] += 4;
          }
          // Once more than 200 frames have passed since spawn, the centred boss keeps descending 4
          // pixels a frame.
          if (this.ageCounter > this.rageThreshold && this.bossY[i] >= 128 - GameLevel.this.bossImages[i].getHeight() >> 1)
          {
            this.bossY[i] += 4;
          }
          for (turret = 0; turret < this.turretCount; turret++)
          {
            if (this.hitActive[turret] == 1)
            {
              this.bulletTimer[turret]++;
              // Armed turrets fire every fireInterval + 1 frames, which is 31 at difficulty 1.
              if (this.bulletTimer[turret] > this.fireInterval)
              {
                this.fire(turret);
                this.bulletTimer[turret] = 0;
              }
            }
            else if (this.hitActive[turret] == -1)
            {
              this.bulletTimer[turret]++;
              // After the increment the timer is always at least 1, so the explosion advances
              // every frame and ends after 4 frames with hitActive 0 and explodeStep -1.
              if (this.bulletTimer[turret] >= 1)
              {
                this.explodeStep[turret]++;
                if (this.explodeStep[turret] >= GameLevel.this.explosionFrames)
                {
                  this.hitActive[turret] = 0;
                  this.explodeStep[turret] = -1;
                }
                this.bulletTimer[turret] = 0;
              }
            }
          }
        }
      }
      for (i = 0; i < this.bulletSlots; i++)
      {
        if (this.bulletActive[i] == 1)
        {
          // Boss bullets fall 8 pixels a frame and are freed past y=128.
          this.bulletY[i] += 8;
          if (this.bulletY[i] > 128)
          {
            this.bulletActive[i] = 0;
          }
        }
      }
    }

    void dispose()
    {
      this.active = null;
      this.bossX = null;
      this.bossY = null;
      this.bulletOffsetX = null;
      this.bulletOffsetY = null;
      this.bulletTimer = null;
      this.bulletActive = null;
      this.explodeStep = null;
      this.hitActive = null;
      this.bulletX = null;
      this.bulletY = null;
      this.bulletFrame = null;
      this.bulletAux = null;
    }

    /**
     * The boss body is drawn first, then turret explosions over it, then its bullets.
     */
    void paint(Graphics g)
    {
      int b;
      for (b = 0; b < this.bossCount; b++)
      {
        if (this.active[b] == 1)
        {
          g.drawImage(GameLevel.this.bossImages[this.currentBoss], this.bossX[b], this.bossY[b], 20);
        }
      }
      for (b = 0; b < this.turretCount; b++)
      {
        // Explosion frames show only while explodeStep is positive. explodeStep becomes -1 once the
        // turret is destroyed.
        if (this.hitActive[b] == -1 && this.explodeStep[b] > 0)
        {
          GameLevel.this.clipRect.set(0, GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames * this.explodeStep[b], GameLevel.this.explosionImage.getWidth(), GameLevel.this.explosionImage.getHeight() / GameLevel.this.explosionFrames);
          SpriteDrawer.draw(g, GameLevel.this.explosionImage, GameLevel.this.clipRect, this.bossX[this.currentBoss] + this.bulletOffsetX[b], this.bossY[this.currentBoss] + this.bulletOffsetY[b]);
        }
      }
      for (b = 0; b < this.bulletSlots; b++)
      {
        if (this.bulletActive[b] == 1)
        {
          g.drawImage(GameLevel.this.bulletImages[0], this.bulletX[b], this.bulletY[b], 20);
        }
      }
    }
  }

}
