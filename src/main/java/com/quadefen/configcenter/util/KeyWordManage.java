/*
 * Recolors the editor text in CreateContents.inputText in passes. It resets everything to black,
 * highlights #device/#end markers, bolds the keyword phrase that opens each line, and then paints
 * comments from "//" to the line end. A first scan over space-collapsed lines records how many
 * leading words form each line's longest matching keyword. A second scan over the raw text styles
 * those words at their real offsets. Later setStyleRange calls override earlier ones on the same
 * range, so the order of the passes decides which color wins.
 */
package com.quadefen.configcenter.util;

import com.quadefen.configcenter.ui.CreateContents;
import com.swtdesigner.SWTResourceManager;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

public class KeyWordManage {

	public static void setKeyWordColor() {
		boolean windows = CommonUtil.isWindowsPlatform();
		Color keyword = SWTResourceManager.getColor(127, 0, 85);
		Color device = SWTResourceManager.getColor(255, 127, 0);
		Color note = SWTResourceManager.getColor(63, 127, 95);
		Color initColor = SWTResourceManager.getColor(0, 0, 0);
		StyledText inputText = CreateContents.inputText;
		String[] keyWords = CommonUtil.keyWords;
		
		initColor(inputText, initColor);//初始化
		
		String tempStr = inputText.getText();
		// Collapses runs of spaces so multi-word keywords written with single spaces can match.
		// This copy is used only for matching, never for offsets.
		while(tempStr.contains("  ")){
			tempStr = tempStr.replaceAll("  ", " ");
		}
		setDeviceColor(inputText);
		
		Pattern pattern = null;
		
		String[] tmptext = null;
		if(windows){
			// split drops trailing empty strings, so a placeholder keeps the last empty line.
			// "a\r\n" splits to one element while the widget has two lines; "a\r\nddd" splits to
			// two.
			if(tempStr.endsWith("\r\n")){
				tempStr += "ddd";
			}
			tmptext = tempStr.split("\r\n");
		}else{
			tempStr = tempStr.replaceAll("\r\n", "\n").replaceAll("\r","\n");
			if(tempStr.endsWith("\n")){
				tempStr += "ddd";
			}
			tmptext = tempStr.split("\n");
		}
		
		int linenum = inputText.getLineCount();
		int[] colornum = new int[linenum];
		for(int k=0;k<tmptext.length;k++){	
				tmptext[k] = tmptext[k].trim();//去除当前行的两端空格
				
				colornum[k] = 0;
			for(int j=0;j<keyWords.length;j++){
					
					String sStr = keyWords[j];
					String tStr = tmptext[k];
					if(tStr.contains("//")){
						tStr = tStr.substring(0, tStr.indexOf("//"));
					}
					// The keyword is compiled as a regex, but find only gates the check. indexOf
					// then locates the keyword literally, and if that fails the remaining keywords
					// for this line are skipped.
					pattern=Pattern.compile(sStr);
					Matcher m=pattern.matcher(tStr);
					
					boolean cond1 = false,cond2 = false;
					if(m.find()){
						int start = tStr.indexOf(keyWords[j]);
						
						if(start < 0){
							break;
						}
						
						// A match counts only when the keyword opens the trimmed line and is
						// followed by a space or the line end. So "set" matches "set disk" but not
						// "settings".
						if(start == 0){
							cond1 = true;
						}else if(tStr.charAt(start-1)==' ' 
								&& tStr.substring(0,start-1).trim().length()==0){
							cond1 = true;
						}
						if(start + keyWords[j].length() == tStr.length()){
							cond2 = true;
						}else if(start+keyWords[j].length()<=tStr.length() 
								&& tStr.charAt(start+keyWords[j].length())==' '){
							cond2 = true;
						}
					}
					
					
					if(cond1 & cond2){
						// Keeps the word count of the longest matching phrase: with keywords "set"
						// and "set disk", the line "set disk 1" gets 2.
						int cnum = keyWords[j].split(" ").length;
						if(cnum > colornum[k]){
							colornum[k] = cnum;
						}	
					}
				}
			}

		// Re-splits the raw text so styled offsets line up with the widget, which the
		// space-collapsed copy would not.
		tempStr = inputText.getText();
		if(windows){
			if(tempStr.endsWith("\r\n")){
				tempStr += "ddd";
			}
			tmptext = tempStr.split("\r\n");
		}else{
			tempStr = tempStr.replaceAll("\r\n", "\n").replaceAll("\r","\n");
			if(tempStr.endsWith("\n")){
				tempStr += "ddd";
			}
			tmptext = tempStr.split("\n");
		}
		
	
		
		linenum = inputText.getLineCount();
		//按索引显示
		for(int i=0;i<linenum ;i++){
			String tempt  = "";
			
			String str1 = tmptext[i].trim();//当前行,去除两边的空格
			
			while(str1.contains("  ")){
				str1 = str1.replaceAll("  ", " ");
			}
			
			String[] words = str1.trim().split(" ");
			// Each of the first colornum[i] words is found in the raw line by indexOf and bolded.
			// Markers take the device color and other words the keyword color.
			for(int n=0;n <colornum[i];n++){	
				tempt = tmptext[i];
				String strn = words[n];
				int start = tempt.indexOf(strn);
				StyleRange styleRange = new StyleRange();
				styleRange.start = inputText.getOffsetAtLine(i)+start;
				styleRange.length = strn.length();
				if(strn.equals("#device") || strn.equals("#end")){
					styleRange.foreground=device;
				}else{
					styleRange.foreground = keyword;
				}
				styleRange.fontStyle = SWT.BOLD;
				inputText.setStyleRange(styleRange);
				
			}
			
		}
		setDeviceColor(inputText);
		//备注颜色
		String[] input = null;
		if(windows){
			input = tempStr.split("\r\n");
		}else{
			tempStr = tempStr.replaceAll("\r\n", "\n").replaceAll("\r","\n");
			input = tempStr.split("\n");
		}
		
		for(int i=0;i<input.length;i++){
			
			// Runs last, so comment color overrides keyword styling on the same text. A line
			// starting with "//" is painted whole; other lines are painted from their first "//"
			// on.
			if(input[i].startsWith("//")){
				StyleRange styleRange = new StyleRange();
				styleRange.start = inputText.getOffsetAtLine(i);
				styleRange.length = input[i].length();
				styleRange.foreground = note;
				
				inputText.setStyleRange(styleRange);			
			}else if(input[i].contains("//")){
				StyleRange styleRange = new StyleRange();
				int offset = input[i].indexOf("//");
				styleRange.start = inputText.getOffsetAtLine(i)+offset;
				styleRange.length = input[i].length()-offset;
				styleRange.foreground = note;
				
				inputText.setStyleRange(styleRange);		
			}
		}
	
	}
	

