/*
 * Base tree node that only stores a parent reference; a null parent marks the node as a root.
 */
package de.obvitix.common.trees;

public abstract class AbstractTreeChildNode<PARENTTYPE extends ITreeParentNode<?,?>,CHILDTYPE extends ITreeChildNode<?,?>> implements ITreeChildNode<PARENTTYPE,CHILDTYPE>
{
	private PARENTTYPE parent = null;
	
	public AbstractTreeChildNode()
	{
		this(null);
	}
	
	public AbstractTreeChildNode(PARENTTYPE parent)
	{
		setParent(parent);
	}
	
	@Override
	public PARENTTYPE getParent()
	{
		return this.parent;
	}
	
	@Override
	public void setParent(PARENTTYPE parent)
	{
		// Only this reference changes; the parent's child list is not updated.
		this.parent = parent;
	}
	
	public boolean isRoot()
	{
		if(this.parent == null)
			return true;
		else
			return false;
	}
}
