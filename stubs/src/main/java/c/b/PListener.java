// Stand-in for the Bmob pay SDK's result listener.
package c.b;

public interface PListener {
	void succeed();

	void fail(int code, String reason);

	void orderId(String orderId);

	void unknow();
}
