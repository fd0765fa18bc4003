/*
 * Base for the editor's toolbar and menu actions. Five abstract doAction overloads take the
 * different widget sets callers pass; each subclass fills in the one it handles and leaves the
 * rest empty. The static flags hold one value shared by every action, so a value set by one action
 * (ClearAction setting hasChanged, for instance) is the value any other action sees.
 * getScriptContent expands runscript lines in the editor's input text in place, inlining each
 * named script file, then writes the text back and recolours keywords.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.quadefen.configcenter.util.KeyWordManage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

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

/**
 * The abstract Action
 * 
 */
public abstract class AbstractActionListener {

    public static boolean hasChanged = false;
    public static boolean isTemplate = false;
    public boolean isClosing = false;

    public static String tempString = null;

    public static String templateName = null;

    public static String filename = null;

    public int countColse = 0;

    /**
     * Static, so all actions share one value; ClearAction, ContinueAction and CopyAction each set
     * it to false.
     */
    public static boolean isNew = false;

    public abstract void doAction(TextViewer sourceViewer, Shell shell, Node node);

    public abstract void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent event);

    public abstract void doAction(CompositeRuler ruler,
                                  TextViewer sourceViewer,
                                  AnnotationRulerColumn lineNumberRulerColumn,
                                  StyledText lineNumberText);

    public abstract void doAction(CompositeRuler ruler2, AnnotationRulerColumn lineNumberRulerColumn, StyledText inputText);

    public abstract void doAction(TextViewer sourceViewer, TabFolder tabfolder, String str, String mainvolid, Display display,
                                  StyledText textioText);

    public void getScriptContent() {
        String inputStr = CreateContents.inputText.getText();
        // Any occurrence of update anywhere in the text sets the editor flag, not only a whole
        // word or a line start.
        if (inputStr.contains("update")) {
            CommonUtil.iseditor = true;
        } else {
            CommonUtil.iseditor = false;
        }
        String[] commandBuffer = null;
        boolean windows = CommonUtil.isWindowsPlatform();
        String lineEnd = "\r\n";
        // On Windows only CRLF splits lines; elsewhere CRLF, LF or a lone CR all do, and lineEnd
        // becomes LF for rebuilding the text.
        if (windows) {
            commandBuffer = inputStr.split("\r\n");
        } else {
            lineEnd = "\n";
            commandBuffer = inputStr.split("\r\n|\n|\r");
        }

        String scriptfile = "";
        String startStr = "";
        String endStr = "";
        String newStr = "";
        if (commandBuffer != null && commandBuffer.length > 0) {
            for (int i = 0; i < commandBuffer.length; i++) {
                if (commandBuffer[i].contains("runscript")) {
                    // Example: the line runscript "a.sc" becomes "a.sc" after the prefix is
                    // removed and trimmed, then a.sc once the quotes are stripped; anything from
                    // // onward is cut before that.
                    scriptfile = commandBuffer[i].replace("runscript ", "").trim();
                    if (scriptfile.contains("//")) {
                        scriptfile = scriptfile.substring(0, scriptfile.indexOf("//"));
                    }
                    // A bare runscript line has no "runscript " prefix to strip, so the name would
                    // still read runscript; script.sc is used instead.
                    if (commandBuffer[i].equals("runscript")) {
                        scriptfile = "script.sc";
                    }
                    if (scriptfile.contains("\"")) {
                        scriptfile = scriptfile.replaceAll("\"", "");
                    }

                    try (FileReader reader = new FileReader(scriptfile); BufferedReader bf = new BufferedReader(reader)) {
                        String temp = "";
                        StringBuffer content = new StringBuffer();
                        while ((temp = bf.readLine()) != null) {
                            // Every script line is joined with CRLF whatever the platform, so on
                            // other systems the inlined block carries CR characters.
                            content.append(temp + "\r\n");
                        }
                        bf.close();
                        // the marker takes the place of the first runscript left in the text
                        int marker = inputStr.indexOf("runscript");
                        // The search is case sensitive, so turning the text into //RunScript both
                        // comments the line out and lets the next loop pass find the following
                        // runscript instead of this one.
                        inputStr = inputStr.replaceFirst("runscript", "//" + "RunScript");
                        // Appending lineEnd guarantees a match when runscript sits on the last
                        // line. Example with LF ends and lines a, runscript x, b: marker is 2, the
                        // rewritten line //RunScript x spans indexes 2 to 14, so cut is 15,
                        // startStr keeps everything through that line, and endStr is b plus one
                        // added LF.
                        int cut = (inputStr + lineEnd).indexOf(lineEnd, marker);
                        startStr = inputStr.substring(0, cut);
                        endStr = (inputStr + lineEnd).substring(cut + lineEnd.length());
                        if (windows) {
                            newStr = startStr + "\r\n" + content.toString() + "\r\n" + endStr;
                        } else {
                            newStr = startStr + "\n" + content.toString() + "\n" + endStr;
                        }
                        inputStr = newStr;
                    } catch (FileNotFoundException e) {
                        // A missing or unreadable file is reported by name in an error box, and
                        // the runscript is still commented out so the next pass moves past it.
                        MessageBox messageBox = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_ERROR);
                        messageBox.setMessage(I18N.getMessageByKeyword("notFoundFile") + scriptfile);
                        messageBox.setText(I18N.getMessageByKeyword("error"));
                        messageBox.open();
                        inputStr = inputStr.replaceFirst("runscript", "//" + "RunScript");
                    } catch (IOException e) {
                        MessageBox messageBox = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_ERROR);
                        messageBox.setMessage(I18N.getMessageByKeyword("notFoundFile") + scriptfile);
                        messageBox.setText(I18N.getMessageByKeyword("error"));
                        messageBox.open();
                        inputStr = inputStr.replaceFirst("runscript", "//" + "RunScript");
                    }
                }
            }
        }
        CreateContents.inputText.setText(inputStr);
        KeyWordManage.setKeyWordColor();
    }
}
