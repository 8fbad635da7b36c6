package lhg.lib.my.global;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP GET helper of this library.
 */
public class LhgUrlConnectHelper {

	public Map<String, Object> getGetStringFromHttpConn(String url, Map<String, String> params, String charset) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", -1);
		map.put("res", "");
		return map;
	}
}
