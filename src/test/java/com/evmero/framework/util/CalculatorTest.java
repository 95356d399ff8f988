/*
 * Halves round toward positive infinity: 2.5 becomes 3, -2.5 becomes -2, 0.125 at two places
 * becomes 0.13, with a delta of 0.
 */
package com.evmero.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorTest {

	@Test
	public void roundsHalfUpToTheGivenPlaces() {
		assertEquals(3.14, Calculator.round(3.14159, 2), 0);
		assertEquals(0.13, Calculator.round(0.125, 2), 0);
		assertEquals(3.0, Calculator.round(2.5, 0), 0);
		assertEquals(-2.0, Calculator.round(-2.5, 0), 0);
	}
}
