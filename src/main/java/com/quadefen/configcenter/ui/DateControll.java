/*
 * A modal SWT calendar dialog for picking a day. createContents builds a seven-column grid:
 * navigation buttons around a label holding a yyyy-MM-dd date, a weekday header row, then 42 day
 * cells. setDayForDisplay fills those cells for the month of a Calendar and highlights its day.
 * The year and month buttons go through moveTo, which shifts the shared nowDate, rewrites the
 * label and refills the grid. Clicking a numbered cell builds the result from the label's year and
 * month plus the cell's day, then closes the shell, which ends the loop in open.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;
import com.quadefen.configcenter.util.I18N;
import com.swtdesigner.SWTResourceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>Title:</b> DateControll.java<br/>
 * <b>Description:</b> Choose date date and time UI<br/>
 */
public class DateControll extends Dialog {

	/**
	 * Set only when a day cell is clicked, to "yyyy-MM-dd HH:mm:ss" with the click's clock time;
	 * it stays null if the shell is closed any other way, and open returns it.
	 */
	protected String result;
	
	/**
	 * Filled by createContents with Display.getDefault() and used by setDayForDisplay to fetch the
	 * white and blue system colors.
	 */
	private Display display = null;
	/**
	 * Date the grid is drawn for; moveTo shifts it, so it must be set before any navigation button
	 * runs.
	 */
	private Date nowDate = null; // 当前时间
	/**
	 * Date part of the last pick, empty until a day is chosen; getDateText returns it.
	 */
	private String selectedDate = "";
	
	private Shell chooseDateShell = null;
	private GridLayout gridLayout = null;
	private GridData gridData = null;
	
	// 星期日
	private CLabel sunday = null;
	// 星期一
	private CLabel monday = null;
	// 星期二
	private CLabel tuesday = null;
	// 星期三
	private CLabel wednesday = null;
	// 星期四
	private CLabel thursday = null;
	// 星期五
	private CLabel friday = null;
	// 星期六
	private CLabel saturday = null;
	
	private Button yearUp = null;
	private Button yearNext = null;

	private Button monthUp = null;
	private Button monthNext = null;

	private CLabel nowLabel = null;
		
	/**
	 * Six rows of seven cells, Sunday first, are enough for any month: the latest start column is
	 * 6, and 6 + 31 - 1 = 36 < 42.
	 */
	private CLabel[] days = new CLabel[6 * 7]; // 数组
	/**
	 * True once a day cell has been picked; createContents resets it so each opening starts false.
	 */
	private boolean hasChanged = false;

	public DateControll(Shell parent, int style) {
		super(parent, style);
	}
	
	public DateControll(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * <b>Description:</b> get lastDay of month by month and year<br/>
	 * @param year
	 * @param month
	 * @return
	 */
	private int getLastDayOfMonth(int year, int month) {
		// Month is 1-based here (1 = January), unlike Calendar.MONTH; any value outside 1..12
		// falls through to 0.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			return 31;
		}

		if (month == 4 || month == 6 || month == 9 || month == 11) {
			return 30;
		}

		if (month == 2) {
			if (isLeapYear(year)) {
				return 29;
			} else {
				return 28;
			}
		}
		return 0;
	}

