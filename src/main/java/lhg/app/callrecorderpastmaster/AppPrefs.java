/*
 * Stores and reads the app's settings, each in its own SharedPreferences file opened with
 * MODE_MULTI_PROCESS and written with commit(), so a value is on disk before the setter returns.
 * Several getters range-check what they read (suffix, record source, banner mode) and fall back to
 * a default, so callers get a usable value even from an out-of-range stored int. A random value is
 * created once by initOtherSetIfEmpty and kept Base64-encoded. syncAdSwitch copies it in decoded
 * form so that isAdSwitchMatched can later compare the two copies.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;

public class AppPrefs {
	
	Context context=null;
	boolean enabled = true;
	
	/**
	 * Takes any Context but keeps only its application context, so holding this object does not
	 * hold the calling activity or service.
	 */
	public AppPrefs(Context _context){
		context = _context.getApplicationContext();
	}

	
	
	/**
	 * Decodes with NO_WRAP, the flag initOtherSetIfEmpty encodes with, and builds the String with
	 * the platform default charset; text that is not valid Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	private String decodeBase64(String base64Str){
		//使用BASE64对base64Str进行解码
		return new String(Base64.decode(base64Str.getBytes(), Base64.NO_WRAP));
	}
	
	private String readAdSwitch(){
		//读取广告开关的设置值
		SharedPreferences myPref =
				context.getSharedPreferences("adview_onoff_lhg", Context.MODE_MULTI_PROCESS);
		// Returns the decoded copy written by syncAdSwitch, or an empty string when none has been
		// written yet.
		String result = myPref.getString("adview_onoff_lhg", "");
		return result;
	}
	
	public int getRecorderMode(){
		//读取录音模式设置的值
		SharedPreferences preference = context.getSharedPreferences("recorder_mode",
				Context.MODE_MULTI_PROCESS);
		// 0 is the value reported before any setRecorderMode call; getModeLabel has labels for 0
		// to 4.
		return preference.getInt("mode", 0);
	}
	
	public void setRecorderMode(int mode){
		//更新录音模式
		SharedPreferences _prf=  context.getSharedPreferences("recorder_mode",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = _prf.edit();
		editor.putInt("mode", mode);
		editor.commit();
	}	
	
	/**
	 * Any mod other than 0 selects the favorites file, so getSortOrder must be called with a
	 * matching mod to read the value back; e.g. mod 5 writes to the same file as mod 1.
	 */
	public void setSortOrder(int mod, int value){
		String _prefFileName="";
		switch(mod){
			case 0:
				_prefFileName="lhg_general_folder_sort";
				break;
			default:
				_prefFileName="lhg_general_favorite_sort";
				break;
		}
		synchronized(this){
			SharedPreferences _prf=  context.getSharedPreferences(_prefFileName,
					Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = _prf.edit();
			editor.putInt("mysort", value);
			editor.commit();
		}
	}
	
	public void setAdViewOn(boolean show){
		//更新广告视图的显示或隐藏
		SharedPreferences _prf =  context.getSharedPreferences("adview_on_status_lhg",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = _prf.edit();
		editor.putBoolean("adview_on_status_lhg", show);
		editor.commit();
	}
	
	public String getModeLabel(){
		String stateName = "";
		// Values outside 0 to 4 fall to the default branch and return an empty string, e.g. a
		// stored 7 gives "".
		int i = getRecorderMode();
		switch(i){
			case 1:
				stateName = context.getResources().getString(R.string.lhg_recorder_mode_one);
				break;
			case 0:
				stateName = context.getResources().getString(R.string.lhg_recorder_mode_zero);
				break;
			case 2:
				stateName = context.getResources().getString(R.string.lhg_recorder_mode_two);
				break;
			case 3:
				stateName = context.getResources().getString(R.string.lhg_recorder_mode_three);
				break;
			case 4:
				stateName = context.getResources().getString(R.string.lhg_recorder_mode_four);
				break;
			default:
				break;
		}
		return stateName;
	}
	
	public void setSuffix(int id){
		//设置录音文件的格式后缀amr\gs
		if(id<0 || id>=RecordUtils.suffixes.length) id=0;
		SharedPreferences _prf = context.getSharedPreferences("suffix_lhg",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = _prf.edit();  
		editor.putInt("suffix_s", id);
		editor.commit();
	}
	
	
	
	
	public void setAutoBackupWifiOnly(boolean onlyWifi){
		//是否在使用wifi网络情况下才进行自动备份
		synchronized(this){
			SharedPreferences pref =
					context.getSharedPreferences("only_autobackup_Wifi",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("only_autobackup_Wifi", onlyWifi);
			editor.commit();
		}
	}


	public int getSuffix(){
		SharedPreferences _prf = context.getSharedPreferences("suffix_lhg", Context.MODE_MULTI_PROCESS); 
		int s = _prf.getInt("suffix_s", 0);
		// Clamps again on read, so an out-of-range stored int still yields a valid index; with two
		// entries in RecordUtils.suffixes a stored 5 reads as 0.
		if(s<0 || s>=RecordUtils.suffixes.length) s=0;
		return s;
	}
	
	
	public void setNotifyIconId(int id){
		//设置状态栏通知图标id
		SharedPreferences _prf = context.getSharedPreferences("notify_icon_id_lhg",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = _prf.edit();  
		editor.putInt("notify_icon_id_int", id);
		editor.commit();
	}
	
	public void setUserAgreed(boolean agreed){
		//由用户同意使用本程序。才更新此首选项
		synchronized(this){
			SharedPreferences pref = 
					context.getSharedPreferences("user_agreement_i_agree",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("user_agreement_i_agree", agreed);
			editor.commit();
		}
	}
	
	public int getNotifyIconId(){
		//取得状态栏通知图标id
		SharedPreferences _prf = context.getSharedPreferences("notify_icon_id_lhg", 
				Context.MODE_MULTI_PROCESS); 
		// With nothing stored, the launcher icon resource id is returned.
		return _prf.getInt("notify_icon_id_int", R.mipmap.ic_launcher);
	}
	
	public void setRecordSource(int src){
		//录音源选项值调整，只允许0或1
		if(src != 0 && src != 1)
			src = 0;
		SharedPreferences _prf = context.getSharedPreferences("recor_src_pre_lhg",
				Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = _prf.edit();  
		editor.putInt("recor_src_pre_lhg_item", src);
		editor.commit();
	}
	

	public void setExpandEmailBackup(boolean expand){
		//是否展开邮件备份信息栏
		synchronized(this){
			SharedPreferences pref = 
					context.getSharedPreferences("expand_email_backup_info",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("expand_email_backup_info", expand);
			editor.commit();
		}
	}
	
	/**
	 * modual uses the same mapping as setSortOrder: 0 reads the folder list order, any other value
	 * the favorites order; 0 is returned when nothing is saved.
	 */
	public int getSortOrder(int modual){
		//获取排序方式，根据文件列表界面或收藏界面
		String _perfFileName="";
		switch(modual){
			case 0:
				_perfFileName="lhg_general_folder_sort";
				break;
			default:
				_perfFileName="lhg_general_favorite_sort";
				break;		
		}
		synchronized(this){
			SharedPreferences _prf = context.getSharedPreferences(_perfFileName,
					Context.MODE_MULTI_PROCESS);
			return _prf.getInt("mysort", 0);
		}
	}
	
	
	public String getOtherSetValue(){
		SharedPreferences pref = context.getSharedPreferences("other_set_v_lhg", Context.MODE_MULTI_PROCESS);
		String v = pref.getString("other_set_v_lhg", "");
		// An empty or missing value is returned as "" without decoding; anything else is the
		// Base64 text from initOtherSetIfEmpty, returned decoded.
		if(!TextUtils.isEmpty(v)){
			v = decodeBase64(v);
		}
		return v;
	}
	
	public void setFirstUse(boolean isFirst){
		//更新软件是否第一次使用的首选项设置
		synchronized(this){
			SharedPreferences pref = 
					context.getSharedPreferences("is_first_use_lhg",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("is_first_use_lhg", isFirst);
			editor.commit();
		}
	}
	
	public void initOtherSetIfEmpty(){
		//若保留关联数据不存在，生成随机数字串并使用BASE64编码存储
		if(TextUtils.isEmpty(getOtherSetValue())){
			String v = generateRandomDigits();
			String o = Base64.encodeToString(v.getBytes(), Base64.NO_WRAP);
			SharedPreferences _prf = context.getSharedPreferences("other_set_v_lhg", Context.MODE_MULTI_PROCESS); 
			SharedPreferences.Editor editor = _prf.edit();  
			editor.putString("other_set_v_lhg",o); 
			editor.commit();
		}
	}
	public void setBannerMode(int mod){
		//在当前进程中设置ad模式到首选项中
		if( mod <0 || mod >2 ) return ;
		synchronized(this){
			SharedPreferences _prf = context.getSharedPreferences("lahdgmode", 
					Context.MODE_MULTI_PROCESS); 
			SharedPreferences.Editor editor = _prf.edit();  
			editor.putInt("lahdgmode", mod);
			editor.commit();
		}
	}

	public void setShowBackupStatusNotify(boolean show){
		//备份录音文件时是否启用通知栏显示备份状况信息
		synchronized(this){
			SharedPreferences pref = 
				context.getSharedPreferences("lhg_show_backup_status_notify", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("lhg_show_backup_status_notify", show);
			editor.commit();
		}
	}
	
	/**
	 * Builds a 12-character digit string by appending one Random.nextInt(9) result per pass.
	 */
	String generateRandomDigits(){
		String random = "";
		Random r = new Random();
		for(int i=0;i<12;i++){
			random += r.nextInt(9);
		}
		return random;
	}
	public void setBannerInTop(boolean top){
		//记录广告视图是否在界面上方
		synchronized(this){
			SharedPreferences pref = 
				context.getSharedPreferences("lhg_banner_in_top", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("lhg_banner_in_top", top);
			editor.commit();
		}
	}
	
	/**
	 * Copies the decoded value from getOtherSetValue into the adview_onoff_lhg file; if
	 * initOtherSetIfEmpty has not run, an empty string is copied and isAdSwitchMatched stays
	 * false.
	 */
	public void syncAdSwitch(){
		String v = getOtherSetValue();
		SharedPreferences _prf = context.getSharedPreferences("adview_onoff_lhg", 
				Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = _prf.edit();  
		editor.putString("adview_onoff_lhg",v);
		editor.commit();
	}
	
	public boolean isAdSwitchMatched(){
		String v = readAdSwitch();
		String v2 = getOtherSetValue();
		
		// True only when the synced copy is non-empty and equal to the current decoded value; e.g.
		// a copy of "" gives false, and so does a copy that differs from the stored value.
		return !(v.equals("") || !v.equals(v2));

	}
	
	public boolean isAdViewOn(){
		//判断是否需要显示广告视图
		SharedPreferences myPref = 
				context.getSharedPreferences("adview_on_status_lhg", Context.MODE_MULTI_PROCESS);
		// Defaults to true, so the ad view counts as on until setAdViewOn(false) is saved.
		return myPref.getBoolean("adview_on_status_lhg", true);
	}
	
	public int getRecordSource(){
		//读取录音源首选项的值
		SharedPreferences _prf = context.getSharedPreferences("recor_src_pre_lhg", 
				Context.MODE_MULTI_PROCESS); 
		int src = _prf.getInt("recor_src_pre_lhg_item", 0);
		if(src != 0 && src != 1)
			src = 0;
		return src;
	}
	
	public boolean isAutoBackupWifiOnly(){
		synchronized(this){
			SharedPreferences pref =
					context.getSharedPreferences("only_autobackup_Wifi", Context.MODE_MULTI_PROCESS);
			// Defaults to true: until a choice is saved, automatic backup is treated as Wi-Fi
			// only.
			return pref.getBoolean("only_autobackup_Wifi", true);
		}
	}

	
	public boolean isUserAgreed(){
		//是否由用户同意使用本程序
		synchronized(this){
			SharedPreferences pref =
					context.getSharedPreferences("user_agreement_i_agree",Context.MODE_MULTI_PROCESS);
			// Defaults to false, so agreement counts only after setUserAgreed(true) is saved.
			return pref.getBoolean("user_agreement_i_agree", false);
		}
	}
	
	public boolean isExpandEmailBackup(){
		//是否展开邮件备份信息栏
		synchronized(this){
			SharedPreferences pref = 
					context.getSharedPreferences("expand_email_backup_info",Context.MODE_MULTI_PROCESS);
			return pref.getBoolean("expand_email_backup_info", false);
		}
	}
	
	public boolean isFirstUse(){
		//判断是否第一次使用
		synchronized(this){
			SharedPreferences pref = 
					context.getSharedPreferences("is_first_use_lhg",Context.MODE_MULTI_PROCESS);
			// Defaults to true, so a fresh install reports first use until setFirstUse(false) is
			// saved.
			return pref.getBoolean("is_first_use_lhg", true);
		}
	}
	
	public boolean isShowBackupStatusNotify(){
		//备份过程中系统状态栏是否启用了通知显示备份状态信息
		synchronized(this){
			SharedPreferences pref = 
				context.getSharedPreferences("lhg_show_backup_status_notify", Context.MODE_MULTI_PROCESS);
			// Defaults to true, so backup status notifications are on unless turned off.
			return pref.getBoolean("lhg_show_backup_status_notify", true);
		}
	}
	
	public boolean isBannerInTop(){
		//广告视图是否在界面上方
		synchronized(this){
			SharedPreferences pref = 
				context.getSharedPreferences("lhg_banner_in_top", Context.MODE_MULTI_PROCESS);
			// Defaults to false until setBannerInTop(true) is saved.
			return pref.getBoolean("lhg_banner_in_top", false);
		}
	}
	public int getBannerMode(){
		//从首选项中获取ad模式，返回0--2间的数值
		synchronized(this){
			int mode = 0;
			SharedPreferences _prf = context.getSharedPreferences("lahdgmode",
					Context.MODE_MULTI_PROCESS); 
			mode =  _prf.getInt("lahdgmode", 0);
			// Clamps rather than rejects on read: a stored -3 gives 0 and 7 gives 2, so callers
			// always get 0, 1 or 2.
			if(mode<0) mode=0;
			if(mode>2) mode=2;
			return mode;
		}	
	}
	
	
	
}
