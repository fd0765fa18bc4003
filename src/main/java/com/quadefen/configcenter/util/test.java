/*
 * Runs configuration setup with the command-line arguments, or with a built-in default argument
 * string when none are given.
 */
package com.quadefen.configcenter.util;

public class test {

	public static void main(String[] args) {
		String str[] = null;
		if(args != null && args.length >= 1){
			str = args;
		}else{
			str =new String[]{ "jp,172.16.80.34////"};
		}
		IConfiguration  icm  = new IConfigurationImpl();
		icm.getConfigurationManager(str);
	}

}
