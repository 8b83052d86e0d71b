/*
 * Carries out device-control calls: SIM serial, bar hiding, a root property, clock, default home
 * app, NTP servers, silent APK install, GPIO writes and a daily power schedule. The schedule list
 * is loaded from powertime.conf at construction and rewritten whole by setPowerTime. A
 * self-reposting poll on the main looper shuts down when a power-down entry is due, and shutdown
 * first writes the nearest power-on time to the RTC wake alarm. The list and the bar flags are
 * guarded by the service's lock.
 */
package android.kh;

import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.NtpTrustedTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// The system service behind KaihuangManager.
public class KaihuangService extends IKaihuangService.Stub {
	final String TAG = "KaihuangService";
	/**
	 * Takes absolute epoch seconds; package-visible and not final so tests can point it at a plain
	 * file.
	 */
	String mWakeAlarmPath = "/sys/class/rtc/rtc0/wakealarm";
	private Context mContext;
	private Handler mHandler;
	/**
	 * Union of the bits both bar methods have hidden; the whole set is sent on every change, so
	 * one bar's call keeps the other's bits.
	 */
	private int mDisableFlags;
	private File mConfig;
	private List<PowerTime> mPowerTimes = new ArrayList<>();
	/**
	 * Kept as one instance because removeCallbacks matches by identity; a fresh method reference
	 * would never be removed.
	 */
	private Runnable mShutdown = this::shutdown;

