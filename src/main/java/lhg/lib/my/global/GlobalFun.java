/*
 * Static helpers for an Android app: launching system activities (dialer, share chooser, package
 * installer, browser, app relaunch), posting status-bar notifications, hashing files, random
 * sequences and drawable scaling. Plain and progress notifications draw generated ids from one
 * rolling counter in the 2000..2999 range. A progress notification is created by
 * showProgressNotificaction. Its result object carries the RemoteViews, id and Notification that
 * updateShowProgressNotificationProgress needs on each update and that clearMyNotification
 * releases. The file check hashes with getFileMD5, turns the digest into text with
 * bytesToHexString and compares it case-insensitively.
 */
package lhg.lib.my.global;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import lhg.lib.my.R;

public class GlobalFun
{
    /**
     * Log tag shared by the showLog of this class and of ImageTextViewLhg.
     */
    public static final String TAG="lhglib";
    /**
     * Global logging switch; a showLog call prints only when this and the calling class's own
     * SHOWTAG are both true.
     */
    public static boolean SHOW_TAG_ALL =false;
    /**
     * Per-class switch ANDed with SHOW_TAG_ALL in showLog.
     */
    private static boolean SHOWTAG=false;

    /**
     * SHOWNOTIFICATION_ID增加后的最大值
     */
    final static int SHOWNOTIFICATION_MAX=2999;

    /**
     * SHOWNOTIFICATION_ID开启后的值
     */
    final static int SHOWNOTIFICATION_MIN=2000;

    /**
     * 返回通知Id，增加并检测最大的时候复位
     * @return 通知id
     */
    public static int getNextShowNotificationId()
    {
        // Pre-increment, so the first id returned is 2001; after 2999 the counter wraps to 2000,
        // keeping generated ids within 2000..2999.
        SHOWNOTIFICATION_ID++;
        if(SHOWNOTIFICATION_ID>SHOWNOTIFICATION_MAX)
        {
            SHOWNOTIFICATION_ID=SHOWNOTIFICATION_MIN;
        }
        return SHOWNOTIFICATION_ID;
    }

    /**
     * showNotificaction开始将使用的id
     */
    static int SHOWNOTIFICATION_ID=SHOWNOTIFICATION_MIN;

