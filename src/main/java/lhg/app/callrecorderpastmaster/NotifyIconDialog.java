/*
 * Dialog that lets the user pick a notification icon from six views. Each view's click handler
 * passes its resource id to selectIcon, which saves the id in AppPrefs, calls
 * CallRecorderService.start with an empty intent and cancels the dialog. The views are looked up
 * in the constructor after setContentView, because before that findViewById would return null.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class NotifyIconDialog extends Dialog {
	Context context;
	View iconZeroView = null;
	View iconAView = null;
	View iconBView = null;
	View iconCView = null;
	View iconDView = null;
	View iconEView = null;
	

	boolean dismissible = true;

	public NotifyIconDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.notify_icon_sel_dialog_lay_lhg);

		setTitle(R.string.notify_icon_select_dialog_lay_lhg_tile);
		setCancelable(true);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		iconZeroView = findViewById(R.id.notify_zero);
		iconZeroView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The launcher icon is offered as the first choice.
				selectIcon(R.mipmap.ic_launcher);
			}
		});
		
		iconAView = findViewById(R.id.notify_a);
		iconAView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIcon(R.drawable.lhg_notify_icon_a);
			}
		});

		iconBView = findViewById(R.id.notify_b);
		iconBView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIcon(R.drawable.lhg_notify_icon_b);
			}
		});

		iconCView = findViewById(R.id.notify_c);
		iconCView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIcon(R.drawable.lhg_notify_icon_c);
			}
		});

		iconDView = findViewById(R.id.notify_d);
		iconDView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIcon(R.drawable.lhg_notify_icon_d);
			}
		});

		iconEView = findViewById(R.id.notify_e);
		iconEView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIcon(R.drawable.lhg_notify_icon_e);
			}
		});

	}

	/**
	 * The id is saved before the service start call, and only then is the dialog cancelled, which
	 * also fires any cancel listener that has been set.
	 */
	void selectIcon(int id) {
		AppPrefs prefs = new AppPrefs(getContext());
		prefs.setNotifyIconId(id);
		Intent intent = new Intent();
		CallRecorderService.start(intent, getContext());

		cancel();
	}

}
