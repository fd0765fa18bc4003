package com.quadefen.configcenter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class LoadXMLUtil {
	static String templateXml = "resource/templateMenu.xml";
	
	/**
	 * 加载templateMenu.xml
	 * 
	 * @throws DocumentException
	 */
	public static Document getTemplateXml() throws DocumentException {
		File f = new File(templateXml);
		SAXReader reader = new SAXReader();
		Document docSystemConfigXMl = reader.read(f);
		return docSystemConfigXMl;
	}

	/**
	 * 获得Template
	 */
	public static List<?> getTemplate() throws DocumentException {
		File f = new File(templateXml);
		SAXReader reader = new SAXReader();
		Document docSystemConfigXMl = reader.read(f);
		List<?> list = docSystemConfigXMl.selectNodes("/root/template");
		return list;
	}

	/**
	 * 保存模板XML到指定路径
	 */
	public static void saveTemplateXML(String xmlpath, Document doc) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setTrimText(false);
		format.setEncoding("UTF-8");
		XMLWriter writer;
		try {
			writer = new XMLWriter(new FileOutputStream(xmlpath), format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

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
