/*
 * Runs one video-ad request. run() gathers device and app data into an AdRequest and refuses to
 * send when offline or within 3 seconds of the last attempt. Otherwise it posts a query string to
 * AdUtils.adUrl and parses the JSON reply into AdBean objects, of which only the first is
 * reported. Each outcome is packed into one Bundle and sent through MessageSender to the
 * VideoHandler: code 1 with "adsBean" on success, or code 2 with "msg" on failure. The attempt
 * time is saved in the "video_req" preferences after every run and drives the next run's interval
 * check.
 */
package ad.sub.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lhg.ad.sdk.module.core.sub.common.message.MessageSender;
import lhg.ad.sdk.module.core.sub.common.storage.PreferenceStore;
import lhg.ad.sdk.module.core.sub.video.bean.AdBean;
import lhg.ad.sdk.module.core.sub.video.bean.AdRequest;
import lhg.ad.sdk.module.core.sub.video.bean.AdResponse;
import lhg.ad.sdk.module.core.sub.video.util.AdUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Request task. To request ads, parse the ad and handle it via the handler.
 */
public final class VideoRequestTask implements Runnable {

    /**
     * Context.
     */
    private Context context = null;

    /**
     * The appId.
     */
    private String appId = null;

    /**
     * The appKey.
     */
    private String appKey = null;

    /**
     * The ad handler.
     */
    private VideoHandler handler = null;

    /**
     * The ad type
     */
    private int adType;

