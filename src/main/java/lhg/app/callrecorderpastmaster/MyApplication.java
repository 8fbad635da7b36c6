package lhg.app.callrecorderpastmaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lhg.lib.my.email.EmailOperator;

public class MyApplication extends Application {
    /** Broadcast after each mail; MailIntentHolder.MailIntentParams reads its extras. */
    public static final String ACTION_MAIL_RESULT = "lhg.app.callrecorderpastmaster.MAIL_RESULT";

    public MailSender mailSender = null;

    @Override
    public void onCreate() {
        super.onCreate();
        CallRecordDb.init(this);
        mailSender = new MailSender(this);
    }

    /**
     * Mails recordings from the stored sender account, one at a time off the UI thread.
     */
    public static class MailSender {
        private final Context context;
        private final ExecutorService worker = Executors.newSingleThreadExecutor();

        MailSender(Context context) {
            this.context = context;
        }

        public void sendFile(final String desMail, final String fileName) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    send(desMail, fileName);
                }
            });
        }

        /**
         * Sends the recording as an attachment, marks it sent for desMail on success, and hands the
         * result on as an ACTION_MAIL_RESULT broadcast.
         */
        EmailOperator.MyResult send(String desMail, String fileName) {
            CallRecordDb.EmailAccount account = CallRecordDb.getEmailAccount(CallRecordDb.openDatabase());
            CallRecordDb.closeDatabase();
            boolean fromFirstList = new File(RecordDirs.getAppDir(context), fileName).exists();
            String path = (fromFirstList ? RecordDirs.getAppDir(context) : RecordDirs.getFavoriteDir(context))
                    + "/" + fileName;
            EmailOperator.MyResult result;
            if (account == null || !account.isValid()) {
                result = new EmailOperator.MyResult();
                result.setMessage(context.getString(R.string.lhg_warning_must_set_send_mail_first));
            } else {
                result = EmailOperator.sendSmtpEmailText(null, account.getAddress(), account.getPassword(),
                        account.getAddress(), desMail, context.getString(R.string.lhg_backup_mail_subject) + fileName,
                        context.getString(R.string.lhg_backup_mail_text), path);
                if (result.isAllSuccess()) {
                    CallRecordDb.insertRecord(CallRecordDb.openDatabase(), false, desMail, fileName);
                    CallRecordDb.closeDatabase();
                }
            }
            Intent intent = new Intent(ACTION_MAIL_RESULT);
            intent.setPackage(context.getPackageName());
            intent.putExtra("desMail", desMail);
            intent.putExtra("fileName", fileName);
            intent.putExtra("srcMail", account == null ? "" : account.getAddress());
            intent.putExtra("errorAddress", TextUtils.join(",", result.invalidAddress));
            intent.putExtra("isFromFirstList", fromFirstList);
            intent.putExtra("Message_Key", result.getMessage());
            context.sendBroadcast(intent);
            return result;
        }
    }
}
