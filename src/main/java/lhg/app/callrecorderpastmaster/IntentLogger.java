package lhg.app.callrecorderpastmaster;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentLogger {
	static void log(String message){
	}
	/**
	 * Logs the action and each extra with its type name; values of other types are logged as
	 * "error no type" without the value.
	 */
	public static void logIntent(String inf,Intent intent){
		log(inf+":"+"action="+intent.getAction());
	        Bundle bundle = intent.getExtras();
	        if (bundle == null) return;
	          
        	Set<String> keys = bundle.keySet();
        	Iterator<String> it = keys.iterator();
        	while (it.hasNext()) {
        		String key = it.next();
        		Object obj = bundle.get(key);
        		String inf2 = "key="+key+","+"value=";
        		if(obj instanceof Integer){
        			log(inf2+(Integer)obj+" (Integer)");
        			
        		}else if(obj instanceof String){
        			log(inf2+(String)obj+" (String)");
        		}else if(obj instanceof Double){
        			log(inf2+(Double)obj+" (Double)");
        			
        		}else if(obj instanceof Float){
        			log(inf2+(Float)obj+" (Float)");
        			
        		}else if(obj instanceof Long){
        			log(inf2+(Long)obj+" (Long)");
        			
        		}else if(obj instanceof Boolean){
        			log(inf2+(Boolean)obj+" (Boolean)");
        			
        		}else if(obj instanceof Date){
        			log(inf2+(Date)obj+" (Date)");
        			
        		}else{
        			log(inf2+" error no type");
        			
        		}
        		
        	}
        	
		
	}
	
	/**
	 * True if any map holds value under key. Maps where the entry is not a String are skipped
	 * through the caught ClassCastException, and a null value finds nothing.
	 */
	public static boolean containsValue(List<Map<String, Object>> list,String key,String value){
		for(int i=0;i<list.size();i++){
			try{
			if(value.equals((String)list.get(i).get(key))){
				return true;
			}
			}catch(Exception e){}
		}
		return false;
	}
}
