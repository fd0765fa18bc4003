/*
 * Switches the interface language and translates the open window in place. doAction maps every
 * string of the current language back to its keyword and changes the language through CommonUtil.
 * It then walks the menu bar and the control tree and swaps each text found in those maps for the
 * new language's string under the same keyword. The target language must be set first with
 * setLanguage, and text that is not a known string stays as it is.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 语言菜单(英文 en、繁体中文 fanti): 设置语言, 并把窗口中原语言的字符串换成新语言的
 */
public class LanguageAction extends AbstractActionListener {

	/**
	 * Target language, handed to CommonUtil.setLanguage in doAction, so setLanguage must be called
	 * before the action runs.
	 */
	private String language;

	/** 原语言的字符串 -> 关键字; 工具提示的(去掉了助记符和省略号) */
	private Map<String, String> keys;
	private Map<String, String> tipKeys;
	/**
	 * Strings of the new language, loaded after the switch; text() reads the translated value for
	 * a keyword from here.
	 */
	private Properties strings;

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node) {
		String old = CommonUtil.getLanguage();
		// A stored language that is null or empty counts as en, so in that case the reverse maps
		// come from the English strings.
		Properties from = CommonUtil.getLanguageProperties(old == null || old.equals("") ? "en" : old);
		keys = new HashMap<String, String>();
		tipKeys = new HashMap<String, String>();
		for (String key : from.stringPropertyNames()) {
			// When two keywords share the same string, the one put last wins, and HashMap
			// iteration order decides which that is.
			keys.put(from.getProperty(key), key);
			tipKeys.put(tip(from.getProperty(key)), key);
		}
		// The reverse maps are built before this call, because after it the current language is
		// the new one.
		CommonUtil.setLanguage(language);
		CommonUtil.initLanguageMap();
		strings = CommonUtil.getLanguageProperties(language);

		String shellText = from.getProperty("shellText");
		// Only the title prefix is replaced. If shellText is "T" and the title is "T - a.xml", the
		// result is the new shellText followed by " - a.xml".
		if (shell.getText().startsWith(shellText)) { // 标题后面可能跟着文件名
			shell.setText(strings.getProperty("shellText") + shell.getText().substring(shellText.length()));
		}
		relabel(shell.getMenuBar());
		relabel(shell);
		// Lays out all descendants again because the new strings can differ in width from the old
		// ones.
		shell.layout(true, true);
	}

	/**
	 * Applies the same stripping as the import and export dialog titles, removing "(&X)", "&" and
	 * "...", so tooltips can be matched against labels.
	 */
	private static String tip(String text) {
		return text.replaceAll("\\(&.\\)|&|\\.\\.\\.", "");
	}

	/** 新语言中的字符串; 不是原语言的字符串(如模板名、设备地址)时不变 */
	private String text(Map<String, String> keys, String old) {
		// Null or empty text is never looked up, so it comes back unchanged.
		String key = old == null || old.equals("") ? null : keys.get(old);
		// When nothing is translated this returns the very same reference it was given, and the
		// tooltip loop relies on that.
		return key == null || strings.getProperty(key) == null ? old : strings.getProperty(key);
	}

	private String text(String old) {
		return text(keys, old);
	}

	private void relabel(Menu menu) {
		if (menu == null) {
			return;
		}
		for (MenuItem item : menu.getItems()) {
			item.setText(text(item.getText()));
			relabel(item.getMenu());
		}
	}

	private void relabel(Control control) {
		// Button, Label and Group carry their own text, while TabFolder, Table and ToolBar hold
		// items that are handled below. Every Composite is then descended into, so a Group or
		// TabFolder gets both treatments.
		if (control instanceof Button) {
			((Button) control).setText(text(((Button) control).getText()));
		} else if (control instanceof Label) {
			((Label) control).setText(text(((Label) control).getText()));
		} else if (control instanceof Group) {
			((Group) control).setText(text(((Group) control).getText()));
		}
		if (control instanceof TabFolder) {
			for (TabItem item : ((TabFolder) control).getItems()) {
				item.setText(text(item.getText()));
			}
		} else if (control instanceof Table) {
			for (TableColumn column : ((Table) control).getColumns()) {
				column.setText(text(column.getText()));
			}
		} else if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems()) {
				String old = item.getToolTipText();
				String text = text(tipKeys, old);
				// The reference comparison is deliberate: text() returns old itself when no
				// keyword matches, so only translated tooltips are rewritten, and tip() strips any
				// mnemonic and ellipsis the new string carries.
				if (text != old) {
					item.setToolTipText(tip(text));
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				relabel(child);
			}
		}
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent event) {
	}

	@Override
	public void doAction(CompositeRuler ruler, TextViewer sourceViewer, AnnotationRulerColumn column, StyledText text) {
	}

	@Override
	public void doAction(CompositeRuler ruler, AnnotationRulerColumn column, StyledText inputText) {
	}

	@Override
	public void doAction(TextViewer sourceViewer, TabFolder tabfolder, String str, String mainvolid, Display display,
			StyledText text) {
	}
}