    /**
     * 显示打印信息
     * @param msg 打印信息
     */
    public static void showLog(String msg) {
        if (SHOWTAG&&SHOW_TAG_ALL)
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * 关闭包名，并开启包名
     * @param cx 上下文
     */
    public static void restartApp(Context cx)
    {
        // Any failure, including a missing launch intent for the package, is swallowed, so the
        // caller gets no signal. CLEAR_TOP brings the launcher activity to the top of its task and
        // removes activities above it.
        try
        {
            Intent intent=cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cx.startActivity(intent);
        }
        catch(Exception e)
        {

        }
    }

    /**
     * 插入拨打电话
     * @param cx 上下文
     * @param tel 手机号
     */
    public static void dialTel(Context cx,String tel)
    {
        try
        {
            // ACTION_DIAL only fills the number into the dialer; the user still places the call.
            cx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 调用系统分享功能分享文件
     * @param cx 上下文
     * @param path_full 完整路径
     * @param dialog_title 分享对话框的标题
     * @return 是否成功
     */
    public static boolean shareFile(Context cx,String path_full,String dialog_title) {
        // Returns false without launching anything when the path is missing or is a directory.
        File mFile = new File(path_full);

        if(mFile.exists()&&mFile.isFile()) {
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // From Android 7.0 a file URI may not leave the app; the manifest's FileProvider
            // serves the file instead, with a read grant for the receiver.
            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT>=Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(cx,"lhg.my.fileProvider",mFile) : Uri.fromFile(mFile));
            // The read grant lets the receiving app open the content URI handed out on N and
            // later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The wildcard type lets any app that accepts ACTION_SEND with a stream appear in the
            // chooser.
            intent.setType("*/*");
            cx.startActivity(Intent.createChooser(intent,dialog_title));

            return true;
        }
        
        return false;
    }

    /**
     * 安装自己的app
     * @param cx 上下文
     * @param apk_path_full 完整路径
     */
    public static boolean installMyApk(Context cx,String apk_path_full)
    {
        try
        {
            GlobalFun.showLog("install my apk");
            GlobalFun.showLog("apk_path_full="+apk_path_full);
            File file=new File(apk_path_full);
            // Returns false when the file is absent or an exception is thrown.
            if(file != null&&file.exists()&&file.isFile())
            {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                {
                    // setFlags replaces all flags, so on N and later only the read grant is set
                    // and NEW_TASK is not; older versions get NEW_TASK instead. The authority must
                    // match a FileProvider in the manifest, otherwise getUriForFile throws and the
                    // method returns false.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri=FileProvider.getUriForFile(cx,"lhg.my.fileProvider",file);
                    intent.setDataAndType(uri,"application/vnd.android.package-archive");
                }
                else
                {
                    uri=Uri.fromFile(file);
                    intent.setDataAndType(uri,"application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                cx.startActivity(intent);
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 显示状态栏通知
     * @param cx Activity
     * @param small_icon_id small状态栏图标
     * @param ticker 提示
     * @param sub_text subtext提示
     * @param intent_cls 点击跳转
     * @param notification_id 更新id；-1为生成新id进行显示
     * @return 显示使用的通知id
     */
    @SuppressLint("NewApi")
    public static int showNotificaction(Context cx,int small_icon_id,String ticker,String sub_text,Class intent_cls,int notification_id)
    {
        //显示通知到状态栏
        Notification.Builder builder;
        Notification notification=null;
        NotificationManager manager=(NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent=null;
        // Without intent_cls the notification has no tap action. Request code 0 with no flags
        // means calls for the same class share one PendingIntent.
        if(intent_cls!=null)
        {
            Intent notificationIntent=new Intent(cx,intent_cls);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent=PendingIntent.getActivity(cx,0,notificationIntent,0);
        }
        // Below JELLY_BEAN, build() and setSubText are unavailable, so that branch drops the sub
        // text and uses getNotification.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
        {
            builder=new Notification.Builder(cx).setSmallIcon(small_icon_id).setLargeIcon(BitmapFactory.decodeResource(cx.getResources(),small_icon_id)).setTicker(ticker).setContentText(ticker).setSubText(sub_text).setContentIntent(contentIntent);
            notification=builder.build();
        }
        else
        {
            builder=new Notification.Builder(cx).setSmallIcon(small_icon_id).setLargeIcon(BitmapFactory.decodeResource(cx.getResources(),small_icon_id)).setTicker(ticker).setContentText(ticker).setContentIntent(contentIntent);
            notification=builder.getNotification();
        }
        // AUTO_CANCEL removes the notification when the user taps it.
        notification.flags|=Notification.FLAG_AUTO_CANCEL;
        notification.flags|=Notification.FLAG_SHOW_LIGHTS;
        int change_id;
        // -1 asks for a fresh id from the shared counter; any other value replaces the
        // notification already shown under that id.
        if(notification_id==-1)
        {
            change_id=getNextShowNotificationId();
        }
        else
        {
            change_id=notification_id;
        }
        manager.notify(change_id,notification);
        return change_id;
    }

    /**
     * 生成0~n互不相同的随机数列
     *
     * @param n 这次随机生成多少个数，是不是需要判断从0~n全部都到了
     * @return 随机数列
     */
    public static List<Integer> getDifRandomZeroToN(int n)
    {
        // Rejection sampling: each slot redraws from 0..n until it gets a value not yet stored in
        // the map, so the result is a permutation of 0..n with n+1 entries, e.g. n=2 may give
        // [2,0,1]. Values are stored as strings keyed by index, and containsValue scans them all,
        // so late slots need many redraws. A negative n skips the loop and returns an empty list.
        List<Integer> list=new ArrayList<>();
        HashMap map=new HashMap();

        Random random=new Random();
        for(int i=0;i<=n;i++)
        {
            int value;
            do
            {
                value=random.nextInt(n+1);
            }while(map.containsValue(""+value));

            map.put(""+i,""+value);
            list.add(new Integer(value));
        }

        return list;
    }

    /**
     * n个A~Z的随机字母
     */
    public static String getRandomAtoZ(int n)
    {
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<n;i++)
        {
            // nextInt(26) gives 0..25, offset from 'A' to reach 'A'..'Z'; n of zero or less gives
            // an empty string.
            sb.append((char)('A'+random.nextInt(26)));
        }
        return sb.toString();
    }

    /**
     * 判断某个app是否安装
     * @param cx Activity实例
     */
    public static boolean isAppInstalled(Context cx,String packageName)
    {
        PackageInfo packageInfo=null;
        try
        {
            // getPackageInfo throws NameNotFoundException for an absent package; catching it
            // leaves packageInfo null, which reports not installed.
            packageInfo=cx.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
        }
        catch(Exception e)
        {
        }
        return packageInfo!=null;
    }

    //查询网络状态，结果不参与判断，总是返回true
    public static boolean isNetworkConnected(Context context)
    {
        ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return true;
    }

    /**
     * 判断当前网络是否为WIFI
     */
    public static boolean isNetworkInWIFI(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which reads as not on
        // WiFi; a connected mobile network also gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo !=null && networkInfo.isConnected()
                && networkInfo.getType() ==ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it; there is no try, so if no activity
     * matches, ActivityNotFoundException from startActivity reaches the caller.
     */
    public static void linkUrlByWebBrowser(Context mCx,String url)
    {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mCx.startActivity(intent);
    }

    /**
     * 去掉界面的输入键盘
     * @param mCx 上下文
     * @param mInputView 输入窗口
     */
    public static void hideSoftInputFromWindow(Context mCx,View mInputView)
    {
        try{
            InputMethodManager im=((InputMethodManager)mCx.getSystemService(Context.INPUT_METHOD_SERVICE));
            // The view's window token picks the window whose keyboard is hidden; flag 0 hides it
            // even if it was shown explicitly.
            im.hideSoftInputFromWindow(mInputView.getWindowToken(),0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 验证本地文件的MD5值
     * @param local_file_path_full 本地文件完整路径
     * @param server_file_md5 获取的文件md5值
     * @return true成功，false失败
     */
    public static boolean checkFileMD5(String local_file_path_full,String server_file_md5)
    {
        // An empty expected hash or path, or an unreadable file, all yield false; case is ignored
        // because bytesToHexString produces lowercase hex.
        if(!TextUtils.isEmpty(server_file_md5)&&!TextUtils.isEmpty(local_file_path_full))
        {
            String local_md5=getFileMD5(local_file_path_full);
            if(!TextUtils.isEmpty(local_md5))
            {
                GlobalFun.showLog("get fileMd5="+local_md5);

                if(local_md5.equalsIgnoreCase(server_file_md5))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取文件MD5
     * @param file_url 文件全路径
     * @return 返回md5字符串
     */
    public static String getFileMD5(String file_url) {
        String md5_value =null;
        File file =null;

        try{
            file =new File(file_url);
        }
        catch(Exception e)
        {
            file =null;
        }

        // Null is returned when the path is not a regular file or any read error occurs.
        if(file !=null&&file.isFile()) {
            MessageDigest digest =null;
            FileInputStream in =null;
            byte buffer[] =new byte[1024];
            int len;

            try {
                digest =MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Reads 1 KB at a time and feeds only the bytes actually read into the digest, so
                // a short final chunk is hashed correctly.
                while((len = in.read(buffer, 0, 1024)) !=-1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch(Exception e) {
                e.printStackTrace();
                if(in !=null) {
                    try {
                        in.close();
                    } catch(IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return md5_value;
            }
            // MD5 yields 16 bytes, so the result is 32 lowercase hex characters.
            md5_value=bytesToHexString(digest.digest());
        }

        return md5_value;
    }

    /** 
     * 把byte[]数组转换成16进制的字符串 
     * @param src 输入的byte[]
     * @return java字符串
     */  
    public static String bytesToHexString(byte[] src) {  
        StringBuilder stringBuilder =new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if(src ==null ||src.length <=0)
        {
            return null;
        }
        int i =0;
        while(i<src.length)
        {
            // Masking turns a signed byte into 0..255: byte -1 becomes 255, written "ff"; byte 10
            // becomes "a" and gets a leading zero as "0a", keeping two characters per byte.
            int v =src[i] &0xFF;
            String hv =Integer.toHexString(v);
            if(hv.length() <2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            i++;
        }  
        return stringBuilder.toString();
    }

    /**
     * 保留完成下载的显示
     */
    public static class MyShowNotificactionResult
    {
        /**
         * -1 marks no live notification; clearMyNotification checks it and restores it after
         * cancelling.
         */
        private RemoteViews mRemoteViews=null;
        private int mNotifyId=-1;
        private Notification mNotification=null;

        public MyShowNotificactionResult(RemoteViews remote_views,int notify_id,Notification notification)
        {
            mRemoteViews=remote_views;
            mNotifyId=notify_id;
            mNotification=notification;
        }

        public RemoteViews getRemoteViews()
        {
            return mRemoteViews;
        }

        public int getNotifyId()
        {
            return mNotifyId;
        }

        public Notification getNotification()
        {
            return mNotification;
        }

        /**
         * 清除通知
         * @param cx Context
         */
        public void clearMyNotification(Context cx)
        {
            // After the first clear the id is -1, so repeat calls do nothing.
            if(getNotifyId()!=-1)
            {
                GlobalFun.showLog("clearMyNotification manager begin");
                NotificationManager manager=(NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
                GlobalFun.showLog("clearMyNotification manager end");

                GlobalFun.showLog("clearMyNotification cancel begin");
                manager.cancel(mNotifyId);
                GlobalFun.showLog("clearMyNotification cancel end");

                mNotifyId=-1;
                mRemoteViews=null;
                mNotification=null;
            }
        }
    }

    /**
     * 显示can操作的通知
     * @param cx 上下文
     * @param small_icon_path 需要显示的app的icon路径
     * @param small_icon_resource 需要显示的app的icon的资源文件；-1为使用默认下载图标
     * @param intent_cls 点击跳转
     * @param notification_id 更新id；-1为生成新id进行显示
     * @param btn_click 取消的点击事件,null为没有事件拦截
     * @param btn_click_cls_type 取消的点击事件的拦截操作表示： 0为服务;1为activity
     * @return 通知的显示结果
     */
    @SuppressLint("NewApi")
    public static MyShowNotificactionResult showProgressNotificaction(Context cx,String small_icon_path,int small_icon_resource,Class intent_cls, int notification_id,Intent btn_click,int btn_click_cls_type)
    {
        int notifyId;
        // The id is chosen first because the cancel button's PendingIntent uses it as its request
        // code.
        if(notification_id==-1)
        {
            notifyId=GlobalFun.getNextShowNotificationId();
        }
        else
        {
            notifyId=notification_id;
        }

        //显示通知到状态栏
        Notification.Builder builder;
        Notification notification=null;
        NotificationManager manager=(NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent=null;
        if(intent_cls!=null)
        {
            Intent notificationIntent=new Intent(cx,intent_cls);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent=PendingIntent.getActivity(cx,0,notificationIntent,0);
        }

        int iconId=small_icon_resource;
        if(iconId==-1)
        {
            iconId=R.drawable.ic_file_download_24dp;
        }

        RemoteViews ret_rv=null;
        try
        {
            // Progress bar with max 100 starting at 0; updateShowProgressNotificationProgress
            // later sets values on the same scale.
            ret_rv=new RemoteViews(cx.getPackageName(),R.layout.lhg_lib_show_progress_notificaction_lay);
            ret_rv.setProgressBar(R.id.my_progress,100,0,false);
            // When a path is given but decoding fails, no icon is set in the layout, not even the
            // resource fallback.
            if(TextUtils.isEmpty(small_icon_path))
            {
                ret_rv.setImageViewResource(R.id.my_icon,iconId);
            }
            else
            {
                Bitmap iconBitmap=null;
                try
                {
                    iconBitmap=BitmapFactory.decodeFile(small_icon_path);
                }
                catch(Exception e)
                {
                    iconBitmap=null;
                }
                if(iconBitmap!=null)
                {
                    ret_rv.setImageViewBitmap(R.id.my_icon,iconBitmap);
                }
            }
            if(btn_click!=null)
            {
                PendingIntent pi=null;
                // Type 0 sends the cancel click to a service and 1 to an activity; any other type
                // leaves the button without an action. notifyId as request code keeps cancel
                // intents of different notifications apart, and FLAG_UPDATE_CURRENT refreshes the
                // extras of one with the same id.
                if(btn_click_cls_type==0)
                {
                    try
                    {
                        pi=PendingIntent.getService(cx,notifyId,btn_click,PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    catch(Exception e)
                    {
                    }
                }
                else if(btn_click_cls_type==1)
                {
                    try
                    {
                        pi=PendingIntent.getActivity(cx,notifyId,btn_click,PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    catch(Exception e)
                    {
                    }
                }

                if(pi!=null)
                {
                    ret_rv.setOnClickPendingIntent(R.id.my_cancel_btn,pi);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        builder=new Notification.Builder(cx).setContentIntent(contentIntent);
        builder.setSmallIcon(iconId);
        builder.setLargeIcon(BitmapFactory.decodeResource(cx.getResources(),iconId));
        // The notification is only built when the remote views were created; on N and later they
        // go through setCustomContentView, while older versions assign contentView after building.
        if(ret_rv!=null)
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            {
                builder.setCustomContentView(ret_rv);
                notification=builder.build();
            }
            else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                notification=builder.build();
                notification.contentView=ret_rv;
            }
            else
            {
                notification=builder.getNotification();
                notification.contentView=ret_rv;
            }
        }

        if(notification!=null)
        {
            // NO_CLEAR keeps the progress notification from being cleared by the user;
            // clearMyNotification cancels it by id.
            notification.flags|=Notification.FLAG_NO_CLEAR;
            notification.flags|=Notification.FLAG_SHOW_LIGHTS;
        }

        manager.notify(notifyId,notification);
        return new MyShowNotificactionResult(ret_rv,notifyId,notification);
    }

    /**
     * 更新通知的进度
     * @param rv 更新view
     * @param progress 覆盖的进度
     * @param notification_id 更新id
     * @param notification 更新notification
     * @param cx 上下文
     */
    public static void updateShowProgressNotificationProgress(RemoteViews rv, int progress, int notification_id, Notification notification, Context cx)
    {
        if(rv!=null)
        {
            // Clamps progress to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
            if(progress<0)
            {
                progress=0;
            }
            else if(progress>100)
            {
                progress=100;
            }
            try
            {
                rv.setProgressBar(R.id.my_progress,100,progress,false);
                NotificationManager manager=(NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification is posted again under the same id so the system redraws it with
                // the new progress; callers pass the views, id and notification held by
                // MyShowNotificactionResult.
                manager.notify(notification_id,notification);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * drawable转bitmap
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Draws at intrinsic size, so drawables without one (intrinsic -1, such as a plain color)
        // make createBitmap throw. Opaque drawables use RGB_565, half the memory of ARGB_8888,
        // since no alpha is needed.
        int width=drawable.getIntrinsicWidth();
        int height=drawable.getIntrinsicHeight();
        Bitmap bitmap=Bitmap.createBitmap(width,height,
                drawable.getOpacity()!= PixelFormat.OPAQUE?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
        Canvas canvas=new Canvas(bitmap);
        drawable.setBounds(0,0,width,height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * drawable缩放
     * @param context 上下文 
     * @param drawable 需要缩放的drawable
     * @param w 缩放宽
     * @param h 缩放高
     * @return 新的drawable
     */
    public static Drawable zoomDrawable(Context context,Drawable drawable, int w, int h)
    {
        int width=drawable.getIntrinsicWidth();
        int height=drawable.getIntrinsicHeight();

        Bitmap oldbmp=drawableToBitmap(drawable);

        Matrix matrix=new Matrix();
        // Separate factors per axis, so the aspect ratio is not kept: 48x48 to w=24, h=36 gives
        // 0.5 and 0.75.
        float scaleWidth=((float)w/width);
        float scaleHeight=((float)h/height);
        matrix.postScale(scaleWidth,scaleHeight);

        //新的bitmap
        Bitmap newbmp=Bitmap.createBitmap(oldbmp,0,0,width,height,matrix,true);
        // The intermediate bitmap from drawableToBitmap is recycled once the scaled copy exists.
        if(!(oldbmp.isRecycled()))
        {
            try
            {
                oldbmp.recycle();
            }

            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return new BitmapDrawable(context.getResources(),newbmp);
    }

    /**
     * 字符串升序比较
     */
    public static class StringComparator implements Comparator<String>
    {
        public int compare(String object1,String object2)
        {
            // null sorts before any string, and two nulls are equal.
            if(object1==null||object2==null)
            {
                return (object1==null?0:1)-(object2==null?0:1);
            }
            // -1 is returned if compareTo throws; otherwise natural String order applies, e.g. "a"
            // before "b".
            int result=-1;
            try
            {
                result=object1.compareTo(object2);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }
}
