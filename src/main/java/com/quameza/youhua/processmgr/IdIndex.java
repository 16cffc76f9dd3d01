/*
 * Gives an item a long id; ProcessItem returns its first pid.
 */
package com.quameza.youhua.processmgr;

public interface IdIndex {
	public long getId();
}
