/*
 * Runs one playable level: it loads the map, images and animations, then on each update moves the
 * stage and camera, and on each render draws the world, the HUD and pop-up dialogs. onPointer is
 * the update step and render the drawing step. They share the state byte (0 loading, 1 playing)
 * and many flags, so a dialog opened in one is drawn by the other and closed by a tap that
 * onPointer checks. Loading is split across both: the first onPointer call loads everything,
 * render then advances the loading bar, and onPointer switches to play once the bar is full. While
 * any dialog holds inputEnabled false, stage objects stop updating.
 */
package unnamed;

import java.util.Vector;

public final class LevelScreen extends Screen {
   /**
    * Set to the newest screen in the constructor; render reads the canvas height through it when
    * drawing the boss bar.
    */
   public static LevelScreen instance;
   public static int stepX = 30; //关卡参数，取自levelData[6]
   public static int stepY = 248; //关卡参数，取自levelData[7]，用于背景视差计算

   private Vector combos = new Vector(); // 连击

   /**
    * 0 while the level loads, 1 once play starts. onPointer switches it after render has pushed
    * ticks to the canvas width minus 20, and nothing here sets it back.
    */
   private byte state = (byte)0; //界面状态

   private Image marqueeImage;  // Marquee面板图片

   public StageManager stage = new StageManager(); //代表游戏中的关卡、地图或场景

   public PlayerCharacter player; //玩家

   private Image[] skillIcons = new Image[6];// 技能图标
   /**
    * Each entry is used directly as an index into skillIcons, so values must stay within 0 to 5
    * for any slot whose rewards entry is 1.
    */
   private int[] states = new int[6]; //技能栏对应的技能图标索引
   private int[] rewards = new int[6]; //技能栏标记，为1时绘制对应技能图标
   private int[] levelData; //关卡数据
   private int[] stageData; //阶段数据

   private int marqueeX; //走马灯的x位置
   private int marqueeY; //走马灯的y位置

   private int offsetY; // 震动时的y偏移量
   /**
    * Serves two cases: on boss levels it keeps the talk dialog open until the last page, and
    * elsewhere it makes the pause-to-banner switch in onPointer run only once.
    */
   private boolean stageActive = true; //阶段是否激活，初始激活
   private int tileCount = 0; //走马灯停留计时
   public boolean paused = false; //为true时显示传送点并弹出过关横幅

   private Animation glow; //光效动画

   public int screenIndex; //场景索引
   private int level; //显示在金币图标旁的数值
   private int viewW; //可视区域宽
   private int viewH; //可视区域高
   private int cameraX;//摄像机x坐标
   private int targetCameraX; //目标摄像机位置x坐标，平滑移动
   private int bossFlag; //为0时启用提示对话框
   /**
    * Read only by render, which draws every boss-bar strip at this width starting at x 1;
    * setBossBarWidth replaces it.
    */
   private int bossBarWidth = 478;     // Boss血条宽度

   private Animation[] skillSprites; //技能精灵
   private Animation[] goldSprites;//金币精灵
   private Animation[] bulletSprites;//子弹精灵
   private Animation   loadingSprite;//加载精灵
   private Animation   loadingPoint; //加载精灵
   private Animation[] loadingSprites; //加载及界面用的精灵
   private Image loadingBg; //加载背景
   private Image[] itemImages = new Image[16];//道具图片

   public GameEngine canvas;

   private Image bgLayer0;
   private Image bgLayer1;
   private Image bgLayer2;
   private Image bgLayer3;
   private Image bgLayer4;
   private Image bgImage;
   private Image roleAvatar;
   private Image hudSheet;
   private Image freezeIcon;
   private Image menuIcon;
   private Image comboIcon;
   private Image goldIcon;
   private Image moveKeyIcon;
   private Image moveKeyPressIcon;
   private Image jumpIcon;
   private Image attackIcon;
   private Image jumpPressIcon;
   private Image attackPressIcon;
   private Image numberIcon;
   private Image nrIcon;

   private Animation bgSprite; //跳过提示动画

   private String[] hintTexts;
   private String marqueeText;

   private int spriteX;
   private int spriteY;
   /**
    * Last valid talk page index. drawHint recomputes it each time it draws, and onPointer compares
    * pageIndex against it.
    */
   private int maxPage;
   /**
    * Starts at 1 because entry 0 of a talk array is drawn as the second speaker's name, not as a
    * page.
    */
   private int pageIndex = 1;
   /**
    * Row count of the last menu dialog drawn. onPointer derives the return-button hit box from it,
    * so the box follows whichever dialog render drew last.
    */
   private int menuLevel;
   private int propIndex;
   /**
    * Slide position and hold counter of the clear banner, both advanced only by drawClearBanner.
    */
   private int bannerX;
   private int bannerTimer;
   /**
    * render compares killCount and prevKillCount each frame; a change snaps the kill counter back
    * to the right so it slides in again.
    */
   private int killCount;
   private int prevKillCount = 1;
   private int hudX;
   /**
    * render uses hudBaseX and hudBaseY as the y positions of background layers 0 and 1 on map ids
    * 2 and 3.
    */
   private int hudBaseX = 50;
   private int hudBaseY = 80;
   private int comboX;
   private int comboY;
   private int monsterKills;
   /**
    * Loading progress in pixels. render adds 5 per frame once resources are loaded, so a 480 px
    * wide canvas reaches the 460 threshold after 92 frames.
    */
   private int ticks;
   /**
    * Scratch values for drawTileRow, rewritten on every call.
    */
   private int tileIndex;
   private int tileOffset;
   /**
    * Counts frames while player.rage is at least 100, to flash the rage icon; it wraps back to 0
    * at 11.
    */
   private int comboTimer;
   /**
    * Frames since the current boss talk page was turned; the page is drawn only once this passes
    * 5.
    */
   private int waitFrames;
   /**
    * 1 while the level-name marquee runs, set to 0 once the marquee has slid off screen.
    */
   private int phase;
   /**
    * Drives the flashing fill used while skipVisible is false; resetTimer sets it back to 0.
    */
   private int frameCounter;
   /**
    * Counts updates after startTimedHint; StoryScreen is pushed once it passes 50.
    */
   private int timer;

   /**
    * Set when the marquee leaves the screen. It opens the first tutorial hint, which holds input
    * until the hint is dismissed.
    */
   private boolean skipPending;
   private boolean clearBanner;
   private boolean showScoreDialog;
   private boolean showRankDialog;
   private boolean showDialogC;
   /**
    * Cleared when the third hint is dismissed, so that hint cannot open again.
    */
   private boolean rankPending = true;
   private boolean timedFlag;
   private boolean propVisible;
   private boolean jumpPressed;
   private boolean attackPressed;
   private boolean comboActive;
   private boolean shakeFlag;
   private boolean hudVisible = true;
   /**
    * False while any dialog or boss talk is open. This both stops stage updates in onPointer and
    * lets render draw the dialogs.
    */
   private boolean inputEnabled = true;
   private boolean skipVisible = true;
   /**
    * True until the first onPointer call has loaded the level; until then render keeps the loading
    * animations hidden and leaves ticks at 0.
    */
   private boolean firstFrame = true;