	public KaihuangService(Context context) {
		mContext = context;
		mHandler = new Handler(context.getMainLooper());
		mConfig = new File(context.getFilesDir(), "powertime.conf");
		try {
			// A missing or unreadable file is logged and leaves an empty schedule; lines that
			// parse to null are skipped.
			for (String line : Files.readAllLines(mConfig.toPath())) {
				PowerTime pt = PowerTime.parseShareConfigText(line);
				if (pt != null) {
					mPowerTimes.add(pt);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		checkPowerTimes();
	}

	public String getccid() {
		return mContext.getSystemService(TelephonyManager.class).getSimSerialNumber();
	}

	public void setStatusBar(boolean ishow) {
		setBarFlags(StatusBarManager.DISABLE_EXPAND | StatusBarManager.DISABLE_NOTIFICATION_ICONS
				| StatusBarManager.DISABLE_SYSTEM_INFO | StatusBarManager.DISABLE_CLOCK, ishow);
	}

	public void setNavitionBar(boolean ishow) {
		setBarFlags(StatusBarManager.DISABLE_NAVIGATION | StatusBarManager.DISABLE_BACK, ishow);
	}

	private synchronized void setBarFlags(int flags, boolean ishow) {
		// Hiding sets the bits and showing clears only them, so status and navigation never undo
		// each other.
		mDisableFlags = ishow ? mDisableFlags & ~flags : mDisableFlags | flags;
		mContext.getSystemService(StatusBarManager.class).disable(mDisableFlags);
	}

	public void setRootPermission(boolean isopenroot) {
		SystemProperties.set("persist.sys.root_access", isopenroot ? "1" : "0");
	}

	public void setDateTime(String datestr) {
		try {
			// Parsing stops after the fourteen digits, so trailing text such as ".30" is ignored;
			// the default time zone applies, and text that fails to parse is only logged.
			SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyyMMddHHmmss").parse(datestr).getTime());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setHomeApp(String packagename) {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> homes = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		ComponentName[] set = new ComponentName[homes.size()];
		ComponentName home = null;
		for (int i = 0; i < set.length; i++) {
			set[i] = homes.get(i).activityInfo.getComponentName();
			// The last matching home activity wins; every home activity goes into the set that the
			// preference chooses among.
			if (set[i].getPackageName().equals(packagename)) {
				home = set[i];
			}
		}
		if (home == null) {
			throw new IllegalArgumentException(packagename);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.replacePreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, home);
	}

	public synchronized void setNptServer(String nameserver, int index) {
		String setting = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.NTP_SERVER);
		// Split on a literal pipe; an unset value gives an empty list. An index past the end
		// appends rather than padding, so "a" plus index 5 gives "a|b".
		List<String> servers = new ArrayList<>(Arrays.asList(TextUtils.split(setting == null ? "" : setting, "\\|")));
		if (index < servers.size()) {
			servers.set(index, nameserver);
		} else {
			servers.add(nameserver);
		}
		Settings.Global.putString(mContext.getContentResolver(), Settings.Global.NTP_SERVER,
				TextUtils.join(NtpTrustedTime.NTP_SETTING_SERVER_NAME_DELIMITER, servers));
	}

	public void installSlientApk(String apkpath) {
		// The APK is opened before a session is made, so a missing file throws before any session
		// exists.
		try (FileInputStream in = new FileInputStream(apkpath)) {
			PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
			int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(id);
			OutputStream out = session.openWrite("base.apk", 0, -1);
			in.transferTo(out);
			session.fsync(out);
			out.close();
			Intent result = new Intent("android.kh.INSTALL_RESULT").setPackage(mContext.getPackageName());
			// The session id as request code keeps each session's PendingIntent distinct; it is
			// mutable so the installer can add its status extras to the result broadcast.
			session.commit(PendingIntent.getBroadcast(mContext, id, result, PendingIntent.FLAG_MUTABLE).getIntentSender());
			session.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public int setGpioOutput(String gpiopath, boolean islow) {
		return writeFile(gpiopath, islow ? "0" : "1") ? 0 : -1;
	}

	public synchronized List<PowerTime> getPowerTimes() {
		return new ArrayList<>(mPowerTimes);
	}

	public synchronized boolean setPowerTime(PowerTime pt) {
		boolean held = false;
		String text = "";
		// An entry with the same index has its data copied into the existing object, keeping its
		// place; the file is always rebuilt from the whole list, one share text per line, the form
		// the constructor reads back.
		for (PowerTime p : mPowerTimes) {
			if (p.getIndex() == pt.getIndex()) {
				p.copydata(pt);
				held = true;
			}
			text += p.getShareText() + "\n";
		}
		if (!held) {
			mPowerTimes.add(pt);
			text += pt.getShareText() + "\n";
		}
		return writeFile(mConfig.getPath(), text);
	}

	public boolean setNextPowerOnTime(long sec) {
		return writeFile(mWakeAlarmPath, "" + (System.currentTimeMillis() / 1000 + sec));
	}

	public boolean setNextPowerDownTime(long sec) {
		// Only one shutdown is ever pending: a new call replaces the earlier delay.
		mHandler.removeCallbacks(mShutdown);
		return mHandler.postDelayed(mShutdown, sec * 1000);
	}

	// PowerTime has no weekday: MODE_PER_WEEK runs daily
	private synchronized void checkPowerTimes() {
		// Reposted before the scan so the loop keeps running after an early return.
		mHandler.postDelayed(this::checkPowerTimes, PowerTime.RANG_SECOND * 1000L);
		for (PowerTime pt : mPowerTimes) {
			if (pt.getMode() != PowerTime.MODE_IDLE && pt.getType() == PowerTime.TYPE_POWER_DOWN && pt.checkTimeOps()) {
				shutdown();
				return;
			}
		}
	}

	// sets the nearest power-on, then shuts down
	private synchronized void shutdown() {
		Date now = new Date(System.currentTimeMillis());
		long nowsec = now.getHours() * 3600 + now.getMinutes() * 60 + now.getSeconds();
		long next = Long.MAX_VALUE;
		for (PowerTime pt : mPowerTimes) {
			// Seconds until the entry's next time of day, an equal or past time wrapping a day: at
			// 08:30:10 (30610 s) an entry at 07:00 (25200 s) gives 25200 - 30610 + 86400 = 80990,
			// landing on 07:00 the next day.
			long sec = pt.getCurDaySecond() > nowsec ? pt.getCurDaySecond() - nowsec : pt.getCurDaySecond() - nowsec + 86400;
			if (pt.getMode() != PowerTime.MODE_IDLE && pt.getType() == PowerTime.TYPE_POWER_ON && sec < next) {
				next = sec;
			}
		}
		if (next < Long.MAX_VALUE) {
			setNextPowerOnTime(next);
		}
		// The false extra skips the confirmation prompt; NEW_TASK is needed because the activity
		// is started from a non-Activity context.
		Intent intent = new Intent(Intent.ACTION_REQUEST_SHUTDOWN).putExtra(Intent.EXTRA_KEY_CONFIRM, false);
		mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private boolean writeFile(String path, String text) {
		try {
			Files.write(new File(path).toPath(), text.getBytes());
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}
}
