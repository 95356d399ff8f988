/*
 * Signals a broken business rule through a few shared instances: callers compare by identity, as
 * the service tests do with assertSame, and the private constructor keeps any other instance from
 * being made.
 */
package com.evmero.framework.business;

/**
 * A checked exception for broken business rules, thrown as one of the shared instances below.
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	/** 数据重复：id或唯一属性与已有记录冲突 */
	public static final BusinessException DATA_DUPLICATION = new BusinessException("Data duplication");

	/** 数据不存在 */
	public static final BusinessException DATA_NOT_FOUND = new BusinessException("Data not found");

	private BusinessException(String message) {
		super(message);
	}
}
