package com.evmero.framework.support;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Kanas的针对JpaRepository的扩展接口，业务代码一般应使用JpaRepositoryPlus的子接口，不能使用本接口直接申明<p/>
 * 本接口于其实现类{@link JpaRepositoryPlusImpl}为方便统一NamedQuery的执行而存在。<p/>
 * 
 */
@NoRepositoryBean
public interface JpaRepositoryPlus<E, ID extends Serializable> extends
		JpaRepository<E, ID> {

	/**
	 * 用于检查存在数据库中的有业务逻辑或模型(即使用了@Column注解并设置unique=true)约束的唯一检查属性，检查到一个即返回。
	 * @param entity 待检查的实体
	 * @return 已存在的数据库记录中发现的数据库或模型唯一约束中的数据库或模型属性名的集合。若出现多于一个，则只返回最先检查到的。
	 * @throws Exception
	 */
	Set<String> checkFirstDuplications(E entity) throws Exception;

	/**
	 * 用于检查存在数据库中的有业务逻辑或模型(即使用了@Column注解并设置unique=true)约束的属性。返回所有相关的唯一声明属性。
	 * @param entity 待检查的实体
	 * @return 已存在的数据库记录中发现的数据库或模型唯一约束中的数据库或模型属性名的集合
	 * @throws Exception
	 */
	Set<Set<String>> checkAllDuplications(E entity) throws Exception;

	/**
	 * 该方法会抓取实体中关联的关联关系。<p/>
	 * 届时会在该方法中调用标注了@FetchAtOnce的属性的getter方法
	 * @param e  传入的实体
	 * @return 传出的实体，该实体的子关联实体都被初始化了
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	E fetchAtOnce(E e) throws IllegalAccessException, InvocationTargetException;
	
	/**
	 * 查询级联删除限制<p/>
	 * 当前实体的属性有@OneToMany或@OneToOne，且既未设置orphanRemoval，也未设置REMOVE或ALL的CascadeType，
	 * 而该属性仍有关联数据时，指示非法，即不删除
	 * 该功能只用于检测非法，进一步的级联删除是由JPA提供适当方法完成
	 * @param e  传入的实体
	 * @return 出错属性名，若无错误返回null
	 */
	String fetchRestrictedRemoveCascade(E e);
	
	/**
	 * 当实体中有@CascadeOnRemove(OperationType.RESTRICT)时，返回相应属性名，否则返回null。<p/>
	 * @param e 待检查的实体
	 * @return 属性名，用于指出是哪个属性出发的错误，由第一个确定的错误属性上抛。若没有相关错误，返回null表示合法。
	 */
	String fetchCascadeRestrictOnRemove(E e);

	/**
	 * 当实体有被其它对象关联(单对多和单对一)时，且标注了非RESTRICT的@CascadeOnRemove，则通过此方法执行将其它实体的字段置为空
	 * @param e  传入的实体
	 */
	void executeCascadeSetNullOnRemove(E e);
	
	/**
	 * 查询业务实体是否添加了@RemovalDenied标注
	 * @param e  传入的实体
	 * @return 第一个返回true的@RemovalDenied方法所声明的异常，若无返回null
	 */
	String checkRemovalDenied(E e) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
	
	/**
	 * 按查询字符串查出符合条件的结果分页出来<p/>
	 * @param queryString
	 *            注意使用实际的持久对象名称（类名）而不是表名
	 * @param parasMap
	 * @param pageable
	 * @return
	 */
	Page<E> findPageByNamedParams(String queryString,
			Map<String, ?> parasMap, Pageable pageable);
	
	/**
	 * 按查询字符串以及只有一个参数的参数，查出符合条件的结果分页出来<p/>
	 * @param queryString 注意使用实际的持久对象名称（类名）而不是表名
	 * @param paramName 带：的参数名(不要带:)
	 * @param paramValue 参数值，可以是实体类型值
	 * @param pageable
	 * @return
	 */
	Page<E> findPageByOneParam(String queryString, String paramName, 
			Object paramValue, Pageable pageable);
	
	/**
	 * 按查询字符串以及只有一个参数的参数，执行更新或删除语句<p/>
	 * @param queryString 注意使用实际的持久对象名称（类名）而不是表名
	 * @param paramName 带：的参数名(不要带:)
	 * @param paramValue 参数值，可以是实体类型值
	 * @return 受影响的记录数
	 */
	Integer executeWithOneParam(String queryString, String paramName, 
			Object paramValue);
}