   /**
    * Only stores the arguments and loads the loading-screen assets. The map, player, HUD images
    * and sprites stay null until the first onPointer call in state 0 has run.
    */
   public LevelScreen(GameEngine canvas, int screenIndex, int level, int[] levelData, int[] states, int[] rewards, int[] stageData) {
      GameEngine.debugControls = true;
      instance = this;
      this.screenIndex = screenIndex;
      this.canvas = canvas;
      this.level = level;
      this.levelData = levelData;
      this.states = states;
      this.rewards = rewards;
      this.stageData = stageData;
      this.loadingSprites = new Animation[10]; //加载精灵图
      loadingBg = GameUtils.loadImage(loadingBg, "/image/loading_bg.png"); //加载背景
      // Slots 4 and 5 hold the loading animations; loadSprites later fills slots 1 to 3.
      loadingSprites[4] = Animation.load("loading_1");
      loadingSprites[5] = Animation.load("loadingPoint_1");
      if (loadingSprites != null) {
         loadingSprite = loadingSprites[4];
         loadingPoint = loadingSprites[5];
      }
      canvas.setResetTouchOnFrame(false);
   }

   /**
    * Acts as this screen's update step and receives the pointer event and coordinates. State 0
    * handles loading; state 1 runs stage updates, the camera and dialog input.
    */
   @Override
   public final void onPointer(int event, int x, int y) {
      switch(this.state) {

      // .........................第一种state.......................
      case 0:
         // Checked before the load block, so the switch can only happen on a later call, after
         // render has advanced ticks.
         if (ticks >= canvas.getWidth() - 20) {
            state = 1; //当加载进度达到屏幕宽度-20时，切换到state到1
         }
         if (firstFrame) {  // 首次进入时只初始化一次
            int sceneIndex = this.screenIndex;
            // Scene and map are loaded first, because every image path below is built from
            // stage.getBgImageId().
            stage.loadScene(sceneIndex);
            stage.loadMap();
            viewW = canvas.getWidth();
            viewH = 320;
            // Level parameters come from fixed slots of levelData: 6 and 7 for the static steps
            // (stepY offsets the background parallax in render) and 11 for the hint-dialog switch.
            stepX = levelData[6];
            stepY = levelData[7];
            bossFlag = levelData[11];
            // The kill counter starts at the right edge and slides in once comboActive is set.
            hudX = canvas.getWidth();
            stage.deactivate(false);
            bgLayer0 = GameUtils.loadImage(bgLayer0, "/map/m_" + stage.getBgImageId() + "_0.png"); //第几层地板图片
            bgLayer1 = GameUtils.loadImage(bgLayer1, "/map/m_" + stage.getBgImageId() + "_1.png");
            bgLayer2 = GameUtils.loadImage(bgLayer2, "/map/m_" + stage.getBgImageId() + "_2.png");
            bgLayer3 = GameUtils.loadImage(bgLayer3, "/map/m_" + stage.getBgImageId() + "_3.png");
            numberIcon = GameUtils.loadImage(numberIcon, "/image/number1.png");
            if (stage.getBgImageId() == 1) { //如果地图id为1
               bgLayer4 = GameUtils.loadImage(bgLayer4, "/map/m_" + stage.getBgImageId() + "_4.png"); //则加载第四层地板
            }
            moveKeyIcon = GameUtils.loadImage(moveKeyIcon, "/image/moveKey1.png"); //移动键图标
            moveKeyPressIcon = GameUtils.loadImage(moveKeyPressIcon, "/image/moveKeyPress.png"); //移动键按压图标
            jumpIcon = GameUtils.loadImage(jumpIcon, "/image/jumpImg.png"); //跳跃图标
            attackIcon = GameUtils.loadImage(attackIcon, "/image/attackImg.png"); //攻击图标
            jumpPressIcon = GameUtils.loadImage(jumpPressIcon, "/image/jumpPress.png"); //跳跃按压图标
            attackPressIcon = GameUtils.loadImage(attackPressIcon, "/image/attackPress.png"); //攻击按压图标
            hudSheet = GameUtils.loadImage(hudSheet, "/image/jiemian.png"); //界面图标
            bgImage = GameUtils.loadImage(bgImage, "/bg/" + stage.getBgImageId() + ".png"); //背景图片
            nrIcon = GameUtils.loadImage(nrIcon, "/image/nr.png"); //nr图标
            roleAvatar = GameUtils.loadImage(roleAvatar, "/image/roleAvatar.png"); //角色头像
            freezeIcon = GameUtils.loadImage(freezeIcon, "/image/freeze.png"); //冰冻图标
            goldIcon = GameUtils.loadImage(goldIcon, "/image/gold1.png"); //金币图标
            comboIcon = GameUtils.loadImage(comboIcon, "/image/combo.png"); //连击图标
            menuIcon = GameUtils.loadImage(menuIcon, "/image/menuicon.png");

            int index;
            for(index = 0; index < skillIcons.length; ++index) {//技能图标
               skillIcons[index] = GameUtils.loadImage(skillIcons[index], "/image/jineng" + index + ".png");
            }

            for(index = 0; index < itemImages.length; ++index) { //道具图片，4到9号共用prop4
               if (index >= 4 && index <= 9) {
                  itemImages[4] = GameUtils.loadImage(itemImages[4], "/image/prop4.png");
               } else {
                  itemImages[index] = GameUtils.loadImage(itemImages[index], "/image/prop" + index + ".png");
               }
            }

            marqueeImage = GameUtils.loadImage(marqueeImage, "/image/Marquee.png"); //面板图片
            // The player gets the same levelData and stageData arrays this screen holds.
            player = new PlayerCharacter(this.canvas, this.stage, (short)0, "\u8fea\u6069", (short)0, this.levelData, this.stageData);//储存游戏人物基本信息
            this.stage.addEffect(player); //游戏关卡中添加游戏人物
            marqueeText = this.stage.getName(); //初始化marqueeText走马灯文字
            phase = 1;  //状态机
            marqueeImage = GameUtils.loadImage(marqueeImage, "/image/Marquee.png");
            this.skillSprites = new Animation[10];
            this.goldSprites = new Animation[6];
            this.bulletSprites = new Animation[10];
            // loadSprites needs the three arrays allocated just above. It fills loadingSprites
            // slots 1 to 3, which the next line and the glow choice in state 1 read.
            this.loadSprites(); //加载精灵图片
            bgSprite = this.loadingSprites[1];//跳过提示动画
            this.hintTexts = new String[]{//进入游戏第一步加载的提示文字
               "\u5355\u51fb\u5de6\u79fb\u52a8\u6309\u94ae\u662f\u5411\u5de6\u8dd1\u52a8\uff0c\u5355\u51fb\u53f3\u79fb\u52a8\u6309\u952e\u662f\u5411\u53f3\u8dd1\u52a8\u3002\u6309\u8df3\u8dc3\u6309\u94ae\u662f\u8df3\u8dc3\uff0c\u8fde\u7eed\u5355\u51fb\u4e24\u6b21\u53ef\u4ee5\u8fdb\u884c\u4e24\u6bb5\u8df3\u8dc3\u3002\u5355\u51fb\u653b\u51fb\u6309\u94ae\u4e3a\u653b\u51fb,\u540c\u65f6\u6309\u5de6\u79fb\u52a8\u6309\u94ae\u6216\u53f3\u79fb\u52a8\u6309\u94ae\uff0c\u52a0\u653b\u51fb\u952e\u4e3a\u8fde\u7eed\u653b\u51fb", //第一段提示文字
               "\u5f53\u6c14\u529b\u6ee1\u503c\u7684\u65f6\u5019\u53ef\u4ee5\u6309\u5f3a\u5316\u952e\u8fdb\u884c\u5f3a\u5316\u53d8\u8eab\uff0c\u53d8\u8eab\u540e\u7684\u80fd\u529b\u5c06\u5927\u5e45\u63d0\u5347\u3002",//第二段提示文字
               "\u6253\u6b7b\u4e00\u5b9a\u6570\u91cf\u7684\u602a\u4f1a\u6709\u5956\u52b1\uff0c\u6570\u91cf\u8d8a\u591a\u5956\u52b1\u8d8a\u591a\u3002",//第三段提示文字
               "\u6e38\u620f\u4e2d\u7684\u6280\u80fd\u9700\u8981\u914d\u7f6e\u5feb\u6377\u952e\u624d\u80fd\u91ca\u653e\uff0c\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0a\u89d2\u7684\u83dc\u5355\u6309\u94ae\u6253\u5f00\u7cfb\u7edf\u83dc\u5355\u53ef\u4ee5\u8bbe\u7f6e\u3002"};//第四段提示文字
            // Both slide-in panels start 200 px left of the screen and move 10 px per frame in
            // render.
            marqueeX = -200; //初始化marqueeX
            this.marqueeY = 105;//初始化marqueeY
            bannerX = -200;//初始化bannerX
            this.firstFrame = false;//只初始化一次
         }
         return; //结束
//........................return 结束.................................

//........................第二种state...................................

      case 1:
         // This is chosen again on every update. getGlow returns it, and it is null before the
         // first state 1 update.
         if (this.player.boostActive) {//根据角色状态选择光效动画
            this.glow = this.loadingSprites[3];
         } else {
            this.glow = this.loadingSprites[2];
         }

         if (inputEnabled) { //输入可用时
            // The right soft key, or a tap in the 35 x 35 square at the top-right corner where
            // render draws the menu icon, leaves for PrepScreen. The current summonId is stored in
            // levelData[10] before the arrays are handed over.
            if (InputState.isRightSoft() || GameUtils.isInside(x, y, canvas.getWidth() - 35, 0, 35, 35)) {
               int[] unlockedSkills = this.player.unlockedSkills; //储存角色已经解锁的技能
               hudVisible = false; //hud界面消失
               canvas.music.stop();
               levelData[10] = this.player.summonId; //储存角色召唤ID
               this.append(new PrepScreen(this.canvas, this.screenIndex, this.stage, this.level, this.levelData, this.states, this.rewards, unlockedSkills, 1, this.hudSheet));//进入准备界面
            }

            // Stage objects update only while input is enabled, so any open dialog freezes the
            // world.
            stage.updateRespawns();
            this.stage.sortProjectiles();
            Vector objects = this.stage.getObjects();

            for(int objectIndex = 0; objectIndex < objects.size(); ++objectIndex) {
               ((Entity)objects.elementAt(objectIndex)).update(event, x, y);
            }
         }

         // The target keeps the player's getLayer() position one third into the view, or two
         // thirds when getPriority() is 2. Example: viewW 480, getLayer() 600 and priority 2 give
         // 600 - 320 = 280.
         int cameraTarget = this.player.getLayer() - (this.player.getPriority() == 2 ? this.viewW * 2 / 3 : this.viewW / 3);//摄像机目标位置
         int cameraTargetY = this.player.getRebornTime() - (this.viewH >> 1);
         if (cameraTarget < 0) { //不能超出地图左边界
            cameraTarget = 0;
         }

         // Clamps at the right edge: with a 700 px wide map and viewW 480, a target of 280 becomes
         // 700 - 480 = 220.
         this.targetCameraX = this.viewW + cameraTarget > this.stage.getPixelWidth() ? this.stage.getPixelWidth() - this.viewW : cameraTarget;//如果可视区域宽+目标位置超出地图的像素宽，那么摄像机的位置为：地图像素宽-可视区域宽，否则为目标位置
         // The camera eases toward the target by 5 px per update, or 10 px when player.state is 1
         // or 6, and is clamped so it never overshoots. Going from 100 toward 112 at normal speed,
         // it takes the values 105, 110 and then 112.
         if (this.targetCameraX < this.cameraX) { //如果摄像机目标位置靠左
            if (this.player.state != 1 && this.player.state != 6) {
               this.cameraX -= 5;
            } else {
               this.cameraX -= 10;
            }

            if (this.targetCameraX > this.cameraX) {
               this.cameraX = this.targetCameraX;
            }
         }

         if (this.targetCameraX > this.cameraX) {//如果摄像机目标位置靠右
            if (this.player.state != 1 && this.player.state != 6) {
               cameraX += 5;
            } else {
               cameraX += 10;
            }

            if (targetCameraX < cameraX) {
               cameraX = targetCameraX;
            }
         }

         if (bossFlag == 0 && !stage.isBoss()) { //非BOSS关时处理提示对话框
            if (skipPending) {
               inputEnabled = false; //禁用按钮
               // The hit box matches the return button that drawMenuPanel draws: x = (width + 240)
               // / 2 - 85 and y = height - 57 - (menuLevel + 2) * 19, 83 by 22 px, because + binds
               // tighter than >>. With a 480 px canvas and menuLevel 8 this gives x 275, y height
               // - 247, inside the 86 by 29 px panel at x 273, y height - 250.
               if (InputState.isRightSoft() || GameUtils.isInside(x, y, (canvas.getWidth() + 240 >> 1) - 85, canvas.getHeight() - 60 + 3 - (menuLevel + 2) * 19, 83, 22)) {
                  inputEnabled = true; //启用按钮
                  skipPending = false; //关闭提示
               }
            }

            // Runs once: clearing stageActive keeps a later paused update from restarting the
            // banner.
            if (paused && stageActive) {
               inputEnabled = false; //禁用按钮
               marqueeX = -200; //走马灯x位置-200
               this.tileCount = 0;
               clearBanner = true; //通关横幅，弹出为true
               stageActive = false;
            }

            System.out.println(player.rageBarWidth);
            if (player.rageBarWidth >= 100) {//如果角色怒气条长度大于等于100时
               showScoreDialog = true; //弹出第二条提示
               inputEnabled = false; //禁用按钮
               if (InputState.isRightSoft() || GameUtils.isInside(x, y, (canvas.getWidth() + 240 >> 1) - 85, canvas.getHeight() - 60 + 3 - (menuLevel + 2) * 19, 83, 22)) {
                  inputEnabled = true; //启用按钮
                  showScoreDialog = false; //关闭提示
               }
            }

            if (this.player.waitTime == 5 && rankPending) { //如果等待时间=5时,且该提示尚未显示过
               this.showRankDialog = true; //弹出第三条提示
               this.inputEnabled = false; //禁用按钮
               if (InputState.isRightSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() + 240 >> 1) - 85, this.canvas.getHeight() - 60 + 3 - (this.menuLevel + 2) * 19, 83, 22)) {//按下按钮或点击返回区域时启用输入、关闭提示，并且不再弹出
                  this.inputEnabled = true;
                  this.showRankDialog = false;
                  rankPending = false;
               }
            }

            // Opened by startKillDialog and closed only through the same return button.
            if (this.showDialogC) {
               this.inputEnabled = false; //禁用
               if (InputState.isRightSoft() || GameUtils.isInside(x, y, (this.canvas.getWidth() + 240 >> 1) - 85, this.canvas.getHeight() - 60 + 3 - (this.menuLevel + 2) * 19, 83, 22)) { //点击返回按键
                  this.inputEnabled = true; //启用
                  this.showDialogC = false;
               }
            }
         }

