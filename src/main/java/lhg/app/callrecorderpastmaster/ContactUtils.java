/*
 * Helpers over the Android contacts provider: loading every phone entry, looking up the contacts
 * for a call number, and checking or replacing characters that may not appear in file names.
 * Lookups return lists of maps with "number", "name" and "contactid" keys. findContacts normalizes
 * the number, builds a LIKE pattern, queries the provider, and falls back to AutoRecordListDb when
 * no row yields a match. When it returns, the list holds at least one map.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {
	
	/**
	 * Reads below depend on this order: index 0 is the name, 1 the number and 3 the contact id.
	 * Index 2 is never read.
	 */
	private static final String[] contactProjection = {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID
	};

	/**
	 * Empty body, so every log call in this class has no effect.
	 */
	static void log(String s) {
	}
	
	/**
	 * Replaces the same ten characters that hasIllegalChars looks for with full-width look-alikes
	 * or spaces. For example, "a/b:c?" becomes "a b：c？". None of the replacements is in that set,
	 * so the result passes hasIllegalChars.
	 */
	public static String sanitizeFileName(String name) {
		name = name.replace(".", "。");
		name = name.replace("/", " ");
		name = name.replace("\\", " ");
		name = name.replace(":", "：");
		name = name.replace("*", " ");
		name = name.replace("?", "？");
		name = name.replace("<", "〈");
		name = name.replace(">", "〉");
		name = name.replace("|", " ");
		name = name.replace("\"", " ");
		return name;
	}


	
	//加载所有电话联系人
	public static List<Map<String, Object>> loadPhoneContacts(Context context) {
		List<Map<String, Object>> retArray = new ArrayList<Map<String, Object>>();
		
		long photoid = -1;
		Cursor phoneCursor = context
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						contactProjection, null, null, null);
		if (phoneCursor != null) {
			log("phoneCursor.getCount() = " + phoneCursor.getCount());
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					phoneNumber = "";
				String name = phoneCursor.getString(0); // Name column index
				if (TextUtils.isEmpty(name))
					name = "";

				// A row whose contact id cannot be read is left out of the result.
				Long contactid = -1L;
				try {
					contactid = phoneCursor.getLong(3);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				Map<String, Object> contactMap = new HashMap<String, Object>();
				contactMap.put("number", phoneNumber);
				contactMap.put("name", name);
				contactMap.put("contactid", contactid);

				retArray.add(contactMap);
			}
			phoneCursor.close();
		}
		
		return retArray;
	}
	
	public static List<Map<String, Object>> findContacts(Context context, String phoneNumber) {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		long contactId = -1;
		// An empty number skips the query and returns one placeholder map, with number "NULL", an
		// empty name and id -1.
		if (TextUtils.isEmpty(phoneNumber)) {
			Map<String, Object> contactMap = new HashMap<String, Object>();
			contactMap.put("number", "NULL");
			contactMap.put("name", "");
			contactMap.put("contactid", contactId);

			ret.add(contactMap);
			return ret;
		}
		
		boolean isModified = false;
		String sel_args_0 = "%"+phoneNumber;
		// A number that starts with one of the listed three-digit area prefixes loses three
		// digits, for example "01012345678" becomes "12345678". Any other leading 0 loses four
		// digits, for example "075512345678" becomes "12345678". Either way isModified is set,
		// which adds a leading wildcard further down.
		if(phoneNumber.startsWith("0")) {
			if(phoneNumber.startsWith("010")||phoneNumber.startsWith("021")||phoneNumber.startsWith("022")||
					phoneNumber.startsWith("023")||phoneNumber.startsWith("852")||phoneNumber.startsWith("853")
					||phoneNumber.startsWith("024")||phoneNumber.startsWith("027")||phoneNumber.startsWith("025")
					||phoneNumber.startsWith("020")||phoneNumber.startsWith("028")||phoneNumber.startsWith("029")) {
				// strip a three-digit area code
				if(phoneNumber.length() > 3) { 
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
					log("init phone_number" + phoneNumber);
					isModified = true;
				}
			} else if(phoneNumber.startsWith("0")) {// strip a four-digit area code
				if(phoneNumber.length() > 4) {
					phoneNumber = phoneNumber.substring(4, phoneNumber.length());
					log("init phone_number" + phoneNumber);
					isModified = true;
				}
			} 
		} 
		// strip the country code
		if(phoneNumber.startsWith("+86")) {
			if(phoneNumber.length() > 3) { 
				phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				log("init phone_number" + phoneNumber);
				sel_args_0 = "%"+phoneNumber;
			}
		}
		// split the number into wildcard-separated groups so formatted numbers match too
		String sel_args = null;
		// Digit groups are joined with % so that stored numbers with spaces or dashes still match.
		// For example, "13800138000" gives "%138%0013%8000", which matches "+86 138-0013-8000".
		// Other lengths not listed get a leading % only after an area code was stripped; otherwise
		// they are matched exactly.
		if (phoneNumber.length() == 11) {
			sel_args = "%"+phoneNumber.substring(0, 3) + "%" + phoneNumber.substring(3, 7) + "%"
					+ phoneNumber.substring(7, 11);
			log("sel_args1="+sel_args);
		} else if (phoneNumber.length() == 8) {
			
			sel_args = "%"+phoneNumber.substring(0, 4) + "%" + phoneNumber.substring(4, 8);
			log("sel_args1="+sel_args);
		} else if (phoneNumber.length() == 7) {
			
			sel_args = "%"+phoneNumber.substring(0, 3) + "%" + phoneNumber.substring(3, 7);
			log("sel_args1="+sel_args);
		} else if (phoneNumber.length() == 6) {
			
			sel_args = "%"+phoneNumber.substring(0, 4) + "%" + phoneNumber.substring(4, 6);
			log("sel_args1="+sel_args);
		} else if (phoneNumber.length() == 5) {
			
			sel_args = "%"+phoneNumber.substring(0, 4) + "%" + phoneNumber.substring(4, 5);
			log("sel_args1="+sel_args);
		} else if(isModified) {
			sel_args = "%"+phoneNumber;
		} else	{
			sel_args = phoneNumber;
			log("sel_args1="+sel_args);
		}
		
		log("sel_args1="+sel_args);
		Cursor phoneCursor = context
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,contactProjection,
						ContactsContract.CommonDataKinds.Phone.NUMBER+" like ? ",
						new String[] { sel_args }, null);
		boolean isMatched = false;
		// True exactly when the cursor returned at least one row.
		boolean hasMatchedItem = phoneCursor == null ? false
				: (phoneCursor.getCount() == 0 ? false : true);

		if (phoneCursor != null) {
			log("phoneCursor.getCount() = " + phoneCursor.getCount());
			while (phoneCursor.moveToNext()) {
				String storedNumber = phoneCursor.getString(1);
				storedNumber = storedNumber == null ? "" : storedNumber;
				// Rows without a stored number are skipped; if every row is skipped, isMatched
				// stays false and the database fallback runs.
				if (TextUtils.isEmpty(storedNumber)) {
					continue;
				}
				String name = phoneCursor.getString(0);
				name = name == null ? "" : name;

				if (hasMatchedItem == true)
					contactId = phoneCursor.getLong(3);

				Map<String, Object> contactMap = new HashMap<String, Object>();
				// The map carries the normalized search number, not the number stored in the
				// contact.
				contactMap.put("number", phoneNumber);
				contactMap.put("name", name);
				contactMap.put("contactid", contactId);

				ret.add(contactMap);

				isMatched = true;
			}
			phoneCursor.close();
		}

		// no contact matched: look the name up in the local database
		if (isMatched == false) {
			AutoRecordListDb db = new AutoRecordListDb(context);
			String name = db.getNameByNumber(phoneNumber);
			db.close();

			Map<String, Object> contactMap = new HashMap<String, Object>();
			contactMap.put("number", phoneNumber);
			contactMap.put("name", name);
			contactMap.put("contactid", contactId);

			ret.add(contactMap);
		}
		return ret;
	}

	/**
	 * Returns true as soon as any of the ten characters replaced by sanitizeFileName is found.
	 */
	public static boolean hasIllegalChars(String name) {
		boolean result = false;
		result = name.contains(".");
		if (result == true)
			return true;
		result = name.contains("/");
		if (result == true)
			return true;
		result = name.contains("\\");
		if (result == true)
			return true;
		result = name.contains(":");
		if (result == true)
			return true;
		result = name.contains("*");
		if (result == true)
			return true;
		result = name.contains("?");
		if (result == true)
			return true;
		result = name.contains("<");
		if (result == true)
			return true;
		result = name.contains(">");
		if (result == true)
			return true;
		result = name.contains("|");
		if (result == true)
			return true;
		result = name.contains("\"");
		if (result == true)
			return true;

		return false;
	}
}
