/*
 * Handles a template request by clearing the shared isNew flag and building the help template bar
 * from the given dom4j node. All other doAction overloads do nothing.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.util.CommonUtil;

import org.dom4j.Node;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class TemplateAction extends AbstractActionListener
{

  @Override
  public void doAction(TextViewer sourceViewer, Shell shell, Node node)
  {
    // Cleared before the bar is built; the second argument is passed as null.
    isNew = false;
    CommonUtil.createHelpTemplateBar(node, null);

  }

  /**
   * This action takes no part in shell events, ruler actions or runs, so the overloads below are
   * empty.
   */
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

  @Override
  public void doAction(TextViewer sourceViewer, TabFolder tabFoler, String command, String mode, Display display, StyledText text)
  {
  }

}
