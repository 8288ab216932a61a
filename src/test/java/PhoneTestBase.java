/*
 * Boots the MIDlet in MicroEmulator's Common, taken from a Headless instance, and gives tests key
 * presses, polling waits and shortcuts that set the canvas's fields directly. Each test gets a new
 * emulator, and startApp restarts only the MIDlet, so its record stores persist. Statics that
 * outlive a MIDlet are reset first. press calls keyPressed on the test thread, while softKey goes
 * through the emulator so that a form's command listener runs.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.fail;

/**
 * Starts LifeOneTwoThree in MicroEmulator (headless, memory record stores, the project's device)
 * and drives it with the key codes that the phone's keys send.
 */
public abstract class PhoneTestBase
{
	/**
	 * Key codes of the test device; the number keys use the Canvas constants.
	 */
	static final int UP = -1, DOWN = -6, SELECT = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;

	Common emulator;
	LifeOneTwoThree midlet;
	QuizGameCanvas game;

	@Before
	public void startPhone () throws Exception
	{
		SmsBilling.paid = false;
		GameData.mainMenu[2] = "聲音：開";
		GameData.random = new Random();
		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField( "emulator" );
		field.setAccessible( true );
		emulator = (Common) field.get( headless );
		// The system class loader lets the cast to LifeOneTwoThree, and the statics that tests
		// set, reach the running MIDlet.
		emulator.initParams( new ArrayList( Arrays.asList( "--rms", "memory", "--appclassloader", "system",
				"--device", "device/device.xml", "LifeOneTwoThree" ) ),
				new DeviceEntry( "Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false ), J2SEDevice.class );
		startApp();
	}

	/** Starts the MIDlet again on the same phone: the record stores stay. */
	void startApp ()
	{
		emulator.initMIDlet( true );
		midlet = (LifeOneTwoThree) MIDletBridge.getCurrentMIDlet();
		game = midlet.canvas;
	}

	@After
	public void stopGame ()
	{
		game.running = false;
		game.active = false;
	}

	void press ( int key )
	{
		game.keyPressed( key );
	}

	/** Presses a soft key through the emulator, as the player does on a screen with commands. */
	void softKey ( int keyCode )
	{
		// Finds the soft button with this key code and waits until a command is bound to it,
		// because the form's commands can appear later than the display switch.
		for ( Object button : DeviceFactory.getDevice().getSoftButtons() )
			if ( ( (J2SEButton) button ).getKeyCode() == keyCode )
			{
				waitFor( () -> ( (SoftButton) button ).getCommand() != null, 2 );
				J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
				input.buttonPressed( (J2SEButton) button, '\0' );
				input.buttonReleased( (J2SEButton) button, '\0' );
			}
	}

	static void waitFor ( BooleanSupplier condition, int seconds )
	{
		// Polls every 20 ms and fails the test once the deadline passes; seconds is widened to
		// long before the multiplication.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while ( !condition.getAsBoolean() )
		{
			if ( System.currentTimeMillis() > end )
				fail( "timed out" );
			sleep( 20 );
		}
	}

	static void sleep ( int millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch ( InterruptedException e )
		{
		}
	}

	boolean ended ()
	{
		// The MIDlet has ended once the bridge's current MIDlet is no longer the one this test
		// started.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Title, main menu, start, help: the board with a new game. */
	void toBoard ()
	{
		press( SELECT );
		press( SELECT );
		press( SELECT );
		waitFor( () -> game.sceneState == QuizGameCanvas.GAMING && !game.helpVisible, 2 );
	}

	/** The die always shows this value. */
	static void fixDie ( final int value )
	{
		GameData.random = new Random()
		{
			public int nextInt ()
			{
				// Every nextInt gives value - 1, which the tests read as a roll of value;
				// QuestionSet's shuffle then draws the same index every time.
				return value - 1;
			}
		};
	}

	void placeAt ( int square )
	{
		game.playerX = GameData.route[square][0] * 16;
		game.playerY = GameData.route[square][1] * 16;
		game.stageIndex = square;
	}

	/** Puts the player on a square as if the walk had just ended there. */
	void land ( int square )
	{
		placeAt( square );
		game.targetStage = square;
		game.moving = true;
		game.active = true;
	}

	/** Waits until a card is open and its timer runs. */
	void waitForCard ()
	{
		waitFor( () -> game.questionOpen && game.answering && game.quiz != null, 5 );
	}

	/** Answers the open card with the right option or a wrong one. */
	void answer ( boolean right )
	{
		waitForCard();
		sleep( 200 );
		int answer = Integer.parseInt( game.quiz.getAnswer() );
		// A wrong key is the option after the answer, wrapping round: at level 1 with answer 2, 2
		// % 2 + 1 = 1.
		press( Canvas.KEY_NUM0 + ( right ? answer : answer % ( game.level + 1 ) + 1 ) );
		waitFor( () -> !game.questionOpen, 2 );
	}

	/** Answers the open card, then a key turns to the next one. */
	void answerAndGoOn ( boolean right )
	{
		answer( right );
		press( Canvas.KEY_NUM0 );
	}

	/** The trial ends; the stand-in is set to paid by this test and 確定 pays. */
	void pay ()
	{
		SmsBilling.paid = true;
		waitFor( () -> midlet.display.getCurrent() instanceof PaymentScreen, 5 );
		// RIGHT_SOFT is bound to 確定, and paid was set beforehand, so billing succeeds.
		softKey( RIGHT_SOFT );
		waitFor( () -> midlet.display.getCurrent() == game, 2 );
	}

	/** The trial ends as after the first card; the payment goes through. */
	void passTrial ()
	{
		game.trialStage = 1;
		pay();
	}

	/** A paid game with this many steps of progress, at their level, lands on square 29, where its exam is due. */
	void startExam ( int steps )
	{
		toBoard();
		passTrial();
		game.correctCount = steps;
		// Level is steps / 6: 6 steps give level 1, and 18 give level 3.
		game.level = steps / 6;
		game.examReady = true;
		land( 29 );
	}

	static boolean exists ( String store )
	{
		try
		{
			// Opening without create fails when the store is missing, which is how a missing store
			// is detected.
			RecordStore.openRecordStore( store, false ).closeRecordStore();
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	static String record ( String store, int id ) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore( store, false );
		// Expects each record to be one string written with writeUTF.
		String data = new java.io.DataInputStream( new java.io.ByteArrayInputStream( rs.getRecord( id ) ) ).readUTF();
		rs.closeRecordStore();
		return data;
	}
}
