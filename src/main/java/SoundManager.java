import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Audio player management using JSR-135 MMAPI.
 */
public final class SoundManager {

    /**
     * mimeTypes and fileExtensions are parallel: index i of one matches index i of the other, and
     * the first extension that matches picks the type.
     */
    private static final String[] mimeTypes = {
        "audio/midi", "audio/amr", "audio/mpeg", "audio/x-wav"
    };
    private static final String[] fileExtensions = {
        ".mid", ".amr", ".mp3", ".wav"
    };

    /**
     * Eighteen slots; a null entry marks a free slot, so slot numbers stay valid until closePlayer
     * clears them.
     */
    private PlayerEventListener[] players;
    private int volume = 100;
    public boolean disabled = false;

    public SoundManager() {
        players = new PlayerEventListener[18];
    }

    /**
     * Create a new player for the given file path and return its slot index.
     *
     * @param filePath resource path with extension (.mid, .amr, .mp3, .wav)
     * @return slot index (0-17), or -1 on failure
     */
    public final int createPlayer(String filePath) {
        // The lowest free slot is reused first; when all 18 are taken nothing is loaded and -1 is
        // returned.
        int slot = 0;
        while (slot < players.length && players[slot] != null) {
            slot++;
        }
        if (slot == players.length) return -1;

        Player player;
        if ((player = loadPlayer(filePath, false)) == null) {
            return -1;
        }
        players[slot] = new PlayerEventListener(this, player);
        return slot;
    }

    /**
     * Create and realize a Player for the given resource path.
     */
    private final Player loadPlayer(String filePath, boolean prefetch) {
        // Matching is case-sensitive, and an unknown extension returns null without opening the
        // resource.
        String mimeType = null;
        for (int i = 0; i < mimeTypes.length; i++) {
            if (filePath.endsWith(fileExtensions[i])) {
                mimeType = mimeTypes[i];
                break;
            }
        }
        if (mimeType == null) return null;

        Player player;
        try {
            player = Manager.createPlayer(
                GameCanvas2.openResource(getClass(), filePath),
                mimeType);
        } catch (Throwable ex) {
            return null;
        }

        // If realize fails, the player is closed so it does not hold its resources after null is
        // returned.
        try {
            player.realize();
            return player;
        } catch (Throwable ex) {
            if (player != null) {
                player.close();
            }
            return null;
        }
    }

    /**
     * Play a player from its slot, restarting if already running.
     *
     * @param slot  slot index returned by createPlayer
     * @param loops loop count; values below 1 loop forever
     */
    public final void play(int slot, int loops) {
        // The slot must hold a player; an empty slot throws a NullPointerException here, even when
        // disabled.
        Player player = players[slot].player;
        if (disabled) return;

        // UNREALIZED falls through to prefetch; a STARTED player is stopped first so the rewind
        // below restarts it; PREFETCHED needs no step.
        switch (player.getState()) {
            case Player.CLOSED:
                return;
            case Player.UNREALIZED:
                try {
                    player.realize();
                } catch (Throwable ex) {
                }
                // fall through
            case Player.REALIZED:
                try {
                    player.prefetch();
                } catch (Throwable ex) {
                }
                break;
            case Player.STARTED:
                stopPlayer(player);
                break;
        }

        try {
            player.setMediaTime(0L);
        } catch (Throwable ex) {
        }

        try {
            // MMAPI rejects a loop count of 0 and treats -1 as endless, so 0 and negatives map to
            // -1; loops 3 plays three times.
            player.setLoopCount(loops < 1 ? -1 : loops);
        } catch (Throwable ex) {
        }

        // getControl may return null; setLevel then throws inside the try and the level is simply
        // not set.
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        try {
            vc.setLevel(volume);
        } catch (Throwable ex) {
        }

        try {
            player.start();
        } catch (Throwable ex) {
        }

        // The level is applied before and again after start, because stopPlayer left it at 0 when
        // restarting a running player.
        try {
            vc.setLevel(volume);
        } catch (Throwable ex) {
        }
    }

    /** Stop every player that is currently playing. */
    public final void stopAll() {
        stopAndRelease(1);
    }

    /**
     * Only STARTED players are touched; deallocate runs only if stop left the player PREFETCHED,
     * and a failing call ends the passes for that player.
     */
    private void stopAndRelease(int passes) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) continue;
            Player player = players[i].player;
            if (player.getState() != Player.STARTED) continue;

            stopPlayer(player);
            if (player.getState() != Player.PREFETCHED) continue;

            try {
                for (int k = 0; k < passes; k++) {
                    player.deallocate();
                }
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * The level drops to 0 before stop; play and setVolume set it back.
     */
    private static void stopPlayer(Player player) {
        VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
        try {
            vc.setLevel(0);
        } catch (Throwable ex) {
        }
        try {
            player.stop();
        } catch (Throwable ex) {
        }
    }

    /** Close and remove a player from its slot. */
    public final void closePlayer(int slot) {
        // A negative slot, including -1 from createPlayer, or an empty slot does nothing; slots
        // above 17 throw.
        if (slot < 0 || players[slot] == null) return;

        Player player = players[slot].player;
        // The listener is removed first, so the stop and close below send it no events.
        player.removePlayerListener(players[slot]);

        if (player.getState() == Player.STARTED) {
            stopPlayer(player);
        }
        try {
            player.close();
        } catch (Throwable ex) {
        }

        // Clearing the entry makes the slot free for createPlayer.
        players[slot].player = null;
        players[slot] = null;
    }

    /** Set the volume for all players (0-100). */
    public final void setVolume(int level) {
        // Kept for later play calls; VolumeControl clamps levels outside 0-100.
        volume = level;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                VolumeControl vc = (VolumeControl) players[i].player.getControl("VolumeControl");
                try {
                    vc.setLevel(level);
                } catch (Throwable ex) {
                }
            }
        }
    }

    /** Gives access to the player slots of the given manager. */
    public static PlayerEventListener[] getPlayers(SoundManager sm) {
        // The live array is returned, so changes through it affect this manager.
        return sm.players;
    }
}
