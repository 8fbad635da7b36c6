/*
 * Lets the user register a destination address for email backups, verify it with a test mail, and
 * then store it with an auto-backup choice, or view, toggle and delete an address that is already
 * saved. A type of 0 shows the add panel, and any other type shows the saved-address panel for
 * desMail. The confirm button checks the address format and loads the sending account from
 * CallRecordDb. MailTestThread then runs the test off the main thread and hands the outcome to
 * postResult. postResult packs it into a Message for ResultHandler, which calls handleResult on
 * the main thread to save or warn and then redraw through updateView. Both the thread and the
 * handler reach the activity only through weak references, and onDestroy clears the handler's
 * reference so late results are dropped.
 */
package lhg.app.callrecorderpastmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

import lhg.lib.my.email.EmailOperator;
import lhg.lib.my.global.GlobalFun;

public class BackupToEmailDesMailActivity extends AppCompatActivity {

	static boolean isFirstRun = true;
	/**
	 * A value of 0 means a new address is being added, and any other value means desMail is an
	 * address already stored. updateView and the listeners read this field, so it must match
	 * desMail.
	 */
	int type = 0;
	String desMail = "";//目的邮箱
	/**
	 * Set to true by showDeleteButton and never set back to false here. Once it is true, every
	 * later updateView in the saved-address mode shows deleteButton.
	 */
	Boolean showDeleteButtonOnly = false;
	ProgressDialog progressDialog = null;
	View addDesMailLayer = null;
	AppCompatEditText desMailInput = null;
	AppCompatButton confirmButton = null;
    View autoBackupRow = null;
    View autoBackupCheckIcon = null;
	View showDesMailLayer = null;
	AppCompatTextView showDesMailText = null;
    View autoBackupIcon = null;
	AppCompatButton showDeleteButton = null;
	AppCompatButton deleteButton = null;
	/**
	 * Replaced with a new thread on every test send. Input stays disabled while a test runs, so
	 * only one is normally in flight.
	 */
	MailTestThread sendThread = null;
	/**
	 * The Handler is built while the activity is being constructed, so it binds to that thread's
	 * looper. handleMessage therefore runs on the main thread, where views may be touched.
	 */
	private final ResultHandler handler = new ResultHandler(this);

	/**
	 * Unpacks the keys written by postResult, so the key strings, including "srcadress", must stay
	 * identical in both places. After handleResult it starts CallRecorderService and schedules
	 * auto backup whatever the test outcome was.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<BackupToEmailDesMailActivity> activityRef;

		public ResultHandler(BackupToEmailDesMailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String srcaddress = msg.getData().getString("srcadress");
				String password = msg.getData().getString("password");
				boolean allsuccess = msg.getData().getBoolean("allSuccess");
				boolean loginsuccess = msg.getData().getBoolean("loginSuccess");
				String desaddress = msg.getData().getString("desaddress");
				boolean addressInvalid = msg.getData().getBoolean("desAddressInvalid");
				// The reference becomes null once onDestroy clears it, and the message is then
				// ignored.
				if (activityRef.get() != null) {
					activityRef.get().handleResult(allsuccess, loginsuccess, srcaddress, password, desaddress, addressInvalid);
					CallRecorderService.start(new Intent(), activityRef.get());
					CallRecorderService.scheduleAutoBackup(activityRef.get());
				}
			}
		}

	}

	/**
	 * Runs the blocking mail test away from the main thread. The weak reference keeps a running
	 * test from holding a closed activity in memory.
	 */
	private static class MailTestThread extends Thread {
		private String srcaddress = "";
		private String password = "";
		private String subject = "";
		private String desaddress = "";
		private final WeakReference<BackupToEmailDesMailActivity> activityRef;

