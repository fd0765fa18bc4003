/*
 * Template context type ids that all share PREFIX, e.g. ALL is PREFIX followed by "all".
 */
package com.privavik.eclipse.springframework.port;

public interface BeansTemplateContextTypeIds {
    final static String PREFIX = "com.privavik.eclipse.springframework.templates.contextType.";
    final static String ALL = PREFIX + "all";
    final static String BEAN = PREFIX + "bean";
    final static String PROPERTY = PREFIX + "property";
}
