// Stand-in for Spring IDE 1.x: a beans config file. Read with the JDK's SAX parser (the Spring 1.x dialect the plug-in
// writes, e.g. singleton="true" and <ref local>, is refused by today's Spring reader), keeping the lines of beans,
// properties and bean references. Parsed again after reset() or when the file has changed.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.springframework.ide.eclipse.beans.core.BeanDefinitionException;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class BeansConfig implements IBeansConfig {

    /** A reference to a bean by name (ref, idref, parent), with its line; local ones must be in the same file. */
    public record Ref(String beanName, int line, boolean local) {
    }

    /** What a parse gives: top-level beans, all beans (inner ones too), the names defined here, the references. */
    public record Content(List<IBean> beans, List<Bean> allBeans, Set<String> names, List<Ref> refs,
            BeanDefinitionException exception) {
    }

    private final BeansProject project;
    private final IFile file;
    private Content content;
    private long stamp;

    public BeansConfig(BeansProject project, IFile file) {
        this.project = project;
        this.file = file;
    }

    public BeansProject getProject() {
        return project;
    }

    public IFile getConfigFile() {
        return file;
    }

    public Collection<IBean> getBeans() {
        return content().beans();
    }

    /** Forgets the parsed content, so that the file is read again. */
    public synchronized void reset() {
        content = null;
    }

    /** The fatal error of the last parse, or null. */
    public BeanDefinitionException getException() {
        return content().exception();
    }

    public synchronized Content content() {
        if (content == null || stamp != file.getModificationStamp()) {
            stamp = file.getModificationStamp();
            content = parse();
        }
        return content;
    }

    private Content parse() {
        Handler handler = new Handler();
        try (InputStream in = file.getContents(true)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return new Content(handler.beans, handler.allBeans, handler.names, handler.refs, null);
        } catch (SAXParseException e) {
            return failed(new BeanDefinitionException(e.getMessage(), e.getLineNumber(), e));
        } catch (Exception e) {
            return failed(new BeanDefinitionException(e.getMessage(), 0, e));
        }
    }

    private static Content failed(BeanDefinitionException e) {
        return new Content(List.of(), List.of(), Set.of(), List.of(), e);
    }

    private static final class Handler extends DefaultHandler {
        final List<IBean> beans = new ArrayList<>();
        final List<Bean> allBeans = new ArrayList<>();
        final Set<String> names = new HashSet<>();
        final List<Ref> refs = new ArrayList<>();
        /** Per open element: its Bean, its BeanProperty (property, constructor-arg) or else its name. */
        private final Deque<Object> stack = new ArrayDeque<>();
        private final StringBuilder text = new StringBuilder();
        private Locator locator;

        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader("")); // no DTD fetched: the file is read, not validated
        }

        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            int line = locator.getLineNumber();
            Object parent = stack.peek();
            Object node = qName;
            if (parent == null && !"beans".equals(qName)) {
                throw new SAXParseException(BeansCorePlugin.getFormattedMessage("BeansConfig.noBeans", qName), locator);
            } else if ("bean".equals(qName)) {
                Bean bean = new Bean(atts, line);
                allBeans.add(bean);
                if (stack.size() == 1) {
                    beans.add(bean);
                    names.addAll(bean.getNames());
                } else if (parent instanceof BeanProperty) {
                    ((BeanProperty) parent).value = new ExtendedBeanDefinitionHolder(bean);
                }
                addRef(atts.getValue("parent"), line, false);
                node = bean;
            } else if (parent instanceof Bean && ("property".equals(qName) || "constructor-arg".equals(qName))) {
                node = ((Bean) parent).add(qName, atts, line);
            } else if ("ref".equals(qName) || "idref".equals(qName)) {
                addRef(atts.getValue("bean"), line, false);
                addRef(atts.getValue("local"), line, true);
            } else if ("alias".equals(qName) && atts.getValue("alias") != null) {
                names.add(atts.getValue("alias"));
            }
            addRef(atts.getValue("ref"), line, false);
            text.setLength(0);
            stack.push(node);
        }

        public void endElement(String uri, String localName, String qName) {
            Object node = stack.pop();
            if (node instanceof Bean) {
                ((Bean) node).endLine = locator.getLineNumber();
            } else if (node instanceof BeanProperty) {
                ((BeanProperty) node).endLine = locator.getLineNumber();
            } else if ("value".equals(node) && stack.peek() instanceof BeanProperty) {
                ((BeanProperty) stack.peek()).value = text.toString().trim();
            }
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        private void addRef(String beanName, int line, boolean local) {
            if (beanName != null && !beanName.isEmpty()) {
                refs.add(new Ref(beanName, line, local));
            }
        }
    }
}
