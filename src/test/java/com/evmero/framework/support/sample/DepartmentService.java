/*
 * Binds SimpleServiceImpl to Department by supplying, through getRepository, the repository given
 * at construction.
 */
package com.evmero.framework.support.sample;

import com.evmero.framework.support.JpaRepositoryPlus;
import com.evmero.framework.support.SimpleServiceImpl;

public class DepartmentService extends SimpleServiceImpl<Department, String> {
	private final DepartmentRepository repository;

	public DepartmentService(DepartmentRepository repository) {
		this.repository = repository;
	}

	@Override
	public JpaRepositoryPlus<Department, String> getRepository() {
		return repository;
	}
}
