// Stand-in for the AdView SDK's download confirm dialog (only its listener type is used).
package ads.banner.layout.sub;

public class ConfirmDialog {
	public interface ConfirmListener {
		void onConfirm();
	}
}
