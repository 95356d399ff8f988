/*
 * Spring Data factory bean that makes each repository it creates use JpaRepositoryPlusImpl as its
 * implementation, bound to the repository's entity type and the entity manager.
 */
package com.evmero.framework.factory;

import com.evmero.framework.support.AbstractModel;
import com.evmero.framework.support.JpaRepositoryPlus;
import com.evmero.framework.support.JpaRepositoryPlusImpl;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

public class JpaRepositoryPlusFactoryBean<T extends JpaRepository<S, ID>, S extends AbstractModel<ID>, ID extends Serializable> extends JpaRepositoryFactoryBean<T, S, ID> {

	/**
	 * Spring Data calls this to obtain the repository factory, and returning the nested factory is
	 * what swaps in the custom implementation.
	 */
	protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
		return new JpaRepositoryPlusFactory(entityManager);
	}
	
	private static class JpaRepositoryPlusFactory<T extends AbstractModel<ID>, ID extends Serializable> extends JpaRepositoryFactory {
		/**
		 * Kept because getTargetRepository needs it to build each implementation.
		 */
		private EntityManager entityManager;
		public JpaRepositoryPlusFactory(EntityManager entityManager) {
			super(entityManager);
			this.entityManager = entityManager;
		}
		/**
		 * Builds the backing implementation from the domain type in the metadata and the stored
		 * entity manager.
		 */
		protected Object getTargetRepository(RepositoryMetadata metadata) {
			return new JpaRepositoryPlusImpl(metadata.getDomainType(), entityManager);
		}

		/**
		 * Reports JpaRepositoryPlus as the base type of every repository this factory builds.
		 */
		protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
			return JpaRepositoryPlus.class;
		}
	}

}
