/*
 * Puts UI component settings on a type, kept at runtime so they can be read by reflection. Every
 * text attribute defaults to an empty string. Every numeric attribute defaults to -1 except x and
 * y (0) and minColumnWidth (25).
 */
package com.evmero.framework.ui.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI component definition
 * 
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UIComponent {

	String title() default "";

	String id() default "";

	String objectId() default "";

	String iconCls() default "";

	boolean frame() default false;

	int x() default 0;

	int y() default 0;

	boolean autoHeight() default false;

	/**
	 * Width and height are floats, unlike the other sizes, which are ints, so fractional values
	 * can be given here.
	 */
	float width() default -1;

	float height() default -1;

	/**
	 * The one numeric default that is positive, so a column width floor applies even when unset.
	 */
	int minColumnWidth() default 25;

	int columnWidth() default -1;
	
	boolean columnSortable() default false;

	String autoExpandColumn() default "";

	int autoExpandMax() default -1;

	int autoExpandMin() default -1;

	String style() default "";

	boolean loadMask() default false;

	int clicksToEdit() default -1;

	int maxHeight() default -1;

	String ddGroup() default "";

	String ddText() default "";

	/**
	 * This flag, the next two, trackMouseOver and deferRowRender default to true; every other
	 * boolean here defaults to false.
	 */
	boolean enableColumnMove() default true;

	boolean enableColumnResize() default true;

	boolean enableHdMenu() default true;

	boolean autoEncode() default false;

	boolean disableSelection() default false;

	boolean enableDragDrop() default false;

	boolean stripeRows() default false;

	boolean columnLines() default false;

	boolean hideHeaders() default false;

	boolean trackMouseOver() default true;

	boolean forceValidation() default false;

	boolean deferRowRender() default true;

	String readStore() default "";
}
