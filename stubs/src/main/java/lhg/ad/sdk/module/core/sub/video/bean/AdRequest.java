// Stand-in for the ad SDK's video ad request bean: keeps each value under its name.
package lhg.ad.sdk.module.core.sub.video.bean;

import java.util.HashMap;

public class AdRequest {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void setAdPosition(Object v) { values.put("adPosition", v); }
	public void setAdSize(Object v) { values.put("adSize", v); }
	public void setAdType(Object v) { values.put("adType", v); }
	public void setAdvertisingId(Object v) { values.put("advertisingId", v); }
	public void setAndroidId(Object v) { values.put("androidId", v); }
	public void setAppId(Object v) { values.put("appId", v); }
	public void setAppKey(Object v) { values.put("appKey", v); }
	public void setAppName(Object v) { values.put("appName", v); }
	public void setAppVersion(Object v) { values.put("appVersion", v); }
	public void setCid(Object v) { values.put("cid", v); }
	public void setClientId(Object v) { values.put("clientId", v); }
	public void setContainerSize(Object v) { values.put("containerSize", v); }
	public void setDeviceType(Object v) { values.put("deviceType", v); }
	public void setEncryptType(Object v) { values.put("encryptType", v); }
	public void setImei(Object v) { values.put("imei", v); }
	public void setLac(Object v) { values.put("lac", v); }
	public void setLanguage(Object v) { values.put("language", v); }
	public void setLatitude(Object v) { values.put("latitude", v); }
	public void setLongitude(Object v) { values.put("longitude", v); }
	public void setMacAddress(Object v) { values.put("macAddress", v); }
	public void setMcc(Object v) { values.put("mcc", v); }
	public void setMnc(Object v) { values.put("mnc", v); }
	public void setNetType(Object v) { values.put("netType", v); }
	public void setOrientation(Object v) { values.put("orientation", v); }
	public void setOsType(Object v) { values.put("osType", v); }
	public void setPackageName(Object v) { values.put("packageName", v); }
	public void setPositionId(Object v) { values.put("positionId", v); }
	public void setScreenDensity(Object v) { values.put("screenDensity", v); }
	public void setSdkVersion(Object v) { values.put("sdkVersion", v); }
	public void setSignature(Object v) { values.put("signature", v); }
	public void setSource(Object v) { values.put("source", v); }
	public void setTimestamp(Object v) { values.put("timestamp", v); }
	public void setUserAgent(Object v) { values.put("userAgent", v); }
	public void setWifiMac(Object v) { values.put("wifiMac", v); }

	public Object getAdSize() { return values.get("adSize"); }
	public Object getAdType() { return values.get("adType"); }
	public Object getAndroidId() { return values.get("androidId"); }
	public Object getAppId() { return values.get("appId"); }
	public Object getAppName() { return values.get("appName"); }
	public Object getAppVersion() { return values.get("appVersion"); }
	public Object getAppVersionCode() { return values.get("appVersionCode"); }
	public Object getDeny() { return values.get("deny"); }
	public Object getDeviceBrand() { return values.get("deviceBrand"); }
	public Object getDeviceType() { return values.get("deviceType"); }
	public Object getDeviceUid() { return values.get("deviceUid"); }
	public Object getGoogleAdId() { return values.get("googleAdId"); }
	public Object getLatitude() { return values.get("latitude"); }
	public Object getLongitude() { return values.get("longitude"); }
	public Object getNetType() { return values.get("netType"); }
	public Object getOsType() { return values.get("osType"); }
	public Object getPackageId() { return values.get("packageId"); }
	public Object getPackages() { return values.get("packages"); }
	public Object getPositionId() { return values.get("positionId"); }
	public Object getResolution() { return values.get("resolution"); }
	public Object getRotation() { return values.get("rotation"); }
	public Object getScreenType() { return values.get("screenType"); }
	public Object getSdkVersion() { return values.get("sdkVersion"); }
	public Object getSource() { return values.get("source"); }
	public Object getTime() { return values.get("time"); }
	public Object getToken() { return values.get("token"); }
	public Object getUserAgent() { return values.get("userAgent"); }
	public Object getUuid() { return values.get("uuid"); }
}
