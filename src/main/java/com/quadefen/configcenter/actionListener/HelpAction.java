/*
 * Opens the help documentation in a separate process and does not wait for it. On Windows it
 * builds a java -jar command for the help viewer jar, with a helpset file, both under the working
 * directory. On other platforms it runs ./help.sh relative to that directory. A failure to start
 * the process is only printed, and isNew is cleared in every case.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

import java.io.File;
import java.io.IOException;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class HelpAction extends AbstractActionListener {
	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node navigationTree) {
		boolean Windows=CommonUtil.isWindowsPlatform();
				// 打开帮助文档
		        String currpath=System.getProperty("user.dir");
		        currpath=currpath.replaceAll(" ", "\\ ");//windows 空格的处理
				if (Windows) {
					
					
					// The quote after ".jar" closes the quote opened in runcode, so the jar path
					// and the helpset path are each wrapped in quotes.
					String path = "jh2.0"+File.separator+"HSVIEWER"+File.separator+"bin"+File.separator+"hsviewer" + ".jar" + '"'
			                + ' ' + '-' + 'h' + 'e' + 'l' + 'p' + 's' + 'e' + 't' + ' ' + '"' + currpath+File.separator+"Script_help" + File.separator + "Configuration"
			                + ".hs" + '"';
			        String runcode="java -jar " + '"' + currpath+File.separator+path;
					/**
			         * 这样才可以最终在windows 下执行
			         * java -jar "<当前目录>/jh2.0/HSVIEWER/bin/hsviewer.jar" -helpset "<当前目录>/Script_help/Configuration.hs"
			         */
					System.out.println(runcode);
			        try {
						// Only starts the process; its output and exit status are not read.
						Runtime.getRuntime().exec(runcode);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					
					try {
						// The script is found relative to the working directory of the running
						// application.
						Runtime.getRuntime().exec("./help.sh");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				isNew=false;	
				
			
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node navigationTree, ShellEvent event) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(CompositeRuler compositeRuler,
			TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText) {

	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabFolder, String command, String keyword, Display display,
			StyledText stext) {

	}

}
