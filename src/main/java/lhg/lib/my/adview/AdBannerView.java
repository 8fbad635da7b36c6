/*
 * Shows a rotating ad banner whose pages follow ad data obtained through AdGlobalRule, and handles
 * taps on those pages. A background MyThread polls the current data version about once a second.
 * On a new, non-empty version it loads the AdWebJson, drops app ads already installed, stores the
 * result with setAdWebJson and posts message 0. MyHandler passes that message to
 * flashAndStartMyAdBanner, which rebuilds the AutoPlayView pages and shows or hides the parent
 * container. The thread and the handler hold the view only weakly, and mAdWebJson and the page
 * list are guarded by the view's own monitor, shared by the rebuild, setAdWebJson and the tap
 * handler.
 */
package lhg.lib.my.adview;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;

import lhg.lib.my.R;
import lhg.lib.my.global.GlobalDialog;
import lhg.lib.my.global.GlobalFun;
import lhg.lib.my.global.LhgFilesHelper;
import lhg.lib.my.widget.autoplayview.AutoPlayView;
import lhg.lib.my.widget.autoplayview.AutoPlayViewAdapter;

public class AdBannerView extends LinearLayout {

    AutoPlayView mAutoPlayView = null;
    AdWebJson mAdWebJson = null;

    /**
     * Polling thread. mWeak lets the view be collected while the thread still runs, and version
     * remembers the last data version applied, so unchanged data is skipped.
     */
    static class MyThread extends Thread {
        WeakReference<AdBannerView> mWeak;
        private boolean myRun = true;
        private String version="";

        public MyThread(AdBannerView view) {
            mWeak = new WeakReference<AdBannerView>(view);
        }

