/*
 * Adds completion proposals for the name attribute of a property element whose parent is a bean.
 * After the inherited XML proposals, it checks in turn the node type, the cursor position, the
 * parent tag and the bean's class attribute, returning early when any check fails. It then
 * resolves the class in the project given to the constructor and gathers its properties through
 * ASTUtil. It offers each property name that starts with the typed prefix, in double quotes.
 */
package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.ibm.sse.editor.internal.contentassist.CustomCompletionProposal;
import com.ibm.sse.editor.xml.contentassist.AbstractContentAssistProcessor;
import com.ibm.sse.editor.xml.contentassist.ContentAssistRequest;
import com.ibm.sse.model.IndexedRegion;
import com.ibm.sse.model.xml.document.XMLNode;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpringAssistProcessor extends AbstractContentAssistProcessor {

    /**
     * Project used to resolve bean class names; set once in the constructor.
     */
    private IJavaProject javaProject;

    public SpringAssistProcessor(IJavaProject javaProject) {
        super();
        this.javaProject = javaProject;
    }

    protected void addAttributeValueProposals(ContentAssistRequest contentAssistRequest) {
        // Calling the superclass first keeps the generic XML proposals; the property names are
        // added alongside them.
        super.addAttributeValueProposals(contentAssistRequest);

        XMLNode node = (XMLNode) contentAssistRequest.getNode();

        // only property tags get property name proposals
        if (!SpringTagUtils.isTypeOf(node, SpringTagUtils.PROPERTY_TAG_TYPE)) {
            return;
        }
        // and only in the value of its name attribute
        IndexedRegion nameAttr = (IndexedRegion) ((Element) node).getAttributeNode("name");
        // The cursor must lie inside the name attribute's region; completing any other attribute
        // of the property, such as ref, gets no property names.
        if (nameAttr == null || !nameAttr.contains(contentAssistRequest.getReplacementBeginPosition())) {
            return;
        }

        // the enclosing tag must be a bean
        Node beanNode = node.getParentNode();
        if (!SpringTagUtils.isTypeOf(beanNode, SpringTagUtils.BEAN_TAG_TYPE)) {
            return;
        }

        // DOM getAttribute returns an empty string when the attribute is missing, so the empty
        // check covers beans without a class.
        String beanClass = ((Element) beanNode).getAttribute("class");
        if (Util.isNullOrEmpty(beanClass)) {
            return;
        }

        try {
            // The class attribute is taken as a fully qualified name; an unknown or mistyped class
            // gives null and no proposals.
            IType type = javaProject.findType(beanClass);
            if (type == null) {
                return;
            }

            String matchString = contentAssistRequest.getMatchString();
            if (matchString == null) {
                matchString = "";
            }
            // The match string can start with the quote the user typed, so one leading quote is
            // dropped: "na becomes na before comparing with property names.
            if (matchString.length() > 0 && (matchString.startsWith("\"") || matchString.startsWith("'"))) {
                matchString = matchString.substring(1);
            }

            Map properties = ASTUtil.findProperties(type);

            for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
                String name = (String) iter.next();

                System.out.println("Replacement: " + contentAssistRequest.getReplacementBeginPosition() + ", "
                        + contentAssistRequest.getReplacementLength());

                // An empty prefix offers every property; otherwise the comparison is
                // case-sensitive.
                if (matchString.length() == 0 || name.startsWith(matchString)) {
                    // The quoted name replaces the whole request region, and the cursor goes to
                    // name.length() + 1: for url the text "url" is five characters and the cursor
                    // lands at 4, just before the closing quote.
                    CustomCompletionProposal proposal = new CustomCompletionProposal("\"" + name + "\"",
                            contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(),
                            name.length() + 1, null, name, null, null);
                    contentAssistRequest.addProposal(proposal);
                }
            }
        } catch (JavaModelException e) {
            // Proposals added before the failure stay in the request.
            SpringCore.log("Error locating class properties", e);
            return;
        }

    }
}
