/*
 * Offers method names of a Java type as completion proposals for a content-assisted text control.
 * setParameters stores the type and an optional modifier mask and parameter limit, and rebuilds
 * the cached list of matching methods at once. computeCompletionProposals then filters that cache
 * by the text before the cursor. Because the filters are read only when the list is rebuilt,
 * changing them requires calling setParameters again. All other processor hooks return null.
 */
package com.privavik.eclipse.springframework.wizards;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * <p>Spring-specific content assist processor for available methods in given type.</p>
 */
public class SpringMethodContentAssistProcessor 
	implements ISubjectControlContentAssistProcessor {
	/** The populated list of method proposals */
	private ArrayList methods = new ArrayList();
	/** Type to get method info */
	private IType type;
	/** The number of parameters for filtered methods */
	private int maxParams;
	/** The modifier flags */
	private int flags;
    /** An error message to display when there are no proposals available */
	private String fErrorMessage;
	/** Label provider for completion proposals */
	private static JavaElementLabelProvider labelProvider = new JavaElementLabelProvider();
	
	/**
	 * Keeps the earlier flags and maxParams. If these were never set, both are 0, so only methods
	 * with no parameters are listed, and any modifiers are accepted.
	 */
	public void setParameters(IType type) {
		this.type = type;
        updateProposals();
	}

	public void setParameters(IType type, int flags, int maxParams) {
		this.flags = flags;
		this.maxParams = maxParams;
		setParameters(type);
	}
	
	/**
	 * Keeps non-constructors whose parameter count is at most maxParams and whose flags contain
	 * every bit in flags. With flags set to public and maxParams set to 1, a public setter with
	 * one parameter passes, but a two-argument method does not. If the type lookup throws, the
	 * exception is printed and the list keeps whatever was added before the failure.
	 */
	private void updateProposals() {
		methods.clear();
		if (type == null) return;
		try {
			IMethod[] methodArray = type.getMethods();
			for (int i = 0; i < methodArray.length; i++) {
				if (!methodArray[i].isConstructor()
						&& methodArray[i].getParameterNames().length <= maxParams
						&& (methodArray[i].getFlags() & flags) == flags) {
					methods.add(methodArray[i]);
					
				}
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}
	
	public ICompletionProposal[] computeCompletionProposals(
			IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
		// Returns null rather than an empty array when no methods are cached; in that case the
		// error message is left unchanged.
		if (methods.size() == 0) return null;
		String input = contentAssistSubjectControl.getDocument().get();
		ArrayList proposals = new ArrayList();
		// Only the text before the cursor is used as the prefix, but each proposal replaces the
		// whole field, from offset 0 to the end of the input, with the method name.
		String prefix = input.substring(0, documentOffset);
		for (Iterator iter = methods.iterator(); iter.hasNext();) {
			IMethod method = (IMethod) iter.next();
			String methodName = method.getElementName();
			if (methodName.length() == 0) continue;
				if (methodName.startsWith(prefix)) {
					JavaCompletionProposal proposal = new JavaCompletionProposal(
							methodName, 0, input.length(),
							labelProvider.getImage(method), labelProvider.getText(method), 0);
					proposals.add(proposal);
				}
		}
		// The message is cleared whenever at least one proposal matches, so getErrorMessage
		// reflects only the most recent computation.
		fErrorMessage = (proposals.size() > 0) ? null : JavaUIMessages.JavaEditor_codeassist_noCompletions;
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset) {
		return null;
	}

	public IContextInformation[] computeContextInformation(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}    
}
