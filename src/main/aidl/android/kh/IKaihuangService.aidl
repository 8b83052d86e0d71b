package android.kh;

import android.kh.PowerTime;

interface IKaihuangService {
	String getccid();
	void setStatusBar(boolean ishow);
	void setNavitionBar(boolean ishow);
	void setRootPermission(boolean isopenroot);
	void setDateTime(String datestr);
	void setHomeApp(String packagename);
	void setNptServer(String nameserver, int index);
	void installSlientApk(String apkpath);
	int setGpioOutput(String gpiopath, boolean islow);
	List<PowerTime> getPowerTimes();
	boolean setPowerTime(in PowerTime pt);
	boolean setNextPowerOnTime(long sec);
	boolean setNextPowerDownTime(long sec);
}
