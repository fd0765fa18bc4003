/*
 * A modal dialog that asks for a template name and description and returns them joined as
 * "name&description", or null when cancelled or closed. Passing arg turns it into an edit form:
 * arg[0] fills a read-only name box and an optional arg[1] fills the description. On OK the name
 * is compared, ignoring case, with the name attribute of each /root/template node in the template
 * XML; in the new-template form a match keeps the dialog open with a message in the group title.
 * open runs its own event loop until the shell is disposed.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.LoadXMLUtil;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputTempName extends Dialog {

	/**
	 * Stays null unless OK accepts the input; open returns it.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Static, so all instances share these fields and they point to the widgets of the dialog most
	 * recently built by createContents.
	 */
	public static Text nameBox;
	public static Text descBox;
	/**
	 * Null for a new template; otherwise arg[0] is the fixed name and arg[1], if present, the
	 * description.
	 */
	private String[] arg = null;
	String templateXml = "resource/templateMenu.xml";

	public InputTempName(Shell parent, int style) {
		super(parent, style);
	
	}

	public InputTempName(Shell parent) {
		this(parent, SWT.NONE);
	}

	public InputTempName(Shell parent,String[] arg) {
		this(parent, SWT.NONE);
		this.arg = arg;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		Display display = getParent().getDisplay();
		createContents();
		CommonUtil.center(display,shell);
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(InputTempName.class, "/icons/log.gif"));
		shell.setLayout(new FormLayout());
		shell.setSize(346, 238);
		shell.setText(I18N.getMessageByKeyword("inputTemplateName")); 

		final Group group = new Group(shell, SWT.NONE);
		group.setLayout(new FormLayout());
		FormData fd_group = new FormData();
		// FormAttachment(0, n) is a fixed pixel offset from the parent's top or left edge, so the
		// group covers 5..336 across and 5..195 down.
		fd_group.bottom=new FormAttachment(0,195);
		fd_group.top = new FormAttachment(0,5);
		fd_group.right=new FormAttachment(0,336);
		fd_group.left=new FormAttachment(0,5);

		group.setLayoutData(fd_group);
		group.setForeground(SWTResourceManager.getColor(255, 0, 0));

		Label label = new Label(group, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.bottom=new FormAttachment(0,20);
		fd_label.top = new FormAttachment(0,8);
		fd_label.right=new FormAttachment(0,101);
		fd_label.left=new FormAttachment(0,5);
		label.setLayoutData(fd_label);
		label.setText(I18N.getMessageByKeyword("label")); 

		nameBox = new Text(group, SWT.BORDER);
		FormData fd_nameBox = new FormData();
		fd_nameBox.bottom=new FormAttachment(0,23);
		fd_nameBox.top=new FormAttachment(0,5);
		fd_nameBox.left=new FormAttachment(0,106);
		nameBox.setLayoutData(fd_nameBox);
		if(arg!=null){
			nameBox.setText(arg[0]);
			nameBox.setEditable(false);
		}

		Label descLabel = new Label(group, SWT.NONE);
		FormData fd_descLabel = new FormData();
		fd_descLabel.right = new FormAttachment(nameBox,-5,SWT.LEFT);
		fd_descLabel.left=new FormAttachment(0,5);
		fd_descLabel.top=new FormAttachment(0,35);
		descLabel.setLayoutData(fd_descLabel);
		descLabel.setText(I18N.getMessageByKeyword("descLabel")); 

		descBox = new Text(group, SWT.BORDER|SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Set only now because it attaches to descBox, making the name box end at the description
		// box's right edge.
		fd_nameBox.right = new FormAttachment(descBox, 0, SWT.RIGHT);
		FormData fd_descBox = new FormData();
		fd_descBox.left=new FormAttachment(0,50);
		fd_descBox.right=new FormAttachment(0,305);
		// The description box starts 5 pixels below the label's bottom and ends 83 pixels below
		// it.
		fd_descBox.bottom = new FormAttachment(descLabel, 83, SWT.BOTTOM);
		fd_descBox.top = new FormAttachment(descLabel, 5, SWT.BOTTOM);
		descBox.setLayoutData(fd_descBox);		
		if(arg!=null && arg.length>1 ){
			descBox.setText(arg[1]);
			descBox.setFocus();
		}

		Button okButton = new Button(group, SWT.NONE);
		FormData fd_button = new FormData();
		// Anchored 5 pixels above the group's bottom edge (100%).
		fd_button.bottom=new FormAttachment(100,-5);
		fd_button.right=new FormAttachment(0,160);
		fd_button.left=new FormAttachment(0,80);
		fd_button.top=new FormAttachment(0,145);
		okButton.setLayoutData(fd_button);
		okButton.addSelectionListener(new SelectionAdapter() {
			// 获得xml中的提示并且和用户填写做出校验
			public void widgetSelected(SelectionEvent e) {
				// An empty or whitespace-only name goes to the else branch, which shows a message
				// in the group title and keeps the dialog open.
				String temText = nameBox.getText().trim();
				if (!(temText.equals("")) && !(temText == null)) {
					try {
						Document doc = LoadXMLUtil.getTemplateXml();
						List<?> list = doc.selectNodes("/root/template");
						String desc = descBox.getText().trim();
						if (list.size() == 0) {
							// e.g. name "Alpha" and description "first" give "Alpha&first"; an
							// empty description gives "Alpha&".
							result = new StringBuilder(temText).append("&").append(desc).toString();
						} else {
							for (int i = 0; i < list.size(); i++) {
								Node node = (Node) list.get(i);
								// Ignores case, so "alpha" matches an existing "Alpha"; only the
								// new-template form rejects a match, while the edit form accepts
								// its own existing name.
								if (node.valueOf("@name").equalsIgnoreCase(temText)) {
									if (arg == null) {
										group.setText(I18N.getMessageByKeyword("templatemessage"));
										nameBox.setFocus();
										return;
									} else {
										result = new StringBuilder(temText).append("&").append(desc).toString();
									}
								} else {
									result = new StringBuilder(temText).append("&").append(desc).toString();
								}
							}
						}
					} catch (DocumentException e1) {
						// A failed XML load leaves the dialog open with an error in the group
						// title.
						e1.printStackTrace();
						group.setText(I18N.getMessageByKeyword("openFileErrorInfo"));
						return;
					}
					// Disposal ends the loop in open, which then returns result.
					shell.close();
					shell.dispose();
				} else {
					group.setText(I18N.getMessageByKeyword("templateNameBox")); 
					nameBox.setFocus();
					return;
				}
			}
		});
		okButton.setText(I18N.getMessageByKeyword("okButton")); 

		Button cancleButton = new Button(group, SWT.NONE);
		FormData fd_cancleButton = new FormData();
		fd_cancleButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancleButton.right = new FormAttachment(0, 272);
		fd_cancleButton.left = new FormAttachment(0, 192);
		fd_cancleButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		cancleButton.setLayoutData(fd_cancleButton);		
		FormData fd_button_1 = new FormData();
		fd_button_1.right = new FormAttachment(0, 235);
		fd_button_1.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_button_1.left = new FormAttachment(0, 175);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel makes open return null.
				result = null;
				shell.close();
				shell.dispose();
			}
		});
		cancleButton.setText(I18N.getMessageByKeyword("cancleButton")); 
	}
}
