package de.obvitix.common.trees;

import java.util.Optional;

public interface ITreeIterationStrategy<PARENTTYPE extends ITreeParentNode<?,?>>
{
	/**
	 * @return the next node, or an empty instance if there is none.
	 */
	Optional<PARENTTYPE> goToNextNode();
}
