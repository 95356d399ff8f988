/*
 * Base CRUD service: a subclass supplies the repository through getRepository and each public
 * method is transactional and delegates to it. addNew and update first reject conflicts found by
 * the repository's unique-property queries, throwing the shared BusinessException constants.
 * update either copies the named properties onto the stored row or saves the given entity as a
 * whole.
 */
package com.evmero.framework.support;

import com.evmero.framework.business.BusinessException;
import com.evmero.framework.util.IteratorUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public abstract class SimpleServiceImpl<E extends AbstractModel<ID>, ID extends Serializable>
		implements SimpleService<E, ID> {

	public abstract JpaRepositoryPlus<E, ID> getRepository();

	protected Set<String> checkDuplications(E entity) throws Exception {
		// A non-null set means some other stored row already holds the same unique values; addNew
		// and update both throw on it.
		return getRepository().checkFirstDuplications(entity);
	}

	/**
	 * 新增，成功后返回新增的实体，发现数据有重复将抛出BusinessException.DATA_DUPLICATION
	 * 
	 * @param entity
	 * @return
	 */
	@Transactional
	public E addNew(E entity) throws Exception {
		// An id already present is rejected before any unique-property check runs.
		if (getRepository().exists(entity.getId())) {
			throw BusinessException.DATA_DUPLICATION;
		}

		if (checkDuplications(entity) != null) {
			throw BusinessException.DATA_DUPLICATION;
		}

		getRepository().save(entity);
		return entity;
	}

	/**
	 * 更新，成功后返回修改的实体
	 * 
	 * @param entity
	 *            要更新的实体，可以为分离态
	 * @param columns
	 *            要更新的列名字，字段变化一样更新，对于集合这样的复杂对象，请用finder先取出，修改属性后，再做这个方法，
	 *            或直接修改数据后调用merge,同时，这个要一样的
	 *            managed/detached对象上操作，在本方法中进行新数据/原数据的复制 由于数据重复检查
	 *            ，会要求重复属性检查一定要加上，否则你不会知道这个属性已重复
	 * @return
	 */
	@Transactional
	public E update(E entity, String... columns) throws Exception {

		E existing = getRepository().findOne(entity.getId());

		if (null == existing) {
			throw BusinessException.DATA_NOT_FOUND;
		}
		// The entity's own stored row is not a conflict, as the repository skips rows equal to it.
		if (checkDuplications(entity) != null) {
			throw BusinessException.DATA_DUPLICATION;
		}

		// Called with no column names, columns is an empty array, not null, so nothing is copied
		// and existing is saved as loaded; the else branch runs only for an explicit null.
		if (null != columns) {
			for (String column : columns) {
				// Each name must be a field declared on the entity's own class, with public getX
				// and setX(type) methods, e.g. "name" uses getName and setName(String).
				Field field = entity.getClass().getDeclaredField(column);
				column = StringUtils.capitalize(column);
				Method get = entity.getClass().getMethod("get" + column);
				Method set = entity.getClass().getMethod("set" + column,
						field.getType());
				set.invoke(existing, get.invoke(entity));
			}
			getRepository().save(existing);

		} else {
			getRepository().save(entity);
		}

		// The loaded instance is returned in both branches.
		return existing;
	}

	/**
	 * 按ID删除
	 * 
	 * @param id
	 */
	@Transactional
	public void remove(ID id) throws Exception {
		getRepository().delete(id);
	}

	/**
	 * 按Entity删除，要求必须是持久态
	 * 
	 * @param entity
	 */
	@Transactional
	public void remove(E entity) throws Exception {
		getRepository().delete(entity);
	}

	/**
	 * 按id查找，若无返回null
	 * 
	 * @param id
	 * @return
	 */
	@Transactional
	public E findOne(ID id) {
		return getRepository().findOne(id);
	}

	/**
	 * 查找所有记录，注意这个会一条条地写入内存与JVM内存无关，应该做分页，不宜使用此函数
	 * 
	 * @return
	 */
	@Transactional
	public List<E> findAll() {
		return IteratorUtils.asList(getRepository().findAll());
	}

}
