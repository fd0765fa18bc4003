/*
 * Stops the work that is running, and resets the shared static state in CommonUtil, CreateContents
 * and DoController back to idle. While CommonUtil.isdocess is set, it first asks for confirmation
 * and, on yes, clears the pending lists and frees every CLI connecter. Otherwise it stops a script
 * run or debug session without asking and marks unfinished rows in the result table. Both paths
 * remove task "1", queue reSetColor on the UI thread, clear the result buffers, cancel the shared
 * timer and wait five seconds. Each path then re-enables the editing controls and finally drops
 * the agent buffer.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.controler.resultdisplayer.TabFolderResultDisplayManager;
import com.quadefen.configcenter.raidConnecter.agentmanager.resource.CLIConnecter;
import com.quadefen.configcenter.raidConnecter.task.TaskBuffer;
import com.quadefen.configcenter.uc.DoController;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;

import java.util.Vector;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The stop handler works only through the display-based doAction overload; the other overloads are
 * left empty.
 */
public class StopAction extends AbstractActionListener
{

  /**
   * Empty, so this action does nothing when invoked with a dom4j node.
   */
  @Override
  public void doAction(final TextViewer sourceViewer, Shell shell, Node node)
  {
  }

  /**
   * command and text are not read here; mode chooses between parallel and debug handling only in
   * the branch where no process is running.
   */
  @Override
  public void doAction(final TextViewer sourceViewer, TabFolder tabFoler, final String command, final String mode, final Display display, final StyledText text)
  {
    // The process flag picks the confirm-first path; when it is false, control goes to the else
    // branch near the end, which asks nothing.
    if (CommonUtil.isdocess)
    {
      // Set before the dialog opens, so it stays true even if the user answers no.
      CommonUtil.issuccessful = true;
      MessageBox box = new MessageBox(CreateContents.shell, SWT.YES | SWT.NO);
      box.setText(I18N.getMessageByKeyword("message2"));
      box.setMessage(I18N.getMessageByKeyword("messagealertconent"));

      // open() blocks until the user answers; any answer other than SWT.YES leaves all state and
      // controls as they were.
      int choice = box.open();
      if (choice == SWT.YES)
      {
        CreateContents.stopMenuItem.setEnabled(false);
        CreateContents.stopToolItem.setEnabled(false);
        // i is the list size taken before any removal. A non-empty list takes this branch, which
        // also empties listarray and diskarray and sets isclosethread; the empty case below skips
        // those steps.
        int i = CommonUtil.listarray.size();
        if (i != 0)
        {
          StyledText inputText = sourceViewer.getTextWidget();
          CommonUtil.isdebugshow = false;
          isNew = false;
          CommonUtil.isdocess = false;
          CommonUtil.isfirewareupdateend = true;
          int count = 0;
          // Removing index 0 i times empties the list; for example, with i = 3, three head
          // removals leave size 0.
          while (count < i)
          {
            CommonUtil.listarray.remove(0);
            count = count + 1;
          }
          if (CommonUtil.diskarray.size() != 0)
          {
            // Counts down from the current size, removing the head each pass, so every disk entry
            // is removed.
            for (int j = CommonUtil.diskarray.size(); j > 0; j--)
            {
              CommonUtil.diskarray.remove(0);
            }

          }

          CommonUtil.isclosethread = true;
          CommonUtil.setAgentFlag(false);
          
          // Key "1" is the same id later used to look up the result buffer.
          TaskBuffer taskBuff = DoController.getTaskBuffer();
          taskBuff.removeTaskBuffer("1");
          CommonUtil.setHasStop(true);
          CommonUtil.setExecuting(false);
          CommonUtil.pause = false;
          CreateContents.inputText.setEditable(true);
          try
          {
            // If anything here throws, the loop stops at that connecter and the exception is
            // printed, but the UI reset below still runs.
            Vector<CLIConnecter> listcli = DoController.getAgentbuffer().getResourceList();
            if (listcli != null && listcli.size() > 0)
            {
              for (int j = 0; j < listcli.size(); j++)
              {
                CLIConnecter cliagent = listcli.get(j);
                // Each connecter is freed, unpaused and unnamed, so none keeps a name from the
                // stopped run.
                cliagent.freeResource();
                cliagent.cancelPause();
                cliagent.setName(null);
              }
            }
          }catch (Exception e)
          {
            e.printStackTrace();
          }
          // Queued rather than run now, so the selected line's background is reset later on the UI
          // thread.
          display.asyncExec(new reSetColor(display, inputText));
          CreateContents.diskProgressBar.setSelection(0);
          MessageBox box2 = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
          box2.setText(I18N.getMessageByKeyword("messagetop"));
          box2.setMessage(I18N.getMessageByKeyword("controlfail"));
          box2.open();
          CreateContents.selectfirmwarebutton.setEnabled(true);
          CreateContents.startButton.setEnabled(true);
          CreateContents.downloadsubmitButton.setEnabled(true);
          CreateContents.uploadsubmitButton.setEnabled(true);
          CreateContents.clickOkButton.setEnabled(true);
          // The run and debug tool items are switched off after this call, so they end up disabled
          // on this path.
          CommonUtil.getCurrentMenuToolsEnabledStatus();
          CreateContents.runToolItem.setEnabled(false);
          CreateContents.debugToolItem.setEnabled(false);
          CreateContents.diskStatus.setText("");
          CreateContents.diskProgressBar.setSelection(0);
        }
        else
        {
          // The same reset as above, without emptying the lists and without setting isclosethread.
          StyledText inputText = sourceViewer.getTextWidget();
          CommonUtil.isdebugshow = false;
          isNew = false;
          CommonUtil.isdocess = false;
          CommonUtil.isfirewareupdateend = true;
          CommonUtil.setAgentFlag(false);
          DoController.getTaskBuffer().removeTaskBuffer("1");
          TaskBuffer taskBuff = DoController.getTaskBuffer();
          taskBuff.removeTaskBuffer("1");
          CommonUtil.setHasStop(true);
          CommonUtil.setExecuting(false);
          CommonUtil.pause = false;
          CreateContents.inputText.setEditable(true);
          try
          {
            Vector<CLIConnecter> listcli = DoController.getAgentbuffer().getResourceList();
            if (listcli != null && listcli.size() > 0)
            {
              for (int j = 0; j < listcli.size(); j++)
              {
                CLIConnecter cliagent = listcli.get(j);
                cliagent.freeResource();
                cliagent.cancelPause();
                cliagent.setName(null);
              }
            }
          }catch (Exception e)
          {
            e.printStackTrace();
          }
          display.asyncExec(new reSetColor(display, inputText));
          CreateContents.diskProgressBar.setSelection(0);
          MessageBox box2 = new MessageBox(CreateContents.shell, SWT.OK | SWT.ICON_INFORMATION);
          box2.setText(I18N.getMessageByKeyword("messagetop"));
          box2.setMessage(I18N.getMessageByKeyword("controlfail"));
          box2.open();
          CreateContents.startButton.setEnabled(true);
          CreateContents.selectfirmwarebutton.setEnabled(true);
          CreateContents.downloadsubmitButton.setEnabled(true);
          CreateContents.uploadsubmitButton.setEnabled(true);
          CreateContents.clickOkButton.setEnabled(true);
          CommonUtil.getCurrentMenuToolsEnabledStatus();
          CreateContents.runToolItem.setEnabled(false);
          CreateContents.debugToolItem.setEnabled(false);
          CreateContents.diskStatus.setText("");
          CreateContents.diskProgressBar.setSelection(0);
        }

        // clear up
        if (TabFolderResultDisplayManager.scriptResultBuffer != null)
          TabFolderResultDisplayManager.scriptResultBuffer.removeAll();
        else if (TabFolderResultDisplayManager.resultBuffer != null && TabFolderResultDisplayManager.resultBuffer.getResult("1") != null)
          TabFolderResultDisplayManager.resultBuffer.getResult("1").removeAll();

        // The shared timer is cancelled only after the result buffers are cleared, and before the
        // wait.
        CommonUtil.timer.cancel();
        try
        {
          // Blocks the calling thread for 5000 ms before the buttons are re-enabled; an interrupt
          // only ends the wait early and is printed.
          Thread.sleep(5000);
        }
        catch (InterruptedException e1)
        {
          e1.printStackTrace();
        }

        CreateContents.downloadsubmitButton.setEnabled(true);
        CreateContents.uploadsubmitButton.setEnabled(true);
        CreateContents.clickOkButton.setEnabled(true);
        CommonUtil.getCurrentMenuToolsEnabledStatus();

        // Cleared only after the loops above have used it to reach the connecters.
        DoController.setAgentbuffer(null);
      }
    }
    else
    {
      // No process is running, so the script run or debug session stops at once, with no
      // confirmation and no change to isdocess.
      StyledText inputText = sourceViewer.getTextWidget();
      CommonUtil.isdebugshow = false;
      isNew = false;
      CommonUtil.setAgentFlag(false);
      
      TaskBuffer taskBuff = DoController.getTaskBuffer();
      taskBuff.removeTaskBuffer("1");
      
      CommonUtil.setHasStop(true);
      CommonUtil.setExecuting(false);
      CommonUtil.pause = false;
      CreateContents.inputText.setEditable(true);
            
      try
      {
        Vector<CLIConnecter> listcli = DoController.getAgentbuffer().getResourceList();        
        if (listcli != null && listcli.size() > 0)
        {          
          for (int i = 0; i < listcli.size(); i++)
          {
            CLIConnecter cliagent = listcli.get(i);
            cliagent.freeResource();
            cliagent.cancelPause();
            cliagent.setName(null);
          }
        }
      }catch (Exception e)
      {
        e.printStackTrace();
      }

      display.asyncExec(new reSetColor(display, inputText));

      // Step, stop and continue stay off until a new run enables them.
      CreateContents.stepByMenuItem.setEnabled(false);
      CreateContents.stepByToolItem.setEnabled(false);
      CreateContents.stopMenuItem.setEnabled(false);
      CreateContents.stopToolItem.setEnabled(false);
      CreateContents.continueMenuItem.setEnabled(false);
      CreateContents.continueToolItem.setEnabled(false);

      // The case-insensitive "parallel" value gets the result-table update; any other mode is
      // treated as debug.
      if (mode.equalsIgnoreCase("parallel"))
      {
        // asyncExec only queues this work, so the method goes on to the cleanup without waiting
        // for the table update.
        display.asyncExec(new Runnable() {

          public void run()
          {
            try
            {
              TabItem[] tabItem = tabFoler.getItems();
              // The code expects the first tab to hold a Table whose column 3 holds the localized
              // status. Only rows that show the start or waiting text change to the stop text, and
              // any failure, such as a missing tab, is silently ignored.
              Table reslutTable = (Table) tabItem[0].getControl();
              TableItem[] tableItems = reslutTable.getItems();
              for (int j = 0; j < tableItems.length; j++)
              {
                TableItem tableItem = tableItems[j];
                String state = tableItem.getText(3).trim();
                if (state.equalsIgnoreCase(I18N.getMessageByKeyword("runonestart")) || state.equalsIgnoreCase(I18N.getMessageByKeyword("runwaiting")))
                {
                  tableItem.setText(3, I18N.getMessageByKeyword("runstop"));
                }
              }
              CreateContents.progressBar.setSelection(0);
              CreateContents.stopButton.setEnabled(false);
              CreateContents.statusText.setText(I18N.getMessageByKeyword("editorrunend"));
            }catch (Exception e)
            {}
          }
        });

      }
      else // for debug
      {
        // syncExec blocks until the UI thread has reset the progress bar and status text.
        display.syncExec(new Runnable() {

          public void run()
          {
            CreateContents.progressBar.setSelection(0);
            CreateContents.stopButton.setEnabled(false);
            CreateContents.statusText.setText(I18N.getMessageByKeyword("debugend"));
          }
        });
      }

      // clear up
      if (TabFolderResultDisplayManager.scriptResultBuffer != null)
        TabFolderResultDisplayManager.scriptResultBuffer.removeAll();
      else if (TabFolderResultDisplayManager.resultBuffer != null && TabFolderResultDisplayManager.resultBuffer.getResult("1") != null)
        TabFolderResultDisplayManager.resultBuffer.getResult("1").removeAll();

      // Same ordering as the confirm path: the timer is cancelled after the buffers are cleared,
      // and then the thread waits.
      CommonUtil.timer.cancel();
      try
      {
        Thread.sleep(5000);
      }
      catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }

      // Unlike the confirm path, this path turns run and debug back on.
      CreateContents.runMenuItem.setEnabled(true);
      CreateContents.runToolItem.setEnabled(true);
      CreateContents.debugMenuItem.setEnabled(true);
      CreateContents.debugToolItem.setEnabled(true);
      CreateContents.downloadsubmitButton.setEnabled(true);
      CreateContents.uploadsubmitButton.setEnabled(true);
      CreateContents.clickOkButton.setEnabled(true);
      CommonUtil.getCurrentMenuToolsEnabledStatus();

      // The agent buffer is released last, once all its connecters have been freed.
      DoController.setAgentbuffer(null);
    }
    
  }

  @Override
  public void doAction(TextViewer sourceViewer, Shell shell, Node node, ShellEvent e)
  {
  }

  @Override
  public void doAction(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn, StyledText inputText)
  {
  }

  @Override
  public void doAction(CompositeRuler compositeRuler, TextViewer sourceViewer, AnnotationRulerColumn annotationRulerColumn, StyledText inputText)
  {
  }
}
