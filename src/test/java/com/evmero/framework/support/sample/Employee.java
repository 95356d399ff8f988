/*
 * Many side of Department.employees: its department field is the side mappedBy names, so
 * persisting an employee with a department is what links the two.
 */
package com.evmero.framework.support.sample;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Test entity on the many side of a Department association.
 */
@Entity
public class Employee {
	@Id
	private String id;

	@ManyToOne
	private Department department;

	public Employee() {
	}

	public Employee(String id, Department department) {
		this.id = id;
		this.department = department;
	}

	public Department getDepartment() {
		return department;
	}
}
