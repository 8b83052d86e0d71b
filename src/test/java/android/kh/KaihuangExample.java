/*
 * Walks one session through the service by way of the manager: it fakes a SIM serial, writes a
 * GPIO value, stores a 07:00 schedule entry and asks for shutdown in 60 s, printing each result.
 */
package android.kh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The example: Robolectric plays the system server, which creates the service.
@RunWith(RobolectricTestRunner.class)
public class KaihuangExample {
	@Test
	public void run() {
		Application context = RuntimeEnvironment.getApplication();
		KaihuangService service = new KaihuangService(context);
		KaihuangManager manager = new KaihuangManager(context, service);
		String file = context.getFilesDir() + "/sysfs";
		// The wake alarm and the GPIO value both go to one plain file instead of sysfs.
		service.mWakeAlarmPath = file;
		shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setSimSerialNumber("898600123");
		System.out.println("getccid: " + manager.getccid());
		System.out.println("setGpioOutput: " + manager.setGpioOutput(file, true));
		System.out.println("setPowerTime: " + manager.setPowerTime(PowerTime.parseShareConfigText("0,1,11,070000"))
				+ ", getPowerTimes: " + manager.getPowerTimes().get(0).getShareText());
		System.out.println("setNextPowerDownTime: " + manager.setNextPowerDownTime(60));
		// Advancing the looper 60 s runs the posted shutdown, so a shutdown request is printed.
		shadowOf(context.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		System.out.println("60 s later: " + shadowOf(context).getNextStartedActivity());
	}
}
