/*
 * Exercises the house banner end to end. setUp roots mounted external storage in a temporary
 * folder, starts the HTTP LocalHttpServer and an HTTPS server on port 443 that records each path
 * and hands the exchange to that same server, builds an activity, installs one package, and
 * publishes three ads with their images and one archive. showBanner attaches the banner component,
 * runs the service start that follows through runStartedService, waits for pages and lays them
 * out; tap and confirm then drive a page and the off-Wi-Fi question. serveHttps replaces
 * HttpsURLConnection's JVM-wide default socket factory, and tearDown must restore it.
 */
package lhg.lib.my.adview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import lhg.app.callrecorderpastmaster.R;
import lhg.lib.my.global.GlobalFun;
import lhg.lib.my.global.LocalHttpServer;

/**
 * House banner: MyGgService fetches the ads.example list, AdBannerView shows it. The list and its
 * version come over https (127.0.0.1:443, a self-signed certificate that only this test trusts),
 * the logos and apks over http (127.0.0.1:80); both are answered by the same LocalHttpServer.
 */
// the JDK's TLS on both ends: Conscrypt, put first, breaks the JDK's own TLS classes
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AdBannerViewTest {
	/**
	 * The host part of every key put on the server; the ads name it in their URLs too.
	 */
	static final String HOST = "ads.example";
	/**
	 * The MD5 of these bytes is the checksum ad a3 advertises, so only these bytes pass the check
	 * in the apk test.
	 */
	static final byte[] APK_BYTES = "PK an advertised app".getBytes();

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	/**
	 * Static, so keytool generates the certificate once per JVM and every test reuses it.
	 */
	static File keyStore;
	LocalHttpServer server;
	HttpsServer https;
	/** paths asked for over https, in order */
	final List<String> overHttps = new CopyOnWriteArrayList<String>();
	/**
	 * Saved before it is replaced, so tearDown can put the JVM-wide default back.
	 */
	SSLSocketFactory defaultTls;
	ActivityController<AppCompatActivity> controller;
	AppCompatActivity activity;
	Application app;
	FrameLayout container;
	AdBannerView banner;

	@Before
	public void setUp() throws Exception {
		// Mounted external storage rooted in the temporary folder, so whatever is written there is
		// removed with the folder.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new LocalHttpServer();
		serveHttps();
		// The AppCompat theme must be set before setup creates the activity's views.
		controller = Robolectric.buildActivity(AppCompatActivity.class);
		controller.get().setTheme(R.style.AppTheme);
		activity = controller.setup().get();
		app = activity.getApplication();
		// lhg.app.installed is ad a2's uniqueFlag, so a2 counts as installed and is left out of
		// the banner.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "lhg.app.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);

		// Three ads: a link; an apk whose package is installed; and an apk that is not installed
		// and carries the real MD5 of APK_BYTES.
		JSONArray ads = new JSONArray()
				.put(ad("a1", "linked", "http://ads.example/go/a1", "notUse", "notUse"))
				.put(ad("a2", "apk", "http://ads.example/mAd/a2.apk", "lhg.app.installed", "notUse"))
				.put(ad("a3", "apk", "http://ads.example/mAd/a3.apk", "lhg.app.notinstalled", md5(APK_BYTES)));
		// The list is version v7, served as base64 of the JSON's UTF-8 bytes. Only a3 gets an
		// icon.
		server.put(HOST + "/mAd/ver.php", "v7\n")
				.put(HOST + "/mAd/info.php", Base64.getEncoder().encodeToString(ads.toString().getBytes("UTF-8")))
				.put(HOST + "/mAd/a3.png", png())
				.put(HOST + "/mAd/a3.apk", APK_BYTES);
		// Every ad gets a logo, a2 included even though it is not shown.
		for (String id : new String[]{"a1", "a2", "a3"}) server.put(HOST + "/mAd/" + id + ".jpg", png());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
		https.stop(0);
		// Without this, later tests in the same JVM would keep this test's trust store.
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
	}

	void serveHttps() throws Exception {
		if (keyStore == null) {
			keyStore = LocalHttpServer.selfSignedKeyStore(HOST);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, "changeit".toCharArray());
		// The same key store is the server's key and the client's only trust anchor, so the client
		// accepts this certificate and no other.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 443 because the https URLs carry no port; a backlog of 0 takes the system default.
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", ex -> {
			// Records the path only, e.g. "/mAd/ver.php". server.handle then keys the answer by
			// the Host header, exactly as it does for http.
			overHttps.add(ex.getRequestURI().getPath());
			server.handle(ex);
		});
		https.start();
		defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The app's HttpsURLConnection calls use this factory because it is now the default.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/**
	 * Builds one ad entry in the list format the service parses. fileName is derived from the id,
	 * so "a3" gives "a3.apk". Only apk ads get an icon URL.
	 */
	static JSONObject ad(String id, String type, String fileUrl, String uniqueFlag, String md5) throws Exception {
		return new JSONObject().put("id", id).put("linkedType", type).put("fileUrl", fileUrl)
				.put("fileName", id + ".apk").put("fileMd5", md5).put("uniqueFlag", uniqueFlag)
				.put("logoUrl", "http://ads.example/mAd/" + id + ".jpg")
				.put("iconUrl", type.equals("apk") ? "http://ads.example/mAd/" + id + ".png" : "notUse")
				.put("text", id).put("duraction", "3000");
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4 by 2 RGB image, small but decodable. The same bytes are served under both the .jpg
		// and the .png names.
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static String md5(byte[] bytes) throws Exception {
		// Hex MD5 of the bytes, produced with the library's GlobalFun helper.
		return GlobalFun.bytesToHexString(MessageDigest.getInstance("MD5").digest(bytes));
	}

	/** Runs the service that the app asked for, as the system would, to its end. */
	void runStartedService() throws Exception {
		// Robolectric only records the start request and does not run the service. The test
		// therefore builds the service from the recorded intent and delivers onStartCommand
		// itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MyGgService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		final MyGgService service = Robolectric.buildService(MyGgService.class, intent).create().startCommand(0, 1).get();
		LocalHttpServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The service ends its work with stopSelf, which the shadow records; that is the
				// signal the run is over.
				return shadowOf(service).isStoppedBySelf();
			}
		});
	}

	/** The banner as the app puts it on a screen, once the service has fetched the ads. */
	void showBanner() throws Exception {
		container = new FrameLayout(activity);
		activity.setContentView(container);
		new AdBannerViewComponent(activity).onCreate(container);
		banner = (AdBannerView) container.getChildAt(0);
		// The container stays hidden until ads are available.
		assertEquals(View.GONE, container.getVisibility());
		runStartedService();
		LocalHttpServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Pages arrive after the service has saved the list. waitFor keeps idling the main
				// looper until at least one page exists.
				return banner.mAutoPlayView.mViewContents.size() > 0;
			}
		});
		// A fixed 480 by 96 measure and layout, so the pages have a size before they are tapped.
		container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 480, 96);
	}

	/** Taps the page of the index-th ad shown. */
	void tap(int index) {
		List<View> pages = new ArrayList<View>();
		find(banner, pages);
		for (View page : pages) {
			// Pages are found by the show_view id and told apart by their Integer tag, which is
			// the index among the shown ads. For example, tap(1) on [a1, a3] taps a3.
			if (Integer.valueOf(index).equals(page.getTag())) {
				page.performClick();
				return;
			}
		}
		fail("no page " + index + " among " + pages.size());
	}

	/** Answers yes to the question to download off Wi-Fi. */
	void confirm() {
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's dismissal goes through the main looper, so the looper is idled before
		// checking that the dialog has closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
	}

	static void find(View view, List<View> pages) {
		// A depth-first walk that collects every view with id show_view, across all nested
		// children.
		if (view.getId() == R.id.show_view) pages.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), pages);
		}
	}

	@Test
	public void theBannerShowsTheAdsNotInstalledAndALinkAdOpensItsLink() throws Exception {
		showBanner();
		// Only the version and the list go over https, in that order. Images go over http and so
		// do not appear in this list.
		assertEquals("[/mAd/ver.php, /mAd/info.php]", overHttps.toString());
		String dir = AdGlobalRule.getTopDirSmall(app);
		// The fetched list is saved under its version name.
		assertTrue(new File(dir, "v7.jso").isFile());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < banner.mAutoPlayView.mViewContents.size(); i++) {
			AdWebJson.LhgAdInfo info = (AdWebJson.LhgAdInfo) banner.mAutoPlayView.mViewContents.get(i).getMyTag();
			shown.add(info.getId());
			assertTrue(new File(banner.mAutoPlayView.mViewContents.get(i).getImagePath()).isFile());
		}
		// a2 is missing because its package is installed.
		assertEquals("[a1, a3]", shown.toString());
		// The apk ad's icon is saved in a folder for this version and this ad.
		assertTrue(new File(dir, "v7/a3/icon.png").isFile());
		assertEquals(View.VISIBLE, container.getVisibility());

		tap(0);
		// Tapping a link ad starts a view intent for its URL.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ads.example/go/a1", open.getDataString());
	}

	@Test
	public void aNewListReplacesTheOldVersionAndTheSameVersionIsNotFetchedAgain() throws Exception {
		// Seeds an older v6 list, and a file in its folder, so the test can show that fetching the
		// new version removes both.
		AdGlobalRule.setJsonString(app, "v6", "old");
		new File(AdGlobalRule.getSaveDirSmall(app, "v6", "a1"), "logo.jpg").createNewFile();
		// Asks for a fetch without any banner; the service still has to be run by hand.
		MyGgService.startMySelfAndDownInfo(app);
		runStartedService();
		assertFalse(new File(AdGlobalRule.getTopDirSmall(app), "v6").exists());
		assertEquals("v7", AdGlobalRule.getNowJsonVersion(app));
		assertFalse(AdGlobalRule.isJsonVersionExist(app, "v6"));
		// The stored list keeps all three entries, the installed a2 included.
		assertEquals(3, AdGlobalRule.getAdWebJson(app).mArrayList.size());

		// With v7 already stored, the second run must make exactly one more request. The failure
		// message lists the extra requests if there are more.
		int requests = server.requests.size();
		MyGgService.startMySelfAndDownInfo(app);
		runStartedService();
		assertEquals(server.requests.subList(requests, server.requests.size()).toString(), requests + 1, server.requests.size());
	}

	@Test
	public void aBannerTakenOffTheScreenAndPutBackShowsANewerList() throws Exception {
		showBanner();
		// Swapping the content view detaches the banner; setting the container again reattaches
		// it.
		activity.setContentView(new FrameLayout(activity));
		activity.setContentView(container);
		JSONArray ads = new JSONArray().put(ad("a1", "linked", "http://ads.example/go/a1", "notUse", "notUse"));
		// A v8 list with a single ad, saved directly. No service is run here, so the reattached
		// banner must pick up the stored list itself.
		AdGlobalRule.setJsonString(app, "v8", Base64.getEncoder().encodeToString(ads.toString().getBytes("UTF-8")));
		LocalHttpServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.mAutoPlayView.mViewContents.size() == 1;
			}
		});
	}

	@Test
	public void anApkAdIsDownloadedOffWifiOnlyWhenConfirmedThenInstalledWhenItsMd5Matches() throws Exception {
		// A connected mobile network rather than Wi-Fi, so tapping the apk ad asks for
		// confirmation before downloading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		showBanner();
		// The archive is saved in the folder for a3 under v7, named after its fileName.
		final File apk = new File(AdGlobalRule.getSaveDirApk(app, "v7", "a3"), "a3.apk");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// First round: bytes whose MD5 differs from the one a3 advertises.
		server.put(HOST + "/mAd/a3.apk", "PK a broken download".getBytes());
		tap(1);
		confirm();
		// The download runs in the service, which has to be run by hand, as for the list fetch.
		runStartedService();
		assertTrue(server.requests.contains(HOST + "/mAd/a3.apk"));
		// A download with the wrong MD5 leaves no notification and no file, and starts no install.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		server.put(HOST + "/mAd/a3.apk", APK_BYTES);
		tap(1);
		confirm();
		runStartedService();
		// Second round, with the right bytes. The install is started from the application, which
		// requires FLAG_ACTIVITY_NEW_TASK.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(APK_BYTES, Files.readAllBytes(apk.toPath()));
		// No notification remains after a successful download either.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
