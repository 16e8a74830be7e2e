// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

import org.eclipse.swt.graphics.GC;

public class SWTGraphicsContextWrapper implements GraphicsContextWrapper {

    private final GC gc;

    public SWTGraphicsContextWrapper(GC gc) {
        this.gc = gc;
    }

    @Override
    public void drawText(String text, int x, int y) {
        gc.drawText(text, x, y);
    }
}
