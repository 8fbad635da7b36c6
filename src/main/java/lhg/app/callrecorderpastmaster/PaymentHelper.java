package lhg.app.callrecorderpastmaster;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PaymentHelper {

    Activity activity;
    ProgressDialog progressDialog;

    String productName = "";
    String productDesc = "";
    double price = 0;

    PaySuccessListener payListener = null;

    PaymentHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean openAppOrMarket(String appPackageName, String marketWeb) {
        try {
            activity.getPackageManager().getPackageInfo(appPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            boolean marketLaunched = false;
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                activity.startActivity(marketIntent);
                marketLaunched = true;
            } catch (Exception e1) {
                marketLaunched = false;
            }

            if (!marketLaunched) {
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(marketWeb));
                    activity.startActivity(marketIntent);
                } catch (Exception e2) {
                    Toast.makeText(activity, "您的手机上没有没有应用市场也没有浏览器，想办法安装支付宝/微信吧", Toast.LENGTH_SHORT).show();
                }
            }
            

            return false;
        }
    }
    

    void showProgress(String msg) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }catch (Exception e) {}
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {

                progressDialog.dismiss();
            }catch (Exception e ) {}
        }
    }

    static  String PAY_APP_KEY = "YOUR_BMOB_APP_KEY";
    static  boolean sdkReady = true;
    static int minPluginVersion = 7;

    static void logPayStatus(String status) {
    }

    void initSdk() {
        BP.init(PAY_APP_KEY);
    }

    private void checkPermissionAndDownload(String assetPackageName) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            downloadAndInstallApk(assetPackageName);
        }
    }
    
    void startPay(final boolean alipay) {
        if (alipay) {
            if (!openAppOrMarket("com.eg.android.AlipayGphone", "https://www.alipay.com")) {
                Toast.makeText(activity, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (! openAppOrMarket("com.tencent.mm", "http://weixin.qq.com")) {
                Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            int pluginVersion = BP.getPluginVersion(activity);
            if (pluginVersion < minPluginVersion) {
                Toast.makeText(
                        activity,
                        pluginVersion == 0 ? "监测到本机尚未安装支付插件,无法进行支付,请先安装插件(无流量消耗)"
                                : "监测到本机的支付插件不是最新版,最好进行更新,请先更新插件(无流量消耗)",
                        Toast.LENGTH_SHORT).show();
                checkPermissionAndDownload("bp.db");

                return;
            }
        }

        showProgress("稍等...\nplease wait...");
        final String productName = getProductName();

        try {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName pluginComponent = new ComponentName("com.bmob.app.sport", "com.bmob.app.sport.wxapi.BmobActivity");
            launchIntent.setComponent(pluginComponent);
            activity.startActivity(launchIntent);
        } catch (Throwable e) {}

        BP.pay(productName, getProductDesc(), getPrice(), alipay, new PListener() {




            @Override
            public void unknow() {
                Toast.makeText(activity, "支付结果未知,请稍后手动查询", Toast.LENGTH_SHORT).show();
                hideProgress();
            }


            @Override
            public void succeed() {
                Toast.makeText(activity, "支付成功!", Toast.LENGTH_SHORT).show();
                if (payListener != null) {
                    payListener.onPaySucceeded();
                }
                hideProgress();

            }

            @Override
            public void orderId(String orderId) {

                showProgress("获取订单成功!请等待跳转到支付页面~");

            }

            @Override
            public void fail(int code, String reason) {
                if (code == -3) {
                    Toast.makeText(activity, "监测到你尚未安装支付插件,无法进行支付,请先安装插件(已打包在本地,无流量消耗),安装结束后重新支付",
                            Toast.LENGTH_SHORT).show();
                    checkPermissionAndDownload("bp.db");
                } else {
                    Toast.makeText(activity, "支付中断!", Toast.LENGTH_SHORT).show();
                }

                logPayStatus(productName
                        + "'s pay status is fail, error code is \n"
                        + code + " ,reason is " + reason + "\n\n");
                hideProgress();

            }
        });

    }

    void downloadAndInstallApk(String assetPackageName) {
        try {
            InputStream is = activity.getAssets().open(assetPackageName);
            File file = new File(Environment.getExternalStorageDirectory() + File.separator
                    + assetPackageName + ".apk");
            if (file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);

        } catch (Exception e) {}
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPayListener(PaySuccessListener paySuccessListener) {
        this.payListener = paySuccessListener;
    }

    public interface PaySuccessListener{
        void onPaySucceeded();
    }

}
