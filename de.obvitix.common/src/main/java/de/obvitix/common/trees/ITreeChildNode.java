/*
 * Contract for a tree node that can read and replace its parent.
 */
package de.obvitix.common.trees;

public interface ITreeChildNode<PARENTTYPE extends ITreeParentNode<?,?>,CHILDTYPE extends ITreeChildNode<?,?>>
{
	PARENTTYPE getParent();
	
	void setParent(PARENTTYPE parent);
}
