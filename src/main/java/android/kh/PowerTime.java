/*
 * Holds one scheduled power-on or power-off time of day, with a repeat mode and a slot index, and
 * carries it across processes as a Parcel or as comma-separated text. setTimestr parses an HHmmss
 * string into hours, minutes and seconds, which checkTimeOps and getCurDaySecond turn into seconds
 * since midnight. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package android.kh;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class PowerTime implements Parcelable {
    public static final int MODE_IDLE = 0;
    public static final int MODE_PER_DAY = 0x1;
    public static final int MODE_PER_WEEK = 0x2;


    //both be not 0
    public static final  int TYPE_POWER_ON = 0xb;
    public static final  int TYPE_POWER_DOWN = 0xc;

    /**
     * Width in seconds of the window after the scheduled time in which checkTimeOps reports a
     * match.
     */
    public static final int RANG_SECOND = 30;

    private int mode = MODE_IDLE;
    private int type;
    private String timestr = null;
    private int hours=0;
    private int minutes=0;
    private int second=0;


    private int index = 0;
    // FORMAT HHmmss 00:00:00 -> 235959
    public static final String FORMAT_TIMESTR = "HHmmss";
    public PowerTime(){
        mode = MODE_IDLE;
    }
    /**
     * Reads mode, timestr, type, hours, minutes, second, index in the same order writeToParcel
     * writes them; changing one order without the other shifts every later field.
     */
    private PowerTime(Parcel in) {
        mode = in.readInt();
        timestr = in.readString();
        type = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
        second = in.readInt();
        index = in.readInt();
    }

    /**
     * Copies all seven fields; timestr is a shared reference to an immutable String.
     */
    public void copydata(PowerTime pt)
    {
        mode = pt.mode;
        timestr = pt.timestr;
        type = pt.type;
        hours = pt.hours;
        minutes = pt.minutes;
        second = pt.second;
        index  = pt.index;
    }

    public static final Parcelable.Creator<PowerTime> CREATOR = new Parcelable.Creator<PowerTime>() {
        public PowerTime createFromParcel(Parcel source) {
           return  new PowerTime(source);
        }

        public PowerTime[] newArray(int size) {
            return new PowerTime[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeString(timestr);
        dest.writeInt(type);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeInt(second);
        dest.writeInt(index);
    }

    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public int getMode()
    {
        return this.mode;
    }
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public String getTimestr()
    {
        return timestr;
    }
    public int getIndex(){return index;}
    public void setIndex(int index){this.index = index;}
	// 00:00:00 -> 235959
    public  boolean setTimestr(String timestr)
    {
        // Stored before parsing, so an unparsable string is kept even though false is returned and
        // the time fields keep their previous values.
        this.timestr = timestr;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIMESTR);
        try{
            Date date = simpleDateFormat.parse(timestr);
            if(date != null)
            {
                // Example: "183015" gives hours 18, minutes 30, second 15.
                this.hours = date.getHours();
                this.minutes = date.getMinutes();
                this.second = date.getSeconds();

            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

   public boolean checkTimeOps()
   {
       Date now = new Date(System.currentTimeMillis());
       int nowsec = now.getHours()*3600+now.getMinutes()*60+now.getSeconds();
       int cursec = hours*3600+minutes*60+second;
       // Example: a schedule of 08:00:00 is 28800; at 08:00:20 nowsec is 28820, inside
       // 28800..28830, so true; at 08:00:31 it is 28831 and false.
       if(nowsec >=  cursec && nowsec <= cursec+RANG_SECOND)
       {
           return  true;
       }
       return false;
   }

   public long getCurDaySecond()
   {
       return hours*3600+minutes*60+second;
   }

      public static  PowerTime parseShareConfigText(String text)
    {
        if(text != null && text.contains(",")){
            // A non-numeric field makes Integer.valueOf throw NumberFormatException out of this
            // method, while a bad time field only makes setTimestr return false, which is ignored
            // here.
            String[] substr = text.split(",");
            // index,mode,type,timestr
            if(substr != null && substr.length == 4){
                PowerTime powerTime = new PowerTime();
                powerTime.index = Integer.valueOf(substr[0]);
                powerTime.mode = Integer.valueOf(substr[1]);
                powerTime.type = Integer.valueOf(substr[2]);
                powerTime.setTimestr(substr[3]);
                return powerTime;
            }
        }
        return null;
    }
    public String getShareText()
    {
        // Produces the form parseShareConfigText reads back, for example "2,1,11,073000"; a null
        // timestr is written as "null".
        return ""+index+","+mode+","+type+","+timestr;
    }
}
