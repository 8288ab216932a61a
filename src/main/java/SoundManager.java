/*
 * Plays one MIDI resource at a time from /sound/<index>.mid and closes any earlier player first.
 * pause and resume stop and restart the current player without releasing it, and every player
 * error is swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 遊戲音效：0標題音樂，1答錯或超時，2答對，3考試機會，4考試失敗，5考試通過，6骰子，7畢業。
 */
final class SoundManager
{

	/**聲音開關**/
	boolean enabled = true;
	
	/**正在播放的音效**/
	Player player;

	/**播放第index個音效，取代正在播放的音效*/
	void play ( int index )
	{
		if ( !enabled )
			return;
		stop();
		try
		{
			player = Manager.createPlayer( getClass().getResourceAsStream( "/sound/" + index + ".mid" ), "audio/midi" );
			player.realize();
			player.prefetch();
			player.start();
		}
		catch ( Exception e )
		{
			System.out.println( "音效錯誤:" + e );
		}
	}

	void stop ()
	{
		if ( player == null )
			return;
		try
		{
			player.stop();
		}
		catch ( Exception e )
		{
		}
		// close and the reset to null run even when stop failed, so the next play always starts
		// with a new player.
		player.close();
		player = null;
	}

	void pause ()
	{
		try
		{
			if ( player != null )
				player.stop();
		}
		catch ( Exception e )
		{
		}
	}

	void resume ()
	{
		try
		{
			if ( player != null )
				player.start();
		}
		catch ( Exception e )
		{
		}
	}
}
