package de.obvitix.common.bundles.preferencepages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;

public class PrefDialog extends PreferenceDialog {

    /**
     * Sizes the page container. Every page gets the whole client area, and unless both hints are
     * given the preferred size is the minimum page size.
     */
    private class PageLayout extends Layout {
        @Override
        public Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
                return new Point(wHint, hHint);
            int x = minimumPageSize.x;
            int y = minimumPageSize.y;

            if (wHint != SWT.DEFAULT)
                x = wHint;
            if (hHint != SWT.DEFAULT)
                y = hHint;
            return new Point(x, y);
        }

        @Override
        public void layout(Composite composite, boolean force) {
            Rectangle rect = composite.getClientArea();
            // Hidden pages are sized too, so each one is already full size when it is shown.
            for (Control element : composite.getChildren())
                element.setSize(rect.width, rect.height);
        }
    }

    /**
     * The constructor replaces these values. The setMinimumPageSize overrides below store into
     * this point, and PageLayout reads it.
     */
    private Point minimumPageSize = new Point(400, 400);

    public PrefDialog(Shell shell, PreferenceManager manager, int minWidth, int minHeight) {
        super(shell, manager);
        setMinimumPageSize(minWidth, minHeight);
    }

    /**
     * This is static, so a width dragged in one dialog becomes the starting tree width of every
     * later dialog in the same JVM.
     */
    private static int lastTreeWidth = 180;

    private Point lastShellSize;

    private ScrolledComposite scrolled;

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(JFaceResources.getString("PreferenceDialog.title"));//$NON-NLS-1$
        newShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellActivated(ShellEvent e) {
                // Only the first size seen is kept, whether it comes from activation or from
                // constrainShellSize.
                if (lastShellSize == null) lastShellSize = getShell().getSize();
            }
        });
    }

    /**
     * Constrain the shell size to be no larger than the display bounds.
     */
    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();
        if (lastShellSize == null) lastShellSize = getShell().getSize();
    }

    protected Sash createSash(Composite composite, Control rightControl) {
        Sash sash = new Sash(composite, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
        sash.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        sash.addListener(SWT.Selection, (event) -> {
            // Intermediate drag events are ignored. The width changes once, when the sash is
            // released.
            if (event.detail == SWT.DRAG)
                return;
            // This is the distance the sash moved. A sash at x=180 dropped at x=230 widens the
            // hint by 50.
            int shift = event.x - sash.getBounds().x;
            GridData data = (GridData) rightControl.getLayoutData();
            int newWidthHint = data.widthHint + shift;
            // Widths below 20 are rejected, and the sash stays where the layout puts it.
            if (newWidthHint < 20)
                return;
            data.widthHint = newWidthHint;
            setLastTreeWidth(newWidthHint);
            composite.layout(true);
        });
        return sash;
    }

    protected Composite createPageContainer(Composite parent) {
        Composite outer = new Composite(parent, SWT.NONE);
        GridData outerData = new GridData(GridData.FILL_BOTH);
        outerData.horizontalIndent = 7;
        outer.setLayout(new GridLayout());
        outer.setLayoutData(outerData);
        // Pages sit inside a ScrolledComposite that stretches its content to the viewport. Showing
        // the focused control scrolls it into view.
        scrolled = new ScrolledComposite(outer, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolled.setShowFocusedControl(true);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
        // This inner composite is the page container that the dialog adds pages to and that
        // PageLayout sizes.
        Composite result = new Composite(scrolled, SWT.NONE);
        GridData resultData = new GridData(GridData.FILL_BOTH);
        result.setLayout(getPageLayout());
        result.setLayoutData(resultData);
        scrolled.setContent(result);
        return result;
    }

    protected Layout getPageLayout() {
        return new PageLayout();
    }

    /**
     * Overrides the tree width lookup so the shared static width is used.
     */
    protected int getLastRightWidth() {
        return lastTreeWidth;
    }

    private void setLastTreeWidth(int width) {
        lastTreeWidth = width;
    }

    public void setMinimumPageSize(int minWidth, int minHeight) {
        this.minimumPageSize.x = minWidth;
        this.minimumPageSize.y = minHeight;
    }

    public void setMinimumPageSize(Point size) {
        this.minimumPageSize.x = size.x;
        this.minimumPageSize.y = size.y;
    }

    /**
     * Shows the page for the given node in this preference dialog. Does nothing
     * if the page is already current. Returns <code>true</code> for success,
     * and <code>false</code> for failure.
     *
     * @param newNode the node for the page to show
     * @return <code>true</code> if the page was successfully shown, and
     * <code>false</code> if it was not shown
     */
    @Override
    protected boolean showPage(IPreferenceNode newNode) {
        // If the node is null there is no page to show.
        if (newNode == null) return false;

        // Create the page if it has not been created yet.
        if (newNode.getPage() == null)
            createPage(newNode);

        if (newNode.getPage() == null)
            return false;

        IPreferencePage newPage = getPage(newNode);
        // Nothing to do if the page is already visible.
        if (newPage == getCurrentPage())
            return true;

        // The current page may refuse to be left.
        if (getCurrentPage() != null && !getCurrentPage().okToLeave())
            return false;

        // Save the old page if there is one.
        IPreferencePage oldPage = getCurrentPage();

        // Make the new page visible.
        setCurrentPage(newPage);

        // The container is set before the control is created, so page creation can already reach
        // this dialog.
        getCurrentPage().setContainer(this);

        // If there is no control create it.
        if (getCurrentPage().getControl() == null) {
            // Arrays let the anonymous runnables report back, since captured locals must be
            // effectively final.
            final boolean[] failed = new boolean[1];
            SafeRunnable.run(new ISafeRunnable() {
                @Override
                public void handleException(Throwable e) {
                    failed[0] = true;
                }

                @Override
                public void run() {
                    createPageControl(getCurrentPage(), getPageContainer());
                }
            });
            if (failed[0])
                return false;
            // Throws if creation finished without error yet produced no control.
            Assert.isNotNull(getCurrentPage().getControl());
        }

        // Ensure that the page is large enough. This handles the case where
        // a page was added lazily.
        final Point[] size = new Point[1];
        // Sentinel size stored when computeSize throws.
        final Point failed = new Point(-1, -1);
        SafeRunnable.run(new ISafeRunnable() {
            @Override
            public void handleException(Throwable e) {
                size[0] = failed;
            }

            @Override
            public void run() {
                size[0] = getCurrentPage().computeSize();
            }
        });
        if (size[0].equals(failed))
            return false;

        // Only runs when switching from another page; the container layout sizes the first page.
        if (oldPage != null) {
            // Resize the new page to fit in the container.
            Rectangle rect = getPageContainer().getClientArea();
            Point containerSize = new Point(rect.width, rect.height);
            getCurrentPage().getControl().setSize(containerSize);

        }

        // Hide all the wrong pages
        Control[] children = getPageContainer().getChildren();
        // Hides every other child of the container, not just the previous page.
        Control currentControl = getCurrentPage().getControl();
        for (Control element : children)
            if (element != currentControl)
            	element.setVisible(false);

        // Show the new page
        getCurrentPage().setVisible(true);
        if (oldPage != null)
            oldPage.setVisible(false);

        // Update the dialog controls
        update();

        return true;
    }
}
