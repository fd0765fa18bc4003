package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.widgets.Display;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/** The Config Center's start for the tests: what IConfigurationImpl.main does, short of the window's event loop. */
class ConfigCenterWindow {

	static GenericApplicationContext open(String... devices) throws Exception {
		CommonUtil.cliType = "es";
		CommonUtil.setLanguage("en");
		CommonUtil.setCount(0);
		CommonUtil.initLanguageMap();
		CommonUtil.initTemplateDocement();
		CommonUtil.initOptions();
		CommonUtil.setIpStr(devices);
		GenericApplicationContext context = new GenericApplicationContext();
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:resource/applicationContext.xml");
		((AbstractBeanDefinition) context.getBeanDefinition("createContents")).setInitMethodName(null);
		context.refresh();
		CreateContents.display = Display.getDefault();
		context.getBean(CreateContents.class).createContents();
		return context;
	}
}
