/*
 * Bean post-processor that, before a bean's init method runs, fills every field annotated with
 * Loogger, including fields declared in superclasses, with an slf4j Logger; the
 * after-initialization hook hands the bean back unchanged.
 */
package com.evmero.framework.springkit;

import com.evmero.framework.springkit.annotation.Loogger;

import java.lang.reflect.Field;

import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * 由<code>logger-autowire</code>注册的单例：在bean的初始化方法执行之前，将其（包括父类中）标注了
 * {@link Loogger}的域设置为该bean所属类的slf4j Logger。
 * 
 */
public class LoggerHelper implements BeanPostProcessor {

	public Object postProcessBeforeInitialization(final Object bean, String beanName) throws BeansException {
		ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
			public void doWith(Field field) throws IllegalAccessException {
				// Needed for private fields: without it field.set throws IllegalAccessException.
				ReflectionUtils.makeAccessible(field);
				// The logger is named after the bean's runtime class, not the declaring class, so
				// an inherited field gets the subclass's logger.
				field.set(bean, LoggerFactory.getLogger(bean.getClass()));
			}
		}, new ReflectionUtils.FieldFilter() {
			public boolean matches(Field field) {
				return field.isAnnotationPresent(Loogger.class);
			}
		});
		return bean;
	}

	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}
}
