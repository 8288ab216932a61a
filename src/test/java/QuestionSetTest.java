/*
 * Builds every stop set for levels 1 to 3 and every exam set for levels 2 and 3 in all four
 * subjects, then checks the first few questions of each shuffled set.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

/** Each subject's stops and exams have enough questions of each level, with level + 1 options and the answer among them. */
public class QuestionSetTest
{
	@Test
	public void everySetAsksDistinctQuestionsWithLevelPlusOneOptions ()
	{
		for ( int category = 1; category <= 4; category++ )
			for ( int level = 1; level <= 3; level++ )
			{
				// A stop is expected to draw level + 2 distinct questions and an exam two per set,
				// so a set with too few matching lines shows up as a repeat.
				check( new QuestionSet( false, category, level ), level, level + 2 );
				if ( level > 1 )
					check( new QuestionSet( true, category, level ), level, 2 );
			}
	}

	private static void check ( QuestionSet quiz, int level, int asked )
	{
		Set<String> seen = new HashSet<String>();
		for ( int i = 0; i < asked; i++ )
		{
			quiz.nextQuestion();
			assertTrue( quiz.getQuestion(), seen.add( quiz.getQuestion() ) );
			assertTrue( quiz.getQuestion().length() <= 48 );
			assertEquals( level + 1, quiz.getOptions().length );
			int answer = Integer.parseInt( quiz.getAnswer() );
			assertTrue( answer >= 1 && answer <= level + 1 );
		}
	}
}
