/*
 * Returns the ini message for a keyword in the current language, or in "en" when none is set.
 */
package com.quadefen.configcenter.util;

public class I18N {
	
	public static String getMessageByKeyword(String keyword){
		String language = CommonUtil.getLanguage();
		if(language== null || language.equals("")){
			language = "en";
		}
		return CommonUtil.getIniProperty(keyword,language);
		
	}
}
