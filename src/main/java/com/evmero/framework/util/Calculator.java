package com.evmero.framework.util;

/**
 * Calculator
 * 
 */
public class Calculator {

	private Calculator() {

	}

	/**
	 * Rounds a double value
	 * 
	 * @param source
	 *            the source data
	 * @param precision
	 *            precision
	 * @return the value rounded to the given number of decimal places
	 */
	public static double round(double source, int precision) {
		// For example, round(3.14159, 2) scales to 314.159, rounds to 314 and returns 3.14.
		double digits = Math.pow(10, precision);
		return Math.round(source * digits) / digits;
	}
}
