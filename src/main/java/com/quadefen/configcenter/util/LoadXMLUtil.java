/*
 * Loads, queries and saves the template menu XML with dom4j; each loader re-reads the file from
 * disk on every call.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;

public class LoadXMLUtil {
	/**
	 * Relative path, resolved against the working directory and shared by every loader here.
	 */
	static String templateXml = "resource/templateMenu.xml";
	
	/**
	 * 加载templateMenu.xml
	 * 
	 * @throws DocumentException
	 */
	public static Document getTemplateXml() throws DocumentException {
		File f = new File(templateXml);
		SAXReader reader = new SAXReader();
		return reader.read(f);
	}

	/**
	 * 获得Template
	 */
	public static List<?> getTemplate() throws DocumentException {
		File f = new File(templateXml);
		SAXReader reader = new SAXReader();
		Document docSystemConfigXMl = reader.read(f);
		// Parse errors propagate from here, unlike getMacros, which prints them and returns an
		// empty list.
		return docSystemConfigXMl.selectNodes("/root/template");
	}

	/**
	 * 按名称取模板或宏节点；名称作为 XPath 变量传入，不拼进表达式
	 */
	public static Node selectByName(Document doc, String element, String name) {
		// element is spliced into the expression, so it must be a valid XPath name test. The
		// result is the first match in document order, or null when nothing matches.
		XPath xpath = doc.createXPath("//" + element + "[@name=$name]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("name", name);
		xpath.setVariableContext(variables);
		return xpath.selectSingleNode(doc);
	}

	/**
	 * 保存模板XML到指定路径，写不成时返回 false
	 */
	public static boolean saveTemplateXML(String xmlpath, Document doc) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Text whitespace is kept rather than trimmed, so pretty-printing only adds indentation
		// around elements.
		format.setTrimText(false);
		format.setEncoding("UTF-8");
		XMLWriter writer;
		try (FileOutputStream out = new FileOutputStream(xmlpath)) {
			writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The stream is still closed by try-with-resources when opening succeeds but writing
			// fails.
			return false;
		}
		return true;
	}

	/**
	 * 从templateMenu.xml加载Macros
	 */
	public static List<?> getMacros(){
		File f = new File(templateXml);
		SAXReader reader = new SAXReader();
		List<?> list = new ArrayList<Object>();
		try {
			Document docSystemConfigXMl = reader.read(f);
			list = docSystemConfigXMl.selectNodes("/root/macros");
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	
		return list;
	}
}