		MailTestThread(BackupToEmailDesMailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void setParams(String source, String sourcePassword, String subj, String destination) {
			srcaddress = source;
			password = sourcePassword;
			subject = subj;
			desaddress = destination;
		}

		@Override
		public void run() {
			super.run();
			// The call blocks until the test finishes. The two random 9-letter strings are
			// produced fresh on each run.
			EmailOperator.MyResult result = EmailOperator.testReceiveEmail(null, srcaddress, password, srcaddress, desaddress, "", "", GlobalFun.getRandomAtoZ(9), GlobalFun.getRandomAtoZ(9));
			if (activityRef.get() != null) {
				// This runs on the worker thread, and postResult only queues a message, so no view
				// is touched here. The destination counts as invalid when the result lists at
				// least one invalid address. If the activity is already gone, the result is
				// discarded.
				activityRef.get().postResult(result.isAllSuccess(), result.isLoginSuccess(), srcaddress, password, desaddress, result.invalidAddress.size() != 0);
			}
		}
	}


	/**
	 * A null or empty desmail is stored as "", so the extra is never null when the activity is
	 * started through this method.
	 */
	public static void launch(Context context, int type, String desmail) {
		String address = desmail;
		if (TextUtils.isEmpty(desmail)) {
			address = "";
		}

		Intent intent = new Intent(context, BackupToEmailDesMailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("desMail", address);
		context.startActivity(intent);
	}

	/**
	 * For type 0 the extra is ignored and desMail is cleared. Otherwise desMail comes from the
	 * extra and is null if the intent lacks it.
	 */
	void readIntentArgs() {
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
            desMail = "";
		} else {
			desMail = getIntent().getStringExtra("desMail");
		}
	}


	/**
	 * Stores type and desMail so that later clicks and onResume act on the same address. In saved
	 * mode the auto-backup state is read from the database on every call. Only the exact string
	 * "use" shows the checked icon, and null, empty or any other value shows unchecked.
	 */
	void updateView(int type, String desMail) {
		this.type = type;
		this.desMail = desMail;
		if (this.type == 0) {//新的地址
            addDesMailLayer.setVisibility(View.VISIBLE);
            showDesMailLayer.setVisibility(View.GONE);
		} else {//旧的地址
			//读取数据库获取自动备份参数
			SQLiteDatabase database = CallRecordDb.openDatabase();
			String autoBackup = CallRecordDb.getAutoBackupState(database, this.desMail);
			CallRecordDb.closeDatabase();

            addDesMailLayer.setVisibility(View.GONE);
            showDesMailLayer.setVisibility(View.VISIBLE);
			showDesMailText.setText(this.desMail);
			if (TextUtils.isEmpty(autoBackup) || !autoBackup.equals("use")) {//不使用自动备份
				autoBackupIcon.setBackgroundResource(R.drawable.ic_uncheck_cricle_black_24dp);
			} else {
				autoBackupIcon.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
			}
			if (showDeleteButtonOnly) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Input is disabled first so a second tap cannot start another test. It is enabled again right
	 * away when no valid sending account exists, or later in handleResult. The warning dialog
	 * cannot be cancelled, and its button closes the activity.
	 */
	void sendTestMail(String desaddress, String subject) {//测试邮箱是否有效
		disableSend();
		SQLiteDatabase database = CallRecordDb.openDatabase();
		CallRecordDb.EmailAccount emailAccount = CallRecordDb.getEmailAccount(database);
		CallRecordDb.closeDatabase();
		if (emailAccount == null || !emailAccount.isValid()) {//发送邮箱无效，则提醒
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailDesMailActivity.this);
			builder.setTitle(getResources().getText(R.string.lhg_warning));
			builder.setMessage(getResources().getText(R.string.lhg_warning_must_set_send_mail_first));
			builder.setPositiveButton(getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
					arg0.dismiss();
				}

			}).setCancelable(false);
			builder.show();
			enableSend();
		} else {
			showProgress();
			sendThread = new MailTestThread(this);
			sendThread.setParams(emailAccount.getAddress(), emailAccount.getPassword(), subject, desaddress);
			sendThread.start();
		}
	}

