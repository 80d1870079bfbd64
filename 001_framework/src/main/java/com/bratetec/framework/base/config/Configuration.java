/*
 * Holds framework-wide settings in annotated fields and fills them once the Spring container has
 * set this bean up. Spring first hands over the application context through setApplicationContext
 * and then calls afterPropertiesSet. That method gathers the ConfigItem beans of the context and
 * passes them to initConfig, either on this instance or, when the context has a parent, on the
 * bean named globalConfiguration. initConfig fills each @Property field in two passes: first from
 * matching ConfigItem values, then from the bean named in the annotation. It then logs the result,
 * and other code reads the settings through the getters.
 */
package com.bratetec.framework.base.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ReflectionUtils;

/**
 * 全局配置属性容器
 *
 */
public class Configuration implements ApplicationContextAware, InitializingBean {

    /**
     * Used only for the info log at the end of initConfig.
     */
    private final static Logger logger = LoggerFactory.getLogger(Configuration.class);

    /**
     * Must be set before initConfig runs, because the second pass looks up beans through it;
     * Spring's ApplicationContextAware callback comes before afterPropertiesSet, which keeps that
     * order.
     */
    private ApplicationContext applicationContext;

    //////////////////////////////////
    ////  配置项参数注入(配置文件参数名.toLowerCase)
    //////////////////////////////////
    @Property(append = true, bean = "com.bratetec.framework.persistence.entityPackage")
    private String entityPackage;
    /**
     * Append field like entityPackage: ConfigItem and bean values are joined to any current text
     * with a comma. It must stay a String because initConfig casts its current value to String.
     */
    @Property(append = true, bean = "com.bratetec.framework.persistence.repositoryPackage")
    private String repositoryPackage;
    @Property(bean = "com.bratetec.framework.persistence.dialect")
    private String dialect;
    /**
     * A field with a default keeps it when no ConfigItem name matches it and no bean of the named
     * name and type exists.
     */
    @Property(bean = "com.bratetec.framework.persistence.autoDialect")
    private Boolean autoDialect = Boolean.TRUE;
    /**
     * A ConfigItem value is converted through new Long(String), so "10485760" becomes 10485760L; a
     * non-numeric value makes initialization throw.
     */
    @Property(bean = "com.bratetec.framework.view.maxUploadSize")
    private Long maxUploadSize = Long.valueOf(0);

    @Property(bean = "com.bratetec.framework.security.successUrl")
    private String successUrl;
    @Property(bean = "com.bratetec.framework.logger.level")
    private String loggerLevel;
    @Property(bean = "com.bratetec.framework.logger.loggerServiceName")
    private String loggerServiceName;
    @Property(bean = "com.bratetec.framework.search.defaultPagesize")
    private Integer defaultPagesize;
    @Property(bean = "com.bratetec.framework.search.defaultPageNumberParam")
    private String defaultPageNumberParam;
    @Property(bean = "com.bratetec.framework.search.defaultPageSizeParam")
    private String defaultPageSizeParam;
    @Property(bean = "com.bratetec.framework.search.defaultOrderParam")
    private String defaultOrderParam;
    @Property(bean = "com.bratetec.framework.search.defaultAllowPageNumberOverflowParam")
    private String defaultAllowPageNumberOverflowParam;
    /**
     * A ConfigItem value goes through new Boolean(String), which yields TRUE only for "true" in
     * any letter case and FALSE for anything else.
     */
    @Property(bean = "com.bratetec.framework.search.allowPageNumberOverflow")
    private Boolean allowPageNumberOverflow = Boolean.FALSE;
    @Property(bean = "com.bratetec.framework.view.prefix")
    private String viewPrefix;
    @Property(bean = "com.bratetec.framework.view.style")
    private String viewStyle;
    @Property(bean = "com.bratetec.framework.security.sessionTimeout")
    private Long sessionTimeout;
    @Property(bean = "com.bratetec.framework.security.sessionIdCookieTimeout")
    private Long sessionIdCookieTimeout;
    @Property(bean = "com.bratetec.framework.security.rememberMeTimeout")
    private Long rememberMeTimeout;
    @Property(bean = "com.bratetec.framework.persistence.databaseId")
    private String databaseId;
    @Property(bean = "com.bratetec.framework.security.maxSession")
    private Integer maxSession;

    public String getEntityPackage() {
		return entityPackage;
	}

	public void setEntityPackage(String entityPackage) {
		this.entityPackage = entityPackage;
	}

	public String getRepositoryPackage() {
		return repositoryPackage;
	}

