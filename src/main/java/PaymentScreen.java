/*
 * Shows the canvas's message with OK and cancel commands; its listener either bills and goes back
 * to the canvas or exits the game.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 試用結束時的付費畫面：確定即以簡訊付費，付費成功才繼續遊戲。
 */
final class PaymentScreen
	extends Form
	implements CommandListener
{

	private final LifeOneTwoThree midlet;
	private final Command okCommand = new Command( "確定", Command.OK, 1 );
	private final Command cancelCommand = new Command( "取消", Command.CANCEL, 1 );

	PaymentScreen ( LifeOneTwoThree midlet )
	{
		super( "付費" );
		this.midlet = midlet;
		append( midlet.canvas.message );
		addCommand( okCommand );
		addCommand( cancelCommand );
		setCommandListener( this );
	}

	public void commandAction ( Command c, Displayable d )
	{
		QuizGameCanvas canvas = midlet.canvas;
		// Both cancel and a failed billing fall through to exitGame; only a successful OK writes a
		// record, FPaid when messageType is 1 and SPaid otherwise.
		if ( c == okCommand && SmsBilling.pay() )
		{
			QuizGameCanvas.writePaidRecord( canvas.messageType == 1 ? "FPaid" : "SPaid" );
			midlet.display.setCurrent( canvas );
		}
		else
		{
			midlet.exitGame();
		}
	}
}
