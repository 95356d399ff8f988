/*
 * Gives the repository tests one association per remove rule: employees is loaded by fetchAtOnce
 * and blocks removal, projects is reported as restricting removal, and rooms are detached by
 * SETNULL. The locked flag feeds the private @RemovalDenied method, whose exception key
 * checkRemovalDenied returns.
 */
package com.evmero.framework.support.sample;

import com.evmero.framework.persistence.CascadeOnRemove;
import com.evmero.framework.persistence.FetchAtOnce;
import com.evmero.framework.persistence.OperationType;
import com.evmero.framework.persistence.RemovalDenied;
import com.evmero.framework.support.AbstractModel;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Test entity: a unique column, a two-column unique constraint and one association of each kind
 * that JpaRepositoryPlusImpl reads.
 */
@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "name", "region" }))
public class Department extends AbstractModel<String> {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	// Unique on its own, so a clash on it is reported as the single name code.
	@Column(name = "code", unique = true)
	private String code;

	@Column(name = "name")
	private String name;

	@Column(name = "region")
	private String region;

	// Starts false; only setLocked changes it, and removalDenied reads it.
	private boolean locked;

	/** No remove cascade: removal is restricted while employees remain. */
	@FetchAtOnce
	@OneToMany(mappedBy = "department")
	private List<Employee> employees;

	// Marked RESTRICT even though JPA cascades removal here, so the repository reports projects as
	// blocking removal while any remain.
	@CascadeOnRemove(operation = OperationType.RESTRICT)
	@OneToMany(mappedBy = "department", cascade = CascadeType.REMOVE)
	private List<Project> projects;

	// SETNULL: removal through the repository clears each room's department instead of deleting
	// the rooms.
	@CascadeOnRemove(operation = OperationType.SETNULL)
	@OneToMany(mappedBy = "department")
	private List<Room> rooms;

	public Department() {
	}

	public Department(String id, String code, String name, String region) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.region = region;
	}

	// Private, so the repository reaches it by reflection through the annotation; returning true
	// makes checkRemovalDenied return department.locked.
	@RemovalDenied(exception = "department.locked")
	private boolean removalDenied() {
		return locked;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public List<Employee> getEmployees() {
		return employees;
	}
}
