/*
 * Shows a modal dialog that lists the templates from LoadXMLUtil.getTemplate, previews the
 * selected one and lets the user pick, delete or load it. open builds the widgets through
 * createContents, which fills the list via loadData, then runs the event loop until a button
 * handler disposes the shell and returns result. Selecting an entry runs doPrecess, which fills
 * both preview fields and enables the buttons. Delete rewrites the template XML file, while modify
 * pushes the body into the editor held in CreateContents's static fields and resets
 * AbstractActionListener's template flags.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RulerAction;
import com.quadefen.configcenter.actionListener.SaveFileAction;
import com.quadefen.configcenter.actionListener.SaveFileAsAction;
import com.quadefen.configcenter.actionListener.SaveTemplateAction;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "more template" window interface
 */

public class MoreTemplateWindow extends Dialog {

	private Text descTemplateText;
	private Text previewTemplateText;
	private List list;

	/**
	 * Value handed back by open: a "&"-joined string from OK, null from Cancel, and otherwise
	 * still null.
	 */
	protected Object result;
	Button cancleButton;
	Button deleteButton;
	Button modifyButton;
	Button okButton;
	/**
	 * When true, the list shows only non-macro templates and doPrecess keeps delete and modify
	 * disabled, so the dialog works only as a picker.
	 */
	boolean addMacro = false;

	protected Shell shell;
	/**
	 * Main window shell, used as owner of the save prompt and to replace its menu bar after a
	 * delete; only the two constructors below set it.
	 */
	private Shell parent;
	/**
	 * Relative path that the delete handler passes to LoadXMLUtil.saveTemplateXML when writing the
	 * edited document back.
	 */
	String templateXml = "resource/templateMenu.xml";

	public MoreTemplateWindow(Shell parent, int style) {
		super(parent, style);
	}

	public MoreTemplateWindow(Shell parent) {
		this(parent, SWT.NONE);
		this.parent = parent;
	}

	public MoreTemplateWindow(Shell parent, boolean addMacro) {
		this(parent, SWT.NONE);
		this.parent = parent;
		this.addMacro = addMacro;
	}


