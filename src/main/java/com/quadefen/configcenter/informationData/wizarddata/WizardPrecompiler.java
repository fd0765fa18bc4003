/*
 * Builds RunScript objects that drive a list of devices in parallel, with one CommandBlock per
 * entry of the address array. Each block is a short numbered sequence of text commands: connect,
 * one or more operation commands, then disconnect. An address entry is either a bare address or an
 * address followed by " -p " and a value. The connect line carries both parts, while the block's
 * device identifier keeps only the address. Apart from the per-instance platform flag, the methods
 * share no instance state. showdisk rewrites the shared CommonUtil.listpwdip list, and passthrough
 * reads a file named by the first firmware entry found under CommonUtil.firmwarepath.
 */
package com.quadefen.configcenter.informationData.wizarddata;

import com.quadefen.configcenter.informationData.script.Command;
import com.quadefen.configcenter.informationData.script.CommandBlock;
import com.quadefen.configcenter.informationData.script.RunScript;
import com.quadefen.configcenter.informationData.script.TextCommand;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.FirmwareSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances hold only the platform flag, so one instance can serve many calls, and every method
 * returns a newly created RunScript.
 */
public class WizardPrecompiler {

    /**
     * Read once when the instance is created; exportconfig uses it to choose backslash or slash as
     * the separator when splitting a path into directory and file name.
     */
    boolean windows=CommonUtil.isWindowsPlatform();

