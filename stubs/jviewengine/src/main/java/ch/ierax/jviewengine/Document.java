// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

import ch.ierax.jviewengine.enums.ArrowHeadPosition;
import ch.ierax.jviewengine.enums.ArrowHeadStyle;
import ch.ierax.jviewengine.enums.CaptureFlag;
import ch.ierax.jviewengine.enums.LineStyle;
import ch.ierax.jviewengine.enums.PrintPageAreaMode;
import ch.ierax.jviewengine.enums.RotationValue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document is its file read as text; a form feed starts a new page. Pages are numbered from 1.
 * A captured text is the whole text of its page, and a printed page is that text drawn at the
 * page's origin: the stand-in lays out nothing.
 */
public class Document {

    final List<AnnotationOperationListener> annotationOperationListeners = new ArrayList<>();

    private final String documentType;
    private final String documentSubType;
    private final List<Overlay> overlays = new ArrayList<>();
    private final Map<Integer, RotationValue> pageRotations = new HashMap<>();
    private List<String> pages;

    public Document(Path filePath, int maxNumberOfPages, String documentType, String documentSubType) throws ViewEngineException {
        try {
            List<String> all = List.of(Files.readString(filePath).split("\f"));
            this.pages = (maxNumberOfPages > 0 && all.size() > maxNumberOfPages) ? all.subList(0, maxNumberOfPages) : all;
        } catch (IOException e) {
            throw new ViewEngineException("cannot read " + filePath, e);
        }
        this.documentType = documentType;
        this.documentSubType = documentSubType;
    }

    String pageText(int pageNumber) throws ViewEngineException {
        if (pageNumber < 1 || pageNumber > getNumberOfPages()) {
            throw new ViewEngineException("no page " + pageNumber);
        }
        return pages.get(pageNumber - 1);
    }

    public int getNumberOfPages() throws ViewEngineException {
        if (pages == null) {
            throw new ViewEngineException("the document is closed");
        }
        return pages.size();
    }

    public void close() {
        pages = null;
    }

    public boolean isDocumentLoading() {
        return false;
    }

    public String getDocumentType(int pageNumber) throws ViewEngineException {
        pageText(pageNumber);
        return documentType;
    }

    public String getDocumentSubType(int pageNumber) throws ViewEngineException {
        pageText(pageNumber);
        return documentSubType;
    }

    public RotationValue getPageRotation(int pageNumber) throws ViewEngineException {
        pageText(pageNumber);
        return pageRotations.get(pageNumber);
    }

    public void setPageRotation(int pageNumber, RotationValue rotationValue) throws ViewEngineException {
        pageText(pageNumber);
        pageRotations.put(pageNumber, rotationValue);
    }

    public String captureText(int pageNumber, VERectangle rectangle) throws ViewEngineException {
        return pageText(pageNumber);
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent) throws ViewEngineException {
        return pageText(pageNumber);
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent, EnumSet<CaptureFlag> captureMode)
            throws ViewEngineException {
        return pageText(pageNumber);
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent, EnumSet<CaptureFlag> captureMode,
            int baselineThreshold) throws ViewEngineException {
        return pageText(pageNumber);
    }

    public void printPage(GraphicsContextWrapper graphicsContext, int pageNumber, int x, int y, int width, int height, int dpiX, int dpiY,
            PrintPageAreaMode pageAreaMode, boolean scaleOverSize, boolean centerPage, boolean rotateAutomatically, boolean scaleToGray,
            boolean rasteredText, boolean printAnnotations) throws ViewEngineException {
        graphicsContext.drawText(pageText(pageNumber), x, y);
    }

    public Overlay addOverlay(Document sourceDocument, int pageNumber) throws ViewEngineException {
        sourceDocument.pageText(pageNumber);
        return addOverlay();
    }

    public Overlay addOverlay(String path) throws ViewEngineException {
        getNumberOfPages();
        return addOverlay();
    }

    private Overlay addOverlay() {
        Overlay overlay = new Overlay();
        overlays.add(overlay);
        return overlay;
    }

    public void addPageToOverlay(Overlay overlay, int pageNumber, int xOffset, int yOffset, boolean overlayOnTop)
            throws ViewEngineException {
        pageText(pageNumber);
        if (!overlays.contains(overlay)) {
            throw new ViewEngineException("not an overlay of this document");
        }
    }

    public void clearAllOverlays() {
        overlays.clear();
    }

    public AreaAnnotation createAreaAnnotation(int pageNumber, VERectangle rectangle, VEColor color, boolean selectable, boolean persistable)
            throws ViewEngineException {
        pageText(pageNumber);
        return new AreaAnnotation();
    }

    public ArrowAnnotation createArrowAnnotation(int pageNumber, VEPoint ptFrom, VEPoint ptTo, int lineWidth, VEColor lineColor,
            LineStyle lineStyle, ArrowHeadStyle arrowHeadStyle, ArrowHeadPosition arrowHeadPosition, boolean selectable,
            boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new ArrowAnnotation();
    }

    public ImageAnnotation createImageAnnotation(int pageNumber, VERectangle rectangle, byte[] imageBuffer, double rotation,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new ImageAnnotation();
    }

    public ImageAnnotation createImageAnnotation(int pageNumber, VERectangle rectangle, String path, double rotation,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new ImageAnnotation();
    }

    public ImageStampAnnotation createImageStampAnnotation(int pageNumber, VEPoint origin, byte[] imageBuffer, double rotation,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new ImageStampAnnotation();
    }

    public ImageStampAnnotation createImageStampAnnotation(int pageNumber, VEPoint origin, String path, double rotation,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new ImageStampAnnotation();
    }

    public LineAnnotation createLineAnnotation(int pageNumber, VEPoint ptFrom, VEPoint ptTo, int lineWidth, VEColor lineColor,
            LineStyle lineStyle, boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new LineAnnotation();
    }

    public StampAnnotation createStampAnnotation(int pageNumber, VEPoint position, VEFontInformation fontInformation,
            VEColor foregroundColor, VEColor backgroundColor, boolean backgroundTransparent, double rotation, String text,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new StampAnnotation();
    }

    public TextAnnotation createTextAnnotation(int pageNumber, VEPoint position, VEFontInformation fontInformation,
            VEColor foregroundColor, VEColor backgroundColor, boolean backgroundTransparent, double rotation, String text,
            boolean selectable, boolean persistable) throws ViewEngineException {
        pageText(pageNumber);
        return new TextAnnotation();
    }

    public void addAnnotationOperationListener(AnnotationOperationListener listener) {
        annotationOperationListeners.add(listener);
    }

    public void removeAnnotationOperationListener(AnnotationOperationListener listener) {
        annotationOperationListeners.remove(listener);
    }
}
