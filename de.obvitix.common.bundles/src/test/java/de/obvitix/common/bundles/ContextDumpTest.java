/*
 * Builds a three-level context tree and checks its text dump. EclipseContextPrinter always prints
 * from the root, however deep the given context is, numbering each level and indenting it four
 * more spaces, with local data and context functions listed under each.
 * StaticDebugMethods.getContextString gives the same dump but shortens long context names to 50
 * characters followed by " ...".
 */
package de.obvitix.common.bundles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.Test;

class ContextDumpTest {

	@Test
	void printsTheWholeTreeFromTheRoot() {
		// This name is 60 characters long, more than the 50 the shortened dump keeps.
		String rootName = "root-" + "x".repeat(55);
		IEclipseContext root = EclipseContextFactory.create(rootName);
		IEclipseContext child = root.createChild("child");
		child.set("color", "blue");
		child.set("size", new ContextFunction() {
			@Override
			public Object compute(IEclipseContext context, String contextKey) {
				return 3;
			}

			@Override
			public String toString() {
				return "sizeFunction";
			}
		});
		IEclipseContext grandChild = child.createChild("grandChild");

		String full = EclipseContextPrinter.toString(grandChild);
		assertTrue(full.startsWith("|\n1) EclipseContext: " + rootName + "\n---- local data:\n"), full);
		assertTrue(Pattern.compile("\n    \\|\n    2\\) EclipseContext: child\n    ---- local data:\n(.*\n)*"
				+ "    ---- \\d\\) color:\n            blue\n(.*\n)*    ---- context functions:\n"
				+ "    ---- \\d\\) size:\n            sizeFunction\n"
				+ "        \\|\n        3\\) EclipseContext: grandChild\n").matcher(full).find(), full);

		String cut = StaticDebugMethods.getContextString(child);
		assertTrue(cut.startsWith("|\n1) EclipseContext: " + rootName.substring(0, 50) + " ...\n"), cut);
		// Everything from the child level down is identical in both dumps; only the root line
		// differs.
		assertTrue(cut.endsWith(full.substring(full.indexOf("    |\n    2)"))), cut);
	}
}
