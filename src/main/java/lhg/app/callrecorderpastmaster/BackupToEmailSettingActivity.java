/*
 * Shows the settings list for backing up recordings by mail and keeps a per-address backup count
 * on each row. buildItems reads the database into items, and ItemAdapter maps each item's type
 * code to a layout and a click target. On resume, and on pull-to-refresh, a BackupThread walks
 * every stored receiving address. For each one it counts how many record files
 * CallRecordDb.hasRecord reports, and it posts the count through MessageHandler. The handler
 * applies it on the UI thread through updateItemInfo. onPause stops the thread, and onDestroy
 * drops any messages that are still pending.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lhg.lib.my.widget.PullToRefershLayout;

public class BackupToEmailSettingActivity extends AppCompatActivity {

    static boolean flag = true;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BackupToEmailSettingActivity.class));
    }

    //视图类
    RecyclerView recyclerView = null;
    PullToRefershLayout refreshLayout = null;
    LinearLayoutManager layoutManager = null;
    /**
     * Created once in initViews on the main thread, so its messages are handled there. While it is
     * null, postMailStatus and postRefreshResult silently drop their updates.
     */
    MessageHandler handler = null;

    //状态
    BackupThread backupThread = null;

    //数据
    List<ListItem> items = new ArrayList<>();
    /**
     * The adapter reads items directly, so every change to items must be followed by
     * notifyDataSetChanged.
     */
    ItemAdapter adapter = new ItemAdapter();

    //界面辅助类
    public class ListItem {
        /**
         * Type codes shared with onCreateViewHolder and buildItems: 1 add-user row, 2 show-user
         * row, 3 add-destination-mail row, 4 destination-mail row, 5 user title, 6 receive-mail
         * title.
         */
        private int type = 1;
        private String title = "";
        private String subtitle = "";
        /**
         * Set only on type 4 rows; binding, clicks and updateItemInfo dereference it for those
         * rows.
         */
        public CallRecordDb.BackupItem mail = null;
        public String description = "";
        private boolean checked = false;
        /**
         * Every row starts with the loading text as its description until buildItems or a scan
         * result replaces it. It needs the activity's resources, which is why ListItem is an inner
         * class.
         */
        ListItem() {
            setDescription(getResources().getString(R.string.lhg_loading));
        }
        private void setTitle(String text) {
            title = text;
        }
        private void setSubtitle(String text) {
            subtitle = text;
        }
        private void reset() {
            setTitle("");
            setSubtitle("");
        }
        public int getType() { return type; }
        public void setType(int newType) {
            type = newType;
            // Switching back to the add-user type clears any title and subtitle left from a shown
            // account.
            if (type == 1) reset();
        }
        public void setDescription(String s) {
            if (s == null) s = "";
            // Turns a literal backslash-n pair into a real line break, so stored text such as
            // "a\nb" written with an escaped newline shows on two lines. A null description
            // becomes empty.
            description = s.replace("\\n", "\n");
        }
        public void setTitleAndSubtitle(String title, String subtitle) {
            setTitle(title);
            setSubtitle(subtitle);
        }
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public boolean isChecked() { return checked; }
    }

    public class UserTitleHolder extends RecyclerView.ViewHolder {
        public UserTitleHolder(View itemView) {
            super(itemView);
        }
    }

    public class ReceiveMailTitleHolder extends RecyclerView.ViewHolder {
        public ReceiveMailTitleHolder(View itemView) {
            super(itemView);
        }
    }

    public class AddUserHolder extends RecyclerView.ViewHolder {
        public View layout = null;
        public AddUserHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mylayout);
        }
    }

    public class ShowUserHolder extends RecyclerView.ViewHolder {
        public View layout = null;
        public TextView nameView = null;
        public ShowUserHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mylayout);
            nameView = (TextView)itemView.findViewById(R.id.name);
        }
    }

    public class AddDesMailHolder extends RecyclerView.ViewHolder {
        public View layout = null;
        public AddDesMailHolder( View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mylayout);
        }
    }

    public class DesMailHolder extends RecyclerView.ViewHolder {
        public View layout = null;
        public TextView nameView = null;
        public ImageView switchButton = null;
        public TextView infoView = null;
        public DesMailHolder( View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mylayout);
            nameView = (TextView)itemView.findViewById(R.id.name);
            switchButton = (ImageView) itemView.findViewById(R.id.switch_btn);
            infoView = (TextView)itemView.findViewById(R.id.backup_info_text);
        }
        /**
         * With no switch view in the layout this does nothing; otherwise it picks the checked or
         * unchecked circle icon.
         */
        public void setChecked(boolean checked) {
            if (switchButton == null) {

            } else {
                if (checked) switchButton.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
                else switchButton.setBackgroundResource(R.drawable.ic_uncheck_cricle_black_24dp);
            }
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type code doubles as the RecyclerView view type, so onCreateViewHolder
            // receives one of the codes 1 to 6.
            return items.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Each type code inflates its own row layout with the parent for layout params but
            // without attaching, as RecyclerView requires.
            switch (viewType) {
                case 1:
                    holder = new AddUserHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_add_user_item, parent, false));
                    break;
                case 2:
                    holder = new ShowUserHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_show_user_item, parent, false));
                    break;
                case 3:
                    holder = new AddDesMailHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_add_des_mail_item, parent, false));
                    break;
                case 4:
                    holder = new DesMailHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_show_des_mail_item, parent, false));
                    break;
                case 5:
                    holder = new UserTitleHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_user_title_item, parent, false));
                    break;
                case 6:
                    holder = new ReceiveMailTitleHolder(LayoutInflater.from(BackupToEmailSettingActivity.this)
                            .inflate(R.layout.backup_to_email_listview_receive_mail_title_item, parent, false));
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AddUserHolder) {
                ((AddUserHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserActivity();
                    }
                });
            } else if (holder instanceof ShowUserHolder) {
                ShowUserHolder myHolder = (ShowUserHolder)holder;
                try {
                    // Failures while filling a row are swallowed, leaving the recycled view's
                    // previous text.
                    myHolder.nameView.setText(
                            items.get(position).getTitle());
                    ((ShowUserHolder)holder).layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserActivity();
                        }
                    });
                } catch (Exception e) {

                }
            } else if (holder instanceof AddDesMailHolder) {
                ((AddDesMailHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A receiving address can only be added once a sending account exists and
                        // passes isValid; otherwise a non-cancelable warning is shown and nothing
                        // is launched.
                        CallRecordDb.EmailAccount emailAccount = CallRecordDb.getEmailAccount(CallRecordDb.openDatabase());
                        CallRecordDb.closeDatabase();
                        if (emailAccount == null || emailAccount.isValid() == false) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setTitle(v.getResources().getText(R.string.lhg_warning));
                            builder.setMessage(
                                    v.getResources().getText(R.string.lhg_warning_must_set_send_mail_first));
                            builder.setPositiveButton(
                                    v.getResources().getText(R.string.cancel_lhg),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).setCancelable(false);
                            builder.show();
                            return;
                        }
                        // Mode 0 with an empty address opens the destination screen for a new
                        // entry; tapping an existing row below uses mode 1 with that row's
                        // address.
                        BackupToEmailDesMailActivity.launch(BackupToEmailSettingActivity.this, 0, "");
                    }
                });
            } else if (holder instanceof DesMailHolder) {
                DesMailHolder myHolder = (DesMailHolder)holder;
                try {
                    // Shows the address and the latest scan description, which updateItemInfo
                    // replaces as counts arrive.
                    myHolder.nameView.setText(items.get(position).mail.getMailAddress());
                    myHolder.infoView.setText(items.get(position).getDescription());
                } catch (Exception e) {

                }
                try {
                    // The check icon mirrors the stored isEnabled flag copied in buildItems.
                    myHolder.setChecked(items.get(position).isChecked());
                } catch (Exception e) {

                }
                myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            BackupToEmailDesMailActivity.launch(BackupToEmailSettingActivity.this,
                                    1, items.get(position).mail.getMailAddress());
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }

    /**
     * Called from BackupThread; the handler carries the update over to the main thread, where the
     * list may be touched.
     */
    public void postMailStatus(String desMail, String s) {
        if (handler != null) {
            handler.sendMailStatus(desMail, s);
        }
    }

    public void postRefreshResult(boolean success) {
        if (handler != null) {
            handler.sendRefreshResult(success);
        }
    }

    void initViews() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.listview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout = (PullToRefershLayout)findViewById(R.id.pull_to_refersh);
        refreshLayout.setTopViewShowPercent(1);
        // A pull reloads rows from the database and then starts a scan flagged to report success
        // or failure back to this layout.
        refreshLayout.setOnRefershingListener(new PullToRefershLayout.OnRefershingListener() {
            @Override
            public void OnRefershing() {
                reloadItems();
                startBackupThread(true);
            }
        });

        if (handler == null) {
            handler = new MessageHandler(this);
        }
    }

    void reloadItems() {
        buildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates every type 4 row whose address equals desMail, so duplicate addresses all get the
     * text. An empty address or a null info changes nothing, and the list is redrawn only if some
     * row matched.
     */
    public void updateItemInfo(String desMail, String info) {
        if (TextUtils.isEmpty(desMail) || info == null) return;
        boolean updated = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 4) continue;
            if (items.get(i).mail.getMailAddress().equals(desMail)) {
                items.get(i).setDescription(info);
                updated = true;
            }
        }
        if (updated) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only one scan runs at a time from this field. A live previous thread is asked to stop, which
     * only sets its flag and interrupts it, and a fresh thread is always created, because a
     * finished Thread cannot be started again.
     */
    void startBackupThread(boolean refreshAfterBackup) {
        if (backupThread == null) {
            backupThread = new BackupThread(this);
        } else {
            if (backupThread.isAlive()) {
                backupThread.stopRunning();
            }
            backupThread = new BackupThread(this);
        }
        // Set before start so the new run sees it when it finishes.
        if (refreshAfterBackup) backupThread.refreshOnFinish = true;
        backupThread.start();
    }

    void reloadBackupState() {
        startBackupThread(false);
    }

    /**
     * Holds the activity weakly so a scan still running does not keep a closed screen in memory;
     * each use re-reads the reference and bails out when it is gone.
     */
    static class BackupThread extends Thread {
        WeakReference<BackupToEmailSettingActivity> activityRef = null;
        /**
         * Volatile because stopRunning is called from the UI thread while run reads the flag on
         * this thread.
         */
        private volatile boolean running = true;
        public boolean refreshOnFinish = false;
        BackupThread(BackupToEmailSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        /**
         * The flag is checked between files and after each address. The interrupt only cuts short
         * a pending sleep, which is caught, so the loop then ends on the next flag check.
         */
        public void stopRunning() {
            try {
                running = false;
                interrupt();
            } catch (Exception e) {

            }
        }
        @Override
        public void run() {
            super.run();
            try {
                // Nothing is read if the activity is already gone before the scan begins.
                if (activityRef.get() == null) return;
                List<CallRecordDb.BackupItem> backupItems =
                        CallRecordDb.getBackupItems(CallRecordDb.openDatabase());
                CallRecordDb.closeDatabase();
                // The file list is read once and reused for every address, so each address's total
                // is the same number.
                List<String> fileNames = RecordDirs.listRecordFiles(activityRef.get(), true);
                for (int i = 0; i < backupItems.size(); i++) {
                    String desMail = backupItems.get(i).getMailAddress();
                    // Rows with no address get no count and keep their current description.
                    if (TextUtils.isEmpty(desMail)) {
                        if (!running) break;
                        continue;
                    }
                    int totalCount = fileNames.size();
                    int addedCount = 0;
                    // One database handle per address, closed after its file loop.
                    SQLiteDatabase db = CallRecordDb.openDatabase();
                    int readIndex = 0;
                    for (String fileName : fileNames) {
                        if (!running) break;
                        if (!TextUtils.isEmpty(fileName)) {
                            if (CallRecordDb.hasRecord(db, false, desMail, fileName)) addedCount++;
                        }
                        readIndex++;
                        // Pauses 10 ms after every 100 files to yield the CPU; with 250 files it
                        // sleeps after the 100th and the 200th.
                        if (readIndex % 100 == 0) {
                            try { sleep(10); } catch (Exception e) {}
                        }
                    }
                    CallRecordDb.closeDatabase();
                    // A stopped scan posts no partial count for this or any later address.
                    if (!running) break;
                    if (activityRef.get() == null) return;
                    // Builds the row text from three resource pieces around the counts. For
                    // example, 3 files with a record out of 10 gives pre + "3" + mid + "10" +
                    // suffix.
                    String info = activityRef.get().getString(R.string.lhg_show_mail_backup_info_text_pre)
                            + addedCount + activityRef.get().getString(R.string.lhg_show_mail_backup_info_text_mid)
                            + totalCount + activityRef.get().getString(R.string.lhg_show_mail_backup_info_text_suffix);
                    activityRef.get().postMailStatus(desMail,
                            info);
                }
                // Only a pull-to-refresh run reports back: true when every address was counted,
                // false when a stop or any exception ended the run.
                if (refreshOnFinish && activityRef.get() != null) {
                    activityRef.get().postRefreshResult(running);
                }
            } catch (Exception e) {
                if (refreshOnFinish && activityRef.get() != null) {
                    activityRef.get().postRefreshResult(false);
                }
            }
            // Cleared after the run so a reused object would not report again.
            refreshOnFinish = false;
        }
    }

    public static class MessageHandler extends Handler {
        WeakReference<BackupToEmailSettingActivity> activityRef = null;

        MessageHandler(BackupToEmailSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * What code 0 carries one address and its text; a null text is sent as empty, so
         * updateItemInfo does not ignore it.
         */
        public void sendMailStatus(String desMail, String infoText) {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            if (infoText == null) infoText = "";
            bundle.putString("text", infoText);
            bundle.putString("desMail", desMail);
            message.setData(bundle);
            sendMessage(message);
        }

        /**
         * What code 1 carries only the refresh outcome for the pull-to-refresh layout.
         */
        public void sendRefreshResult(boolean success) {
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            message.setData(bundle);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread the handler was created on, so updating views here is allowed.
            // Messages arriving after the activity is collected are dropped.
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    String desMail = msg.getData().getString("desMail");
                    String text = msg.getData().getString("text");
                    if (activityRef.get() == null) return;
                    activityRef.get().updateItemInfo(desMail, text);
                } catch (Exception e) {

                }
            } else if (msg.what == 1) {
                // A missing flag is read as success.
                boolean success = msg.getData().getBoolean("success", true);
                if (activityRef.get() == null) return;
                activityRef.get().refreshLayout.isRefershSuccess(success);
            }
        }
    }

    //其实核心方法
    void buildItems() {
        // Rebuilds the whole list in display order: user title, sending account row, receive
        // title, one row per stored address, then the add-address row.
        items.clear();

        ListItem titleItem = new ListItem();
        titleItem.setType(5);
        items.add(titleItem);

        ListItem sendMailItem = new ListItem();
        CallRecordDb.EmailAccount account =
                CallRecordDb.getEmailAccount(CallRecordDb.openDatabase());
        CallRecordDb.closeDatabase();
        // An account with a non-empty address shows as a type 2 row with the address as title and
        // the name as subtitle. Otherwise the add-user row is shown.
        if (account != null && !TextUtils.isEmpty(account.getAddress())) {
            sendMailItem = new ListItem();
            sendMailItem.setType(2);
            sendMailItem.setTitleAndSubtitle(account.getAddress(), account.getName());
        } else {
            sendMailItem = new ListItem();
            sendMailItem.setType(1);
        }
        items.add(sendMailItem);

        ListItem receiveTitleItem = new ListItem();
        receiveTitleItem.setType(6);
        items.add(receiveTitleItem);

        List<CallRecordDb.BackupItem> backupItems = CallRecordDb.getBackupItems(CallRecordDb.openDatabase());
        CallRecordDb.closeDatabase();
        // A null address list adds no address rows, but the add-address row still follows.
        if (backupItems == null) {

        } else {
            for (int i = 0; i < backupItems.size(); i++) {
                ListItem mailItem = new ListItem();
                mailItem.setType(4);
                mailItem.mail = backupItems.get(i);
                // The switch state and the last stored info text come from the database row, so
                // the description shows saved text until a scan posts a fresh count.
                mailItem.setChecked(backupItems.get(i).isEnabled());
                mailItem.setDescription(backupItems.get(i).getInfoText());
                items.add(mailItem);
            }
        }
        ListItem mailItem = new ListItem();
        mailItem.setType(3);
        items.add(mailItem);
    }

    void openUserActivity() {
        BackupToEmailUserActivity.launch(BackupToEmailSettingActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_to_email);

        //设置Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lhg_bakcup_to_email);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        //初始化界面
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example after editing an address, rebuilds the rows and
        // starts a count scan that does not report to the refresh layout.
        reloadItems();
        reloadBackupState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan is stopped whenever the screen leaves the foreground; onResume starts a new
        // one.
        if (backupThread != null && backupThread.isAlive())
            backupThread.stopRunning();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops queued status and refresh messages so none are handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's back arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
