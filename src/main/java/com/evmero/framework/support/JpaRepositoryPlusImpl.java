/*
 * Turns reflection over one entity class's annotations into JPQL strings at construction, then
 * runs those strings on demand against the entity or its property values. init takes the entity
 * name and fills the caches: getters for @FetchAtOnce fields, existence queries for unowned
 * OneToMany/OneToOne fields and for RESTRICT @CascadeOnRemove fields, set-null updates for the
 * other @CascadeOnRemove fields, @RemovalDenied methods, and unique-check queries keyed by sets of
 * property names. The public checks walk these caches and bind values through
 * findPageByNamedParams, findPageByOneParam or executeWithOneParam, and each of the two find
 * methods runs a derived count query before the page query. entityClass must be assigned before
 * init runs, as both constructors do.
 */
package com.evmero.framework.support;

import com.evmero.framework.persistence.CascadeOnRemove;
import com.evmero.framework.persistence.FetchAtOnce;
import com.evmero.framework.persistence.OperationType;
import com.evmero.framework.persistence.RemovalDenied;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

public class JpaRepositoryPlusImpl<E extends AbstractModel<ID>, ID extends Serializable>
		extends SimpleJpaRepository<E, ID> implements  JpaRepositoryPlus<E, ID> {
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	protected Class<E> entityClass;
	
	protected String entityName;
	
	protected boolean fetchAtOnce;
	
	private Set<String> uniqueProperties = new HashSet<String>();
	
	/**
	 * Key is the set of properties checked together; value is a select that binds each property to
	 * a parameter of the same name, e.g. {"code"} gives "select e from Item e where e.code=:code".
	 */
	private Map<Set<String>, String> uniqueQueries = new HashMap<Set<String>, String>();
	
	private List<Method> fetchAtOnceMethods = new ArrayList<Method>();
	
	/**
	 * Field name to a query that returns the entity only while that association still has rows.
	 */
	private Map<String, String> orphanRestrictMap = new HashMap<String, String>();
	
	private Map<String, String> cascadeRestrictOnRemove = new HashMap<String, String>();
	
	/**
	 * Update statements that clear the owning side of the other entity, each binding the removed
	 * entity as :entity.
	 */
	private List<String> cascadeSetNullOnRemove = new ArrayList<String>();
	
	private Map<Method, RemovalDenied> removalDeniedFilters = new HashMap<Method, RemovalDenied>();
	
	/**
	 * Used by the query helpers below; assigned in init, so every helper needs init to have run.
	 */
	private EntityManager entityManager;
	
    /**
     * Must be called after entityClass is set; every loader below reads entityClass and
     * entityName.
     */
    protected void init(EntityManager entityManager){
    	this.entityManager = entityManager;
    	Entity entityAnnotation = entityClass.getAnnotation(Entity.class);
    	// A non-empty @Entity name wins, e.g. @Entity(name="Item") gives "Item"; otherwise the
    	// fully qualified class name is used in all generated JPQL.
    	if(entityAnnotation != null && entityAnnotation.name() != null && !entityAnnotation.name().equals("")){
    		entityName = entityAnnotation.name();
    	}else{
    		entityName = entityClass.getName();
    	}
    	LoggerSupport.logDebug(logger, "Entity ", entityClass.getCanonicalName(), 
    			" was loaded with name '", entityName,  "' by Evmero JpaRepositoryPlus.");
    	
    	// Each loader needs entityName, so they follow the lookup above; loadCascadeOnRemove can
    	// throw IllegalArgumentException, which ends construction before the later loaders run.
    	loadFetchAtOnceMethods();
    	loadOrphanRestrictMap();
    	loadCascadeOnRemove();
    	loadRemovalDeniedFilters();
    	loadUniqueQuery();
	}
 
    /**
     * @param entityInformation 不能为null
     * @param em 不能为null
     */
	public JpaRepositoryPlusImpl(
			JpaEntityInformation<E, ?> entityInformation, EntityManager em) {
		super(entityInformation, em);
		// The entity type comes from the metadata, so init sees the same class the superclass
		// manages.
		entityClass = entityInformation.getJavaType();
		init(em);
	}
    
	/**
	 * Creates a new {@link SimpleJpaRepository} to manage objects of the given
	 * domain class.
	 * 
	 * @param domainClass
	 *            must not be {@literal null}.
	 */
	public JpaRepositoryPlusImpl(Class<E> domainClass,
			EntityManager em) {
		super(domainClass, em);
		entityClass = domainClass;
		init(em);
	}
	
	private void loadUniqueQuery(){
    	// Only the property set is cleared here; uniqueQueries is filled by the loops below.
    	uniqueProperties.clear();
    	//首先保存所有数据库的列名和field名的映射
    	Map<String, String> columns = new HashMap<String, String>();
    	
    	//找出域省字段定义
    	for(Field field : entityClass.getDeclaredFields()){
    		Column colAnnotation = field.getAnnotation(Column.class);
    		// Column names are lower-cased so @Table constraint names match regardless of case. The
    		// first mapping for a name wins. A field without @Column, or without a name in it, maps
    		// to the column of its own name.
    		String colName = colAnnotation == null || colAnnotation.name().equals("") ? field.getName() : colAnnotation.name();
    		if(!columns.containsKey(colName.toLowerCase())){
    			columns.put(colName.toLowerCase(), field.getName());
    		}
    		if(colAnnotation != null){
    			// Only a unique flag on the column makes a single-property check; a plain @Column
    			// just adds a column mapping.
    			if(colAnnotation.unique() && !uniqueProperties.contains(field.getName())){
    				uniqueProperties.add(field.getName());
    			}
    		}
    	}
    	
    	//找出域省字方法的定义
    	for(Method method : entityClass.getMethods()){
    		Column colAnnotation = method.getAnnotation(Column.class);
    		if(colAnnotation != null){
    			StringBuffer sb = new StringBuffer();
    			// The property name drops the first three characters and lower-cases the fourth,
    			// e.g. "getUserCode" gives "userCode"; a method name shorter than four characters
    			// makes charAt(3) throw.
    			sb.append(Character.toLowerCase(method.getName().charAt(3))).append(method.getName().substring(4));
    			String colName = colAnnotation.name().equals("") ? sb.toString() : colAnnotation.name();
    			// Fields run first, so a field mapping wins when a getter maps to the same
    			// lower-cased column.
    			if(!columns.containsKey(colName.toLowerCase())){
    				columns.put(colName.toLowerCase(), sb.toString());
    			}
    			if(colAnnotation.unique() && !uniqueProperties.contains(sb.toString())){
    				uniqueProperties.add(sb.toString());
    			}
    		}
    	}
    	
    	//为所有的域省唯一性映射设置唯一性查询
    	for(String up : uniqueProperties){
    		Set<String> uniCols = new HashSet<String>();
    		StringBuffer sb = new StringBuffer("");
    		// For up "code" and entity name "Item" this builds "select e from Item e where
    		// e.code=:code".
    		sb.append("select e from ").append(entityName).append(" e where e.").append(up).append("=:").append(up);
    		uniCols.add(up);
    		uniqueQueries.put(uniCols, sb.toString());
    	}
    	
    	//现在处理所有表的唯一性约束
    	Table table = entityClass.getAnnotation(Table.class);
    	// Without @Table only the single-property queries exist.
    	if(table == null){
    		return;
    	}
    		
		// Each @Table unique constraint becomes one query over all its columns. Its key is the set
		// of property names, so it replaces a single-property entry with the same set.
		for(UniqueConstraint constraint : table.uniqueConstraints()){
			Set<String> uniCols = new HashSet<String>();
			StringBuffer sb = new StringBuffer("");
			sb.append("select e from ").append(entityName).append(" e where (");
			int n = constraint.columnNames().length;
			for(int i = 0; i < n; i++){
				// Constraint column names are matched lower-cased against the mappings above and
				// turned into property names, e.g. {"org_id","CODE"} with orgId and code mapped
				// gives "select e from Item e where ( e.orgId=:orgId and  e.code=:code)".
				String c = columns.get(constraint.columnNames()[i].toLowerCase());
				uniCols.add(c);
				sb.append(" e.").append(c).append("=:").append(c);
				if(i < n - 1){
					sb.append(" and ");
				}
			}
			sb.append(")");
			// A constraint with no columns adds no entry.
			if(constraint.columnNames().length > 0){
				uniqueQueries.put(uniCols, sb.toString());
			}
		}
	}
	
	private void loadFetchAtOnceMethods(){
		Field[] fields = entityClass.getDeclaredFields();
		fetchAtOnce = false;
		for(Field field : fields){
			if (field.isAnnotationPresent(FetchAtOnce.class)) {
				try {
					// The getter name is "get" plus the field name capitalised, e.g. field "items"
					// needs public getItems(); getMethod finds public methods only.
					Method method = entityClass.getMethod("get" + field.getName().substring(0, 1).toUpperCase()
							+ field.getName().substring(1));
					fetchAtOnceMethods.add(method);
					fetchAtOnce = true;
				}catch (SecurityException e) {
					// A failure is logged with its stack trace and that field is skipped;
					// construction goes on.
					StringBuffer sb = new StringBuffer(
						"A SecurityException was occurred when tring to get a method by reflection. ")
						.append("Please low down your JVM security level or do not use FetchAtOnce annotation.")
						.append(e.toString()).append("\n");
					for (StackTraceElement ste : e.getStackTrace()) {
						sb.append("\tat ").append(ste).append("\n");
					}
					if (logger != null) {
						logger.error(sb.toString());
					} else {
						System.out
								.println("A SecurityException was occurred when tring to get a method by reflection. "
										+ "Please low down your JVM security level or do not use FetchAtOnce annotation.");
						e.printStackTrace();
					}
				}catch (NoSuchMethodException e){
					// Reached when no public getter of the expected name exists, e.g. a boolean
					// field with only an "is" getter.
					StringBuffer sb = new StringBuffer(
						"Kanasframework can not find the getter method for property \"")
						.append(field.getName()).append("\" on class \"").append(entityName).append("\"")
						.append(e.toString()).append("\n");
					for (StackTraceElement ste : e.getStackTrace()) {
						sb.append("\tat ").append(ste).append("\n");
					}
					if (logger != null) {
						logger.error(sb.toString());
					} else {
						System.out
								.println("Kanasframework can not find the getter method for property \""
										+ field.getName()
										+ " on class \""
										+ entityName  + "\"");
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void loadOrphanRestrictMap(){
		Field[] fields = entityClass.getDeclaredFields();
		for(Field field : fields){
			boolean removeOrphan = false;
			boolean flag = false;
			
			//与操作类型无关
			StringBuffer query = new StringBuffer();
			// OneToMany is checked first; OneToOne is only looked at when the field has no
			// OneToMany.
			Annotation annotation = field.getAnnotation(OneToMany.class);
			if(annotation != null){				
				for(CascadeType cascadeType : ((OneToMany) annotation).cascade()){
					if(CascadeType.ALL.equals(cascadeType) || CascadeType.REMOVE.equals(cascadeType)){
						removeOrphan = true;
					}
				}
				// A field is restricted only when removing the owner would neither cascade nor
				// orphan-remove its children: no orphanRemoval and no ALL or REMOVE cascade.
				if(!((OneToMany) annotation).orphanRemoval() && !removeOrphan){
					flag = true;
				}
			}else{
				annotation = field.getAnnotation(OneToOne.class);
				if(annotation != null){
					for(CascadeType cascadeType : ((OneToOne) annotation).cascade()){
						if(CascadeType.ALL.equals(cascadeType) || CascadeType.REMOVE.equals(cascadeType)){
							removeOrphan = true;
						}
					}
					if(!((OneToOne) annotation).orphanRemoval() && !removeOrphan){
						flag = true;
					}
				}
			}
			
			if(flag){
				// For field "children" this gives "select e from Item e where e=:entity and exists
				// (select 1 from e.children)", which returns a row only while the bound entity
				// still has children.
				query.append("select e from ").append(entityName).append(" e where e=:entity and exists (select 1 from e.")
					.append(field.getName()).append(")");
				orphanRestrictMap.put(field.getName(), query.toString());
			}
		}
	}

	private void loadCascadeOnRemove(){
		Field[] fields = entityClass.getDeclaredFields();
		String mappedBy = null;
		String referEntity = null;
		
		for(Field field : fields){
			// Reset per field so one field's mappedBy never carries over to the next.
			mappedBy = null;
			referEntity = null;
			Annotation annotation = field.getAnnotation(OneToMany.class);
			if(annotation != null){
				mappedBy = ((OneToMany) annotation).mappedBy();
			}else{
				annotation = field.getAnnotation(OneToOne.class);
				if(annotation != null){
					mappedBy = ((OneToOne) annotation).mappedBy();
				}
			}
			annotation = field.getAnnotation(CascadeOnRemove.class);
			if(annotation != null){
				// Only the set-null update needs a mappedBy, whose default is empty.
				if(mappedBy == null || mappedBy.equals("") && !OperationType.RESTRICT.equals(((CascadeOnRemove)annotation).operation())){
					// Reached when the field has neither association annotation, whatever the
					// operation, or when a non-RESTRICT operation has an empty mappedBy.
					throw new IllegalArgumentException("A persistence annotation was required: OneToOne" +
							" or OneToMany. Or a mappedBy property was required.");
				}
				if(OperationType.RESTRICT.equals(((CascadeOnRemove)annotation).operation())){
					StringBuffer query = new StringBuffer();
					query.append("select e from ").append(entityName).append(" e where e=:entity and exists (select 1 from e.")
						.append(field.getName()).append(")");
					cascadeRestrictOnRemove.put(field.getName(), query.toString());
				}else{
					StringBuffer query = new StringBuffer();
					// A collection field must have a parameterized declared type: List<Order>
					// gives Order's class name, while a raw collection type fails the
					// ParameterizedType cast.
					if(Collection.class.isAssignableFrom(field.getType())){
						ParameterizedType genericSuperclass = 
							(ParameterizedType) field.getGenericType();
						Class<?> genericClass = (Class<?>)genericSuperclass.getActualTypeArguments()[0];
						referEntity = genericClass.getName();
					}else{
						referEntity = field.getType().getName();
					}
					// For Order with mappedBy "customer" this gives "update com.example.Order re
					// set re.customer=null where re.customer=:entity", using the class name rather
					// than any @Entity name.
					query.append("update ").append(referEntity).append(" re set re.").append(mappedBy)
						.append("=null where re.").append(mappedBy).append("=:entity");
					cascadeSetNullOnRemove.add(query.toString());
				}
			}
		}
	}
	
	private void loadRemovalDeniedFilters(){
		// getDeclaredMethods sees only methods declared on the entity class itself, private ones
		// included, which is why setAccessible is needed.
		Method[] mthds = entityClass.getDeclaredMethods();
		for(Method method : mthds){
			RemovalDenied rd = method.getAnnotation(RemovalDenied.class);
			if(rd != null){
				method.setAccessible(true);
				removalDeniedFilters.put(method, rd);
			}
		}
	}

	protected Class<E> getEntityClass() {
		return entityClass;
	}
	
	/**
	 *检查数据库中是否有其它记录的数据库或模型的唯一属性冲突，有则返回真实名称
	 */
	public Set<String> checkFirstDuplications(E entity) throws Exception {
		// null, not an empty set, means no conflict; callers test the result against null.
		if(uniqueQueries.isEmpty()){
			return null;
		}
		for(Set<String> uniqueColumns : uniqueQueries.keySet()){
			Map<String, Object> params = new HashMap<String, Object>();
			for(String property : uniqueColumns){
				StringBuffer sb = new StringBuffer("get");
    			sb.append(Character.toUpperCase(property.charAt(0))).append(property.substring(1));
    			// The value is read through the entity's public getter, an inherited one included.
    			Method method = entityClass.getMethod(sb.toString());
    			params.put(property, method.invoke(entity));
			}
			// A null Pageable fetches every matching row; a row counts as a conflict only when it
			// is not equal to the given entity, so its own stored row is skipped when equals
			// matches it.
			Page<E> entities = findPageByNamedParams(uniqueQueries.get(uniqueColumns), params, null);
			for(E found : entities.getContent()){
				if(!found.equals(entity)){
					return uniqueColumns;
				}
			}
		}
		return null;
	}
	
	/**
	 *检查数据库中是否有其它记录的数据库或模型的唯一属性冲突，有则返回真实名称
	 */
	public Set<Set<String>> checkAllDuplications(E entity) throws Exception {
		Set<Set<String>> allUni = new HashSet<Set<String>>();
		// Returns null both when no queries exist and when nothing conflicts, never an empty set.
		if(uniqueQueries.isEmpty()){
			return null;
		}
		for(Set<String> uniqueColumns : uniqueQueries.keySet()){
			Map<String, Object> params = new HashMap<String, Object>();
			for(String property : uniqueColumns){
				StringBuffer sb = new StringBuffer("get");
    			sb.append(Character.toUpperCase(property.charAt(0))).append(property.substring(1));
    			Method method = entityClass.getMethod(sb.toString());
    			params.put(property, method.invoke(entity));
			}
			Page<E> entities = findPageByNamedParams(uniqueQueries.get(uniqueColumns), params, null);
			for(E found : entities.getContent()){
				if(!found.equals(entity)){
					// A key with several conflicting rows is added once, as allUni is a set.
					allUni.add(uniqueColumns);
				}
			}
		}
		if(allUni.size() > 0){
			return allUni;
		}else{
			return null;
		}
	}
	
	public E fetchAtOnce(E entity) throws IllegalAccessException,
			InvocationTargetException {
		for (Method method : fetchAtOnceMethods) {
			// The getter result is touched with toString only for its side effect, which for a
			// lazily loaded association makes the JPA provider load it while the entity is still
			// managed; the string is discarded.
			Object value = method.invoke(entity);
			if (value != null) {
				value.toString();
			}
		}
		return entity;
	}
	
	public String fetchRestrictedRemoveCascade(E entity) {
		// Returns the first field name, in HashMap order, whose association still has rows, or
		// null when all are empty.
		for(String key : orphanRestrictMap.keySet()){
			List<E> entities = findPageByOneParam(orphanRestrictMap.get(key), "entity", entity, null).getContent();
			if(!entities.isEmpty()){
				return key;
			}
		}
		return null;
	}

	/**
	 * 查询业务实体是否有@CascadeOnRemove(OperationType.RESTRICT)
	 */
	public String fetchCascadeRestrictOnRemove(E entity) {	
		for(String key : cascadeRestrictOnRemove.keySet()){
			List<E> entities = findPageByOneParam(cascadeRestrictOnRemove.get(key),
				"entity", entity, null).getContent();
			if(!entities.isEmpty()){
				return key;
			}
		}
		return null;
	}

	public void executeCascadeSetNullOnRemove(E entity) {
		// Each update needs an active transaction, as JPA's executeUpdate requires one.
		for(String query : cascadeSetNullOnRemove){
			executeWithOneParam(query, "entity", entity);
		}
	}
	
	public String checkRemovalDenied(E entity) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Each method is invoked without arguments; only a Boolean TRUE result counts, so false,
		// null or a non-Boolean result lets the loop go on.
		for(Method method : removalDeniedFilters.keySet()){
			Object value = method.invoke(entity);
			if(Boolean.TRUE.equals(value)){
				return removalDeniedFilters.get(method).exception();
			}
		}
		return null;
	}
	
	public Page<E> findPageByNamedParams(String queryString, Map<String, ?> parasMap, Pageable pageable) {
		// A count query derived from the page query runs first, both bound with the same
		// parameters, and the count becomes the page total.
		Query q = entityManager.createQuery(toCountQuery(queryString));
		if(parasMap != null){
			for(String key : parasMap.keySet()){
				q.setParameter(key, parasMap.get(key));
			}
		}
		// The count is read through toString, so any numeric type the provider returns parses.
		Long total = Long.parseLong(q.getSingleResult().toString());
		q = entityManager.createQuery(queryString, entityClass);
		if (pageable != null) {	
			// Page number is 0-based, as Pageable has it: page 0 with size 20 starts at row 0, and
			// page 1 at row 20.
			q.setFirstResult(pageable.getOffset());
			q.setMaxResults(pageable.getPageSize());
		}
		if(parasMap != null){
			for(String key : parasMap.keySet()){
				q.setParameter(key, parasMap.get(key));
			}
		}
		// With a null Pageable all rows are returned, and the page total is still the counted
		// value.
		return new PageImpl<E>(q.getResultList(), pageable, total);
	}
	
	public Page<E> findPageByOneParam(String queryString, String paramName, 
			Object paramValue, Pageable pageable) {
		// Same two-step count and page flow as findPageByNamedParams with one optional parameter;
		// a null paramName binds nothing.
		Query q = entityManager.createQuery(toCountQuery(queryString));
		if(paramName != null){
			q.setParameter(paramName, paramValue);
		}
		Long total = Long.parseLong(q.getSingleResult().toString());
		q = entityManager.createQuery(queryString, entityClass);
		if (pageable != null) {	
			q.setFirstResult(pageable.getOffset());
			q.setMaxResults(pageable.getPageSize());
		}
		if(paramName != null){
			q.setParameter(paramName, paramValue);
		}
		return new PageImpl<E>(q.getResultList(), pageable, total);
	}
	
	/**
	 * "select e from X e where e.a=:a order by e.b" gives "select count(e) from X e where
	 * e.a=:a": the selected alias is counted, whatever its name, and a trailing order by is
	 * dropped, since databases such as H2 and PostgreSQL refuse an ordered count.
	 */
	private static String toCountQuery(String queryString) {
		// A query not starting with "select <alias> from" is left unrewritten; the (?is) flags let
		// order by span lines and match in any case.
		return queryString.replaceFirst("(?i)^\\s*select\\s+(\\w+)\\s+from\\b", "select count($1) from")
				.replaceFirst("(?is)\\s+order\\s+by\\s.*$", "");
	}

	public Integer executeWithOneParam(String queryString, String paramName,
			Object paramValue) {
		// No count step here; the result is the number of rows the statement changed.
		Query q = entityManager.createQuery(queryString);
		q.setParameter(paramName, paramValue);
		return q.executeUpdate();
	}
}
