/*
 * Lets the user pick an XML file and merges each /root/template element of it into the template
 * document from LoadXMLUtil, then saves that document to templateMenu.xml and rebuilds the main
 * window's menu bar so the template menu shows the result. A template whose name already exists is
 * replaced only if the user agrees. Only doAction(TextViewer, Shell, Node) does any work; the
 * other overloads are empty. If the chosen file cannot be parsed, an error box is shown and the
 * menus are left as they were.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * 把所选 XML 文件(格式同 templateMenu.xml)中的模板导入到 resource/templateMenu.xml
 */
public class ImportTemplateAction extends AbstractActionListener {
	/**
	 * Relative path, so it resolves against the process's working directory; it is used only when
	 * saving the merged document.
	 */
	String templateXml = "resource/templateMenu.xml";

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
		fileDialog.setText(I18N.getMessageByKeyword("nopenfile"));
		fileDialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
		String file = fileDialog.open();
		// A null result means the dialog was cancelled, so nothing is read or rebuilt.
		if (file == null) {
			return;
		}
		try {
			importTemplates(file, shell);
			CommonUtil.getCurrentMenuToolsEnabledStatus();
			// createMenu reads the template list anew from LoadXMLUtil, so a new menu bar is
			// needed for imported templates to appear in the template menu.
			shell.setMenuBar(CreateContents.createMenu(shell));
			CommonUtil.changeMenuAndToolEnabled(CreateContents.tabFolder);
		} catch (DocumentException e) {
			// Only a parse failure of the chosen file lands here; a failed save is reported inside
			// importTemplates and does not throw.
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(I18N.getMessageByKeyword("openFileErrorInfo"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
		}
	}

	/** 逐个加入文件中的模板；同名的模板在用户同意时替换旧的 */
	public void importTemplates(String file, Shell shell) throws DocumentException {
		Document doc = LoadXMLUtil.getTemplateXml();
		for (Object o : new SAXReader().read(new File(file)).selectNodes("/root/template")) {
			Element template = (Element) o;
			String name = template.attributeValue("name");
			// A missing description is stored as "", so every imported template ends up with a
			// description attribute.
			String description = template.attributeValue("description") == null ? "" : template.attributeValue("description");
			Element old = (Element) LoadXMLUtil.selectByName(doc, "template", name);
			// A new name gets a fresh element with isMacro "false"; an existing one is reused in
			// place, so its isMacro value and its position stay as they were.
			if (old == null) {
				old = doc.getRootElement().addElement("template");
				old.addAttribute("name", name);
				old.addAttribute("isMacro", "false");
			} else if (!replace(shell, name)) {
				continue;
			}
			// Reached for new templates and for accepted replacements; addAttribute on an existing
			// attribute overwrites its value, and setText replaces the body.
			old.addAttribute("description", description);
			old.setText(template.getText());
		}
		// The document is saved once after the loop, even when every template was skipped.
		if (!LoadXMLUtil.saveTemplateXML(templateXml, doc)) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(I18N.getMessageByKeyword("ioerror"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
		}
	}

	protected boolean replace(Shell shell, String name) {
		MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		box.setText(I18N.getMessageByKeyword("warn"));
		box.setMessage(name + "\r\n" + I18N.getMessageByKeyword("templateExist"));
		// Only Yes replaces; No or closing the box keeps the old template and skips the imported
		// one.
		return box.open() == SWT.YES;
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent e) {
	}

	@Override
	public void doAction(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
	}

	@Override
	public void doAction(CompositeRuler compositeRuler, TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String command, String mode, Display display, StyledText text) {
	}
}
