/*
 * Binds a GroupedRecordList to a RecyclerView. One item layout holds both a group header and a
 * record row, and each bind shows one of them. Group rows show the name with a child count and
 * pass taps to a group listener. Record rows show caller, number, time, duration and email-backup
 * status, and route play, favorite, long-press and share actions to listeners or helpers. In
 * select mode each row shows a checkbox whose toggles write the checked state back into the list,
 * and a group toggle carries over to its records. The email button reads backup addresses from
 * CallRecordDb, asks in a dialog which to use, then records and sends the file for each chosen
 * one.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lhg.lib.my.global.GlobalDialog;
import lhg.lib.my.global.GlobalFun;

public class RecordListAdapter extends RecyclerView.Adapter {

    Context context = null;
    public GroupedRecordList records = null;
    public LinearLayoutManager layoutManager = null;
    /**
     * listType 0 means the general list, with the general favorite icon and the app directory for
     * sharing; any other value uses the favorite icon and the favorite directory.
     */
    int listType = 0;
    /**
     * When true, bound rows show their checkboxes and group taps are ignored.
     */
    boolean selectMode = false;
    /**
     * Controls whether the caller name is shown on record rows.
     */
    boolean showChildIndex = false;
    /**
     * Chooses long or short wording and the matching icon for email-backup info; the constructor
     * loads it from AppPrefs.
     */
    boolean showEmailInfo = true;

    /**
     * The context is used for inflating, strings, preferences and dialogs, and the email send
     * handler later casts it to MainActivity.
     */
    RecordListAdapter(Context context, GroupedRecordList records, int listType,
                      LinearLayoutManager layoutManager) {
        this.context = context;
        this.records = records;
        this.listType = listType;
        this.layoutManager = layoutManager;
        AppPrefs appPrefs = new AppPrefs(context);
        setShowEmailInfo(appPrefs.isExpandEmailBackup());
    }

    /**
     * The checkbox's tag holds the row position from its last bind, and the new state is the
     * opposite of the stored one. A group toggle copies that state to each following row until the
     * next group row. For example, with rows G, r, r, G, r, toggling position 0 changes positions
     * 0 to 2. The whole list is then redrawn so child checkboxes show the change, and the listener
     * gets the position, its kind and the new state.
     */
    private void onCheckBoxToggled(View checkBox) {
        int position = (int) checkBox.getTag();
        boolean isGroup = records.isGroup(position);
        String checked = records.isChecked(position).equals("true") ? "false" : "true";
        records.setCheckedAt(position, checked);
        // toggling a group row also toggles every child row that follows it
        if (isGroup) {
            for (int i = position + 1; i < records.size(); i++) {
                if (records.isGroup(i)) {
                    break;
                }
                records.setCheckedAt(i, checked);
            }
        }
        notifyDataSetChanged();
        if (checkListener != null) {
            checkListener.onCheckChanged(position, isGroup, checked.equals("true"));
        }
    }

    /**
     * Callbacks the hosting screen supplies through the setters below; each one receives plain
     * values such as a file name.
     */
    public interface CheckListener {
        void onCheckChanged(int position, boolean isGroup, boolean selected);
    }

    public interface FavoriteListener {
        void onFavoriteClick(String fileName);
    }

    public interface GroupClickListener {
        void onGroupClick(String groupName);
    }

    public interface LongClickListener {
        void onLongClick(String fileName);
    }

    public interface PlayListener {
        void onPlayClick(String fileName);
    }

    /**
     * A null or empty name gives just the count, e.g. null with 3 children gives " (3)".
     */
    public String formatGroupTitle(String groupName, int childCount) {
        if (TextUtils.isEmpty(groupName)) {
            groupName = "";
        }
        return groupName + " (" + childCount + ")";
    }

    /**
     * The header is tagged with the group name so that a click reads the name bound last, since
     * holders are reused across rows. Outside select mode a tap goes to groupClickListener, which
     * must already be set. The checkbox is tagged with the position for onCheckBoxToggled.
     */
    public void bindGroupRow(int position, TextView groupName, View groupLayout, ImageView expandCollapseIcon, CheckBox deleteCheckBox) {
        String name = records.getGroupName(position);
        groupName.setText(formatGroupTitle(name, records.getGroupChildCount(position).intValue()));
        groupLayout.setTag(name);
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSelectMode()) {
                    String name = (String) view.getTag();
                    groupClickListener.onGroupClick(name);
                }
            }
        });
        if (records.isGroupExpanded(position)) {
            expandCollapseIcon.setBackgroundResource(R.drawable.expander_open_light_lhg);
        } else {
            expandCollapseIcon.setBackgroundResource(R.drawable.expander_close_light_lhg);
        }
        if (isSelectMode()) {
            deleteCheckBox.setVisibility(View.VISIBLE);
        } else {
            deleteCheckBox.setVisibility(View.GONE);
        }
        deleteCheckBox.setChecked(records.isChecked(position).equals("true"));
        deleteCheckBox.setTag(position);
        deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckBoxToggled(view);
            }
        });
        deleteCheckBox.invalidate();
    }

    GroupClickListener groupClickListener = null;

    /**
     * Each of these setters ignores null, so a listener that has been set can't be cleared through
     * them.
     */
    public void setGroupClickListener(GroupClickListener groupClickListener) {
        if (groupClickListener != null) {
            this.groupClickListener = groupClickListener;
        }
    }

    CheckListener checkListener = null;

    public void setCheckListener(CheckListener checkListener) {
        if (checkListener != null) {
            this.checkListener = checkListener;
        }
    }

    FavoriteListener favoriteListener = null;

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        if (favoriteListener != null) {
            this.favoriteListener = favoriteListener;
        }
    }

    LongClickListener longClickListener = null;

    public void setLongClickListener(LongClickListener longClickListener) {
        if (longClickListener != null) {
            this.longClickListener = longClickListener;
        }
    }

    PlayListener playListener = null;

    public void setPlayListener(PlayListener playListener) {
        if (playListener != null) {
            this.playListener = playListener;
        }
    }

    public void setShowChildIndex(boolean isShow) {
        this.showChildIndex = isShow;
    }

    public boolean isShowChildIndex() {
        return this.showChildIndex;
    }

    public void setShowEmailInfo(boolean showEmailInfo) {
        this.showEmailInfo = showEmailInfo;
    }

    public boolean isShowEmailInfo() {
        return this.showEmailInfo;
    }

    /**
     * Only stores the flag. Rows already on screen keep their checkbox visibility until they are
     * rebound, for example by notifyDataSetChanged.
     */
    public void setSelectMode(boolean isSelectMode) {
        if (this.selectMode != isSelectMode) {
            this.selectMode = isSelectMode;
        }
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * One adapter item per row, counting group and record rows alike.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Each bind resets visibility, text, tags and listeners, because the holder may last have
     * shown a different row or the other kind of row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecordViewHolder holder = (RecordViewHolder) viewHolder;
        if (records.isGroup(position)) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.childLayout.setVisibility(View.GONE);
            bindGroupRow(position, holder.groupText, holder.groupLayout, holder.expandIcon, holder.groupCheckBox);
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
            // The name is set on every bind but is shown only when showChildIndex is true.
            holder.nameText.setText(records.getChildName(position) + " ");
            if (isShowChildIndex()) {
                if (holder.nameText.getVisibility() != View.VISIBLE)
                    holder.nameText.setVisibility(View.VISIBLE);
            } else {
                if (holder.nameText.getVisibility() != View.GONE)
                    holder.nameText.setVisibility(View.GONE);
            }
            holder.phoneText.setText(records.getChildTel(position));
            // The call button's tag holds the number, which a tap dials when it is non-empty.
            holder.inOutButton.setTag(records.getChildTel(position));
            holder.inOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String number = (String) view.getTag();
                    if (!TextUtils.isEmpty(number)) {
                        GlobalFun.dialTel(context, number);
                    }
                }
            });
            String time = records.getChildCreateTime(position);
            // The stored time is first normalized, then formatted for display, both by
            // RecordUtils.
            String strTime = RecordUtils.normalizeTime(context, time);
            strTime = RecordUtils.formatDisplayTime(context, strTime);
            holder.createTimeText.setText(strTime);
            // An unreadable duration was never stored and reads as "", so only the label shows.
            holder.durationText.setText(context.getResources().getText(R.string.lhg_duration)
                    + " " + records.getChildDuration(position));
            if (records.isIncoming(position)) {
                holder.inOutButton.setBackgroundResource(R.drawable.sym_call_incoming);
            } else {
                holder.inOutButton.setBackgroundResource(R.drawable.sym_call_outgoing);
            }
            if (listType == 0) {
                holder.favoriteButton.setBackgroundResource(R.drawable.general_btn_lhg);
            } else {
                holder.favoriteButton.setBackgroundResource(R.drawable.favorite_btn_lhg);
            }
            holder.favoriteButton.setTag(records.getFileName(position));
            // Passes the file name to favoriteListener when one is set; listType only decides
            // which icon appears.
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String filename = (String) view.getTag();
                    if (favoriteListener != null) {
                        favoriteListener.onFavoriteClick(filename);
                    }
                }
            });
            // set long click listener to item layout
            holder.itemLayout.setTag(records.getFileName(position));
            // Returns true so the long press is consumed. The handler needs longClickListener set
            // and passes "" when the tag has no file name.
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String file_name = (String) view.getTag();
                    if (TextUtils.isEmpty(file_name)) {
                        file_name = "";
                    }
                    longClickListener.onLongClick(file_name);
                    return true;
                }
            });
            // Checkbox visibility follows select mode; its checked state comes from the list, and
            // its tag is this bind's position.
            if (isSelectMode()) {
                holder.childCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.childCheckBox.setVisibility(View.GONE);
            }
            holder.childCheckBox.setChecked(records.isChecked(position).equals("true"));
            holder.childCheckBox.setTag(position);
            holder.childCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckBoxToggled(view);
                }
            });
            holder.playButton.setTag(records.getFileName(position));
            // A tap does nothing without a playListener or with an empty file name.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playListener == null) return;
                    String fileName = (String) view.getTag();
                    if (!TextUtils.isEmpty(fileName)) {
                        playListener.onPlayClick(fileName);
                    }
                }
            });
            holder.emailButton.setTag(records.getFileName(position));
            holder.emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file name is read from the tag at click time and captured for the
                    // dialog's send handler.
                    final String fileName = (String) view.getTag();
                    // The database is opened for each query and closed right after it. Nothing
                    // happens when there are no backup addresses.
                    List<CallRecordDb.BackupItem> backups = CallRecordDb.getBackupItems(CallRecordDb.openDatabase());
                    CallRecordDb.closeDatabase();
                    if (backups.size() > 0) {
                        // Every address starts selected.
                        final boolean[] sels = new boolean[backups.size()];
                        for (int i = 0; i < sels.length; i++) {
                            sels[i] = true;
                        }
                        // names holds the bare addresses used for sending, while displayNames adds
                        // a note to addresses this file has already been sent to.
                        final CharSequence[] names = new CharSequence[backups.size()];
                        for (int i = 0; i < backups.size(); i++) {
                            names[i] = backups.get(i).getMailAddress();
                        }
                        CharSequence[] displayNames = new CharSequence[backups.size()];
                        for (int i = 0; i < backups.size(); i++) {
                            if (CallRecordDb.hasRecord(CallRecordDb.openDatabase(), false, backups.get(i).getMailAddress(), fileName)) {
                                displayNames[i] = backups.get(i).getMailAddress() + context.getString(R.string.lhg_had_already_been_sent);
                            } else {
                                displayNames[i] = backups.get(i).getMailAddress();
                            }
                            CallRecordDb.closeDatabase();
                        }
                        // sels is the same array passed to the dialog as its checked state. The
                        // send loop reads whatever that array holds when the button is pressed.
                        GlobalDialog.Alert(context,
                                context.getString(R.string.lhg_send_now), context.getString(R.string.lhg_btn_send),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (int i = 0; i < names.length; i++) {
                                            if (sels[i]) {
                                                // For each selected address, the send is logged in
                                                // CallRecordDb, the file goes to the application's
                                                // mail sender, the recorder service is notified and
                                                // progress is shown. The casts require the
                                                // application context to be a MyApplication and the
                                                // adapter's context to be a MainActivity.
                                                CallRecordDb.insertRecord(CallRecordDb.openDatabase(), true, "" + names[i], fileName);
                                                CallRecordDb.closeDatabase();
                                                ((MyApplication) context.getApplicationContext())
                                                        .mailSender.sendFile("" + names[i], fileName);
                                                CallRecorderService.notifyRecordChanged(context);
                                                ((MainActivity) context).showProgress(context.getString(R.string.lhg_sending_mail) + fileName + "\n");
                                            }
                                        }
                                    }
                                },
                                context.getString(R.string.cancel_lhg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                true, displayNames,
                                sels,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    }
                                },
                                null, 0, null);
                    }
                }
            });
            if (isShowEmailInfo()) {
                holder.emailInfoButton.setBackgroundResource(R.drawable.lhg_ic_email_info_expand_24dp);
            } else {
                holder.emailInfoButton.setBackgroundResource(R.drawable.lhg_ic_email_info_close_24dp);
            }
            // Flips the stored preference, reads it back so the field matches the stored value,
            // and redraws every row in the new long or short form.
            holder.emailInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPrefs appPrefs = new AppPrefs(context);
                    appPrefs.setExpandEmailBackup(!appPrefs.isExpandEmailBackup());
                    setShowEmailInfo(appPrefs.isExpandEmailBackup());
                    notifyDataSetChanged();
                }
            });

            holder.shareButton.setTag(records.getFileName(position));
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null context ends the tap before any path is built.
                    if (context == null) {
                        return;
                    }
                    String fileName = (String) view.getTag();
                    String fullPath = "";
                    // The file's directory follows listType, so it matches the list the adapter
                    // shows.
                    if (listType == 0) {
                        fullPath = RecordDirs.getAppDir(context) + "/" + fileName;
                    } else {
                        fullPath = RecordDirs.getFavoriteDir(context) + "/" + fileName;
                    }
                    GlobalFun.shareFile(context, fullPath, context.getString(R.string.lhg_share_reocrder_file));
                }
            });

            // Send info is looked up on every bind. When present, the text joins the already-sent
            // count and the total between prefix, middle and suffix strings, long or short
            // according to showEmailInfo. Errors while building it are swallowed, and the text
            // keeps whatever it showed before.
            Map<String, String> info = CallRecordDb.getSendInfo(CallRecordDb.openDatabase(), records.getFileName(position));
            CallRecordDb.closeDatabase();
            if (info != null) {
                try {
                    if (context != null) {
                        String text = "";
                        if (isShowEmailInfo()) {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_pre);
                        } else {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_pre_short);
                        }
                        text += info.get("alreadySend");
                        if (isShowEmailInfo()) {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_mid);
                        } else {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_mid_short);
                        }
                        text += info.get("mailTotal");
                        if (isShowEmailInfo()) {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_suffix);
                        } else {
                            text += context.getString(R.string.lhg_email_backup_msg_list_item_suffix_short);
                        }
                        holder.emailBackupText.setText(text);
                    }
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Inflates the same layout whatever the viewType; onBindViewHolder then shows either its group
     * part or its record part.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordViewHolder holder = new RecordViewHolder(LayoutInflater.from(context).inflate(
                R.layout.show_list_recycler_listview_item, parent, false));
        return holder;
    }

    /**
     * Finds each view once per holder, so binds never search the layout again.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout = null;
        public View groupLayout = null;
        public TextView groupText = null;
        public View childLayout = null;
        public ImageButton favoriteButton = null;
        public TextView nameText = null;
        public TextView phoneText = null;
        public ImageButton inOutButton = null;
        public TextView createTimeText = null;
        public TextView durationText = null;
        public ImageButton playButton = null;
        public ImageView expandIcon = null;
        public CheckBox groupCheckBox = null;
        public CheckBox childCheckBox = null;
        public ImageButton emailButton = null;
        public ImageButton emailInfoButton = null;
        public TextView emailBackupText = null;
        public ImageButton shareButton = null;

        public RecordViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item_layout_all);
            groupLayout = v.findViewById(R.id.group_layout);
            groupText = (TextView) v.findViewById(R.id.group_text);
            groupCheckBox = (CheckBox) v.findViewById(R.id.group_delete_checkbox);
            childLayout = v.findViewById(R.id.child_layout);
            childCheckBox = (CheckBox) v.findViewById(R.id.child_delete_checkbox);
            favoriteButton = (ImageButton) v.findViewById(R.id.favorite);
            nameText = (TextView) v.findViewById(R.id.name);
            phoneText = (TextView) v.findViewById(R.id.phonenumber);
            inOutButton = (ImageButton) v.findViewById(R.id.in_out);
            createTimeText = (TextView) v.findViewById(R.id.create_time);
            durationText = (TextView) v.findViewById(R.id.duration);
            playButton = (ImageButton) v.findViewById(R.id.play_btn);
            expandIcon = (ImageView) v.findViewById(R.id.expand_lhg);
            emailButton = (ImageButton) v.findViewById(R.id.email_btn);
            emailInfoButton = (ImageButton) v.findViewById(R.id.email_info_expand);
            emailBackupText = (TextView) v.findViewById(R.id.email_backup_text);
            shareButton = (ImageButton) v.findViewById(R.id.share_out);
        }
    }
}
