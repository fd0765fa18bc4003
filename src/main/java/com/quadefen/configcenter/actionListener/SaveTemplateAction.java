/*
 * Stores the editor text as a named template in the XML file at templateXml. doAction rejects
 * blank text. When templateName is set it updates the open template through modifyTemplate;
 * otherwise it asks for a name and description and appends a new template element through
 * addTemplateToXML. Template bodies are kept on one line, with each line break turned into "&".
 * Afterwards the menu bar is rebuilt from CreateContents.createMenu, and the Save items are set
 * from isTemplate and hasChanged.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.InputTempName;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class SaveTemplateAction extends AbstractActionListener {
	/**
	 * Passed to LoadXMLUtil.saveTemplateXML on every save, and used as the message of the
	 * IOException raised when that save fails.
	 */
	String templateXml = "resource/templateMenu.xml";

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		// Trimmed for the blank check and for new templates, while CommonUtil.tempStr later takes
		// the untrimmed widget text.
		String tempText = sourceViewer.getTextWidget().getText().trim();
		if (tempText.equals("") || tempText == null) {
			MessageBox messageBox = new MessageBox(shell.getShell(),
					SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(I18N.getMessageByKeyword("templateContentNull"));
			messageBox.setText(I18N.getMessageByKeyword("error"));
			messageBox.open();
			return;

		} else {
			// An already named template is updated; otherwise a new one is added
			if (templateName != null && !templateName.equals("")) {
				modifyTemplate(sourceViewer);
			} else {
				InputTempName dialog = new InputTempName(shell);
				Object name = dialog.open();
				// With no name, the text stays marked changed, and the method returns before the
				// menu bar is rebuilt.
				if (name == null || name.equals("")) {
					hasChanged = true;
					return;
				} else {
					try {
						// Cleared so that addTemplateToXML titles the window with the template
						// name rather than a file name.
						filename = "";
						// The dialog result is split on "&": vol&creates volume gives name vol and
						// description creates volume, a&b&c gives description b, and a plain name
						// gets an empty description.
						String[] tempNameDesc = name.toString().split("&");
						if (tempNameDesc.length > 1) {
							addTemplateToXML(tempNameDesc[0], tempText,
									tempNameDesc[1]);
						} else {
							addTemplateToXML(tempNameDesc[0], tempText, "");
						}

						CommonUtil.tempStr = sourceViewer.getTextWidget().getText();
						hasChanged = false;
						isTemplate = true;
						templateName = tempNameDesc[0];
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						MessageBox messageBox = new MessageBox(shell,
								SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage(I18N
								.getMessageByKeyword("ioerror"));
						messageBox.setText(I18N.getMessageByKeyword("error"));
						messageBox.open();
						e.printStackTrace();
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
			}


		}

		// Once the menu bar is replaced, these menu items take the enabled state of their matching
		// tool items.
		try {
			shell.setMenuBar(CreateContents.createMenu(shell));
			CreateContents.runMenuItem.setEnabled(CreateContents.runToolItem
					.getEnabled());
			CreateContents.debugMenuItem
					.setEnabled(CreateContents.debugToolItem.getEnabled());

			CreateContents.selectAllaMenuItem
					.setEnabled(CreateContents.selectallToolItem.getEnabled());
			CreateContents.redoMenuItem.setEnabled(CreateContents.redoToolItem
					.getEnabled());
			CreateContents.saveAsMenuItem
					.setEnabled(CreateContents.saveasToolItem.getEnabled());
			CreateContents.printpMenuItem
					.setEnabled(CreateContents.printToolItem.getEnabled());
			CreateContents.undoyMenuItem.setEnabled(CreateContents.undoToolItem
					.getEnabled());
			CreateContents.clearMenuItem.setEnabled(CreateContents.clearToolItem
					.getEnabled());

		} catch (DocumentException e) {
			e.printStackTrace();
		}

		// While a template is open, the Save items follow hasChanged; in any other mode they stay
		// enabled.
		if (isTemplate) {
			if (hasChanged) {
				CreateContents.savesMenuItem.setEnabled(true);
				CreateContents.saveToolItem.setEnabled(true);
			} else {
				CreateContents.savesMenuItem.setEnabled(false);
				CreateContents.saveToolItem.setEnabled(false);
			}
		} else {
			CreateContents.savesMenuItem.setEnabled(true);
			CreateContents.saveToolItem.setEnabled(true);
		}

		CommonUtil.getCurrentMenuToolsEnabledStatus();

	}

	private void modifyTemplate(TextViewer sourceViewer) {
		String tempString = "";

		// On Windows only \r\n pairs become "&"; elsewhere \r\n and lone \r are first turned into
		// \n, so a\r\nb and a\rb both end as a&b.
		boolean windows = CommonUtil.isWindowsPlatform();

		if (windows) {
			tempString = sourceViewer.getTextWidget().getText().trim()
					.replaceAll("\r\n", "&");
		} else {
			String oldinput = sourceViewer.getTextWidget().getText().trim()
					.replaceAll("\r\n", "\n").replaceAll(
							"\r", "\n");
			tempString = oldinput.replaceAll("\n", "&");
		}
		try {
			Document doc = LoadXMLUtil.getTemplateXml();
			// The template is found by its current name in the freshly loaded document, and the
			// dialog opens prefilled with that name and its description, or with an empty string
			// when the attribute is missing.
			Element node = (Element) LoadXMLUtil.selectByName(doc, "template", templateName);
			String[] arg = null;
			if (node != null) {

				arg = new String[] {
						templateName,
						(node.attributeValue("description") == null ? ""
								: node.attributeValue("description")) };
				InputTempName dialog = new InputTempName(sourceViewer
						.getTextWidget().getShell(), arg);
				Object name = dialog.open();
				// Cancelling leaves the XML untouched and the text marked changed.
				if (name == null) {
					hasChanged = true;
					return;
				}
				// Only the description from the dialog is applied; the element keeps its name
				// attribute.
				node.setText(tempString);
				String description = "";
				String[] tempNameDesc = name.toString().split("&");
				if (tempNameDesc.length > 1) {
					description = tempNameDesc[1];
				}
				node.setAttributeValue("description", description);
			} else {
				MessageBox box = new MessageBox(CreateContents.shell, SWT.ICON_ERROR
						| SWT.YES);
				box.setText(I18N.getMessageByKeyword("error"));
				box.setMessage(I18N.getMessageByKeyword("noTemplate"));
				box.open();
			}

			// hasChanged and tempStr change only when the XML file was written.
			if (LoadXMLUtil.saveTemplateXML(templateXml, doc)) {
				hasChanged = false;
				CommonUtil.tempStr = sourceViewer.getTextWidget().getText();
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}


	private void addTemplateToXML(String name, String tempText,
			String description) throws DocumentException, IOException {
		Document doc = LoadXMLUtil.getTemplateXml();
		Element root = doc.getRootElement();
		// Each call appends a new template element under the root, with isMacro set to false.
		Element tempNode = root.addElement("template");
		tempNode.setAttributeValue("name", name);
		tempNode.setAttributeValue("description", description);
		tempNode.setAttributeValue("isMacro", "false");
		String textString = null;

		boolean windows = CommonUtil.isWindowsPlatform();

		if (windows) {
			textString = tempText.replaceAll("\r\n", "&");
		} else {
			String oldinput = tempText.replaceAll("\r\n", "\n").replaceAll("\r",
					"\n");
			textString = oldinput.replaceAll("\n", "&");
		}

		tempNode.setText(textString);

		// A failed save becomes an IOException, which doAction reports with the ioerror box,
		// without marking the text saved or setting templateName.
		if (!LoadXMLUtil.saveTemplateXML(templateXml, doc))
			throw new IOException(templateXml);

		if (filename != null && !filename.equals("")) {
			CreateContents.shell.setText(I18N.getMessageByKeyword("shellText")
					+ " -- " + filename.substring(filename.lastIndexOf("\\") + 1));
		} else {
			CreateContents.shell.setText(I18N.getMessageByKeyword("shellText")
					+ " -- " + name);
		}
		CommonUtil.shelltext = CreateContents.shell.getText();
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFoler,
			String action, String actionName, Display display, StyledText text) {
		
	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
		
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node,
			ShellEvent e) {
		
	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {
		
	}

}