	/**
	 * Called from MailTestThread. what 0 is the only code ResultHandler handles.
	 */
	public void postResult(boolean allsuccess, boolean loginsuccess, String srcadress, String password, String desaddress, boolean desaddressInvalid) {
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putBoolean("allSuccess", allsuccess);
		bundle.putBoolean("loginSuccess", loginsuccess);
		bundle.putString("srcadress", srcadress);
		bundle.putString("password", password);
		bundle.putString("desaddress", desaddress);
		bundle.putBoolean("desAddressInvalid", desaddressInvalid);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

    /**
     * The saved-address icon writes straight to the database and then redraws from it through
     * updateView. Only null or "notUse" counts as off, so a click on an icon showing "use" saves
     * false. Turning backup on also starts the service and schedules backup, while turning it off
     * only saves.
     */
    void bindListeners() {
        autoBackupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase database = CallRecordDb.openDatabase();
                String autoBackup = CallRecordDb.getAutoBackupState(database, desMail);
                if (autoBackup == null || autoBackup.equals("notUse")) {//不使用自动备份
                    CallRecordDb.saveDesMail(database, desMail, true);
                    CallRecorderService.start(new Intent(), BackupToEmailDesMailActivity.this);
                    CallRecorderService.scheduleAutoBackup(BackupToEmailDesMailActivity.this);
                } else {
                    CallRecordDb.saveDesMail(database, desMail, false);
                }
                CallRecordDb.closeDatabase();
                updateView(type, desMail);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field and a badly formed address both get the same warning, and no test
                // is started.
                if (TextUtils.isEmpty(desMailInput.getText().toString()) || !EmailOperator.isAnEmailAddress(desMailInput.getText().toString())) {
                    //提示地址错误
                    AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailDesMailActivity.this);
                    builder.setTitle(v.getResources().getText(R.string.lhg_warning));
                    builder.setMessage(v.getResources().getText(R.string.lhg_the_email_address_error_));
                    builder.setPositiveButton(v.getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }

                    });
                    builder.show();

                } else {
                    // The app name is passed as the test subject.
                    String subject = getResources().getString(R.string.app_name);
                    sendTestMail(desMailInput.getText().toString(), subject);
                }
            }
        });
        showDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag and redraws so deleteButton appears. The address itself is not
                // changed.
                showDeleteButtonOnly = true;
                updateView(type, desMail);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(view.getResources().getText(R.string.lhg_warning));
                builder.setMessage(view.getResources().getText(R.string.lhg_warning_delete_desmail));
                builder.setNegativeButton(view.getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                builder.setPositiveButton(view.getResources().getText(R.string.lhg_btn_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deletes the address held in desMail, not anything typed in the input,
                        // and then closes the screen.
                        SQLiteDatabase database = CallRecordDb.openDatabase();
                        CallRecordDb.deleteDesMail(database, desMail);
                        CallRecordDb.closeDatabase();
                        finish();
                        arg0.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    /**
     * The branches are checked in order. Full success with login saves the address. Failure of
     * both login and sending deletes the stored sender account and forces the screen closed.
     * Otherwise an invalid destination is reported, and anything left is treated as a connection
     * error. For example, allsuccess=false, loginsuccess=true and invalid=false reaches the
     * connection-error branch. allsuccess=true with loginsuccess=false skips the first two
     * branches and falls through to the invalid check.
     */
    public void handleResult(boolean allsuccess, boolean loginsuccess, String srcadress, String password, String desaddress, boolean desaddressInvalid) {
		dismissProgress();
		enableSend();
		if (allsuccess && loginsuccess) {
			//将此地址添加到数据库
			SQLiteDatabase database = CallRecordDb.openDatabase();
			//获取自动备份参数
			boolean autoBackup = (Boolean) autoBackupCheckIcon.getTag();


			boolean saved = CallRecordDb.saveDesMail(database, desaddress, autoBackup);
			CallRecordDb.closeDatabase();
			// When the save fails, the screen returns to the empty add panel instead of showing
			// the address.
			if (saved) {
				updateView(1, desaddress);
			} else {
				updateView(0, "");
			}

		} else if (!allsuccess && !loginsuccess) {//都没成功
			//删除发邮件的配置
			SQLiteDatabase database = CallRecordDb.openDatabase();
			CallRecordDb.deleteEmailUser(database);
			CallRecordDb.closeDatabase();

			//提示重新设置源邮箱账户信息
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailDesMailActivity.this);
			builder.setTitle(getResources().getText(R.string.lhg_warning));
			builder.setMessage(getResources().getText(R.string.lhg_the_email_address_or_authorization_code_error_));
			builder.setPositiveButton(getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
					arg0.dismiss();
				}

			});
			builder.setCancelable(false);
			builder.show();

			// The panel is reset right away, and the dialog stays on top until its button closes
			// the activity.
			updateView(0, "");
		} else if (desaddressInvalid) {
			//提示地址无效
					AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailDesMailActivity.this);
					builder.setTitle(getResources().getText(R.string.lhg_warning));
					builder.setMessage(desaddress + getResources().getText(R.string.lhg_invalid_email_address));
					builder.setPositiveButton(getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}

					});
					builder.show();

					updateView(0, "");
		} else {//连接错误！
			//提示连接错误！
			AlertDialog.Builder builder = new AlertDialog.Builder(BackupToEmailDesMailActivity.this);
			builder.setTitle(getResources().getText(R.string.lhg_warning));
			builder.setMessage(getResources().getText(R.string.lhg_connection_error_msg));
			builder.setPositiveButton(getResources().getText(R.string.cancel_lhg), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}

			});
			builder.show();

			updateView(0, "");
		}
	}

    /**
     * Requires the tag to be set already, which is why onCreate sets it before the first call.
     */
    void refreshAutoBackupIcon() {
        if ((Boolean) autoBackupCheckIcon.getTag()) {
            autoBackupCheckIcon.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
        } else {
            autoBackupCheckIcon.setBackgroundResource(R.drawable.ic_uncheck_cricle_black_24dp);
        }
    }

	void disableSend() {
		confirmButton.setEnabled(false);
		desMailInput.setEnabled(false);
	}

	void enableSend() {
		confirmButton.setEnabled(true);
		desMailInput.setEnabled(true);
	}

	void showProgress() {
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.lhg_testing));
		progressDialog.setCancelable(false);
		progressDialog.show();//显示测试等待对话框
	}

	/**
	 * cancel also dismisses the dialog, so the same instance can be shown again for the next test.
	 */
	void dismissProgress() {
		progressDialog.cancel();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_to_email_desmail_activity);

		addDesMailLayer = findViewById(R.id.add_des_mail_layer);
		desMailInput = (AppCompatEditText) findViewById(R.id.add_desmail);
		confirmButton = (AppCompatButton) findViewById(R.id.confirm_btn);

        autoBackupRow = findViewById(R.id.auto_backup_add);
        autoBackupCheckIcon = findViewById(R.id.auto_backup_icon_add);
        // New addresses default to auto backup on.
        autoBackupCheckIcon.setTag(new Boolean(true));
		refreshAutoBackupIcon();
        autoBackupRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean checkedTag = (Boolean) autoBackupCheckIcon.getTag();
                // A missing tag is treated as unchecked, so the first click turns it on.
                if (checkedTag == null) {
                    checkedTag = new Boolean(false);
                }
                autoBackupCheckIcon.setTag(new Boolean(!checkedTag));
                refreshAutoBackupIcon();
            }
        });

		showDesMailLayer = findViewById(R.id.show_des_mail_layer);
		showDesMailText = (AppCompatTextView) findViewById(R.id.show_des_mail);
        autoBackupIcon = findViewById(R.id.auto_backup_icon);
		showDeleteButton = (AppCompatButton) findViewById(R.id.show_delete_btn);
		deleteButton = (AppCompatButton) findViewById(R.id.delete_btn);

		// Created once and reused by showProgress for every test.
		progressDialog = new ProgressDialog(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.lhg_bakcup_to_email);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		setSupportActionBar(toolbar);

		bindListeners();

		// Only fields are set here. The panels are drawn by the updateView in onResume, which
		// follows onCreate.
		readIntentArgs();

	}//onCreate end

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops results already queued, and lets go of the activity so that results posted later
		// are dropped too; handleResult does not run on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		handler.activityRef.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first so that getIntent in readIntentArgs sees the new extras. The
		// onResume that follows redraws with them.
		setIntent(intent);
		readIntentArgs();
		super.onNewIntent(intent);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar back arrow closes the screen.
				finish();
				break;
			default:
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return to the foreground, so database changes made elsewhere, such as
		// the auto-backup state, show up.
		updateView(type, desMail);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}


}
