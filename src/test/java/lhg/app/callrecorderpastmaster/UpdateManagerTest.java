/*
 * Drives the app's update check end to end under Robolectric. setUp starts a local HTTP server
 * with a 300 ms delay on each answer, launches MainActivity and gives the installed package the
 * signer OURS. Each test then publishes an info page and an archive, through offer, offerOnce or a
 * raw socket, taps the menu item through check, and follows the dialogs that ShadowDialog has
 * recorded. All tests share the list of shown dialogs, so check and titled take an index into it
 * and look only at dialogs that appeared after that point. archiveHolds must run before the
 * download is verified, because it tells the shadow package manager which package and signer the
 * file at download() holds.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import lhg.lib.my.global.LocalHttpServer;

/**
 * Update check from the main menu against the appzone.example server on this machine.
 * Robolectric cannot parse an apk's signature (its v1 and v2 verifiers need native code that the
 * JVM lacks), so each test tells the package manager what the downloaded archive holds, as the
 * device's parser would.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends MainTestBase {
	/**
	 * Server keys are host plus path, without scheme or port. These two name the info page and the
	 * archive that the info page points to.
	 */
	static final String INFO = "appzone.example/update/CallRecorderPastMaster.php";
	static final String APK = "appzone.example/update/crpm-2.apk";
	/**
	 * Only the bytes matter here: tests compare them with the saved file. The package and signer
	 * the package manager reports come from archiveHolds, not from these bytes.
	 */
	static final byte[] APK_BYTES = "PK an update".getBytes();
	/**
	 * Two distinct signers. setUp gives OURS to the installed app, so an archive signed with OTHER
	 * does not match it.
	 */
	static final Signature OURS = new Signature("0a0b0c0d"), OTHER = new Signature("0d0c0b0a");

	LocalHttpServer server;
	UpdateManager um;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server bound to port 80, and stopServer releases the port so the
		// next test's constructor can bind it again.
		server = new LocalHttpServer();
		server.delayMillis = 300; // the answer comes well after the menu's tap has returned
		main = start(MainActivity.class, null);
		// the installed app's signer
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
				new Signature[]{OURS};
		// Used to read the saved version code, and to start an upgrade without going through the
		// offer dialog.
		um = new UpdateManager(main);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Checks from the main menu, and waits until the loading dialog of this check has closed. */
	void check() throws Exception {
		// The dialog count before the tap, so that only dialogs shown by this click are searched.
		// Otherwise a closed loading dialog from an earlier check would end the wait at once.
		final int before = ShadowDialog.getShownDialogs().size();
		shadowOf(main).clickMenuItem(R.id.action_check_update);
		LocalHttpServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				for (Dialog d : shown.subList(before, shown.size())) {
					// A ProgressDialog that was shown and is no longer showing marks the end of
					// the check. waitFor idles the main looper between polls, so the delayed
					// answer can be delivered.
					if (d instanceof ProgressDialog && !d.isShowing()) return true;
				}
				return false;
			}
		});
	}

	/** The last dialog since the from-th shown with this title, or null. */
	AlertDialog titled(int title, int from) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back to index from, so when several dialogs share a title
		// the latest one wins; from 0 searches the whole list.
		for (int i = shown.size() - 1; i >= from; i--) {
			Dialog d = shown.get(i);
			// The title is read through the shadow. String.valueOf keeps a dialog without a title
			// from throwing.
			if (d instanceof AlertDialog && main.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	void offer(int versionCode) {
		server.put(INFO, "<p>_lhginfo_up-" + versionCode + "__up-http://" + APK + "_lhginfo_</p>");
		server.put(APK, APK_BYTES);
	}

	File download() {
		// The path under sdcard's root where the update for version 2 is saved. Tests assert on
		// its content and on whether it exists, so it must match the name the update code uses.
		return new File(sdcard.getRoot(), "callRecorderPastMaster/temp/callRecorderPastMaster-2.apk");
	}

	/** What the package manager reads from the downloaded archive. */
	void archiveHolds(String packageName, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[]{signature};
		// The shadow keys archive info by file path, so this can be registered before the file is
		// downloaded, as the first test does.
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(download().getPath(), info);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		offer(2);
		archiveHolds(main.getPackageName(), OURS);
		check();
		// Version 2 is newer than the installed one, since offer(1) is reported as the latest. The
		// check stores the offered code before any download.
		assertEquals(2, um.getSavedVersionCode(main));
		AlertDialog offer = titled(R.string.lhg_update_found_new_version, 0);
		// The offer's positive button starts the download. The install activity starts only after
		// the archive is saved and checked, so the test polls for it.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalHttpServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the saved file, and that file holds exactly the bytes the
		// server sent.
		assertEquals(download().getPath(), install.getData().getPath());
		assertArrayEquals(APK_BYTES, Files.readAllBytes(download().toPath()));
	}

	@Test
	public void anApkOfAnotherPackageOrSignerIsRejected() throws Exception {
		offer(2);
		check();
		// Pairs by index: first a foreign package signed with OURS, then this package signed with
		// OTHER. Each mismatch on its own must be rejected.
		String[] packages = {"lhg.app.another", main.getPackageName()};
		Signature[] signers = {OURS, OTHER};
		for (int i = 0; i < 2; i++) {
			archiveHolds(packages[i], signers[i]);
			// Counted afresh in each round so that the first round's error dialog does not satisfy
			// the second round's wait.
			final int before = ShadowDialog.getShownDialogs().size();
			um.startUpgrade(main); // the offer's "update now"
			LocalHttpServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return titled(R.string.lhg_update_upgrade_error, before) != null;
				}
			});
			assertNull(shadowOf(main).getNextStartedActivity());
			// A rejected archive is deleted as well as not installed.
			assertFalse(download().exists());
		}
		// The span from the first to the last archive request. For example, with INFO at index 0
		// and the archive at 1 and 2, 2 - 1 + 1 = 2, one download per round.
		assertEquals(2, server.requests.lastIndexOf(APK) - server.requests.indexOf(APK) + 1);
	}

	@Test
	public void aDownloadThatTheServerBreaksOffClosesItsProgressAndSaysSo() throws Exception {
		// A raw listening socket on loopback with a free port and a backlog of 1, so the test
		// controls exactly what the download connection receives.
		final ServerSocket breaking = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The archive URL carries this socket's port. Its host name resolves like the other test
		// hosts.
		server.put(INFO, "<p>_lhginfo_up-2__up-http://appzone.example:" + breaking.getLocalPort() + "/crpm-2.apk_lhginfo_</p>");
		final CountDownLatch progressShown = new CountDownLatch(1);
		Thread breaker = new Thread(() -> {
			try (Socket s = breaking.accept()) {
				// Promises 100000 bytes but sends two, so the client is in the middle of the body
				// when the connection drops.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nPK".getBytes());
				// Holds the connection open until the downloading dialog has been seen, so the
				// failure happens while the progress dialog is up.
				progressShown.await();
				s.setSoLinger(true, 0); // the close resets the connection
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		breaker.start();
		check();
		titled(R.string.lhg_update_found_new_version, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog must appear before the latch is released; otherwise the test could
		// not show that the failure closes it.
		LocalHttpServer.waitFor(() -> titled(R.string.lhg_update_is_downloading_upgrade_package, 0) != null);
		progressShown.countDown();
		LocalHttpServer.waitFor(() -> titled(R.string.lhg_update_upgrade_package_download_fail, 0) != null);
		// The same progress dialog, found again by its title, must now be closed.
		assertFalse(titled(R.string.lhg_update_is_downloading_upgrade_package, 0).isShowing());
		// Join before closing the listener, so the accepted connection has finished first.
		breaker.join();
		breaking.close();
	}

	/** Offers version 2 from a server of its own that writes head and body once, then ends the connection. */
	void offerOnce(String head, byte[] body) throws Exception {
		// Like the socket above: loopback, a free port and a backlog of 1, serving a single
		// connection.
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.put(INFO, "<p>_lhginfo_up-2__up-http://appzone.example:" + socket.getLocalPort() + "/crpm-2.apk_lhginfo_</p>");
		new Thread(() -> {
			// try-with-resources closes the accepted and the listening socket after the writes.
			// For a response without a length, that close is what ends the body.
			try (ServerSocket ss = socket; Socket s = ss.accept()) {
				s.getOutputStream().write(head.getBytes());
				s.getOutputStream().write(body);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		check();
		titled(R.string.lhg_update_found_new_version, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aDownloadWithoutALengthIsSavedWholeAndInstalled() throws Exception {
		archiveHolds(main.getPackageName(), OURS);
		// No Content-Length and Connection: close, so the body ends at end of stream, and all of
		// it must be kept and installed.
		offerOnce("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", APK_BYTES);
		LocalHttpServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertArrayEquals(APK_BYTES, Files.readAllBytes(download().toPath()));
	}

	@Test
	public void aDownloadThatEndsBeforeItsLengthIsNotInstalledAndSaysSo() throws Exception {
		archiveHolds(main.getPackageName(), OURS);
		// Declares 100000 bytes but the stream ends after APK_BYTES. The short file must be
		// discarded even though its package and signer would pass.
		offerOnce("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n", APK_BYTES);
		LocalHttpServer.waitFor(() -> titled(R.string.lhg_update_upgrade_package_download_fail, 0) != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(download().exists());
	}

	@Test
	public void theSameVersionIsTheLatest() throws Exception {
		// The same version as installed: the check saves 1 and shows a toast instead of an offer,
		// and does not request the archive.
		offer(1);
		check();
		assertEquals(1, um.getSavedVersionCode(main));
		assertEquals(main.getString(R.string.lhg_update_is_the_latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(titled(R.string.lhg_update_found_new_version, 0));
		assertTrue(server.requests.contains(INFO));
		assertFalse(server.requests.contains(APK));
	}
}
