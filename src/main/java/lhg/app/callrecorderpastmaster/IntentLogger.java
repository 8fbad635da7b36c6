/*
 * Writes an intent's action, then each of its extras, to log as text lines, tagging each value
 * with its type. containsValue scans a list of maps for a string value stored under a given key.
 * The two methods share no state.
 */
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
	public static void logIntent(String tag,Intent intent){
		log(tag+":"+"action="+intent.getAction());
	        Bundle bundle = intent.getExtras();
	        // An intent without extras stops after the action line.
	        if (bundle == null) return;
	          
        	Set<String> keys = bundle.keySet();
        	Iterator<String> it = keys.iterator();
        	while (it.hasNext()) {
        		String key = it.next();
        		Object value = bundle.get(key);
        		String prefix = "key="+key+","+"value=";
        		// A value of a type not listed here, or a null value (instanceof is false for
        		// null), falls to the last branch and is logged without its value.
        		if(value instanceof Integer){
        			log(prefix+value+" (Integer)");
        			
        		}else if(value instanceof String){
        			log(prefix+value+" (String)");
        		}else if(value instanceof Double){
        			log(prefix+value+" (Double)");
        			
        		}else if(value instanceof Float){
        			log(prefix+value+" (Float)");
        			
        		}else if(value instanceof Long){
        			log(prefix+value+" (Long)");
        			
        		}else if(value instanceof Boolean){
        			log(prefix+value+" (Boolean)");
        			
        		}else if(value instanceof Date){
        			log(prefix+value+" (Date)");
        			
        		}else{
        			log(prefix+" error no type");
        			
        		}
        		
        	}
        	
		
	}
	
	public static boolean containsValue(List<Map<String, Object>> list,String key,String value){
		for(int i=0;i<list.size();i++){
			try{
			// A missing key gives null, which never equals value. A non-String entry throws
			// ClassCastException, which is caught so that map is skipped. A null value argument
			// throws on every entry, so the method returns false. Example: [{name:"a"}] with key
			// "name" and value "a" returns true.
			if(value.equals((String)list.get(i).get(key))){
				return true;
			}
			}catch(Exception e){}
		}
		return false;
	}
}
