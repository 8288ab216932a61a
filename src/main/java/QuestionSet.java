/*
 * Loads one question file as UTF-8, keeps the lines whose first field is the requested level,
 * shuffles them with GameData.random and hands them out in turn. nextQuestion advances an index
 * that wraps to 0, and the getters read fields of the current line. The index starts at 0, so the
 * first shuffled line can be read before any call to nextQuestion.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 一組題目：依科目與等級從題庫讀出，以亂數順序出題。
 * 題庫每行一題：等級|答案編號|題目|選項1|選項2…
 */
final class QuestionSet
{

	/**每題的欄位：答案編號、題目、選項…**/
	private final Vector questions = new Vector();
	
	private int index;

	/**
	 * 建構式。
	 * @param exam		考試用題庫
	 * @param category	科目1～4：數學、理科、文學、課外
	 * @param level		等級，題目有level+1個選項
	 */
	QuestionSet ( boolean exam, int category, int level )
	{
		String text = readText( "/question/" + ( exam ? "exam" : "stop" ) + category + ".txt" );
		int start = 0;
		while ( start < text.length() )
		{
			int end = text.indexOf( '\n', start );
			if ( end < 0 )
				end = text.length();
			String[] fields = splitFields( text.substring( start, end ).trim() );
			// Lines with three or fewer fields, blank ones included, are dropped; a first field
			// that is not a number throws NumberFormatException.
			if ( fields.length > 3 && Integer.parseInt( fields[0] ) == level )
				questions.addElement( fields );
			start = end + 1;
		}
		
		// 打亂出題順序
		for ( int i = questions.size() - 1; i > 0; i-- )
		{
			// Fisher–Yates shuffle: for each i counting down, j falls in 0..i.
			int j = Math.abs( GameData.random.nextInt() ) % ( i + 1 );
			Object temp = questions.elementAt( i );
			questions.setElementAt( questions.elementAt( j ), i );
			questions.setElementAt( temp, j );
		}
	}

	private static String readText ( String path )
	{
		try
		{
			InputStream is = QuestionSet.class.getResourceAsStream( path );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ( ( n = is.read( buffer ) ) > 0 )
				baos.write( buffer, 0, n );
			is.close();
			return new String( baos.toByteArray(), "UTF-8" );
		}
		catch ( IOException e )
		{
			System.out.println( "題庫讀取失敗:" + path );
			return "";
		}
	}

	private static String[] splitFields ( String line )
	{
		Vector fields = new Vector();
		int start = 0;
		int end;
		while ( ( end = line.indexOf( '|', start ) ) >= 0 )
		{
			fields.addElement( line.substring( start, end ) );
			start = end + 1;
		}
		fields.addElement( line.substring( start ) );
		String[] result = new String[fields.size()];
		fields.copyInto( result );
		return result;
	}

	private String[] current ()
	{
		return (String[]) questions.elementAt( index );
	}

	/**換下一題，題目用完就從頭再來*/
	void nextQuestion ()
	{
		// An unreadable file or a file with no matching lines leaves size 0, and this modulo then
		// throws ArithmeticException.
		index = ( index + 1 ) % questions.size();
	}

	String getQuestion ()
	{
		return current()[2];
	}

	/**選項，每行一個，前面加上按鍵編號*/
	String[] getOptions ()
	{
		String[] fields = current();
		// Options start at field 3: a five-field line gives "1." and "2." in front of fields 3 and
		// 4.
		String[] options = new String[fields.length - 3];
		for ( int i = 0; i < options.length; i++ )
			options[i] = ( i + 1 ) + "." + fields[i + 3];
		return options;
	}

	/**正確選項的編號*/
	String getAnswer ()
	{
		return current()[1];
	}
}
