package abs.pa.util;

import abs.pa.activity.dialogs.ContainerTrackingDialog;
import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.dao.PackingNoteLine;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.essentials.PackingAssistantLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class Utils {

	public static final String CR = "\r";
	public static final String LF = "\n";
	public static final String CRLF = CR + LF;

	public static final String UNDERLINE = "_";
	public static final String DOT = "\\.";
	
	/**
	 * Sentinel for a null date or timestamp. The conversion methods return it for null input, and
	 * the reverse conversions map it back to null.
	 */
	public static final int NUMBER_NULL = -999;
	private static final String MONTH_AND_DAY_FORMAT = "MMMM dd";
	private static final String TIMESTAMP_FORMAT = "dd-MM-yyyy HH:mm:ss";
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String HOUR_FORMAT = "HH:mm";
	private static final String LONG_DAY_FORMAT = "EEEE"; //full week day.
	
	private final static String TAG = Utils.class.getName();

	private Utils() {
		//to private!
	}
	private static SimpleDateFormat getSimpleDateFormat(String format){
		return new SimpleDateFormat(format, Locale.getDefault());
	}
	public static String formatTime(Date date) {
		return getSimpleDateFormat(TIME_FORMAT).format(date);
	}
	
	/**
	 * Exports to the downloads dir a heap dump file named PackingAssistantAndroid_vM_N_yyyyMMdd_HEAPDUMP_HHmmss
	 * 
	 * @param context
	 */
	public static void exportHeapDumpToFile(Context context) {
	    try {

	        final String[] version = PackingAssistantApp.retrieveApplicationVersion(context).split(Utils.DOT);
	        // The file name takes the first two dot-separated parts of the app version. A version
	        // without a dot throws here, and the catch below logs it.
	        final StringBuilder exportFilePath = new StringBuilder(PackingAssistantApp.APP_NAME)
	                .append(Utils.UNDERLINE)
	                .append("v").append(version[0])
	                .append(Utils.UNDERLINE).append(version[1])
	                .append(Utils.UNDERLINE).append(fromDateToLongForLog(new Date()))
	                .append(Utils.UNDERLINE).append("HEAPDUMP")
	                .append(Utils.UNDERLINE);
	        // Splits HH:mm:ss so the time part of the name becomes HHmmss.
	        final String[] time = Utils.formatTime(new Date()).split("\\:");
	        exportFilePath.append(time[0])
	                .append(time[1])
	                .append(time[2]);

	        File logFolder = new File(Environment.getExternalStorageDirectory().getPath()+"/"+Environment.DIRECTORY_DOWNLOADS);
	        if(!logFolder.exists()){
	            Utils.createFolder(logFolder);
	        }
	        
	        Debug.dumpHprofData(new File(Environment.getExternalStorageDirectory().getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+exportFilePath.toString()).getAbsolutePath());
	    } catch (Exception e) {
	        PackingAssistantLog.e(TAG, e.getMessage(), e);
	    }
	}
	
	private static void createFolder(File logFolder) {
		try{
			// mkdir creates only the last path segment, and its boolean result is not checked.
			logFolder.mkdir();
		}catch(Exception e){
			PackingAssistantLog.e("FO", "File creation failed for " +logFolder, e);
		}
	}
	
	/**
	 * For log file creation or anything no HHmmss is needed, only the date convert it to long.
	 * 
	 * @param date
	 * @return
	 */
	public static long fromDateToLongForLog(Date date) {
		if (date == null) {
			return NUMBER_NULL;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Packs the date as yyyyMMdd, with the month made 1-based. For example 15 Nov 2012
			// gives 2012*10000 + 11*100 + 15 = 20121115.
			return (c.get(Calendar.YEAR) *10000L
					+ (c.get(Calendar.MONTH) + 1) * 100
					+ c.get(Calendar.DAY_OF_MONTH));
		}
	}
	public static long getTsLong() {
		return fromTimestampToLong(new Timestamp(System.currentTimeMillis()));
	}
	
	public static long fromTimestampToLong(Timestamp ts) {
		if (ts == null) {
			return NUMBER_NULL;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(ts);
			// we want to maintain chronological ordering, that's why we're using this formatting YYYYMMddHHmmss
			return (c.get(Calendar.YEAR) * 10000000000L
					+ c.get(Calendar.MONTH) * 100000000
					+ c.get(Calendar.DAY_OF_MONTH) * 1000000
					+ c.get(Calendar.HOUR_OF_DAY) * 10000
					+ c.get(Calendar.MINUTE) * 100
					+ c.get(Calendar.SECOND));
		}
	}
	
	/**
	 * Hides the status bar.
	 * 
	 */
	public static void hideStatusBar(Window window) {
		@SuppressLint("InlinedApi")
		int newUiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(newUiOptions);
	}

	public static void showKeyboardForced(Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	public static void closeKeyboard(Activity activity)
    {
		if(activity==null)
			return;
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null
        		&& activity.getCurrentFocus() != null
        		&& activity.getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

	/**
	 * Desc: Tolerant parsing method that ensures that the expected number is
	 * returned or 0 in case of an empty string.
	 * 
	 * @param result
	 *            this is the SOAP response
	 * @param attrName
	 *            the attribute name whose value will be parsed
	 * @return the parsed value or 0
	 */
	public static int safelyParseIntAttr(SoapObject result, String attrName) {
		// toString() is called before the null check, so a null from getAttributeSafelyAsString
		// fails here. The null test below only guards the String itself.
		String attrValue = result.getAttributeSafelyAsString(attrName)
				.toString();
		if (attrValue == null || "".equals(attrValue.trim())) {
			return 0;
		}
		// A value that is blank after trimming gives 0. Any other value that is not a whole
		// integer throws NumberFormatException.
		return Integer.parseInt(attrValue);
	}

	public static long safelyParseLongAttr(SoapObject result, String attrName) {
		String attrValue = result.getAttributeSafelyAsString(attrName)
				.toString();
		if (attrValue == null || "".equals(attrValue.trim())) {
			return 0;
		}
		return Long.parseLong(attrValue);
	}

	public static String safelyParseStringAttr(SoapObject result,
			String attrName) {
		String attrValue = result.getAttributeSafelyAsString(attrName)
				.toString();
		if (attrValue == null || "".equals(attrValue.trim())) {
			return "";
		}
		return attrValue;
	}

	public static boolean safelyParseBooleanAttr(SoapObject result,
			String attrName) {
		String attrValue = result.getAttributeSafelyAsString(attrName)
				.toString();
		if (attrValue == null || "".equals(attrValue.trim())) {
			return false;
		}
		// Any text other than "true", ignoring case, yields false.
		return Boolean.parseBoolean(attrValue);
	}

	public static double safelyParseDoubleAttr(SoapObject result,
			String attrName) {
		String attrValue = result.getAttributeSafelyAsString(attrName)
				.toString();
		if (attrValue == null || "".equals(attrValue.trim())) {
			return 0;
		}
		return Double.parseDouble(attrValue);
	}
	
	/**
	 * Ensures that the given text view is filled in or sets an error message
	 * otherwise.
	 * 
	 * @param textView the text view to be validated 
	 * @param errorMessage the new error message if the given TextView is empty
	 * @return true if the text has been filled in, false otherwise.
	 */
	public static boolean validateEditText(EditText textView, TextInputLayout layoutWrapper, ScrollView scrollWrapper,
										   int errorMessage) {		
		// Only an exactly empty string counts as missing, so whitespace-only input passes. On
		// failure the view is scrolled to the field and the field gets focus.
		if ("".equals(textView.getText().toString())) {
			layoutWrapper.setError(PackingAssistantApp.getContext().getString(errorMessage));
			if (scrollWrapper != null) {
				scrollWrapper.scrollTo(0, textView.getBottom());
			}
			textView.requestFocus();
			return false;
		} else {
			layoutWrapper.setErrorEnabled(false);
		}
		return true;
	}
	
	/**
	 * Fills the given string with the given after string it with "chars".
	 * @param toBeFilled the string to be filled in
	 * @param chars the characters with which the toBeFilled string must be filled
	 * @param count the number of characters to fill
	 */
	public static String fillStringWithChars(String toBeFilled, String chars, int count) {
		StringBuilder sb = new StringBuilder(toBeFilled);
		for (int i = 0; i < count; i++) {
			sb.append(chars);
		}
		return sb.toString();
	}
	

	/**
	 * Formats a given date to normal Sqlite short form(no separator), not by locale / system settings
	 * @param dateToFormat
	 * @return
	 */
	public static String formatDateStandardShort(Date dateToFormat){
		SimpleDateFormat sdfStandardShort = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String strDate = "";
		//do null check
		if(dateToFormat!=null){
			try{
				strDate = sdfStandardShort.format(dateToFormat);
			} catch (Exception e) {
				PackingAssistantLog.e(TAG, "", e);
			}
		}
		return strDate;
	}
	public static String formatTimestamp(Date date) {
		return getSimpleDateFormat(TIMESTAMP_FORMAT).format(date);
	}
	
	public static Timestamp fromLongToTimestamp(long d) {
		if (d == NUMBER_NULL) {
			return null;
		} else {
			Calendar c = Calendar.getInstance();
			// This is the inverse of fromTimestampToLong. The month digits are handed straight to
			// Calendar, which expects a 0-based month, matching how they were packed.
			c.set(Calendar.YEAR, (int) (d/10000000000L));
			c.set(Calendar.MONTH, (int) (d%10000000000L/100000000));
			c.set(Calendar.DAY_OF_MONTH, (int) (d%100000000/1000000));
			c.set(Calendar.HOUR_OF_DAY, (int) (d%1000000/10000));
			c.set(Calendar.MINUTE, (int) (d%10000/100));
			c.set(Calendar.SECOND, (int) (d%100));
			c.set(Calendar.MILLISECOND, 0);
			return new Timestamp(c.getTime().getTime());
		}
	}

	public static java.sql.Date fromTimestampToDate(Timestamp ts) {
		if (ts == null) {
			return null;
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(ts);
			return new java.sql.Date(c.getTime().getTime());
		}
	}
	/**
	 * Returns null for NUMBER_NULL. The format methods below show that as an empty text.
	 */
	public static java.sql.Date fromLongToDate(long d) {
		if (d == NUMBER_NULL) {
			return null;
		} else {
			Calendar c = Calendar.getInstance();
			// Expects the yyyyMMdd form from fromDateToLongForLog, whose month is 1-based, while
			// Calendar.MONTH is 0-based: 20121115 is 15 November 2012.
			c.set(Calendar.YEAR, (int) d/10000);
			c.set(Calendar.MONTH, (int) (d%10000L/100) - 1);
			c.set(Calendar.DAY_OF_MONTH, (int) (d%100));
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return new java.sql.Date(c.getTime().getTime());
		}
	}
	
	/**
	 * 
	 * @param longDate
	 *            - long to be changed to a nice-looking day.
	 *            //TODO needs special tests: every '0':TUESDAY, otherwise.
	 * @return formatted date
	 */
	public static String formatLongDateOnlyDay(long longDate) {
		java.sql.Date date = fromLongToDate(longDate);
		return date == null ? "" : getSimpleDateFormat(LONG_DAY_FORMAT).format(date);
	}

	public static String formatLongDayHour(long dayHour) {
		Timestamp ts = fromLongToTimestamp(dayHour);
		DateFormat formatter = getSimpleDateFormat(HOUR_FORMAT);

		return formatter.format(ts);
	}
	
	/**
	 * 
	 * @param longDate	- long to be changed to a nice-looking day and month.
	 * @return			- formatted date.
	 */
	public static String formatLongDateToMonthAndDay(long longDate) {
		java.sql.Date date = fromLongToDate(longDate);
		return date == null ? "" : getSimpleDateFormat(MONTH_AND_DAY_FORMAT).format(date);
	}
	
	/**
	 * Compares two dates according to their representation in the database,
	 * that is the comparison operator we choose to use is by looking just at
	 * year, month and day (ignore hours, minutes and seconds).
	 * 
	 * @param date1 the first date to compare
	 * @param date2 the second date to compare
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object (the
	 *         values could be +1 or -1)
	 */
	@SuppressWarnings("deprecation")
	public static int compareSQLDates(java.util.Date date1, java.util.Date date2) {
		if (date1 == null && date2 == null) {
			return 0;
		} else if (date1 == null) {
			return -1;
		} else if (date2 == null) {
			return 1;
		}
		
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		
		c1.setTime(date1);
		c2.setTime(date2);
		
		int yearDiff = compareIntegers(c1.get(Calendar.YEAR), c2.get(Calendar.YEAR));
		if (yearDiff != 0) {
			return yearDiff;
		}
		int monthDiff = compareIntegers(c1.get(Calendar.MONTH), c2.get(Calendar.MONTH));
		if (monthDiff != 0) {
			return monthDiff;
		}
		int dayDiff = compareIntegers(c1.get(Calendar.DAY_OF_MONTH), c2.get(Calendar.DAY_OF_MONTH));
		return dayDiff;
	}
	
	/**
	 * Compares two integers.
	 * 
	 * @param i1 an integer to compare
	 * @param i2 another integer to compare
	 * @return a negative integer, zero, or a positive integer as this object is
	 * 		   less than, equal to, or greater than the specified object (the
	 *         values could be +1 or -1)
	 */
	public static int compareIntegers(int i1, int i2) {
		if (i1 < i2) {
			return -1;
		} else if (i1 > i2) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * 
	 * @param longDate formatted as yyyyMMdd - e.g. 20121115
	 * @return true if the given long representation has the same date as today, false otherwise
	 */
	public static boolean isToday(long longDate) {
		// Today's date from the Calendar is compared with the parsed long, so the result depends
		// on how fromLongToDate sets the month.
		return compareSQLDates(Calendar.getInstance().getTime(), 
								fromLongToDate(longDate)) == 0;
	}
	/**
	 * 
	 * @param longDate formatted as yyyyMMdd - e.g. 20121115
	 * @return true if the given long representation has the same date as tomorrow, false otherwise
	 */
	public static boolean isTomorrow(long longDate) {
		Calendar tomorrowDate = Calendar.getInstance();
		tomorrowDate.add(Calendar.DAY_OF_YEAR, 1);
		return compareSQLDates(tomorrowDate.getTime(), 
								fromLongToDate(longDate)) == 0;
	}
	
	/**
	 * Gets the hour of the day in the 24-hour format for the given date. 
	 * @return the hour of the day, or 0 for a null date
	 */
	public static int getHourOfDay(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Maps Calendar's Sunday-first codes to a Monday-first numbering from 1 to 7. A null date
	 * gives 0.
	 */
	public static int getDayOfWeek(Date logicDate) {
		if (logicDate == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(logicDate);
		int calendarDayCode = c.get(Calendar.DAY_OF_WEEK);
		switch (calendarDayCode) {
		case Calendar.MONDAY:
			return 1;
		case Calendar.TUESDAY:
			return 2;
		case Calendar.WEDNESDAY:
			return 3;
		case Calendar.THURSDAY:
			return 4;
		case Calendar.FRIDAY:
			return 5;
		case Calendar.SATURDAY:
			return 6;
		case Calendar.SUNDAY:
			return 7;
		default:
			return 0;
		}
	}
	
	
	public final static Timestamp getTs(){
		return new Timestamp(System.currentTimeMillis());
	}
	
	
	/**
	 * Displays the Container Tracking dialog.
	 * 
	 * @param currentDnContainerScan
	 *            the container tracking code corresponding to the current DN
	 *            scan
	 */
	public static void showContainerTrackingDialog(int currentDnContainerScan, String articleDescription , AppCompatActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		ContainerTrackingDialog containerTrackingDialog = new ContainerTrackingDialog();
		containerTrackingDialog.setDnContainerScan(currentDnContainerScan);
		containerTrackingDialog.setArticleDesc(articleDescription);
		containerTrackingDialog.show(fm, "");
	}
	
	/**
	 * 
	 * @return true - if the Packing note line is shorted: partially delivered, or not delivered
	 * at all with the auxiliary status set to 1.
	 */
	public static boolean isPackingShorted(PackingNoteLine packingNoteLine) {
		// Shorted means partially delivered (0 < delivered < to-be-delivered), or nothing
		// delivered with auxiliary status 1.
		return ((packingNoteLine.getDeliveredQty() > 0
						&& packingNoteLine.getDeliveredQty() < packingNoteLine.getToBeDeliveredQty())

					||  (packingNoteLine.getDeliveredQty() == 0 
								&& packingNoteLine.getAuxiliaryStatus() == PackingNoteLine.AUX_STATUS_FULL_SHORTED));
	}
	
	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		return ProgressDialog.show(context, title, message);
	}

	/**
	 * @return true - if the app shall use the rest web services
	 * 			false - if the app shall use the live dedicated soap ones
	 */
	public static boolean isRestWebservice() {
		final String mobileRestPreference = PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.MOBILE_REST_SERVICE);
		// An absent or blank preference means SOAP. Otherwise the value is parsed as a boolean.
		return !isEmptyString(mobileRestPreference) && Boolean.parseBoolean(mobileRestPreference);
	}

	/**
	 * Parses this attribute and returns the value of the given attribute that will be an empty String instead of a null value.
	 * @param restStringValue the provided string to parse.
	 * @return an empty string instead of a null value or an emtpy spaces string
	 */
	public static String safelyParseRestStringAttr(String restStringValue) {
		if (restStringValue == null || "".equals(restStringValue.trim())) {
			return "";
		} else {
			return restStringValue;
		}
	}

	/**
	 * Checks if the given string is empty (it also checks the string when trimmed)
	 * @param theString the string to be checked
	 * @return if the string is null or empty or contains only spaces
	 */
	public static boolean isEmptyString(String theString) {
		// Only space characters are removed, so tabs or newlines make the string count as
		// non-empty.
		return (theString == null || theString.replace(" ", "").isEmpty());
	}
	
	/**
	 * Checks if the given list is empty
	 * @param theList the list to be checked
	 * @return if the list is null or empty
	 */
	public static boolean isEmptyList(List<?> theList) {
		return (theList == null || theList.isEmpty());
	}
}
