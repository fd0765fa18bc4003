// Stand-in for IBM's structured source editor (com.ibm.sse, the ancestor of Eclipse WTP's SSE): a completion proposal
// that replaces a region of the document and puts the caret at cursorPosition within the replacement.
package com.ibm.sse.editor.internal.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CustomCompletionProposal implements ICompletionProposal {

    private final String replacementString;
    private final int replacementOffset;
    private final int replacementLength;
    private final int cursorPosition;
    private final Image image;
    private final String displayString;
    private final IContextInformation contextInformation;
    private final String additionalProposalInfo;

    public CustomCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
            int cursorPosition, Image image, String displayString, IContextInformation contextInformation,
            String additionalProposalInfo) {
        this.replacementString = replacementString;
        this.replacementOffset = replacementOffset;
        this.replacementLength = replacementLength;
        this.cursorPosition = cursorPosition;
        this.image = image;
        this.displayString = displayString;
        this.contextInformation = contextInformation;
        this.additionalProposalInfo = additionalProposalInfo;
    }

    public void apply(IDocument document) {
        try {
            document.replace(replacementOffset, replacementLength, replacementString);
        } catch (BadLocationException e) {
            // the document changed under the proposal: nothing to replace
        }
    }

    public Point getSelection(IDocument document) {
        return new Point(replacementOffset + cursorPosition, 0);
    }

    public String getAdditionalProposalInfo() {
        return additionalProposalInfo;
    }

    public String getDisplayString() {
        return displayString != null ? displayString : replacementString;
    }

    public Image getImage() {
        return image;
    }

    public IContextInformation getContextInformation() {
        return contextInformation;
    }
}
