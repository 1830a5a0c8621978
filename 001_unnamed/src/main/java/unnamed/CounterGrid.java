package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one counter per item, keeps a text buffer for each counter and
 * detects the winning condition whenever the counters change.
 */
public class CounterGrid {

    public TileMap model;
    public Chopper[] items;
    public GameScreen listener;
    public int[] counts;
    public int[] totals;
    public int threshold;

    public int revision = 0;

    private TextBuffer[] cells;

    public void init(TileMap tiles, Chopper[] items, GameScreen listener, int threshold) {
        this.items = items;
        this.model = tiles;
        this.listener = listener;
        this.threshold = threshold;
        this.counts = new int[items.length];
        this.totals = new int[items.length];
        this.cells = new TextBuffer[items.length];
        this.reset();
    }

    public void onStart() {}

    public void paint(Graphics g, int w, int h) {
    }

    public void onStop() {}

    /**
     * Adds one to a counter and checks for the winning condition.
     * A negative index credits the item of the other player.
     * @param s index of an element
     * @param p index of the player
     */
    public void increment(int s, int p) {
        if (s < 0) {
            // A negative index maps to the other player: player 0 credits item 1, player 1 credits
            // item 0, assuming two players.
            s = (p + 1) % 2;
        }

        counts[s] += 1;

        // The player index p must be below items.length, because totals is sized by the item
        // count.
        totals[p] += 1;

        // s is never -1 here after the remap above, so refresh always runs.
        if (s != -1) {
            refresh();
        }

        // Checked after the refresh, so the winner screen shows the final count.
        if (counts[s] >= threshold) {
            // Fires on every increment at or past the threshold, so the listener may be told more
            // than once.
            listener.showWinner(s);
        }
    }

    /**
     * Resets the counters and the buffers.
     */
    public final void reset() {
        // Bumping the revision makes load reject saved counters written before this reset.
        this.revision++;
        for (int j = 0; j < items.length; j++) {
            this.counts[j] = 0;
            this.totals[j] = 0;
            // Each reset replaces the buffers, so references from cellAt taken earlier stop being
            // updated.
            this.cells[j] = new TextBuffer(" 0");
        }
        this.refresh();
    }

    /**
     * Rewrites the buffers from the counters and notifies the listener.
     */
    public final void refresh() {
        for (int i = 0; i < items.length; i++) {
            int value = counts[i];
            // Writes the counter two characters wide, matching the initial " 0" text.
            cells[i].writeNumber(value, -1, 0, 2);
        }
        listener.showScoreBanner();
    }

    public final TextBuffer cellAt(int s) {
        return cells[s];
    }

    /**
     * Reads the counters if the stored revision matches the current one.
     */
    public final void load(DataBuffer buffer) throws IOException {
        // Counts of another revision are read past unused, so the next command starts after them.
        if (this.items != null && (buffer.readByte() != revision)) {
            for (int i = 0; i < items.length; i++) buffer.readByte();
        } else if (this.items != null) {
            for (int i = 0; i < items.length; i++) {
                counts[i] = buffer.readByte();
            }

            int winningStep = -1;

            // Only the lowest-index counter at the threshold is reported when several qualify.
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] >= threshold) {
                    winningStep = i;
                    break;
                }
            }

            if (winningStep != -1) {
                listener.showWinner(winningStep);
            }

            refresh();
        }
    }

    public void readState(DataBuffer buffer) throws IOException {
    }

    public void update(DataBuffer buffer, float dt) throws IOException {
    }

    public void writeState(DataBuffer buffer) throws IOException {
    }
}
