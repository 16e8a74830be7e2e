/*
 * Adds a list of children to the child node, so one node can act as both parent and child.
 */
package de.obvitix.common.trees;

import java.util.List;

public abstract class AbstractTreeParentNode<PARENTTYPE extends ITreeParentNode<?,?>,CHILDTYPE extends ITreeChildNode<?,?>> extends AbstractTreeChildNode<PARENTTYPE,CHILDTYPE> implements ITreeParentNode<PARENTTYPE,CHILDTYPE>
{
	/**
	 * Stays null until setChildren is called; isLeaf and hasChildren treat null like an empty
	 * list, while the interface's default hasChildren would throw on it.
	 */
	protected List<CHILDTYPE> children = null;
	
	public AbstractTreeParentNode()
	{
		this(null);
	}
	
	public AbstractTreeParentNode(PARENTTYPE parent)
	{
		super(parent);
	}
	
	@Override
	public List<CHILDTYPE> getChildren()
	{
		return this.children;
	}
	
	public void setChildren(List<CHILDTYPE> childs)
	{
		// Keeps the given list itself, so later changes to that list show up here.
		this.children = childs;
	}
	
	public boolean isLeaf()
	{
		if(this.children == null)
			return true;
		else
			return this.getChildren().size() == 0;
	}
	
	@Override
	public boolean hasChildren()
	{
		if((this.children == null) || (this.children.size() <= 0))
			return false;
		return true;
	}
}
