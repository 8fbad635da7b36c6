/*
 * Fetches a banner mode number from a server on a background thread and saves it through AppPrefs
 * when it differs from the stored one. checkBanner keeps at most one fetch thread per controller.
 * The thread holds its controller only weakly and drops any failure silently.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BannerController {

	String tag = "crpm";
	BannerFetcher fetchThread = null;
	boolean enabled = true;
	Context context;//context就是service或activity实例，全局相关参数getSharePreference会用到
	BannerController(Context ctx){
		context = ctx;
	}
	public void checkBanner(){
		//若获取线程不存在或已结束，则启动新线程获取banner启用与禁用状态
		if(fetchThread != null){
			if( !fetchThread.isAlive() ){
				fetchThread = null;
			}
		}
		if(fetchThread == null ){
			fetchThread = new BannerFetcher(this);
			fetchThread.startFetching();
		}
	}
	
	public void applyBannerMode(int mode){
		//新模式与当前模式相同不做处理，不同则更新首选项设置中的当前模式值
		if(mode!=getBannerMode()){
			AppPrefs prefs = new AppPrefs(context);
			prefs.setBannerMode(mode);
        }
	}
	public int getBannerMode(){
		AppPrefs prefs = new AppPrefs(context);
		return prefs.getBannerMode();
	}	
	
	public static class BannerFetcher extends Thread{
		WeakReference<BannerController> owner = null;
		public BannerFetcher(BannerController _owner){
			owner = new WeakReference<BannerController>(_owner);
		}
		public void startFetching(){
			start();
		}
		@Override
    	public void run(){
			try{
				HttpRequester requestor = new HttpRequester();
				String url = "http://appzone.example/mAd/banner.php";
				Map<String,Object>  response = requestor.getGetStringFromHttpConn(url, null,null);
				Integer code = (Integer) response.get("code");
				if( (null != code) && (code==200) ){
					
					String result = (String) response.get("res");
					if(!TextUtils.isEmpty(result)){
						// Non-numeric text makes parseInt throw, which the catch below swallows,
						// so the stored mode stays as it was.
						int mode = Integer.parseInt(result.trim());
						if(owner!=null && owner.get()!=null ) {
							//将请求http获取得到的mode数值作为参量交给owner进行后续的处理
							owner.get().applyBannerMode(mode);
						}
					}
				}
			}catch(Exception e){}
			
		}
	}
	
}
