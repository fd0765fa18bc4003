// Stand-in for Spring IDE 1.x (org.springframework.ide.eclipse.beans.core.BeanDefinitionException): a config file
// that cannot be read, with the line of the fault (0 if unknown).
package org.springframework.ide.eclipse.beans.core;

public class BeanDefinitionException extends Exception {

    private static final long serialVersionUID = 1L;
    private final int lineNumber;

    public BeanDefinitionException(String message, int lineNumber, Throwable cause) {
        super(message, cause);
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
