package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/** The Config Center's start for the tests: what IConfigurationImpl.main does, short of the window's event loop. */
class ConfigCenterWindow {

	/**
	 * CommonUtil's static setup runs before the context is refreshed and before createContents
	 * builds the widgets.
	 */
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

	/**
	 * Answers every message box (a GTK dialog, which SWT gives no widget for) with the given button, as a user would,
	 * until the returned runnable is cancelled with display.timerExec(-1, it).
	 */
	static Runnable answerMessageBoxes(final Display display, final int button) {
		Runnable answer = new Runnable() {
			public void run() {
				// The returned GList belongs to the caller. Only the list is freed afterwards; the
				// windows in it are not.
				long toplevels = GTK.gtk_window_list_toplevels();
				for (long l = toplevels; l != 0; l = OS.g_list_next(l)) {
					long window = OS.g_list_data(l);
					if ("GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false)))
						OS.g_signal_emit_by_name(window, Converter.javaStringToCString("response"), button);
				}
				OS.g_list_free(toplevels);
				// Re-arms itself every 200 ms. Only timerExec(-1, answer) stops it.
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, answer);
		return answer;
	}
}
