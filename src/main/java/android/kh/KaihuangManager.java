package android.kh;

import android.annotation.SystemApi;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Every method forwards to mService and logs any exception instead of throwing it. Callers get a
 * fallback value instead: null for objects, false for booleans and -1 for the int result.
 */
@SystemApi
public class KaihuangManager {
	final String TAG = "KaihuangManager";
	IKaihuangService mService;
	private Context mContext;
	/**
	 * Neither argument is checked. A null service shows up only as a logged exception and a
	 * fallback value on each call.
	 */
	public KaihuangManager(Context context, IKaihuangService service) {
		mService = service;
		mContext = context;
	}

	public String getccid() {
		try {
			return mService.getccid();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Failures are only logged, so callers of the void setters cannot tell whether the setting was
	 * applied.
	 */
	public void setStatusBar(boolean ishow) {
		try {
			mService.setStatusBar(ishow);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setNavitionBar(boolean ishow) {
		try {
			mService.setNavitionBar(ishow);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

    /**
     *
     * @param isopenroot
     * set root authority on system,etc su
     */
	public void setRootPermission(boolean isopenroot) {
		try {
			mService.setRootPermission(isopenroot);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

    /**
     * set device time.
     * @param datestr
     * 20170131181400.30 -> means year : 2017 ,month :01,day:31 hours: 18 min: 14 sec: 00
     */

	public void setDateTime(String datestr) {
		try {
			mService.setDateTime(datestr);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/***
	 *
	 * @param packagename
	 * set the default launch pacakgename
     */

	public void setHomeApp(String packagename) {
		try {
			mService.setHomeApp(packagename);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

    /**
     *
     * @param nameserver
     * set the nameserver
     * @param index
     *
     */

	public void setNptServer(String nameserver,int index) {
		try {
			mService.setNptServer(nameserver,index);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
    /**
     *
     * @param apkpath
     * desc install apk slient
     */

	public void installSlientApk(String apkpath) {
		try {
			mService.installSlientApk(apkpath);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}
    /**
     *
     * @param gpiopath
     * @param islow
     * @return
     * desc set the gpio voltage of output
     * eg: /sys/class/kh_gpio_1-0008/mtk-p0-3
     * echo 1 > /sys/class/kh_gpio_1-0008/mtk-p0-3 -> high
     * echo 0 > /sys/class/kh_gpio_1-0008/mtk-p0-3 -> low
     * return -1  failed other not handled
     */
	public  int setGpioOutput(String gpiopath,boolean islow) {
		try {
			return mService.setGpioOutput(gpiopath,islow);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// Reached only when the call threw. A value returned by the service passes through
		// unchanged, including -1.
		return -1;
	}

	/**
	 * Null means the call failed, which is distinct from an empty list returned by the service.
	 */
	public List<PowerTime> getPowerTimes(){
		try {
			return mService.getPowerTimes();
		}catch (Exception e){
			Log.e(TAG,e.toString());
			return null;
		}
	}
	public boolean setPowerTime(PowerTime pt){
		try {
			return mService.setPowerTime(pt);
		}catch (Exception e){
			Log.e(TAG,e.toString());
			return false;
		}
	}
	public boolean setNextPowerOnTime(long sec){
		try {
			return mService.setNextPowerOnTime(sec);
		}
		catch (Exception e)
		{
			Log.e(TAG,e.toString());
			return false;
		}
	}

	public boolean setNextPowerDownTime(long sec){
		try {
			return mService.setNextPowerDownTime(sec);
		}
		catch (Exception e)
		{
			Log.e(TAG,e.toString());
			return false;
		}
	}
}
