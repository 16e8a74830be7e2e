/*
 * Tests the document view against the view-engine library on a real SWT display, which is created
 * once for the class and disposed at the end. Before each test a fresh shell gets an Engine and a
 * DocView. DocView writes the given pages into a temporary text file and opens it through
 * openFileInternal. The tests cover defaults reapplied on open, Ctrl+wheel zoom, sash weights for
 * the thumbnails, search and its wrap-around, paging, listener registration, release, printing to
 * a PDF, and the values returned when there is no view or no document.
 */
package de.obvitix.common.bundles.cpview;

import static de.obvitix.common.bundles.cpview.DBViewSearchObject.SearchDirection.DOWN;
import static de.obvitix.common.bundles.cpview.DBViewSearchObject.SearchDirection.UP;
import static org.junit.jupiter.api.Assertions.*;

import ch.ierax.jviewengine.AnnotationOperationListener;
import ch.ierax.jviewengine.AnnotationViewEventListener;
import ch.ierax.jviewengine.Document;
import ch.ierax.jviewengine.Held;
import ch.ierax.jviewengine.IRectangleSelectedListener;
import ch.ierax.jviewengine.View;
import ch.ierax.jviewengine.ViewEngineException;
import ch.ierax.jviewengine.enums.PageLayout;
import ch.ierax.jviewengine.enums.PrintPageAreaMode;
import ch.ierax.jviewengine.enums.ZoomValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBViewTest {

    private static Display display;

    /**
     * JUnit gives each test a new temporary directory, so the document files of one test never
     * meet another's.
     */
    @TempDir
    Path dir;
    private Shell shell;
    private Engine engine;
    private DocView dbView;

    /** A caller's engine: the base class does the work; this one keeps the documents it opened. */
    static class Engine extends AbstractDBViewEngine {
        /**
         * Holds the documents in the order they were opened. Index 0 is the first one, which tests
         * check is closed after a later open.
         */
        final List<Document> documents = new ArrayList<>();

        @Override
        public Document createDocument(Path filePath, String formDefName, int maxNumberOfPages, boolean option1, boolean enableAutoRotate,
                boolean option2, boolean option3, boolean option4, String docType, String docSubType, boolean useFormDefProcessor)
                throws ViewEngineException {
            // The base engine does the opening; the override only records the result.
            Document document = super.createDocument(filePath, formDefName, maxNumberOfPages, option1, enableAutoRotate, option2, option3,
                    option4, docType, docSubType, useFormDefProcessor);
            documents.add(document);
            return document;
        }
    }

    /** A caller's view: its controls in a parent; it opens a text file with the given pages. */
    class DocView extends AbstractDBView {
        final Composite control;

        DocView(Composite parent) throws ViewEngineException {
            // The returned container is what tests take apart: its first child is the SashForm
            // that splits the view from the thumbnails.
            control = createControls(engine, parent);
        }

        void open(String... pages) throws Exception {
            // The file name counts the documents opened so far, so each open writes a new file
            // (doc0.txt, then doc1.txt). Pages are joined with form feeds: open("one", "two")
            // writes "one\ftwo", which the tests read back as two pages.
            Path file = Files.writeString(dir.resolve("doc" + engine.documents.size() + ".txt"), String.join("\f", pages));
            // A page limit of 0 opens every page, following the engine's rule for 0 or less.
            openFileInternal(file, "form", 0, "TXT", "plain");
        }
    }

    @BeforeAll
    static void createDisplay() {
        display = new Display();
    }

    @AfterAll
    static void disposeDisplay() {
        display.dispose();
    }

    @BeforeEach
    void openShell() throws Exception {
        // FillLayout lets the view's container take the whole shell, so its width is the shell's
        // client width that the sash test measures against.
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        engine = new Engine();
        dbView = new DocView(shell);
        // The size is set after the controls exist and before opening, so layout gives them a real
        // size.
        shell.setSize(800, 600);
        shell.open();
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    private View view() {
        // Depends on the view area having the engine's View as its only or first child.
        return (View) dbView.getViewArea().getChildren()[0];
    }

    private org.eclipse.swt.widgets.List thumbs() {
        // The thumbnail view is read as an SWT List with one item per page; its selection index is
        // zero-based.
        return (org.eclipse.swt.widgets.List) dbView.getThumbViewArea().getChildren()[0];
    }

    @Test
    void openFileAppliesTheDefaultsAndKeepsTheToolMode() throws Exception {
        // The defaults are set before the first open. The changes made after it (zoom 150, null
        // layout, rastered text off, gray on) must all be replaced by these at the next open.
        dbView.setDefaultZoomFactor(ZoomValue.ZOOM_WINDOWSIZE);
        dbView.setDefaultPageLayout(PageLayout.CONTINUOUS);
        dbView.setDefaultRasteredText(true);
        dbView.setDefaultScaleToGray(false);
        dbView.open("one", "two");
        assertEquals(2, dbView.getNumberOfPages());
        assertEquals("two", dbView.captureText(2, null));

        dbView.setZoomFactor(150);
        dbView.setPageLayout(null);
        dbView.setRasteredText(false);
        dbView.setScaleToGray(true);
        // Tool mode 3 is not the hand mode, so valueOf returns a new object. The test expects it
        // to survive the next open, unlike the other settings.
        dbView.setToolMode(DBViewToolMode.valueOf(3));
        dbView.open("three");

        assertEquals(ZoomValue.ZOOM_WINDOWSIZE, dbView.getSpecialZoomFactor());
        assertEquals(100, dbView.getZoomFactor()); // the view has no factor for a special zoom
        assertEquals(PageLayout.CONTINUOUS, dbView.getPageLayout());
        assertTrue(dbView.getRasteredText());
        assertFalse(dbView.getScaleToGray());
        assertEquals(3, view().getToolMode());
        assertEquals("three", dbView.captureText(1, null));
        // Opening the second document closed the first, so reading its page count throws.
        assertThrows(ViewEngineException.class, engine.documents.get(0)::getNumberOfPages); // closed
    }

    @Test
    void ctrlWheelZoomsBy25AndNeverBelow25() throws Exception {
        dbView.open("page");
        dbView.setZoomFactor(60);
        // The steps, starting from 60: Ctrl with -3 gives 35; again gives 25 (10 would go below
        // the floor); again stays 25; Ctrl with +3 gives 50; +3 without Ctrl leaves 50.
        int[] masks = {SWT.CTRL, SWT.CTRL, SWT.CTRL, SWT.CTRL, SWT.NONE};
        int[] counts = {-3, -3, -3, 3, 3};
        double[] zooms = {35, 25, 25, 50, 50};
        for (int i = 0; i < zooms.length; i++) {
            wheel(masks[i], counts[i]);
            assertEquals(zooms[i], dbView.getZoomFactor(), "wheel " + i);
        }
    }

    @Test
    void ctrlWheelRightAfterAnOpenStartsFromTheSpecialZoomAs100() throws Exception {
        dbView.setDefaultZoomFactor(ZoomValue.ZOOM_WINDOWSIZE);
        // Each round opens again, so both directions start from the window-size special zoom, read
        // as 100: +3 gives 125 and -3 gives 75.
        for (int count : new int[] {3, -3}) {
            dbView.open("page");
            wheel(SWT.CTRL, count);
            assertEquals(count > 0 ? 125 : 75, dbView.getZoomFactor(), "wheel " + count);
        }
    }

    /**
     * Sends the event to the View's own listeners. createView's listener passes it on to the
     * view's wheel handling and clears event.doit when that handling uses the event.
     */
    private void wheel(int stateMask, int count) {
        Event event = new Event();
        event.stateMask = stateMask;
        event.count = count;
        view().notifyListeners(SWT.MouseWheel, event);
    }

    @Test
    void showingAndHidingTheThumbnailsSetsTheSashWeights() throws Exception {
        dbView.open("one", "two");
        SashForm sashForm = (SashForm) dbView.control.getChildren()[0];
        // Width of the container in pixels, 800 wide under the shell's layout. The thumbnail share
        // is compared to 175 pixels of it.
        int width = dbView.control.getSize().x;

        dbView.showThumbnails(true);
        assertTrue(dbView.getThumbViewArea().isVisible());
        assertEquals(2, thumbs().getItemCount());
        assertEquals(175d / width, thumbShare(sashForm.getWeights()), 0.005);

        dbView.showThumbnails(false);
        assertFalse(dbView.getThumbViewArea().isVisible());
        // Hidden thumbnails give all the weight to the document side, and the thumbnail view is
        // disposed rather than kept.
        assertArrayEquals(new int[] {1000, 0}, sashForm.getWeights());
        assertEquals(0, dbView.getThumbViewArea().getChildren().length);

        shell.setSize(300, 400);
        dbView.showThumbnails(true);
        assertEquals(2, thumbs().getItemCount()); // shown again: a new thumbnail view
        // At 300 pixels wide, 175 pixels would be more than half, and the test expects an even
        // split instead.
        assertEquals(0.5, thumbShare(sashForm.getWeights()), 0.005); // narrow: an even split

        // A dragged sash keeps its split when the view is resized or the thumbnails shown again.
        Sash sash = Arrays.stream(sashForm.getChildren()).filter(Sash.class::isInstance).map(Sash.class::cast).findFirst().orElseThrow();
        Event drag = new Event();
        // The sash is moved 60 pixels right. From the middle of a 300-pixel form this leaves about
        // 0.3 to the thumbnails, which sit at the right since weights[1] is their share.
        drag.x = sash.getBounds().x + 60;
        drag.width = sash.getBounds().width;
        drag.height = sash.getBounds().height;
        sash.notifyListeners(SWT.Selection, drag);
        int[] dragged = sashForm.getWeights();
        assertEquals(0.3, thumbShare(dragged), 0.05);
        shell.setSize(900, 600);
        dbView.showThumbnails(true);
        // After a drag, neither the resize to 900 nor showing the thumbnails again may reset the
        // split.
        assertEquals(thumbShare(dragged), thumbShare(sashForm.getWeights()), 0.002);
    }

    @Test
    void shownThumbnailsListThePagesOfTheNextOpenedDocument() throws Exception {
        dbView.open("one", "two");
        dbView.showThumbnails(true);
        dbView.open("three", "four", "five");
        // Thumbnails that are already shown are refilled with the pages of the newly opened
        // document.
        assertEquals(3, thumbs().getItemCount());
    }

    /**
     * Share of the second, thumbnail pane: {1000, 0} gives 0, and {500, 500} gives 0.5.
     */
    private static double thumbShare(int[] weights) {
        return (double) weights[1] / (weights[0] + weights[1]);
    }

    @Test
    void searchFindsTextOnLaterAndEarlierPages() throws Exception {
        dbView.open("Alpha beta", "gamma Delta alphabet", "delta end");
        // This search is case-sensitive. Page 2 only has "Delta", so the match is "delta" on page
        // 3.
        assertTrue(dbView.search(new DBViewSearchObject("delta", false, true, DOWN)));
        assertEquals(3, dbView.getCurrentPageNumber()); // page 2 has "Delta"
        // Searching up for the whole word "alpha" without case skips page 2, where "alphabet" is
        // only part of a word, and lands on "Alpha" on page 1.
        assertTrue(dbView.search(new DBViewSearchObject("alpha", true, false, UP)));
        assertEquals(1, dbView.getCurrentPageNumber()); // page 2 has "alphabet"
    }

    @Test
    void searchWrapsAroundOnceButNotOnASinglePage() throws Exception {
        dbView.open("Alpha beta", "gamma", "delta end");
        dbView.goToLastPage();
        DBViewSearchObject beta = new DBViewSearchObject("beta", false, false, DOWN);
        // Searching down from the last page finds nothing after it, so the search wraps to page 1.
        assertTrue(dbView.search(beta));
        assertEquals(1, dbView.getCurrentPageNumber());
        // Searching again with the same object fails: it has wrapped once, and pages 2 and 3 have
        // no "beta".
        assertFalse(dbView.searchAgain(beta));
        assertTrue(dbView.search(new DBViewSearchObject("end", true, true, UP)));
        assertEquals(3, dbView.getCurrentPageNumber());

        dbView.open("beta beta");
        DBViewSearchObject single = new DBViewSearchObject("beta", false, false, DOWN);
        // On a single page the first search finds the first "beta" and searching again finds the
        // second. A third search fails instead of wrapping back to the start.
        assertTrue(dbView.search(single));
        assertTrue(dbView.searchAgain(single));
        assertFalse(dbView.searchAgain(single));
    }

    @Test
    void pagingListenersAndRelease() throws Exception {
        AnnotationOperationListener operations = new AnnotationOperationListener() {};
        // Set before any document exists; it must be attached to each document opened afterwards.
        dbView.setAnnotationOperationListener(operations);
        dbView.open("1", "2", "3");
        dbView.goToLastPage();
        assertEquals(3, dbView.getCurrentPageNumber());
        dbView.goToPreviousPage();
        assertEquals(2, dbView.getCurrentPageNumber());
        dbView.goToFirstPage();
        assertEquals(1, dbView.getCurrentPageNumber());
        dbView.goToNextPage();
        assertEquals(2, dbView.getCurrentPageNumber());
        dbView.goToPage(3);
        assertEquals(3, dbView.getCurrentPageNumber());
        dbView.showThumbnails(true);
        dbView.goToThumbPage(2);
        // Thumbnail page 2 is list index 1.
        assertEquals(1, thumbs().getSelectionIndex());

        AnnotationViewEventListener first = new AnnotationViewEventListener() {};
        AnnotationViewEventListener second = new AnnotationViewEventListener() {};
        IRectangleSelectedListener rectangles = new IRectangleSelectedListener() {};
        dbView.setAnnotationViewEventListener(first);
        dbView.setRectangleSelectedListener(rectangles);
        // Setting a second annotation listener replaces the first. The held list becomes the
        // rectangle listener followed by the newer one, with the first gone.
        dbView.setAnnotationViewEventListener(second);
        assertEquals(List.of(rectangles, second), Held.listeners(view()));
        dbView.removeAnnotationViewEventListener();
        dbView.removeRectangleSelectedListener();
        assertEquals(List.of(), Held.listeners(view()));

        // The operation listener goes with each new document.
        dbView.open("4");
        // The first document was closed by this open and no longer holds the operation listener.
        assertEquals(List.of(), Held.listeners(engine.documents.get(0)));
        Document document = engine.documents.get(1);
        assertEquals(List.of(operations), Held.listeners(document));
        assertSame(operations, dbView.getAnnotationOperationListener());

        dbView.closeFileInternal();
        assertEquals(List.of(), Held.listeners(document));
        assertThrows(ViewEngineException.class, document::getNumberOfPages);
        // After closing, the view shows page 0, the view reports -1 pages and the thumbnail list
        // is empty.
        assertEquals(0, view().getCurrentPageNumber());
        assertEquals(-1, dbView.getNumberOfPages());
        assertEquals(0, thumbs().getItemCount());

        View view = view();
        org.eclipse.swt.widgets.List thumbs = thumbs();
        // dispose takes down the view, the thumbnails and the container returned by
        // createControls.
        dbView.dispose();
        assertTrue(view.isDisposed());
        assertTrue(thumbs.isDisposed());
        assertTrue(dbView.control.isDisposed());
    }

    @Test
    void printPrintsEachPageCopiesTimes() throws Exception {
        // Prints to a PDF file through the platform's print-to-file printer. The test fails with a
        // message if that printer is missing.
        PrinterData data = Arrays.stream(Printer.getPrinterList()).filter(p -> p.name.equals("Print to File")).findFirst()
                .orElseThrow(() -> new AssertionError("no \"Print to File\" printer: GTK's print backends are missing"));
        data.printToFile = true;
        Path out = dir.resolve("none.pdf");
        for (int run = 0; run < 2; run++) {
            // The file name is set on every run because out points to a new file after the first
            // run.
            data.fileName = out.toString();
            Printer printer = new Printer(data);
            try {
                // On the second run, pages 1 to 2 are printed in two copies, which makes the four
                // PDF pages checked at the end. print returns true on the first run as well, with
                // no document open.
                assertTrue(dbView.print(printer, "job", 1, 2, 2, new Point(10, 10), PrintPageAreaMode.ORIGINAL_SIZE,
                        false, false, false, false, false, false));
            } finally {
                printer.dispose();
            }
            if (run == 0) {
                assertFalse(Files.exists(out)); // no document: nothing printed
                dbView.open("first page", "second page", "third page");
                out = dir.resolve("out.pdf");
            }
        }
        String pdf = "";
        // Runs the event loop for up to 10 seconds until the file holds the PDF end marker.
        // ISO-8859-1 maps every byte to a character, so binary parts of the PDF do not break the
        // read.
        for (long end = System.currentTimeMillis() + 10000; !pdf.contains("%%EOF") && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10); // the print-to-file backend writes from the event loop
            }
            pdf = Files.readString(out, StandardCharsets.ISO_8859_1);
        }
        assertTrue(pdf.contains("/Count 4"), "four pages printed");
    }

    @Test
    void withoutViewOrDocumentTheDefaultsComeBack() throws Exception {
        // A view whose createControls was never called has neither a view nor a document, so each
        // getter returns its default.
        AbstractDBView none = new AbstractDBView() {};
        assertEquals(-1, none.getCurrentPageNumber());
        assertSame(DBViewToolMode.TOOLMODE_HAND, none.getToolMode());
        assertEquals(PageLayout.CONTINUOUS, none.getPageLayout());
        assertFalse(none.getRasteredText());
        assertTrue(none.getScaleToGray());
        assertEquals(ZoomValue.ZOOM_WINDOWSIZE, none.getSpecialZoomFactor());
        assertEquals(100, none.getZoomFactor());
        assertFalse(none.search(new DBViewSearchObject("x", false, false, DOWN)));

        // dbView has controls but no document open.
        assertSame(DBViewToolMode.TOOLMODE_HAND, dbView.getToolMode());
        assertEquals(-1, dbView.getNumberOfPages());
        assertNull(dbView.captureText(1, null));
        assertNull(dbView.getDocumentType(1));
        assertFalse(dbView.isDocumentLoading());
    }
}
