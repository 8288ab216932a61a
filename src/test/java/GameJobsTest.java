/*
 * Runs each player task through keyPressed and then checks the canvas's package fields, polling
 * with waitFor wherever the game thread moves on by itself. Every test starts at the title screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.*;

/** One test for each job of the game, run as the player runs it. */
public class GameJobsTest
	extends PhoneTestBase
{
	@Test
	public void titleOpensMainMenuWhoseHighlightWraps ()
	{
		assertSame( game, midlet.display.getCurrent() );
		assertNotNull( game.titleImage );
		press( SELECT );
		assertEquals( QuizGameCanvas.MENU, game.sceneState );
		assertFalse( game.ignoreNextKey );
		press( UP );
		// UP wraps from the first item to the last, index 4, and KEY_NUM8 is expected to move
		// down, wrapping back to 0.
		assertEquals( 4, game.menuCursor );
		press( Canvas.KEY_NUM8 );
		assertEquals( 0, game.menuCursor );
		press( DOWN );
		press( DOWN );
		press( DOWN );
		// Three DOWNs reach item 3, and KEY_POUND is expected to choose it like SELECT and open
		// the story.
		press( Canvas.KEY_POUND );
		assertEquals( QuizGameCanvas.STORY_MENU, game.menuMode );
	}

	@Test
	public void startShowsHelpThenBoard ()
	{
		press( SELECT );
		press( SELECT );
		assertTrue( game.helpVisible );
		press( Canvas.KEY_NUM1 );
		assertFalse( game.helpVisible );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertEquals( 0, game.stageIndex );
		assertEquals( 5, game.lives );
	}

	@Test
	public void dieWalksRoundTheLoop ()
	{
		toBoard();
		placeAt( 28 );
		// From square 28 a roll of 3 is expected to wrap round to square 1, which fits a loop of
		// 30 squares: 28 + 3 = 31, and 31 mod 30 = 1.
		fixDie( 3 );
		press( Canvas.KEY_NUM5 );
		assertTrue( game.spinning );
		assertNotNull( game.sound.player );
		assertEquals( 1, game.targetStage );
		waitFor( () -> game.sceneState == QuizGameCanvas.STOPING, 20 );
		assertEquals( 1, game.stageIndex );
		// diceFrame 2 shows a roll of 3, since frames 0 to 5 stand for the values 1 to 6.
		assertEquals( 2, game.diceFrame );
		assertEquals( GameData.route[1][0] * 16, game.playerX );
		assertEquals( GameData.route[1][1] * 16, game.playerY );
	}

	@Test
	public void squaresGiveLifeOrOpenTheirSubject ()
	{
		toBoard();
		land( 11 );
		waitFor( () -> game.showOverlay, 2 );
		// Square 11 is expected to show overlay 7 and add a life, taking lives from 5 to 6; square
		// 2 shows overlay 2, its subject, and opens a card.
		assertEquals( 7, game.overlayIndex );
		waitFor( () -> game.lives == 6 && !game.showOverlay, 5 );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		land( 2 );
		waitFor( () -> game.showOverlay, 2 );
		assertEquals( 2, game.overlayIndex );
		waitFor( () -> game.sceneState == QuizGameCanvas.STOPING && game.quiz != null, 5 );
	}

	@Test
	public void allRightCardsAddAStep ()
	{
		toBoard();
		land( 1 );
		waitFor( () -> game.answering, 5 );
		press( Canvas.KEY_NUM6 );
		assertFalse( game.showFront );
		answer( true );
		assertEquals( 1, game.lastResult );
		// The first card ends the trial, so payment has to go through before the next card.
		pay();
		press( Canvas.KEY_NUM0 );
		answerAndGoOn( true );
		answerAndGoOn( true );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertEquals( 1, game.correctCount );
		assertEquals( 5, game.lives );
	}

	@Test
	public void passedExamRaisesTheLevel ()
	{
		startExam( 6 );
		waitFor( () -> game.examMode && game.sceneState == QuizGameCanvas.STOPING, 5 );
		// startExam gives level 6 / 6 = 1, and the exam square is expected to raise it to 2 before
		// the questions start.
		assertEquals( 2, game.level );
		for ( int i = 0; i < 8; i++ )
			answerAndGoOn( i != 0 );
		waitFor( () -> game.sceneState == QuizGameCanvas.SHOWRESULT && !game.examReady, 3 );
		// Scores count right answers per subject; with only the first answer wrong, the first
		// subject gets 1 and the others 2.
		assertArrayEquals( new int[] { 1, 2, 2, 2 }, game.categoryScores );
		press( Canvas.KEY_NUM0 );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertFalse( game.examMode );
		assertEquals( 2, game.level );
		assertEquals( 6, game.correctCount );
	}

	@Test
	public void lastExamPassedGraduatesAndEnds ()
	{
		// 18 steps make level 3; passing that exam is expected to win and then end the MIDlet with
		// no further key.
		startExam( 18 );
		for ( int i = 0; i < 8; i++ )
			answerAndGoOn( true );
		waitFor( () -> game.finished, 5 );
		assertTrue( game.won );
		assertNotNull( game.img.winImage );
		waitFor( this::ended, 10 );
	}

	@Test
	public void starPausesAndResumes ()
	{
		toBoard();
		press( Canvas.KEY_STAR );
		assertTrue( game.paused );
		press( Canvas.KEY_NUM5 );
		assertFalse( game.rolled );
		press( Canvas.KEY_STAR );
		assertFalse( game.paused );
		press( Canvas.KEY_NUM5 );
		assertTrue( game.rolled );
	}

	@Test
	public void inGameMenuRestartsAndShowsStory ()
	{
		toBoard();
		press( RIGHT_SOFT );
		assertEquals( QuizGameCanvas.MENU, game.sceneState );
		press( LEFT_SOFT );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		press( RIGHT_SOFT );
		press( DOWN );
		press( DOWN );
		press( DOWN );
		press( SELECT );
		assertEquals( QuizGameCanvas.STORY_MENU, game.menuMode );
		press( DOWN );
		// Each DOWN in the story scrolls 50 pixels, from 5 to -45, and UP scrolls back.
		assertEquals( -45, game.storyY );
		press( UP );
		assertEquals( 5, game.storyY );
		press( LEFT_SOFT );
		assertEquals( QuizGameCanvas.PLAY_MENU, game.menuMode );
		press( SELECT );
		assertEquals( QuizGameCanvas.NEW_GAME_MENU, game.menuMode );
		game.lives = 2;
		press( SELECT );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertEquals( 5, game.lives );
	}

	@Test
	public void saveExitsAndLoadRestores () throws Exception
	{
		toBoard();
		game.lives = 3;
		game.correctCount = 2;
		game.stageIndex = 7;
		game.level = 2;
		press( RIGHT_SOFT );
		press( UP );
		press( SELECT );
		assertEquals( QuizGameCanvas.SAVE_MENU, game.menuMode );
		press( SELECT );
		waitFor( this::ended, 2 );
		assertEquals( "3", record( "SAV", 3 ) );
		startApp();
		toBoard();
		game.lives = 4;
		game.stageIndex = 9;
		press( RIGHT_SOFT );
		press( UP );
		press( SELECT );
		press( SELECT );
		waitFor( this::ended, 2 );
		startApp();
		// Only the second save is left; loading it is expected to restore lives 4, square 9, 0
		// steps and level 1, and to delete the SAV store.
		press( SELECT );
		press( DOWN );
		press( SELECT );
		press( SELECT );
		assertEquals( QuizGameCanvas.GAMING, game.sceneState );
		assertEquals( 4, game.lives );
		assertEquals( 0, game.correctCount );
		assertEquals( 9, game.stageIndex );
		assertEquals( 1, game.level );
		assertEquals( GameData.route[9][0] * 16, game.playerX );
		assertFalse( exists( "SAV" ) );
	}

	@Test
	public void soundItemSwitchesSound ()
	{
		waitFor( () -> game.sound.player != null, 2 );
		press( SELECT );
		press( DOWN );
		press( DOWN );
		press( SELECT );
		assertEquals( "聲音：關", GameData.mainMenu[2] );
		assertNull( game.sound.player );
		press( DOWN );
		press( DOWN );
		press( SELECT );
		assertEquals( "聲音：開", GameData.mainMenu[2] );
		assertNotNull( game.sound.player );
		press( DOWN );
		press( DOWN );
		// The cursor is expected to go back to the first item after each choice, so this third
		// toggle turns sound off again and the later roll has no player.
		press( SELECT );
		press( SELECT );
		press( SELECT );
		press( Canvas.KEY_NUM5 );
		assertTrue( game.rolled );
		assertNull( game.sound.player );
	}

	@Test
	public void trialEndsAfterFirstCardAndUnpaidEndsTheGame ()
	{
		toBoard();
		land( 1 );
		answer( true );
		waitFor( () -> midlet.display.getCurrent() instanceof PaymentScreen, 5 );
		PaymentScreen screen = (PaymentScreen) midlet.display.getCurrent();
		assertEquals( game.message, ( (StringItem) screen.get( 0 ) ).getText() );
		// RIGHT_SOFT presses 確定, but billing reports unpaid, so the game is expected to exit.
		softKey( RIGHT_SOFT );
		waitFor( this::ended, 2 );
	}
}
