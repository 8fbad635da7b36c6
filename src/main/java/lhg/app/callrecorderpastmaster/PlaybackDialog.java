/*
 * Dialog that plays a call recording or a URL with MediaPlayer, showing caller details, a seek
 * bar, elapsed and total time, and buttons to dial the caller, pause or resume, and exit. onCreate
 * picks the source from mode, prepares the player asynchronously and starts it once it is
 * prepared. While the dialog shows, a timer posts to progressHandler, which updates the bar and
 * time text on the handler's thread. A broadcast receiver registered in onCreate cancels the
 * dialog on an outgoing call or a ringing phone; the cancel listener unregisters it and releases
 * the player.
 */
package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lhg.lib.my.global.GlobalFun;

public class PlaybackDialog extends Dialog {
	private TextView messageView = null;
	private TextView progressText = null;
	private SeekBar progressBar = null;
	private Button callButton = null;
	private Button exitButton = null;
	private Button pauseButton = null;

	/**
	 * Holds the constructor's fileName argument. The fileName field below is a separate directory
	 * that is used only in mode 2.
	 */
	private String recordKey = "";
	private String fileName = "";
	private String url = "";
	private Timer timer = null;
	private MediaPlayer player = null;
	/**
	 * Chooses the source in onCreate: modes 0 and 1 play recordKey as a path, mode 2 plays
	 * fileName + "/" + recordKey, and mode 3 plays url. Mode 3 also changes the status and error
	 * texts.
	 */
	private int mode = 0;
	public String getFileName() {
		return fileName;
	}

