/*
 * Adds access to a node's children on top of the parent link.
 */
package de.obvitix.common.trees;

import java.util.ArrayList;
import java.util.List;

public interface ITreeParentNode<PARENTTYPE extends ITreeParentNode<?,?>,CHILDTYPE extends ITreeChildNode<?,?>> extends ITreeChildNode<PARENTTYPE,CHILDTYPE>
{	
	default boolean hasChildren()
	{
		return !(getChildren().isEmpty());
	}
	
	List<CHILDTYPE> getChildren();
	
	default List<CHILDTYPE> getChildrenInNewList()
	{
		// Makes a shallow copy: changing the new list leaves the node's own list alone, but the
		// child objects are shared.
		return new ArrayList<>(getChildren());
	}
}
