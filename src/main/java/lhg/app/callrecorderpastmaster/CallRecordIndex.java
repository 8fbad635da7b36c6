package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallRecordIndex extends GroupedRecordStore {

	private final String expandedFlag = "true";
	Context appContext;

    CallRecordIndex(Context c, String aGroupFileName, String aChildFileName) {
		super(c, aGroupFileName, aChildFileName);
		appContext = c;
	}

	@Override
	public String getGroupFileName() {

		return groupFileName;
	}

	@Override
	public String getChildFileName() {

		return childFileName;
	}

	public boolean addRecord(String sourcePath, String fullpath) {
		String keyName = "name";

		String keyTelNum = "number";

		String keyTime = "time";

		String keyInout = "inout";

		String keySuffix = "suffix";

		boolean ret = false;
		Map<String, String> parsedResult = RecordUtils.parseFileName(appContext,
				sourcePath);
		if (null == parsedResult)
			return ret;
		String childName = parsedResult.get(keyName);
		if (childName.equals("NULL")) {
			childName = " ";
		}
		String childTel = parsedResult.get(keyTelNum);

		String childTime = parsedResult.get(keyTime);
		if (TextUtils.isEmpty(childTime)) {
			childTime = " ";
		}
		String childInout = parsedResult.get(keyInout);
		String childSuffix = parsedResult.get(keySuffix);

		// Records are grouped by the first 8 characters of their time
		String childInWhatGroup = " ";
		if (childTime.length() < 8) {
		} else {
			childInWhatGroup = childTime.substring(0, 8);
		}

		Map<String, String> childMap = new HashMap<String, String>();
		childMap.put("childName", childName);
		childMap.put("childTel", childTel);
		childMap.put("childTime", childTime);
		childMap.put("childInout", childInout);
		childMap.put("childSuffix", childSuffix);
		childMap.put("childFileName", sourcePath);
		childMap.put("childFullpath", fullpath);
		childMap.put("childInWhatGroup", childInWhatGroup);

		boolean foundflag = false;

		Map<String, String> map = new HashMap<String, String>();

		String tempStr;

		map.put("groupGName", childInWhatGroup);
		map.put("groupExpanded", "true");
		map.put("groupKeyIndex", childInWhatGroup);
		map.put("groupExpanded", "false");

		int ig = 0;

		// Groups are kept in descending order; insert a new group before the first smaller one
		for (; ig < groups.size(); ig++) {
			Map<String, String> tmpMap = groups.get(ig);

			tempStr = tmpMap.get("groupGName");
			int compareInt = tempStr.compareTo(childInWhatGroup);
			if (0 == compareInt) {
				foundflag = true;
				break;
			}
			if (compareInt < 0) {
				groups.add(ig, map);
				childGroups.add(ig, new ArrayList<Map<String, String>>());
				foundflag = true;
				break;
			}
		}

		if (!foundflag) {
			groups.add(map);
			childGroups.add(new ArrayList<Map<String, String>>());
			ig = groups.size() - 1;
		}

		
		for (int ic = 0; ic < childGroups.get(ig).size(); ic++) {

			Map<String, String> tmpMap = childGroups.get(ig).get(ic);

			int compResult = compareDateStrings(childTime,
					tmpMap.get("childTime"));
			if (0 <= compResult) {
				childGroups.get(ig).add(ic, childMap);
				ret = true;
				break;
			} else {
			}

		}

		if (!ret) {
			childGroups.get(ig).add(childMap);
			ret = true;

		}

		return ret;
	}

	public boolean removeRecord(String sourcePath) {
		boolean ret = false;
		Map<String, String> parsedResult = RecordUtils.parseFileName(appContext,
				sourcePath);

		if (null == parsedResult)
			return ret;

		String childTime = parsedResult.get("time");

		if (TextUtils.isEmpty(childTime))
			childTime = " ";

		// the same group that addRecord chose
		String childInWhatGroup = (childTime.length() < 8 ? " "
				: childTime.substring(0, 8));

		int i = 0;
		int groupIndex = -1;
		for (; i < groups.size(); ++i) {
			Map<String, String> record = groups.get(i);

			if (childInWhatGroup.equals(record.get("groupGName"))) {
				groupIndex = i;
				break;
			}
		}

		if (-1 == groupIndex)
			return ret;

		i = 0;
		int childIndex = -1;
		for (; i < childGroups.get(groupIndex).size(); ++i) {
			Map<String, String> record = childGroups.get(groupIndex).get(i);

			if (sourcePath.equals(record.get("childFileName"))) {
				childIndex = i;
				break;
			}
		}

		if (-1 == childIndex)
			return ret;

		childGroups.get(groupIndex).remove(childIndex);
		if (0 == childGroups.get(groupIndex).size()) {
			groups.remove(groupIndex);
			childGroups.remove(groupIndex);
		}

		return true;
	}
}