         // timer is compared before it increments, so StoryScreen is first pushed on the 52nd
         // update after startTimedHint.
         if (timedFlag && this.timer++ > 50) { //计时超过50后进入故事界面（StoryScreen）
            this.canvas.pushScreen(new StoryScreen(this.canvas));
         }

         // On a boss level, fire, the left soft key or a tap anywhere turns the page. After the
         // last page (maxPage, set by drawHint), stageActive goes false, which ends the talk and
         // gives input back.
         if (this.stage.isBoss() && this.stageActive) {//BOSS关且阶段激活时显示对话，禁用输入
            this.inputEnabled = false;

            if (InputState.isLeftSoft() || InputState.isFire()
                  || GameUtils.isInside(x, y, 0, 0, this.canvas.getWidth(), this.canvas.getHeight())) {
               // Turning the page resets waitFrames, so render hides the talk panel for six frames
               // before it shows the next page.
               if (this.pageIndex < this.maxPage) {
                  this.waitFrames = 0;
                  ++this.pageIndex;
               } else {
                  this.stageActive = false;
                  this.inputEnabled = true;
               }
            }
         }
      default:

         break;
      }

   }

   /**
    * State 0 draws the loading screen. State 1 draws, in order, the fill, the background image,
    * map tiles and back layers, stage objects, front layers, the HUD, and at most one dialog.
    * Several animations advance here rather than in onPointer, so their speed follows the render
    * rate.
    */
   @Override
   public final void render(Painter g) {
      switch(this.state) {
      case 0: //游戏开始画面准备
         g.setColor(0); //黑色
         g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight()); //填充一个矩形
         if (loadingBg != null) {
            g.drawImageAt(loadingBg, 0, 0, 0); //整张背景图扔进矩形里头
         }
         if (!firstFrame) {
            // Progress advances here, not in onPointer, and only after the first onPointer call
            // has loaded the level.
            ticks += 5;
            if (loadingSprite != null) {
               loadingSprite.draw(240, (canvas.getHeight() >> 1) + 30, g);
               loadingSprite.nextFrame();
            }
            if (loadingPoint != null) {
               loadingPoint.draw(310, (canvas.getHeight() >> 1) + 65, g);
               loadingPoint.nextFrame();
            }
         }
         break;
      case 1: //游戏正式开始界面
         if (!skipVisible) {
            // frameCounter is tested before and after its increment. From 0 the colour is white (0
            // < 6, then 1 is odd); from 1 it is black (2 is even). So old values 0, 2 and 4 give
            // white, and the rest of each 100-frame cycle is black.
            g.setColor(this.frameCounter++ % 100 < 6 && this.frameCounter % 2 != 0 ? -1 : 0);//frameCounter 帧计数器：对100取模的值小于6并且计数器的值是奇数时，颜色为白色（-1），其他情况为黑色（0），形成闪烁
         }
         // With skipVisible true no colour is set here, so the fill uses whatever colour was set
         // last.
         g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
         if (bgImage != null && skipVisible) {
            g.drawImageAt(bgImage, 0, 0, 20);
         }

         // The world, background layers and status HUD are drawn only while stage.isActive()
         // returns false.
         if (!stage.isActive()) {
            this.stage.drawTiles(g, cameraX, 0, 0, 1); //绘制地图瓷砖
            // startBlink sets shakeFlag. For that one frame every layer drawn with offsetY sits 5
            // px lower, and the flag is cleared after the front layers are drawn.
            if (shakeFlag) {
               offsetY = 5;
            } else {
               offsetY = 0;
            }
            if (skipVisible) { //是否绘制背景层
               // parallax is player.getRebornTime() minus stepY (levelData[7]); maps 2 and 3 move
               // their two far layers vertically by a fraction of it.
               int parallax = player.getRebornTime() - stepY;

               switch(stage.getBgImageId()) {
               case 1:
                  // Map 1 bottom-aligns layer 4 and draws layers 0 and 2 near the top; all three
                  // go behind the stage objects.
                  this.drawTileRow(g, bgLayer4, this.offsetY + canvas.getHeight() - bgLayer4.getHeight());//偏移 + 画布高 - 地板高 减去剩余的高
                  this.drawTileRow(g, bgLayer0, this.offsetY - 30); //画第一层图片
                  this.drawTileRow(g, bgLayer2, this.offsetY - 5);
                  break;
               case 2:
                  // Integer arithmetic: parallax 300 gives 300 * 15 / 150 + 80 = 110 for layer 0
                  // and 300 * 8 / 150 + 125 = 141 for layer 1, so layer 1 shifts about half as
                  // much.
                  hudBaseX = parallax * 15 / 150 + 80;
                  hudBaseY = parallax * 8 / 150 + 125;
                  this.drawTileRow(g, bgLayer0, hudBaseX);
                  this.drawTileRow(g, bgLayer1, hudBaseY);
                  this.drawTileRow(g, bgLayer2, 80);
                  break;
               case 3:
                  hudBaseX = parallax * 20 / 150 + 60;
                  hudBaseY = parallax * 10 / 150 + 80;
                  this.drawTileRow(g, bgLayer0, hudBaseX);
                  this.drawTileRow(g, bgLayer1, hudBaseY);
                  this.drawTileRow(g, bgLayer2, 80);
                  break;
               case 4:
                  this.drawTileRow(g, bgLayer0, this.offsetY - 5);
                  this.drawTileRow(g, bgLayer1, this.offsetY + 15);
                  this.drawTileRow(g, bgLayer2, this.offsetY - 5);
                  break;
               default:
                  break;
               }
            }

            // While paused, the skip animation is drawn at spriteX and spriteY in world
            // coordinates, shifted by the camera, and the player is marked portalReady on every
            // frame.
            if (this.paused) {
               this.player.portalReady = true;
               this.bgSprite.draw(this.spriteX - this.cameraX, this.spriteY + 20, g);
               this.bgSprite.nextFrame(); //播放下一帧
            }

            this.stage.drawObjects(g, cameraX, 0); //绘制其他物体

            // Front layers are drawn after the stage objects so they cover them. Map 1
            // bottom-aligns layers 1 and 3; maps 2 to 4 bottom-align layer 3.
            if (this.skipVisible) { //绘制前景层
               switch(this.stage.getBgImageId()) {
               case 1:
                  this.drawTileRow(g, bgLayer1, this.offsetY + canvas.getHeight() - bgLayer1.getHeight());
                  this.drawTileRow(g, bgLayer3, this.offsetY + canvas.getHeight() - bgLayer3.getHeight());
                  break;
               case 2:
                  this.drawTileRow(g, bgLayer3, canvas.getHeight() - bgLayer3.getHeight());
                  break;
               case 3:
                  this.drawTileRow(g, bgLayer3, canvas.getHeight() - bgLayer3.getHeight());
                  break;
               case 4:
                  this.drawTileRow(g, bgLayer3, this.offsetY + canvas.getHeight() - bgLayer3.getHeight());
                  break;
               default:
                  break;
               }
            }

            if (shakeFlag) {
               shakeFlag = false;
               this.offsetY = -5;
            } else {
               this.offsetY = 0;
            }
            int hpWidth = this.player.hpBarWidth; //角色HP长度
            int mpWidth = this.player.mpBarWidth; //角色MP
            int rageWidth = this.player.rageBarWidth; //角色怒气
            int timeWidth = this.player.timeBarWidth; //角色时间
            if (hudVisible) {
               if (this.inputEnabled) {
                  // The name panel slides in 10 px per frame until x reaches width / 2 - 76, holds
                  // for 40 frames, then slides out past width + 100. On a 480 px canvas it takes
                  // 37 frames to go from -200 to 170, then 41 frames to pass 580. It only advances
                  // while the HUD is visible and input is enabled.
                  if (this.phase == 1) {
                     g.setColor(-1);
                     g.useSmallFont();
                     if (marqueeX <       //如果走马灯的marqueeX位置小于整个画布宽度的50%减去76
                           (this.canvas.getWidth() >> 1) - 76) {
                        int panelX = marqueeX += 10;   //走马灯x位置加十
                        this.drawPanel(g, panelX, 90, 4, 3);
                        g.drawText(this.marqueeText, marqueeX + 76, marqueeY + 10, 65);
                     } else if (tileCount++ < 40) {
                        this.drawPanel(g, marqueeX, 90, 4, 3);
                        g.drawText(this.marqueeText, marqueeX + 76, marqueeY + 10, 65);
                     } else if (marqueeX < this.canvas.getWidth() + 100) {
                        int panelX = marqueeX += 10;
                        this.drawPanel(g, panelX, 90, 4, 3);
                        g.drawText(this.marqueeText, marqueeX + 76, marqueeY + 10, 65);
                     } else {
                        phase = 0;
                        marqueeText = null;
                        skipPending = true;
                     }

                     // The second line sits one font height below the name and shows either a
                     // fixed boss text or a text built around monsterKills.
                     if (this.stage.isBoss()) {
                        g.drawText("\u6740\u6b7bBOSS\u53ef\u8fc7\u5173", marqueeX + 76, marqueeY + g.textMetrics.getHeight() + 10, 65);
                     } else {
                        g.drawText("\u6740\u6b7b" + this.monsterKills + "\u53ea\u5996\u602a", marqueeX + 76, marqueeY + 10 + g.textMetrics.getHeight(), 65);
                     }
                  }

                  // After each kill-count change, hudX jumps to two thirds of the width plus 40
                  // and slides back 10 px per frame; on a 480 px canvas it returns from 360 to 320
                  // in four frames. Storing prevKillCount afterwards makes the jump happen once
                  // per change.
                  if (this.comboActive) {
                     if (hudX > this.canvas.getWidth() * 2 / 3) {
                        hudX -= 10;
                     } else if (this.killCount != this.prevKillCount) {
                        hudX = this.canvas.getWidth() * 2 / 3 + 40;
                     }

                     GameUtils.drawBannerText(g, "" + this.killCount, this.numberIcon, this.hudX - 40, 145, 20, 32);
                     g.drawImageAt(comboIcon, this.hudX + 30, 140, 17); //连击图标

                     prevKillCount = killCount;
                  }

                  if (this.combos.size() > 0) {
                     for(int comboIndex = 0; comboIndex < this.combos.size(); ++comboIndex) {
                        ((Sprite)this.combos.elementAt(comboIndex)).animate(g, cameraX, 0);
                     }
                  }
               }

               g.drawImageAt(this.roleAvatar, 0, 0, 0);//角色头像
               // The three 96 x 7 frames come from hudSheet rows 0, 8 and 16. The fills below come
               // from rows 25 (HP), 32 (MP) and 40 (rage, or time while transformed), drawn one
               // pixel lower.
               GameUtils.drawImageArea(g, hudSheet, 0, 0, 96, 7, 0, 50, 15, 0);//状态条底框
               GameUtils.drawImageArea(g, hudSheet, 0, 8, 96, 7, 0, 50, 25, 0);
               GameUtils.drawImageArea(g, hudSheet, 0, 16, 96, 7, 0, 50, 36, 0);

               int barWidth;
               // An HP width of 1 is drawn as 2 px and a negative width as nothing. Rage is capped
               // further down at 96, the width of its frame.
               if (hpWidth < 0) { //角色HP
                  barWidth = 0;
               } else {
                  barWidth = hpWidth == 1 ? 2 : hpWidth;
               }

               GameUtils.drawImageArea(g, hudSheet, 0, 25, barWidth, 7, 0, 50, 16, 0);

               if (mpWidth < 0) {   //角色MP
                  barWidth = 0;
               } else {
                  barWidth = mpWidth;
               }

               GameUtils.drawImageArea(g, hudSheet, 0, 32, barWidth, 7, 0, 50, 26, 0);
               if (this.player.transformed) {   //变身状态下显示剩余时间
                  if (timeWidth > 0) {
                     GameUtils.drawImageArea(g, hudSheet, 0, 40, timeWidth, 7, 0, 50, 36, 0);
                  }
               } else {
                  barWidth = rageWidth > 96 ? 96 : rageWidth;
                  GameUtils.drawImageArea(g, hudSheet, 0, 40, barWidth, 7, 0, 50, 36, 0);
               }

               // The boss bar sits in the bottom 10 px. Its width comes from setBossBarWidth and
               // starts at 478.
               if (this.stage.isBoss()) {
                  int bossBarTop = instance.canvas.getHeight() - 10;
                  // The four strips overlap (rows 0-2, 4-9, 1-3 and 3-7 from the bar's top), so
                  // the drawing order decides which colour shows on each row.
                  g.setColor(-9663076);
                  g.fillRect(1, bossBarTop, this.bossBarWidth, 3);
                  g.setColor(-8911865);
                  g.fillRect(1, bossBarTop + 4, this.bossBarWidth, 6);
                  g.setColor(-47798);
                  g.fillRect(1, bossBarTop + 1, this.bossBarWidth, 3);
                  g.setColor(-64249);
                  g.fillRect(1, bossBarTop + 3, this.bossBarWidth, 5);
               }

               GameUtils.drawImageArea(g, moveKeyIcon, 0, 0, 46, 41, 0, 20, this.canvas.getHeight() - 100, 0); //移动键图标
               GameUtils.drawImageArea(g, moveKeyIcon, 0, 0, 46, 41, 2, 100, this.canvas.getHeight() - 100, 0);
               g.drawImageAt(jumpIcon, this.canvas.getWidth() - 120, this.canvas.getHeight() - 80, 3); //跳跃攻击图标
               g.drawImageAt(attackIcon, this.canvas.getWidth() - 40, this.canvas.getHeight() - 80, 3);

               if (jumpPressed) {
                  g.drawImageAt(jumpPressIcon, this.canvas.getWidth() - 121, this.canvas.getHeight() - 78, 3);
               }

               if (attackPressed) {
                  g.drawImageAt(attackPressIcon, this.canvas.getWidth() - 38, this.canvas.getHeight() - 79, 3);
               }

               // Top bar: the level number next to the gold icon at the centre, then
               // player.waitTime and monsterKills on either side of the nr icon at the right.
               GameUtils.drawImageArea(g, hudSheet, 0, 80, 28, 11, 0, (this.canvas.getWidth() >> 1) + 20, 20, 0);
               GameUtils.drawImageArea(g, goldIcon, 0, 20, 18, 12, 0, this.canvas.getWidth() >> 1, 20, 20); //角色金币
               GameUtils.drawSmallNumber(g, "" + this.level, (this.canvas.getWidth() >> 1) + 24, 22); //level数字
               GameUtils.drawScore(g, "" + this.player.waitTime, this.canvas.getWidth() - 120, 20);
               g.drawImageAt(this.nrIcon, this.canvas.getWidth() - 105, 20, 0); //nr图标
               GameUtils.drawScore(g, "" + this.monsterKills, this.canvas.getWidth() - 97, 20);
            }
         }

         // This part is drawn even when the world block above is skipped, as long as hudVisible is
         // true.
         if (hudVisible) {
            g.setRgb(255, 0, 0);
            g.useSmallFont();
            g.drawImageAt(this.menuIcon, this.canvas.getWidth() - this.menuIcon.getWidth() + 5, 0, 0); //右上角菜单

            int transform;
            // While player.rage is at least 100, comboTimer counts frames. Values 6 to 9 draw the
            // icon with transform 4, and 11 resets the count to 0, so the icon changes for 4
            // frames out of every 11.
            if (this.player.rage >= 100) {
               ++this.comboTimer;
               if (this.comboTimer < 10 && this.comboTimer > 5) {
                  transform = 4;
               } else {
                  if (this.comboTimer > 10 && this.comboTimer < 15) {
                     this.comboTimer = 0;
                  }

                  transform = 0;
               }
            } else {
               transform = 0;
            }

            GameUtils.drawImageArea(
                  g, hudSheet, 0, 55, 31, 25, transform, (this.canvas.getWidth() >> 1) - 120 + 80, 30, 3);

            // Six empty slot frames, three per side at y 80, 120 and 160.
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, 20, 80, 3);
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, 20, 120, 3);
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, 20, 160, 3);
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, this.canvas.getWidth() - 20, 80, 3);
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, this.canvas.getWidth() - 20, 120, 3);
            GameUtils.drawImageArea(g, hudSheet, 0, 96, 19, 22, 0, this.canvas.getWidth() - 20, 160, 3);
            g.setColor(-1);
            int iconX = 21;
            int slot = 0;
            int iconY;

            // 前三个技能栏在左侧，其余在右侧
            for(iconY = 82; slot < this.rewards.length; ++slot) {
               if (this.rewards[slot] == 1) {
                  g.drawImageAt(this.skillIcons[this.states[slot]], iconX, iconY, 3);
               }

               if (slot < 3) {
                  iconX = 21;
                  if (slot == 2) {
                     iconX = this.canvas.getWidth() - 19;
                     iconY = 42;
                  }
               } else {
                  iconX = this.canvas.getWidth() - 19;
               }

               iconY += 40;
            }
         }

         if (this.propVisible) {
            // propIndex is passed as the transform and also picks the x position: 0 draws at x
            // -20, any other value at x 65.
            int propTransform = this.propIndex;
            if (propTransform == 0) {
               GameUtils.drawImageArea(
                     g, moveKeyPressIcon, 0, 0, 120, 99, propTransform, -20, this.canvas.getHeight() - 130, 0);
            } else {
               GameUtils.drawImageArea(g, moveKeyPressIcon, 0, 0, 120, 99, propTransform, 65, this.canvas.getHeight() - 130, 0);
            }
         }

         // At most one dialog is drawn per frame, in this priority: boss talk, first hint, second,
         // third, fourth, clear banner. drawMenuPanel records its row count in menuLevel, which
         // onPointer uses for the return-button hit box.
         dialogs:
         if (!this.inputEnabled) {
            if (this.stage.isBoss()) {
               // waitFrames is compared before it increments, so after a page turn the talk panel
               // reappears on the seventh frame.
               if (waitFrames++ > 5) {
                  this.drawPanel(g, 1, this.canvas.getHeight() - 10 - 57, 8, 3);
                  this.drawHint(g);
               }
               break dialogs;
            }

            if (this.skipPending) {
               this.drawMenuPanel(g, 0, 8);
               break dialogs;
            }

            if (this.showScoreDialog) {
               this.drawMenuPanel(g, 1, 5);
               break dialogs;
            }

            if (this.showRankDialog) {
               this.drawMenuPanel(g, 2, 5);
               break dialogs;
            }

            if (this.showDialogC) {
               this.drawMenuPanel(g, 3, 5);
               break dialogs;
            }

            if (clearBanner) {
               this.drawClearBanner(g);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Draws a hint dialog: a 6-column panel whose height grows with rows, the wrapped hint text
    * over it, and two small panels above it for a label and the return button. The row count is
    * stored in menuLevel first, so the hit box in onPointer lines up with this frame's button.
    */
   private void drawMenuPanel(Painter g, int hintIndex, int rows) {
      this.menuLevel = rows;
      this.drawPanel(g, (this.canvas.getWidth() - 240 >> 1) + 1, this.canvas.getHeight() - 60 - rows * 19, 6, rows);
      Vector lines = GameUtils.wrapTextLines(this.canvas.getViewport(), this.hintTexts[hintIndex], 200);
      // Text starts (lines + 3) * 15 px above height - 60, so a longer hint starts higher. Each
      // segment is drawn on its own row, one font height plus 2 px below the previous one.
      int textY = this.canvas.getHeight() - 60 - (lines.size() + 3) * 15;

      for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
         Vector segments = (Vector)lines.elementAt(lineIndex);

         for(int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex) {
            GameUtils.drawOutlinedText(g, ((TextSegment)segments.elementAt(segmentIndex)).text, -1, -8947849, this.canvas.getWidth() >> 1, textY, 17);
            textY = textY + g.textMetrics.getHeight() + 2;
         }
      }

      // Both small panels are 2 columns wide (86 px) and sit two rows above the main panel's top;
      // the right one is the return button that onPointer tests.
      this.drawPanel(g, (this.canvas.getWidth() - 240 >> 1) + 1, this.canvas.getHeight() - 60 - (rows + 2) * 19, 2, 1);
      this.drawPanel(g, (this.canvas.getWidth() + 240 >> 1) - 87, this.canvas.getHeight() - 60 - (rows + 2) * 19, 2, 1);
      GameUtils.drawOutlinedText(g, "\u63d0\u793a\uff1a", -1, -8947849, (this.canvas.getWidth() - 240 >> 1) + 20, this.canvas.getHeight() - 60 + 5 - (rows + 2) * 19, 0);
      GameUtils.drawOutlinedText(g, "\u8fd4\u56de", -1, -8947849, (this.canvas.getWidth() + 240 >> 1) - 65, this.canvas.getHeight() - 60 + 5 - (rows + 2) * 19, 0);
   }

   // 用Marquee图片拼出一个columns x rows的九宫格面板
   private void drawPanel(Painter g, int x, int y, int columns, int rows) {
      // Source corners are 5 x 5 at (0,0), (43,0), (43,24) and (0,24); edges are 38 px long and
      // sides 19 px tall. The finished panel is therefore columns * 38 + 10 by rows * 19 + 10 px,
      // so 4 x 3 gives 162 x 67.
      GameUtils.drawImageArea(g, marqueeImage, 0, 0, 5, 5, 0, x, y, 0);
      GameUtils.drawImageArea(g, marqueeImage, 43, 0, 5, 5, 0, columns * 38 + (x + 5), y, 0);
      GameUtils.drawImageArea(g, marqueeImage, 43, 24, 5, 5, 0, columns * 38 + (x + 5), rows * 19 + (y + 5), 0);
      GameUtils.drawImageArea(g, marqueeImage, 0, 24, 5, 5, 0, x, y + 5 + rows * 19, 0);

      int index;
      for(index = 0; index < columns; ++index) {
         GameUtils.drawImageArea(g, marqueeImage, 5, 0, 38, 5, 0, index * 38 + (x + 5), y, 0);
         GameUtils.drawImageArea(g, marqueeImage, 5, 24, 38, 5, 0, index * 38 + (x + 5), rows * 19 + (y + 5), 0);
      }

      for(index = 0; index < rows; ++index) {
         GameUtils.drawImageArea(g, marqueeImage, 0, 5, 5, 19, 0, x, y + 5 + index * 19, 0);
         GameUtils.drawImageArea(g, marqueeImage, 43, 5, 5, 19, 0, columns * 38 + (x + 5), index * 19 + (y + 5), 0);
      }

      // The centre is filled with one 38 x 19 tile per cell after the border.
      for(index = 0; index < columns; ++index) {
         for(int row = 0; row < rows; ++row) {
            GameUtils.drawImageArea(g, marqueeImage, 5, 5, 38, 19, 0, index * 38 + (x + 5), row * 19 + (y + 5), 0);
         }
      }

   }


   // 按摄像机位置横向平铺一层背景
   private void drawTileRow(Painter g, Image tile, int y) {
      // Starts at the tile at or just left of the camera, so the first draw x is 0 or negative,
      // and repeats until x reaches viewW. Example: a 200 px tile with cameraX 450 gives index 2
      // and offset -50, and draws at -50, 150 and 350 for viewW 480. Every layer scrolls with
      // cameraX at full speed.
      this.tileIndex = this.cameraX / tile.getWidth();
      this.tileOffset = this.tileIndex * tile.getWidth() - this.cameraX;
      while (this.tileOffset < this.viewW) {
         g.drawImageAt(tile, this.tileOffset, y, 0);
         this.tileOffset += tile.getWidth();
      }

   }

   /**
    * Uses the same slide as the marquee, driven by bannerX and bannerTimer: in at 10 px per frame
    * to width / 2 - 76, hold for 20 frames, out past width + 152. Then clearBanner is dropped and
    * input returns, which also restarts stage updates in onPointer.
    */
   private void drawClearBanner(Painter g) {
      if (bannerX < (this.canvas.getWidth() >> 1) - 76) {
         this.drawPanel(g, bannerX = bannerX + 10, 90, 4, 3);
      } else if (this.bannerTimer++ < 20) {
         this.drawPanel(g, bannerX, 90, 4, 3);
      } else if (bannerX < this.canvas.getWidth() + 152) {
         this.drawPanel(g, bannerX = bannerX + 10, 90, 4, 3);
      } else {
         this.clearBanner = false;
         this.inputEnabled = true;
      }

      Vector lines = GameUtils.wrapTextLines(this.canvas.getViewport(), "\u60a8\u5df2\u7ecf\u6210\u529f\u5b8c\u6210\u4efb\u52a1\uff0c\u8bf7\u8131\u79bb\u8be5\u5173\u5361", 160);
      // The text uses marqueeY (105) as its top, not the panel's y of 90.
      int textY = marqueeY;

      for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
         Vector segments = (Vector)lines.elementAt(lineIndex);

         for(int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex) {
            GameUtils.drawOutlinedText(g, ((TextSegment)segments.elementAt(segmentIndex)).text, -1, -8947849, bannerX + 80, textY, 17);
            textY = textY + g.textMetrics.getHeight() + 2;
         }
      }

   }

   /**
    * Uses the last entry returned by getTalkEntries as the talk array. Entry 0 is a speaker name
    * and pages run from 1 to talk.length - 1; maxPage is refreshed here for onPointer. Odd pages
    * show the player's name in a panel on the left, even pages show talk[0] in a panel at x 150.
    */
   private void drawHint(Painter g) {
      Vector entries = this.stage.getTalkEntries();
      String[] talk = null;

      // The loop keeps overwriting talk, so only the final element remains.
      for(int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
         talk = (String[])entries.elementAt(entryIndex);
      }

      this.maxPage = talk.length - 1;
      Vector lines = GameUtils.wrapTextLines(this.canvas.getViewport(), talk[this.pageIndex], 150);
      int textY = this.canvas.getHeight() - 60;

      for(int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
         Vector segments = (Vector)lines.elementAt(lineIndex);

         for(int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex) {
            GameUtils.drawOutlinedText(g, ((TextSegment)segments.elementAt(segmentIndex)).text, -1, -8947849, 120, textY, 17);
            textY = textY + g.textMetrics.getHeight() + 2;
         }
      }

      g.setRgb(255, 0, 0);
      if (this.pageIndex % 2 == 1) {
         this.drawPanel(g, 1, this.canvas.getHeight() - 60 - 38, 2, 1);
         g.drawText(this.player.getName(), 10, this.canvas.getHeight() - 60 - 30, 0);
      } else {
         this.drawPanel(g, 150, this.canvas.getHeight() - 60 - 38, 2, 1);
         g.drawText(talk[0], 180, this.canvas.getHeight() - 60 - 30, 0);
      }

   }

   /**
    * Fills loadingSprites slots 1 to 3 (the skip prompt and the two glow animations state 1
    * chooses between) and the skill, gold and bullet arrays. Each pair loads the even index, then
    * the odd index or a copy of the even one. If only the odd one exists, the even slot becomes
    * its mirrored copy.
    */
   private void loadSprites() {
      this.loadingSprites[1] = Animation.load("skip_1");
      this.loadingSprites[2] = Animation.load("guang_1");
      this.loadingSprites[3] = Animation.load("guang_2");
      // The s01_ set is loaded only when levelData[8] and levelData[9] are both 0, with one pair
      // for every two stageData entries.
      if (this.levelData[8] == 0 && this.levelData[9] == 0) {
         for(int index = 0; index < this.stageData.length; index += 2) {
            this.skillSprites[index] = Animation.load("s01_" + index);
            this.skillSprites[index + 1] = Animation.loadOrCopy("s01_" + (index + 1), this.skillSprites[index]);
            if (this.skillSprites[index] == null && this.skillSprites[index + 1] != null) {
               this.skillSprites[index] = Animation.mirroredCopy(this.skillSprites[index + 1]);
            }
         }
      }

      // Every nonzero stageData entry from index 1 on reloads all ten skill slots from s0<index>_,
      // so the highest such index wins. For example, stageData {0, 0, 3, 0} loads s02_0 to s02_9.
      for(int stageIndex = 1; stageIndex < this.stageData.length; ++stageIndex) {
         if (this.stageData[stageIndex] != 0) {
            for(int index = 0; index < this.skillSprites.length; index += 2) {
               this.skillSprites[index] = Animation.load("s0" + stageIndex + "_" + index);
               this.skillSprites[index + 1] = Animation.loadOrCopy("s0" + stageIndex + "_" + (index + 1), this.skillSprites[index]);
               if (this.skillSprites[index] == null && this.skillSprites[index + 1] != null) {
                  this.skillSprites[index] = Animation.mirroredCopy(this.skillSprites[index + 1]);
               }
            }
         }
      }

      this.goldSprites[0] = Animation.load("gold1_0");
      this.goldSprites[1] = Animation.load("gold1_1");

      for(int index = 0; index < this.bulletSprites.length; index += 2) {
         this.bulletSprites[index] = Animation.load("b2_" + index);
         this.bulletSprites[index + 1] = Animation.loadOrCopy("b2_" + (index + 1), this.bulletSprites[index]);
         if (this.bulletSprites[index] == null && this.bulletSprites[index + 1] != null) {
            this.bulletSprites[index] = Animation.mirroredCopy(this.bulletSprites[index + 1]);
         }
      }

   }

   /**
    * Spreads combo sprites to the right by an amount that grows with list position: 2 * index px
    * per call while fewer than 4 exist, index px otherwise. With three combos the shifts are 0, 2
    * and 4; with five they are 0 to 4.
    */
   public final void refreshCombo() {
      for(int index = 0; index < this.combos.size(); ++index) {
         Sprite combo = (Sprite)this.combos.elementAt(index);
         if (this.combos.size() < 4) {
            combo.setX(combo.getX() + (index + index));
         } else {
            combo.setX(combo.getX() + index);
         }
      }

   }

   /**
    * Neither argument is read; each call plays on canvas.music with arguments 1 and 1, then starts
    * it.
    */
   public final void sendKeyEvent(byte keyCode, byte keyState) {
      this.canvas.music.play((byte)1, (byte)1);
      this.canvas.music.start();
   }

   /**
    * The combo starts at comboX/comboY, which setComboX and setComboY set, and lands on the stage
    * floor below that point.
    */
   public final void addCombo(int value) {
      Sprite combo = new Sprite(value, this.comboX, this.comboY);
      combo.setGroundY(this.stage.findFloorY(this.comboX, this.comboY));
      // Appended at the end, so it gets the largest shift in refreshCombo and is drawn last in
      // render.
      this.combos.addElement(combo);
   }

   public final void removeCombo(Sprite combo) {
      this.combos.removeElement(combo);
   }

   /**
    * Turns on the kill-count display in render, which slides in from hudX.
    */
   public final void setComboActive(boolean comboActive) {
      this.comboActive = comboActive;
   }

   /**
    * The array is kept, not copied, and its values index skillIcons.
    */
   public final void setStates(int[] states) {
      this.states = states;
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLevel(int level) {
      this.level = level;
   }

   /**
    * Shakes the background for one frame; render clears the flag after drawing.
    */
   public final void startBlink(boolean enabled) {
      this.shakeFlag = true;
   }

   public final void setRewards(int[] rewards) {
      this.rewards = rewards;
   }

   public final int getSpriteX() {
      return this.spriteX;
   }

   public final void setSpriteX(int spriteX) {
      this.spriteX = spriteX;
   }

   public final void showHud(boolean visible) {
      this.hudVisible = true;
   }

   public final int getSpriteY() {
      return this.spriteY;
   }

   public final void setSpriteY(int spriteY) {
      this.spriteY = spriteY;
   }

   /**
    * False hides the background image and all tile layers and makes render fill the screen with
    * the flashing colour driven by frameCounter.
    */
   public final void setSkipVisible(boolean skipVisible) {
      this.skipVisible = skipVisible;
   }

   /**
    * Returns the list that render draws, so changes made by the caller show on the next frame.
    */
   public final Vector getCombos() {
      return this.combos;
   }

   /**
    * Moves the kill counter; render then slides it back toward two thirds of the width.
    */
   public final void setHudX(int hudX) {
      this.hudX = hudX;
   }

   /**
    * Opens the fourth hint dialog. onPointer only acts on it on non-boss levels with bossFlag 0.
    */
   public final void startKillDialog(boolean enabled) {
      this.showDialogC = true;
   }

   public final void setKillCount(int killCount) {
      this.killCount = killCount;
   }

   /**
    * Starts the countdown in onPointer that pushes StoryScreen after 50 updates.
    */
   public final void startTimedHint(boolean enabled) {
      this.timedFlag = true;
   }

   public final int[] getStates() {
      return this.states;
   }

   public final int getMonsterKills() {
      return this.monsterKills;
   }

   public final void setComboX(int comboX) {
      this.comboX = comboX;
   }

   /**
    * Shows the moveKeyPressIcon overlay; setPropIndex chooses its transform and its side.
    */
   public final void setPropVisible(boolean propVisible) {
      this.propVisible = propVisible;
   }

   public final void setComboY(int comboY) {
      this.comboY = comboY;
   }

   public final void setJumpPressed(boolean jumpPressed) {
      this.jumpPressed = jumpPressed;
   }

   public final int[] getRewards() {
      return this.rewards;
   }

   public final Animation getGlow() {
      return this.glow;
   }

   public final void setMonsterKills(int monsterKills) {
      this.monsterKills = monsterKills;
   }

   public final void setAttackPressed(boolean attackPressed) {
      this.attackPressed = attackPressed;
   }

   /**
    * Restarts the flashing-fill cycle, so the first frame after a reset is white.
    */
   public final void resetTimer(int value) {
      this.frameCounter = 0;
   }

   public final Image[] getItemImages() {
      return this.itemImages;
   }

   /**
    * The new width is used by every boss-bar strip from the next render on.
    */
   public final void setBossBarWidth(int bossBarWidth) {
      this.bossBarWidth = bossBarWidth;
   }

   public final boolean isPropVisible() {
      return this.propVisible;
   }

   public final void setPropIndex(int propIndex) {
      this.propIndex = propIndex;
   }

   public final boolean isJumpPressed() {
      return this.jumpPressed;
   }

   public final boolean isAttackPressed() {
      return this.attackPressed;
   }

   public final Image getFreezeIcon() {
      return this.freezeIcon;
   }
}
