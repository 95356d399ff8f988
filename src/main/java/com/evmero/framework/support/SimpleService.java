package com.evmero.framework.support;

import java.io.Serializable;
import java.util.List;

/**
 * Basic CRUD contract for one entity type. addNew and update reject data whose id or unique values
 * clash with stored rows, signalled through BusinessException.
 */
public interface SimpleService<E, ID extends Serializable> {

	/**
	 * 新增，成功后返回新增的实体，发现数据有重复将抛出BusinessException.DATA_DUPLICATION
	 * 
	 * @param entity
	 * @return
	 */
	E addNew(E entity) throws Exception;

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
	E update(E entity, String... columns) throws Exception;

	/**
	 * 按ID删除
	 * 
	 * @param id
	 */
	void remove(ID id) throws Exception;

	/**
	 * 按Entity删除，要求必须是持久态
	 * 
	 * @param entity
	 */
	void remove(E entity) throws Exception;

	/**
	 * 按id查找，若无返回null
	 * 
	 * @param id
	 * @return
	 */
	E findOne(ID id);

	/**
	 * 查找所有记录，注意这个会一条条地写入内存与JVM内存无关，应该做分页，不宜使用此函数
	 * 
	 * @return
	 */
	List<E> findAll();
}
