// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): content assist over the
// XML model of the viewer's document. With the caret in an attribute value it asks addAttributeValueProposals for
// proposals replacing the whole value with its quotes (the match string is the value up to the caret, with its
// opening quote).
package com.ibm.sse.editor.xml.contentassist;

import com.ibm.sse.model.IndexedRegion;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.internal.document.AttrImpl;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public abstract class AbstractContentAssistProcessor implements IContentAssistProcessor {

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        IDocument document = viewer.getDocument();
        IndexedRegion region = XMLModel.forDocument(document).getIndexedRegion(offset);
        if (!(region instanceof Element)) {
            return null;
        }
        NamedNodeMap attributes = ((Element) region).getAttributes();
        try {
            for (int i = 0; i < attributes.getLength(); i++) {
                AttrImpl attr = (AttrImpl) attributes.item(i);
                int start = attr.getValueRegionStartOffset();
                int end = attr.getEndOffset();
                if (start >= 0 && start < offset && (offset < end || (offset == end && !closed(document, start, end)))) {
                    ContentAssistRequest request = new ContentAssistRequest((Element) region, document.get(start, offset - start), start, end - start);
                    addAttributeValueProposals(request);
                    return request.getCompletionProposals();
                }
            }
        } catch (BadLocationException e) {
            // the model is behind the text: no proposals
        }
        return null;
    }

    private static boolean closed(IDocument document, int start, int end) throws BadLocationException {
        char quote = document.getChar(start);
        return end - start >= 2 && (quote == '"' || quote == '\'') && document.getChar(end - 1) == quote;
    }

    /** adds proposals for the attribute value at the caret to the request; none here */
    protected void addAttributeValueProposals(ContentAssistRequest contentAssistRequest) {
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
