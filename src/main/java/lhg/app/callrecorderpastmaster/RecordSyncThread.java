package lhg.app.callrecorderpastmaster;

import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordSyncThread extends Thread {
    WeakReference<CallRecorderService> serviceRef = null;

    private volatile boolean running = false;
    private volatile boolean keepRunning = true;

    RecordSyncThread(CallRecorderService callRecorderService) {
        serviceRef = new WeakReference<CallRecorderService>(callRecorderService);
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    public void stopThread() {
        keepRunning = false;
        try {
            interrupt();
        } catch (Exception e) {
        }
    }

    public void notifyService() {
        if (null != serviceRef.get()) {
            serviceRef.get().onRecordsAdded();
        }
    }

    @Override
    public void run() {
        super.run();

        int successRecord = 0;
        int maxSuccessRecord = 10;

        while (keepRunning) {
            setRunning(false);


            List<CallRecordDb.BackupItem> backupItems = CallRecordDb
                    .getBackupItems(CallRecordDb.openDatabase());

            CallRecordDb.closeDatabase();

            List<String> recordFiles;

            if (null != serviceRef.get()) {
                recordFiles =  RecordDirs.listRecordFiles(serviceRef.get(), false);
            } else {
                recordFiles = new ArrayList<String>();
            }

            Iterator<String> iterator = recordFiles.iterator();
            while (iterator.hasNext() && keepRunning) {
                String recordFile = iterator.next();

                SQLiteDatabase db = CallRecordDb
                        .openDatabase();
                try {
                    for (int index = 0; (index < backupItems.size())
                            && keepRunning; ++index) {
                        if (!backupItems.get(index).isEnabled())
                            continue;

                        String mailAddress = backupItems.get(index)
                                .getMailAddress();

                        // Skip files already recorded for this address in either state
                        if (CallRecordDb.hasRecord(db,
                                true, mailAddress, recordFile)) {
                            continue;
                        }

                        if (CallRecordDb.hasRecord(db,
                                false, mailAddress, recordFile)) {
                            continue;
                        }

                        if (keepRunning) {
                            CallRecordDb.insertRecord(db,
                                    true, mailAddress, recordFile);
                            successRecord++;

                            if (successRecord >= maxSuccessRecord) {
                                notifyService();
                                successRecord = 0;
                                sleep(10);
                                successRecord = 0;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CallRecordDb.closeDatabase();
            }

            if (successRecord > 0) {
                notifyService();
                successRecord = 0;
            }

            if (!isRunning()) {
                break;
            }
        }
    }
}