    /**
     * Initialize Ad request task.
     *
     * @param context
     *         context
     * @param appId
     *         the android app id
     * @param appKey
     *         the android app key
     * @param listener
     *         the listener of ads
     * @param adType
     *         the ad type
     */
    public VideoRequestTask(Context context, String appId, String appKey,
            VideoListener listener, int adType) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        this.adType = adType;
        // The handler is created on the thread that constructs this task, so with the no-argument
        // Handler constructor that thread must have a Looper, such as the main thread.
        handler = new VideoHandler(listener);
    }

    /**
     * Parse ad.
     *
     * @param json
     *         the response json
     * @return The list of ads
     */
    private ArrayList parseAds(String json) {
        // A null payload yields null rather than an empty list; run treats both as no fill.
        if (null == json) {
            return null;
        }
        // Any exception is caught after the loop, so a bad item stops parsing, but the beans
        // already added are still returned.
        ArrayList result = new ArrayList();
        try {
            // The ad data is a JSON array held as a string; each element becomes one AdBean, in
            // array order.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdBean bean = new AdBean();
                bean.setAdId(item.optString("adi", null));
                bean.setAdType(item.optInt("at", 0));
                bean.setSignature(item.optString("xs", null));
                bean.setAppId(appId);
                bean.setDownloadStartUrl(item.optString("dan", null));
                bean.setInstallStartUrl(item.optString("dai", null));
                bean.setInstallDoneUrl(item.optString("dpn", null));
                bean.setActionType(item.optInt("das", 0));
                bean.setAdLink(item.optString("al", null));
                // Missing keys fall back to null strings and zero ints, except rotation, which
                // defaults to 1.
                bean.setRotation(item.optInt("ro", 1));
                String[] videos;
                JSONArray video = item.optJSONArray("vs");
                // setVideoUrls is called only for a present, non-empty "vs" array.
                if (video != null && video.length() > 0) {
                    videos = new String[video.length()];
                    for (int v = 0; v < video.length(); v++) {
                        videos[v] = video.getString(v);
                    }
                    bean.setVideoUrls(videos);
                }

                if (item.has("as")) {
                    String v = item.optString("as", null);
                    // Only a digits-x-digits value is used. For "320x50" the height becomes 320
                    // and the width 50; values not matching the pattern leave the size unset.
                    if (v.matches("(\\d)+x(\\d)+")) {
                        // With digits only, Integer.valueOf fails only when a number exceeds the
                        // int range, and then the size falls back to width 320, height 50.
                        try {
                            bean.setAdWidth(Integer.valueOf(v.split("x")[1]));
                            bean.setAdHeight(Integer.valueOf(v.split("x")[0]));
                        } catch (Exception e) {
                            bean.setAdWidth(320);
                            bean.setAdHeight(50);
                        }
                    }
                }
                // Extra events arrive as an object of arrays and click events as a plain array;
                // parseExtras tells them apart by runtime type.
                JSONObject extraEvents = item.optJSONObject("es");
                JSONArray clickEvents = item.optJSONArray("ec");
                if (extraEvents != null) {
                    parseExtras(extraEvents, bean);
                }
                if (clickEvents != null) {
                    parseExtras(clickEvents, bean);
                }
                result.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * parse extra.
     *
     * @param o
     *         extra
     * @param bean
     *         ad bean
     * @return ad bean
     */
    private static AdBean parseExtras(Object o, AdBean bean) {
        // The map is filled across all keys and passed to setExtraEvents after each one, so the
        // last call passes every non-empty key.
        HashMap<String, String[]> eventsByKey = new HashMap<String, String[]>();
        if (null != o) {
            try {
                if (o instanceof JSONObject) {

                    Iterator<String> iterator = ((JSONObject) o).keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key != null && key.length() > 0) {
                            // Each value must be a JSONArray of strings. Any other value or
                            // element type throws ClassCastException, which the JSONException
                            // catch does not handle, so it reaches parseAds' catch and stops
                            // parsing there.
                            JSONArray array = (JSONArray) ((JSONObject) o).opt(key);
                            String[] evts = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                evts[i] = (String) array.get(i);
                            }
                            eventsByKey.put(key, evts);
                            bean.setExtraEvents(eventsByKey);
                        }
                    }
                } else if (o instanceof JSONArray) {
                    String[] evts = new String[((JSONArray) o).length()];
                    for (int i = 0; i < ((JSONArray) o).length(); i++) {
                        evts[i] = (String) ((JSONArray) o).get(i);
                    }
                    // A plain array is stored under the single key "0" and set as click events.
                    eventsByKey.put("0", evts);
                    bean.setClickEvents(eventsByKey);
                } else {
                    AdUtils.logInfo("Format error");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Parse response.
     *
     * @param json
     *         response json
     * @return Ads response
     */
    private static AdResponse parseResponse(String json) {
        // On malformed JSON the exception is printed and the response is returned with no setter
        // applied.
        AdResponse response = new AdResponse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int res = jsonObject.optInt("res", 0);
            //返回值为1说明获取广告成功
            if (res == 1) {
                // On success the ad count and the raw "ad" string are kept; any other result keeps
                // only the "mg" message.
                response.setResult(res);
                response.setAdCount(jsonObject.optInt("ac", 0));


                response.setAdData(jsonObject.optString("ad", null));

            } else {//失败
                response.setResult(res);
                response.setMsg(jsonObject.optString("mg", null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * When the response code is 1, The request was successful.
     *
     * @param json
     *         response json
     * @return false If the response result != 1 or error. return true.
     */
    private static boolean isSuccess(String json) {
        // Starts true and turns false for any result other than 1 or any parse failure; a reply
        // without "res" counts as a failure, since optInt defaults to 0.
        boolean result = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int res = jsonObject.optInt("res", 0);
            if (res != 1) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public final void run() {
        // One bundle carries the outcome of whichever path exits, including the exception path.
        Bundle bundle = new Bundle();
        try {
            AdRequest mAdsRequestBean = new AdRequest();

            // The context must be an Activity. Any other context fails this cast, which is reported
            // below to the listener as a failure.
            int[] screenSize = AdUtils.getScreenSize((Activity) context, true);
            // Unix time in seconds, stored as the request timestamp; the interval check below
            // works in milliseconds instead.
            long time = System.currentTimeMillis() / 1000L;
            String[] net = AdUtils.getOperatorInfo(context);
            mAdsRequestBean.setPackageName(context.getPackageName());
            mAdsRequestBean.setAppName(AdUtils.getAppName(context));
            mAdsRequestBean.setSdkVersion(AdUtils.VERSION);
            mAdsRequestBean.setAppVersion(AdUtils.getVersionName(context));
            mAdsRequestBean.setAppId(appId);
            mAdsRequestBean.setAppKey(appKey);
            mAdsRequestBean.setSource(0);
            mAdsRequestBean.setOrientation(5);
            mAdsRequestBean.setAdType(adType);
            mAdsRequestBean.setAdSize(screenSize[0] + "X" + screenSize[1]);
            mAdsRequestBean.setOsType(1);
            mAdsRequestBean.setLanguage(AdUtils.getLanguage(context));
            mAdsRequestBean.setClientId(AdUtils.getClientId(context));
            mAdsRequestBean.setEncryptType(1);

            if (net != null) {
                mAdsRequestBean.setMnc(URLEncoder.encode(net[1], Charset.forName("UTF-8").name()));
            } else {
                mAdsRequestBean.setMcc("");
                mAdsRequestBean.setMnc("");
            }
            // Cell location fields stay unset when getCellLocation returns null.
            int[] codes = AdUtils.getCellLocation(context);
            if (codes != null) {
                mAdsRequestBean.setLac("" + codes[0]);
                mAdsRequestBean.setCid("" + codes[1]);

            }
            mAdsRequestBean.setLatitude(AdUtils.getLatitude());
            mAdsRequestBean.setLongitude(AdUtils.getLongitude());
            mAdsRequestBean.setSignature(AdUtils.getSignature(context));
            mAdsRequestBean.setNetType(AdUtils.getNetType(context));
            mAdsRequestBean.setAdPosition(AdUtils.getAdPosition());
            mAdsRequestBean.setContainerSize(screenSize[0] + "x" + screenSize[1]);
            mAdsRequestBean.setImei(AdUtils.getImei(context));
            mAdsRequestBean.setWifiMac(AdUtils.getWifiMac(context));
            mAdsRequestBean.setAndroidId(AdUtils.getAndroidID(context));
            mAdsRequestBean.setAdvertisingId(AdUtils.getAdvertisingId(context));
            mAdsRequestBean.setDeviceType(AdUtils.getDeviceType(context));
            mAdsRequestBean.setUserAgent(AdUtils.getUserAgent(context));
            mAdsRequestBean.setTimestamp(String.valueOf(time));
            mAdsRequestBean.setMacAddress(AdUtils.getMacAddress(context));

            mAdsRequestBean.setScreenDensity(AdUtils.getScreenDensity(context));


            // The position id is derived from the whole request, so this call comes after every
            // other field is set.
            mAdsRequestBean.setPositionId(AdUtils.createPositionId(mAdsRequestBean));

            // The network check runs after the request is built, so all device lookups happen even
            // when offline.
            if (!AdUtils.isConnectInternet(context)) {
                bundle.putString("msg", "请检查网络是否流畅");
                MessageSender.send(handler, 2, bundle);
                return;
            } else {
                // reject requests made less than 3 seconds after the last one
                SharedPreferences sp = context.getSharedPreferences("video_req", Context.MODE_PRIVATE);
                if (null != sp) {
                    // A missing timestamp reads as 0, so the first run always passes. Example: a
                    // last attempt at 10,000 ms and now 12,500 ms gives 2,500, which is at most
                    // 3000, so the run is rejected; exactly 3000 ms is rejected too.
                    long lastReqTime = sp.getLong("req_time", 0);
                    if (System.currentTimeMillis() - lastReqTime <= 3000) {
                        bundle.putString("msg", "请求间隔过短");
                        MessageSender.send(handler, 2, bundle);
                        return;
                    }
                }
            }

            // The query string is sent as the body to AdUtils.adUrl. Only app name, app version,
            // device type, device brand and user agent are URL-encoded, and String.valueOf turns a
            // null into the text "null" before encoding.
            String param = "bi=" + mAdsRequestBean.getPackageId() +
                    "&an=" + URLEncoder.encode(String.valueOf(mAdsRequestBean.getAppName()), "UTF-8") +
                    "&aid=" + mAdsRequestBean.getAppId() +
                    "&posId=" + mAdsRequestBean.getPositionId() +
                    "&sv=" + mAdsRequestBean.getSdkVersion() +
                    "&av=" + URLEncoder.encode(String.valueOf(mAdsRequestBean.getAppVersion()), "UTF-8") +
                    "&sy=" + mAdsRequestBean.getOsType() +
                    "&st=" + mAdsRequestBean.getScreenType() +
                    "&as=" + mAdsRequestBean.getAdSize() +
                    "&ac=" + mAdsRequestBean.getAppVersionCode() +
                    "&at=" + mAdsRequestBean.getAdType() +
                    "&se=" + mAdsRequestBean.getSource() +
                    "&ti=" + mAdsRequestBean.getTime() +
                    "&ud=" + mAdsRequestBean.getUuid() +
                    "&to=" + mAdsRequestBean.getToken() +
                    "&re=" + mAdsRequestBean.getResolution() +
                    "&ro=" + mAdsRequestBean.getRotation() +
                    "&dt=" + URLEncoder.encode(String.valueOf(mAdsRequestBean.getDeviceType()), "UTF-8") +
                    "&db=" + URLEncoder.encode(String.valueOf(mAdsRequestBean.getDeviceBrand()), "UTF-8") +
                    "&lat=" + mAdsRequestBean.getLatitude() +
                    "&lon=" + mAdsRequestBean.getLongitude() +
                    "&nt=" + mAdsRequestBean.getNetType() +
                    "&du=" + mAdsRequestBean.getDeviceUid() +
                    "&gd=" + mAdsRequestBean.getGoogleAdId() +
                    "&ua=" + URLEncoder.encode(String.valueOf(mAdsRequestBean.getUserAgent()), "UTF-8") +
                    "&pks=" + mAdsRequestBean.getPackages() +
                    "&andid=" + mAdsRequestBean.getAndroidId() +
                    "&deny=" + mAdsRequestBean.getDeny();

            //请求
            String response = AdUtils.request(AdUtils.adUrl, param);


            // A null reply is reported as GET_AD_ERROR.
            if (null == response) {
                bundle.putString("msg", "GET_AD_ERROR");
                MessageSender.send(handler, 2, bundle);
                return;
            }

            //解析响应数据
            if (isSuccess(response)) {
                //解析响应
                AdResponse adsResponse = parseResponse(response);

                List<AdBean> ads = parseAds(adsResponse.getAdData());
                // Only the first parsed ad is used; a null or empty list is reported as NO_FILL.
                if (ads == null || ads.isEmpty()) {
                    bundle.putString("msg", "NO_FILL");
                    MessageSender.send(handler, 2, bundle);
                    return;
                } else {
                    //请求成功
                    AdBean bean = ads.get(0);
                    // Ads with action type 7 are delivered without a video URL; any other type
                    // needs a non-empty URL or is reported as GET_AD_FAILED.
                    if (bean.getActionType() != 7 && (null == bean.getVideoUrl() || bean.getVideoUrl().length() <= 0)) {
                        bundle.putString("msg", "GET_AD_FAILED");
                        MessageSender.send(handler, 2, bundle);
                        return;
                    } else {
                        bundle.putSerializable("adsBean", bean);
                        MessageSender.send(handler, 1, bundle);
                        return;
                    }
                }
            } else {
                try {
                    // For a failed result, the "mg" text replaces the raw reply when present. If
                    // the reply is not JSON or lacks "mg", the raw reply body itself becomes the
                    // message.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("mg")) {
                        response = jsonObject.optString("mg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString("msg", response);
                MessageSender.send(handler, 2, bundle);
                return;
            }
        } catch (Exception e) {
            // Exceptions are logged and reported to the listener as a failure.
            e.printStackTrace();
            // The exception's toString, its class name plus message, becomes the failure text.
            bundle.putString("msg", e.toString());
            MessageSender.send(handler, 2, bundle);
        } finally {
            // The attempt time is written on every exit, including the offline, interval and
            // exception paths, so even a rejected call restarts the 3-second window. It uses the
            // same file and key names that the interval check reads.
            PreferenceStore.put(context, "video_req", "req_time",
                    System.currentTimeMillis());
        }
    }
}
