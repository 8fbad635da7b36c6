/*
 * Flattens a GroupedRecordStore into display rows, one map per row, with each group row followed
 * by its record rows in the order addRow is called. Values are copied out of the store when a row
 * is added, so the list is a snapshot until it is cleared and rebuilt. The position-based getters
 * return "", false or 0 for absent keys, which is what child fields read as on a group row and the
 * reverse. The checked state lives in each row map as the string "true" or "false" and is changed
 * only through the set, clear and checkUpTo methods.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedRecordList {

    /**
     * Raw list of Map rows; an index here is the position the list view shows.
     */
    List rows = new ArrayList();

    /**
     * Keys shared by buildRow and the getters. Only isGroupKey and the checked key are used by
     * both row kinds.
     */
    final String isGroupKey = "is_group_name";
    final String groupNameKey = "group_name";
    final String groupExpandKey = "group_expand";
    final String groupChildCountKey = "group_child_count";
    final String groupKeyIndexKey = "groupKeyIndex";
    final String childNameKey = "child_name";
    final String childInoutKey = "child_inout";
    final String childTelKey = "child_tel";
    final String childCreateTimeKey = "child_create_time";
    final String childDurationKey = "child_duration";
    final String childFileNameKey = "child_fild_name";
    final String childInWhatGroupKey = "child_in_what_group";
    final String groupAndChildCheckedKey = "group_and_child_checked";

    GroupedRecordList() {

    }

    /**
     * Group rows store name, expanded flag, key index and child count. The count is an Integer;
     * the other values are strings. Child rows store their record fields plus their group's name,
     * and the recording's length when its file gives one.
     * No checked entry is written, so new rows read as unchecked.
     */
    private Map<String, Object> buildRow(GroupedRecordStore recordStore, int groupIndex, int childIndex,
                                         boolean isGroup) {
        Map map = new HashMap();

        if (isGroup) {
            map.put(isGroupKey, "true");
            map.put(groupNameKey, recordStore.groups.get(groupIndex).get("groupGName"));
            map.put(groupExpandKey, recordStore.groups.get(groupIndex).get("groupExpanded"));
            map.put(groupKeyIndexKey, recordStore.groups.get(groupIndex).get("groupKeyIndex"));
            // The child count is read when the row is built and stored as an Integer, which
            // getGroupChildCount casts back.
            map.put(groupChildCountKey, recordStore.childGroups.get(groupIndex).size());
        } else {
            map.put(isGroupKey, "false");
            map.put(childNameKey, recordStore.childGroups.get(groupIndex).get(childIndex).get("childName"));
            map.put(childInoutKey, recordStore.childGroups.get(groupIndex).get(childIndex).get("childInout"));
            map.put(childTelKey, recordStore.childGroups.get(groupIndex).get(childIndex).get("childTel"));
            map.put(childCreateTimeKey, recordStore.childGroups.get(groupIndex).get(childIndex).get("childTime"));
            map.put(childFileNameKey, recordStore.childGroups.get(groupIndex).get(childIndex).get("childFileName"));
            // The group name comes from the group map, not from the child's own stored group
            // field.
            map.put(childInWhatGroupKey, recordStore.groups.get(groupIndex).get("groupGName"));
            String duration = readDuration(recordStore.childGroups.get(groupIndex).get(childIndex).get("childFullpath"));
            if (duration != null) {
                map.put(childDurationKey, duration);
            }
        }
        return map;
    }

    /**
     * The recording's length as "00:01:35", or null when the file's length can't be read.
     */
    private static String readDuration(String fullpath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fullpath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is in milliseconds and is cut to whole seconds before formatting,
            // e.g. "95400" gives 95. A missing value gives null, and an unparsable one is caught
            // below and also gives null.
            return ms == null ? null : RecordFileHelper.secToHMS((int) (Long.parseLong(ms) / 1000));
        } catch (Exception e) {
            return null;
        } finally {
            // release has its own catch so that a failure there can't replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only group rows carry the key index, so this finds the first group row with that key, or -1.
     */
    public int indexOfGroupKey(String keyIndex) {
        int result = -1;
        for (int i = 0; i < rows.size(); i++) {
            String key = (String) ((Map) rows.get(i)).get(groupKeyIndexKey);
            if (key != null && key.equals(keyIndex)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public void clearAllChecked() {
        for (int i = 0; i < rows.size(); i++) {
            setCheckedAt(i, "false");
        }
    }

    /**
     * Out-of-range positions are ignored. Any value other than "true" is stored as "false", and
     * the map is put back at the same position only when the value changes, so row order is
     * untouched.
     */
    public void setCheckedAt(int position, String check) {
        if (position < 0 || position >= rows.size()) {
            return;
        }
        String value = check.equals("true") ? "true" : "false";
        String current = isChecked(position);
        if (!value.equals(current)) {
            Map<String, Object> map = (Map) rows.get(position);
            map.put(groupAndChildCheckedKey, value);
            rows.remove(position);
            rows.add(position, map);
        }
    }

    /**
     * Unchecks every row first, then checks each child row whose time text from
     * RecordUtils.getTimeText is non-empty and not greater than timeNums. The comparison is on
     * strings, so it follows numeric order only when both strings have the same length: "0500"
     * against "0430" is positive and checks the row. Group rows always end up unchecked.
     */
    public void checkUpTo(Context context, String timeNums) {
        for (int i = 0; i < rows.size(); i++) {
            setCheckedAt(i, "false");
            Map<String, String> map = (Map) rows.get(i);
            if (map != null) {
                String isGroup = map.get(isGroupKey);
                if (isGroup.equals("false")) {
                    String timeNum = RecordUtils.getTimeText(context, map.get(childFileNameKey));
                    if (!TextUtils.isEmpty(timeNum)) {
                        logMessage("timeNumbers=" + timeNums + ",time=" + timeNum);
                        if (timeNums.compareTo(timeNum) >= 0) {
                            setCheckedAt(i, "true");
                        }
                    }
                }
            }
        }
    }

    public void addRow(GroupedRecordStore recordStore, int groupIndex, int childIndex,
                       boolean isGroup) {
        // Appends one row, so a group's row must be added before its children's rows for scans
        // that walk forward from a group, such as the adapter's checkbox toggle.
        rows.add(buildRow(recordStore, groupIndex, childIndex, isGroup));
    }

    public boolean isGroup(int position) {
        return ((String) ((Map) rows.get(position)).get(isGroupKey)).equals("true");
    }

    /**
     * Counts checked child rows only; checked group rows don't add to the total.
     */
    public int countChecked() {
        int result = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (!isGroup(i) && isChecked(i).equals("true")) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns the first child row holding this file name, or -1 for an empty name or no match.
     * Group rows are skipped because they have no file name.
     */
    public int indexOfFileName(String fileName) {
        int result = -1;
        if (TextUtils.isEmpty(fileName)) {
            return result;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (!isGroup(i)) {
                String name = null;
                try {
                    name = (String) ((Map) rows.get(i)).get(childFileNameKey);
                } catch (Exception e) {

                }
                if (name != null && fileName.equals(name)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns "" for group rows, which store no file name.
     */
    public String getFileName(int position) {
        Object value = ((Map) rows.get(position)).get(childFileNameKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public int size() {
        return rows.size();
    }

    public String getGroupName(int position) {
        Object value = ((Map) rows.get(position)).get(groupNameKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public void setAllChecked(String check) {
        for (int i = 0; i < rows.size(); i++) {
            setCheckedAt(i, check);
        }
    }

    public void clear() {
        rows.clear();
    }

    public boolean isGroupExpanded(int position) {
        Object value = ((Map) rows.get(position)).get(groupExpandKey);
        if (value == null) {
            return false;
        } else {
            return ((String) value).equals("true");
        }
    }

    public String getGroupKey(int position) {
        Object value = ((Map) rows.get(position)).get(groupKeyIndexKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    /**
     * Returns 0 both when the row has no count and when the value isn't an Integer, because the
     * cast error is swallowed.
     */
    public Integer getGroupChildCount(int position) {
        Integer count = 0;
        try {
            count = (Integer) ((Map) rows.get(position)).get(groupChildCountKey);
            if (count == null) {
                count = 0;
            }
        } catch (Exception e) {
        }
        return count;
    }

    public String getChildName(int position) {
        Object value = ((Map) rows.get(position)).get(childNameKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public String getChildTel(int position) {
        Object value = ((Map) rows.get(position)).get(childTelKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public String getChildCreateTime(int position) {
        Object value = ((Map) rows.get(position)).get(childCreateTimeKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    public String getChildDuration(int position) {
        Object value = ((Map) rows.get(position)).get(childDurationKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    /**
     * Only the exact value "in" counts as incoming; anything else, including no value, reads as
     * outgoing.
     */
    public boolean isIncoming(int position) {
        Object value = ((Map) rows.get(position)).get(childInoutKey);
        if (value == null) {
            return false;
        } else {
            return ((String) value).equals("in");
        }
    }

    public String getChildGroupName(int position) {
        Object value = ((Map) rows.get(position)).get(childInWhatGroupKey);
        if (value == null) {
            return "";
        } else {
            return (String) value;
        }
    }

    /**
     * Always returns the string "true" or "false", and a row that was never set reads as "false".
     */
    public String isChecked(int position) {
        Object value = ((Map) rows.get(position)).get(groupAndChildCheckedKey);
        if (value == null) {
            return "false";
        }
        String result = ((String) value).equals("true") ? "true" : "false";
        return result;
    }

    /**
     * Does nothing, so the log call in checkUpTo has no effect.
     */
    static void logMessage(String message) {
    }

}
