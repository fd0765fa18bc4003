/*
 * Sorts library modules by id: a Spring module has an id starting with "Spring_", and the core
 * module's id is exactly "Spring_Core". The class holds static methods only, and its private
 * constructor stops instances.
 */
package com.privavik.eclipse.springframework.classpath;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.Util;

public class SpringModuleUtil {

    public static final String SPRING_MODULE_ID_PREFIX = "Spring_";
    
    public static final String SPRING_CORE_MODULE_ID =
        SPRING_MODULE_ID_PREFIX + "Core";
    
    public static boolean isSpringModule(Module theModule) {
        // A null module, or one whose id fails Util.isNullOrEmpty, returns false before startsWith
        // is called.
        if (theModule != null
                && !Util.isNullOrEmpty(theModule.getId())
                && theModule.getId().startsWith(SPRING_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    public static boolean isSpringCoreModule(Module theModule) {
        // The prefix check runs first, so null also gives false here; for example, "Spring_AOP" is
        // a Spring module but not the core module.
        if (isSpringModule(theModule)
                && SPRING_CORE_MODULE_ID.equals(theModule.getId())) {
            return true;
        }
        return false;
    }
    
    private SpringModuleUtil() {}
}
