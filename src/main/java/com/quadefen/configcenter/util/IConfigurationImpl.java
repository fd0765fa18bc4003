/*
 * Parses startup arguments into shared CommonUtil state and then builds the Spring context. The
 * first argument is a comma list: language, CLI type, then one slash-separated controller entry
 * per controller. Each entry gives an address for the IP buffer and a field map in controllerInfo.
 * With no arguments, the language is left unset and a single built-in address is used.
 */
package com.quadefen.configcenter.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.xml.sax.SAXException;

public class IConfigurationImpl implements IConfiguration{

	public static ApplicationContext loadspring() {
		return new ClassPathXmlApplicationContext(
				"resource/applicationContext.xml");
	}

	 public static void main(String[] arg) throws ParserConfigurationException, SAXException, IOException{
		 String language ="";
		 String[] ipBuffer = new String[]{"172.16.80.127"};
		 // Only arg[0] is read. It needs at least two comma fields, since index 1 is taken as the
		 // CLI type.
		 if(arg!=null && arg.length>0 ){
			   String tempStr = arg[0];
			   String[] cutArray = tempStr.split(",");
			   CommonUtil.cliType = cutArray[1];
			   // Rebuilds the string without the CLI type, so outArg is the language followed by
			   // the controller entries.
			   tempStr =cutArray[0]+",";
			   for(int c=2;c<cutArray.length;c++){
			    if(c!=cutArray.length -1){
			     tempStr +=cutArray[c]+",";
			    }else{
			     tempStr +=cutArray[c];
			    }
			   }
			    String[] outArg = tempStr.split(",");
			    language = outArg[0];
			    ipBuffer = new String[outArg.length-1];
			    for(int i=1;i<outArg.length;i++){

			    	String ipAndPassword = getIpAndPassWord(outArg[i]);
			    	// An empty password leaves a trailing slash: "h//n" gives "h/", which is cut
			    	// back to "h".
			    	if(ipAndPassword.endsWith("/")){
			    		ipBuffer[i-1]=ipAndPassword.substring(0,ipAndPassword.lastIndexOf("/"));
			    	}else{
			    		ipBuffer[i-1]=ipAndPassword;
			    	}
			    	System.out.println(ipAndPassword);
			    	initControllerInfoMap(outArg[i]);
			    }
			   CommonUtil.setLanguage(language);
		   }

		   CommonUtil.setCount(0);
		   CommonUtil.initLanguageMap();

		   CommonUtil.initTemplateDocement();
		   CommonUtil.initOptions();
		   CommonUtil.setIpStr(ipBuffer);
		   
		   loadspring();
	 }
	 
	 private static void initControllerInfoMap(String temStr) {
		 String[] info = getParamArray(temStr);
		 Map<String, String> map = new HashMap<String, String>();
		 String[] key = new String[]{"ip","password","name","model","ControllerID"};
		 // Fields map to the five keys by position, so an entry may carry at most five. Fewer
		 // fields simply leave the later keys out.
		 for(int i=0;i<info.length;i++){
			 map.put(key[i], info[i]);
		 }
		 CommonUtil.controllerInfo.add(map);
		
	}

	/**
	 * Splits on "/" and keeps each empty field as a single space, which String.split would drop at
	 * the end. For example, "a//c/" becomes "a& &c& " and then ["a", " ", "c", " "].
	 */
	private static String[] getParamArray(String param) {
		String[] paramArray = null;
		//解析用"/"分隔的各项参数，空项以空格代替
		String parm 	= "";
		String subStr 	= param;
		String item 	= "";
		while(subStr.contains("/")){
			item=subStr.substring(0,subStr.indexOf("/"));
			if(item.equals("") || item == null){
				parm=parm+" "+"&";
			}else{
				parm=parm+item+"&";
			}
			subStr=subStr.substring(subStr.indexOf("/")+1);
		}
		if(subStr.equals("") || subStr == null){
			parm=parm+" ";
		}else{
			parm=parm+subStr;
		}
		paramArray = parm.split("&");
		return paramArray;
	}

	/**
	 * Returns the text before the second slash, i.e. ip/password. "h/p/n" becomes "h p/n", the
	 * next slash is at 3, and the result is "h/p". An entry needs two slashes, or indexOf gives -1
	 * and substring throws.
	 */
	private static String getIpAndPassWord(String temStr) {
		   int count = 0;
		   String tt = temStr.replaceFirst("/", " ");
		   count = tt.indexOf("/");
		   return temStr.substring(0, count);
	}

	/**
	 * Checked parser and IO exceptions from main are printed here; runtime exceptions still
	 * propagate.
	 */
	public void getConfigurationManager(String[] arg) {
		try {
			main(arg);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
