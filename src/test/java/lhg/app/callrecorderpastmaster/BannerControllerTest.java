package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lhg.lib.my.global.LocalHttpServer;

/** Banner mode: BannerController.checkBanner against the appzone.example server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BannerControllerTest {
	static final String URL = "appzone.example/mAd/banner.php";
	final Application app = RuntimeEnvironment.getApplication();
	LocalHttpServer server;

	@Before
	public void startServer() throws Exception {
		server = new LocalHttpServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs one check to its end, as MainActivity starts it. */
	int check(String body) throws Exception {
		server.put(URL, body);
		BannerController controller = new BannerController(app);
		controller.checkBanner();
		controller.fetchThread.join(20000);
		return new AppPrefs(app).getBannerMode();
	}

	@Test
	public void checkBannerStoresTheServersMode() throws Exception {
		assertEquals(0, new AppPrefs(app).getBannerMode());
		assertEquals(2, check(" 2\n"));
		assertEquals(1, check("1"));
		assertEquals(server.requests.toString(), 2, server.requests.size());
	}

	@Test
	public void aBodyOutsideZeroToTwoKeepsTheOldMode() throws Exception {
		assertEquals(1, check("1"));
		assertEquals(1, check("3"));
		assertEquals(1, check("-1"));
		assertEquals(1, check("banner"));
		assertEquals(1, check(""));
		assertEquals(1, check(null));
	}
}
