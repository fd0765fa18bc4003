/*
 * Compiles trimmed editor lines into a RunScript of command blocks, one block per device
 * connection. compile walks the lines with a single cursor. A '#device a, b' header opens one body
 * shared by several devices: each device gets a block starting with a generated connect command,
 * every body line is added to every block, and '#end' adds a disconnect per device. A 'connect x'
 * line opens one block that ends at its 'disconnect' line. Any error underlines the line in the
 * editor tab, or otherwise resets the run controls, then shows a warning box and returns null.
 * scripterror and deviceerror perform that reset.
 */
package com.quadefen.configcenter.scriptconversion;

import com.quadefen.configcenter.informationData.script.Command;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.script.TextCommand;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
	Compiles script text into command blocks.
*/
public class Precompiler{
	
	/**
		Precompiles the script text.
		@param textScript the lines stored in the script editor
		@return the precompiled script, or null if the script has an error
	*/
	public RunScript compile(String[] textScript,List<Integer> linenumber,Shell shell,String mainTab){
		MessageBox box=null;
		RunScript runScript=new RunScript();
		
		// Trims every line in place, so the caller's array is changed. A line holding only
		// whitespace becomes the empty string that the loops below skip.
		for(int i=0;i<textScript.length;i++){
			textScript[i]=textScript[i].trim();
			if(textScript[i].startsWith("\r\n"))
				textScript[i].replace("\r\n", "");
		}
		int current;
		current=0;
		runScript.setIdentifier("1");
		CommandBlock commandBlock=null;
		// Counts blocks per device identifier across the whole script, so a block's serial is its
		// ordinal for that device. For example, '#device r1, r2' followed later by 'connect r1'
		// gives r1 the serials 1 and 2, and r2 serial 1.
		Map<String,Integer> serialNumber=new HashMap<String,Integer>();
		String temp;
		int line;
		
		// current is the only cursor. Each branch must leave it on the line after the construct it
		// consumed. linenumber needs an entry for every index of textScript.
		while(current<textScript.length){
			temp=textScript[current];
			line=linenumber.get(current);
			// The header lists devices separated by commas. Each device gets its own block whose
			// first command is a generated 'connect <device>' tagged with the header's line
			// number.
			if(temp.startsWith("#device")){
				RunScript temprunScript=new RunScript();
				
				
				temp=temp.replace("#device", "");
				temp=temp.replace("\r\n","").trim();
				String[] device=temp.split(",");
				
				for(int i=0;i<device.length;i++){
					
					List<Integer> number=new ArrayList<Integer>();
					
					TextCommand textCommand=new TextCommand();
					textCommand.setLineNumber(line);
					textCommand.setCommandText("connect "+device[i].trim());
					
					List<Command> devicetemp=new LinkedList<Command>();
					devicetemp.add(textCommand);
					commandBlock=new CommandBlock();
					number.add(line);
					commandBlock.setLinenumber(number);
					commandBlock.setCommands(devicetemp);
					
					// When ' -p ' appears, only the text before it becomes the device identifier
					// and serial key. So 'r1 -p 2323' yields identifier r1, while the generated
					// connect command keeps the full text.
					if(device[i].trim().contains(" -p ")){
						String[] ip=device[i].trim().split(" -p ");
						
						// A semicolon in the device name is rejected. In the editor tab the header
						// is underlined and scripterror runs; otherwise deviceerror runs. A
						// warning box is then shown and compilation stops with null.
						if(ip[0].trim().contains(";")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								// line is used as a line index into the editor text, so the mapped
								// line numbers must be valid indices there.
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length()+8;
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("nameerror"));
							box.open();
							return null;
						}
						else{
							commandBlock.setDeviceIdentifier(ip[0].trim());
							
							if(serialNumber.get(ip[0].trim())==null){
								serialNumber.put(ip[0].trim(),1);
							}else{
								serialNumber.put(ip[0].trim(),serialNumber.get(ip[0].trim())+1);
							}
							commandBlock.setSerialNumber(serialNumber.get(ip[0].trim()));
						}
						
					}else{
						if(device[i].trim().contains(";")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length()+8;
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
							deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("nameerror"));
							box.open();
							return null;
						}
						else{
							commandBlock.setDeviceIdentifier(device[i].trim());
							
							if(serialNumber.get(device[i].trim())==null){
								serialNumber.put(device[i].trim(),1);
							}else{
								serialNumber.put(device[i].trim(),serialNumber.get(device[i].trim())+1);
							}
							commandBlock.setSerialNumber(serialNumber.get(device[i].trim()));
						}
					}
					// Blocks are added in the same order as device[]. The disconnect loop after
					// '#end' relies on that order to pair each device with its block.
					temprunScript.setBlocks(commandBlock);
					temprunScript.setIdentifier("1");
				}
				current++;
				// an empty line at the end is reported as an unterminated block below
				temp=current<textScript.length?textScript[current]:"";
				temp=temp.replace("\r\n","");
				// Consumes body lines until one starts with '#end'. Because startsWith is used,
				// any line beginning with that text closes the body.
				while(!temp.startsWith("#end")){
					
					// Blank lines are skipped. Reaching the end of the array while skipping means
					// '#end' never came, reported with the devicestart4 message.
					if(temp.equals("")){
						current++;
						if(current<textScript.length){
							temp=textScript[current];
							temp=temp.replace("\r\n","");
						}else{
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								// No mapped line exists here, so the underline is placed at the
								// editor line equal to the last array index.
								newstyle.start =CreateContents.inputText.getOffsetAtLine(textScript.length-1);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("devicestart4"));
							box.open();
							return null;
						}
						
					}else{
						// A nested '#device', 'connect' or 'disconnect' inside a '#device' body is
						// rejected, each with its own devicestart message key.
						line=linenumber.get(current);
						if(temp.startsWith("#device")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();

							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("devicestart"));
							box.open();
							return null;
						}
						else if(temp.startsWith("connect")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("devicestart2"));
							box.open();
							return null;
						}
						else if(temp.startsWith("disconnect")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("devicestart3"));
							box.open();
							return null;
						}
						
						// One TextCommand instance is appended to every device block, so all
						// blocks share the same object for this line. Each block also records the
						// line number.
						TextCommand textCommand=new TextCommand();
						textCommand.setLineNumber(line);
						textCommand.setCommandText(temp);
			
						temprunScript.backToHead();
						
						for(int n=0;n<temprunScript.getBlockList().size();n++){
							CommandBlock cb=temprunScript.nextBlock();
							if(cb!=null){
								cb.getCommands().add(textCommand);
								cb.getLinenumber().add(line);
							}
						}
						
						current++;
						// If a body line is the last line of the script, the body is unterminated,
						// so it fails with the devicestart4 message.
						if(current<textScript.length){
							temp=textScript[current];
							temp=temp.replace("\r\n","");
						}else{
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("devicestart4"));
							box.open();
							return null;
						}
					}
				}
				// current now points at the '#end' line, whose number tags the generated
				// disconnect commands.
				line=linenumber.get(current);
				temprunScript.backToHead();
				
				// After rewinding, device[i] is paired with the i-th block returned by nextBlock.
				// This matches the order in which the blocks were added.
				for(int i=0;i<device.length;i++){
					TextCommand textCommand=new TextCommand();
					textCommand.setLineNumber(line);
					textCommand.setCommandText("disconnect "+device[i].trim());
					
					CommandBlock cb=temprunScript.nextBlock();
					if(cb!=null){
						cb.getCommands().add(textCommand);
						cb.getLinenumber().add(line);
					}
				}
				
				CommandBlock tblock;
				temprunScript.backToHead();
				// Copies the finished blocks into the result in order. It stops early if nextBlock
				// returns null. current is then moved past the '#end' line.
				for(int ir=0;ir<temprunScript.getBlockList().size();ir++){
					tblock=temprunScript.nextBlock();
					if(tblock!=null){
						runScript.setBlocks(tblock);
					}else{
						break;
					}
				}
				current++;
			}else if(textScript[current].startsWith("connect")){
				RunScript temprunScript=new RunScript();
				commandBlock=new CommandBlock();
				
				temp=textScript[current];
				temp=temp.replace("\r\n","");
				// onedevice is the line with 'connect' replaced away and trimmed. It supplies both
				// the device identifier and the serial-counter key.
				String onedevice=temp.replace("connect", "").trim();
				
				if(onedevice.contains(";")){
					if(mainTab.equals("editor")){
						StyleRange newstyle = new StyleRange();
						newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
						newstyle.length = temp.length();
						newstyle.fontStyle = SWT.ITALIC;
						newstyle.underline = true;
						CreateContents.inputText.setStyleRange(newstyle);  
						scripterror();
					}else
						deviceerror();
					box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
					box.setText(I18N.getMessageByKeyword("warn"));
					box.setMessage(I18N.getMessageByKeyword("nameerror"));
					box.open();
					return null;
				}else{
					List<Integer> number=new ArrayList<Integer>();
					
					TextCommand textCommand=new TextCommand();
					textCommand.setLineNumber(line);
					number.add(line);
		
					// Same ' -p ' rule as in the '#device' form: the text before it is the
					// identifier.
					if(onedevice.contains(" -p ")){
						String[] ip=onedevice.split(" -p ");
						
						if(ip[0].trim().contains(";")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length()+8;
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("nameerror"));
							box.open();
							return null;
						}
						else{
							commandBlock.setDeviceIdentifier(ip[0].trim());
							
							if(serialNumber.get(ip[0].trim())==null){
								serialNumber.put(ip[0].trim(),1);
							}else{
								serialNumber.put(ip[0].trim(),serialNumber.get(ip[0].trim())+1);
							}
							commandBlock.setSerialNumber(serialNumber.get(ip[0].trim()));
						}
						
					}else{
						if(onedevice.trim().contains(";")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length()+8;
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("nameerror"));
							box.open();
							return null;
						}
						else{
							commandBlock.setDeviceIdentifier(onedevice.trim());
							
							if(serialNumber.get(onedevice)==null){
								serialNumber.put(onedevice,1);
							}else{
								serialNumber.put(onedevice,serialNumber.get(onedevice)+1);
							}
							commandBlock.setSerialNumber(serialNumber.get(onedevice.trim()));
						}
					}
					
					// Unlike the '#device' form, the opening command keeps the script's own line
					// text.
					textCommand.setCommandText(temp);
					List<Command> devicetemp=new LinkedList<Command>();
					devicetemp.add(textCommand);
					commandBlock.setLinenumber(number);
					commandBlock.setCommands(devicetemp);
					
					temprunScript.setBlocks(commandBlock);
					temprunScript.setIdentifier("1");
				}
				current++;
				// an empty line at the end is reported as an unterminated block below
				temp=current<textScript.length?textScript[current]:"";
				temp=temp.replace("\r\n","");
				
				// This loop mirrors the '#device' body loop but ends on 'disconnect'. Blank lines
				// are skipped, and running out of lines gives connectstart4.
				while(!temp.startsWith("disconnect")){
					if(temp.equals("")){
						current++;
						if(current<textScript.length){
							temp=textScript[current];
							temp=temp.replace("\r\n","");
						}else{
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(textScript.length-1);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("connectstart4"));
							box.open();
							return null;
						}
						
					}else{
						line=linenumber.get(current);
						// Inside a connect body, a '#device', 'connect' or '#end' line is
						// rejected, using the connectstart1 to connectstart3 messages.
						if(temp.startsWith("#device")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("connectstart1"));
							box.open();
							return null;
						}
						else if(temp.startsWith("connect")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("connectstart2"));
							box.open();
							return null;
						}
						else if(temp.startsWith("#end")){
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("connectstart3"));
							box.open();
							return null;
						}
				
						TextCommand textCommand=new TextCommand();
						textCommand.setLineNumber(line);
						textCommand.setCommandText(temp);
						
						// This form builds only one block, so each body command goes to the first
						// block after rewinding.
						temprunScript.backToHead();
						CommandBlock cb=temprunScript.nextBlock();
						if(cb!=null){
							cb.getCommands().add(textCommand);
							cb.getLinenumber().add(line);
						}
						current++;
						if(current<textScript.length){
							temp=textScript[current];
							temp=temp.replace("\r\n","");
						}else{
							if(mainTab.equals("editor")){
								StyleRange newstyle = new StyleRange();
								newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
								newstyle.length = temp.length();
								newstyle.fontStyle = SWT.ITALIC;
								newstyle.underline = true;
								CreateContents.inputText.setStyleRange(newstyle);  
								scripterror();
							}else
								deviceerror();
							box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
							box.setText(I18N.getMessageByKeyword("warn"));
							box.setMessage(I18N.getMessageByKeyword("connectstart4"));
							box.open();
							return null;
						}
					}
				}
				// The closing 'disconnect' line, exactly as written, becomes the block's final
				// command, tagged with its own line number.
				line=linenumber.get(current);
				temprunScript.backToHead();
				TextCommand textCommand=new TextCommand();
				textCommand.setLineNumber(line);
				textCommand.setCommandText(temp);
				
				CommandBlock cb=temprunScript.nextBlock();
				if(cb!=null){
					cb.getCommands().add(textCommand);
					cb.getLinenumber().add(line);
				}
				CommandBlock tblock;
				temprunScript.backToHead();
					// Only the single block is moved into the result before the cursor passes the
					// disconnect line.
					tblock=temprunScript.nextBlock();
					if(tblock!=null){
						runScript.setBlocks(tblock);
					}
				current++;
			}else if(textScript[current].equals("")){
				current++;
			}else{
				// Any other top-level line is rejected with the starterror message. Examples are a
				// bare body command or a 'disconnect' with no open block.
				if(mainTab.equals("editor")){
					StyleRange newstyle = new StyleRange();
					newstyle.start =CreateContents.inputText.getOffsetAtLine(line);
					newstyle.length = temp.length();
					newstyle.fontStyle = SWT.ITALIC;
					newstyle.underline = true;
					CreateContents.inputText.setStyleRange(newstyle);  
					scripterror();
				}else
					deviceerror();
			
				box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES);
				box.setText(I18N.getMessageByKeyword("warn"));
				box.setMessage(I18N.getMessageByKeyword("starterror"));
				box.open();
				return null;
			}
		}
		
		return runScript;
	}
	


	/**
	 * Resets controls after a failure outside the editor tab. It disables continue, step and stop,
	 * and re-enables the OK, download and upload buttons. It also sets the debug result status to
	 * true, cancels CommonUtil.timer, resets the run count to 1 and clears isExecuting.
	 */
	private void deviceerror() {
		CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CommonUtil.setGetDebugResultStatus(true);
		CommonUtil.timer.cancel();
		CommonUtil.setRunCount(1);
		CommonUtil.isExecuting = false;
	}
	
    /**
     * Does the same reset as deviceerror and also re-enables the run and debug tool and menu
     * items. It is called when the failing script is in the editor tab, after its line has been
     * underlined.
     */
    private void scripterror() {
    	CreateContents.runToolItem.setEnabled(true);
    	CreateContents.debugToolItem.setEnabled(true);
    	CreateContents.runMenuItem.setEnabled(true);
		CreateContents.debugMenuItem.setEnabled(true);
    	CreateContents.continueMenuItem.setEnabled(false);
		CreateContents.stepByMenuItem.setEnabled(false);
		CreateContents.stopMenuItem.setEnabled(false);
		CreateContents.continueToolItem.setEnabled(false);
		CreateContents.stopToolItem.setEnabled(false);
		CreateContents.stepByToolItem.setEnabled(false);
		CreateContents.clickOkButton.setEnabled(true);
		CreateContents.downloadsubmitButton.setEnabled(true);
		CreateContents.uploadsubmitButton.setEnabled(true);
		CommonUtil.setGetDebugResultStatus(true);
		CommonUtil.timer.cancel();
		CommonUtil.setRunCount(1);
		CommonUtil.isExecuting = false;
	}
}
