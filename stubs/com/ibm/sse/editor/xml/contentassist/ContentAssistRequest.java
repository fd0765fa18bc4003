// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): one request for
// completions: the node at the caret, the text typed so far in the region to replace, that region, and the proposals
// gathered.
package com.ibm.sse.editor.xml.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.w3c.dom.Node;

public class ContentAssistRequest {

    private final Node node;
    private final String matchString;
    private final int replacementBeginPosition;
    private final int replacementLength;
    private final List<ICompletionProposal> proposals = new ArrayList<>();

    public ContentAssistRequest(Node node, String matchString, int replacementBeginPosition, int replacementLength) {
        this.node = node;
        this.matchString = matchString;
        this.replacementBeginPosition = replacementBeginPosition;
        this.replacementLength = replacementLength;
    }

    public Node getNode() {
        return node;
    }

    /** the text from the start of the region to the caret (for an attribute value, with its opening quote) */
    public String getMatchString() {
        return matchString;
    }

    public int getReplacementBeginPosition() {
        return replacementBeginPosition;
    }

    public int getReplacementLength() {
        return replacementLength;
    }

    public void addProposal(ICompletionProposal proposal) {
        proposals.add(proposal);
    }

    public ICompletionProposal[] getCompletionProposals() {
        return proposals.toArray(new ICompletionProposal[0]);
    }
}
