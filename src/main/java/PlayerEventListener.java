/*
 * Attaches itself to a Player when constructed, and on each player event finds the slot in the
 * SoundManager's player array whose entry wraps the event's source player. It then passes that
 * slot index, or -1 when no slot matches, with the event name to GameCanvas2.onPlayerEvent.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerEventListener implements PlayerListener {
	public Player player;
	private final SoundManager manager;

	public PlayerEventListener(SoundManager manager, Player player) {
		this.manager = manager;
		this.player = player;
		this.player.addPlayerListener(this);
	}

	public final void playerUpdate(Player source, String event, Object data) {
		if (event.equals("endOfMedia")) {
			;
		}

		int found = -1;

		// The array is fetched again on each pass, empty slots are skipped, and the first slot
		// whose player is the source wins.
		for (int index = 0; index < SoundManager.getPlayers(this.manager).length; ++index) {
			if (SoundManager.getPlayers(this.manager)[index] != null
					&& SoundManager.getPlayers(this.manager)[index].player == source) {
				found = index;
				break;
			}
		}

		GameCanvas2.onPlayerEvent(found, event);
	}
}
