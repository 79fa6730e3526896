import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI tracks on MMAPI players, one player per track. When disabled, play plays nothing.
 */
final class SoundManager {
    private int channels;
    private String[] files;
    private byte[] loops;
    private Player[] players;
    private boolean enabled = true;

    /**
     * channels is how many tracks may play at once; with 1, starting a track stops the others.
     */
    SoundManager(int channels) {
        this.channels = channels;
    }

    /**
     * loops[i] is how often files[i] plays; 0 repeats it until stopped.
     */
    void load(String[] files, byte[] flags, byte[] loops) {
        this.files = files;
        this.loops = loops;
    }

    /**
     * Creates the players that are missing or closed (a player closes once its loops are played),
     * so calling it again is cheap.
     */
    void init() {
        if (players == null) {
            // The array is sized once from files, so load must come before the first init.
            players = new Player[files.length];
        }
        for (int i = 0; i < files.length; i++) {
            // Live players are kept; only missing or closed ones are made again.
            if (players[i] != null && players[i].getState() != Player.CLOSED) {
                continue;
            }
            try {
                InputStream is = getClass().getResourceAsStream(files[i]);
                players[i] = Manager.createPlayer(is, "audio/midi");
                players[i].realize();
                players[i].prefetch();
            } catch (Exception e) {
                System.out.println("ERROR creating player " + files[i] + ": " + e.toString());
                // A track that fails stays null. play skips it, and the next init tries again.
                players[i] = null;
            }
        }
    }

    /**
     * loop -1 uses the track's own count from load. A track already playing goes on.
     */
    void play(int track, int loop) {
        // A track that is already playing is not restarted from the beginning.
        if (!enabled || isPlaying(track)) {
            return;
        }
        // This makes again any players that closed after playing their loops.
        init();
        if (channels == 1) {
            // The other tracks stop even when this track cannot be made and so plays nothing.
            stopAll();
        }
        if (players[track] == null) {
            return;
        }
        int count = loop < 0 ? loops[track] : loop;
        try {
            // MMAPI takes -1 for endless and refuses 0, so a count of 0 is sent as -1.
            players[track].setLoopCount(count > 0 ? count : -1);
            // Rewinding means a track stopped midway starts over.
            players[track].setMediaTime(0);
            players[track].start();
        } catch (Exception e) {
            System.out.println("ERROR playing " + files[track] + ": " + e.toString());
        }
    }

    boolean isPlaying(int track) {
        return players != null && players[track] != null && players[track].getState() == Player.STARTED;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling starts nothing; callers must play the track again.
        if (!enabled) {
            stopAll();
        }
    }

    void stopAll() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (isPlaying(i)) {
                try {
                    players[i].stop();
                } catch (Exception e) {
                }
            }
        }
    }

    void release() {
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // Closed players are dropped, and init makes new ones.
                players[i].close();
                players[i] = null;
            }
        }
    }
}
