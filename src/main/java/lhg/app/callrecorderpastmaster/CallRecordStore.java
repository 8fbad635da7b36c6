/*
 * Keeps call recordings sorted into named groups by filling the groups and childGroups lists
 * inherited from GroupedRecordStore. addRecord parses a recording's file name into fields, finds
 * or inserts the group for the caller's name in sorted position, then inserts the record into that
 * group's list newest first. removeRecord undoes this and drops a group once it is empty. The two
 * lists stay index-aligned: the group map at index i owns the child list at index i, so every
 * insert or removal touches both at the same index.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallRecordStore extends GroupedRecordStore {

    private final String defaultFlag = "false";
    Context appContext;

    CallRecordStore(Context context, String groupFileName, String childFileName) {
        super(context, groupFileName, childFileName);
        appContext = context;
    }

    /**
     * Returns false only when the file name can't be parsed; otherwise the record is always added
     * and true is returned. When the group already exists, that group is reused and the freshly
     * built group map is dropped.
     */
    public boolean addRecord(String fileName, String fullPath) {
        boolean result = false;
        Map childMap = null;
        Map groupMap = null;
        String groupName = "";
        String cname = "";
        String cnumber = "";
        String ctime = "";
        String csuffix = "";
        String cfullpath = "";
        String cfilename = "";
        String cinout = "";

        Map<String, String> lhgMap = RecordUtils.parseFileName(appContext, fileName);
        if (lhgMap == null) {
            return result;
        }
        boolean find_g_index = false;

        cname = lhgMap.get("name");
        // A "NULL" name becomes " ", which also serves as the group name. removeRecord applies the
        // same mapping so it can find the group again.
        if (cname.equals("NULL")) {
            cname = " ";
        }
        cnumber = lhgMap.get("number");
        ctime = lhgMap.get("time");
        cinout = lhgMap.get("inout");
        csuffix = lhgMap.get("suffix");
        cfullpath = fullPath;
        cfilename = fileName;
        groupName = cname;

        childMap = new HashMap();
        childMap.put("childName", cname);
        childMap.put("childTel", cnumber);
        childMap.put("childTime", ctime);
        childMap.put("childInout", cinout);
        childMap.put("childSuffix", csuffix);
        childMap.put("childFileName", cfilename);
        childMap.put("childFullpath", cfullpath);
        childMap.put("childInWhatGroup", groupName);

        groupMap = new HashMap();
        groupMap.put("groupGName", groupName);
        groupMap.put("groupExpanded", defaultFlag);

        // the group key is the upper-cased first letter (or pinyin initial) of the group name
        String keyIndex = "";
        // The result of charType decides how the key is derived; any value other than 1 or 2 puts
        // the group under the blank key " ".
        int charType = GroupedRecordStore.charType(groupName);
        switch (charType) {
            case 1:
                if (TextUtils.isEmpty(groupName)) {
                    groupName = " ";
                }
                if (!groupName.equals(" ")) {
                    keyIndex = groupName.substring(0, 1).toUpperCase();
                } else {
                    keyIndex = groupName;
                }
                break;
            case 2:
                // A toPinyin result of "none0" means no initial and maps to the blank key; any
                // other non-blank result is cut to its first letter and upper-cased.
                keyIndex = GroupedRecordStore.toPinyin(groupName.charAt(0));
                if (keyIndex.equals("none0")) {
                    keyIndex = " ";
                } else if (!keyIndex.equals(" ")) {
                    keyIndex = keyIndex.substring(0, 1).toUpperCase();
                }
                break;
            default:
                keyIndex = " ";
                break;
        }
        groupMap.put("groupKeyIndex", keyIndex);

        String tempKeyIndex;
        String tempGroupName;

        groupMap.put("groupExpanded", "false");
        int g_index = 0;
        // Groups are kept sorted by key, then by comparePinyin on the name. The walk stops at the
        // first group with the same key and name (reuse it) or at the first one that sorts after
        // the new one (insert in front of it). Example: with keys A and C and a new key B,
        // compareGroupKeys("B","A") is positive so the walk moves on, and
        // compareGroupKeys("B","C") is negative so the group is inserted at index 1.
        for (g_index = 0; g_index < groups.size(); g_index++) {
            tempKeyIndex = groups.get(g_index).get("groupKeyIndex");
            tempGroupName = groups.get(g_index).get("groupGName");
            int compareRet = compareGroupKeys(keyIndex, tempKeyIndex);
            if (compareRet == 0) {
                int subcompareRet = comparePinyin(groupName, tempGroupName);
                if (subcompareRet == 0) {
                    find_g_index = true;
                    break;
                } else if (subcompareRet < 0) {
                    // An empty child list is inserted at the same index so childGroups stays
                    // aligned with groups.
                    groups.add(g_index, groupMap);
                    childGroups.add(g_index, new ArrayList());
                    find_g_index = true;
                    break;
                }
            } else if (compareRet < 0) {
                groups.add(g_index, groupMap);
                childGroups.add(g_index, new ArrayList());
                find_g_index = true;
                break;
            }
        }
        // No existing group sorted after the new one, so it is appended and g_index points at it.
        if (find_g_index == false) {
            groups.add(groupMap);
            childGroups.add(new ArrayList());
            g_index = groups.size() - 1;
        }

        // children are kept newest first
        boolean find_c_index = false;
        // Inserts before the first child whose time is not newer by compareDateStrings, so an
        // equal time goes in front of the existing record. If every existing child is newer, the
        // new one is appended.
        for (int c_index = 0; c_index < childGroups.get(g_index).size(); c_index++) {
            int cmp = compareDateStrings(ctime, childGroups.get(g_index).get(c_index).get("childTime"));
            if (cmp >= 0) {
                childGroups.get(g_index).add(c_index, childMap);
                find_c_index = true;
                break;
            }
        }
        if (find_c_index == false) {
            childGroups.get(g_index).add(childMap);
        }
        result = true;
        return result;
    }

    /**
     * Orders keys by String.compareTo, except that the blank key " " sorts after every other key,
     * so groups with no usable initial come last. Example: (" ", "A") returns 1 and ("A", " ")
     * returns -1, although plain compareTo would put " " first.
     */
    public int compareGroupKeys(String keyName1, String keyName2) {
        if (!keyName1.equals(" ") && !keyName2.equals(" ")) {
            return keyName1.compareTo(keyName2);
        } else {
            if (keyName1.equals(" ") && keyName2.equals(" ")) {
                return 0;
            } else if (keyName1.equals(" ") && !keyName2.equals(" ")) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns true only when a group with the parsed name holds a child with exactly this file
     * name. The group is matched by stored name alone, the first match wins, and the "NULL" to " "
     * mapping mirrors addRecord.
     */
    public boolean removeRecord(String fileName) {
        boolean result = false;

        Map<String, String> lhgMap = RecordUtils.parseFileName(appContext, fileName);
        if (lhgMap == null) {
            return result;
        }
        logMessage("here filename=" + fileName);
        String groupName = "";
        String cname = lhgMap.get("name");
        logMessage("here childName=" + cname);
        if (cname.equals("NULL")) {
            groupName = " ";
        } else {
            groupName = cname;
        }

        boolean find_g_index = false;
        int g_index = 0;
        for (g_index = 0; g_index < groups.size(); g_index++) {
            String tempGroupName = groups.get(g_index).get("groupGName");
            if (groupName.equals(tempGroupName)) {
                find_g_index = true;
                break;
            }
        }
        if (!find_g_index) {
            return result;
        }

        logMessage("here g_index=" + g_index);
        boolean find_c_index = false;
        int c_index = 0;
        for (c_index = 0; c_index < childGroups.get(g_index).size(); c_index++) {
            String tempFileName = childGroups.get(g_index).get(c_index).get("childFileName");
            if (fileName.equals(tempFileName)) {
                find_c_index = true;
                break;
            }
        }
        if (!find_c_index) {
            return result;
        }

        logMessage("here c_index=" + c_index);
        // Removing the last child also removes the group and its list at the same index, keeping
        // both lists aligned and leaving no empty groups.
        childGroups.get(g_index).remove(c_index);
        if (childGroups.get(g_index).size() == 0) {
            logMessage("here remove group g_index=" + g_index);
            groups.remove(g_index);
            childGroups.remove(g_index);
        }

        result = true;
        return result;
    }

    /**
     * Does nothing, so the log calls above have no effect.
     */
    static void logMessage(String message) {
    }
}
