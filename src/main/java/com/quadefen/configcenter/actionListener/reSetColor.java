/*
 * A Runnable that paints the line given by CommonUtil.getSelectLine() white again in the
 * StyledText it is given. Any exception, such as an invalid line index, is swallowed.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

class reSetColor implements Runnable
{

  private Display display  = null;

  private StyledText inputText = null;

  public reSetColor(Display display, StyledText inputText)
  {
    this.display = display;
    this.inputText = inputText;
  }

  public void run()
  {
    int old = CommonUtil.getSelectLine();
    try
    {
      inputText.setLineBackground(old, 1, display.getSystemColor(SWT.COLOR_WHITE));
    }catch (Exception e1)
    {}
  }
}