	//设置初始颜色为黑色
	private static void initColor(StyledText inputText, Color initColor) {
		//初始化黑色
		StyleRange styleRange = new StyleRange();
		// Covers the whole text so highlights from an earlier call are cleared before recoloring.
		styleRange.start = 0;
		styleRange.length = inputText.getText().length();
		styleRange.foreground = initColor;
		inputText.setStyleRange(styleRange);
	}
	
	//设置设备名的颜色
	private static void setDeviceColor(StyledText inputText){
		Color device = SWTResourceManager.getColor(255, 127, 0); // #device  #end
		
		String tempString = inputText.getText();
		
		//匹配设备名pattern
		Pattern pattern1 =  null;
		pattern1=Pattern.compile("#device|#end");
		
		Matcher mc = pattern1.matcher(tempString);
		while(mc.find()){
			MatchResult rs = mc.toMatchResult();
			
			StyleRange styleRange = new StyleRange();
			
			int start = rs.start();
			String rsR = rs.group();
			int length = rsR.length();
			//判断是否处于行首
			int currline = inputText.getLineAtOffset(start);
			int currlineOffset = inputText.getOffsetAtLine(currline);
			// Only markers that open a line are styled: the text between the line start and the
			// match must be blank.
			String currentText = inputText.getTextRange(currlineOffset, start-currlineOffset).trim();
		
			if(currentText.equals("")){
				try{
					// The character after the marker must be a space or a carriage return.
					// Otherwise two characters are read, and the marker is styled only if "//"
					// follows it directly.
					String temp = inputText.getTextRange(start, length+1);
					if(temp.endsWith(" ")|| temp.endsWith("\r\n") || temp.endsWith("\r")){
						styleRange.start = start;
						styleRange.length = length;
						styleRange.fontStyle = SWT.BOLD;
						styleRange.foreground = device;
						inputText.setStyleRange(styleRange);
					}else{
						try{
							String endstr = inputText.getTextRange(start, length+2);
							if(endstr.endsWith("//")){
								styleRange.start = start;
								styleRange.length = length;
								styleRange.fontStyle = SWT.BOLD;
								styleRange.foreground = device;
								inputText.setStyleRange(styleRange);
							}
						}catch(Exception ex){
							break;
						}
					}
				}catch(Exception e){
					//#device end
					styleRange.start = start;
					// Reached when the marker ends the text and the extra character cannot be
					// read; the marker is styled anyway.
					styleRange.length = length;
					styleRange.fontStyle = SWT.BOLD;
					styleRange.foreground = device;
					inputText.setStyleRange(styleRange);
				}
			}
			
		}
	}
}
