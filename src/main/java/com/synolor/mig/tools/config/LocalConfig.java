/*
 * Loads localconfig.properties from the classpath once, when the class initializes, and answers
 * lookups from that in-memory copy. A missing file or a read error is logged and leaves an empty
 * set, so every lookup then returns null.
 */
package com.synolor.mig.tools.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 本节点的本地配置, 取自classpath中的localconfig.properties, 只加载一次
 */
public class LocalConfig {

	/**
	 * Must stay declared above props: static fields initialize in source order, and load() logs
	 * through this field.
	 */
	private static Logger log = Logger.getLogger(LocalConfig.class);

	private static final Properties props = load();

	private static Properties load() {
		Properties p = new Properties();
		try (InputStream is = LocalConfig.class.getClassLoader().getResourceAsStream("localconfig.properties")) {
			if (is == null) {
				log.warn("localconfig.properties not found in classpath");
			} else {
				p.load(is);
			}
		} catch (IOException e) {
			log.error("load localconfig.properties failed!", e);
		}
		return p;
	}

	/**
	 * 取本地配置
	 * 
	 * @param key
	 * @return 配置的值, 没有时返回null
	 */
	public static String getLocalConfig(String key) {
		return props.getProperty(key);
	}
}