	Context context;
	public void setMessage(String msg) {
		if (messageView != null) {
			messageView.setText(msg);
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The directory has to be set before the dialog is first shown, because onCreate reads it
	 * once.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public PlaybackDialog(Context context, String fileName,int mode) {
		super(context);
		this.context = context;

		this.recordKey = fileName;
		this.mode = mode;

		setCanceledOnTouchOutside(false);
	}

	/**
	 * An outgoing call always cancels the dialog; a phone state change cancels it only while the
	 * phone is ringing. Off-hook and idle states leave the dialog open.
	 */
	BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isIncomingCallRinging = false;
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// receives an intent w/ the action NEW_OUTGOING_CALL when a new
				// outgoing call is placed, no matter which app placed the call
				isIncomingCallRinging = true;
			} else {
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (mTelephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					isIncomingCallRinging = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				default:
					break;
				}
			}

			if (isIncomingCallRinging) {
				cancel();
			}
		}
	};

	void registerCallReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		getContext().registerReceiver(callReceiver, filter);
	}

	void log(String str) {
	}

	boolean callActive = false;

	/**
	 * Must pair with one registerCallReceiver; Android throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	void unregisterCallReceiver() {
		getContext().unregisterReceiver(callReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_seekbar_dialog_lhg);

		messageView = (TextView) findViewById(R.id.message);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		callButton = (Button) findViewById(R.id.call_btn);
		exitButton = (Button) findViewById(R.id.exit_btn);
		pauseButton = (Button) findViewById(R.id.pause_btn);
		// Stays hidden unless a source is set up below.
		pauseButton.setVisibility(View.GONE);
		registerCallReceiver();

		String playFile = "";
		try {
			RecordFileHelper helper = new RecordFileHelper(context);

			// If mode is 2 and fileName is empty, or mode is outside 0 to 3, playFile stays empty
			// and no player is created.
			if (mode == 0) {
				playFile = recordKey;
			} else if (mode == 1) {
				playFile = recordKey;
				
			} else if (mode == 2) {
				if (TextUtils.isEmpty(getFileName()) == false) {
					playFile = getFileName() +"/"+ recordKey;
				}
			} else if (mode == 3) {
				playFile = getUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
			playFile = "";
		}

		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Playback is paused before dialing the number parsed from recordKey; errors
					// in either step are ignored.
					if (player != null && player.isPlaying()) {
						player.pause();
						pauseButton
								.setBackgroundResource(R.drawable.ic_play_btn_36dp);
						log("pause_lhg onclick");
					}
				} catch (Exception e) {
				}
				try {
					if (!TextUtils.isEmpty(recordKey)) {
						Map<String, String> parts = RecordUtils
								.parseFileName(context, recordKey);

						String number = "";
						if (parts != null) {
							number = parts.get("number");
						}
						if (!TextUtils.isEmpty(number)) {
							GlobalFun.dialTel(context, number);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		// Installed before the early returns below, so their cancel() calls still unregister the
		// receiver and release the player.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unregisterCallReceiver();

				if (player != null) {
					try {
						if (player.isPlaying())
							player.stop();
					} catch (Exception e) {
					}

					try {
						player.release();
					} catch (Exception e) {
					}

					player = null;
				}
			}
		});

		// Without a source the dialog still shows, but the timer task and the handler do nothing
		// while player is null.
		if (playFile.equals("")) {
			player = null;
		} else {

			player = new MediaPlayer();
			try {
				player.setDataSource(playFile);
			} catch (Exception e) {
				setMessage("播放失败");
				cancel();
				return;
			}
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					String title = (mode == 3?"请求网络失败":"播放失败");
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(title);
					dialog.setNegativeButton("我知道了", null);
					dialog.setCancelable(true);
					dialog.show();
					// Returning false makes MediaPlayer call the completion listener afterwards,
					// and that listener is empty.
					return false;
				}

			});

			if (mode == 3) {
				progressText.setText("正在请求网络...");
			} else {
				progressText.setText("加载中...");
			}

			try {
				player.prepareAsync();
			} catch (Exception e1) {
				e1.printStackTrace();
				setMessage("播放失败..");
				cancel();
				return;
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					// The seek bar counts whole seconds: a duration of 95,400 ms gives a max of
					// 95. Dragging has no effect until this listener is attached after prepare.
					progressBar.setMax(player.getDuration() / 1000);
					
					progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser) {
								if (player != null) {
									// Jumps one second past the selected mark, for example
									// progress 30 seeks to 31,000 ms. The handler message then
									// refreshes the bar and text at once.
									player.seekTo((progress + 1) * 1000);
									progressHandler.sendEmptyMessage(0);
								}
							}
						}
					});

					player.start();
				}
			});

			Map<String, String> parts = RecordUtils.parseFileName(context,
					recordKey);
			String name = parts.get("name");
			String number = parts.get("number");

			String msg = "";
			// When the parsed name is "NULL", the title stays empty.
			if (!name.equals("NULL")) {
				msg += name;
			}
			if (!name.equals("NULL")) {
				msg += "(" + number + ")";
			}
			setTitle(msg);

			// The message shows the time on the first line and the direction on the second. If the
			// direction is "NULL", the message becomes only recordKey.
			msg = parts.get("time");
			msg += "\n";
			String inout = parts.get("inout");
			if (!inout.equals("NULL")) {
				msg += inout;
			} else {
				msg = recordKey + "\n";
			}

			if (mode == 3) {
				msg = context.getString(R.string.play_online_lhg)+"\n"+msg;
			}
			setMessage(msg);

			pauseButton.setVisibility(View.VISIBLE);
			// Toggles playback and swaps the button icon to match the new state.
			pauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					log("mPauseButton onclick");
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();
							Button btn = (Button) v;
							btn.setBackgroundResource(R.drawable.ic_play_btn_36dp);
							log("pause_lhg onclick");
						} else {
							player.start();
							Button btn = (Button) v;
							btn.setBackgroundResource(R.drawable.ic_pause_36dp);
							log("start_lhg onclick");
						}
					}
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		}
	}

	/**
	 * Polls progress every 200 ms after a 1 s delay while the dialog shows: each showing starts a
	 * timer and closing it by any path (cancel or dismiss) ends the timer and its thread. The task
	 * runs on the timer thread, so view updates go through progressHandler.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				progressTask.run();
			}
		}, 1000L, 200L);
	}

	@Override
	protected void onStop() {
		super.onStop();
		timer.cancel();
	}

	/**
	 * Not scheduled on its own; the timer task in onStart calls its run. It posts a message only
	 * while the player is playing.
	 */
	TimerTask progressTask = new TimerTask() {

		@Override
		public void run() {
			if (player != null) {
				try {
					if (player.isPlaying()) {
						if (progressBar == null)
							return;
						progressHandler.sendEmptyMessage(0);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					log("in TimerTask error:" + e.toString());
				}

			}
		}
	};

	/**
	 * Created with the dialog, so messages are handled on the thread that built it, which is where
	 * the views are updated.
	 */
	ProgressHandler progressHandler = new ProgressHandler();

	class ProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (player != null) {
				try {
					int currentPosition = player.getCurrentPosition();
					int totalDuration = player.getDuration();

					if (totalDuration > 0) {
						// Maps the position onto the seconds scale: with max 95, position 47,700
						// of 95,400 ms gives progress 47, and the text reads secToHMS(47) /
						// secToHMS(95).
						int progress = (int) (progressBar.getMax() * ((float) currentPosition / (float) totalDuration));
						progressBar.setProgress(progress);
						progressText.setText(RecordFileHelper
								.secToHMS(currentPosition / 1000)
								+ " / "
								+ RecordFileHelper.secToHMS(totalDuration / 1000));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
