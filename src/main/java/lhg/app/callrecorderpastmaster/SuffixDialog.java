/*
 * Shows a choice between the two recording file suffixes, preselected from the saved setting.
 * Picking the other suffix saves it, renames the existing recordings through RecordUtils, passes
 * the new id to the registered listener, and closes the dialog. Picking the current suffix only
 * closes it.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * <P>编辑录音文件后缀名的弹出对话框类</P>
 *
 */
public class SuffixDialog extends Dialog {
	/**
	 * <P>当录音文件后缀格式信息设置项发生变化时，通知订阅的组件执行对应操作的接口</P>
	 *
	 */
	public interface OnSuffixChangedListener{
		public void onSuffixChanged(int suffix_id);
	}
	RadioGroup suffixGroup = null;
	RadioButton btnGS = null;
	RadioButton btnAMR = null;
	OnSuffixChangedListener listener = null;
	boolean enabled = true;
	public SuffixDialog(Context context) {
		super(context);
		setContentView(R.layout.lhg_modify_suffix_dialog);
		suffixGroup = (RadioGroup) findViewById(R.id.lhg_radio_group);
		btnGS = (RadioButton) findViewById(R.id.lhg_gs_radiobtn);
		btnAMR = (RadioButton) findViewById(R.id.amr_gs_radiobtn);
		AppPrefs appPrefs = new AppPrefs(getContext());
		int s = appPrefs.getSuffix();
		// Index 0 maps to btnGS and 1 to btnAMR; the default case also selects btnGS, matching the
		// 0 fallback in getSuffix.
		switch(s){
			
			default:
			case 0:
				btnGS.setChecked(true);
				btnAMR.setChecked(false);
				break;
			case 1:
				btnGS.setChecked(false);
				btnAMR.setChecked(true);
				break;
		}

		btnGS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppPrefs _prefs=new AppPrefs(getContext());
				int original_suffixIndex = _prefs.getSuffix();
				// Renaming runs only on a real change, so tapping the already saved suffix leaves
				// the files alone.
				if(original_suffixIndex != 0){
					_prefs.setSuffix(0);
					// The listener gets the suffix read back from AppPrefs, which is the value
					// actually stored after the range check in setSuffix.
					if(listener!=null)
					listener.onSuffixChanged(_prefs.getSuffix());
					RecordUtils.renameAllRecordFiles(getContext());
				}
				cancel();
				
			}
		});
		//点击选择amr录音文件后缀 类似上面
		btnAMR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppPrefs _prefs=new AppPrefs(getContext());
				int original_suffixIndex = _prefs.getSuffix();
				if(original_suffixIndex != 1){
					_prefs.setSuffix(1);
					RecordUtils.renameAllRecordFiles(getContext());
					if(listener!=null)
					listener.onSuffixChanged(_prefs.getSuffix());
				}
				cancel();
			}
		});

	}
	/**
	 * <P>
	 * 	订阅录音文件后缀格式信息设置项被变化通知的方法，包含一个<code>onSuffixChanged(int suffix_id)</code>的接口
	 * </P>
	 * @see OnSuffixChangedListener
	 * @param lsn——实现<code>OnSuffixChangedListener</code>接口的监听器
	 */
	public void setListener(OnSuffixChangedListener lsn){
		// A null argument is ignored, so a listener once set cannot be cleared here.
		if(lsn==null) return;
		listener = lsn;
	}
	
}
