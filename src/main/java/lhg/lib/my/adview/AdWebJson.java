/*
 * Parses a base64-encoded JSON array of ad entries into a list of LhgAdInfo objects, all tagged
 * with one version. generalAdJson optionally decodes the text, then builds one LhgAdInfo per array
 * element through makeAllInfo and keeps only those whose ten required keys all read. LhgAdInfo
 * URL-decodes each string field when it is set, defaults the display duration and answers
 * link-type checks. AdGlobalRule hands the stored file text and its version to generalAdJson.
 */
package lhg.lib.my.adview;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import lhg.lib.my.global.GlobalFun;

import org.json.JSONArray;
import org.json.JSONObject;

/*****************************************
* 
* 联合广告
* Json Web 联合广告类
*/
public class AdWebJson {
	/**
	 * Gates the static showLog method and is off by default.
	 */
	public static boolean showLog=false;
	private String version="";
	/**
	 * With isNeedAdd false, each generalAdJson call replaces the contents; otherwise new entries
	 * are appended after the old ones.
	 */
	public ArrayList<LhgAdInfo> mArrayList=new ArrayList<LhgAdInfo>();
	
	public boolean generalAdJson(String adJson,String version){
		return generalAdJson(adJson, false, true, version);
	}
	/**
	 * 生成 联合广告
	 * @param adJson 字符串 是base64格式
	 * @param version 版本号
	 * @return 生成是否成功
	 */
	public boolean generalAdJson(String adJson,boolean isNeedAdd,boolean base64Encoding,String version){
		// The version is stored before parsing, so it changes even if the JSON then fails to
		// parse.
		this.version=version;
		if(!isNeedAdd){
			mArrayList.clear();
		}
		if(base64Encoding){
			// Decoding sits outside the try, so a null adJson or input the decoder rejects throws
			// to the caller instead of returning false; the bytes are turned into text with the
			// platform default charset.
			adJson=new String(Base64.decode(adJson.getBytes(), Base64.DEFAULT));
		}
		try{
			JSONArray jArray=new JSONArray(adJson);
			for(int i=0;i<jArray.length();i++){
				// Elements that are not objects are skipped, as are entries makeAllInfo rejects;
				// the method still returns true even if nothing was added.
				JSONObject js=jArray.optJSONObject(i);
				if(js!=null){
					LhgAdInfo adInfo=new LhgAdInfo();
					try {
						if(adInfo.makeAllInfo(js,this.version)){
							mArrayList.add(adInfo);
						}
					} catch (Exception e) {
					}
				}
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}

	public static void showLog(String txt){
		if(showLog){GlobalFun.showLog(txt);}
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public static class LhgAdInfo{
		private String fileName;
		private String fileUrl;
		private String logoUrl;
		private String text;
		private long duraction;
		private String linkedType;//"apk","linked"  （要点击的链接地址）
		private String iconUrl;
		private String fileMd5;
		private String uniqueFlag;
		private String id;
		private String version;//json.jso 版本号
		public LhgAdInfo(){
		}
		/**
		 * All ten keys must be present, or getString throws and false is returned, leaving this
		 * object partly filled; the version comes from the caller, not from the JSON.
		 */
		public boolean makeAllInfo(JSONObject curJo,String version){
			try{
				if(curJo==null){
					return false;
				}
				setFileName(curJo.getString("fileName"));
				setFileUrl(curJo.getString("fileUrl"));
				setLogoUrl(curJo.getString("logoUrl"));
				setText(curJo.getString("text"));
				setDuraction(curJo.getString("duraction"));
				setLinkedType(curJo.getString("linkedType"));
				setIconUrl(curJo.getString("iconUrl"));
				setFileMd5(curJo.getString("fileMd5"));
				setUniqueFlag(curJo.getString("uniqueFlag"));
				setId(curJo.getString("id"));
				setVersion(version);
				return true;
			}catch(Exception e){
				return false;
			}
		}
		public String getUniqueFlag() {
			return uniqueFlag;
		}
		public void setUniqueFlag(String uniqueFlag) {
			this.uniqueFlag = urlDecode(uniqueFlag);
		}
		public String getIconUrl() {
			return iconUrl;
		}
		public void setIconUrl(String iconUrl) {
			this.iconUrl = urlDecode(iconUrl);
		}
		/**
		 * Fixed local file name, not taken from the JSON.
		 */
		public String getIconFileName(){
			return "icon.png";
		}
		/**
		 * @return a file full MD5 or "notUse".
		 */
		public String getFileMd5() {
			return fileMd5;
		}
		/**
		 * @param fileMd5 a file full MD5 or "notUse".
		 */
		public void setFileMd5(String fileMd5) {
			this.fileMd5 = urlDecode(fileMd5);
		}
		public boolean isLinkedTypeLinked(){
			return isLinkedType("linked");
		}
		public boolean isLinkedTypeApk(){
			return isLinkedType("apk");
		}
		/**
		 * getLinkedType never returns null and type is a literal, so this comparison cannot hit
		 * null.
		 */
		private boolean isLinkedType(String type){
			if(type.equals(getLinkedType())){
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Percent escapes are decoded and + becomes a space, e.g. a%20b+c becomes a b c; a
		 * malformed escape throws IllegalArgumentException, which is not caught here and makes
		 * makeAllInfo return false.
		 */
		private String urlDecode(String str){
			String decoded="";
			try {
				decoded=URLDecoder.decode(str,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return TextUtils.isEmpty(decoded) ? "":decoded;
		}

		/**
		 * Treats null, empty and the marker notUse as absent, matching the notUse value described
		 * for fileMd5.
		 */
		static boolean isStrUse(String str){
			if(TextUtils.isEmpty(str) || str.equals("notUse")){
				return false;
			}else{
				return true;
			}
		}

		/**
		 * @return a file full name. such as "google.apk"；
		 */
		public String getFileName() {
			return fileName;
		}
		/**
		 * @param fileName a file full name. such as "google.apk"；
		 */
		public void setFileName(String fileName) {
			this.fileName = urlDecode(fileName);
		}
		/**
		 * @return a file full url.
		 */
		public String getFileUrl() {
			return fileUrl;
		}
		/**
		 * @param fileUrl a file full url.
		 */
		public void setFileUrl(String fileUrl) {
			this.fileUrl = urlDecode(fileUrl);
		}
		/**
		 * @return logo url.
		 */
		public String getLogoUrl() {
			return logoUrl;
		}
		/**
		 * @param logoUrl logo url.
		 */
		public void setLogoUrl(String logoUrl) {
			this.logoUrl = urlDecode(logoUrl);
		}
		/**
		 * Fixed local file name, like getIconFileName.
		 */
		public String getLogoFileName(){
			return "logo.jpg";
		}
		/**
		 * @return text
		 */
		public String getText() {
			return text;
		}
		/**
		 * @param text text
		 */
		public void setText(String text) {
			this.text = urlDecode(text);
		}
		/**
		 * @return text show time
		 */
		public long getDuraction() {
			return duraction;
		}
		/**
		 * @param duraction text show time, 5000 if not positive
		 */
		public void setDuraction(String duraction) {
			// Example: "8000" keeps 8000, while "0", "-3" or "abc" all fall back to 5000, so the
			// stored duration is always positive.
			long dur=0;
			try{
				dur=Long.parseLong(duraction);
			}catch(Exception e){
			}
			this.duraction =dur<=0 ? 5000 : dur;
		}
		/**
		 * @return  apk or linked
		 */
		public String getLinkedType() {
			// Replaces null with "" on first read, so callers and isLinkedType never see null.
			if(linkedType==null){
				linkedType="";
			}
			return linkedType;
		}
		/**
		 * @param linkedType apk or linked
		 */
		public void setLinkedType(String linkedType) {
			this.linkedType = urlDecode(linkedType);
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = urlDecode(id);
		}
		
		
		public String getVersion() {
			if(version==null){version="";}
			return version;
		}
		public void setVersion(String version) {
			// Null is stored as "", so getVersion and toString show an empty value.
			if(version==null){
				version="";
			}
			this.version = version;
		}
		@Override
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append("AdWebJson show:\n");
			sb.append("fileName:").append(getFileName()).append("\n");
			sb.append("fileUrl:").append(getFileUrl()).append("\n");
			sb.append("logoUrl:").append(getLogoUrl()).append("\n");
			sb.append("text:").append(getText()).append("\n");
			sb.append("duraction:").append(getDuraction()).append("\n");
			sb.append("linkedType:").append(getLinkedType()).append("\n");
			sb.append("iconUrl:").append(getIconUrl()).append("\n");
			sb.append("fileMd5:").append(getFileMd5()).append("\n");
			sb.append("uniqueFlag:").append(getUniqueFlag()).append("\n");
			sb.append("id:").append(getId()).append("\n");
			sb.append("version:").append(getVersion()).append("\n");
			return sb.toString();
		}
	}
}
