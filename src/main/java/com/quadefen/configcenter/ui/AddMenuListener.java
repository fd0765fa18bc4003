/*
 * Connects the application's menu items to injected action objects. Each add…Listener method
 * attaches an SWT selection listener that, on click, calls the matching action with the source
 * viewer and either the shell or the tab folder. The run, debug and stop items also pass a mode
 * string, display and input text. The tab-switching listeners (download, upload, click sync,
 * script editor, firmware) also read and write static flags in CommonUtil and static widgets in
 * CreateContents, so their behaviour depends on shared global state rather than on this object.
 * The firmware item can clear the result widgets and start a "show disk" download through
 * DoController, showing a wait shell while it runs.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.actionListener.AbstractActionListener;
import com.quadefen.configcenter.actionListener.RedoAction;
import com.quadefen.configcenter.actionListener.UndoAction;
import com.quadefen.configcenter.controler.resultbuffer.ResultBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;

public class AddMenuListener {

    /**
     * The action fields are filled only through the setters below. Each listener reads its field
     * when its item is clicked, not when the listener is added. A setter may therefore run after
     * the matching add…Listener call, but it must run before the first click, or that click
     * dereferences null.
     */
    private AbstractActionListener newFileAction;
    private AbstractActionListener openFileAction;
    private AbstractActionListener saveFileAction;
    private AbstractActionListener saveFileAsAction;
    private AbstractActionListener copyAction;
    private AbstractActionListener pasteAction;
    private AbstractActionListener cutAction;
    private AbstractActionListener deleteAction;
    private AbstractActionListener printAction;
    private AbstractActionListener runAction;
    private AbstractActionListener clearAction;
    private AbstractActionListener selectAllAction;
    private AbstractActionListener helpAction;
    private AbstractActionListener exitAction;
    private AbstractActionListener continueAction;
    private AbstractActionListener pauseAction;
    private AbstractActionListener stopAction;
    private AbstractActionListener stepByAction;
    private AbstractActionListener singelAction;
    private AbstractActionListener englishAction;
    private AbstractActionListener fantiAction;
    private AbstractActionListener templateAction;
    private AbstractActionListener moreTemplateAction;
    private AbstractActionListener debugAction;
    private AbstractActionListener exportSystemParamAction;
    private AbstractActionListener importSystemParamAction;
    private AbstractActionListener importTemplateAction;
    private AbstractActionListener exportTemplateAction;
    private AbstractActionListener newTemplateAction;
    private AbstractActionListener saveTemplateAction;
    private AbstractActionListener serialAction;

    /**
     * Only the firmware listener uses these two. It calls doProcess on doController and hands
     * resultBuffer to it unchanged, so both setters must have run before that item starts a
     * download.
     */
    private DoController doController;
    private ResultBuffer resultBuffer;

    /**
     * Page indices of the main tab folder, passed to setSelection. Upload shows page 0, download
     * page 1, click sync page 2, the script editor page 3 and firmware page 4. The firmware value
     * is also passed to CommonUtil.setDownloadFlag before the disk query starts.
     */
    private final int device = 0;
    private final int maintenance = 1;
    private final int click = 2;
    private final int editor = 3;
    private final int firmware = 4;

    public void addNewFileListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem newfileMenuItem) {
        // Registration only captures the shell and viewer. The null third argument is the Node
        // slot that the template listeners fill with a dom4j node.
        newfileMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // newFileAction is read from the field at this moment, so a later setNewFileAction
                // call changes what this item does.
                newFileAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addOpenFileListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem openfileMenuItem) {
        openfileMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openFileAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addSaveFileListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem savefileMenuItem) {
        savefileMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The static AbstractActionListener.isTemplate flag is read on each click. The
                // same menu item therefore runs the template save or the plain file save,
                // depending on the flag's value at that moment.
                if (AbstractActionListener.isTemplate) {
                    // For a Shell, getShell() returns the shell itself, so both branches receive
                    // the same window.
                    saveTemplateAction.doAction(sourceViewer, shell.getShell(),
                            null);
                } else {
                    saveFileAction.doAction(sourceViewer, shell.getShell(),
                            null);
                }
            }
        });
    }

    public void addSaveAsListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem saveAsMenuItem) {
        saveAsMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveFileAsAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addCopyListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem copyMenuItem) {
        copyMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The copy, paste, cut, delete, print, clear, select-all and help items all use
                // the same three-argument call shape. Only the action object differs.
                copyAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addPasteListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem pasteMenuItem) {
        pasteMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                pasteAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addCutListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem cutMenuItem) {
        cutMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                cutAction.doAction(sourceViewer, shell, null);
            }
        });

    }

    public void addDeleteListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem deleteMenuItem) {
        deleteMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addPrintListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem printMenuItem) {
        printMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                printAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addRunListener(final TabFolder tabFoler,
            final TextViewer sourceViewer, final MenuItem runtoolItemMenuItem,
            final Display display, final StyledText inputText) {
        // The run item receives the tab folder, not a shell, plus the display and the editor's
        // StyledText that the action is given.
        runtoolItemMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The mode is written before doAction runs. Anything the run action or a later
                // stop click reads from CommonUtil.mode then already sees "parallel".
                CommonUtil.mode = "parallel";
                runAction.doAction(sourceViewer, tabFoler, null, "parallel",
                        display, inputText);

            }
        });
    }

    public void addUndoListener(final MenuItem undoItem,
            final UndoAction undoAction) {
        // Undo and redo bypass AbstractActionListener. The caller passes the action object in
        // directly, and its run() is invoked with no arguments.
        undoItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                undoAction.run();
            }
        });
    }

    public void addRedoListener(final MenuItem redoItem,
            final RedoAction redoAction) {
        redoItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                redoAction.run();
            }
        });
    }

    public void addClearListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem clearMenuItem) {
        clearMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                clearAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addSelectAllListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem selectAllMenuItem) {
        selectAllMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectAllAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addHelpListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem helpMenuItem) {
        helpMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                helpAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addExitListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem exitMenuItem) {
        exitMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // This is the four-argument form of doAction with a null last argument. The
                // system-config listener repeats the same call when the user agrees to the restart
                // question.
                exitAction.doAction(sourceViewer, shell.getShell(), null, null);
            }
        });
    }

    public void addDownloadListener(final TabFolder tabFolder,
            final MenuItem downMenuItem

    ) {
        // This listener follows the same pattern as the upload and click-sync listeners, with a
        // different page and different buttons. It switches page first, then, only while a run is
        // marked executing, shows the "alertcontent3" notice and restores the window title.
        downMenuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e) {

                // The page switch happens before the state check. The maintenance page therefore
                // comes up even when the click ends in the notice.
                tabFolder.setSelection(maintenance);

                if (CommonUtil.isExecuting) {
                    if (CommonUtil.isdocess) {
                        // MessageBox.open is modal and blocks until the user dismisses it. In this
                        // branch, the menu refresh, title reset and button changes therefore
                        // happen only after the notice is closed.
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);

                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));
                        // The download and upload submit buttons are turned off only on the
                        // isdocess path. These calls come after changeMenuAndToolEnabled in this
                        // branch.
                        CreateContents.downloadsubmitButton.setEnabled(false);
                        CreateContents.uploadsubmitButton.setEnabled(false);
                    } else {
                        // In this branch the menus and title are reset before the modal notice
                        // opens, the reverse of the order in the isdocess branch.
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                    }
                }

                // Runs on every click, whether or not a run is executing. The menu and toolbar
                // state is therefore recomputed even when nothing else changed.
                CommonUtil.changeMenuAndToolEnabled(tabFolder);
            }
        });
    }

    public void addUploadListener(final TabFolder tabFolder,
            final MenuItem uploadMenuItem) {

        uploadMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The upload item selects page 0 (device). The rest mirrors the download listener,
                // but here the apply and delete buttons are disabled on the isdocess path.
                tabFolder.setSelection(device);

                if (CommonUtil.isExecuting) {
                    if (CommonUtil.isdocess) {
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);

                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));
                        // These setEnabled(false) calls come after changeMenuAndToolEnabled, so
                        // both buttons end disabled whatever that call set.
                        CreateContents.applyButton.setEnabled(false);
                        CreateContents.deleteButton.setEnabled(false);
                    } else {
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                    }
                }

                CommonUtil.changeMenuAndToolEnabled(tabFolder);
            }
        });
    }

    public void addClickSychListener(final TabFolder tabFolder,
            final MenuItem clickSychronizationMenuItem) {

        clickSychronizationMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Selects page 2 (click). The executing and isdocess checks then follow the same
                // pattern as the download listener.
                tabFolder.setSelection(click);

                if (CommonUtil.isExecuting) {
                    if (CommonUtil.isdocess) {
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                        // clickOkButton is disabled both before and after
                        // changeMenuAndToolEnabled. The second call keeps it off even if that
                        // refresh had turned it on.
                        CreateContents.clickOkButton.setEnabled(false);

                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        CreateContents.clickOkButton.setEnabled(false);

                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));

                    } else {
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        tabFolder.getShell().setText(
                                I18N.getMessageByKeyword("shellText"));
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                    }
                }

                // Like the download listener, the final refresh runs on every path through this
                // handler.
                CommonUtil.changeMenuAndToolEnabled(tabFolder);
            }
        });
    }

    public void addScripteEditListener(final TabFolder tabFolder,
            final MenuItem scripteEditorMenuItem) {
        scripteEditorMenuItem.addSelectionListener(new SelectionAdapter() {
            // Branches on the two flags. Three of the four paths switch to the editor and replace
            // its text with a "#device … #end" skeleton. The executing-without-isdocess path only
            // shows the notice. After the branches, every path still selects the editor page and
            // enables the open, new and paste items.
            public void widgetSelected(SelectionEvent e) {
                if (CommonUtil.isExecuting) {
                    if (CommonUtil.isdocess) {
                        // The page is selected before the current title is saved into
                        // CommonUtil.shelltext. The title is captured before
                        // changeMenuAndToolEnabled runs.
                        tabFolder.setSelection(editor);
                        CommonUtil.shelltext = tabFolder.getShell().getText();
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        // getRunDevice can give null or an empty array. Both take the else branch,
                        // which writes a bare "#device\r\n\r\n#end".
                        String[] ip = CommonUtil.getRunDevice();

                        KeyWordManage.setKeyWordColor();

                        if (ip != null && ip.length > 0) {
                            // build "#device ip1,ip2"; a remaining "/" turns into a "-p" option
                            String ips = "";
                            for (int i = 0; i < ip.length; i++) {
                                String dealStr = "";
                                // An entry ending in "/" has every slash removed, not just the
                                // last one. For example, "a/b/" becomes "ab", while "a/22" keeps
                                // its slash here.
                                if (ip[i].endsWith("/")) {
                                    dealStr = ip[i].replaceAll("/", "");
                                } else {
                                    dealStr = ip[i];
                                }
                                ips += dealStr + ",";
                            }
                            // The trailing comma is cut at its last index. Example: entries {"a/",
                            // "b/22"} give ips = "a,b/22,", then "#device a,b/22\r\n\r\n#end",
                            // which the replace turns into "#device a,b -p 22\r\n\r\n#end".
                            String temStr = "#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n\r\n#end";

                            CreateContents.inputText.setText(temStr.replaceAll(
                                    "/", " -p "));
                            // The caret offset is computed by running the same replace on just the
                            // first line plus "\r\n". It therefore lands at the start of the blank
                            // line between #device and #end. In the example above, that is the
                            // length of "#device a,b -p 22\r\n".
                            CreateContents.inputText.setCaretOffset(("#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n").replaceAll("/", " -p ").length());
                        } else {
                            CreateContents.inputText
                                    .setText("#device\r\n\r\n#end");
                            // "#device\r\n" is nine characters, so the caret sits at offset 9, on
                            // the empty middle line.
                            CreateContents.inputText
                                    .setCaretOffset(("#device\r\n").length());
                        }

                        // This call comes after setText, so the keyword colouring is applied to
                        // the newly inserted skeleton.
                        KeyWordManage.setKeyWordColor();
                        // Clears the undo history, so the inserted skeleton becomes the starting
                        // point and undo cannot bring back the previous script.
                        CreateContents.undoManager.reset();
                        CommonUtil.setAllEnableClose();

                        // The notice opens only after the editor text, colouring and undo history
                        // are already in place.
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();

                    } else {

                        // This is the only path that leaves the editor text untouched. The page
                        // switch and menu enabling after the if/else still run once the notice is
                        // closed.
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();

                    }
                } else {
                    if (CommonUtil.isdocess) {
                        tabFolder.setSelection(editor);

                        CommonUtil.shelltext = tabFolder.getShell().getText();
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        String[] ip = CommonUtil.getRunDevice();

                        // On this path the paste tool and menu items are turned on before the
                        // skeleton is written.
                        CreateContents.pasteToolItem.setEnabled(true);
                        CreateContents.pastevMenuItem.setEnabled(true);

                        KeyWordManage.setKeyWordColor();
                        if (ip != null && ip.length > 0) {
                            String ips = "";
                            for (int i = 0; i < ip.length; i++) {
                                String dealStr = "";
                                if (ip[i].endsWith("/")) {
                                    dealStr = ip[i].replaceAll("/", "");
                                } else {
                                    dealStr = ip[i];
                                }
                                ips += dealStr + ",";
                            }
                            String temStr = "#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n\r\n#end";
                            CreateContents.inputText.setText(temStr.replaceAll(
                                    "/", " -p "));
                            CreateContents.inputText.setCaretOffset(("#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n").replaceAll("/", " -p ").length());
                        } else {
                            CreateContents.inputText
                                    .setText("#device\r\n\r\n#end");
                            CreateContents.inputText
                                    .setCaretOffset(("#device\r\n").length());
                        }

                        KeyWordManage.setKeyWordColor();
                        CreateContents.undoManager.reset();
                        CommonUtil.setAllEnableClose();

                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                    } else {
                        // Not executing and not isdocess: the skeleton is written with no notice
                        // at all.
                        tabFolder.setSelection(editor);
                        CommonUtil.shelltext = tabFolder.getShell().getText();
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        String[] ip = CommonUtil.getRunDevice();

                        KeyWordManage.setKeyWordColor();
                        if (ip != null && ip.length > 0) {
                            String ips = "";
                            for (int i = 0; i < ip.length; i++) {
                                String dealStr = "";
                                if (ip[i].endsWith("/")) {
                                    dealStr = ip[i].replaceAll("/", "");
                                } else {
                                    dealStr = ip[i];
                                }
                                ips += dealStr + ",";
                            }
                            String temStr = "#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n\r\n#end";
                            CreateContents.inputText.setText(temStr.replaceAll(
                                    "/", " -p "));
                            CreateContents.inputText.setCaretOffset(("#device "
                                    + ips.substring(0, ips.lastIndexOf(","))
                                    + "\r\n").replaceAll("/", " -p ").length());
                        } else {
                            CreateContents.inputText
                                    .setText("#device\r\n\r\n#end");
                            CreateContents.inputText
                                    .setCaretOffset(("#device\r\n").length());
                        }

                        KeyWordManage.setKeyWordColor();
                        CreateContents.undoManager.reset();
                        // These six items are enabled again after the branches, so they also end
                        // enabled on the paths that do not reach this line.
                        CreateContents.openfileToolItem.setEnabled(true);
                        CreateContents.openoMenuItem.setEnabled(true);
                        CreateContents.newfileToolItem.setEnabled(true);
                        CreateContents.newnMenuItem.setEnabled(true);
                        CreateContents.pasteToolItem.setEnabled(true);
                        CreateContents.pastevMenuItem.setEnabled(true);
                    }
                }

                // Runs on every path through this listener, which has no early return. The editor
                // page is always selected at the end. Because the enabling calls come after
                // changeMenuAndToolEnabled, open, new and paste end enabled whatever that refresh
                // decided.
                tabFolder.setSelection(editor);
                CommonUtil.changeMenuAndToolEnabled(tabFolder);
                CreateContents.openfileToolItem.setEnabled(true);
                CreateContents.openoMenuItem.setEnabled(true);
                CreateContents.newfileToolItem.setEnabled(true);
                CreateContents.newnMenuItem.setEnabled(true);
                CreateContents.pasteToolItem.setEnabled(true);
                CreateContents.pastevMenuItem.setEnabled(true);
            }
        });

    }

    public void addFirmwareListener(final Shell shell, final Shell waitShell,
            final TabFolder tabFolder, final Table diskTable,
            final MenuItem menumagtool, final TextViewer sourceView) {
        menumagtool.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Switches to page 4, refreshes the menus, resets the title and then disables the
                // whole main shell while it decides what to do. Every path re-enables the shell
                // except the one that starts the download, which leaves it disabled and opens the
                // wait shell instead.
                tabFolder.setSelection(firmware);

                CommonUtil.changeMenuAndToolEnabled(tabFolder);
                tabFolder.getShell().setText(
                        I18N.getMessageByKeyword("shellText"));
                CreateContents.shell.setEnabled(false);

                if (CommonUtil.isExecuting) {
                    if (CommonUtil.isdocess) {
                        // Executing with isdocess set: the stop menu and tool items are enabled
                        // and the shell is re-enabled, with no notice.
                        CreateContents.stopMenuItem.setEnabled(true);
                        CreateContents.stopToolItem.setEnabled(true);
                        CreateContents.shell.setEnabled(true);

                    } else {
                        // Executing without isdocess: stop items off, disk table emptied, start
                        // button off and the shell re-enabled, then the modal notice.
                        CreateContents.stopMenuItem.setEnabled(false);
                        CreateContents.stopToolItem.setEnabled(false);
                        CreateContents.shell.setEnabled(true);
                        CreateContents.diskTable.removeAll();
                        CreateContents.startButton.setEnabled(false);
                        MessageBox box = new MessageBox(CreateContents.shell,
                                SWT.ICON_INFORMATION | SWT.OK);
                        box.setText(I18N.getMessageByKeyword("alert"));
                        box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                        box.open();
                    }

                } else {
                    if (CommonUtil.isdocess) {
                        // Not executing with isdocess set: only the stop tool item is enabled, not
                        // the menu item, and the shell is re-enabled.
                        CreateContents.stopToolItem.setEnabled(true);
                        CreateContents.shell.setEnabled(true);

                    } else {

                        // The disk table is cleared before the device check, so it is empty even
                        // when the handler returns early for lack of a device.
                        CreateContents.diskTable.removeAll();

                        String[] ipBuffer = CommonUtil.getRunDevice();

                        // Only null is caught here. An empty array goes on to the download. On
                        // null, the shell is re-enabled before the notice, so the user can dismiss
                        // it and continue.
                        if (ipBuffer == null) {
                            CreateContents.shell.setEnabled(true);
                            MessageBox box = new MessageBox(CreateContents.shell,
                                    SWT.ICON_INFORMATION | SWT.OK);
                            box.setText(I18N.getMessageByKeyword("alert"));
                            box.setMessage(I18N.getMessageByKeyword("alertcontent3"));
                            box.open();
                            return;

                        }

                        // The wait shell is opened before the clean-up and the doProcess call, so
                        // it is visible while both run.
                        createWaitShell();

                        // Device results from a previous run are cleared, and the device result
                        // buttons are turned off until new results arrive.
                        CreateContents.deviceTable.removeAll();
                        CreateContents.deviceCloseButton.setEnabled(false);
                        CreateContents.deviceDetailButton.setEnabled(false);
                        CreateContents.deviceSaveButton.setEnabled(false);
                        CreateContents.deviceStopButton.setEnabled(false);

                        // delete all tab
                        int items = CreateContents.deviceRs_tabFolder
                                .getItemCount();
                        // Disposes index 1 of DoController.tabFoler once for each item counted in
                        // CreateContents.deviceRs_tabFolder beyond the first. Each dispose shifts
                        // the later items down, so index 1 is always the next one; for example, a
                        // count of 4 gives three disposals.
                        for (int k = 1; k < items; k++) {
                            DoController.tabFoler.getItems()[1].dispose();
                        }
                        // Result rows are removed by disposing row 0 ItemsNumber times, since each
                        // dispose moves the rest up. Nothing is removed when the table is null or
                        // disposed, or when forwardstate is "debug".
                        if (DoController.reslutTable != null
                                && !DoController.reslutTable.isDisposed()) {
                            if (!CommonUtil.forwardstate.equals("debug")) {
                                int ItemsNumber = DoController.reslutTable
                                        .getItems().length;
                                if (ItemsNumber > 0) {
                                    for (int i = 0; i < ItemsNumber; i++) {
                                        (DoController.reslutTable.getItem(0))
                                                .dispose();
                                    }
                                }
                            }
                        }

                        //delete the tabfolder
                        if (DoController.tabFoler != null
                                && !CommonUtil.forwardstate.equals("debug")
                                && DoController.tabFoler != CreateContents.tabFolder) {
                            // Reached only when DoController.tabFoler is set, the state is not
                            // "debug", and that folder is not the main CreateContents.tabFolder,
                            // so the main pages are left alone. It disposes index 1 until one item
                            // remains; for example, 3 items give two disposals, and 0 or 1 give
                            // none.
                            int number = DoController.tabFoler
                                    .getItemCount();

                            if (number > 0) {
                                for (int i = 1; i < number; i++) {
                                    DoController.tabFoler.getItem(1)
                                            .dispose();
                                }
                            }
                        }

                        // deviceCloseButton, deviceDetailButton and deviceSaveButton were already
                        // disabled above. Here they are set off again together with the other
                        // result buttons.
                        CreateContents.closedetailButton.setEnabled(false);
                        CreateContents.saveButton.setEnabled(false);
                        CreateContents.detailButton.setEnabled(false);
                        CreateContents.deviceCloseButton.setEnabled(false);
                        CreateContents.deviceDetailButton.setEnabled(false);
                        CreateContents.deviceSaveButton.setEnabled(false);
                        CommonUtil.changeMenuAndToolEnabled(tabFolder);
                        // startButton is disabled after changeMenuAndToolEnabled, so it ends off
                        // whatever that refresh set.
                        CreateContents.startButton.setEnabled(false);

                        if (CreateContents.diskTable.getItemCount() != 0) {
                            CreateContents.diskTable.removeAll();
                        }
                        // The download flag is set to the firmware page value (4) before the
                        // process starts.
                        CommonUtil.setDownloadFlag(firmware);

                        // A null StyledText and an empty string array are passed straight through
                        // to doProcess.
                        StyledText text = null;
                        String[] buffread = {};

                        // hasStop is cleared and isExecuting set before doProcess. While
                        // isExecuting stays true, another click on this item takes the executing
                        // branches above instead of starting a second download.
                        CommonUtil.hasStop = false;
                        CommonUtil.isExecuting = true;
                        // Starts the "show disk" command with the "download" and "parallel"
                        // strings, the tab folder's display and the ResultBuffer given to
                        // setResultBuffer.
                        doController.doProcess(sourceView, tabFolder,
                                "show disk", null, "download", "parallel",
                                tabFolder.getDisplay(), text, resultBuffer,
                                buffread);
                    }
                }

            }
        });
    }

    public void addDebugListener(final TabFolder tabFoler,
            final TextViewer sourceViewer,
            final MenuItem debugMenuItem, final Display display,
            final StyledText inputText) {
        debugMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // As in the run listener, the mode is written before the action runs, so a later
                // stop click passes "debug".
                CommonUtil.mode = "debug";
                debugAction.doAction(sourceViewer, tabFoler, null, "debug",
                        display, inputText);

            }
        });
    }

    public void addContinueListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem continueMenuItem, final Display display,
            final StyledText inputText) {
        continueMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Continue passes null for the tab folder and mode. After the call returns, both
                // continue items are disabled.
                continueAction.doAction(sourceViewer, null, null, null,
                        display, inputText);
                CreateContents.continueMenuItem.setEnabled(false);
                CreateContents.continueToolItem.setEnabled(false);

            }
        });
    }

    public void addPauseListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem pauseMenuItem) {
        pauseMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // After pausing, the paste tool and menu items are disabled, not the pause items.
                pauseAction.doAction(sourceViewer, shell, null);
                CreateContents.pasteToolItem.setEnabled(false);
                CreateContents.pastevMenuItem.setEnabled(false);

            }
        });
    }

    public void addStopListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem stopMenuItem,
            final Display display, final StyledText inputText,
            final TabFolder tabFoler) {
        stopMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // The mode argument is whatever CommonUtil.mode holds at click time. The run and
                // debug listeners set it to "parallel" and "debug" respectively.
                stopAction.doAction(sourceViewer, tabFoler, null,
                        CommonUtil.mode, display, inputText);
                // The stop items are turned off after the stop action returns. The serial and
                // firmware listeners are the ones here that turn them back on.
                CreateContents.stopMenuItem.setEnabled(false);
                CreateContents.stopToolItem.setEnabled(false);

            }
        });
    }

    public void addStepByListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem stepByMenuItem,
            final Display display, final StyledText inputText) {
        stepByMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Like continue, step passes null for the tab folder and mode.
                stepByAction.doAction(sourceViewer, null, null, null, display,
                        inputText);
            }
        });
    }

    public void addSingelListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem singelMenuItem) {
        singelMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                singelAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addEnglishListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem englishMenuItem) {
        englishMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The English and fanti language items differ only in which injected action they
                // call.
                englishAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addFanTiListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem fantiMenuItem) {
        fantiMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fantiAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addTemplateListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem addTempMenuItem) {
        addTempMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // This item calls newTemplateAction, not templateAction.
                newTemplateAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addTemplateItemListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem tempMenuItem, final Node node) {
        tempMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The node is captured per menu item. Each template entry passes its own dom4j
                // node to the one shared templateAction.
                templateAction.doAction(sourceViewer, shell, node);
            }
        });
    }

    public void addMoreTemplateItemListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem tempMenuItem, final Node node) {
        tempMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same pattern as the template items, but routed to moreTemplateAction.
                moreTemplateAction.doAction(sourceViewer, shell, node);
            }
        });
    }

    public void addSaveToTemplateListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem saveToTemplateItem) {
        saveToTemplateItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // an empty name makes the save create a new template
                AbstractActionListener.templateName = "";
                // Unlike the plain save item, this calls the template save regardless of
                // AbstractActionListener.isTemplate.
                saveTemplateAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addSerialListener(final Shell shell,
            final TextViewer sourceViewer,
            final MenuItem chuanxMenuItem) {
        chuanxMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The stop items are enabled after the serial action returns, so the user can stop
                // what it started.
                serialAction.doAction(sourceViewer, shell, null);
                CreateContents.stopMenuItem.setEnabled(true);
                CreateContents.stopToolItem.setEnabled(true);
            }
        });
    }

    public void addSystemConfigListener(final TextViewer sourceViewer,
            final Shell shell, final MenuItem systemConfigMenuItem) {
        systemConfigMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                SystemConfigWindow systemConfigWindow = new SystemConfigWindow(
                        shell);
                // The dialog's open() result is compared as text with "true". Any other value
                // skips the restart prompt.
                String flag = systemConfigWindow.open().toString();

                if (flag.equals("true")) {
                    // The restart question is asked only when DoController already holds an agent
                    // buffer and CommonUtil reports a changed system configuration.
                    if (DoController.getAgentbuffer() != null && CommonUtil.isSysconfigChange()) {
                        MessageBox box = new MessageBox(shell,
                                SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                        box.setText(I18N.getMessageByKeyword("question"));
                        box.setMessage(I18N.getMessageByKeyword("afterSetParam"));
                        // With the SWT.YES | SWT.NO style, open returns SWT.YES or SWT.NO. NO
                        // leaves the application running with the new settings saved by the
                        // dialog.
                        int choice = box.open();
                        if (choice == SWT.YES) {
                            exitAction.doAction(sourceViewer, shell.getShell(),
                                    null, null);
                        }
                    }

                }
            }
        });

    }

    public void addExportSystemParam(final Shell shell,
            final MenuItem exportSystemParam) {
        exportSystemParam.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The system-parameter export and import actions receive a null viewer, since they
                // work only with the shell.
                exportSystemParamAction.doAction(null, shell, null);
            }
        });
    }

    public void addImportSystemParam(final Shell shell,
            final MenuItem importSystemParam) {
        importSystemParam.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                importSystemParamAction.doAction(null, shell, null);
            }
        });
    }

    public void addImportTemplateListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem importTemplate) {
        importTemplate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                importTemplateAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addExportTemplateListener(final Shell shell,
            final TextViewer sourceViewer, final MenuItem exportTemplate) {
        exportTemplate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                exportTemplateAction.doAction(sourceViewer, shell, null);
            }
        });
    }

    public void addAboutListener(final MenuItem aboutMenuItem,
            final Shell shell) {
        aboutMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A new AboutWindow is built on every click.
                AboutWindow about = new AboutWindow(shell);
                about.open();
            }
        });

    }

    /**
     * @param exitAction
     *            要設定的 exitAction。
     */
    public void setExitAction(AbstractActionListener exitAction) {
        // Like every setter below, this only stores the reference for later clicks. A null
        // argument is accepted and shows up only when the item is clicked.
        this.exitAction = exitAction;
    }

    /**
     * @param newFileAction
     *            要設定的 newFileAction。
     */
    public void setNewFileAction(AbstractActionListener newFileAction) {
        this.newFileAction = newFileAction;
    }

    /**
     * @param openFileAction
     *            要設定的 openFileAction。
     */
    public void setOpenFileAction(AbstractActionListener openFileAction) {
        this.openFileAction = openFileAction;
    }

    /**
     * @param saveFileAction
     *            要設定的 saveFileAction。
     */
    public void setSaveFileAction(AbstractActionListener saveFileAction) {
        this.saveFileAction = saveFileAction;
    }

    /**
     * @param saveFileAsAction
     *            要設定的 saveFileAsAction。
     */
    public void setSaveFileAsAction(AbstractActionListener saveFileAsAction) {
        this.saveFileAsAction = saveFileAsAction;
    }

    /**
     * @param copyAction
     *            要設定的 copyAction。
     */
    public void setCopyAction(AbstractActionListener copyAction) {
        this.copyAction = copyAction;
    }

    /**
     * @param pasteAction
     *            要設定的 pasteAction。
     */
    public void setPasteAction(AbstractActionListener pasteAction) {
        this.pasteAction = pasteAction;
    }

    /**
     * @param cutAction
     *            要設定的 cutAction。
     */
    public void setCutAction(AbstractActionListener cutAction) {
        this.cutAction = cutAction;
    }

    /**
     * @param deleteAction
     *            要設定的 deleteAction。
     */
    public void setDeleteAction(AbstractActionListener deleteAction) {
        this.deleteAction = deleteAction;
    }

    /**
     * @param printAction
     *            要設定的 printAction。
     */
    public void setPrintAction(AbstractActionListener printAction) {
        this.printAction = printAction;
    }

    /**
     * @param runAction
     *            要設定的 runAction。
     */
    public void setRunAction(AbstractActionListener runAction) {
        this.runAction = runAction;
    }

    /**
     * @param clearAction
     *            要設定的 clearAction。
     */
    public void setClearAction(AbstractActionListener clearAction) {
        this.clearAction = clearAction;
    }

    /**
     * @param selectAllAction
     *            要設定的 selectAllAction。
     */
    public void setSelectAllAction(AbstractActionListener selectAllAction) {
        this.selectAllAction = selectAllAction;
    }

    /**
     * @param helpAction
     *            要設定的 helpAction。
     */
    public void setHelpAction(AbstractActionListener helpAction) {
        this.helpAction = helpAction;
    }

    /**
     * @param continueAction
     *            要設定的 continueAction。
     */
    public void setContinueAction(AbstractActionListener continueAction) {
        this.continueAction = continueAction;
    }

    /**
     * @param pauseAction
     *            要設定的 pauseAction。
     */
    public void setPauseAction(AbstractActionListener pauseAction) {
        this.pauseAction = pauseAction;
    }

    /**
     * @param stopAction
     *            要設定的 stopAction。
     */
    public void setStopAction(AbstractActionListener stopAction) {
        this.stopAction = stopAction;
    }

    /**
     * @param stepByAction
     *            要設定的 stepByAction。
     */
    public void setStepByAction(AbstractActionListener stepByAction) {
        this.stepByAction = stepByAction;
    }

    /**
     * @param singelAction
     *            要設定的 singelAction。
     */
    public void setSingelAction(AbstractActionListener singelAction) {
        this.singelAction = singelAction;
    }

    /**
     * @param englishAction
     *            要設定的 englishAction。
     */
    public void setEnglishAction(AbstractActionListener englishAction) {
        this.englishAction = englishAction;
    }

    /**
     * @param fantiAction
     *            要設定的 fantiAction。
     */
    public void setFantiAction(AbstractActionListener fantiAction) {
        this.fantiAction = fantiAction;
    }

    /**
     * @param templateAction
     *            要設定的 templateAction。
     */
    public void setTemplateAction(AbstractActionListener templateAction) {
        this.templateAction = templateAction;
    }

    /**
     * @param moreTemplateAction
     *            要設定的 moreTemplateAction。
     */
    public void setMoreTemplateAction(AbstractActionListener moreTemplateAction) {
        this.moreTemplateAction = moreTemplateAction;
    }

    /**
     * @param debugAction
     *            The debugAction to set.
     */
    public void setDebugAction(AbstractActionListener debugAction) {
        this.debugAction = debugAction;
    }

    /**
     * @param serialAction
     *            The serialAction to set.
     */
    public void setSerialAction(AbstractActionListener serialAction) {
        this.serialAction = serialAction;
    }

    /**
     * @param exportSystemParamAction
     *            The exportSystemParamAction to set.
     */
    public void setExportSystemParamAction(
            AbstractActionListener exportSystemParamAction) {
        this.exportSystemParamAction = exportSystemParamAction;
    }

    /**
     * @param importSystemParamAction
     *            The importSystemParamAction to set.
     */
    public void setImportSystemParamAction(
            AbstractActionListener importSystemParamAction) {
        this.importSystemParamAction = importSystemParamAction;
    }

    public void setExportTemplateAction(
            AbstractActionListener exportTemplateAction) {
        this.exportTemplateAction = exportTemplateAction;
    }

    /**
     * @param importTemplateAction
     *            The importTemplateAction to set.
     */
    public void setImportTemplateAction(
            AbstractActionListener importTemplateAction) {
        this.importTemplateAction = importTemplateAction;
    }

    /**
     * @param newTemplateAction
     *            The newTemplateAction to set.
     */
    public void setNewTemplateAction(AbstractActionListener newTemplateAction) {
        this.newTemplateAction = newTemplateAction;
    }

    public void setSaveTemplateAction(
            AbstractActionListener saveTemplateAction) {
        this.saveTemplateAction = saveTemplateAction;
    }

    /**
     * @param doController
     *            要設定的 doController。
     */
    public void setDoController(DoController doController) {
        // Needed before the firmware item is clicked on the path that starts a download.
        this.doController = doController;
    }

    public void setResultBuffer(ResultBuffer resultBuffer) {
        // Stored only to be passed unchanged to doProcess by the firmware listener.
        this.resultBuffer = resultBuffer;
    }

    public void createWaitShell() {
        // Builds the wait window as a child of the display with no trim style bits, at a fixed
        // 200×80 size and a fixed screen position. The new shell replaces the reference held in
        // CreateContents.waitShell.
        CreateContents.waitShell = new Shell(CreateContents.display, SWT.NONE);
        CreateContents.waitShell.setBounds(640, 420, 200, 80);

        // The label is 150×60 at offset (25, 15), which fits inside the 200×80 shell. Its text
        // comes from the "pleasewait" I18N key.
        Label waitLabel = new Label(CreateContents.waitShell, SWT.NONE);
        waitLabel.setText(I18N.getMessageByKeyword("pleasewait"));
        waitLabel.setBounds(25, 15, 150, 60);
        // The shell is opened and laid out before this method returns, so it is on screen before
        // the firmware listener starts its clean-up and doProcess.
        CreateContents.waitShell.open();
        CreateContents.waitShell.layout();

        CreateContents.waitShell.setVisible(true);
    }

}
