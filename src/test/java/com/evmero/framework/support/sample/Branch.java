/*
 * Test entity that inherits code and its unique column from Unit and adds a constraint over title
 * and city, where title's @Column has no name and city has no @Column, so the constraint refers to
 * default column names.
 */
package com.evmero.framework.support.sample;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Test entity: an inherited unique getter, and a unique constraint over a column whose @Column
 * has no name and one that has no @Column.
 */
@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "title", "city" }))
public class Branch extends Unit {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	@Column
	private String title;

	private String city;

	public Branch() {
	}

	// code goes through the inherited setter because Unit's field is private.
	public Branch(String id, String code, String title, String city) {
		this.id = id;
		setCode(code);
		this.title = title;
		this.city = city;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCity() {
		return city;
	}
}