    public WizardPrecompiler(){

    }
    /**
     * For each address, emits connect, then "update fw" with the quoted file name and the -r -y
     * options, then disconnect, numbered 1 to 3. An empty array gives a script with mode and
     * identifier set and setBlocks never called.
     */
    public RunScript updatefw(String[] ipbuffer, String fwname){
        // Quotes are added here, so callers must pass the bare path; an already-quoted name would
        // end up with doubled quotes.
        fwname="\""+fwname+"\"";
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        for (int i=0; i<ipbuffer.length; i++){
            CommandBlock commandBlock=new CommandBlock();
            List<Command> temp=new LinkedList<>();
            TextCommand textCommand1=new TextCommand();
            textCommand1.setLineNumber(1);
            if (ipbuffer[i].contains(" -p ")){
                String[] iptemp=ipbuffer[i].split(" -p ");
                textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                commandBlock.setDeviceIdentifier(iptemp[0]);
            }
            else {
                textCommand1.setCommandText("connect "+ipbuffer[i]);
                commandBlock.setDeviceIdentifier(ipbuffer[i]);
            }

            // No command built anywhere in this class is marked as a break point.
            textCommand1.setIsBreakPoint(false);
            temp.add(textCommand1);
            TextCommand textCommand2=new TextCommand();
            textCommand2.setLineNumber(2);
            textCommand2.setCommandText("update fw "+fwname+" -r -y");
            textCommand2.setIsBreakPoint(false);
            temp.add(textCommand2);
            TextCommand textCommand3=new TextCommand();
            textCommand3.setLineNumber(3);
            textCommand3.setCommandText("disconnect");
            textCommand3.setIsBreakPoint(false);
            temp.add(textCommand3);
            // These numbers repeat the ones set on the three commands, in the same order; adding
            // or removing a command means updating both places.
            List<Integer> linenumber=new ArrayList<>();
            linenumber.add(1);
            linenumber.add(2);
            linenumber.add(3);
            commandBlock.setLinenumber(linenumber);
            commandBlock.setCommands(temp);
            // Called once per address, so the script receives blocks in the order of ipbuffer.
            runScript.setBlocks(commandBlock);
        }
        return runScript;

    }
    public RunScript updatefwbr(String[] ipbuffer, String fwname, String brname){
        fwname="\""+fwname+"\"";
        brname="\""+brname+"\"";
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        for (int i=0; i<ipbuffer.length; i++){
            CommandBlock commandBlock=new CommandBlock();
            List<Command> temp=new LinkedList<>();
            TextCommand textCommand1=new TextCommand();
            textCommand1.setLineNumber(1);
            if (ipbuffer[i].contains(" -p ")){
                String[] iptemp=ipbuffer[i].split(" -p ");
                textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                commandBlock.setDeviceIdentifier(iptemp[0]);
            }
            else {
                textCommand1.setCommandText("connect "+ipbuffer[i]);
                commandBlock.setDeviceIdentifier(ipbuffer[i]);
            }

            textCommand1.setIsBreakPoint(false);
            temp.add(textCommand1);
            TextCommand textCommand2=new TextCommand();
            textCommand2.setLineNumber(2);
            // Example: fwname a.bin and brname b.bin give update fwbr "a.bin" "b.bin" -r -y.
            textCommand2.setCommandText("update fwbr "+fwname+" "+brname+" -r -y");
            textCommand2.setIsBreakPoint(false);
            temp.add(textCommand2);
            TextCommand textCommand3=new TextCommand();
            textCommand3.setLineNumber(3);
            textCommand3.setCommandText("disconnect");
            textCommand3.setIsBreakPoint(false);
            temp.add(textCommand3);
            List<Integer> linenumber=new ArrayList<>();
            linenumber.add(1);
            linenumber.add(2);
            linenumber.add(3);
            commandBlock.setLinenumber(linenumber);
            commandBlock.setCommands(temp);
            runScript.setBlocks(commandBlock);
        }
        return runScript;

    }
    /**
     * Reads one file into memory before building any block. Then, for each address, it emits
     * connect, select, a passthrough start header, one data line per 512-byte chunk of the file,
     * passthrough end and disconnect. diskld is copied into the text unchanged. Any exception,
     * from the firmware lookup, the file read or the loop, makes the method return null rather
     * than a partial script.
     */
    public RunScript passthrough(String[] ipbuffer, String diskld, int type){
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        // Filled from fields 2 and 1 of the firmware entry and used only in the passthrough start
        // line.
        String data="";
        String datalength="";
        try {
            byte[] bt=null;
            if (type==1) {
                List<String[]> list=new ArrayList<>();
                // Only the first entry returned for CommonUtil.firmwarepath is used, and field 0
                // is the path of the file to send. An empty result throws at list.get(0), which
                // the outer catch turns into null.
                list= FirmwareSet.FirmwareMessageGet(CommonUtil.firmwarepath);
                String[] str=list.get(0);
                File f=new File(str[0]);
                try (InputStream file=new FileInputStream(f)) {
                    // The buffer is sized by available() and passed to one read call; the same
                    // bytes are then encoded for every device.
                    int size=file.available();
                    bt=new byte[size];
                    file.read(bt);
                }
                data=str[2];
                datalength=str[1];
            }
            else {
                // Takes bt, data and datalength from the same first firmware entry, in the same
                // way as the branch above.
                List<String[]> list=new ArrayList<>();
                list= FirmwareSet.FirmwareMessageGet(CommonUtil.firmwarepath);
                String[] str=list.get(0);
                File f=new File(str[0]);
                try (InputStream file=new FileInputStream(f)) {
                    int size=file.available();
                    bt=new byte[size];
                    file.read(bt);
                }
                data=str[2];
                datalength=str[1];
            }


            // Each device gets its own block, and bt is hex-encoded again on every iteration, so
            // the encoding work grows with the number of addresses.
            for (int i=0; i<ipbuffer.length; i++) {
                    CommandBlock commandBlock = new CommandBlock();
                    List<Command> temp = new LinkedList<>();
                    TextCommand textCommand1 = new TextCommand();
                    textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                    textCommand1.setIsBreakPoint(false);
                    temp.add(textCommand1);
                    TextCommand textCommand2 = new TextCommand();
                    textCommand2.setLineNumber(2);
                if (ipbuffer[i].contains("-p")){
                    String[] iptemp=ipbuffer[i].split(" ");
                    if (iptemp.length>3){
                        textCommand2.setCommandText("select "+" -p "+iptemp[3]);
                    }
                    else {
                        textCommand2.setCommandText("select "+" -p "+iptemp[2]);
                    }
                }
                else {
                    // Entries without -p get a bare select.
                    textCommand2.setCommandText("select");
                }
                    textCommand2.setIsBreakPoint(false);
                    temp.add(textCommand2);
                    TextCommand textCommand3 = new TextCommand();
                    textCommand3.setLineNumber(3);
                    // Header layout is passthrough, the disk argument, start, field 2 then field 1
                    // of the firmware entry, write and SATA, all joined by single spaces.
                    textCommand3.setCommandText("passthrough "+diskld+" start "+data+" "+datalength+" write "+"SATA");
                    textCommand3.setIsBreakPoint(false);
                    temp.add(textCommand3);
                    // bitzie is the byte offset of the current chunk and num counts chunks; both
                    // restart at zero for every device.
                    int bitzie=0;
                    int num=0;
                // one "data" command per 512-byte chunk, encoded as upper-case hex
                while(bitzie<bt.length) {
                    TextCommand textCommandN = new TextCommand();
                    String str = "";
                    // Example: byte -1 becomes 255 after masking, hex "ff", appended as "FF"; byte
                    // 10 gives "a", padded to "0a" and appended as "0A". Each byte therefore
                    // becomes exactly two characters, and a full chunk is 1024 characters.
                    for (int m=bitzie; m<bitzie+512 && m<bt.length; m++) {
                        String hex = Integer.toHexString(bt[m] & 0xFF);
                        if (hex.length()==1) {
                            hex='0'+hex;
                        }
                        str = str + hex.toUpperCase();
                    }
                    // The offset in the line is the chunk's starting byte, and line numbers
                    // continue from 4. Example: a 1300-byte file yields data lines at offsets 0,
                    // 512 and 1024, numbered 4 to 6, and the last one holds 276 bytes as 552 hex
                    // characters.
                    textCommandN.setCommandText("passthrough "+diskld+" data "+bitzie+" "+str);
                    bitzie=bitzie+512;
                    num++;
                    textCommandN.setLineNumber(3+num);
                    textCommandN.setIsBreakPoint(false);
                    temp.add(textCommandN);
                }
                    // With num chunks, end takes number num+4 and disconnect num+5. For the
                    // 1300-byte example these are 7 and 8; an empty file gives no data lines, with
                    // end at 4 and disconnect at 5.
                    TextCommand textCommand5 = new TextCommand();
                    textCommand5.setLineNumber(num+4);
                    textCommand5.setCommandText("passthrough "+diskld+" end");
                    textCommand5.setIsBreakPoint(false);
                    temp.add(textCommand5);
                    TextCommand textCommand6 = new TextCommand();
                    textCommand6.setLineNumber(num+5);
                    textCommand6.setCommandText("disconnect");
                    textCommand6.setIsBreakPoint(false);
                    temp.add(textCommand6);
                    // Rebuilt to match the commands exactly: 1 to 3, then 4 to num+3 for the data
                    // lines, then num+4 and num+5.
                    List<Integer> linenumber = new ArrayList<>();
                    linenumber.add(1);
                    linenumber.add(2);
                    linenumber.add(3);
                    for (int c=1; c<=num; c++){
                        linenumber.add(c+3);
                    }
                    linenumber.add(num+4);
                    linenumber.add(num+5);
                    commandBlock.setLinenumber(linenumber);
                    commandBlock.setCommands(temp);
                    runScript.setBlocks(commandBlock);
                }
        }
        catch(Exception ex){
            // Whatever failed, the caller receives null, so callers must check for it before using
            // the script.
            ex.getStackTrace();
            return null;
        }
        return runScript;
    }
    /**
     * Besides building the script, this rebuilds CommonUtil.listpwdip: it is emptied first and
     * then gets the "address -p value" text of every entry that had the " -p " part, in input
     * order. Code reading that list afterwards sees only entries from the most recent call, and
     * bare addresses are never recorded.
     */
    public RunScript showdisk(String[] ipbuffer){

        // Removing index 0 until the size is zero clears every entry left from earlier calls
        // before new ones are added.
        while (CommonUtil.listpwdip.size()>0){
            CommonUtil.listpwdip.remove(0);
        }
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        for (int i=0; i<ipbuffer.length; i++){
            CommandBlock commandBlock=new CommandBlock();
            List<Command> temp=new LinkedList<>();
            TextCommand textCommand1=new TextCommand();
            textCommand1.setLineNumber(1);
            if (ipbuffer[i].contains(" -p ")){
                String[] iptemp=ipbuffer[i].split(" -p ");
                textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                commandBlock.setDeviceIdentifier(iptemp[0]);
                // Rebuilt from the split parts, so it equals the original entry when that entry
                // holds exactly one " -p ".
                String ip=iptemp[0]+" -p "+iptemp[1];
                CommonUtil.listpwdip.add(ip);
            }
            else {
                textCommand1.setCommandText("connect "+ipbuffer[i]);
                commandBlock.setDeviceIdentifier(ipbuffer[i]);
            }

            textCommand1.setIsBreakPoint(false);
            temp.add(textCommand1);
            TextCommand textCommand2=new TextCommand();
            textCommand2.setLineNumber(2);
            textCommand2.setCommandText("show disk");
            textCommand2.setIsBreakPoint(false);
            temp.add(textCommand2);
            TextCommand textCommand3=new TextCommand();
            textCommand3.setLineNumber(3);
            textCommand3.setCommandText("disconnect");
            textCommand3.setIsBreakPoint(false);
            temp.add(textCommand3);
            List<Integer> linenumber=new ArrayList<>();
            linenumber.add(1);
            linenumber.add(2);
            linenumber.add(3);
            commandBlock.setLinenumber(linenumber);
            commandBlock.setCommands(temp);
            runScript.setBlocks(commandBlock);
        }
        return runScript;
    }

