/*
 * Keeps a set of breakpoint line numbers in step with edits to a StyledText editor and draws them
 * on the ruler and in the text. The static map oldlineImage stores each breakpoint line as both
 * key and value, and each change to it is passed on to CommonUtil.setLineImage and to BreakPoint,
 * so the painters all read the same set. The three-argument doAction wires the listeners. Mouse
 * and Shift+navigation input record the selected line range in start and end, and the key listener
 * compares the line count before and after each key to drop or shift breakpoints.
 * removeErrorBreakPoint then clears any breakpoint left on a blank, comment or missing line. After
 * each editing key a snapshot of the set goes onto breakPointHistorList for undo, and redubreak
 * holds snapshots moved off it for redo; all of this state is static and shared by every instance.
 */
package com.quadefen.configcenter.actionListener;

import com.quadefen.configcenter.ui.BreakPoint;
import com.quadefen.configcenter.ui.CreateContents;
import com.quadefen.configcenter.ui.SourceViewerPaint;
import com.quadefen.configcenter.util.CommonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Node;
import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class RulerAction extends AbstractActionListener {
	
	private BreakPoint breakPoint;
	
	private SourceViewerPaint sourceViewerPaint;
	
	/**
	 * Breakpoint lines, each stored as key and value. setLineImage and a ruler double-click
	 * replace this map as a whole; they do not merge into it.
	 */
	private static Map<Integer, Integer> oldlineImage = new HashMap<Integer, Integer>();
	
	/**
	 * Line of the selection anchor. It is set on mouse down, by a plain navigation key, or to the
	 * caret line after each key, and it is compared with end to tell which way a selection ran.
	 */
	private static Integer start = 0;
	
	/**
	 * Line of the other end of the selection. It comes from mouse up or a Shift+navigation key;
	 * start equal to end means there is no multi-line selection.
	 */
	private static Integer end = 0;
	
	/**
	 * Caret offset behind start. When lines are added and there is no selection, it is compared
	 * with the first offset of its line to tell a split at column zero from a split mid-line.
	 */
	private static Integer startOffset = 0;
	
	private static Integer endOffset = 0;
	
	/**
	 * Holds getLineAtOffset of the text length, which is the last line index, so an empty or
	 * one-line text gives 0; the key listener subtracts the new value from it to get reduce or
	 * increase.
	 */
	private static Integer inputLine = 0;   //記錄上一次輸入完時有幾行

	private static int changstart = 0;     //記錄上一次修改的起始位置

	private static int changend = 0;       //記錄上一次修改的終點位置

	/**
	 * Undo stack of breakpoint snapshots with the oldest at index 0. The key listener and
	 * addBreakHistorList drop index 0 once the stack holds more than 10, so it holds at most 11
	 * right after an add.
	 */
	private static Vector<Map<Integer,Integer>> breakHistorList = new Vector<Map<Integer,Integer>>();
	
	/**
	 * Redo stack. addRedubreak moves the newest history snapshot here and reduBreakHistorList
	 * moves it back; each recorded editing key clears it.
	 */
	private static Vector<Map<Integer,Integer>> redubreak = new Vector<Map<Integer,Integer>>();

	/**
	 * Key codes compared with KeyEvent.keyCode: two Enter codes, lowercase ASCII letters for the
	 * Ctrl and Ctrl+Alt shortcuts, and the navigation codes below.
	 */
	final int enter1=0x0000000D;

	final int enter2=0x01000050;

	final int V=0x76;

	final int C=0x63;

	final int Z=0x7A;

	final int M=0x6D;

	final int J=0x6A;

	final int I=0x69;

	final int spaceKey=0x20;

	final int backspace=0x08;

	final int delete=0x7F;

	final int X=0x78;

	/**
	 * upKey through endKey are SWT's consecutive codes for the arrow, page, Home and End keys; the
	 * history filter tests that whole range with < and >.
	 */
	final int leftKey=0x01000003;

	final int downKey=0x01000002;

	final int rightKey=0x01000004;

	final int upKey=0x01000001;

	final int pgdnKey=0x01000006;

	final int pgupKey=0x01000005;

	final int homeKey=0x01000007;

	final int endKey=0x01000008;
	
	/**
	 * Adds a painter so each repaint of the viewer redraws the breakpoints and then both ruler
	 * controls. sourceViewerPaint must already be set, because paint dereferences it.
	 */
	public void doAction(final CompositeRuler compositeRuler, final TextViewer sourceViewer, final AnnotationRulerColumn annotationRulerColumn, final StyledText inputText) {
		sourceViewer.addPainter(new IPainter() {
			// These lifecycle callbacks are left empty; only paint does any work.
			public void deactivate(boolean redraw) {
				
			}
			
			public void dispose() {
				
			}
			
			public void paint(int reason) {										//在sourceViewer上画断点
				sourceViewerPaint.sourceViewerPaint(compositeRuler, annotationRulerColumn, CommonUtil.getLineImage(), inputText);
				
				// Redrawing the ruler controls makes them repaint, and the annotation column then
				// runs its paint listener if the other overload has registered it.
				compositeRuler.getControl().redraw();
				
				annotationRulerColumn.getControl().redraw();
			}
			
			public void setPositionManager(IPaintPositionManager manager) {
				
			}
		});
	}
	
	/**
	 * Drops breakpoints that no longer point at a usable line: a negative line, a line past the
	 * widget's last line or past the split line array, or a line that is blank or starts with //.
	 * Each drop is applied to this map, to BreakPoint and to CommonUtil, then redrawn through
	 * newbreakPoint with null as the new line.
	 */
	public static void removeErrorBreakPoint(StyledText inputText){
		String[] intemp = null;
		
		boolean windows = CommonUtil.isWindowsPlatform();
		// On Windows the text is split on CRLF. Elsewhere CRLF and lone CR are first folded to LF,
		// so every kind of line ending splits the same way.
		if(windows){
			intemp = inputText.getText().split("\r\n");
		}
		else{
			String oldinput = inputText.getText().replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			intemp = oldinput.split("\n");
		}
		Collection<Integer> col = RulerAction.getLineImage().values();
		Iterator<Integer> iterator = col.iterator();
		Vector<Integer> tm = new Vector<Integer>();
		Vector<Integer> vals = new Vector<Integer>();

		 // The values are copied into a Vector and sorted, so the loop walks a separate list while
		 // the map itself changes inside it.
		 while (iterator.hasNext()) {
		    	  tm.add(iterator.next());
		 }
		
		 vals = CommonUtil.quick_sort(tm);

			for(int i=0;i<vals.size();i++){		
				Integer breakPoint = vals.get(i);
				
				if((breakPoint < 0) || (breakPoint > inputText.getLineCount() - 1) || (breakPoint > intemp.length - 1) ){
					RulerAction.removeLineImage(breakPoint);
					
					BreakPoint.removeLineImage(breakPoint);		
					CommonUtil.setLineImage(RulerAction.getLineImage());
					
					BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText, breakPoint, null);
				}else{
					String input = intemp[breakPoint];
				
					// Lines are trimmed first, so an indented // comment or a line holding only
					// whitespace also loses its breakpoint.
					if(input.trim().startsWith("//") || input.trim().equals("")){
						RulerAction.removeLineImage(breakPoint);
						
						BreakPoint.removeLineImage(breakPoint);
				
						CommonUtil.setLineImage(RulerAction.getLineImage());
				
						BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, inputText, breakPoint, null);
					}	
				}
			}	
	}
	
	/**
	 * Wires the listeners that keep breakpoints aligned with the text. setBreakPoint and
	 * setSourceViewerPaint must be called first, because the listeners dereference both fields
	 * without a null check.
	 */
	public void doAction(final CompositeRuler compositeRuler, final AnnotationRulerColumn annotationRulerColumn, final StyledText inputText) {

		Control rulerControl = compositeRuler.getControl();
		rulerControl.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e){				//双击设定断点
				// breakPointget returns the updated set after a ruler double-click, and that map
				// replaces the static set as a whole.
				oldlineImage = breakPoint.breakPointget(compositeRuler, annotationRulerColumn, inputText);
				
				CommonUtil.setLineImage(oldlineImage);
				
				// The caret line becomes the anchor and the current last line index becomes the
				// baseline, so the next key compares against the state after the click.
				startOffset = inputText.getCaretOffset();
				
				start = inputText.getLineAtOffset(startOffset);
				
				inputLine = inputText.getLineAtOffset(inputText.getText().length());
				
				// The newest history snapshot is replaced rather than stacked, so the set after
				// the double-click becomes the latest entry; with an empty list the snapshot is
				// simply added.
				if(RulerAction.getBreakHistorList().size() > 0){
					
					RulerAction.removeLastBreakHistor();
					
				}
				
				// A fresh map is built from the sorted values, so the history entry stays separate
				// from oldlineImage, which later edits change in place.
				Map<Integer, Integer> nowlineImage = new HashMap<Integer, Integer>();

				Collection<Integer> col = oldlineImage.values();
				Iterator<Integer> iterator = col.iterator();
				Vector<Integer> tm = new Vector<Integer>();
				Vector<Integer> vals = new Vector<Integer>();

				while (iterator.hasNext()) {
				       tm.add(iterator.next());
				}

				vals = CommonUtil.quick_sort(tm);

				for(int i=0;i<vals.size();i++){
					Integer tbreakPoint = vals.get(i);

					nowlineImage.put(tbreakPoint, tbreakPoint);	
				}
				
				breakHistorList.add(nowlineImage);							
			}
		}
		);
		
		annotationRulerColumn.getControl().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent paintEvent) {								//断点改变时在annotationRulerColumn上画断点
				// Paints the markers in the annotation column from CommonUtil's copy of the set on
				// every repaint of that column.
				breakPoint.annotationRulerPaint(compositeRuler, annotationRulerColumn, inputText, paintEvent, CommonUtil.getLineImage());
			}
		});

		inputText.addMouseListener(new MouseAdapter() {									//保存鼠标的起始和终点位置（如有选中字段）		
			public void mouseDown(MouseEvent e){										//按下鼠标	
				startOffset = inputText.getCaretOffset();
				
				start = inputText.getLineAtOffset(startOffset);
			}
			public void mouseUp(MouseEvent e){											//放开鼠标
				// mouseDown sets start and mouseUp sets end, so a selection dragged upward leaves
				// end above start; the key listener handles both orders.
				endOffset = inputText.getCaretOffset();

				end = inputText.getLineAtOffset(endOffset);
				
			}	
		});
		
		
		inputText.addPaintListener(new PaintListener() {									//在sourceViewer上画断点
			@Override
			public void paintControl(PaintEvent paintEvent) {
				
				// Repeats the painter's work from the first overload on every StyledText paint,
				// then triggers the ruler repaints.
				sourceViewerPaint.sourceViewerPaint(compositeRuler, annotationRulerColumn, CommonUtil.getLineImage(), inputText);	
		
				compositeRuler.getControl().redraw();
				
				annotationRulerColumn.getControl().redraw();
			}
		});
		
		
		inputText.addExtendedModifyListener(new ExtendedModifyListener(){				//记录刚刚修改字段的位置	
		    public void modifyText(ExtendedModifyEvent event) {   	   							
		    
		    	// event.length is the length of the newly inserted text, so changend is the offset
		    	// just past it.
		    	changstart = event.start;

		    	changend = (event.start + event.length);
		     
		     
		    }
		});

		inputText.addKeyListener(new KeyAdapter() {										//输入字符后保存到历史断点列表中
			@Override
			public void keyPressed(KeyEvent e) {
				
				Map<Integer, Integer> nowlineImage = new HashMap<Integer, Integer>();
				
				// The full text is stored in CommonUtil.oldinput on every key, before any
				// breakpoint work.
				CommonUtil.oldinput = inputText.getText();

				// Shift alone, as an exact stateMask, with a navigation key extends the selection.
				// Only end, endOffset and the line baseline are updated, so start keeps the anchor
				// from the earlier mouse down or key.
				if(((e.stateMask == SWT.SHIFT && e.keyCode == leftKey)) || ((e.stateMask == SWT.SHIFT && e.keyCode == downKey)) || ((e.stateMask == SWT.SHIFT && e.keyCode == rightKey)) || ((e.stateMask == SWT.SHIFT && e.keyCode == upKey))
						|| ((e.stateMask == SWT.SHIFT && e.keyCode == pgdnKey)) || ((e.stateMask == SWT.SHIFT && e.keyCode == pgupKey)) ||((e.stateMask == SWT.SHIFT && e.keyCode == homeKey)) || ((e.stateMask == SWT.SHIFT && e.keyCode == endKey))){

						endOffset = inputText.getCaretOffset();

						end = inputText.getLineAtOffset(endOffset);

						inputLine = inputText.getLineAtOffset(inputText.getText().length());

				}else if((e.keyCode == leftKey) || (e.keyCode == downKey) || (e.keyCode == rightKey) || (e.keyCode == upKey) || (e.keyCode == pgdnKey) || (e.keyCode == pgupKey) || (e.keyCode == homeKey) || (e.keyCode == endKey)){

					// A navigation key without exactly Shift held collapses the selection to the
					// caret line.
					startOffset = inputText.getCaretOffset();

					start = inputText.getLineAtOffset(startOffset);

					endOffset = startOffset;

					
					end = start;

					inputLine = inputText.getLineAtOffset(inputText.getText().length());
				}
				
			
				String text = inputText.getText();
				
				
				// With no breakpoints nothing can move, so only the selection tracking is reset to
				// the caret.
				if(oldlineImage == null || oldlineImage.isEmpty() ){
					
					startOffset = inputText.getCaretOffset();

					start = inputText.getLineAtOffset(startOffset);

					endOffset = startOffset;

					end = start;

					inputLine = inputText.getLineAtOffset(inputText.getText().length());
					
					
					
				}else{	
		
					String[] temp = null;
					
					boolean windows = CommonUtil.isWindowsPlatform();
					if(windows){
						temp = text.split("\r\n");
					}
					else{
						text = text.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
						temp = text.split("\n");
					}
						
	
					// The caret line after the key is used to tell whether a Backspace or Delete
					// left the caret above start.
					Integer nowoffset = inputText.getCaretOffset();

					Integer nowOffsetLine = inputText.getLineAtOffset(nowoffset);

					Collection<Integer> col = oldlineImage.values();
					Iterator<Integer> iterator = col.iterator();
					Vector<Integer> tm = new Vector<Integer>();
					Vector<Integer> vals = new Vector<Integer>();

					 while (iterator.hasNext()) {
					    	  tm.add(iterator.next());
					 }
					
					 // vals is a sorted working copy. The edited line is taken out of it so the
					 // shift loops below neither remove nor move that line's breakpoint.
					 vals = CommonUtil.quick_sort(tm);

					// temp is empty when the text is empty or holds only line separators, because
					// split drops trailing empty strings; every breakpoint is then cleared.
					if(temp.length == 0){

						RulerAction.clearAll();
						
					}else{
					// Typing / can turn line end into a comment, so a breakpoint on that line is
					// dropped; tracking then moves to the caret so the next key starts from there.
					if(e.keyCode == '/'){
						
						if(end < temp.length && temp[end].trim().startsWith("//")){
	
							oldlineImage.remove(end);

							BreakPoint.removeLineImage(end);		
						
							CommonUtil.setLineImage(oldlineImage);
						
							BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
						}

						start = nowOffsetLine;

						startOffset = nowoffset;

						end = nowOffsetLine;

						endOffset = nowoffset;
					}
					
					// These keys are treated as edits that may change the line count: Enter,
					// Ctrl+V, Ctrl+X, Space, Delete, Backspace, Ctrl+M, Ctrl+Alt+J and Ctrl+Alt+I.
					// stateMask must match exactly, so a shortcut with an extra modifier skips
					// this block.
					if(((e.keyCode==enter1)||(e.keyCode==enter2)) || ((e.stateMask == SWT.CTRL && e.keyCode == V)) || ((e.stateMask == SWT.CTRL && e.keyCode == X)) || (e.keyCode == spaceKey) || (e.keyCode == delete) || (e.keyCode == backspace) 
						|| ((e.stateMask == SWT.CTRL && e.keyCode == M)) || ((e.stateMask == SWT.CTRL + SWT.ALT && e.keyCode == J)) || ((e.stateMask == SWT.CTRL + SWT.ALT && e.keyCode == I))){

						// Compares the last line index recorded before this key with the one for
						// the current text; any difference means lines were added or removed.
						if(inputLine != inputText.getLineAtOffset(text.length())){
							
							if(inputLine > inputText.getLineAtOffset(text.length())){ //文字减少了
								
								// reduce is how many lines disappeared. For example, inputLine 9
								// and a new last line index of 6 give reduce 3.
								int reduce = inputLine-inputText.getLineAtOffset(text.length());
								
								// end less than start means the selection ran upward, so end is
								// the first line of the removed range and start is its last.
								if(end < start){
									
									
									if(end < temp.length){								
									
										// The line where the removed range collapsed is checked
										// first. A breakpoint there is dropped if the line is now
										// blank or a comment, and in any case end leaves vals.
										if(temp[end].trim().startsWith("//")){
					
											oldlineImage.remove(end);
								
											BreakPoint.removeLineImage(end);		
										
											CommonUtil.setLineImage(oldlineImage);
							
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
										}else if(temp[end].trim().equals("")){

											oldlineImage.remove(end);
								
											BreakPoint.removeLineImage(end);		
											
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
										}
										
										if(vals.contains(end)){			
											
											vals.removeElement(end);
										}						
									}
									
						
									int ls = vals.size();
					
									for(int i=0;i<ls;i++){
										
										Integer breakLine = vals.get(i);

										
										if(breakLine >= end){
											
											if(breakLine<start+1){
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);		
										
												CommonUtil.setLineImage(oldlineImage);
										
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
											
											}else{
									
												Integer nline = breakLine - reduce;
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);
												
												oldlineImage.put(nline, nline);
									
												BreakPoint.putLineImage(nline);		
										
												CommonUtil.setLineImage(oldlineImage);
										
												// newbreakPoint receives the old line and the new
												// line for a move, or null as the new line for a
												// removal.
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
											}
										
										}							
									}
								}else if(end > start){
								
									// Same as the upward case, but the selection ran downward, so
									// start is the first line of the removed range and end is its
									// last.
									if(start < temp.length){	
										
										if(temp[start].trim().startsWith("//")){
					
											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}else if(temp[start].trim().equals("")){

											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}
										
										if(vals.contains(start)){			
											
											vals.removeElement(start);
										}						
									}

									int ls = vals.size();
					
									for(int i=0;i<ls;i++){
										
										Integer breakLine = vals.get(i);
							
									
										if(breakLine >= start){
											
											if(breakLine<end+1){
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);		
												
												CommonUtil.setLineImage(oldlineImage);
												
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
											
											}else{
		
												Integer nline = breakLine -reduce;
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);
												
												oldlineImage.put(nline, nline);

												BreakPoint.putLineImage(nline);		
										
												CommonUtil.setLineImage(oldlineImage);
										
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
											}
										
										}							
									}		
							
								}else{
						
									if((start <= nowOffsetLine) && (start < temp.length)){

										if(temp[start].trim().startsWith("//")){
					
											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}else if(temp[start].trim().equals("")){
	
											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}
										
										if(vals.contains(start)){			
											
											vals.removeElement(start);
										}
									}
						
									int ls = vals.size();

									for(int i=0;i<ls;i++){

										Integer breakLine = vals.get(i);

									
										if(breakLine >= start){

											Integer nline = breakLine -reduce;
											
											oldlineImage.remove(breakLine);
											
											BreakPoint.removeLineImage(breakLine);
											
											oldlineImage.put(nline, nline);
				
											BreakPoint.putLineImage(nline);		
											
											CommonUtil.setLineImage(oldlineImage);
									
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
										
										}							
									}
								}
								
								
							}else{ //文字增加了
								// increase counts the added lines. For example, a paste that moves
								// the last line index from 4 to 7 gives 3.
								int increase = inputText.getLineAtOffset(text.length())-inputLine;
								
								if(end < start){
								
								
									if(end < temp.length){								
									
										if(temp[end].trim().startsWith("//")){
									
											oldlineImage.remove(end);
								
											BreakPoint.removeLineImage(end);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
										}else if(temp[end].trim().equals("")){

											oldlineImage.remove(end);
								
											BreakPoint.removeLineImage(end);		
										
											CommonUtil.setLineImage(oldlineImage);
						
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
										}
										
										if(vals.contains(end)){			
											
											vals.removeElement(end);
										}							
									}
								
					
									int ls = vals.size();

									for(int i=0;i<ls;i++){

										// vals is walked from its back, so with ascending order
										// the highest line moves first. Walking forward and moving
										// {5, 6} by 1 would put 5 onto 6, then remove that entry
										// while moving the old 6, which loses a breakpoint.
										Integer breakLine = vals.get(ls-1-i);

									
										if(breakLine >= end){
											
											if(breakLine<start+1){
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);		
												
												CommonUtil.setLineImage(oldlineImage);
									
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
											
											}else{
									
												Integer nline = breakLine +increase;
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);
												
												oldlineImage.put(nline, nline);

												BreakPoint.putLineImage(nline);		
									
												CommonUtil.setLineImage(oldlineImage);
										
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
											}
										
										}							
									}
								}else if(end > start){
								
									if(start < temp.length){	

										if(temp[start].trim().startsWith("//")){
							
											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
					
											CommonUtil.setLineImage(oldlineImage);
					
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}else if(temp[start].trim().equals("")){

											oldlineImage.remove(start);
								
											BreakPoint.removeLineImage(start);		
								
											CommonUtil.setLineImage(oldlineImage);
					
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										}
										
										if(vals.contains(start)){			
											
											vals.removeElement(start);
										}
									}
						
									int ls = vals.size();
					
									for(int i=0;i<ls;i++){

										// Reverse order again, for the same reason as in the
										// upward-selection case.
										Integer breakLine = vals.get(ls-1-i);

										if(breakLine >= start){
											
											if(breakLine<end+1){
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);		
												
												CommonUtil.setLineImage(oldlineImage);
												
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
											
											}else{
		
												Integer nline = breakLine +increase;
												
												oldlineImage.remove(breakLine);
												
												BreakPoint.removeLineImage(breakLine);
												
												oldlineImage.put(nline, nline);

												BreakPoint.putLineImage(nline);		
							
												CommonUtil.setLineImage(oldlineImage);
						
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
											}
										
										}							
									}		
							
								}else{
								
									if(startOffset != inputText.getOffsetAtLine(start)){
									
										if(start < temp.length){						

											if(temp[start].trim().startsWith("//")){
								
												oldlineImage.remove(start);
									
												BreakPoint.removeLineImage(start);		
							
												CommonUtil.setLineImage(oldlineImage);
						
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
											}else if(temp[start].trim().equals("")){

												oldlineImage.remove(start);
									
												BreakPoint.removeLineImage(start);		
							
												CommonUtil.setLineImage(oldlineImage);
						
												BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
											}
											
											if(vals.contains(start)){			
												
												vals.removeElement(start);
											}
										}else{
									
											// Past the last split line, start can only be a
											// trailing empty line, so its breakpoint is dropped
											// outright.
											oldlineImage.remove(start);
										
											BreakPoint.removeLineImage(start);		
									
											CommonUtil.setLineImage(oldlineImage);
											
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
										
											if(vals.contains(start)){			
												
												vals.removeElement(start);
											}
										}
									
									}
						
									int ls = vals.size();
				
									for(int i=0;i<ls;i++){

										Integer breakLine = vals.get(ls-1-i);

									
										if(breakLine >= start){

											Integer nline = breakLine +increase;
											
											oldlineImage.remove(breakLine);
											
											BreakPoint.removeLineImage(breakLine);
											
											oldlineImage.put(nline, nline);
				
											BreakPoint.putLineImage(nline);		
											
											CommonUtil.setLineImage(oldlineImage);
										
											BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, nline);
										
										}							
									}
								}
								
							}
						
						}else{//沒有改變行數
	
							// The line count did not change. Lines after the first line of the
							// selection through its last are cleared, and the first line is only
							// checked. Example: end 2 and start 5 give countLine 4 and clear 3, 4
							// and 5, while 2 is dropped only if it is now blank or a comment.
							if(end < start){
								
									
								if(end < temp.length){								

									if(temp[end].trim().startsWith("//")){
										
										oldlineImage.remove(end);
										
										BreakPoint.removeLineImage(end);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
									}else if(temp[end].trim().equals("")){
										oldlineImage.remove(end);
										
										BreakPoint.removeLineImage(end);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
									}
								}
								
								
								int countLine = start-end+1;
								
								for(int i=1;i<countLine;i++){
									
									Integer breakLine = end+i;

									oldlineImage.remove(breakLine);
									
									BreakPoint.removeLineImage(breakLine);		
									
									CommonUtil.setLineImage(oldlineImage);
									
									BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
										
									
								}
								
								
								
								
							}else if(end > start){
								
								
								if(start < temp.length){								
																
									if(temp[start].trim().startsWith("//")){

										oldlineImage.remove(start);
										
										BreakPoint.removeLineImage(start);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
									}else if(temp[start].trim().equals("")){

										oldlineImage.remove(start);
										
										BreakPoint.removeLineImage(start);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, start, null);
									}
									
								}
								
								int countLine = end-start+1;
								
								for(int i=1;i<countLine;i++){
									
									Integer breakLine = start+i;

									oldlineImage.remove(breakLine);
									
									BreakPoint.removeLineImage(breakLine);		
									
									CommonUtil.setLineImage(oldlineImage);
									
									BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, breakLine, null);
										
									
								}
								
							}else{
								
								// For a single-line edit only the edited line is checked, and it
								// loses its breakpoint if it now lies past the last split line.
								if(end < temp.length){								
									
									if(temp[end].trim().startsWith("//")){

										oldlineImage.remove(end);
										
										BreakPoint.removeLineImage(end);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
									}else if(temp[end].trim().equals("")){

										oldlineImage.remove(end);
										
										BreakPoint.removeLineImage(end);		
										
										CommonUtil.setLineImage(oldlineImage);
										
										BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
									}
									
								}else{
									
									oldlineImage.remove(end);
									
									BreakPoint.removeLineImage(end);		
									
									CommonUtil.setLineImage(oldlineImage);
									
									BreakPoint.newbreakPoint(compositeRuler, annotationRulerColumn, inputText, end, null);
								
								}
							}	
						}
					}
				}
	
					// After the key the selection collapses to the caret and the last line index
					// is re-read, giving the baseline for the next key.
					startOffset = inputText.getCaretOffset();

					start = inputText.getLineAtOffset(startOffset);

					endOffset = startOffset;

					end = start;

					inputLine = inputText.getLineAtOffset(inputText.getText().length());

					//精确修复坏断点
					RulerAction.removeErrorBreakPoint(inputText);

					//修改文字的按键才记录到历史断点列表
					if((e.keyCode != SWT.CTRL) && !((e.stateMask == SWT.CTRL) && (e.keyCode == C)) && (e.keyCode != SWT.ALT) && (e.stateMask != SWT.ALT) && (e.stateMask != SWT.CTRL) && (e.stateMask != SWT.CTRL + SWT.ALT) && ((e.keyCode < upKey) || (e.keyCode > endKey)) ||
							(((e.stateMask == SWT.CTRL) && (e.keyCode == V))) || (((e.stateMask == SWT.CTRL) && (e.keyCode == X))) || (((e.stateMask == SWT.CTRL) && (e.keyCode == Z))) || (((e.stateMask == SWT.CTRL) && (e.keyCode == M))) 
							|| (((e.stateMask == SWT.CTRL + SWT.ALT) && (e.keyCode == J))) || (((e.stateMask == SWT.CTRL + SWT.ALT) && (e.keyCode == I)))){
						
						Collection<Integer> cols = RulerAction.getLineImage().values();
						Iterator<Integer> iterators = cols.iterator();
						Vector<Integer> tms = new Vector<Integer>();
						Vector<Integer> val = new Vector<Integer>();

						while (iterators.hasNext()) {
						       tms.add(iterators.next());
						}
				
						val = CommonUtil.quick_sort(tms);

						for(int i=0;i<val.size();i++){

							Integer breakPoint = val.get(i);

							nowlineImage.put(breakPoint, breakPoint);	
						}
						
											
						// While the editor's undo manager can undo, the oldest snapshot is dropped
						// once the list has more than 10. When it cannot undo, the list is
						// cleared, so the new snapshot becomes the only entry.
						if(CreateContents.undoManager.undoable()){

							if(RulerAction.getBreakHistorList().size()>10){ //保留多少回合
		
								RulerAction.removeBreakHistorList();
		
							}

						}else{
		
							RulerAction.clearBreakHistorList();
		
						}
			
						RulerAction.breakHistorList.add(nowlineImage);	 
						
						// A newly recorded edit empties the redo stack.
						RulerAction.clearRedubreak();
				
					}
				}	
			}	
		});
	}
	
	/**
	 * Needed before any listener from doAction runs; the ruler double-click and annotation paint
	 * use it directly.
	 */
	public void setBreakPoint(BreakPoint breakPoint){
		this.breakPoint = breakPoint;
	}
	
	public void setSourceViewerPaint(SourceViewerPaint sourceViewerPaint){
		this.sourceViewerPaint = sourceViewerPaint;
	}
	
	
	/**
	 * Left empty; this class acts only through the two ruler overloads above.
	 */
	public void doAction(TextViewer sourceViewer, Shell editor, Node dtdNode) {
		
	}
	public void doAction(TextViewer sourceViewer,TabFolder tabFoler, String dataencrypt, String dtdFile, Display display, StyledText text) {
		
	}
	public void doAction(TextViewer sourceViewer, Shell editor, Node dtdNode, ShellEvent e) {
		
	}
	
	/**
	 * Key and value are the same line number, so the map works as a set; BreakPoint and CommonUtil
	 * are not updated here.
	 */
	public static void putLineImage(Integer integer) {
		oldlineImage.put(integer, integer);
	}

	public static void removeLineImage(Integer integer) {
		oldlineImage.remove(integer);
	}

	public static Integer getStart() {
		return start;
	}

	public static void setStart(Integer oldOffsetLine) {
		start = oldOffsetLine;
	}


	/**
	 * Returns the live map rather than a copy, so any change a caller makes changes the
	 * breakpoints.
	 */
	public static Map<Integer, Integer> getLineImage() {
		return oldlineImage;
	}

	/**
	 * Replaces the reference, so later putLineImage and removeLineImage calls write into the map
	 * passed here.
	 */
	public static void setLineImage(Map<Integer, Integer> lineImage) {
		oldlineImage = lineImage;
	}
	

	
	/**
	 * Removes every breakpoint from this map and from BreakPoint, and redraws each one through the
	 * CreateContents ruler and editor. size is read before the loop, and the sorted copy is
	 * indexed because the map shrinks while the loop runs.
	 */
	public static void clearAll() {
		Collection<Integer> col = oldlineImage.values();
		int size = col.size();
		Iterator<Integer> iterator = col.iterator();
		Vector<Integer> tm = new Vector<Integer>();
		Vector<Integer> vals = new Vector<Integer>();

		 while (iterator.hasNext()) {
		    	  tm.add(iterator.next());
		 }
		
		 vals = CommonUtil.quick_sort(tm);

		 for(int i=0;i<size;i++){
			Integer oline = vals.get(i);
			
		 	oldlineImage.remove(oline);
		 			
		 	BreakPoint.removeLineImage(oline);			
		
		 	BreakPoint.newbreakPoint(CreateContents.ruler, CommonUtil.annotationRulerColumn, CreateContents.inputText, oline, null);
	     }

	}

	public static Integer getEnd() {
		return end;
	}

	public static void setEnd(Integer end) {
		RulerAction.end = end;
	}

	public static Integer getStartOffset() {
		return startOffset;
	}

	public static void setStartOffset(Integer startOffset) {
		RulerAction.startOffset = startOffset;
	}

	public static Integer getEndOffset() {
		return endOffset;
	}

	public static void setEndOffset(Integer endOffset) {
		RulerAction.endOffset = endOffset;
	}

	public static Integer getInputLine() {
		return inputLine;
	}

	public static void setInputLine(Integer inputLine) {
		RulerAction.inputLine = inputLine;
	}
	
	public static int getChangstart() {
		return changstart;
	}

	public static int getChangend() {
		return changend;
	}
	
	

	public static Vector<Map<Integer, Integer>> getBreakHistorList() {
		return breakHistorList;
	}
	

	/**
	 * The list must not be empty, as Vector.remove(-1) throws.
	 */
	public static void removeLastBreakHistor() {
		breakHistorList.remove(breakHistorList.size()-1);
	}
	
	/**
	 * Drops the oldest snapshot; the list must not be empty.
	 */
	public static void removeBreakHistorList() {
		breakHistorList.remove(0);
	}

	public static void clearBreakHistorList() {

		breakHistorList.clear();
	}

	/**
	 * Trims before adding: at 11 entries the oldest is dropped, and the new one brings the count
	 * back to 11.
	 */
	public static void addBreakHistorList(Map<Integer, Integer> addLineImage) {
		if(breakHistorList.size()>10){ //保留多少回合

			breakHistorList.remove(0);

		}
		breakHistorList.add(addLineImage);
	}

	/**
	 * Returns the stored map itself, or a new empty map when there is no history.
	 */
	public static Map<Integer, Integer> getLastBreakHistor() {
		Map<Integer, Integer> temp = null;

		if(breakHistorList.size()>0){
			
			temp = breakHistorList.get(breakHistorList.size()-1);
			
		}else{
			
			temp = new HashMap<Integer, Integer>();
			
		}
			
		return temp;
	}
	
	/**
	 * The second-newest snapshot is the set before the last recorded change; with fewer than two
	 * entries an empty map is returned.
	 */
	public static Map<Integer, Integer> getUndoBreakList() {
		Map<Integer, Integer> temp = null;

		if(breakHistorList.size()>1){
			
			temp = breakHistorList.get(breakHistorList.size()-2);
			
		}else{
			
			temp = new HashMap<Integer, Integer>();
			
		}
			
		return temp;
	}
	
	public static Vector<Map<Integer, Integer>> getRedubreak() {
		return redubreak;
	}


	/**
	 * Moves the newest history entry onto the redo stack as a sorted copy; when history is empty,
	 * an empty map is pushed instead.
	 */
	public static void addRedubreak() {
		Map<Integer, Integer> temp = null;

		// This local shadows the static field, so the live breakpoints are untouched.
		Map<Integer, Integer> oldlineImage = new HashMap<Integer, Integer>();
		
		temp = getLastBreakHistor();

		Collection<Integer> cols = temp.values();
		Iterator<Integer> iterators = cols.iterator();
		Vector<Integer> tms = new Vector<Integer>();
		Vector<Integer> val = new Vector<Integer>();

		while (iterators.hasNext()) {
		       tms.add(iterators.next());
		}

		val = CommonUtil.quick_sort(tms);

		for(int i=0;i<val.size();i++){

			Integer breakPoint = val.get(i);

			oldlineImage.put(breakPoint, breakPoint);	
		}
		
		if(breakHistorList.size()>0){
			
			breakHistorList.remove(breakHistorList.size()-1);
			
		}
		
		redubreak.add(oldlineImage);
		
	}
	
	public static void clearRedubreak() {
		redubreak.clear();
	}
	
	/**
	 * Newest redo entry, returned as stored, or a new empty map when redubreak is empty.
	 */
	public static Map<Integer, Integer> getLastRedubreak() {
		Map<Integer, Integer> temp = null;

		if(redubreak.size()>0){
			
			temp = redubreak.get(redubreak.size()-1);
			
		}else{
			
			temp = new HashMap<Integer, Integer>();
			
		}
			
		return temp;
	}
	
	/**
	 * Mirror of addRedubreak: the newest redo entry is copied back onto history and removed from
	 * redo; with an empty redo stack an empty map is added to history.
	 */
	public static void reduBreakHistorList() {
		Map<Integer, Integer> temp = null;

		Map<Integer, Integer> oldlineImage = new HashMap<Integer, Integer>();
		
		temp = getLastRedubreak();

		Collection<Integer> cols = temp.values();
		Iterator<Integer> iterators = cols.iterator();
		Vector<Integer> tms = new Vector<Integer>();
		Vector<Integer> val = new Vector<Integer>();

		while (iterators.hasNext()) {
		       tms.add(iterators.next());
		}

		val = CommonUtil.quick_sort(tms);

		for(int i=0;i<val.size();i++){

			Integer breakPoint = val.get(i);

			oldlineImage.put(breakPoint, breakPoint);	
		}
		
		if(redubreak.size()>0){
			
			redubreak.remove(redubreak.size()-1);
			
		}
		
		breakHistorList.add(oldlineImage);
		
	}
	
	public static Map<Integer, Integer> getRedoBreakList() { // redo時將可redo的資訊傳遞出去
		// Gives the same result as getLastRedubreak.
		Map<Integer, Integer> temp = null;

		if(redubreak.size()>0){
			
			temp = redubreak.get(redubreak.size()-1);
			
		}else{
			
			temp = new HashMap<Integer, Integer>();
			
		}
			
		return temp;
	}
	
}
