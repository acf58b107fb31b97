package com.samsung.android.knox.datetime;

import java.util.Calendar;
import java.util.TimeZone;

/** Stand-in for the Knox date-time policy: keeps automatic time, time zone and a set date. */
public class DateTimePolicy {
    private boolean automaticTime = true;
    private String timeZone = TimeZone.getDefault().getID();
    private long dateTime;

    public boolean setAutomaticTime(boolean enable) {
        automaticTime = enable;
        return true;
    }

    public boolean getAutomaticTime() {
        return automaticTime;
    }

    public boolean setTimeZone(String timeZoneId) {
        if (timeZoneId == null) {
            return false;
        }
        timeZone = timeZoneId;
        return true;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean setDateTime(int day, int month, int year, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        cal.set(year, month, day, hour, minute, second);
        dateTime = cal.getTimeInMillis();
        return true;
    }
}
