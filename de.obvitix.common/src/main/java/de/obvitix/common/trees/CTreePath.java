package de.obvitix.common.trees;

import java.util.LinkedList;
import java.util.List;

public class CTreePath<T extends ITreeChildNode<?,?>>
{
	private final LinkedList<T> segments = new LinkedList<>();

	/**
	 * Creates the path from the root node down to the specified start node. The root node is the head of the path.
	 *
	 * @param startNode not null
	 */
	public CTreePath(T startNode)
	{
		// A null start node throws at getParent.
		segments.add(startNode);
		// Add parent path.
		T node = startNode;
		while(node.getParent() != null)
		{
			node = (T) node.getParent();
			// Each parent is put at the head, so the path runs from root to startNode and is never
			// empty.
			segments.add(0,node);
		}
	}

	public List<T> getPath()
	{
		// The live list, not a copy.
		return segments;
	}

	public boolean isEmpty()
	{
		return segments.size() == 0;
	}
}
