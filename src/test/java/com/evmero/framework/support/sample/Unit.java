/*
 * Mapped superclass whose unique column is declared on the getter rather than the field, so
 * uniqueness checks must look at getters and superclasses to find code.
 */
package com.evmero.framework.support.sample;

import com.evmero.framework.support.AbstractModel;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Test superclass: a unique column declared on a getter that entities inherit.
 */
@MappedSuperclass
public abstract class Unit extends AbstractModel<String> {
	private static final long serialVersionUID = 1L;

	private String code;

	@Column(unique = true)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
