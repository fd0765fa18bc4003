/*
 * Maps each /root/model element's text to its fm attribute, reading resource/DiskConfig.xml
 * relative to the working directory. A later duplicate model overwrites an earlier one. Any
 * failure, such as a model without fm, prints the message and returns the entries gathered so far.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class LoadConfigXml {


	public static Hashtable GetConfigSetting() {
		Hashtable configTable = new Hashtable();
		
		try {
			File f = new File("./resource/DiskConfig.xml");
			SAXReader reader = new SAXReader();
			Document docSystemConfigXMl = reader.read(f);
			List listNode = docSystemConfigXMl.selectNodes("/root/model");
			for(int i = 0; i<listNode.size();i++){		
				String model = ((Node) listNode.get(i)).getText();			
				Element modelElement = (Element)listNode.get(i);  
				String fm = modelElement.attribute("fm").getValue();
				configTable.put(model, fm);
			}
			return configTable;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} 
		return configTable;
	}

}
