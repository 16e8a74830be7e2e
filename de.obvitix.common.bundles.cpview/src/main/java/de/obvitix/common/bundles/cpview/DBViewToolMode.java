package de.obvitix.common.bundles.cpview;

/**
 * A tool mode of the view: the view engine's tool mode number.
 */
public final class DBViewToolMode {

    public static final DBViewToolMode TOOLMODE_HAND = new DBViewToolMode(0);

    private final int compartToolMode;

    private DBViewToolMode(int compartToolMode) {
        this.compartToolMode = compartToolMode;
    }

    public static DBViewToolMode valueOf(int compartToolMode) {
        // Mode 0 always gives the shared TOOLMODE_HAND instance, so it can be compared by
        // identity. Any other number gives a new instance each time.
        return (compartToolMode == TOOLMODE_HAND.compartToolMode) ? TOOLMODE_HAND : new DBViewToolMode(compartToolMode);
    }

    public int getCompartToolMode() {
        return compartToolMode;
    }
}