	public void setRepositoryPackage(String repositoryPackage) {
		this.repositoryPackage = repositoryPackage;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public Boolean getAutoDialect() {
		return autoDialect;
	}

	public void setAutoDialect(Boolean autoDialect) {
		this.autoDialect = autoDialect;
	}

	public Long getMaxUploadSize() {
		return maxUploadSize;
	}

	public void setMaxUploadSize(Long maxUploadSize) {
		this.maxUploadSize = maxUploadSize;
	}

	public String getSuccessUrl() {
		return successUrl;
	}

	public void setSuccessUrl(String successUrl) {
		this.successUrl = successUrl;
	}

	public String getLoggerServiceName() {
		return loggerServiceName;
	}

	public void setLoggerServiceName(String loggerServiceName) {
		this.loggerServiceName = loggerServiceName;
	}

	public String getDefaultOrderParam() {
		return defaultOrderParam;
	}

	public void setDefaultOrderParam(String defaultOrderParam) {
		this.defaultOrderParam = defaultOrderParam;
	}

	public String getViewPrefix() {
		return viewPrefix;
	}

	public void setViewPrefix(String viewPrefix) {
		this.viewPrefix = viewPrefix;
	}

	public String getViewStyle() {
		return viewStyle;
	}

	public void setViewStyle(String viewStyle) {
		this.viewStyle = viewStyle;
	}

	public String getLoggerLevel() {
		return loggerLevel;
	}

	public void setLoggerLevel(String loggerLevel) {
		this.loggerLevel = loggerLevel;
	}

	public Integer getDefaultPagesize() {
		return defaultPagesize;
	}

	public void setDefaultPagesize(Integer defaultPagesize) {
		this.defaultPagesize = defaultPagesize;
	}

	public String getDefaultPageNumberParam() {
		return defaultPageNumberParam;
	}

	public void setDefaultPageNumberParam(String defaultPageNumberParam) {
		this.defaultPageNumberParam = defaultPageNumberParam;
	}

	public String getDefaultPageSizeParam() {
		return defaultPageSizeParam;
	}

	public void setDefaultPageSizeParam(String defaultPageSizeParam) {
		this.defaultPageSizeParam = defaultPageSizeParam;
	}
	
	public Long getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(Long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public Long getSessionIdCookieTimeout() {
		return sessionIdCookieTimeout;
	}

	public void setSessionIdCookieTimeout(Long sessionIdCookieTimeout) {
		this.sessionIdCookieTimeout = sessionIdCookieTimeout;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}
	
	public Boolean getAllowPageNumberOverflow() {
		return allowPageNumberOverflow;
	}

	public void setAllowPageNumberOverflow(Boolean allowPageNumberOverflow) {
		this.allowPageNumberOverflow = allowPageNumberOverflow;
	}

	public String getDefaultAllowPageNumberOverflowParam() {
		return defaultAllowPageNumberOverflowParam;
	}

	public void setDefaultAllowPageNumberOverflowParam(
			String defaultAllowPageNumberOverflowParam) {
		this.defaultAllowPageNumberOverflowParam = defaultAllowPageNumberOverflowParam;
	}

	public Long getRememberMeTimeout() {
		return rememberMeTimeout;
	}

	public void setRememberMeTimeout(Long rememberMeTimeout) {
		this.rememberMeTimeout = rememberMeTimeout;
	}

	public Integer getMaxSession() {
		return maxSession;
	}

	public void setMaxSession(Integer maxSession) {
		this.maxSession = maxSession;
	}
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

	/**
	 * getBeansOfType with false, false returns only singleton ConfigItem beans of this context,
	 * not of its ancestors, and does not force eager initialization to find them. With a parent
	 * present, the items go to globalConfiguration instead of this instance. Unless this bean is
	 * the one found, its own fields stay unfilled, and the second pass uses that bean's context.
	 */
	@Override
    public void afterPropertiesSet() throws Exception {
        Map<String, ConfigItem> items = applicationContext
                .getBeansOfType(ConfigItem.class, false, false);
        if(applicationContext.getParent() != null) {//如果有父容器
            Configuration config = applicationContext.getBean("globalConfiguration", Configuration.class);
            config.initConfig(items);
        } else {
            this.initConfig(items);
        }
    }

    /**
     * Because of the pass order, a named bean replaces a ConfigItem value for plain fields and is
     * appended after it for append fields. Reflection errors in the first pass propagate out of
     * afterPropertiesSet and fail the bean, for example a field type with no String constructor or
     * a value that constructor rejects.
     */
    private void initConfig(Map<String, ConfigItem> items) throws IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InstantiationException, InvocationTargetException {
        ////////////////////////////////////
        // 从配置文件中读取配置
        ///////////////////////////////////
        final Map<String, Field> fieldMap = new HashMap<>();
        // doWithFields walks the runtime class and its superclasses. Keys are lowercased names, so
        // entityPackage is stored as entitypackage and an item named EntityPackage still matches.
        ReflectionUtils.doWithFields(this.getClass(), new ReflectionUtils.FieldCallback() {

            @Override
            public void doWith(Field field) throws IllegalArgumentException,
                    IllegalAccessException {
                if (field.isAnnotationPresent(Property.class)) {
                    field.setAccessible(true);
                    fieldMap.put(field.getName().toLowerCase(), field);
                }
            }
        });
        Iterator<ConfigItem> iterator = items.values().iterator();
        while (iterator.hasNext()) {
            ConfigItem item = iterator.next();
            String key = item.getName().toLowerCase();
            Field field = fieldMap.get(key);
            // Items whose lowercased name matches no annotated field are ignored.
            if (field != null) {
                Property p = field.getAnnotation(Property.class);
                String value = item.getValue();
                // If entityPackage already holds "a.b" and an item supplies "c.d", the field
                // becomes "a.b,c.d"; a blank current value is replaced outright. Several items
                // with one name all end up in the list, in the order the map yields them.
                if (p.append()) {
                    String v = (String) field.get(this);
                    if (StringUtils.isNotBlank(v)) {
                        value = v + "," + value;
                    }
                    field.set(this, value);
                } else {
                    // 通过字段类型的 String 构造器转换配置值
                    Class<?> type = field.getType();
                    // Other fields are built by the field type's public String constructor, for
                    // example new Integer("20") for defaultPagesize. When several items share a
                    // name, the last one iterated wins.
                    Constructor<?> constructor = type.getConstructor(new Class[] { String.class });
                    field.set(this, constructor.newInstance(value));
                }
            }
        }

        // Each field is looked up by its annotation's bean name and its own type. A missing bean
        // or a bean of another type throws, and the catch leaves the field as the first pass set
        // it.
        Iterator<String> keys = fieldMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Field f = fieldMap.get(key);
            Property p = f.getAnnotation(Property.class);
            String beanName = p.bean();
            Class<?> type = f.getType();
            // With a single argument, isNoneBlank is true for any non-blank name; a field whose
            // bean is left at the empty default skips this pass.
            if (StringUtils.isNoneBlank(beanName)) {
                try {
                    Object value = this.applicationContext.getBean(beanName, type);
                    if (value == null) {
                        continue;
                    }
                    // The bean's value is converted to text and joined after the current value:
                    // "a.b" plus a bean holding "x.y" gives "a.b,x.y".
                    if (p.append()) {
                        String v = (String) f.get(this);
                        if (StringUtils.isNotBlank(v)) {
                            value = v + "," + value;
                        }
                    }
                    f.set(this, value);
                } catch (Exception e) {
                    continue;
                }
            }
        }
        logger.info(this.toString());
    }

    /**
     * Includes the application context and most settings, but not autoDialect,
     * sessionIdCookieTimeout or defaultAllowPageNumberOverflowParam. A new field appears in the
     * startup log only if it is added here.
     */
    @Override
    public String toString() {
        return "Configuration [applicationContext=" + applicationContext
				+ ", entityPackage=" + entityPackage + ", repositoryPackage="
				+ repositoryPackage + ", dialect=" + dialect
				+ ", maxUploadSize=" + maxUploadSize + ", successUrl="
				+ successUrl + ", loggerLevel=" + loggerLevel
				+ ", loggerServiceName=" + loggerServiceName
				+ ", defaultPagesize=" + defaultPagesize
				+ ", defaultPageNumberParam=" + defaultPageNumberParam
				+ ", defaultPageSizeParam=" + defaultPageSizeParam
				+ ", defaultOrderParam=" + defaultOrderParam
				+ ", allowPageNumberOverflow=" + allowPageNumberOverflow
				+ ", viewPrefix=" + viewPrefix + ", viewStyle=" + viewStyle
				+ ", sessionTimeout=" + sessionTimeout
				+ ", rememberMeTimeout=" + rememberMeTimeout
				+ ", databaseId=" + databaseId + ", maxSession=" + maxSession
				+ "]";
	}

	/**
	 * Marks a field for initConfig. The field name is matched case-insensitively against
	 * ConfigItem names; append joins values with commas instead of replacing them, and bean names
	 * a bean applied after the ConfigItem pass. Being package-private, only code in this package
	 * can use it.
	 */
	@Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface Property {
        /**
         * 是否追加(比如 包)
         *
         * @return
         */
        boolean append() default false;

        /**
         * bean名称
         *
         * @return
         */
        String bean() default "";

    }

}
