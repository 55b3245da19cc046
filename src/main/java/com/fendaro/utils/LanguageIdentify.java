/*
 * Maps the default locale's display language to a one-letter flag: "f" for French, "g" otherwise.
 */
package com.fendaro.utils;

import java.util.Locale;

public class LanguageIdentify { 

    public static String getLanguageFlag(){

		// The name is rendered in the default display locale, so a French default yields
		// "français".
		String lan = Locale.getDefault().getDisplayLanguage();
		System.out.println("Language====" + lan);
		String flag;
		if(lan.equalsIgnoreCase("français")){
			flag = "f";
		}else{
			flag = "g";
		}
		return flag;
	}
	
}
