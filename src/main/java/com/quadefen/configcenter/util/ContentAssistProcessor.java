/*
 * Offers completion proposals in the editor from the array returned by CommonUtil.getFilterArray.
 * The text typed on the current line, with leading whitespace dropped and runs of spaces
 * collapsed, is matched as a prefix against each command, and each match replaces that typed text.
 * The other processor methods return null, so this class provides no context information and no
 * auto-activation characters.
 */
package com.quadefen.configcenter.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * 编辑区的命令提示：列出以当前行已输入内容开头的命令
 */
public class ContentAssistProcessor implements IContentAssistProcessor {

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// 当前行不需要提示时(没有匹配的命令，或命令已输入完整)，InputTextAction 不留过滤数组
		String[] commands = CommonUtil.getFilterArray();
		if (commands == null) {
			// Returning null tells the content assistant there is nothing to propose.
			return null;
		}
		try {
			IDocument doc = viewer.getDocument();
			// Only the text from the start of the line up to the caret counts; anything after the
			// caret is ignored.
			int lineOffset = doc.getLineOffset(doc.getLineOfOffset(offset));
			String typed = doc.get(lineOffset, offset - lineOffset);
			int start = 0;
			while (start < typed.length() && Character.isWhitespace(typed.charAt(start))) {
				start++;
			}
			// Collapsing spaces lets "a  b" match a command written "a b"; only spaces are
			// collapsed, and tabs inside the text are kept.
			String prefix = typed.substring(start).replaceAll(" +", " ");
			for (int i = 0; i < commands.length; i++) {
				if (commands[i].startsWith(prefix)) {
					// The replacement starts after the leading whitespace and covers everything
					// typed up to the caret, so indentation is kept and the caret ends after the
					// command. Typing "  a" at the start of a line gives offset 2 and length 1.
					proposals.add(new CompletionProposal(commands[i], lineOffset + start,
							typed.length() - start, commands[i].length()));
				}
			}
		} catch (BadLocationException e) {
			// An offset that lies outside the document yields no proposals instead of an error.
			return null;
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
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
