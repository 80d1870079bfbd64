/*
 * Checks that a Configuration bean registered as globalConfiguration takes its values from
 * ConfigItem beans and from a bean with the full conventional name, and that PageRequestOverflow
 * falls back to the global allowPageNumberOverflow when given null. ConfigItems registered in a
 * child context end up in the parent's Configuration object, not only in the child's own one, and
 * entityPackage values from both contexts are joined with a comma, parent first.
 */
package com.bratetec.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratetec.framework.base.config.ConfigItem;
import com.bratetec.framework.base.config.Configuration;
import com.bratetec.framework.base.utils.PageRequestOverflow;
import com.bratetec.framework.commons.SpringContextUtils;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * globalConfiguration 从 ConfigItem 及约定名称的Bean取值，子容器的配置项写入父容器的 globalConfiguration
 */
public class ConfigurationTest {

	@Test
	public void fillsFieldsFromConfigItemsNamedBeansAndChildContext() {
		GenericApplicationContext parent = new GenericApplicationContext();
		parent.registerBean("globalConfiguration", Configuration.class);
		parent.registerBean(SpringContextUtils.class);
		parent.registerBean("pagesize", ConfigItem.class, "defaultPagesize", "15");
		parent.registerBean("overflow", ConfigItem.class, "allowPageNumberOverflow", "true");
		parent.registerBean("entities", ConfigItem.class, "entityPackage", "a.entity");
		parent.registerBean("com.bratetec.framework.search.defaultOrderParam", String.class, "P_sort");
		parent.refresh();
		Configuration config = parent.getBean(Configuration.class);
		assertEquals(Integer.valueOf(15), config.getDefaultPagesize());
		assertEquals("a.entity", config.getEntityPackage());
		assertEquals("P_sort", config.getDefaultOrderParam());
		// 未指定是否允许越界时取全局设置
		assertTrue(new PageRequestOverflow(0, 10, null).isAllowOverflow());

		// The child also registers its own Configuration bean, yet the assertions below read the
		// parent's config object, so the child's loggerLevel and entityPackage items must reach
		// that object; refreshing the child is what applies them.
		GenericApplicationContext child = new GenericApplicationContext(parent);
		child.registerBean("childConfiguration", Configuration.class);
		child.registerBean("level", ConfigItem.class, "loggerLevel", "WARN");
		child.registerBean("moreEntities", ConfigItem.class, "entityPackage", "b.entity");
		child.refresh();
		assertEquals("WARN", config.getLoggerLevel());
		assertEquals("a.entity,b.entity", config.getEntityPackage());
		child.close();
		parent.close();
	}
}
