/*
 * Gives this app its own subclass of the library URL helper, adding one static flag.
 */
package lhg.app.callrecorderpastmaster;

import lhg.lib.my.global.LhgUrlConnectHelper;

/**
 *http访问操作中的简单封装类
 *<p>继承自公共库中的LhgUrlConnectHelper</p>
 * 
 */
public class HttpRequester extends LhgUrlConnectHelper{
	static boolean initDone = false;

}
