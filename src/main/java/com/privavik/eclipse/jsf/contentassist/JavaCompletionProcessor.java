/*
 * Offers Java type and package name completions for a plain text field. computeCompletionProposals
 * takes the field text up to the caret as a prefix and runs JDT code completion on it in the
 * provider's evaluation context. Each reported type or package becomes a proposal that replaces
 * the whole prefix. Proposals are sorted by display string, and failures leave a message for
 * getErrorMessage and return null. The ITextViewer entry points and context information all return
 * null, so only subject-control use yields proposals.
 */
package com.privavik.eclipse.jsf.contentassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

/**
 * Completes Java class (and package) names typed in a text field, in the
 * evaluation context of a Java project.
 */
public class JavaCompletionProcessor implements ISubjectControlContentAssistProcessor {

    /**
     * Supplies the Java evaluation context completions are computed in.
     */
    public interface IContextProvider {
        IEvaluationContext getContext();

        boolean hasContext();
    }

    private final IContextProvider contextProvider;
    /**
     * Set on every proposal request: null on success, or the reason no proposals were returned.
     * getErrorMessage reads it back.
     */
    private String errorMessage;

    public JavaCompletionProcessor(IContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset) {
        // Cleared first so a message from an earlier failed request is not reported after a good
        // one.
        errorMessage = null;
        if (contextProvider == null || !contextProvider.hasContext()) {
            errorMessage = "No Java project to complete class names in";
            return null;
        }
        // Only the text before the caret is completed; text after the caret is left in place by
        // the replacement.
        final String prefix = control.getDocument().get().substring(0, offset);
        final List proposals = new ArrayList();
        // Passing true ignores every proposal kind by default; the two setIgnored calls below
        // enable only type and package references.
        CompletionRequestor requestor = new CompletionRequestor(true) {
            public void accept(CompletionProposal proposal) {
                String name;
                Image image;
                if (proposal.getKind() == CompletionProposal.PACKAGE_REF) {
                    // For package references the declaration signature holds the dotted package
                    // name.
                    name = new String(proposal.getDeclarationSignature());
                    image = JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_PACKAGE);
                } else {
                    // Signature.toString turns a type signature such as "Ljava.util.List;" into
                    // "java.util.List".
                    name = Signature.toString(new String(proposal.getSignature()));
                    image = JavaUI.getSharedImages().getImage(Flags.isInterface(proposal.getFlags())
                            ? ISharedImages.IMG_OBJS_INTERFACE : ISharedImages.IMG_OBJS_CLASS);
                }
                int dot = name.lastIndexOf('.');
                // A qualified type such as "java.util.List" is shown as "List - java.util";
                // package names and unqualified names are shown as they are.
                String display = dot < 0 || proposal.getKind() == CompletionProposal.PACKAGE_REF ? name
                        : name.substring(dot + 1) + " - " + name.substring(0, dot);
                // The replacement covers offset 0 to the prefix length and puts the cursor after
                // the name, so typing "java.util.Li" and choosing List leaves "java.util.List".
                proposals.add(new org.eclipse.jface.text.contentassist.CompletionProposal(name, 0, prefix.length(),
                        name.length(), image, display, null, null));
            }
        };
        requestor.setIgnored(CompletionProposal.TYPE_REF, false);
        requestor.setIgnored(CompletionProposal.PACKAGE_REF, false);
        try {
            // The completion position is the end of the prefix, where the caret is.
            contextProvider.getContext().codeComplete(prefix, prefix.length(), requestor);
        } catch (JavaModelException e) {
            errorMessage = e.getMessage();
            return null;
        }
        // Sorting ignores case on the display string, so types are ordered by simple name rather
        // than by package.
        Collections.sort(proposals, new Comparator() {
            public int compare(Object a, Object b) {
                return ((ICompletionProposal) a).getDisplayString()
                        .compareToIgnoreCase(((ICompletionProposal) b).getDisplayString());
            }
        });
        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    public IContextInformation[] computeContextInformation(IContentAssistSubjectControl control, int offset) {
        return null;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return null;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /**
     * Typing a dot opens completion, for example after a package segment.
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[] {'.'};
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
