package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordFileNames extends RecordUtils {

	public static final String[] SUFFIXES = {"tmp"};

	public static String buildFileName(Context c, String tmpfile,
			String realname) {

		String baseName = RecordFileHelper.getFileNameWithoutSuffixName(
				tmpfile, SUFFIXES);
		return realname + "_" + baseName + "." + getSuffix(c);
	}

	public static String getTempSuffix(Context c) {
		return SUFFIXES[0];
	}


	static String makeFileName(Context c, String phoneNumber,
			String time, String inout) {

		log("makeFileName time=" + time);

		String tempSuffix = getTempSuffix(c);

		if (TextUtils.isEmpty(phoneNumber))
			phoneNumber = "00000000";

		String tempTime;
		if (TextUtils.isEmpty(time) || time.length() != 14) {
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			tempTime = sdf.format(new Date());
			if (TextUtils.isEmpty(tempTime) || tempTime.length() != 14)
				tempTime = "20990101010101";

		} else {
			tempTime = time;
		}

		String remarkYear, remarkMonth, remarkDay, remarkHour, remarkMinute, remarkSec;

		Locale local = c.getResources().getConfiguration().locale;
		String temp = local.getLanguage();
		if (temp.equals("zh")) {
			remarkYear = c.getString(R.string.year);
			remarkMonth = c.getString(R.string.month);
			remarkDay = c.getString(R.string.day);
			remarkHour = c.getString(R.string.hour);
			remarkMinute = c.getString(R.string.minute);
			remarkSec = c.getString(R.string.second);
			temp = tempTime.subSequence(0, 4) + remarkYear
					+ tempTime.subSequence(4, 6) + remarkMonth
					+ tempTime.subSequence(6, 8) + remarkDay
					+ tempTime.subSequence(8, 10) + remarkHour
					+ tempTime.subSequence(10, 12) + remarkMinute
					+ tempTime.subSequence(12, 14) + remarkSec;

		} else {
			remarkYear = "-";
			remarkMonth = "-";
			remarkDay = "-";
			remarkHour = "";
			remarkMinute = "";
			remarkSec = "";
			temp = tempTime.subSequence(0, 4) + remarkYear
					+ tempTime.subSequence(4, 6) + remarkMonth
					+ tempTime.subSequence(6, 8) + remarkDay
					+ tempTime.subSequence(8, 10) + remarkHour
					+ tempTime.subSequence(10, 12) + remarkMinute
					+ tempTime.subSequence(12, 14) + remarkSec;

		}

		if (inout.equals("in"))
			inout = c.getString(R.string.tel_in);
		else
			inout = c.getString(R.string.tel_out);

		String fileName = phoneNumber + "_" + temp + "_" + inout + "."
				+ tempSuffix;
		return fileName;

	}

	public static String buildRecordFileName(Context c, String tmpFileName) {
		String number = null;
		try {
			Map<String, String> map = parseTempFileName(c, tmpFileName);
			number = map.get("number");
		} catch (Exception e) {
			number = "88888888";

		}

		String ret = "NULL";
		try {

			List<Map<String, Object>> list = null;
            list = ContactUtils.findContacts(c, number);

            if (list.size() > 0) {
                ret = (String) list.get(0).get("name");
                ret = ContactUtils.sanitizeFileName(ret);
                if (TextUtils.isEmpty(ret)) {
                    ret = "NULL";
                }
            } else {
                ret = "NULL";
            }
		} catch (Exception e) {

		}

		return buildFileName(c, tmpFileName, ret);
	}

	static class RecordFileFilter implements FilenameFilter {
		public RecordFileFilter() {
		}

		@Override
		public boolean accept(File dir, String filename) {
			return isRecordFile(filename);
		}
	}

	static boolean isRecordFile(String fileName) {
		boolean ret = false;
		if (!TextUtils.isEmpty(fileName)) {
			for (int i = 0; i < SUFFIXES.length; i++) {
				if (fileName.endsWith("." + SUFFIXES[i])) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}


	// File names have the form number_time_inout.suffix
	public static Map<String, String> parseTempFileName(Context c, String fileName) {
		Map<String, String> ret = null;
		if (isRecordFile(fileName)) {
			ret = new HashMap<String, String>();
			String[] subStrings = fileName.split("_|\\.");
			String number = "";
			String time = "";
			String inout = "";
			String suffix = "";

			suffix += fileName.subSequence(fileName.length() - 3,
					fileName.length());
			for (int i = 0; i < subStrings.length; i++) {
				String item = subStrings[i];

				switch (i) {
				case 0:
					if (!TextUtils.isEmpty(item)) {

						number = item;
					}
					break;
				case 1:
					if (!TextUtils.isEmpty(item)) {
						item = formatTime(c, item);
						time = item;
					}
					break;
				case 2:

					if (!TextUtils.isEmpty(item)) {
						item = formatInOut(item);
						inout = item;
					}
					break;
				}

			}

			ret.put("number", number);
			ret.put("time", time);
			ret.put("inout", inout);
			ret.put("suffix", suffix);

		}
		return ret;
	}

	
}
