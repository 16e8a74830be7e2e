/*
 * Tests how ExamplePrefPageHandler turns registered MyPrefPage services into preference pages. It
 * checks order keys, nesting by path, pages left out and which page the opened dialog shows.
 * Nested page classes are registered once for the whole class. One test adds a page that cannot be
 * built and removes it again in finally. Dialog tests use SWT timers to close the modal dialog
 * from inside its own event loop.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

import de.obvitix.common.bundles.preferencepages.MyPrefPage;
import de.obvitix.common.example.ExamplePrefPageHandler;

class PrefDialogTest {

	/**
	 * Common base for the test pages: a bare label as content and creatable() true, so subclasses
	 * only choose order key and path.
	 */
	public abstract static class Page extends PreferencePage implements MyPrefPage {
		@Override
		protected Control createContents(Composite parent) {
			return new Label(parent, 0);
		}

		@Override
		public boolean creatable() {
			return true;
		}
	}

	/**
	 * PageA and PageB share key 90000, so the handler must move one of them up; the first test
	 * expects PageB at 90001.
	 */
	public static class PageA extends Page {
		public int orderKey() { return 90000; }
		public String[] path() { return new String[] { "testA" }; }
	}

	/**
	 * Its path puts it under testA, so the manager must find it as "testA.testB".
	 */
	public static class PageB extends Page {
		public int orderKey() { return 90000; }
		public String[] path() { return new String[] { "testA", "testB" }; }
	}

	/**
	 * Key 90001 collides with PageB after PageB was moved up, so PageC is expected at 90002.
	 */
	public static class PageC extends Page {
		public int orderKey() { return 90001; }
		public String[] path() { return new String[] { "testC" }; }
	}

	/**
	 * creatable() false: the handler leaves it out of both the page map and the manager, though it
	 * is registered.
	 */
	public static class PageHidden extends Page {
		public int orderKey() { return 89999; }
		public String[] path() { return new String[] { "testHidden" }; }
		@Override
		public boolean creatable() { return false; }
	}

	/**
	 * Has no no-argument constructor, so a page built from its Class fails. It is registered only
	 * inside the test that expects it to be skipped.
	 */
	public static class PageWithoutDefaultConstructor extends Page {
		public PageWithoutDefaultConstructor(String title) { setTitle(title); }
		public int orderKey() { return 89998; }
		public String[] path() { return new String[] { "testBroken" }; }
	}

	@BeforeAll
	static void register() {
		// PageWithoutDefaultConstructor is left out here so the other tests see only pages that
		// can be built.
		for (MyPrefPage page : List.of(new PageA(), new PageB(), new PageC(), new PageHidden()))
			Host.context().registerService(MyPrefPage.class, page, null);
	}

	/**
	 * Each call injects a new handler from the application context, so every test sees the
	 * services registered at that moment.
	 */
	private static ExamplePrefPageHandler handler() {
		return ContextInjectionFactory.make(ExamplePrefPageHandler.class, Host.appContext());
	}

	@Test
	void pagesComeInOrderKeyOrderWithCollidingKeysMovedUp() {
		List<String> own = new ArrayList<>();
		// Keys are the final order values and values pair a path with a page class; only nested
		// classes of this test, whose names start with PrefDialogTest$, are kept, because pages
		// from other bundles may be registered too.
		for (Map.Entry<Integer, Map.Entry<String[], Class<? extends MyPrefPage>>> e : handler().getPreferencePages().entrySet())
			if (e.getValue().getValue().getName().startsWith(PrefDialogTest.class.getName()))
				own.add(e.getKey() + ":" + e.getValue().getValue().getSimpleName());
		// 90000 (A), 90000 (B) moved to 90001, then 90001 (C) moved to 90002; PageHidden at 89999
		// must not appear.
		assertEquals(List.of("90000:PageA", "90001:PageB", "90002:PageC"), own);
	}

	@Test
	void pagesNestByPath() {
		PreferenceManager manager = handler().createManager();
		assertNotNull(manager.find("testA"));
		assertNotNull(manager.find("testA.testB"));
		assertEquals(PageB.class, manager.find("testA.testB").getPage().getClass());
		assertNotNull(manager.find("testC"));
		// Pages that are not creatable get no node.
		assertEquals(null, manager.find("testHidden"));
	}

	@Test
	void aPageThatCannotBeMadeLeavesOnlyItselfOut() {
		// Registered as an instance, which the handler does not use; it cannot make a new one
		// without a no-argument constructor.
		ServiceRegistration<MyPrefPage> broken = Host.context().registerService(MyPrefPage.class,
				new PageWithoutDefaultConstructor("broken"), null);
		try {
			PreferenceManager manager = handler().createManager();
			assertEquals(null, manager.find("testBroken"));
			assertNotNull(manager.find("testA.testB"));
			assertNotNull(manager.find("testC"));
		} finally {
			// Unregistering keeps the broken page out of the other tests.
			broken.unregister();
		}
	}

	/**
	 * Opens a dialog through the given call and returns the page it shows. The call blocks in the
	 * dialog's event loop. A timer started first polls every 100 ms for a shell whose data is a
	 * PreferenceDialog, records its selected page and closes it, which lets the call return.
	 */
	private static Object selectedPageWhenOpened(java.util.function.Function<Shell, Integer> open) {
		// A one-element array lets the anonymous Runnable store the result.
		Object[] selected = new Object[1];
		Display display = Display.getDefault();
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells())
					if (s.getData() instanceof PreferenceDialog dialog) {
						selected[0] = dialog.getSelectedPage();
						dialog.close();
						return;
					}
				// No dialog yet, so check again in 100 ms.
				display.timerExec(100, this);
			}
		});
		Shell shell = new Shell(display);
		open.apply(shell);
		// The parent shell is only needed while the dialog is open.
		shell.dispose();
		return selected[0];
	}

	@Test
	void dialogOpensOnTheChosenPage() {
		// The page can be chosen by its class or by its simple class name.
		assertEquals(PageC.class, selectedPageWhenOpened(shell -> handler().showDialog(shell, PageC.class)).getClass());
		assertEquals(PageB.class, selectedPageWhenOpened(shell -> handler().showDialog(shell, "PageB")).getClass());
	}

	@Test
	void unknownNameOpensNothing() {
		Shell shell = new Shell(Display.getDefault());
		// No watcher timer runs here, so the call must return CANCEL without opening a dialog; an
		// open dialog would block the test.
		assertEquals(PreferenceDialog.CANCEL, handler().showDialog(shell, "NoSuchPage"));
		shell.dispose();
	}
}
