/*
 * Repository for Department with String ids, injected into the tests and taken by
 * DepartmentService's constructor.
 */
package com.evmero.framework.support.sample;

import com.evmero.framework.support.JpaRepositoryPlus;

public interface DepartmentRepository extends JpaRepositoryPlus<Department, String> {
}
