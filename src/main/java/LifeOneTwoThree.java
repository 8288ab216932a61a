/*
 * Creates the game canvas when the MIDlet starts, shows it and runs it on its own thread; the two
 * ways out differ only in whether the canvas releases its resources first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 手機啟動的MIDlet，建立遊戲畫面並開始遊戲執行緒。
 */
public final class LifeOneTwoThree
	extends MIDlet
{

	Display display;
	
	/**遊戲畫面，收費畫面由此讀取提示*/
	QuizGameCanvas canvas;

	protected void startApp ()
	{
		display = Display.getDisplay( this );
		canvas = new QuizGameCanvas( this );
		display.setCurrent( canvas );
		new Thread( canvas ).start();
	}

	protected void pauseApp ()
	{
	}

	protected void destroyApp ( boolean unconditional )
	{
	}

	/**存檔離開或放棄付費時結束遊戲*/
	void exitGame ()
	{
		canvas.releaseResources();
		destroyApp( true );
		notifyDestroyed();
	}

	/**顯示過勝負之後結束遊戲*/
	void endGame ()
	{
		destroyApp( true );
		notifyDestroyed();
	}
}
