/*
 * Shows the entries stored in AutoRecordListDb, copied into the inherited records list and sorted
 * with ContactComparator. Each item is a map holding a name, a number and a checked flag kept as
 * the string "true" or "false". The action button opens SelectPhoneDialog, and the checked picks
 * are added to the database. Deleting removes the checked items. After either change, records are
 * reloaded from the database and the inherited list is refreshed.
 */
package lhg.app.callrecorderpastmaster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRecorderListFragment extends RecordListFragment {
    /**
     * Tracks the one open picker so that a new click or onDestroy can cancel it.
     */
    SelectPhoneDialog dialog = null;
    String title = "";
    boolean loading = false;

    @Override
    public void loadData() {
        // Clearing first makes each load rebuild the list from the database instead of appending
        // duplicates.
        records.clear();

        AutoRecordListDb recordListDb = new AutoRecordListDb(getActivity());
        List<Map<String, Object>> mAllRecordInList = recordListDb.getAllRecords();
        for (int i = 0; i < mAllRecordInList.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", mAllRecordInList.get(i).get("name"));
            item.put("number", mAllRecordInList.get(i).get("number"));
            // Every loaded item starts unchecked; the flag is a string that onRecordsDeleted
            // compares with equals.
            item.put("checked", "false");
            records.add(item);
        }
        // Each call opens and closes its own database helper.
        recordListDb.close();

        // Sorting is skipped for an empty list.
        if (records.size() != 0) {
            ContactComparator cmp = new ContactComparator(0);
            Collections.sort(records, cmp);
        }
    }

    @Override
    public void onRecordsDeleted(List<Map<String, Object>> list) {
        AutoRecordListDb recordListDb = new AutoRecordListDb(getActivity());
        for (int i = 0; i < list.size(); i++) {
            // Only items whose checked value is the string "true" are deleted; an item without a
            // checked key makes equals throw NullPointerException.
            if (((String) list.get(i).get("checked")).equals("true")) {
                // A row is deleted by matching both its name and its number.
                recordListDb.deleteRecord(((String) list.get(i).get("name")),
                        ((String) list.get(i).get("number")));
            }
        }
        recordListDb.close();
        // Reloading before the refresh makes the view show what the database now holds.
        loadData();
        super.refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        super.showActionButton(getContext().getResources().getString(R.string.lhg_auto_list_add_phone_content_add_new), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any earlier picker before the reference is replaced, so at most one
                // stays tracked.
                if (dialog != null)
                    dialog.cancel();
                dialog = new SelectPhoneDialog(view.getContext());
                dialog.show();
                dialog.setPhoneSelectedListener(new SelectPhoneDialog.OnPhoneSelectedListener() {
                    @Override
                    public void onPhoneSelected(List<Map<String, Object>> selected) {
                        AutoRecordListDb recordListDb = new AutoRecordListDb(getActivity());
                        for (int i = 0; i < selected.size(); i++) {
                            // Names are sanitized before they are stored and numbers are kept as
                            // given, so later deletions match on the sanitized name read back by
                            // loadData.
                            String name = ContactUtils.sanitizeFileName((String) selected.get(i).get("name"));
                            String number = (String) selected.get(i).get("number");
                            // Picks that are not checked are skipped.
                            if (((String) selected.get(i).get("checked")).equals("true"))
                                recordListDb.addRecord(name, number);
                        }
                        recordListDb.close();
                        // The reload runs whenever the picker returns any items, even if none of
                        // them were checked.
                        if (selected.size() != 0) {
                            loadData();
                            // The qualified super call reaches the base class's refreshList from
                            // inside the anonymous listener.
                            AutoRecorderListFragment.super.refreshList();
                        }
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Cancels the picker so it does not outlive the fragment.
        if (dialog != null)
            dialog.cancel();
        super.onDestroy();
    }
}
