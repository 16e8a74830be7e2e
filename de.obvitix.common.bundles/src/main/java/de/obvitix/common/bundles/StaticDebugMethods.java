/*
 * Renders the whole context tree above and below the given context as indented text, listing each
 * context's local data and context functions. An ArrayDeque used as a stack drives a depth-first
 * walk from the root, where each entry pairs an indent string with a context. Each context's own
 * text is cut to 50 characters.
 */
package de.obvitix.common.bundles;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.internal.contexts.EclipseContext;

public class StaticDebugMethods {

	public static String getContextString(IEclipseContext context) {
		IEclipseContext rootContext = context;
		// Climbing to the root first prints the full tree whichever context is passed in.
		while (rootContext.getParent() != null) {
			rootContext = rootContext.getParent();
		}

		Deque<Object[]> todoStack = new ArrayDeque<Object[]>();
		todoStack.push(new Object[] { "", rootContext });
		String result = "";
		int numContext = 1;

		while (!todoStack.isEmpty()) {
			Object[] next = todoStack.pop();
			String nextIndent = (String) next[0];
			EclipseContext nextContext = (EclipseContext) next[1];

			String str = nextContext.toString();

			result += nextIndent + "|\n";
			// A 60-character text prints its first 50 characters followed by " ...", while text of
			// 50 characters or fewer prints whole.
			result += nextIndent + numContext++ + ") EclipseContext: "
					+ (str.length() > 50 ? str.substring(0, 50) + " ..." : str) + "\n";

			String indentBullet = nextIndent + "---- ";
			result += indentBullet + "local data:\n";

			// Data entries and context functions share one counter, so the numbering continues
			// from the first list into the second.
			int i = 1;

			for (Map.Entry<String, Object> entry : nextContext.localData().entrySet()) {
				result += indentBullet + i++ + ") " + entry.getKey() + ":\n" + nextIndent + "        " + entry.getValue()
						+ "\n";
			}
			result += indentBullet + "context functions:\n";
			for (Map.Entry<String, Object> entry : nextContext.localContextFunction().entrySet()) {
				result += indentBullet + i++ + ") " + entry.getKey() + ":\n" + nextIndent + "        " + entry.getValue()
						+ "\n";
			}

			// Each child gets four more spaces of indent; because push and pop work on the head,
			// the last child pushed prints first.
			for (EclipseContext child : nextContext.getChildren()) {
				todoStack.push(new Object[] { nextIndent + "    ", child });
			}
		}
		return result;
	}
}
