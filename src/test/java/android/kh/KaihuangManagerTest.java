/*
 * Checks each service call through the manager under Robolectric, with shadows standing in for
 * telephony, the status bar, the package manager and the clock, and a plain file in place of
 * sysfs. Each test gets a fresh service, manager and file path from the instance fields.
 */
package android.kh;

import static android.app.StatusBarManager.*;
import static android.kh.PowerTime.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.SystemProperties;
import android.provider.Settings;

import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class KaihuangManagerTest {
	Application app = RuntimeEnvironment.getApplication();
	KaihuangService service = new KaihuangService(app);
	KaihuangManager manager = new KaihuangManager(app, service);
	Path file = app.getFilesDir().toPath().resolve("sysfs");

	/**
	 * Epoch millis for the given day of January 2030 in local time, the year counted from 1900 and
	 * the month from 0.
	 */
	static long at(int day, int hour, int minute) {
		return new Date(130, 0, day, hour, minute).getTime();
	}

	String shutdownAfter(int seconds) {
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Advances the main looper, then returns the started action joined with the confirm extra,
		// read as true if absent, or null if nothing started.
		return intent == null ? null : intent.getAction() + intent.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true);
	}

	@Test
	public void ccidAndRoot() {
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimSerialNumber("8986");
		assertEquals("8986", manager.getccid());
		manager.setRootPermission(true);
		assertEquals("1", SystemProperties.get("persist.sys.root_access"));
	}

	@Test
	public void barsKeepTheirOwnFlags() {
		ShadowStatusBarManager bar = Shadow.extract(app.getSystemService(StatusBarManager.class));
		manager.setStatusBar(false);
		assertEquals(DISABLE_EXPAND | DISABLE_NOTIFICATION_ICONS | DISABLE_SYSTEM_INFO | DISABLE_CLOCK, bar.getDisableFlags());
		manager.setNavitionBar(false);
		manager.setStatusBar(true);
		// Showing the status bar clears only its own bits, so the navigation bits survive.
		assertEquals(DISABLE_NAVIGATION | DISABLE_BACK, bar.getDisableFlags());
	}

	@Test
	public void dateTimeAndBadDate() {
		manager.setDateTime("20300131181400.30");
		// The first string sets 18:14:00 with ".30" ignored; the dashed one fails and leaves that
		// time.
		manager.setDateTime("2031-02-01");
		assertEquals(at(31, 18, 14), ShadowSystem.currentTimeMillis());
	}

	@Test
	public void homeAppAndUnknownPackage() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = home.activityInfo.name = "home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		manager.setHomeApp("home");
		// An unknown package must not escape the manager, and the earlier preference stays.
		manager.setHomeApp("none");
		List<ComponentName> preferred = new ArrayList<>();
		app.getPackageManager().getPreferredActivities(new ArrayList<>(), preferred, null);
		assertEquals(List.of(new ComponentName("home", "home")), preferred);
	}

	@Test
	public void ntpServersReplaceAndAppend() {
		// Trace: empty becomes [a], index 5 is past the end so b is appended, then index 0
		// replaces a, giving c|b.
		manager.setNptServer("a", 0);
		manager.setNptServer("b", 5);
		manager.setNptServer("c", 0);
		assertEquals("c|b", Settings.Global.getString(app.getContentResolver(), Settings.Global.NTP_SERVER));
	}

	@Test
	public void silentInstallAndMissingFile() throws Exception {
		// The missing file creates no session, so exactly one exists after the second call.
		manager.installSlientApk(file.toString());
		Files.write(file, new byte[] {1});
		manager.installSlientApk(file.toString());
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
		assertEquals("android.kh.INSTALL_RESULT", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void gpio() throws Exception {
		manager.setGpioOutput(file.toString(), true);
		assertEquals("0", Files.readString(file));
		assertEquals(0, manager.setGpioOutput(file.toString(), false));
		assertEquals("1", Files.readString(file));
		// A path under a regular file cannot be written, so -1.
		assertEquals(-1, manager.setGpioOutput(file + "/x", false));
	}

	@Test
	public void scheduleReplacedByIndexAndLoaded() {
		manager.setPowerTime(parseShareConfigText("0,1,11,070000"));
		manager.setPowerTime(parseShareConfigText("1,1,12,220000"));
		// Index 0 is replaced in place and keeps its first position; a new service reads the
		// rewritten file back.
		assertTrue(manager.setPowerTime(parseShareConfigText("0,0,11,063000")));
		assertEquals("[0,0,11,063000, 1,1,12,220000]",
				new KaihuangService(app).getPowerTimes().stream().map(PowerTime::getShareText).toList().toString());
	}

	@Test
	public void powerDownFromScheduleAndAfterDelay() throws Exception {
		service.mWakeAlarmPath = file.toString();
		manager.setDateTime("20300101082959");
		manager.setPowerTime(parseShareConfigText("0,2,11,070000"));
		manager.setPowerTime(parseShareConfigText("1,0,11,090000"));
		manager.setPowerTime(parseShareConfigText("2,1,12,083000"));
		// From 08:29:59, a poll within 60 s hits the 08:30 entry and shuts down without
		// confirmation.
		assertEquals(Intent.ACTION_REQUEST_SHUTDOWN + false, shutdownAfter(60));
		// The wake alarm is the next 07:00, not 09:00 today, so the 09:00 entry with second field
		// 0 is not counted.
		assertEquals("" + at(2, 7, 0) / 1000, Files.readString(file));
		manager.setNextPowerDownTime(30);
		// The 90 s call replaces the 30 s one, so nothing starts at 89 s and shutdown comes at 90
		// s.
		assertTrue(manager.setNextPowerDownTime(90));
		assertNull(shutdownAfter(89));
		assertEquals(Intent.ACTION_REQUEST_SHUTDOWN + false, shutdownAfter(1));
	}

	@Test
	public void nullServiceGivesFallbacks() {
		KaihuangManager none = new KaihuangManager(app, null);
		// Without a service the manager returns null and -1 instead of failing.
		assertNull(none.getPowerTimes());
		assertEquals(-1, none.setGpioOutput("", true));
	}
}
