package de.obvitix.common.trees;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Objects;

public abstract class AbstractTreeIterationStrategy<PARENTTYPE extends ITreeParentNode<?,?>> implements ITreeIterationStrategy<PARENTTYPE>
{
	private final Deque<Iterator<PARENTTYPE>> iteratorStack;

	private boolean beforeFirst;

	/**
	 * Builds a stack of sibling iterators from the root level down to the start node, one for each
	 * node that has a parent.
	 */
	public AbstractTreeIterationStrategy(CTreePath<PARENTTYPE> initialPath)
	{
		Objects.requireNonNull(initialPath,"The argument 'initialPath' must not be null.");
		if(initialPath.isEmpty())
			throw new IllegalArgumentException("The 'initialPath' must not be empty.");

		iteratorStack = new ArrayDeque<>();
		// If the path consists only of a parentless node.
		if(initialPath.getPath().size() == 1 && initialPath.getPath().get(0).getParent() == null)
			// Only iterate through the children of that node.
			iteratorStack.add((Iterator<PARENTTYPE>) initialPath.getPath().get(0).getChildren().iterator());
		// Otherwise add, for every node on the path that has a parent,
		// an iterator over its siblings positioned at the node.
		else
		{
			for(PARENTTYPE node : initialPath.getPath())
			{
				ITreeParentNode<?,?> parent = node.getParent();
				if(parent != null)
				{
					// Uses equality lookup, so with duplicate equal siblings the first one wins. A
					// node missing from its parent's list gives -1, and listIterator throws.
					int index = parent.getChildren().indexOf(node);
					// The iterator is placed before the node, so its first next() returns the node
					// itself.
					iteratorStack.add((Iterator<PARENTTYPE>) parent.getChildren().listIterator(index));
				}
			}
		}

		// Marks that goToNextNode has not been called yet.
		beforeFirst = true;
	}

	public Deque<Iterator<PARENTTYPE>> getIteratorStack()
	{
		return iteratorStack;
	}

	public boolean isBeforeFirst()
	{
		return beforeFirst;
	}

	public void setBeforeFirst(boolean beforeFirst)
	{
		this.beforeFirst = beforeFirst;
	}
}
