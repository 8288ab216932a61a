/*
 * Holds every image the game draws as package fields, filled in groups by separate load methods so
 * each group can be loaded when its screen needs it. Each image is read from /image/<name>.png,
 * and numbered sets come from loadAll, which appends 0 to count-1 to a base name. A failed read
 * leaves null in that slot instead of throwing, so code that draws these images must cope with
 * null. The question-card fronts are reloaded for each subject and can be dropped again with
 * releaseQuestionImages.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 遊戲用到的所有圖片。
 */
final class ImageBank
{

	/**地圖與角色**/
	Image mapImage;
	Image[][] playerImages;
	
	/**骰子：0～5為點數，6～7為轉動中**/
	Image diceBoard;
	Image[] diceImages;
	
	/**狀態列**/
	Image[] lifeImages;
	Image statusBar;
	Image[] progressImages;
	
	/**彈出畫面：0考試機會，1～4科目，5不及格，6及格，7～8加命**/
	Image[] overlayImages;
	
	/**題卡**/
	Image questionPanel;
	Image optionPanel;
	Image[] frontResultImages;
	Image[] backResultImages;
	Image frontButton;
	Image backButton;
	Image[] answerMarks;
	Image resultTitle;
	
	/**結局**/
	Image winImage;
	Image loseImage;

	/**
	 * Prints the name and returns null on IOException, so one missing file never stops the other
	 * loads.
	 */
	private static Image load ( String name )
	{
		try
		{
			return Image.createImage( "/image/" + name + ".png" );
		}
		catch ( IOException e )
		{
			System.out.println( "圖片載入失敗:" + name );
			return null;
		}
	}

	private static Image[] loadAll ( String name, int count )
	{
		// For name "dice" and count 8 this reads dice0.png through dice7.png.
		Image[] images = new Image[count];
		for ( int i = 0; i < count; i++ )
			images[i] = load( name + i );
		return images;
	}

	void loadMapImages ()
	{
		mapImage = load( "map" );
	}

	void loadPlayerImages ()
	{
		playerImages = new Image[4][];
		for ( int i = 0; i < playerImages.length; i++ )
			playerImages[i] = loadAll( "player" + i, 4 );
	}

	void loadDiceImages ()
	{
		diceBoard = load( "diceboard" );
		diceImages = loadAll( "dice", 8 );
	}

	void loadStatusImages ()
	{
		lifeImages = loadAll( "life", 10 );
		statusBar = load( "statusbar" );
		progressImages = loadAll( "progress", 3 );
	}

	void loadOverlayImages ()
	{
		overlayImages = loadAll( "overlay", 9 );
	}

	void loadPanelImages ()
	{
		optionPanel = load( "option" );
		backResultImages = loadAll( "back", 3 );
		frontButton = load( "frontbutton" );
		backButton = load( "backbutton" );
		answerMarks = loadAll( "mark", 2 );
		resultTitle = load( "resulttitle" );
	}

	/**依科目載入題卡正面**/
	void loadQuestionImages ( int category )
	{
		questionPanel = load( "question" + category );
		frontResultImages = loadAll( "front", 3 );
	}

	void releaseQuestionImages ()
	{
		questionPanel = null;
		frontResultImages = null;
	}

	void loadWinImage ()
	{
		winImage = load( "win" );
	}

	void loadLoseImage ()
	{
		loseImage = load( "lose" );
	}
}
