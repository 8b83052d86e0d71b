/*
 * Checks PowerTime's parcel round trip, text parsing and the due window of checkTimeOps.
 */
package android.kh;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerTimeTest {
	@Test
	public void parcelAndBadText() {
		Parcel parcel = Parcel.obtain();
		PowerTime.parseShareConfigText("2,2,11,235959").writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PowerTime pt = PowerTime.CREATOR.createFromParcel(parcel);
		// 23:59:59 is 23*3600 + 59*60 + 59 = 86399 seconds into the day.
		assertEquals("2,2,11,235959 86399", pt.getShareText() + " " + pt.getCurDaySecond());
		assertFalse(pt.setTimestr("ab"));
		// Three fields are too few, giving null.
		assertNull(PowerTime.parseShareConfigText("2,2,11"));
	}

	@Test
	public void checkTimeOpsWindow() {
		PowerTime pt = PowerTime.parseShareConfigText("0,1,12,083000");
		String seen = "";
		for (long s : new long[] {-1, 0, 30, 31}) {
			SystemClock.setCurrentTimeMillis(KaihuangManagerTest.at(1, 8, 30) + s * 1000);
			seen += pt.checkTimeOps() + " ";
		}
		// The entry is due from its set time through 30 s after it, both ends included.
		assertEquals("false true true false ", seen);
	}
}
