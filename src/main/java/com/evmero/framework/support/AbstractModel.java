/*
 * Keeps equals and hashCode in step by basing both on getId, so a subclass only has to supply the
 * id.
 */
package com.evmero.framework.support;

import java.io.Serializable;

/**
 * Serializable base of the framework's models and of the entities handed to
 * {@link JpaRepositoryPlusImpl} and {@link SimpleServiceImpl}. Two models are equal when they are
 * of the same class and carry the same id, so a detached copy equals its stored row; a model
 * without an id equals only itself.
 */
public abstract class AbstractModel<ID extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract ID getId();

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class check means a subclass instance never equals a parent-typed model with
		// the same id; an id-less model reaches this line and is equal only through the identity
		// check above.
		if (obj == null || getClass() != obj.getClass() || getId() == null) {
			return false;
		}
		return getId().equals(((AbstractModel<?>) obj).getId());
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when there is no id, matching equals; assigning an id
		// later changes the hash.
		return getId() == null ? super.hashCode() : getId().hashCode();
	}
}