        /**
         * 启动
         */
        public void LhgStart() {
            // A Thread can be started only once, so a second call makes start() throw, and that
            // exception is caught and printed here. For this reason startMyThreadIfNotRun always
            // builds a fresh MyThread.
            try {
                synchronized (this) {
                    myRun = true;
                }
                this.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 结束
         */
        public void LhgStop() {
            try {
                synchronized (this) {
                    myRun = false;
                }
                // The interrupt cuts the one-second sleep short, so the loop reaches its myRun
                // check at once instead of up to a second later.
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        if (!myRun) break;
                    }
                    // The view is read again from the weak reference before each use, and the
                    // thread ends once the view has been collected.
                    if(mWeak.get() == null) break;
                    String newVersion = AdGlobalRule.getNowJsonVersion((Application) mWeak.get().getContext().getApplicationContext());
                    if(TextUtils.isEmpty(newVersion)==false) {
                        if(newVersion.equals(this.version)==false) {
                            if(mWeak.get() == null) break;
                            // The list is then walked backwards so that removing entry i leaves
                            // the indices still to visit unchanged. An entry is dropped only when
                            // its unique flag is non-empty, is not "notUse", and names an
                            // installed app.
                            AdWebJson adWebJson = AdGlobalRule.getAdWebJson((Application) mWeak.get().getContext().getApplicationContext());

                            //如果是apk形式，检查是否已经安装了，如果安装了就丢弃
                            for (int i = adWebJson.mArrayList.size() - 1; i >= 0; i--) {
                                AdWebJson.LhgAdInfo lhgAdInfo = adWebJson.mArrayList.get(i);
                                String identify=lhgAdInfo.getUniqueFlag();
                                if(TextUtils.isEmpty(identify)==false){
                                    if(identify.equals("notUse")==false) {
                                        if(GlobalFun.isAppInstalled(mWeak.get().getContext(),identify)) {
                                            adWebJson.mArrayList.remove(i);
                                        }
                                    }
                                }
                            }

                            mWeak.get().setAdWebJson(adWebJson);

                            // This only posts a message, so the rebuild itself runs later on the
                            // handler's thread. An exception before the version is recorded leaves
                            // it unchanged, and the same data is retried on the next pass.
                            mWeak.get().loadAdWebJson();
                            //加载成功后才记下版本，出错时下一轮重试
                            this.version=newVersion;
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // The sleep sets the polling period. An interrupt is swallowed here, and the
                    // loop moves on to the myRun check.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    MyThread mMyThread = null;

    /**
     * Requests a rebuild from any thread by posting message 0. The work itself happens in
     * flashAndStartMyAdBanner on the handler's looper.
     */
    public void loadAdWebJson() {
        Message msg = new Message();
        msg.what = 0;
        mMyHandler.sendMessage(msg);
    }

    public AdBannerView(Context context) {
        super(context);
        myInit();
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myInit();
    }

    public AdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myInit();
    }

    /**
     * Swaps the data under the view's monitor, so a rebuild or tap already in progress finishes
     * with the data it started with.
     */
    public void setAdWebJson(AdWebJson adWebJson) {
        synchronized (this) {
            mAdWebJson = adWebJson;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //离开窗口时停止的轮询线程，回到窗口时重新启动
        startMyThreadIfNotRun();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling and drops any queued rebuild while the view is detached.
        // onAttachedToWindow starts a new poller when the view returns.
        mMyThread.LhgStop();
        mMyHandler.removeCallbacksAndMessages(null);
    }

    public void downloadApk(AdWebJson.LhgAdInfo lhgAdInfo) {
        // Both the icon path and the APK folder are keyed by the ad's version and id, which is the
        // same folder the tap handler checks for an already downloaded file.
        String imgFullPath = AdGlobalRule.getIconFullPath((Application) getContext().getApplicationContext(), lhgAdInfo.getVersion(), lhgAdInfo.getId(), lhgAdInfo.getIconFileName());
        String saveDir = AdGlobalRule.getSaveDirApk((Application) getContext().getApplicationContext(), lhgAdInfo.getVersion(), lhgAdInfo.getId());
        MyGgService.startDownloadApk(getContext(),
                imgFullPath,
                lhgAdInfo.getFileName(),
                lhgAdInfo.getFileUrl(),
                saveDir,
                lhgAdInfo.getFileMd5(),
                true);
    }

    public void flashAndStartMyAdBanner() {
        // Pending rebuild requests are discarded, since this pass reads the latest mAdWebJson
        // anyway.
        removeAllMyHandlerMessage();

        synchronized (this) {
            try {
            GlobalFun.showLog("flashAndStartMyAdBanner");
            mAutoPlayView.mViewContents.clear();
                for (int i = 0; i < mAdWebJson.mArrayList.size(); i++) {
                    //加载logo
                    String version = mAdWebJson.getVersion();
                    // Without a data version no page paths can be built, so the loop stops. If no
                    // pages were added, the container is then hidden.
                    if (TextUtils.isEmpty(version)) break;

                    // Each page's image is the logo file inside the small-files folder for this
                    // version and ad id. The LhgAdInfo is attached as the page's tag, which the
                    // tap handler reads back.
                    String fullPath = AdGlobalRule.getSaveDirSmall((Application) getContext().getApplicationContext(), version, mAdWebJson.mArrayList.get(i).getId());
                    fullPath = fullPath + "/" + mAdWebJson.mArrayList.get(i).getLogoFileName();
                    AutoPlayViewAdapter.MyViewContent viewContent = new AutoPlayViewAdapter.MyViewContent(fullPath, mAdWebJson.mArrayList.get(i).getDuraction(), mAdWebJson.mArrayList.get(i));
                    mAutoPlayView.mViewContents.add(viewContent);
                }
                // Visibility applies to the parent container, which initAd hides at first, so the
                // banner area appears only once at least one page exists.
                if (mAutoPlayView.mViewContents.size() > 0) setMyAdBannerVisibility(true);
                else setMyAdBannerVisibility(false);
                mAutoPlayView.MyNotifyDataSetChanged();
                mAutoPlayView.startAutoPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep a detached view alive.
     * It acts only on message 0.
     */
    static public class MyHandler extends Handler {
        WeakReference<AdBannerView> mWeak;

        public MyHandler(AdBannerView view) {
            mWeak = new WeakReference<AdBannerView>(view);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if (mWeak.get() != null) {
                        mWeak.get().flashAndStartMyAdBanner();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The field initializer runs before the constructor body, so the handler already exists when
     * myInit starts the poller. It binds to the looper of the thread that builds the view.
     */
    public MyHandler mMyHandler = new MyHandler(this);

    /**
     * Shows or hides the parent rather than this view, and changes it only when its state differs.
     * A parent that is not a ViewGroup is left alone.
     */
    public void setMyAdBannerVisibility(boolean isVisibility) {
        try {
            if (getParent() instanceof ViewGroup) {
                ViewGroup pLayout = (ViewGroup) getParent();
                if (isVisibility) {
                    if (pLayout.getVisibility() != VISIBLE)
                        pLayout.setVisibility(VISIBLE);
                } else {
                    if (pLayout.getVisibility() != GONE)
                        pLayout.setVisibility(GONE);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Any existing poller is stopped and replaced, so after each call one fresh MyThread runs. Its
     * remembered version starts empty, so on its first pass it applies the current data again.
     */
    void startMyThreadIfNotRun() {
        if (mMyThread != null) {
            try {
                mMyThread.LhgStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMyThread = null;
        }

        if (mMyThread == null) {
            mMyThread = new MyThread(this);
            try {
                mMyThread.LhgStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the handler messages with codes 0 through 4.
     */
    void removeAllMyHandlerMessage() {
        try {
            mMyHandler.removeMessages(0);
            mMyHandler.removeMessages(1);
            mMyHandler.removeMessages(2);
            mMyHandler.removeMessages(3);
            mMyHandler.removeMessages(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the banner layout, wires page taps, calls MyGgService.startMySelfAndDownInfo and
     * starts the poller. onAttachedToWindow later replaces that poller with a new one.
     */
    void myInit() {
        GlobalFun.showLog("AdBannerView myInit");
        View myView = LayoutInflater.from(getContext()).inflate(R.layout.my_ad_banner_layout, null);
        addView(myView);

        mAutoPlayView = (AutoPlayView) myView.findViewById(R.id.banner);
        mAutoPlayView.setOnMyPageClickedListener(new AutoPlayView.OnMyPageClickedListener() {
            @Override
            public void OnMyPageClicked(int i) {
                try {
                    // Holding the view's monitor keeps mAdWebJson and the page list from being
                    // swapped during a tap. A tap index outside the current page list is ignored.
                    synchronized (AdBannerView.this) {
                    if (mAdWebJson.mArrayList == null || mAdWebJson.mArrayList.size() == 0) return;
                    //点击广告事件
                    if(i < 0 || i >= mAutoPlayView.mViewContents.size()) return;
                    if (mAutoPlayView.mViewContents.get(i).getMyTag() == null) return;
                    if (!(mAutoPlayView.mViewContents.get(i).getMyTag() instanceof AdWebJson.LhgAdInfo)) return;
                    final AdWebJson.LhgAdInfo lhgAdInfo = (AdWebJson.LhgAdInfo) mAutoPlayView.mViewContents.get(i).getMyTag();
                    // Link ads open their file URL in a browser. APK ads are installed,
                    // downloaded, or reported as already installed.
                    if (lhgAdInfo.isLinkedTypeLinked()) {
                        String url = lhgAdInfo.getFileUrl();
                        GlobalFun.linkUrlByWebBrowser(getContext(), url);
                    } else if (lhgAdInfo.isLinkedTypeApk()) {
                        if (GlobalFun.isAppInstalled(getContext(), lhgAdInfo.getUniqueFlag())) {
                            GlobalDialog.iknowDialog(getContext(), getContext().getString(R.string.lhg_message), getContext().getString(R.string.lhg_you_have_install_this_app), null, true);
                        } else {
                            String apkFullName = AdGlobalRule.getSaveDirApk((Application) getContext().getApplicationContext(), lhgAdInfo.getVersion(), lhgAdInfo.getId());
                            apkFullName = apkFullName + "/" + lhgAdInfo.getFileName();
                            // An APK already on disk is installed directly when no MD5 is given or
                            // when the MD5 matches. On a mismatch the file is deleted and the code
                            // falls through to download it again.
                            if (LhgFilesHelper.isFileExistByFullPath(apkFullName) == true) {
                                //has download apk
                                //check md5
                                if(TextUtils.isEmpty(lhgAdInfo.getFileMd5())){
                                    //md5 is empty
                                   GlobalFun.installMyApk(getContext(),apkFullName);
                                   return;
                                }
                                else {
                                    if (GlobalFun.checkFileMD5(apkFullName, lhgAdInfo.getFileMd5()) == true) {
                                        GlobalFun.installMyApk(getContext(), apkFullName);
                                        return;
                                    } else {
                                        try {
                                            File file = new File(apkFullName);
                                            if (file != null && file.isFile()) {
                                                file.delete();
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }

                            //apk not downloaded yet
                            //is network in wifi?
                            if (!GlobalFun.isNetworkInWIFI(getContext())) {
                                //not wifi
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

                                // When the device is not on Wi-Fi, the download starts only after
                                // the user confirms. Cancelling or dismissing the dialog starts
                                // nothing.
                                dialog.setTitle(R.string.lhg_message);
                                dialog.setMessage(R.string.lhg_warning_not_in_wifi_download);
                                dialog.setPositiveButton(R.string.lhg_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadApk(lhgAdInfo);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setNegativeButton(R.string.lhg_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(true);
                                dialog.create().show();

                            } else {
                                downloadApk(lhgAdInfo);
                            }
                        }
                    }
                }//end of synchronized
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        MyGgService.startMySelfAndDownInfo(getContext());
        startMyThreadIfNotRun();
    }

    public int getHeightLhg() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Banner height is 20% of the screen width, truncated: a display 1080 pixels wide gives
        // 216 pixels.
        return (int) (size.x * 0.2f);
    }

    /**
     * Adds this view to the container at full width and the computed height, then hides the
     * container until a rebuild finds pages.
     */
    public void initAd(ViewGroup viewGroup) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeightLhg()));
        viewGroup.addView(this);
        viewGroup.setVisibility(View.GONE);
    }
}
