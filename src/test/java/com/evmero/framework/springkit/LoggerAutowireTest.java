/*
 * Loads logger-autowire.xml from this package and checks that both Loogger fields of a Child, its
 * own and the one inherited from Parent, get a logger named after Child before init runs.
 */
package com.evmero.framework.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmero.framework.springkit.annotation.Loogger;

import org.junit.Test;
import org.slf4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * An application's Spring XML that declares the logger-autowire element.
 */
public class LoggerAutowireTest {

	public static class Parent {
		@Loogger
		protected Logger inherited;
	}

	public static class Child extends Parent {
		@Loogger
		private Logger own;

		private boolean setBeforeInit;

		public void init() {
			// True only if both loggers were already set when init was called.
			setBeforeInit = own != null && inherited != null;
		}
	}

	@Test
	public void looggerFieldsGetTheLoggerOfTheBeansClass() {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("logger-autowire.xml", getClass());
		try {
			Child child = ctx.getBean(Child.class);
			assertEquals(Child.class.getName(), child.own.getName());
			// The inherited field is named after the runtime class Child, not Parent.
			assertEquals(Child.class.getName(), child.inherited.getName());
			assertTrue(child.setBeforeInit);
		} finally {
			// Closed in finally so the context is released even when an assertion fails.
			ctx.close();
		}
	}
}
