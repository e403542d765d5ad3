package com.renvorio.pacs.data.shared.node;

/**
 * Counts the damaged files encountered by a data node.
 */
public interface IDataNodeErrorCounter {
	/**
	 * Implementations here reset to zero; the count is never negative, since it only goes up or is
	 * reset.
	 */
	void resetErrorCounter();
	void incrementErrorCounter();
	int getNumberOfDamagedFiles();
}