    /**
     * With a null filename, every device runs plain "export config". Otherwise each device writes
     * to its own file name, formed by putting the device address before the file-name part of the
     * path, so addresses that differ give names that differ.
     */
    public RunScript exportconfig(String[] ipbuffer, String filename){
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        if (filename==null){
            for (int i=0; i<ipbuffer.length; i++){
                CommandBlock commandBlock=new CommandBlock();
                List<Command> temp=new LinkedList<>();
                TextCommand textCommand1=new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2=new TextCommand();
                textCommand2.setLineNumber(2);
                textCommand2.setCommandText("export config");
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3=new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber=new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
            return runScript;
        }

        else {
            for (int i=0; i<ipbuffer.length; i++) {
                CommandBlock commandBlock = new CommandBlock();
                List<Command> temp = new LinkedList<>();
                TextCommand textCommand1 = new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    textCommand1.setIsBreakPoint(false);
                    temp.add(textCommand1);
                    TextCommand textCommand2 = new TextCommand();
                    textCommand2.setLineNumber(2);
                    int lastIndex;
                    // lastIndex points just past the last separator. When there is none,
                    // lastIndexOf gives -1 and lastIndex is 0, so the whole string is treated as
                    // the file name with no directory.
                    if (windows){
                        lastIndex=filename.lastIndexOf("\\")+1;
                    }
                    else {
                        lastIndex=filename.lastIndexOf("/")+1;
                    }
                    // prefix the file name with the device address
                    String file=filename.substring(lastIndex, filename.length());
                    file=iptemp[0]+"-"+file;
                    String name=filename.substring(0, lastIndex)+file;
                    name="\""+name+"\"";
                    // The test searches the whole path, directory included, for "xml" anywhere;
                    // when it is absent, the -f option is put before the name.
                    if (filename.contains("xml")) {
                        textCommand2.setCommandText("export config " + name);
                    }
                    else {
                        textCommand2.setCommandText("export config -f " + name);
                    }
                    textCommand2.setIsBreakPoint(false);
                    temp.add(textCommand2);
                    // Only the address goes into the identifier and the file-name prefix, so the
                    // -p value never appears in the output path.
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }

                else {
                    textCommand1.setCommandText("connect " + ipbuffer[i]);
                    textCommand1.setIsBreakPoint(false);
                    temp.add(textCommand1);
                    TextCommand textCommand2 = new TextCommand();
                    textCommand2.setLineNumber(2);
                    int lastIndex;
                    if (windows){
                        lastIndex=filename.lastIndexOf("\\")+1;
                    }
                    else {
                        lastIndex=filename.lastIndexOf("/")+1;
                    }
                    String file=filename.substring(lastIndex, filename.length());
                    // This entry has no " -p " part, so the whole entry serves as both prefix and
                    // identifier.
                    file=ipbuffer[i]+"-"+file;
                    String name=filename.substring(0, lastIndex)+file;
                    name="\""+name+"\"";
                    if (filename.contains("xml")) {
                        textCommand2.setCommandText("export config " + name);
                    }
                    else {
                        textCommand2.setCommandText("export config -f " + name);
                    }
                    textCommand2.setIsBreakPoint(false);
                    temp.add(textCommand2);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                TextCommand textCommand3 = new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber = new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
        }
        return runScript;

    }
    /**
     * Produces one of three forms. A null filename gives "import config -y -r" with no file. A
     * name ending in ".xml" is passed directly. Any other name is passed after -f. The suffix test
     * is case-sensitive, so "cfg.XML" takes the -f form. Unlike export, the same name is used for
     * every device without an address prefix.
     */
    public RunScript importconfig(String[] ipbuffer, String filename){
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        if (filename==null){
            for (int i=0; i<ipbuffer.length; i++){
                CommandBlock commandBlock=new CommandBlock();
                List<Command> temp=new LinkedList<>();
                TextCommand textCommand1=new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2=new TextCommand();
                textCommand2.setLineNumber(2);
                textCommand2.setCommandText("import config -y -r");
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3=new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber=new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
            return runScript;
        }
        else if (filename.endsWith(".xml")){
            for (int i=0; i<ipbuffer.length; i++){
                CommandBlock commandBlock=new CommandBlock();
                List<Command> temp=new LinkedList<>();
                TextCommand textCommand1=new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2=new TextCommand();
                textCommand2.setLineNumber(2);
                // The name is wrapped in quotes here, so callers pass a bare path.
                textCommand2.setCommandText("import config \""+filename+"\" -y -r");
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3=new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber=new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
            return runScript;
        }
        else {
            for (int i=0; i<ipbuffer.length; i++){
                CommandBlock commandBlock=new CommandBlock();
                List<Command> temp=new LinkedList<>();
                TextCommand textCommand1=new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2=new TextCommand();
                textCommand2.setLineNumber(2);
                // In both file forms, the options -y -r follow the quoted name.
                textCommand2.setCommandText("import config -f \""+filename+"\" -y -r");
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3=new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber=new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
            return runScript;
        }

    }

    /**
     * A non-null inputtimes is used verbatim as the date text for every device. When it is null,
     * the date text comes from ConnectNtp.connect(ntpip), called once per device inside the loop,
     * so each block uses the string from its own call.
     */
    public RunScript setdate(String[] ipbuffer, String ntpip, String inputtimes){
        RunScript runScript=new RunScript();
        runScript.setMode("parallel");
        runScript.setIdentifier("1");
        if (inputtimes!=null){
            for (int i=0; i<ipbuffer.length; i++){
                CommandBlock commandBlock=new CommandBlock();
                List<Command> temp=new LinkedList<>();
                TextCommand textCommand1=new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")){
                    String[] iptemp=ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect "+iptemp[0]+" -p "+iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                }
                else {
                    textCommand1.setCommandText("connect "+ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2=new TextCommand();
                textCommand2.setLineNumber(2);
                // The date text is appended after "set controller date " without quoting or
                // checking, so its format is whatever the caller supplied.
                textCommand2.setCommandText("set controller date "+inputtimes);
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3=new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber=new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
        }
        else {
            for (int i=0; i<ipbuffer.length; i++) {
                ConnectNtp connectNtp = new ConnectNtp();
                // A null result from any call makes the whole method return null, discarding
                // blocks already built for earlier addresses, so callers must handle null.
                String now=connectNtp.connect(ntpip);
                if (now==null){
                    return null;
                }
                CommandBlock commandBlock = new CommandBlock();
                List<Command> temp = new LinkedList<>();
                TextCommand textCommand1 = new TextCommand();
                textCommand1.setLineNumber(1);
                if (ipbuffer[i].contains(" -p ")) {
                    String[] iptemp = ipbuffer[i].split(" -p ");
                    textCommand1.setCommandText("connect " + iptemp[0] + " -p " + iptemp[1]);
                    commandBlock.setDeviceIdentifier(iptemp[0]);
                } else {
                    textCommand1.setCommandText("connect " + ipbuffer[i]);
                    commandBlock.setDeviceIdentifier(ipbuffer[i]);
                }
                textCommand1.setIsBreakPoint(false);
                temp.add(textCommand1);
                TextCommand textCommand2 = new TextCommand();
                textCommand2.setLineNumber(2);
                textCommand2.setCommandText("set controller date " + now);
                textCommand2.setIsBreakPoint(false);
                temp.add(textCommand2);
                TextCommand textCommand3 = new TextCommand();
                textCommand3.setLineNumber(3);
                textCommand3.setCommandText("disconnect");
                textCommand3.setIsBreakPoint(false);
                temp.add(textCommand3);
                List<Integer> linenumber = new ArrayList<>();
                linenumber.add(1);
                linenumber.add(2);
                linenumber.add(3);
                commandBlock.setLinenumber(linenumber);
                commandBlock.setCommands(temp);
                runScript.setBlocks(commandBlock);
            }
        }
        // Reached only when inputtimes was given or every NTP call returned a non-null value.
        return runScript;

    }

}
