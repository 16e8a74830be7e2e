/*
 * Builds a small tree (root with children a and b, and b with b1 and b2) and checks CTreePath and
 * the iterator stack that AbstractTreeIterationStrategy sets up. The path lists the nodes from the
 * root to the target. The stack holds, from the root down, an iterator over each path node's
 * children whose next call returns the following path node; for a root alone it holds one iterator
 * over the root's children from the first.
 */
package de.obvitix.common.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class TreesTest {

	static class Node extends AbstractTreeParentNode<Node, Node> {
		Node(Node parent) {
			super(parent);
			// Each node adds itself to its parent's child list, so building the fields in order
			// gives every parent its children in declaration order.
			children = new ArrayList<>();
			if (parent != null)
				parent.children.add(this);
		}
	}

	static class Strategy extends AbstractTreeIterationStrategy<Node> {
		Strategy(CTreePath<Node> path) {
			super(path);
		}

		@Override
		public Optional<Node> goToNextNode() {
			// This strategy never moves, so the tests see only the state the constructor sets up.
			return Optional.empty();
		}
	}

	final Node root = new Node(null), a = new Node(root), b = new Node(root), b1 = new Node(b), b2 = new Node(b);

	@Test
	void pathRunsFromRootToNode() {
		assertEquals(List.of(root, b, b1), new CTreePath<>(b1).getPath());
		assertEquals(List.of(root), new CTreePath<>(root).getPath());
	}

	@Test
	void iteratorStackHoldsSiblingIteratorsAtThePath() {
		Deque<Iterator<Node>> stack = new Strategy(new CTreePath<>(b1)).getIteratorStack();
		assertEquals(2, stack.size());
		Iterator<Node> rootLevel = stack.getFirst();
		assertSame(b, rootLevel.next());
		assertFalse(rootLevel.hasNext());
		Iterator<Node> startLevel = stack.getLast();
		assertSame(b1, startLevel.next());
		assertSame(b2, startLevel.next());

		// a root alone: its children from the first
		stack = new Strategy(new CTreePath<>(root)).getIteratorStack();
		assertEquals(1, stack.size());
		assertSame(a, stack.getFirst().next());
		// A null path is rejected with a NullPointerException rather than producing an empty
		// stack.
		assertThrows(NullPointerException.class, () -> new Strategy(null));
	}
}
