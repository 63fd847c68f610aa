/*
 * Before each Spring bean is initialized, walks the fields of its class and superclasses and picks
 * those marked @Config. It writes into each one the local setting named by the annotation, opening
 * private fields as needed. A key with no setting leaves the field at the value it already has.
 */
package com.synolor.mig.tools.config;

import com.synolor.mig.tools.annotations.Config;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Spring创建bean时, 把带@Config的字段设为本地配置(LocalConfig)中对应的值
 */
@Component
public class ConfigBeanPostProcessor implements BeanPostProcessor {

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) {
		ReflectionUtils.doWithFields(bean.getClass(), field -> {
			String value = LocalConfig.getLocalConfig(field.getAnnotation(Config.class).value());
			if (value != null) {
				ReflectionUtils.makeAccessible(field);
				// The value is always a String, so a @Config field must be able to hold one.
				field.set(bean, value);
			}
		}, field -> field.isAnnotationPresent(Config.class));
		return bean;
	}
}
