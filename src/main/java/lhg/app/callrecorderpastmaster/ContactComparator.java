/*
 * Compares contact maps by their "name" entry with a collator for the Chinese locale, and falls
 * back to the "number" entry when the names collate as equal. The order value passed to the
 * constructor goes into sortOrder, but compare reads neither sortOrder nor descending, so the
 * result is always ascending.
 */
package lhg.app.callrecorderpastmaster;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class ContactComparator implements Comparator {
	public ContactComparator(int order) {
		sortOrder = order;
		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	}

	int sortOrder = 0;
	boolean descending = false;
	RuleBasedCollator collator;

	@Override
	public int compare(Object arg0, Object arg1) {
		Map<String, Object> map0 = (Map<String, Object>) arg0;
		Map<String, Object> map1 = (Map<String, Object>) arg1;

		String text1 = (String) map0.get("name");
		String text2 = (String) map1.get("name");
		String phone1 = (String) map0.get("number");
		String phone2 = (String) map1.get("number");

		// Collation keys are built, but only their source strings are compared, so the result
		// comes from collator.compare on the original texts.
		CollationKey key1 = collator.getCollationKey(text1);
		CollationKey key2 = collator.getCollationKey(text2);

		int ret = collator.compare(key1.getSourceString(),
				key2.getSourceString());

		// same name: order by number
		if (ret == 0) {
			key1 = collator.getCollationKey(phone1);
			key2 = collator.getCollationKey(phone2);

			ret = collator.compare(key1.getSourceString(),
					key2.getSourceString());
		}
		return (ret);
	}
}
