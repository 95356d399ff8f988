/*
 * Exercises JpaRepositoryPlus and SimpleServiceImpl against real mappings: duplicate checks built
 * from @Column(unique) and @UniqueConstraint, loading of @FetchAtOnce associations, the remove
 * rules read from @CascadeOnRemove and @RemovalDenied, paged JPQL with a count, bulk statements,
 * and the service's add, update and remove. Rows are written with the EntityManager directly, and
 * em.flush is called before any repository query that has to see them.
 */
package com.evmero.framework.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evmero.framework.business.BusinessException;
import com.evmero.framework.support.sample.Branch;
import com.evmero.framework.support.sample.BranchRepository;
import com.evmero.framework.support.sample.Department;
import com.evmero.framework.support.sample.DepartmentRepository;
import com.evmero.framework.support.sample.Employee;
import com.evmero.framework.support.sample.Project;
import com.evmero.framework.support.sample.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/**
 * The repository extension and SimpleServiceImpl as an application wires them: Spring XML,
 * Hibernate on H2 in memory, repositories from JpaRepositoryPlusFactoryBean. Each test runs in a
 * transaction that is rolled back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("jpa-context.xml")
@Transactional
public class JpaRepositoryPlusTest {

	@Autowired
	private DepartmentRepository repository;

	@Autowired
	private BranchRepository branches;

	@Autowired
	private SimpleService<Department, String> service;

	@PersistenceContext
	private EntityManager em;

	/**
	 * Persists without flushing; a test flushes before a query needs to see the row.
	 */
	private Department store(String id, String code, String name, String region) {
		Department d = new Department(id, code, name, region);
		em.persist(d);
		return d;
	}

	/** Flushes and empties the persistence context, then loads the department afresh. */
	private Department reload(Department d) {
		// Clearing makes the returned entity a new instance rather than the one passed in, and its
		// lazy collections start out unloaded.
		em.flush();
		em.clear();
		return em.find(Department.class, d.getId());
	}

	private static Set<String> names(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void repositoryIsBackedByThePlusImplementation() {
		store("d1", "C1", "Sales", "north");
		assertTrue(repository.exists("d1"));
		// A department with no related rows gives null: nothing restricts its removal.
		assertNull(repository.fetchRestrictedRemoveCascade(repository.findOne("d1")));
	}

	@Test
	public void checkFirstDuplicationsFindsAClashButNotTheRowItself() throws Exception {
		Department stored = store("d1", "C1", "Sales", "north");
		em.flush();

		// A different code and a different name and region pair give no clash, reported as null
		// rather than an empty set.
		assertNull(repository.checkFirstDuplications(new Department("d2", "C2", "Sales", "south")));
		// Code C1 is taken by d1, so the clash is the single unique column code.
		assertEquals(names("code"), repository.checkFirstDuplications(new Department("d2", "C1", "Other", "south")));
		// Sales in north matches d1 on both columns of the two-column constraint, so that
		// constraint comes back as one set holding both names.
		assertEquals(names("name", "region"),
				repository.checkFirstDuplications(new Department("d2", "C2", "Sales", "north")));
		// The stored row and a detached copy of it do not clash with themselves.
		assertNull(repository.checkFirstDuplications(stored));
		// Even a separate object with id d1 and the same values gives null, so matching a row with
		// the same id does not count as a clash.
		assertNull(repository.checkFirstDuplications(new Department("d1", "C1", "Sales", "north")));
	}

	@Test
	public void duplicationsAreFoundThroughInheritedGettersAndUnnamedColumns() throws Exception {
		em.persist(new Branch("b1", "B1", "Main", "Rome"));
		em.flush();

		// code is unique through the getter Branch inherits from Unit, and B1 is taken.
		assertEquals(names("code"), branches.checkFirstDuplications(new Branch("b2", "B1", "Other", "Oslo")));
		// title and city form the constraint although title's @Column has no name and city has no
		// @Column, so the clash is reported by field name.
		assertEquals(names("title", "city"), branches.checkFirstDuplications(new Branch("b2", "B2", "Main", "Rome")));
		// Only one of the two constraint columns matches, so there is no clash.
		assertNull(branches.checkFirstDuplications(new Branch("b2", "B2", "Main", "Oslo")));
	}

	@Test
	public void checkAllDuplicationsCollectsEveryClash() throws Exception {
		store("d1", "C1", "Sales", "north");
		store("d2", "C2", "Support", "south");
		em.flush();

		// C1 clashes with d1 on code and Support in south clashes with d2 on the pair, so one set
		// comes back per violated constraint.
		Set<Set<String>> clashes = repository.checkAllDuplications(new Department("d3", "C1", "Support", "south"));
		assertEquals(new HashSet<Set<String>>(Arrays.asList(names("code"), names("name", "region"))), clashes);
		// No clash gives null, not an empty set.
		assertNull(repository.checkAllDuplications(new Department("d3", "C3", "Support", "north")));
		// d1 checked with its own values gives null.
		assertNull(repository.checkAllDuplications(new Department("d1", "C1", "Sales", "north")));
	}

	@Test
	public void fetchAtOnceLoadsTheMarkedAssociations() throws Exception {
		Department d = store("d1", "C1", "Sales", "north");
		em.persist(new Employee("e1", d));
		d = reload(d);
		// After reload the employees collection is not yet loaded, which is the state fetchAtOnce
		// has to change.
		assertFalse(em.getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(d, "employees"));

		// fetchAtOnce hands back the same instance it was given, with its @FetchAtOnce collections
		// initialized.
		assertSame(d, repository.fetchAtOnce(d));
		assertTrue(em.getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(d, "employees"));
		// Once detached, the entity can still read employees only because the collection was
		// loaded beforehand.
		em.clear();
		assertEquals(1, d.getEmployees().size());
	}

	@Test
	public void removalIsRestrictedWhileRelatedRowsRemain() {
		Department d = store("d1", "C1", "Sales", "north");
		em.flush();
		// With no related rows neither remove check finds anything.
		assertNull(repository.fetchRestrictedRemoveCascade(d));
		assertNull(repository.fetchCascadeRestrictOnRemove(d));

		em.persist(new Employee("e1", d));
		em.persist(new Project("p1", d));
		em.flush();
		// employees has no remove cascade; projects is marked @CascadeOnRemove RESTRICT.
		assertEquals("employees", repository.fetchRestrictedRemoveCascade(d));
		assertEquals("projects", repository.fetchCascadeRestrictOnRemove(d));
	}

	@Test
	public void executeCascadeSetNullOnRemoveClearsTheBackReference() {
		Department d = store("d1", "C1", "Sales", "north");
		em.persist(new Room("r1", d));
		d = reload(d);

		// Sets department to null on each room of the SETNULL association instead of deleting the
		// rooms.
		repository.executeCascadeSetNullOnRemove(d);
		// Cleared so that find reads the column from the database rather than the cached Room.
		em.clear();
		assertNull(em.find(Room.class, "r1").getDepartment());
	}

	@Test
	public void checkRemovalDeniedReturnsTheDeclaredException() throws Exception {
		Department d = store("d1", "C1", "Sales", "north");
		// locked starts false, so the @RemovalDenied method returns false and no exception key is
		// given.
		assertNull(repository.checkRemovalDenied(d));
		d.setLocked(true);
		// The check reads the in-memory flag without a flush; once it is true the annotation's
		// exception string is returned.
		assertEquals("department.locked", repository.checkRemovalDenied(d));
	}

	@Test
	public void pageFindersCountThePageQueryAndStartAtPageZero() {
		store("d1", "C1", "Sales", "north");
		store("d2", "C2", "Support", "north");
		store("d3", "C3", "Stock", "north");
		store("d4", "C4", "Legal", "north");
		store("d5", "C5", "Sales", "south");
		em.flush();
		// Named parameter region, ordered by code descending, so the north rows come back as d4,
		// d3, d2, d1 and d5 is left out.
		String query = "select dep from Department dep where dep.region=:region order by dep.code desc";

		// Page 0 of size 2 holds the first two rows of that order; the total of 4 is counted from
		// the same query, not the whole table.
		Page<Department> first = repository.findPageByNamedParams(query,
				Collections.singletonMap("region", "north"), new PageRequest(0, 2));
		assertEquals(4, first.getTotalElements());
		assertEquals(Arrays.asList("d4", "d3"), ids(first.getContent()));

		// Page index 1 is the second page: rows three and four of the order.
		Page<Department> second = repository.findPageByOneParam(query, "region", "north", new PageRequest(1, 2));
		assertEquals(Arrays.asList("d2", "d1"), ids(second.getContent()));
		assertEquals(4, second.getTotalElements());
		// 4 rows at 2 per page make exactly 2 pages, so the second is the last.
		assertFalse(second.hasNext());

		// A null parameter name, value and page request fetch every row in one page whose total
		// equals its size.
		Page<Department> all = repository.findPageByOneParam("select d from Department d", null, null, null);
		assertEquals(5, all.getTotalElements());
		assertEquals(5, all.getContent().size());
	}

	/**
	 * Keeps the page's order so the assertions check ordering as well as membership.
	 */
	private static List<String> ids(List<Department> departments) {
		List<String> ids = new ArrayList<String>();
		for (Department d : departments) {
			ids.add(d.getId());
		}
		return ids;
	}

	@Test
	public void executeWithOneParamReturnsTheAffectedRows() {
		store("d1", "C1", "Sales", "north");
		store("d2", "C2", "Support", "north");
		store("d3", "C3", "Sales", "south");
		em.flush();

		// The bulk delete returns the number of rows it touched: the two north departments.
		assertEquals(Integer.valueOf(2),
				repository.executeWithOneParam("delete from Department d where d.region=:region", "region", "north"));
		// count confirms only d3 remains.
		assertEquals(1, repository.count());
	}

	@Test
	public void addNewRejectsATakenIdOrUniqueValue() throws Exception {
		// The flush puts d1 in the database so the later duplicate checks see it.
		service.addNew(new Department("d1", "C1", "Sales", "north"));
		em.flush();

		// Taken id d1 is rejected even though every unique value differs.
		assertAddNewRejected(new Department("d1", "C9", "Other", "west"));
		// Taken code C1.
		assertAddNewRejected(new Department("d2", "C1", "Other", "west"));
		// Taken name and region pair.
		assertAddNewRejected(new Department("d2", "C2", "Sales", "north"));
		// Same name in another region leaves the pair free, so this one is stored.
		service.addNew(new Department("d2", "C2", "Sales", "south"));
		assertEquals(2, service.findAll().size());
	}

	private void assertAddNewRejected(Department d) throws Exception {
		try {
			service.addNew(d);
			fail("added " + d.getId());
		} catch (BusinessException e) {
			// The service throws the shared instance, so identity comparison works.
			assertSame(BusinessException.DATA_DUPLICATION, e);
		}
	}

	@Test
	public void updateCopiesOnlyTheNamedColumns() throws Exception {
		store("d1", "C1", "Sales", "north");
		store("d2", "C2", "Support", "north");
		em.flush();

		Department changed = new Department("d1", "C7", "Marketing", "north");
		// Only the named property name is copied onto the stored row; code C7 is ignored and C1
		// stays.
		Department updated = service.update(changed, "name");
		assertEquals("Marketing", updated.getName());
		assertEquals("C1", updated.getCode());
		// Reloading confirms the change reached the database, not just the returned object.
		assertEquals("Marketing", reload(updated).getName());

		try {
			// An id with no stored row raises DATA_NOT_FOUND.
			service.update(new Department("d9", "C9", "Other", "west"), "name");
			fail("updated an unknown id");
		} catch (BusinessException e) {
			assertSame(BusinessException.DATA_NOT_FOUND, e);
		}
		try {
			// Copying code C2 onto d1 would clash with d2, so the update is refused with
			// DATA_DUPLICATION.
			service.update(new Department("d1", "C2", "Marketing", "north"), "code");
			fail("updated onto a taken code");
		} catch (BusinessException e) {
			assertSame(BusinessException.DATA_DUPLICATION, e);
		}
	}

	@Test
	public void removeByIdAndByEntity() throws Exception {
		store("d1", "C1", "Sales", "north");
		store("d2", "C2", "Support", "north");
		em.flush();

		// remove takes an id here.
		service.remove("d1");
		// findOne gives null for a removed id.
		assertNull(service.findOne("d1"));
		// remove also takes an entity loaded through the service.
		service.remove(service.findOne("d2"));
		assertTrue(service.findAll().isEmpty());
	}
}
