/*
 * Climbs from the given context to its root and renders the whole context tree as indented text,
 * listing each context's local data and local context functions. A stack drives a depth-first
 * walk, where each entry pairs an indent string with a context and each child gets four more
 * spaces of indent. Every context reached is cast to EclipseContext.
 */
package de.obvitix.common.bundles;

import java.util.Map;
import java.util.Stack;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.internal.contexts.EclipseContext;

/**
 * Static class for printing EclipseContexts
 *
 */
public class EclipseContextPrinter {

	/**
	 * For printing mostly insignificant EclipseContext contents. Written with
	 * debugging in mind.
	 * 
	 * @param context <code>EclipseContext</code> to be printed
	 * @return Printed content of <code>EclipseContext</code>
	 */
	public static String toString(IEclipseContext context) {
		// Starting from the root means the same full tree prints whichever context is passed in.
		IEclipseContext rootContext = context;
		while (rootContext.getParent() != null) {
			rootContext = rootContext.getParent();
		}

		Stack<Object[]> todoStack = new Stack<Object[]>();
		todoStack.push(new Object[] { "", rootContext });
		String result = "";
		int numContext = 1;

		while (!todoStack.isEmpty()) {
			Object[] next = todoStack.pop();
			String nextIndent = (String) next[0];
			EclipseContext nextContext = (EclipseContext) next[1];

			String str = nextContext.toString();

			result += nextIndent + "|\n";
			result += nextIndent + numContext++ + ") EclipseContext: " + str + "\n";

			String indentBullet = nextIndent + "---- ";
			result += indentBullet + "local data:\n";

			// The counter runs on across both lists, so with two data entries the first context
			// function is numbered 3).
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

			// Children popped from the stack come out last-first, so siblings print in reverse of
			// the order getChildren returns them.
			for (EclipseContext child : nextContext.getChildren()) {
				todoStack.push(new Object[] { nextIndent + "    ", child });
			}
		}
		return result;
	}
}
