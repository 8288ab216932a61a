/*
 * Runs a dice-and-quiz board game on a fixed 128x128 screen. A background thread in run() animates
 * the dice, walks the player along GameData.route and opens a timed question when the landing cell
 * has a category. Meanwhile keyPressed() on the UI thread changes the shared flags that loop
 * polls, such as sceneState, spinning, moving, questionOpen and examMode. paint() draws each scene
 * into a larger back buffer and blits a scrolled window of it, and the drawing helpers reuse the
 * scroll offsets it computes first. Completed rounds raise correctCount, and every sixth one arms
 * an exam whose category scores decide promotion; progress is kept in the record store "SAV" as
 * six string records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 遊戲的畫面與行為的類別。
 */
final class QuizGameCanvas
	extends Canvas
	implements Runnable
{

	/**資料集**/
	QuestionSet quiz = null;
	
	/**
	 * Holds every sprite; the constructor loads the map, player, dice, status, overlay and panel
	 * sets, while question images are loaded and released per question.
	 */
	ImageBank img;
	
	/**狀態***/
	static final int MENU 	= 3;
	static final int GAMING= 1;
	static final int STOPING = 2;
	static final int SHOWRESULT = 4;
	/**
	 * Chooses both what paint() draws and how keyPressed() reacts; run()'s movement loop only runs
	 * while this is not STOPING, so switching to STOPING is what hands control to the question
	 * timer.
	 */
	int sceneState;
	
	/**關卡**/
	int level;
	/**
	 * Upper cap for level; level also decides how many questions make a round (level + 2) and
	 * which answer keys are accepted (3 needs level > 1, 4 needs level > 2).
	 */
	static final int HELL_LEVEL=3;
	
	/**選單用**/
	int menuCursor;
	/**
	 * Selects the MENU dialog: PLAY_MENU draws GameData.mainMenu, the three confirm modes draw
	 * GameData.confirmMenu, and STORY_MENU scrolls GameData.storyText.
	 */
	int menuMode;
	/**
	 * Set by drawDialog when the "SAV" store cannot be opened; the load confirmation does nothing
	 * while it is true.
	 */
	boolean saveMissing;
	static final int PLAY_MENU=0;
	static final int NEW_GAME_MENU=1;
	static final int LOAD_MENU=2;
	static final int SAVE_MENU=3;
	static final int STORY_MENU=4;
	
	/**遊戲進度**/
	int stageIndex;
	/**
	 * Route index the current roll walks toward: (stageIndex + roll) modulo route.length - 1, or
	 * 29 when an exam is pending and the sum would pass 29.
	 */
	int targetStage;
	
	/**
	 * Completed rounds, capped at level * 6; 6, 12 and 18 are the exam thresholds, and passing the
	 * exam at 18 wins.
	 */
	int correctCount;
	int correctTotal;
	int wrongCount;
	
	/**
	 * Answers in the current round, timeouts included; once it reaches questionLimit outside exam
	 * mode the round ends and clearResources() resets it.
	 */
	int answeredCount;
	
	boolean finished;
	boolean won;
	boolean lost;
	
	/**晉級設定問題數**/
	int questionLimit;
	boolean examMode;
	/**
	 * Exam question counter; questionIndex / 2 picks the category, so 0-1 are category 1, 2-3
	 * category 2 and so on up to 6-7 for category 4.
	 */
	int questionIndex;
	/**
	 * Exam correct answers per category, indexed by questionIndex / 2; the result screen shows
	 * each out of 2, and a total above 4 passes.
	 */
	int[] categoryScores;
	/**
	 * Correct answers since the last question set was built; a round counts only when this equals
	 * level + 2.
	 */
	int roundCorrect;
	
	/**
	 * Also an index into img.lifeImages, so every change is clamped: Math.max(..., 0) on loss and
	 * Math.min(..., 9) on gain.
	 */
	int lives;
	
	/**擲骰與移動的旗標*/	
	boolean rolled;
	/**
	 * Set by run() when the dice animation ends; while true, each pass steps the player until
	 * stageIndex equals targetStage.
	 */
	boolean moving;
	
	/**狀態控制*/
	boolean helpVisible;
	
	/**卷軸相關…**/
	int scrollX;
	int scrollY;
	
	/**
	 * Walking animation frame, cycled 0 to 3 once per step and used as the second index into
	 * img.playerImages.
	 */
	int walkFrame;
	/**
	 * Pixel position in the back buffer; route cells are 16 px, and moves go 2 px per step, so one
	 * cell takes 8 steps.
	 */
	int playerX;
	int playerY;	
	
	/**
	 * Alternates between 6 and 7 while the dice spin, then becomes diceValue - 1 (0 to 5) to show
	 * the rolled face.
	 */
	int diceFrame;
	int diceValue;
	
	/**題目與答題狀態*/
	boolean questionOpen;
	/**
	 * True while run() is inside the question timer loop; paint() only builds a new question while
	 * this and flipped are both false.
	 */
	boolean answering;
	/**
	 * Front side shows the question text, back side shows the options; key 6 toggles it.
	 */
	boolean showFront;
	/**
	 * Set by key 6 so that press is not scored and the next paint does not advance the question;
	 * paint clears it after drawing.
	 */
	boolean flipped;
	/**
	 * Copied from correctCount each time a round completes; run() acts when it equals 6.
	 */
	int paidStage = 0;
	/**
	 * Counts non-exam question sets created; run() acts when it equals 1 and then bumps it so the
	 * check fires once.
	 */
	int trialStage = 0;

	/**收費提示*/
	String message = null;
	/**
	 * Set to 1 or 2 together with message just before run() shows a PaymentScreen.
	 */
	int messageType = 0;

	/**
	 * Index into the front and back result images: 0 while a question is shown, 1 after a correct
	 * answer, 2 after a wrong answer or timeout.
	 */
	int lastResult;
	/**
	 * [0] is the marker kind (1 correct, 2 wrong, 0 none), [1] the correct option and [2] the
	 * chosen one; paint draws the marker once and resets [0].
	 */
	int[] lastAnswer;

	/**
	 * Ticks spent on the current question, roughly one per second; the bar shows timerTicks - 1
	 * red cells, and more than 9 with the question still open counts as unanswered.
	 */
	int timerTicks;

	/**畫面顯示與檢查事件的旗標*/
	boolean running;
	/**
	 * Gates run()'s movement loop; cleared by hideNotify() and when a question opens, and set
	 * again by any key in GAMING.
	 */
	boolean active;
	/**
	 * True after initialize(); the first key only clears it, and until then paint() skips every
	 * scene so the title drawn by the constructor stays visible.
	 */
	boolean ignoreNextKey;
	boolean paused;
	/**
	 * Set once won or lost is true, after which keyPressed() ignores game keys.
	 */
	boolean inputLocked;
	/**
	 * Toggles 0/1 on every paint; drawProgressBar() uses progressImages[frame + 1] to blink the
	 * exam marker.
	 */
	int frame;
	/**
	 * Vertical offset of the story text, moved 50 px per key and held between -980 and 20.
	 */
	int storyY;
	/**
	 * Grows 15 px every 100 ms up to screenHeight during an overlay animation; the overlay is
	 * drawn centred at popupHeight / 2, so it slides from the top to mid-screen.
	 */
	int popupHeight;
	boolean showOverlay;
	int overlayIndex;
	boolean spinning;
	/**
	 * Tells the next STOPING paint to load question images and build a new QuestionSet before
	 * drawing.
	 */
	boolean needsSetup;
	/**
	 * Set when correctCount reaches a multiple of 6; while set, a category-0 cell starts the exam
	 * and rolls past 29 are clamped to 29.
	 */
	boolean examReady;
	/**
	 * Keeps the life bonus of a -1 cell from repeating while the player stays on it; every dice
	 * roll clears it.
	 */
	boolean lifeAwarded;
	
	/**標題圖片*/
	Image titleImage;
	int screenWidth;
	int screenHeight;

	/**現実緩衝区*/
	Image backBuffer = null;
	Graphics backGraphics = null;
	LifeOneTwoThree midlet = null;
	
	SoundManager sound;
	
	/**活動時実行此方法。*/
	public final void showNotify ()
	{
		this.active = true;
	}

	/**活動停止时会实行的动作*/
	public final void hideNotify ()
	{
		// Clearing active ends run()'s movement loop at its next check.
		this.active = false;
	}

	/**初期設定*/
	private void initialize ()
	{
		// Resets all progress for a new game; called by the constructor and again before a new
		// game or loadGame(). sound must already exist because sound.enabled is read below.
		scrollX				= 0;
		scrollY				= 0;
		
		saveMissing			= false;
		
		sceneState		= MENU;
		ignoreNextKey	= true;
		
		gameStarted		= false;
		rolled			= false;
		showOverlay		= false;
		needsSetup		= true;
		spinning		= false;
		answering		= false;
		// Starts true so a question counts as open on the first STOPING paint.
		questionOpen	= true;
		examMode		= false;
		
		targetStage		= 0;
		overlayIndex	= 0;
		questionIndex	= 0;
		menuMode		= PLAY_MENU;
		frame			= 0;
		correctCount	= 0;
		stageIndex		= 0;
		lastAnswer		= new int[3];
		lives			= 5;
		level			= 1;
		
		menuCursor		= 0;
		// With level 1 this gives three questions per round.
		questionLimit	= level + 2;
		storyY			= 5;
		categoryScores	= new int[4];
	
		// Route entries are used as [cell x, cell y, player image row, category], so the pixel
		// start is the cell times 16.
		playerX = GameData.route[stageIndex][0] * 16;
		playerY = GameData.route[stageIndex][1] * 16;
		
		flipped			= false;
		showFront		= true;
		examReady		= false;
		helpVisible		= false;
		lifeAwarded		= false;
		
		running			= true;
		active			= true;
		inputLocked		= false;
		paused			= false;
		finished		= false;
		won				= false;
		lost			= false;
		
		// The sound flag follows the menu label, which keyPressed() rewrites on every toggle, so
		// the choice survives a reset.
		sound.enabled = GameData.mainMenu[2].equals("聲音：開");
		
		System.out.println("初始");
		
		try {
			// A failed load only prints the trace; drawDialog() later draws whatever titleImage
			// holds.
			titleImage		= Image.createImage("/image/main.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**遊戲是否已開始*/
	boolean gameStarted;
	
	/**
	 * 建構式。
	 */
	public QuizGameCanvas (LifeOneTwoThree main)
	{
		// sound must be created before initialize() reads sound.enabled, and backGraphics before
		// the title is drawn at the end.
		this.setFullScreenMode(true);
		System.out.println("沟槽");
		sound=new SoundManager();
		midlet = main;
		// The visible area is fixed at 128x128 no matter what size the device reports.
		screenWidth=128;
		screenHeight=128;
		
		backBuffer	= Image.createImage(176, 192);
		backGraphics=backBuffer.getGraphics();
		backGraphics.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL  ) );

		this.initialize ();
		
		//load layer resource 
		img = new ImageBank();
		img.loadMapImages();
		// Collects garbage between each batch of images to lower peak memory while loading.
		System.gc();
		img.loadPlayerImages();
		System.gc();
		img.loadDiceImages();
		System.gc();
		img.loadStatusImages();
		System.gc();
		img.loadOverlayImages();
		System.gc();
		img.loadPanelImages();
		System.gc();
		
		//paint
		backGraphics.drawImage( titleImage, 0, -15, Graphics.TOP| Graphics.LEFT );
		
		System.gc();
	}

	/**
	 * 把遊戲畫板現達。
	 */
	protected final void paint( Graphics g )
	{
		// Every drawing helper relies on the scroll values computed below, so they are set before
		// anything is drawn.
		this.setFullScreenMode( true );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		
		/**
		 * 依角色位置計算捲動量
		 */
		scrollX = ( playerX/3 )>45?50:( playerX/3 )<5?0:playerX/3 ;
		// scrollX above is playerX / 3, but 50 once that exceeds 45 and 0 below 5; scrollY is
		// playerY / 2, but 70 above 60 and 0 below 5. Example: playerY 100 gives 50, while playerY
		// 130 gives 65, which is above 60, so 70.
		scrollY = ( playerY/2 )>60?70:( playerY/2 )<5?0:playerY/2;
		
		try
		{
			// 表題画面の表示。
			if (!ignoreNextKey)
			{

			// Reached only after the first key has cleared ignoreNextKey.
			switch ( sceneState )
			{
				case GAMING:
					
					backGraphics.drawImage(img.mapImage, 0, 16, Graphics.TOP | Graphics.LEFT);
					// The player sprite is drawn 16 px above its cell position, using the route
					// entry's image row and the current walk frame.
					backGraphics.drawImage(img.playerImages[GameData.route[stageIndex][2]][walkFrame], playerX, playerY - 32 + 16, Graphics.TOP | Graphics.LEFT);
					backGraphics.drawImage(img.lifeImages[lives], 92, 92, Graphics.TOP | Graphics.LEFT);
										
					if ( spinning )
					{
						// The dice board and face are centred on (64, 64) of the visible window.
						backGraphics.drawImage(img.diceBoard,64+scrollX-16,64+scrollY-16,Graphics.TOP|Graphics.LEFT);
						backGraphics.drawImage(img.diceImages[diceFrame],64+scrollX-8,64+scrollY-8,Graphics.TOP|Graphics.LEFT);
					}

					if ( paused )
					{
						g.setColor(0x44e6fc);
						g.fillRect( 0, 60, screenWidth, 15 );
						g.setColor(0x000000);
						g.drawString("暫     停", 55, 62, Graphics.TOP|Graphics.LEFT );
					}
					
					// result
					if ( finished )
					{
						if ( won )
						{
							backGraphics.drawImage( img.winImage, scrollX-5+65, scrollY-16+80, Graphics.HCENTER | Graphics.VCENTER);
						}
						else if ( lost )
						{
							backGraphics.drawImage( img.loseImage, scrollX-5+65, scrollY-16+80, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
					break;
					
				// Cells whose category is -1 hold no question; for them the else branch returns to
				// GAMING and re-arms rolling.
				case STOPING: 
					
					// マップとプレイヤーを表示。
					if ( GameData.route[stageIndex][3] != -1 )
					{
						if ( questionOpen && !paused )
						{
							if ( !answering && !flipped )
							{
								if ( needsSetup )
								{
									// Exam questions take category questionIndex / 2 + 1 instead
									// of the cell's category.
									if ( examMode )
									{
										System.out.println("开始考试");
										img.loadQuestionImages(questionIndex / 2 + 1);	// 將問題設為考試用類型
										startExamQuestion();
									}						
									else
									{
										img.loadQuestionImages( GameData.route[targetStage][3] );	// 載入題目圖片
										pickQuestion();
										
										// Counts question sets built outside exams; run() reads
										// this for its value-1 check.
										trialStage++;
									}
									
									roundCorrect = 0;
									needsSetup= false;
								}
								
								// In exam mode a fresh QuestionSet is built at every even index,
								// which is the start of each category pair.
								if ( examMode && (questionIndex % 2) == 0 )
									startExamQuestion();
								
								// Moves to the next question only for the first question of a
								// round or the first of an exam pair.
								if ( (answeredCount == 0) || ( examMode && ( (questionIndex % 2) == 0 ) ) )
									quiz.nextQuestion();
							}
							
							drawQuestionPanel( backGraphics );
							// Cleared after drawing so a later paint can set up the next question.
							flipped = false;
						}
						
						if ( questionOpen )
						{
							
							// Ten green cells 12 px apart form the timer bar; red cells are drawn
							// over them below.
							for(int i = 0; i < 10; i++)
							{
								backGraphics.setColor( 0x00FF00 );
								backGraphics.fillRect( 6+12*i + scrollX-5, 4 + scrollY-16, 8, 5 );
								backGraphics.setColor( 0xffffff );
								backGraphics.drawRect(6+12*i + scrollX-5, 4 + scrollY-16, 8, 5 );
							}

							// Example: timerTicks 4 paints three red cells over the green ones.
							for(int i = 0; i < timerTicks - 1; i++)
							{
								backGraphics.setColor( 0xFF0000 );
								backGraphics.fillRect( 6+12*i + scrollX-5, 4 + scrollY-16, 8, 5 );
								backGraphics.setColor( 0xffffff );
								backGraphics.drawRect( 6+12*i + scrollX-5, 4 + scrollY-16, 8, 5 );
							}
						}

						if ( showFront )
						{
							backGraphics.drawImage(img.frontResultImages[lastResult], 94 + scrollX-6, 94 + scrollY-17, Graphics.TOP | Graphics.LEFT );
							backGraphics.drawImage(img.frontButton, 70 + scrollX-4, 100 + scrollY-16, Graphics.TOP | Graphics.LEFT );
						}
						else
						{
							backGraphics.drawImage(img.backResultImages[lastResult], 94 + scrollX-6, 94 + scrollY-17, Graphics.TOP | Graphics.LEFT );
							backGraphics.drawImage(img.backButton, 20 + scrollX-4, 100 + scrollY-16, Graphics.TOP | Graphics.LEFT );
						}
						
						backGraphics.drawImage(img.lifeImages[lives], 45+scrollX, 88+scrollY, Graphics.TOP | Graphics.LEFT);
						
						// The marker is drawn once and lastAnswer[0] reset, and it stays in the
						// back buffer until the panel is redrawn.
						switch ( lastAnswer[0] )
						{
							case 1:
								drawAnswerMarker(1,lastAnswer[1],lastAnswer[2]);
								lastAnswer[0]=0;
								break;
							case 2:	
								drawAnswerMarker(2,lastAnswer[1],lastAnswer[2]);
								lastAnswer[0]=0;
								break;
							default:
								break;
						}
					}
					else
					{
						// Returns to board play with a new roll allowed and a new question set
						// requested.
						sceneState = GAMING;
						active = true;
						answering = false;
						rolled = false;
						needsSetup = true;
					}

					System.gc();

					break;

				case MENU:

					switch ( menuMode )
					{
						case PLAY_MENU:
							//draw Menu option board.
							this.drawDialog( GameData.mainMenu );
							break;
						case NEW_GAME_MENU:
						case LOAD_MENU:
						case SAVE_MENU:
							this.drawDialog( GameData.confirmMenu );
							break;
						case STORY_MENU:
							this.drawStory(  );
							break;
						default:
							break;	
					}

					break;
				case SHOWRESULT:
					this.drawResultScreen();
					break;
				default:
					break;
			}
			}//if( !ignoreNextKey )
			
			// The status bar and progress markers are drawn over the scene only during board play.
			if( gameStarted && ( sceneState == GAMING  ) ){
				
				backGraphics.drawImage(img.statusBar, scrollX-5, scrollY-16, Graphics.LEFT |Graphics.TOP);
				
				this.drawProgressBar();
				
			}
			
			// Blits the back buffer shifted by the scroll; any overlay is then drawn on the screen
			// itself so it is not scrolled.
			g.drawImage(backBuffer, -scrollX+5, -scrollY+16, Graphics.TOP | Graphics.LEFT);
			
			if(showOverlay)
				g.drawImage( img.overlayImages[overlayIndex], screenWidth / 2, popupHeight/ 2, Graphics.HCENTER | Graphics.VCENTER );
			
			// Help covers the whole screen and stops the sound on every paint while it is visible.
			if( helpVisible )		// この画面での処理。
			{
				g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );	
				g.setColor( 0x000000 );
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor( 0xFFFFFF );
				for(int i = 0; i < GameData.helpText.length; i++)
				{
					g.drawString( GameData.helpText[i], screenWidth / 2, 5 + i*18 , Graphics.TOP | Graphics.HCENTER );
				}
				
				this.sound.stop();
			}
			
			this.frame++;
			this.frame %= 2;
			
		} catch ( Exception e ) {

			System.out.println("Pinaly .............\n" + e ) ;
			e.printStackTrace();

		}
		// Drawn after the blit so the pause band stays on top of the scene.
		if( paused )
		{
			g.setColor(0x44e6fc);
			g.fillRect( 0, 60, screenWidth, 15 );
			g.setColor(0x000000);
			g.drawString("暫  停", 55, 60, Graphics.TOP|Graphics.LEFT );
		}
	}

	/**
	 * Story lines are spaced 18 px from storyY, with scroll arrows past the right edge of the
	 * text.
	 */
	private void drawStory() {

		backGraphics.setColor( 0x000000 );
		backGraphics.fillRect( scrollX-5, scrollY-16, screenWidth, screenHeight );
		backGraphics.setColor( 0xFFFFFF );
		for ( int i = 0; i < GameData.storyText.length; i++ )
		{
			backGraphics.drawString( GameData.storyText[i], 1 + scrollX-5, ( storyY + i*18 ) + scrollY-16, Graphics.TOP | Graphics.LEFT );
		}
		
		backGraphics.drawString( "↑", screenWidth + 24 + scrollX-5, 17 + scrollY-16, Graphics.TOP | Graphics.LEFT );
		backGraphics.drawString( "↓", screenWidth + 24 + scrollX-5, screenHeight + 32+ scrollY-16, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Shows the exam scores; a total above 4 passes. examReady is cleared after the first draw so
	 * the sound or win check runs only once across repeated paints.
	 */
	private void drawResultScreen() {
		int top = 29 + scrollY-16;
		int left = 21 + scrollX-5;
		
		int total=0;
		
		try{
			backGraphics.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL  ) );
			backGraphics.setColor( 0x000000 );
			
			backGraphics.drawImage(img.resultTitle, ( screenWidth - img.resultTitle.getWidth() ) / 2 + scrollX-5, scrollY-16, Graphics.TOP | Graphics.LEFT );
			
			backGraphics.drawString( "數學", left , top + 0, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( "理科", left , top + 18, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( "文學", left , top + 36, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( "課外", left , top + 54, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( "評估", left , top + 72, Graphics.TOP | Graphics.LEFT );
			
			backGraphics.drawString( categoryScores[0] + "/2", left + 30 , top + 0, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( categoryScores[1] + "/2", left + 30 , top + 18, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( categoryScores[2] + "/2", left + 30 , top + 36, Graphics.TOP | Graphics.LEFT );
			backGraphics.drawString( categoryScores[3] + "/2", left + 30 , top + 54, Graphics.TOP | Graphics.LEFT );
			
			for(int i=0 ; i<categoryScores.length ; i++)
				total+=categoryScores[i];
			
			// Overlay image 6 marks a pass and 5 a fail.
			backGraphics.drawImage( img.overlayImages[ total>4?6:5 ], left + 30 , top + 72, Graphics.TOP | Graphics.LEFT );
			
			if (total>4)
			{
				// A pass at correctCount 18 ends the game as won by stopping run()'s main loop.
				if(examReady){
					if(correctCount == 18)
					{	
						won = true;
						running=false;
						active=false;
					}
					else
					{
						sound.play(5);
					}
				}
				examReady = false;
			}
			
			else 
			{
				if(examReady)
				{
					sound.play(4);
				}
				examReady = false;
			}
		
		}catch(Exception e){
			System.out.println("成绩单\n"+e);
		}
	}

	/**
	 * 繪製答對進度
	 */
	private void drawProgressBar() {

		// One marker per completed round, 4 px apart, with 7 extra px after the 6th and 12th to
		// form three groups of six. Example: i = 6 gives 16 + 23 + 7 + 0 + 4 = 50 before the
		// scroll offset.
		if (correctCount > 0){
			for(int i = 0; i < correctCount; i++){
				backGraphics.drawImage( img.progressImages[0],  16+ (4*i -1) + (( i >= 6)?7:0 ) + (( i >= 12)?7:0 )+4 + ( scrollX-5 ), 3 + ( scrollY-16 ), Graphics.TOP | Graphics.LEFT );
			}
		}
		
		// While an exam is pending, a blinking marker sits at the end of the group just finished.
		if (examReady){
			switch ( correctCount )
			{
				case 6:
					backGraphics.drawImage( img.progressImages[frame + 1], 44 + ( scrollX-5 ), 2 + ( scrollY-16 ), Graphics.TOP | Graphics.LEFT );
					break;
				case 12:
					backGraphics.drawImage( img.progressImages[frame + 1], 77 + ( scrollX-5 ), 2 + ( scrollY-16 ), Graphics.TOP | Graphics.LEFT );
					break;
				case 18:
					backGraphics.drawImage( img.progressImages[frame + 1], 111 + ( scrollX-5 ), 2 + ( scrollY-16 ), Graphics.TOP | Graphics.LEFT );
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Reads one UTF string from the "IsPaid" store without creating it; any failure, such as a
	 * missing store or record, returns "wrong".
	 */
	private  static String readPaidRecord(int id) {
		
		try{
			RecordStore rs=RecordStore.openRecordStore("IsPaid", false);
			//载入
		    byte b[] = rs.getRecord(id);
		    ByteArrayInputStream bais=new ByteArrayInputStream(b);
		    DataInputStream dis=new DataInputStream(bais);
		    String data=dis.readUTF();
		    //DataInputStream输入StreamをClose
		    bais.close();
		    dis.close();
		    rs.closeRecordStore();
		    return data;
		}catch(Exception e){
			e.printStackTrace();
			return "wrong";
		}
	}

	//数据保存
	public static void writePaidRecord(String data ) {
		
       // Each call appends a record, and the store gives ids in append order from 1, so the first
       // two writes are what records 1 and 2 hold.
       try{
    	   //打开，无则创建
    	   RecordStore rs=RecordStore.openRecordStore("IsPaid", true);
    	   //ByteArrayOutputStream
		   ByteArrayOutputStream baos=new ByteArrayOutputStream();
		   //DataOutputStream输出Stream
		   DataOutputStream dos=new DataOutputStream(baos);
		   dos.flush();
		   dos.writeUTF(data);
		   //baosをbyte[]に转换
		   byte[] b=baos.toByteArray();
		   //Record作成
		   rs.addRecord(b, 0, b.length);
		   //输出Stream Close
		   baos.close();
		   dos.close();
		   rs.closeRecordStore();
       }catch(Exception e){
    	   System.out.println("打开111SAV异常!");
		   e.printStackTrace();
       }
    }

	/**
	 * 游戏主线程处理。
	 */
	public final  void run ()
	{
		// Runs on its own thread. Each pass checks the "IsPaid" records, animates dice and
		// movement until a question opens, then counts the question timer. Once running is false
		// it shows the win or lose image, releases resources and calls midlet.endGame().
		sound.play(0);
		int moveTime=0;
		
		while (this.running)
		{
			
			// Re-read on every pass of the outer loop.
			String paid1 = readPaidRecord(1);
			String paid2 = readPaidRecord(2);
			
			int moveDelayTime=100;
			
			// Fires after the first question set; bumping trialStage to 2 keeps it from firing
			// again.
			if ((trialStage == 1) && (!paid1.equals("FPaid") || paid1.equals("wrong")))
			{
				trialStage++;
				message = "游戏试用结束，如需继续使用，请点击确认发送短信，短信资费3元/2条，是否继续？";
				messageType = 1;
				PaymentScreen payForm = new PaymentScreen(midlet);
				
				midlet.display.setCurrent(payForm);
				
				System.gc();
			}
			
			// Fires after the sixth round if record 1 is "FPaid"; bumping paidStage makes it fire
			// once.
			if ((paidStage == 6) && (paid1.equals("FPaid")) && (!paid2.equals("SPaid") || paid2.equals("wrong")))
			{
				paidStage++;
				message = "游戏试用结束，如需继续使用，请点击确认发送短信，短信资费3元/2条，本次为最后一次收费，是否继续？";
				messageType = 2;
				PaymentScreen payForm = new PaymentScreen(midlet);
				
				midlet.display.setCurrent(payForm);
				
				System.gc();
			}
			
			// While paused the outer loop skips movement and the timer and starts over.
			if(this.paused){
				continue;
			}
			//移動狀態
			while (this.active && (this.sceneState != STOPING ))
			{
				// The spin slows down: the delay rises 20 ms per frame from 120 to 320 ms, and
				// once it is past 300 the rolled face is shown for 1.5 s.
				while( spinning && (!this.paused) )
				{
					// 6 + (diceFrame + 1) % 2 turns 6 into 7 and 7 back into 6.
					this.diceFrame = 6 + ++this.diceFrame % 2;
					if ( moveDelayTime <= (300) )		//骰子停止时间
					{
						moveDelayTime += 20;
						repaint();

						try
						{
							Thread.sleep( moveDelayTime );
						}
						catch ( InterruptedException e )
						{
							System.out.println("Run--0>\n"+e);
						}
					}
					else
					{
						long endTime=System.currentTimeMillis() + 1500;
						
						this.diceFrame= diceValue-1;
						repaint();
						while (endTime > System.currentTimeMillis() )
						{
							try
							{
								Thread.sleep( 200 );
							}
							catch ( InterruptedException e )
							{
		
							}
						}
						this.spinning 	= false;
						this.moving 	= true;
						break;
					}
				}
				// Resets the spin delay for the next roll.
				moveDelayTime =100;
				if(this.moving)
				{
					// On arrival, events are skipped on map tile 3 (mapTiles is indexed [y][x]);
					// otherwise the cell category picks an animation and next state.
					if( stageIndex == targetStage )
					{
						moveTime = 0;
						//result
						if( GameData.mapTiles[ GameData.route[stageIndex][1] ][ GameData.route[stageIndex][0] ] != 3 )
						{
							long endTime = System.currentTimeMillis() + 2000;

							int delta = 15;
							popupHeight = 0;
							long endTime1;
							
							// -1 awards a life, 0 can start an exam, and 1 to 4 open a question of
							// that category.
							switch ( GameData.route[stageIndex][3] )
							{
								case -1:
									// 3 s animation whose overlay switches from 7 to 8 once it
									// reaches full height, then one life, capped at 9.
									if( !lifeAwarded )
									{
										endTime1 = System.currentTimeMillis() + 3000;

										showOverlay 	= true;
										overlayIndex 	= 7;

										while ( endTime1 > System.currentTimeMillis() )
										{
											popupHeight += delta;
		
											if( popupHeight > screenHeight )
												popupHeight = screenHeight;
											if( screenHeight == popupHeight )
												overlayIndex = 8;
											repaint();
		
											try
											{
												Thread.sleep( 100 );
											}
											catch ( InterruptedException e )
											{
												e.printStackTrace();
											}
										}
										lives++;
										lives = Math.min(lives, 9);	
										repaint();
										showOverlay = false;
										active = false;
										lifeAwarded 	= true;
									}
									break;
								// Starts an exam only when examReady is set and correctCount is a
								// nonzero multiple of 6 above 1.
								case 0:
									//有提升机会时现实
									if(correctCount > 1 && correctCount % 6== 0 && examReady)
									{	
										overlayIndex = GameData.route[stageIndex][3];
										sound.play(3);
										showOverlay = true;
										while ( endTime > System.currentTimeMillis() )
										{
											popupHeight += delta;
											if( popupHeight > screenHeight )
												popupHeight = screenHeight ;
		
											repaint();
		
											try
											{
												Thread.sleep( 100 );
											}
											catch ( InterruptedException e )
											{
												e.printStackTrace();
											}
										}
										// Eight exam questions at one level higher (capped); the
										// exam's end lowers level again, and only a pass raises it
										// for good.
										questionLimit = 8;
										examMode = true;
										level++;
										level=Math.min(level, HELL_LEVEL);
										showOverlay = false;
										sceneState = STOPING;
										active = false;
										moving=false;
									}
									
									break;
									
								// Shows the category's overlay for 2 s, then switches to STOPING,
								// which ends the movement loop and lets paint() build the
								// question.
								case 1:
								case 2:
								case 3:
								case 4:
									//进入试题
		                            overlayIndex = GameData.route[stageIndex][3];
									
									showOverlay = true;
									
									while ( endTime > System.currentTimeMillis() )
									{
										popupHeight += delta;
									
										if ( screenHeight < popupHeight )
										{ 
											popupHeight = screenHeight;
										}
										
										repaint();
										
										try
										{
											Thread.sleep( 100 );
										}
										catch ( InterruptedException e )
										{
											e.printStackTrace();
										}
									}
									showOverlay 	= false;
									sceneState 		= STOPING;
									active 			= false;
									moving			=false;
									break;
								default:
									break;
							}
		
							// Allows the next roll once arrival handling is done.
							rolled = false;
						}
					}
					else if(stageIndex != targetStage)
					{
						if(!paused){
							try{
							    // Steps 2 px toward the next route cell on each axis; on the last
							    // entry, stageIndex + 1 is out of range and the catch heads toward
							    // entry 0, closing the loop.
							    if( GameData.route[stageIndex][0] < GameData.route[stageIndex + 1][0] )
								{
									//mobile right
									playerX+=2;
									
								}
								else if( GameData.route[stageIndex][0] > GameData.route[stageIndex + 1][0] )
								{
									//mobile left
									playerX-=2;
								}
								
								if( GameData.route[stageIndex][1] < GameData.route[stageIndex + 1][1] )
								{
									//下移(坐标轴)
									playerY+=2;
									
								}
								else if( GameData.route[stageIndex][1] > GameData.route[stageIndex + 1][1] )
								{
									//up move
									playerY-=2;
		
								}
							}catch(Exception e){
								// 最後一格，朝起點移動
								if(GameData.route[stageIndex][0] < GameData.route[0][0])
								{
									//rightward
									playerX+=2;
								}
								else if(GameData.route[stageIndex][0] > GameData.route[0][0])
								{
									//leftside
									playerX-=2;
								}
								
								if(GameData.route[stageIndex][1] < GameData.route[0][1])
								{
									//下移
									playerY+=2;
								}
								else if(GameData.route[stageIndex][1] > GameData.route[0][1])
								{
									//上移
		                           playerY-=2;
								}
							}
							walkFrame = ++walkFrame % 4;
							
							++moveTime;
							// Eight 2 px steps cover one 16 px cell, so every 8th step adds 1 to
							// stageIndex, wrapping at route.length - 1.
							stageIndex+=moveTime/8;
							stageIndex%=GameData.route.length-1;
							moveTime%=8;
						}
					}//if( stageIndex != targetStage )
				}


				this.repaint();

				// ウェイトを取ります。
				try
				{
					// 150 ms per step makes one cell take about 1.2 s.
					Thread.sleep( 150 );
				}
				catch ( InterruptedException e )
				{
					System.out.println("Run--0>\n"+e);
				}
			}

			//题型
			long endTime2 = 0;

			// Tells paint() not to rebuild the question while the timer runs.
			answering = true;
			
			// Ends when the question is answered, the scene leaves STOPING, or timerTicks reaches
			// 12.
			while( timerTicks-1 <= 10 && questionOpen && sceneState == STOPING)
			{
				if(!paused)
				{
					// Each tick waits about 1.1 s, except when timerTicks is 0, where the wait is
					// skipped so the first tick comes after only 100 ms.
					endTime2=System.currentTimeMillis() + 1100;
					this.repaint();
					while (endTime2 > System.currentTimeMillis() && timerTicks>0)
					{
						try
						{
							Thread.sleep( 100 );
						}
						catch ( InterruptedException e ){}
					}
					timerTicks++;
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e) {
						System.out.println("Run--1>\n"+e);
					}
				}
			}
			
			//回答できず、	統計記錄
			if ( questionOpen && timerTicks>9)
			{
				// Timeout is handled like a wrong answer: the correct option is marked and a life
				// is lost outside exams.
				answeredCount++;
				timerTicks=0;
				lastAnswer[0] 	= 1;
				lastAnswer[1] 	= Integer.parseInt( quiz.getAnswer() );
				sound.play(1);
				questionOpen 	= false;
				lastResult 		= 2;
				
				if ( !examMode )
				{
					wrongCount++;
					lives = Math.max( lives - 1, 0 );
				}

				timerTicks = 0;
				
				// No lives left ends the main loop as lost.
				if ( lives == 0 )
				{
					//finish!!
					lost 			= true;
					img.releaseQuestionImages();
					active 			= false;
					running 		= false;
				}

				if( answeredCount != 0 || ( examMode && (questionIndex % 2) != 0 ) )
					quiz.nextQuestion();
			}
			
			answering = false;
			this.repaint();
			System.gc();

			// 100ms（0.1秒）ほど、待機する。
			try
			{
				Thread.sleep( 100 );
			}
			catch ( InterruptedException e )
			{
				System.out.println("Run--2>\n"+e);
			}
		}

		// Only the needed result image is loaded once the main loop ends.
		if(won)
		{
			img.loadWinImage();
		}
		else if( lost )
		{
			img.loadLoseImage();
		}
		this.finished 	= true;

		// Waits in 1 s steps until the game is won or lost.
		while( true )
		{
			
			System.out.println("延时...");
			if ( won || lost )
			{
				break;
			}
			else
			{
				try
				{
					Thread.sleep( 1000 );
				}
				catch ( InterruptedException e )
				{
					System.out.println("Run--2>\n"+e);
				}
			}
		}

		long endTime3 = System.currentTimeMillis() + 2000;

		// This extra 2 s pause happens only on a win.
		while ( endTime3 > System.currentTimeMillis() && !lost )
		{
			try
			{
				Thread.sleep( 100 );
			}
			catch ( InterruptedException e )
			{
				System.out.println("Run--2>\n"+e);
			}
		}
		// Back to GAMING so paint() shows the win or lose image, since finished is now set.
		sceneState=GAMING;
		this.repaint();
		
		if(won)
		{
			sound.play(7);
			System.out.println("毕业了");
		}
		
		// Repaints for 3 s before tearing down.
		endTime3 = System.currentTimeMillis() + 3000;

		while ( endTime3 > System.currentTimeMillis() )
		{
			System.out.println("结果了..");
			
			this.repaint();
			try
			{
				Thread.sleep( 1000 );
			}
			catch ( InterruptedException e )
			{
				System.out.println("Run--2>\n"+e);
			}
		}
		
		// Drops the large images and the sound before handing control back to the MIDlet.
		backBuffer	= null;
		backGraphics	= null;
		sound.stop();
		sound.player=null;
		sound=null;
		titleImage=null;
		img.mapImage = null;
		img.loseImage = null;
		img.winImage = null;
		System.gc();
		img = null;
		System.gc();
		
		midlet.endGame();
		
		System.gc();
	}

	/**
	 * ゲームが終了する際、リソースを解放する。
	 */
	public final void releaseResources()
	{
		// Nulls the same references as the end of run(), for teardown started from elsewhere.
		backBuffer = null;
		backGraphics = null;
		sound.stop();
		System.gc();
		sound.player=null;
		sound=null;
		System.gc();
		titleImage=null;
		img.mapImage = null;
		img.loseImage = null;
		img.winImage = null;
		System.gc();
	}

	private void clearResources()
	{
		//reset
		try
		{
			// Ends a round: back to board play, the question set dropped and a new one requested,
			// answeredCount reset and the front result images released.
			System.out.println("清洁");
			sceneState		= GAMING;
			quiz			= null;
			active			= true;
			answering		= false;
			rolled			= false;
			needsSetup		= true;
			answeredCount	= 0;
            for( int i = 0; i < img.frontResultImages.length; i++ )
                img.frontResultImages[i] = null;
            img.frontResultImages = null;
            System.gc();
            System.out.println("清洁成功");
		}
		catch ( Exception e )
		{
			System.out.println("这儿!!");
		}
	}

	private void drawDialog(String[] menuArr)
	{
		// Offsets that place the dialog at a fixed spot in the visible window.
		int x = scrollX - 5;
		int y = scrollY - 16;
		
		try
		{

			// Before the game starts the title is the backdrop; afterwards the map and status bar
			// are.
			if( !gameStarted )
			{
				backGraphics.drawImage( titleImage, x, y, Graphics.LEFT | Graphics.TOP );
			}
			else
			{
				// The title is no longer needed once play has started.
				titleImage = null;
				backGraphics.drawImage(img.mapImage, 0, 16, Graphics.TOP | Graphics.LEFT);
				backGraphics.drawImage(img.statusBar, 0, 0, Graphics.TOP | Graphics.LEFT);
				
				this.drawProgressBar();
			}
			
		      int shadow=0x606060;
		      int border=0x8ed9fd;
		      int back =0xe0f4fe;
		      int select =0x6dcdfc;
		      int def=0x202020;
   			int dx;
   			int dy;
   			// Menus with more than two entries start at x 19; shorter ones start at 27 and 18 px
   			// lower. Example: five entries give dy = -10 + (128 - 100) / 2 = 4.
   			if(menuArr.length > 2)
   			{
	   			dx= 19 + x;
	
	            dy= -10 + ( screenHeight - menuArr.length * 20) / 2 + y;
   			}
   			else
   		   {
   				dx= 27 + x;

               dy= -10 + ( screenHeight - menuArr.length * 20) / 2 + 18 + y;
   			}
   		   backGraphics.setColor(shadow);
	       backGraphics.fillRect(dx + 2, dy + 2 -4, 90, menuArr.length * 20 + 3);
	       
	       backGraphics.setColor(back);
	       backGraphics.fillRect(dx, dy -4, 90,menuArr.length * 20 + 3);
	          	       
	       backGraphics.setColor(select);
	       // Highlight row for the cursor, 20 px per entry.
	       backGraphics.fillRect(dx, dy -4+ this.menuCursor*20 +4 , 90,20);
	
	       for(int i = 0 ; i < menuArr.length ; i++)
	       {
	       		backGraphics.setColor(def);
	       		
	       		// Only the main menu is long enough here, and its row 1 is the load entry.
	       		if(menuArr.length > 3)
	       			if(i == 1)
	       			{
	       				// 沒有存檔時以灰色顯示
	       				try{
	       				    // Opening without create tests whether a save exists; the exception
	       				    // path greys the entry and sets saveMissing.
	       				    RecordStore rs = RecordStore.openRecordStore("SAV", false);
	       				    
	    			        rs.closeRecordStore();
	    			        
	    			        this.saveMissing = false;
	       				    
	       				}catch (Exception e){	       				
	       					backGraphics.setColor(0xcccccc);
	       					this.saveMissing = true;
		       			}
	       			}	       		
	       		backGraphics.drawString(menuArr[i], dx + 15, dy + i * 20 + 5, Graphics.LEFT | Graphics.TOP);
	       }
	       // Key labels at the bottom corners of the window.
	       backGraphics.drawString("取消", 5 + x, y + 112 - 3-4, Graphics.LEFT | Graphics.TOP);
	       backGraphics.drawString("確定", 5 + x + 96, y + 112 - 3 -4, Graphics.LEFT | Graphics.TOP);
	       
             backGraphics.setColor(border);
             backGraphics.drawRect(dx, dy - 4, 90,menuArr.length * 20 + 3);
                
        } catch (Exception e) {
                e.printStackTrace();
        }	
	}
	
	public final void keyPressed ( int wKey )
	{
		// Star toggles pause in any scene and pauses or resumes the sound to match.
		if(wKey == Canvas.KEY_STAR)
		{
			this.paused = !this.paused;
			if(this.paused)
			{
				sound.pause();
			}
			else
			{
				sound.resume();
			}
			this.repaint();
		}
		
		if(won || lost)
		{	
			this.repaint();
			inputLocked = true;
		}
		
		// Closing help, or clearing ignoreNextKey, takes up the whole key press.
		if( helpVisible )
		{
			helpVisible = false;
		}
		else if (ignoreNextKey)
		{
			ignoreNextKey = false;
		}
		else if( !inputLocked && !paused )
		{
			switch( sceneState )
			{
				case STOPING:
					
					// After an answer any key moves on: it advances the exam, reopens the next
					// question, or ends the round.
					if ( !questionOpen )
					{
						if ( examMode )
						{
							questionIndex++;
							if ( examMode && ( ( questionIndex % 2 ) == 0 ) )
							{
								// Loads the next category's images at each even index;
								// Math.min(..., 7) keeps the category at most 4.
								img.loadQuestionImages(Math.min(questionIndex,7)/2+1);
							}
							// After the eighth exam question, level drops back and the result
							// screen is shown.
							if ( questionIndex > questionLimit -1 ) // test result
							{
								level--;
								questionLimit = level + 2;
								sceneState = SHOWRESULT;
								img.releaseQuestionImages();
							}
						}
						showFront = true;
						questionOpen = !questionOpen;
						// A full round outside exams ends it, and it is lost if no lives remain.
						if ( ( answeredCount == questionLimit ) && ( !examMode )) //全問終わった
						{
							if ( lives == 0 ) //生命=0ﾊﾞｯﾄﾞｴﾝﾄﾞ
							{
								lost = true;
								img.releaseQuestionImages();
								active = false;
								running = false;
							}
							
							clearResources();
						}
					}
					else
					{
						
						// answer stays 0 for key 6, so only keys 1 to 4 are scored.
						int answer = 0;
						switch ( wKey )
						{
							case Canvas.KEY_NUM6: //翻面
								flipped 	= true;
								showFront 	= !showFront;
								break;
							case Canvas.KEY_NUM1:
								answer = 1;
								break;
							case Canvas.KEY_NUM2:
								answer = 2;
								break;
							case Canvas.KEY_NUM3:
								// Keys for options beyond the current level are ignored.
								if(this.level > 1){
									answer = 3;
								}else{
									return;
								}
								break;
							case Canvas.KEY_NUM4:
								if(this.level > 2){
									answer = 4;	
								}else{
									return;
								}
								break;
							default:
								return;
						}

						// A flip press is not an answer, so scoring is skipped.
						if ( !flipped )
						{
							
							int correctAnswer = Integer.parseInt( quiz.getAnswer() );
							
							if ( answer == correctAnswer )
							{
								//correct a answers.
								lastAnswer[0] 	= 1;
								lastAnswer[1] 	= correctAnswer;
								lastAnswer[2] 	= answer;
								sound.play(2);
								questionOpen 	= false;
								lastResult 		= 1;
								
								if ( examMode )
								{
									// Exam score goes to the current category, questionIndex / 2.
									int id = questionIndex / 2;
									categoryScores[id] += 1;
									timerTicks = 0;
									
								}
								else
								{
									correctTotal++;
									timerTicks = 0;
									
									roundCorrect++;
								}
								// A round counts once roundCorrect reaches level + 2, and only
								// while correctCount is below level * 6. Example: at level 1,
								// three correct answers add one, up to 6.
								if ( ( ( level + 2 ) == roundCorrect ) &&  ( level*6 > correctCount)  )
								{
									correctCount++;
									paidStage = correctCount;
									
									// Every sixth completed round arms the exam.
									if ( ( correctCount % 6 == 0) && ( correctCount > 1 ) )
									{
										examReady = true;
									}
								}
								System.out.println("回答正确!");
							}
							else
							{								
								//the last answer was wrong!!.
								lastAnswer[0] 	= 2;
								lastAnswer[1] 	= correctAnswer;
								lastAnswer[2] 	= answer;
								
								sound.play(1);
								questionOpen 	= false;
								lastResult 		= 2;
								
								if ( !examMode )
								{
									wrongCount++;
									lives = Math.max( lives - 1, 0 );
								}

								timerTicks = 0;
								
								System.out.println("回答错误!");
								
							}
							
							// Counted for right and wrong answers alike; the round ends when this
							// reaches questionLimit.
							answeredCount++;
							
							if( answeredCount != 0 || ( examMode && (questionIndex % 2) != 0 ) )
								quiz.nextQuestion();
							
							System.gc();
						}
					}
					break;	

				case GAMING:
					
					try{
						active = true;
						
						// Blocks another roll until run() has finished moving and handled the
						// cell.
						if( rolled )
						{
							break;
						}
						
						switch( wKey )
						{
							case -20:
							case Canvas.KEY_NUM5:
								sound.play(6);
								lifeAwarded = false;
								rolled=true;
								spinning = true;
								
								// Roll of 1 to 6 from the shared GameData random source.
								diceValue = (Math.abs( GameData.random.nextInt()) % 6) + 1;
								
								targetStage = (stageIndex + diceValue);
								
								// A pending exam stops the walk at cell 29 rather than letting it
								// pass.
								if ( examReady && ( targetStage > 29 ) && (correctCount > 1) )
								{
									System.out.println("拉下来．．");
									targetStage = 29;
									break;
								}
								// Wraps past the end of the route; the last entry is not used as a
								// target.
								targetStage %= ( GameData.route.length -1 );
								
								break;
							case -22://soft key left
								spinning = false;
								this.sceneState = MENU;
								
								break;
							default:
								return;
						}
					}catch(Exception e){
						System.out.println("投掷色子错误\n"+e);
					}
					break;

				case MENU:

					// Navigation keys move the cursor with wrap-around; key -21 gets here only
					// before the game starts.
					if ( wKey == -1 || wKey == -6 || wKey == Canvas.KEY_NUM2 || wKey == Canvas.KEY_NUM8
							|| ( wKey == -21 && !gameStarted ) )
					{
						switch(wKey)
						{
							case -1: //up
							case Canvas.KEY_NUM2:
								--menuCursor;
								this.repaint();
								break;

							case Canvas.KEY_NUM8:
							case -6://down
								++menuCursor;
								this.repaint();
								break;		
						}

						// Example: cursor -1 on a five-entry main menu wraps to 4.
						if( this.menuMode == PLAY_MENU )
						{
							if(menuCursor < 0)
								menuCursor = ( GameData.mainMenu.length - 1);
							if(menuCursor > ( GameData.mainMenu.length - 1 ))
								menuCursor = 0;
						}
						else
						{
							if(menuCursor < 0)
								menuCursor = ( GameData.confirmMenu.length  - 1);
							if(menuCursor > ( GameData.confirmMenu.length - 1 ))
								menuCursor = 0;
						}

						// In the story the same keys scroll the text instead, and -21 returns to
						// the main menu.
						if( this.menuMode == STORY_MENU )
						{
							switch(wKey)
							{
								case -21://soft key cancel
									menuMode=PLAY_MENU;
									break;
									
								case -1://up
								case Canvas.KEY_NUM2:
									System.out.println("++++");
									//move up per frame movement 50px
									storyY = Math.min( storyY + 50, 20);
									break;

								case -6: // down
								case Canvas.KEY_NUM8:
									System.out.println("---");
									//move down per frame movement 50px
									storyY = Math.max( storyY - 50, -980);
									break;
							}
						}
					}
					else if ( wKey == -22 || wKey == Canvas.KEY_NUM5 || wKey == -20 || wKey == Canvas.KEY_POUND )
					{
						// 確定選項
						switch ( menuMode )
						{
							case PLAY_MENU:
								switch ( menuCursor )
								{
									// The first start shows help; after that this entry asks to
									// confirm a new game.
									case 0:
										if ( !gameStarted )
										{
											sceneState = GAMING;
											helpVisible = true;
											gameStarted = true;
										}
										else
										{
											menuMode = NEW_GAME_MENU;
										}
										break;
									case 1:
										menuMode = LOAD_MENU;
										break;
									case 2:
										System.out.println("setl 1");
										// The label is rewritten so initialize() reads the same
										// choice on a reset.
										sound.enabled = !sound.enabled;
										if ( sound.enabled )
										{
											GameData.mainMenu[2] = "聲音：開";
											if ( !gameStarted )
											{
												sound.play(0);
											}
										}
										else
										{
											GameData.mainMenu[2] = "聲音：關";
											sound.stop();
										}
										break;
									case 3:
										menuMode = STORY_MENU;
										break;
									case 4:
										menuMode = SAVE_MENU;
										break;
									default:
										break;
								}
								break;
							case NEW_GAME_MENU:
								if ( menuCursor == 0 )
								{
									// Full reset, then straight into play without waiting for an
									// extra key.
									initialize();
									sceneState = GAMING;
									gameStarted = true;
									ignoreNextKey = false;
								}
								else
								{
									menuMode = PLAY_MENU;
								}
								break;
							case LOAD_MENU:
								if ( menuCursor == 0 )
								{
									// Loads only when the last menu paint found a save.
									if ( !saveMissing )
									{
										initialize();
										loadGame();
										gameStarted = true;
										sceneState = GAMING;
										helpVisible = false;
										ignoreNextKey = false;
										sound.stop();
									}
								}
								else
								{
									menuMode = PLAY_MENU;
								}
								break;
							case SAVE_MENU:
								if ( menuCursor == 0 )
								{
									// Saves, stops both loops and leaves the game.
									saveGame();
									running = false;
									active = false;
									midlet.exitGame();
								}
								else
								{
									menuMode = PLAY_MENU;
								}
								break;
							case STORY_MENU:
								if ( wKey == -22 || wKey == Canvas.KEY_NUM5 )
								{
									menuMode = PLAY_MENU;
								}
								break;
							default:
								break;
						}
						// Every confirm resets the cursor to the first entry.
						menuCursor = 0;
					}
					else if ( gameStarted && ( wKey == -21 || wKey == Canvas.KEY_STAR || wKey == -11 ) )
					{
						// 返回
						if ( menuMode == PLAY_MENU )
						{
							// Back from the main menu returns to the board; from a submenu it
							// returns to the main menu.
							sceneState = GAMING;
						}
						else
						{
							menuMode = PLAY_MENU;
						}
					}
					
					break;

				// Any key applies the exam result and clears the scores.
				case SHOWRESULT:

                    System.out.println("for In 4...");
				    examMode    = false;
					questionIndex   = 0;
						
					int total = 0;
						
					for(int i = 0 ; i < categoryScores.length ; i++)
						total+=categoryScores[i];
						
					// A pass raises level for good and clears examReady; correctCount 18 also
					// wins.
					if (total > 4)
					{
						if( correctCount == 18)
						{	
							won = true;
						}
							
						examReady = false;
						level++;
						questionLimit = (level + 2);
							
					}
					else
					{
						// A failed exam takes back the last six rounds so they must be redone.
						correctCount -= 6;
					}
						
					for(int i=0 ; i<categoryScores.length ; i++)
						 categoryScores[i]=0;
					this.clearResources();
					break;
				default:
					break;
			}

			this.repaint();
			System.gc();
		}	
	}
	
	/**
	 * 建立考試用的題目
	 */
	private void startExamQuestion()
	{
		// Category is questionIndex / 2 + 1; example: index 5 gives 3.
		System.out.println("抽题开始");
		System.out.println( "抽取:" + (( questionIndex / 2 ) + 1) );
		int category = ( ( questionIndex / 2 ) + 1 );
		
		System.out.println("选择出题 kaositi:"+questionIndex + "\nclassed:" + category );
		
		//into question 
		quiz = new QuestionSet ( true, category, level);
	}

	/**
	 * 依目前所在格子的類別建立題目
	 */
	private void pickQuestion()
	{
		// Uses the category of the current route cell.
		System.out.println("抽题开始");
		
		System.out.println( "抽取:" + ( GameData.route[stageIndex][3] ) );
		int category = ( GameData.route[stageIndex][3] );
		
		System.out.println("选择出题" + ( category) + "原:" + ( GameData.route[stageIndex][3] ) );
				
		//into question 
		quiz = new QuestionSet ( false, category, level);
	}

	private void drawQuestionPanel( Graphics g )
	{
		try
		{
			// Offsets that pin the panel to the top-left of the visible window.
			int x = scrollX - 5;
			int y = scrollY - 16;
		
			g.setColor( 0x000000 );
			
				if ( showFront )
				{
					g.drawImage( this.img.questionPanel, x, y, Graphics.TOP | Graphics.LEFT );
					// The question is cut into 8-character lines spaced 18 px apart.
					String []lines = splitString( quiz.getQuestion(), 8 );
					for ( int i = 0; i < lines.length; i++ )
						g.drawString( lines[i], x + 4 , ( y + 3 ) +( i*18 ) + 10, Graphics.TOP | Graphics.LEFT );
					// Resets the result image to the neutral one while the question is being read.
					lastResult = 0;
					
					System.gc();
				}
				else
				{
					g.drawImage( img.optionPanel, x, y, Graphics.TOP | Graphics.LEFT );
					
					String[] options	= quiz.getOptions();
					
					for ( int i = 0; i < options.length; i++ )
					{
					    g.drawString( options[i],x + 4 , y + 5 + ( i * 18 )+ 10, Graphics.TOP | Graphics.LEFT );
					}
				}
				
		} catch ( Exception e ) {

			System.out.println("GameGame....");

		}
	}

	private static String [] splitString ( String text, int wordsPerLine )
	{
		// Returns null for null text or a width of 0.
		if ( text == null || wordsPerLine == 0)
			return null;

		// length / n + 1 pieces; example: 20 characters at 8 give 8, 8 and 4, while 16 characters
		// give 8, 8 and an empty last piece.
		String []lines = new String[ (text.length()/wordsPerLine)+1 ];

		for ( int i = 0; i < lines.length-1; i++ )
			lines[i] = text.substring( wordsPerLine*i, wordsPerLine*(i+1) );
		lines[lines.length-1] = text.substring(wordsPerLine * (lines.length-1) );
		return lines;

	}

	private void drawAnswerMarker( int result, int correct, int chosen )
	{
		// Markers appear only on the options side; rows are (option - 1) * 18, matching the option
		// spacing.
		if ( showFront == false )
		{
			if ( result == 1 ) // You got it correct
			{
				// Example: correct option 3 places the tick 36 px below the first row.
				backGraphics.drawImage( img.answerMarks[0], 6+ ( scrollX-5 ), ( scrollY-19 ) + 16 +( correct-1 )*18, Graphics.TOP | Graphics.LEFT );
			}
			else if ( result == 2 )
			{
				backGraphics.drawImage( img.answerMarks[0], 6+ ( scrollX-5 ), ( scrollY-19 ) + 16 +( correct-1 )*18, Graphics.TOP | Graphics.LEFT );
				backGraphics.drawImage( img.answerMarks[1], 6+ ( scrollX-5 ), ( scrollY-19 ) + 16 +( chosen-1 )*18, Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	private static void writeSavRecord(String data )
	{
       // Appends one UTF string to "SAV", creating the store if needed.
       try{
    	   //打开，无则创建,名称SAV
    	   RecordStore rs=RecordStore.openRecordStore("SAV", true);
    	   //ByteArrayOutputStream
		   ByteArrayOutputStream baos=new ByteArrayOutputStream();
		   //DataOutputStream输出Stream
		   DataOutputStream dos=new DataOutputStream(baos);
		   dos.flush();
		   dos.writeUTF(data);
		   //baosをbyte[]に转换
		   byte[] b=baos.toByteArray();
		   //Record作成
		   rs.addRecord(b, 0, b.length);
		   //输出Stream Close
		   baos.close();
		   dos.close();
		   rs.closeRecordStore();
       }catch(Exception e){
    	   System.out.println("打开SAV异常!");
    	   e.printStackTrace();
       }
    }

    private static String readSavRecord(int id )
    {
	   // Returns null on any failure.
	   try
	   {
	      RecordStore rs=RecordStore.openRecordStore("SAV", false);
	      //载入
	      byte b[] = rs.getRecord(id);
	
	      ByteArrayInputStream bais=new ByteArrayInputStream(b);
	      DataInputStream dis=new DataInputStream(bais);
	      String data=dis.readUTF();
	      //DataInputStream输入StreamをClose
	      bais.close();
	      dis.close();
	      rs.closeRecordStore();
	      return data;
	   }
	   catch(Exception e)
	   {
			   System.out.println("加载进度出错.....");
	           e.printStackTrace();
	           return null;
	   }
	}

	private void saveGame()
	{
	       // The old store is deleted first, so the six writes become records 1 to 6: scene,
	       // correctCount, lives, stageIndex, level, examReady.
	       sceneState = 0;
	       try
	       {
	           //刪除舊存檔，讀取時由第1筆讀起
	           RecordStore.deleteRecordStore("SAV");
	       }
	       catch(Exception e)
	       {
	           //沒有舊存檔
	       }
	       writeSavRecord(Integer.toString(sceneState));
	
	       //correct answers
	       writeSavRecord(Integer.toString(correctCount));
	
	       //life points
	       writeSavRecord(Integer.toString(lives));
	
	       writeSavRecord(Integer.toString(stageIndex));
	       writeSavRecord(Integer.toString(level));
	       writeSavRecord(examReady?"T":"F");
	
	       System.gc();

	      System.out.println("存储成功!");
	}

	private void loadGame() {
		       // Reads records 1 to 6 in the same order saveGame() wrote them.
		       sceneState = Integer.parseInt(readSavRecord(1));
		       // correct number
		       correctCount = Integer.parseInt(readSavRecord(2));
		       // life counting
		       lives = Integer.parseInt(readSavRecord(3));
		   
		       stageIndex=Integer.parseInt(readSavRecord(4));
		       level = Integer.parseInt(readSavRecord(5));

		       examReady = readSavRecord(6).equals("T");
		       // Position is rebuilt from the saved cell, because pixel coordinates are not
		       // stored.
		       playerX = GameData.route[stageIndex][0] * 16;
		       playerY = GameData.route[stageIndex][1] * 16;
		   
		       System.gc();
		   
		       // The save is deleted after loading, so it can be loaded only once.
		       try
		       {
		           //RecordStoreを削除する
		           RecordStore.deleteRecordStore("SAV");
		       }
		       catch(Exception e)
		       {
		          System.out.println("删除出错.");
		          e.printStackTrace();
		       }
		
		       System.out.println("加载成功!");
		}
}