	/**
	 * Blocks in the SWT read-and-dispatch loop until a button handler disposes the shell, then
	 * returns result; sleeping when no event is pending keeps the loop from spinning. A
	 * DocumentException from reading templates in createContents propagates to the caller.
	 */
	public Object open() throws DocumentException {
		createContents();
		Display display = getParent().getDisplay();
		CommonUtil.center(display, shell);
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() throws DocumentException {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(MoreTemplateWindow.class,
				"/icons/log.gif"));
		shell.setSize(506, 469);
		shell.setText(I18N.getMessageByKeyword("moreTemplateWindow"));
		shell.setLayout(new GridLayout());

		// Children below are placed by FormLayout with fixed pixel offsets from this group's
		// top-left corner, so these sizes and shell.setSize must change together.
		Group group = new Group(shell, SWT.NONE);
		group.setLayout(new FormLayout());
		group.setLayoutData(new GridData(486, 409));

		Group allTemplateGroup = new Group(group, SWT.NONE);
		FormData fd_allTemplateGroup = new FormData();
		fd_allTemplateGroup.right = new FormAttachment(0, 160);
		fd_allTemplateGroup.bottom = new FormAttachment(0, 328);
		fd_allTemplateGroup.top = new FormAttachment(0, 5);
		fd_allTemplateGroup.left = new FormAttachment(0, 5);
		allTemplateGroup.setLayoutData(fd_allTemplateGroup);
		allTemplateGroup.setText(I18N.getMessageByKeyword("allTemplateGroup"));
		allTemplateGroup.setLayout(new FillLayout());

		list = new List(allTemplateGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// Both key release and mouse press rerun doPrecess, so the preview follows the list
		// selection.
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				doPrecess();
			}
		});
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent arg0) {
				doPrecess();
			}
		});

		// Runs after the list exists and before any selection event; with no templates the list
		// stays empty and every button stays disabled.
		loadData(list);

		Group templatesContentGroup = new Group(group, SWT.NONE);
		templatesContentGroup.setLayout(new FillLayout());
		FormData fd_templatesContentGroup = new FormData();
		fd_templatesContentGroup.right = new FormAttachment(0, 475);
		fd_templatesContentGroup.bottom = new FormAttachment(0, 205);
		fd_templatesContentGroup.left = new FormAttachment(allTemplateGroup, 5, SWT.RIGHT);
		fd_templatesContentGroup.top = new FormAttachment(0, 5);
		templatesContentGroup.setLayoutData(fd_templatesContentGroup);
		templatesContentGroup.setText(I18N.getMessageByKeyword("templatesContentGroup"));

		previewTemplateText = new Text(templatesContentGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		previewTemplateText.setBackground(SWTResourceManager.getColor(255, 255, 255));

		deleteButton = new Button(group, SWT.NONE);
		deleteButton.setFont(SWTResourceManager.getFont("Sans", 7, SWT.NORMAL));
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.right = new FormAttachment(0, 185);
		fd_deleteButton.bottom = new FormAttachment(0, 362);
		fd_deleteButton.top = new FormAttachment(0, 333);
		fd_deleteButton.left = new FormAttachment(0, 67);
		deleteButton.setLayoutData(fd_deleteButton);
		// Starts disabled; doPrecess enables it once an item is selected, and only outside
		// addMacro mode.
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Modify sets the main title to "<shellText> -- <name>", so the text after the
				// last space is the loaded template's name: "Editor -- report" gives "report".
				String shellText = CreateContents.shell.getText();
				shellText = shellText.substring(shellText.lastIndexOf(" ") + 1);
				String[] selectData = list.getSelection();
				if (selectData == null || selectData.length <= 0)
					return;

				// Refuses to delete the template currently open in the editor, judged by that
				// title suffix together with the isTemplate flag.
				if (selectData[0].equals(shellText) && AbstractActionListener.isTemplate) {
					MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_QUESTION);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("canNotDelete"));
					box.open();
					return;
				}

				MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				box.setText(I18N.getMessageByKeyword("warn"));
				box.setMessage(I18N.getMessageByKeyword("deleteTemplate"));
				int choice = box.open();

				if (choice == SWT.YES) {
					try {
						ArrayList<?> listdata = (ArrayList<?>) LoadXMLUtil
								.getTemplate();
						Document doc = LoadXMLUtil.getTemplateXml();
						Element rootEl = doc.getRootElement();
						// Walks the nodes in the order loadData listed them; delete is enabled
						// only when addMacro is false, so every node was listed and index i is
						// also the list index to remove.
						for (int i = 0; i < listdata.size(); i++) {
							Element node = (Element) listdata.get(i);
							if (selectData[0].equals(node.valueOf("@name"))) {
								// The element is looked up by name and removed from the root, so
								// it must be a direct child of the root element.
								Element deleteNode = (Element) LoadXMLUtil.selectByName(doc, "template", selectData[0]);
								rootEl.remove(deleteNode);
								// The list entry is removed only when the save reports success;
								// the preview fields are cleared either way.
								if (LoadXMLUtil.saveTemplateXML(templateXml,
										doc))
									list.remove(i);
								previewTemplateText.setText("");
								descTemplateText.setText("");
								break;
							}
						}
					} catch (DocumentException e) {
						e.printStackTrace();
					}

					// Nothing is selected after the deletion, so all three actions stay disabled
					// until the user selects again.
					deleteButton.setEnabled(false);
					modifyButton.setEnabled(false);
					okButton.setEnabled(false);
					try {
						// Rebuilds the main window's menu bar from the changed template file.
						parent.setMenuBar(CreateContents.createMenu(parent));
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}

			}

		});
		deleteButton.setText(I18N.getMessageByKeyword("deleteTemplateButton"));

		modifyButton = new Button(group, SWT.NONE);
		modifyButton.setFont(SWTResourceManager.getFont("Sans", 7, SWT.NORMAL));
		FormData fd_modifyButton = new FormData();
		fd_modifyButton.right = new FormAttachment(0, 415);
		// Modify sits just below the template list and shares delete's bottom edge.
		fd_modifyButton.top = new FormAttachment(allTemplateGroup, 5, SWT.BOTTOM);
		fd_modifyButton.bottom = new FormAttachment(deleteButton, 0, SWT.BOTTOM);
		fd_modifyButton.left = new FormAttachment(0, 299);
		modifyButton.setLayoutData(fd_modifyButton);

		modifyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Loading a template is refused while a script from the editor is running.
				if (CommonUtil.isExecuting && CommonUtil.isRunEditorScript) {
					MessageBox box = new MessageBox(CreateContents.shell, SWT.YES | SWT.ICON_ERROR);
					box.setText(I18N.getMessageByKeyword("error"));
					box.setMessage(I18N.getMessageByKeyword("noOperate"));
					box.open();
					return;
				}

				// Selection, preview text and title are read before the shell is disposed, because
				// SWT widgets throw once disposed.
				String[] selectData = list.getSelection();
				String textString = previewTemplateText.getText().trim();
				String shellText = I18N.getMessageByKeyword("shellText");
				// Becomes the main window title; its last space-separated word is what the delete
				// handler later compares against.
				String showText=shellText+" -- "+selectData[0];
				shell.close();
				shell.dispose();

				// With unsaved edits the user is asked to save first: a template goes through
				// SaveTemplateAction, a named file through SaveFileAction and an unnamed one
				// through SaveFileAsAction; either answer then loads the template.
				if (AbstractActionListener.hasChanged) {
					MessageBox box = new MessageBox(parent, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					box.setText(I18N.getMessageByKeyword("warn"));
					if(AbstractActionListener.isTemplate){
						box.setMessage(I18N.getMessageByKeyword("templateIsSave"));
					}else{
						box.setMessage(I18N.getMessageByKeyword("isSave"));
					}

					int choice = box.open();

					if (choice == SWT.YES) {
						if(AbstractActionListener.isTemplate){
							SaveTemplateAction savefile=new SaveTemplateAction();
							savefile.doAction(CreateContents.sourceViewer, CreateContents.shell, null);
						}
						else {
							String filename = AbstractActionListener.filename;
							if ((null == filename) || (filename.equals(""))) {
								SaveFileAsAction savefile = new SaveFileAsAction();
								savefile.doAction(CreateContents.sourceViewer,
										CreateContents.shell, null);
							} else {
								SaveFileAction savefile = new SaveFileAction();
								savefile.doAction(CreateContents.sourceViewer,
										CreateContents.shell, null);
							}
						}
						CreateContents.shell.setText(showText);
                        CommonUtil.shelltext = CreateContents.shell.getText();
						CreateContents.inputText.setText(textString);

					} else if (choice == SWT.NO) {
						CreateContents.shell.setText(showText);
                        CommonUtil.shelltext = CreateContents.shell.getText();
						CreateContents.inputText.setText(textString);
					} else if (choice == SWT.CANCEL) {
						return;
					}
				} else {
					CreateContents.shell.setText(showText);
                    CommonUtil.shelltext = CreateContents.shell.getText();
					CreateContents.inputText.setText(textString);
				}
				// Marks the editor as holding this template with no pending changes; this precedes
				// setEnable, so its hasChanged branch is skipped on this path.
				AbstractActionListener.isTemplate = true;
				AbstractActionListener.hasChanged = false;
				AbstractActionListener.templateName = selectData[0];
				CreateContents.inputText.setFocus();
				new Color(CreateContents.shell.getDisplay(), 255,127,0);
				// Recolours keywords after the editor's whole text was replaced.
				KeyWordManage.setKeyWordColor();
				setEnable(CreateContents.inputText);

                CommonUtil.getCurrentMenuToolsEnabledStatus();

                //Clear all ruler
				RulerAction.clearAll();
			}

		});
		modifyButton.setEnabled(false);
		modifyButton.setText(I18N.getMessageByKeyword("modifyTemplate"));

		okButton = new Button(group, SWT.NONE);
		okButton.setFont(SWTResourceManager.getFont("Sans", 7, SWT.NORMAL));
		FormData fd_okButton = new FormData();
		// OK runs from a fixed top to 5 pixels above the group's bottom edge and takes delete's
		// horizontal extent.
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.top = new FormAttachment(0, 375);
		fd_okButton.left = new FormAttachment(deleteButton, 0, SWT.LEFT);
		fd_okButton.right = new FormAttachment(deleteButton, 0, SWT.RIGHT);
		okButton.setLayoutData(fd_okButton);
		okButton.setEnabled(false);

		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// In addMacro mode the result is "name&description&body", with an empty
				// description replaced by one space so the middle field is never empty; otherwise
				// it is "name&body". The body is the preview text, whose "&" separators doPrecess
				// already turned into line breaks.
				if (addMacro) {
					try {
						ArrayList<?> listdata = (ArrayList<?>) LoadXMLUtil
								.getTemplate();
						String[] selectData = list.getSelection();
						Element node;
						String nodeName = "", descStr = "";
						// Returns without closing the dialog when nothing is selected.
						if (selectData == null || selectData.length <= 0) {
							return;
						}
						for (int i = 0; i < listdata.size(); i++) {
							node = (Element) listdata.get(i);
							if (selectData[0].equals(node.valueOf("@name"))) {
								nodeName = node.valueOf("@name");
								descStr = node.valueOf("@description") == null ? " "
										: node.valueOf("@description");
								descStr = descStr.equals("") ? " " : descStr;
								result = nodeName + "&" + descStr + "&"
										+ previewTemplateText.getText().trim();
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					String[] NodeName = list.getSelection();
					result = NodeName[0] + "&"
							+ previewTemplateText.getText().trim();
				}
				// Disposing the shell ends the loop in open, which then returns result.
				shell.close();
				shell.dispose();

			}
		});
		okButton.setText(I18N.getMessageByKeyword("okButton"));

		cancleButton = new Button(group, SWT.NONE);
		cancleButton.setFont(SWTResourceManager.getFont("Sans", 7, SWT.NORMAL));
		FormData fd_cancleButton = new FormData();
		fd_cancleButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancleButton.right = new FormAttachment(modifyButton, 0, SWT.RIGHT);
		fd_cancleButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancleButton.left = new FormAttachment(modifyButton, 0, SWT.LEFT);
		cancleButton.setLayoutData(fd_cancleButton);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {

				// Cancel reports null so the caller can tell it apart from a chosen template.
				result = null;
				shell.close();
				shell.dispose();

			}
		});
		cancleButton.setText(I18N.getMessageByKeyword("cancleButton"));

		Group descTemplateGroup = new Group(group, SWT.NONE);
		descTemplateGroup.setText(I18N.getMessageByKeyword("descTemplateGroup"));
		descTemplateGroup.setLayout(new FillLayout());
		FormData fd_descTemplateGroup = new FormData();
		// The description box fills the gap between the preview group and the modify button,
		// aligned with the preview group's sides.
		fd_descTemplateGroup.bottom = new FormAttachment(modifyButton, -5, SWT.TOP);
		fd_descTemplateGroup.right = new FormAttachment(templatesContentGroup, 0, SWT.RIGHT);
		fd_descTemplateGroup.top = new FormAttachment(templatesContentGroup, 5, SWT.BOTTOM);
		fd_descTemplateGroup.left = new FormAttachment(templatesContentGroup, 0, SWT.LEFT);
		descTemplateGroup.setLayoutData(fd_descTemplateGroup);

		descTemplateText = new Text(descTemplateGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		descTemplateText.setBackground(SWTResourceManager.getColor(255, 255, 255));

	}

	/**
	 * Resets the main window's items after a template is loaded: redo and save are disabled, and
	 * run and debug are enabled only when tab index 3 is selected, the editor text is non-empty,
	 * nothing is executing and the text differs from CommonUtil.initInputStr. Copy, cut and delete
	 * follow whether styledText has a selection.
	 */
	private void setEnable(StyledText styledText) {
        CreateContents.redoMenuItem.setEnabled(false);
        CreateContents.redoToolItem.setEnabled(false);
        CreateContents.savesMenuItem.setEnabled(false);
        CreateContents.saveToolItem.setEnabled(false);
        // This branch only enables items; when hasChanged is false they keep their previous state.
        if(AbstractActionListener.hasChanged){
            CreateContents.clearMenuItem.setEnabled(true);
            CreateContents.clearToolItem.setEnabled(true);
            CreateContents.undoToolItem.setEnabled(true);
            CreateContents.undoyMenuItem.setEnabled(true);
            CreateContents.saveAsMenuItem.setEnabled(true);
            CreateContents.saveasToolItem.setEnabled(true);
            CreateContents.saveToTemplateItem.setEnabled(true);
            CreateContents.printToolItem.setEnabled(true);
            CreateContents.printpMenuItem.setEnabled(true);
            CreateContents.selectAllaMenuItem.setEnabled(true);
            CreateContents.selectallToolItem.setEnabled(true);
        }

        if(CreateContents.tabFolder.getSelectionIndex() == 3){
            String inputStr = CreateContents.inputText.getText();
            if(inputStr.equals("")){
                CreateContents.debugMenuItem.setEnabled(false);
                CreateContents.debugToolItem.setEnabled(false);
                CreateContents.runMenuItem.setEnabled(false);
                CreateContents.runToolItem.setEnabled(false);
            }else{
                if(CommonUtil.isExecuting || inputStr.equals(CommonUtil.initInputStr)){
                    CreateContents.debugMenuItem.setEnabled(false);
                    CreateContents.debugToolItem.setEnabled(false);
                    CreateContents.runMenuItem.setEnabled(false);
                    CreateContents.runToolItem.setEnabled(false);
                }else{
                    CreateContents.debugMenuItem.setEnabled(true);
                    CreateContents.debugToolItem.setEnabled(true);
                    CreateContents.runMenuItem.setEnabled(true);
                    CreateContents.runToolItem.setEnabled(true);
                }
            }
        }else{
            CreateContents.debugMenuItem.setEnabled(false);
            CreateContents.debugToolItem.setEnabled(false);
            CreateContents.runMenuItem.setEnabled(false);
            CreateContents.runToolItem.setEnabled(false);
        }

        if (styledText.getSelectionCount() > 0) {
            CreateContents.copyToolItem.setEnabled(true);
            CreateContents.cutToolItem.setEnabled(true);
            CreateContents.deleteToolItem.setEnabled(true);
            CreateContents.cutxMenuItem.setEnabled(true);
            CreateContents.copycMenuItem.setEnabled(true);
            CreateContents.deleteMenuItem.setEnabled(true);
        } else {
            CreateContents.copyToolItem.setEnabled(false);
            CreateContents.cutToolItem.setEnabled(false);
            CreateContents.deleteToolItem.setEnabled(false);
            CreateContents.cutxMenuItem.setEnabled(false);
            CreateContents.copycMenuItem.setEnabled(false);
            CreateContents.deleteMenuItem.setEnabled(false);
        }
	}


	/**
	 * Re-reads the templates on every call, returning silently if that fails, and shows the
	 * selected node's body with each "&" turned into a CRLF line break, plus its description
	 * attribute. Example: a body "a&b" previews as the two lines "a" and "b".
	 */
	private void doPrecess() {
		ArrayList<?> listdata = null;
		try {
			listdata = (ArrayList<?>) LoadXMLUtil.getTemplate();
		} catch (DocumentException e) {
			return;
		}
		Node node;
		String[] selectData = list.getSelection();
		// Buttons change only when something is selected; an empty selection leaves them as they
		// were.
		if (selectData != null && selectData.length > 0) {
			for (int i = 0; i < listdata.size(); i++) {
				node = (Node) listdata.get(i);
				// There is no break, so if names repeat, the last matching node fills the preview.
				if (selectData[0].equals(node.valueOf("@name"))) {
					previewTemplateText.setText(node.getText().trim().replaceAll(
									"&", "\r\n"));
					descTemplateText.setText(node.valueOf("@description"));

				}
			}
			okButton.setEnabled(true);
			if (addMacro) {
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
			} else {
				modifyButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}

		}
	}


	/**
	 * Builds a ";"-joined name string, drops the trailing separator and splits it back into list
	 * items: for names "x" and "y" dataStr is "x;y;", cut to "x;y", giving items x and y. With
	 * addMacro set, only nodes whose isMacro attribute is exactly "false" are kept, so a node
	 * without that attribute is left out.
	 */
	private void loadData(List list) throws DocumentException {
		ArrayList<?> listdata = (ArrayList<?>) LoadXMLUtil.getTemplate();
		Node node;
		String dataStr = "";
		int lenth = listdata.size();
		if (lenth > 0) {
			for (int i = 0; i < lenth; i++) {
				node = (Node) listdata.get(i);
				if (addMacro) {
					if (node.valueOf("@isMacro").equals("false")) {
						dataStr += node.valueOf("@name") + ";";
					}
				} else {
					dataStr += node.valueOf("@name") + ";";
				}
			}
			// If every node was filtered out, dataStr stays empty and the list is left untouched.
			if(!dataStr.equals("")){
				list.setItems(dataStr.substring(0, dataStr.lastIndexOf(";"))
						.split(";"));
			}
		} else {
			return;
		}
	}

}
