/*
 * Checks the rules under the jobs: ignored keys, what wrong answers, time-outs and failed exams
 * cost, when the exam square holds the die, a missing save, and the payment records.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules, branches and error paths that the jobs rest on. */
public class GameRulesTest
	extends PhoneTestBase
{
	@Test
	public void keyBeyondLevelIsIgnoredAndWrongAnswerCostsALifeAndTheStep ()
	{
		toBoard();
		land( 1 );
		waitForCard();
		// At level 1 a card has two options, so key 3 is out of range and the card stays open.
		press( Canvas.KEY_NUM3 );
		assertTrue( game.questionOpen );
		answer( false );
		assertEquals( 2, game.lastResult );
		assertEquals( 4, game.lives );
		pay();
		press( Canvas.KEY_NUM0 );
		answerAndGoOn( true );
		answerAndGoOn( true );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertEquals( 0, game.correctCount );
	}

	@Test
	public void timeOutAtTheLastLifeLoses ()
	{
		toBoard();
		game.lives = 1;
		land( 1 );
		waitForCard();
		// Moving timerTicks forward makes the open card time out, which is expected to cost the
		// last life.
		game.timerTicks = 11;
		waitFor( () -> game.lost, 3 );
		assertEquals( 0, game.lives );
		assertEquals( 2, game.lastResult );
		waitFor( () -> game.finished, 3 );
		assertNotNull( game.img.loseImage );
		waitFor( this::ended, 8 );
	}

	@Test
	public void stopEndingWithNoLivesLoses ()
	{
		toBoard();
		game.lives = 1;
		land( 1 );
		waitForCard();
		// With two cards already answered this is the stop's third and last card, so the stop ends
		// with no lives left.
		game.answeredCount = 2;
		answer( false );
		pay();
		press( Canvas.KEY_NUM0 );
		assertTrue( game.lost );
		waitFor( this::ended, 8 );
	}

	@Test
	public void failedExamCostsSixStepsAndNoLives ()
	{
		startExam( 6 );
		for ( int i = 0; i < 8; i++ )
			answerAndGoOn( false );
		waitFor( () -> !game.examReady, 3 );
		press( Canvas.KEY_NUM0 );
		// Eight wrong answers are expected to take the 6 steps back to 0, keep level 1 and cost no
		// life.
		assertEquals( 0, game.correctCount );
		assertEquals( 1, game.level );
		assertEquals( 5, game.lives );
	}

	@Test
	public void examSquareHoldsTheDieOnlyWhenAnExamIsDue ()
	{
		toBoard();
		land( 29 );
		sleep( 500 );
		assertFalse( game.examMode );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		game.correctCount = 6;
		game.examReady = true;
		game.stageIndex = 27;
		// Once an exam is due, a roll of 6 from square 27 is expected to stop at 29 instead of
		// going past it.
		fixDie( 6 );
		press( Canvas.KEY_NUM5 );
		assertEquals( 29, game.targetStage );
	}

	@Test
	public void loadIsRefusedWithoutASave ()
	{
		press( SELECT );
		waitFor( () -> game.saveMissing, 2 );
		press( DOWN );
		press( SELECT );
		press( SELECT );
		assertEquals( QuizGameCanvas.MENU, game.sceneState );
		assertFalse( game.gameStarted );
	}

	@Test
	public void paymentsWriteTheirRecords () throws Exception
	{
		toBoard();
		passTrial();
		assertEquals( "FPaid", record( "IsPaid", 1 ) );
		// 5 steps plus a stop of three right answers reach the second payment, which is written as
		// SPaid in record 2.
		game.correctCount = 5;
		land( 1 );
		for ( int i = 0; i < 3; i++ )
			answerAndGoOn( true );
		pay();
		assertEquals( 2, game.messageType );
		assertEquals( "SPaid", record( "IsPaid", 2 ) );
	}

	@Test
	public void cancelEndsTheTrial ()
	{
		toBoard();
		SmsBilling.paid = true;
		game.trialStage = 1;
		waitFor( () -> midlet.display.getCurrent() instanceof PaymentScreen, 5 );
		softKey( LEFT_SOFT );
		waitFor( this::ended, 2 );
		assertFalse( exists( "IsPaid" ) );
	}
}