	/**<b>Description:</b>judge is or not leap year<br/>
	 * @param year
	 * @return
	 */
	public boolean isLeapYear(int year) {
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not because it divides by 100 but
		// not by 400.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**<b>Description:</b>move date by control button<br/>
	 * @param calendarId
	 * @param i
	 */
	private void moveTo(int calendarId, int i) {
		Calendar now = Calendar.getInstance(); // create a calander instance
		now.setTime(nowDate); // set time
		// Calendar.add carries into larger fields and pins the day to the new month's length, e.g.
		// 2024-01-31 plus one MONTH gives 2024-02-29, and 2024-02-29 plus one YEAR gives
		// 2025-02-28.
		now.add(calendarId, i); // 移动到i of id 后的时间。
		// nowDate is saved before setDayForDisplay, because that call moves the calendar back to
		// the 1st of the month.
		nowDate = new Date(now.getTimeInMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The label keeps the full date; the cell click handler later keeps only the part before
		// the last '-'.
		nowLabel.setText(formatter.format(nowDate));
		setDayForDisplay(now);
	}

	private void setDayForDisplay(Calendar now) {
		// 显示day
		int currentDay = now.get(Calendar.DAY_OF_MONTH); // 当前日
		now.add(Calendar.DATE, -(now.get(Calendar.DATE) - 1)); // 移动到当月1日
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the 1st lands in column 0 to 6 under the
		// Sunday-first header; a Wednesday 1st gives startIndex 3.
		int startIndex = now.get(Calendar.DAY_OF_WEEK) - 1; // 起始日,确定起始位置
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int lastDay = getLastDayOfMonth(year, month);
		// For that Wednesday start in a 31-day month, endIndex is 3 + 31 - 1 = 33, so cells 3..33
		// show 1..31 and the rest are blanked.
		int endIndex = startIndex + lastDay - 1; // 结束日
		int startday = 1; // 应该显示的日.

		// Clears the previous highlight first; the loop below paints only one cell blue, so
		// without this an old highlight would stay after a move.
		for (int i = 0; i < days.length; i++) {
			Color temp = days[i].getBackground();
			if (temp.equals(display.getSystemColor(SWT.COLOR_BLUE))) {
				days[i].setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			}
		}
		
		for (int i = 0; i < days.length; i++) {
			if ((i >= startIndex) && (i <= endIndex)) {
				days[i].setText("" + startday);
				if (startday == currentDay) {
					days[i].setBackground(display.getSystemColor(SWT.COLOR_BLUE));
				}
				startday++; // 开始日期向后计数
			} else {
				// A blank cell is what the click handler treats as no day.
				days[i].setText("");
			}
		}
	}

	/**<b>Description:</b> previous year <br/>
	 * 
	 */
	public void previousYear() {
		moveTo(Calendar.YEAR, -1); // 移动到上一年
	}

	/**<b>Description:</b> next year<br/>
	 * 
	 */
	public void nextYear() {
		moveTo(Calendar.YEAR, +1); // 移动到下一年。
	}

	/**<b>Description:</b> next month<br/>
	 * 
	 */
	public void nextMonth() {
		moveTo(Calendar.MONTH, +1); // 移动到下一月
	}

	/**<b>Description:</b> previous month<br/>
	 * 
	 */
	public void previousMonth() {
		moveTo(Calendar.MONTH, -1); // 移动到上一月
	}
	
	public void mouseDoubleClick(MouseEvent e) {}
	
	public void mouseDown(MouseEvent e) {
		CLabel day = (CLabel)e.getSource();				
		if (!day.getText().equals("")) {
			selectedDate = nowLabel.getText() + "-" + day.getText();
			chooseDateShell.close();
		}
		hasChanged = true; //whether it is text-changed 
	}
	
	public void mouseUp(MouseEvent e) {}

	/**
	 * Blocks in its own event loop until the shell is disposed, by a day click or the title-bar
	 * close, then returns result.
	 */
	public String open() {
		createContents();
		CommonUtil.center(chooseDateShell.getDisplay(), chooseDateShell); 
		chooseDateShell.open();
		chooseDateShell.layout();
		
		Display display = getParent().getDisplay();
		while (!chooseDateShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	protected void createContents() {
		display = Display.getDefault();
		// Application-modal, so the application's other shells get no input while the picker is
		// open.
		chooseDateShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		chooseDateShell.setText(I18N.getMessageByKeyword("chooseDate")); 
		chooseDateShell.setBackground(SWTResourceManager.getColor(255, 255, 255));
		chooseDateShell.setImage(SWTResourceManager.getImage(DateControll.class, "/icons/log.gif"));
		
		
		Rectangle bounds = display.getPrimaryMonitor().getBounds();
		Rectangle rect = chooseDateShell.getBounds();
		// Puts the shell's current bottom-right corner at the primary monitor's bottom-right, then
		// fixes the size at 320 by 275; open afterwards passes the shell to CommonUtil.center.
		int x = bounds.x + (bounds.width - rect.width);
		int y = bounds.y + (bounds.height - rect.height);
		chooseDateShell.setBounds(x, y, 320, 275);
		
		hasChanged = false;
		
		gridLayout = new GridLayout();
		// Seven columns make children wrap in creation order: two left buttons, the label spanning
		// three, two right buttons; then the seven weekday labels; then the 42 day cells in six
		// rows.
		gridLayout.numColumns = 7;
		chooseDateShell.setLayout(gridLayout);
		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		yearUp = new Button(chooseDateShell, SWT.PUSH | SWT.FLAT);
		yearUp.setText("<");  // 去年
		yearUp.setToolTipText(I18N.getMessageByKeyword("yearUp")); 
		yearUp.setBackground(SWTResourceManager.getColor(255, 255, 255));
		yearUp.setLayoutData(gridData);
		yearUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				previousYear();
			}
		});

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		monthUp = new Button(chooseDateShell, SWT.PUSH | SWT.FLAT);
		monthUp.setText("<<"); // 上月
		monthUp.setToolTipText(I18N.getMessageByKeyword("monthUp")); 
		monthUp.setBackground(SWTResourceManager.getColor(255, 255, 255));
		monthUp.setLayoutData(gridData);
		monthUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				previousMonth();
			}
		});

		nowLabel = new CLabel(chooseDateShell, SWT.CENTER); // 居中显示
		nowLabel.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		nowLabel.setLayoutData(gridData);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		nowLabel.setText(formatter.format(new Date()));

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		monthNext = new Button(chooseDateShell, SWT.PUSH | SWT.FLAT);
		monthNext.setText(">>"); // 下月
		monthNext.setToolTipText(I18N.getMessageByKeyword("monthNext")); 
		monthNext.setLayoutData(gridData);
		monthNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nextMonth();
			}
		});

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		yearNext = new Button(chooseDateShell, SWT.PUSH | SWT.FLAT);
		yearNext.setText(">"); // 明年
		yearNext.setToolTipText(I18N.getMessageByKeyword("yearNext")); 
		yearNext.setLayoutData(gridData);
		yearNext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nextYear();
			}
		});

		sunday = new CLabel(chooseDateShell, SWT.CENTER); 
		sunday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		sunday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		sunday.setLayoutData(gridData);
		sunday.setText(I18N.getMessageByKeyword("Sun")); // 日

		monday = new CLabel(chooseDateShell, SWT.CENTER);
		monday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		monday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		monday.setLayoutData(gridData);
		monday.setText(I18N.getMessageByKeyword("Mon")); // 一

		tuesday = new CLabel(chooseDateShell, SWT.CENTER); 
		tuesday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		tuesday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		tuesday.setLayoutData(gridData);
		tuesday.setText(I18N.getMessageByKeyword("Tues")); // 二

		wednesday = new CLabel(chooseDateShell, SWT.CENTER); 
		wednesday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		wednesday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		wednesday.setLayoutData(gridData);
		wednesday.setText(I18N.getMessageByKeyword("Wed")); // 三

		thursday = new CLabel(chooseDateShell, SWT.CENTER); 
		thursday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		thursday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		thursday.setLayoutData(gridData);
		thursday.setText(I18N.getMessageByKeyword("Thurs")); // 四

		friday = new CLabel(chooseDateShell, SWT.CENTER);
		friday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		friday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		friday.setLayoutData(gridData);
		friday.setText(I18N.getMessageByKeyword("Fri")); // 五

		saturday = new CLabel(chooseDateShell, SWT.CENTER);
		saturday.setFont(SWTResourceManager.getFont("Sans", 6, SWT.NORMAL));
		saturday.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 20;
		gridData.heightHint = 20;
		saturday.setLayoutData(gridData);
		saturday.setText(I18N.getMessageByKeyword("Sat")); // 六

		// Each cell starts white with the click handler attached; what day it shows is decided
		// later by setDayForDisplay.
		for (int i = 0; i < days.length; i++) {
			days[i] = new CLabel(chooseDateShell, SWT.CENTER | SWT.FLAT);
			gridData = new GridData(GridData.FILL_BOTH);
			days[i].setLayoutData(gridData);
			days[i].setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			addMouseListener(days[i]);
		}

		// Sets nowDate to the current time and draws the current month; navigation needs nowDate
		// non-null, so it works only after this runs.
		Calendar now = Calendar.getInstance();
		nowDate = new Date(now.getTimeInMillis()); // 当前时间
		setDayForDisplay(now);
	}
	
	private void addMouseListener(final CLabel label) {
		label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The time comes from the clock at the moment of the click, not from the displayed
				// date.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				String time = format.format(new Date());
				String day = label.getText();
				String ym = nowLabel.getText();
				// A blank cell outside the month shows an error box and leaves the dialog open.
				if (day.equals("")) {
					MessageBox box = new MessageBox(chooseDateShell, SWT.ICON_ERROR | SWT.OK);
					box.setText(I18N.getMessageByKeyword("error")); // "错误"
					box.setMessage(I18N.getMessageByKeyword("noDay"));
					box.open();
					return;
				}
								
				// Pads to two digits, e.g. "7" becomes "07".
				if (day.length() == 1) { // 日为个位数
					day = "0" + day;
				}
	
				// Drops the label's day: "2024-02-29" has its last '-' at index 7, giving
				// "2024-02", then "2024-02-07" once the padded day is appended.
				int index = ym.lastIndexOf("-");
				String endText = ym.substring(0, index);
				endText = endText + "-" + day;
		
				// e.g. "2024-02-07 14:05:09"; selectedDate gets only the date part.
				result = new StringBuilder(endText).append(" ").append(time).toString();
				selectedDate = endText;
				hasChanged = true;
				// Closing ends the loop in open, which then returns result.
				chooseDateShell.close();
			}
		});
	}
	
	/**
	 * True only after a day was picked in the current opening.
	 */
	public boolean isChanged() {
		return hasChanged;
	}
	
	public String getDateText() {
		return selectedDate.toString();
	}
}
