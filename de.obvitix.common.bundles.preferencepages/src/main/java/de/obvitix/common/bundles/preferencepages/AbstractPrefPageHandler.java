/*
 * Builds a JFace preference dialog from pages that other bundles register as OSGi services under
 * the MyPrefPage interface name. After injection, init looks up every such service, keeps the path
 * and class of each creatable page under a unique sort key, and releases the service. Each
 * showDialog call then has createManager build fresh page instances in ascending key order and
 * hang them into a tree by their paths. A PrefDialog shows that tree, optionally with one page
 * preselected and all nodes expanded.
 */
package de.obvitix.common.bundles.preferencepages;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Abstrakt für eine Preference-Page. Benutzung: Instanziiere diese Klasse z.B.
 * in einem Menu-Handler und rufe showDialog auf. Damit showDialog möglich ist,
 * müssen eigene Pages als OSGi-Services vom Typ
 * de.obvitix.common.bundles.preferencepages.MyPrefPage registriert werden.
 */
public abstract class AbstractPrefPageHandler {
    @Inject
    IEclipseContext eclipseContext;

    /**
     * Sort key mapped to the page's path and class; the TreeMap keeps keys ascending, which fixes
     * the order pages are added in createManager.
     */
    private Map<Integer, Map.Entry<String[], Class<? extends MyPrefPage>>> preferencePages;

    /**
     * Passed to PrefDialog as the minimum page size.
     */
    private int startWidth = 480;
    private int startHeight = 560;

    public AbstractPrefPageHandler() {
        preferencePages = new TreeMap<>();
    }

    /**
     * Runs after field injection, so eclipseContext is set when the service instances are injected
     * below.
     */
    @PostConstruct
    public void init() {
        try {
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            BundleContext bundleContext = bundle.getBundleContext();
            ServiceReference<?>[] serviceList;
            serviceList = bundleContext.getAllServiceReferences(MyPrefPage.class.getName(), null);

            // null if no pages are registered
            if (serviceList == null)
                return;

            for (ServiceReference<?> sr : serviceList) {
                MyPrefPage prefPage = (MyPrefPage) bundleContext.getService(sr);
                ContextInjectionFactory.inject(prefPage, eclipseContext);

                if (prefPage.creatable()) {
                    int orderKey = prefPage.orderKey();

                    // Equal keys are moved up until free: three pages with key 10 end up at 10, 11
                    // and 12 in lookup order, so none is overwritten.
                    while (preferencePages.containsKey(orderKey))
                        orderKey++;

                    preferencePages.put(orderKey,
                            new AbstractMap.SimpleEntry<String[], Class<? extends MyPrefPage>>(prefPage.path(),
                                    prefPage.getClass()));
                }
                // Only the class is kept, and the service is released; createManager builds new
                // instances later.
                prefPage = null;
                bundleContext.ungetService(sr);
            }
        } catch (InvalidSyntaxException e) {
        }
    }

    public int showDialog(Shell shell) {
        // The cast picks the Class overload, since a bare null would match both the String and the
        // Class variant.
        return showDialog(shell, (Class<? extends MyPrefPage>) null);
    }

    @SuppressWarnings("unchecked")
    public int showDialog(Shell shell, String pageToOpenClassSimpleName) {
        // The first page in key order whose simple class name matches is used; a null or unknown
        // name returns CANCEL without opening any dialog.
        if (pageToOpenClassSimpleName != null) {
            Map.Entry<String[], Class<? extends MyPrefPage>> ppe = preferencePages.values().stream()
                    .filter(pp -> pp.getValue().getSimpleName().equals(pageToOpenClassSimpleName)).findFirst()
                    .orElse(null);
            if (ppe != null)
                return showDialog(shell, ppe.getValue());
        }

        return PreferenceDialog.CANCEL;
    }

    public int showDialog(Shell shell, Class<? extends MyPrefPage> pageToOpen) {
        // Create the dialog
        final PreferenceManager manager = createManager();
        final PreferenceDialog dialog = new PrefDialog(shell, manager, startWidth, startHeight);

        if (pageToOpen != null) {
            Map.Entry<String[], Class<? extends MyPrefPage>> ppe = preferencePages.values().stream()
                    .filter(pp -> pp.getValue().equals(pageToOpen)).findFirst().orElse(null);
            // The node id is the last path element, the same id createManager gives the node.
            if (ppe != null)
                dialog.setSelectedNode(ppe.getKey()[ppe.getKey().length - 1]);
        }

        // The tree viewer exists only after create, so expanding must come after it.
        dialog.create();
        if (expandAll())
            dialog.getTreeViewer().expandAll();

        return dialog.open();
    }

    protected abstract boolean expandAll();

    /**
     * Creates a preference manager from the registered preference pages.
     */
    public PreferenceManager createManager() {
        final PreferenceManager manager = new PreferenceManager();

        //Create the nodes
        for (Map.Entry<String[], Class<? extends MyPrefPage>> ppe : preferencePages.values()) {
            try {
                // A reflection failure is reported and leaves out only this page.
                MyPrefPage prefPage = ppe.getValue().getDeclaredConstructor().newInstance();
                ContextInjectionFactory.inject(prefPage, eclipseContext);
                // A path must have at least one element. With one element the node goes to the
                // root. Otherwise the earlier elements form the parent's dotted path, e.g.
                // {"a","b","c"} adds node "c" under "a.b". That parent must already be in the
                // manager, so it needs a lower sort key.
                if (prefPage.path().length == 1)
                    manager.addToRoot(new PreferenceNode(prefPage.path()[0], prefPage));
                else
                    manager.addTo(dotcatenate(Arrays.copyOf(prefPage.path(), prefPage.path().length - 1)),
                            new PreferenceNode(prefPage.path()[prefPage.path().length - 1], prefPage));
            } catch (InstantiationException
                     | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                     | NoSuchMethodException | SecurityException e) {
                e.printStackTrace();
            }
        }

        return manager;
    }

    /**
     * Joins the elements with dots: {"a","b"} gives "a.b", and an empty array gives "".
     */
    private String dotcatenate(String[] path) {
        StringBuilder result = new StringBuilder();
        for (int p = 0; p < path.length; p++) {
            if (p > 0)
                result.append('.');
            result.append(path[p]);
        }
        return result.toString();
    }

    public int getMinWidth() {
        return startWidth;
    }

    public void setMinWidth(int minWidth) {
        this.startWidth = minWidth;
    }

    public int getMinHeight() {
        return startHeight;
    }

    public void setMinHeight(int minHeight) {
        this.startHeight = minHeight;
    }

    /**
     * Returns the live map, so changes to it affect later dialogs.
     */
    public Map<Integer, Map.Entry<String[], Class<? extends MyPrefPage>>> getPreferencePages() {
        return preferencePages;
    }

    public void setPreferencePages(Map<Integer, Map.Entry<String[], Class<? extends MyPrefPage>>> preferencePages) {
        this.preferencePages = preferencePages;
    }
}
