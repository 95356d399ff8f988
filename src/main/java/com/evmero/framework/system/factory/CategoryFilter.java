package com.evmero.framework.system.factory;

/**
 * Category filter used to filter request.
 * 
 */
public interface CategoryFilter {
	
	/**
	 * Checks if the category should be performed.
	 * 
	 * @param category
	 *            the category to be checked
	 * @return true if the category should be performed, otherwise false
	 */
	public boolean filter(String category);
}
