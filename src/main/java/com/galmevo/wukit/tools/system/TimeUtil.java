package com.galmevo.wukit.tools.system;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * UTC time(depends on time of zero time zone)
 * LOCAL time(depends on time of current time zone)
 *
 */
public final class TimeUtil {

    private static final String THREAD_NAME_SNTP = "Thread_SNTP";

    /**
     * Threshold of format time, values lower than it get a leading zero
     */
    private static final int THRESHOLD_FORMAT_TIME = 10;
    public static final int DAY_PRE_WEEK = 7;
    public static final int HOUR_PER_DAY = 24;
    public static final int MONTH_PRE_YEAR = 12;
    public static final int MINUTE_PER_HOUR = 60;
    public static final int SECOND_PER_MINUTE = 60;
    public static final int SECOND_PER_HOUR = 3600;
    public static final int MINUTE_PER_DAY = 1440;
    public static final int SECOND_PER_DAY = 86400;
    public static final int MINI_SECOND_PER_SECOND = 1000;
    public static final int MINI_SECOND_PER_DAY = 86400000;
    public static final int MAX_DAY_PRE_MONTH = 31;
    public static final int MAX_MINUTE_PRE_HOUR = 59;

    public static final String FORMAT_DEF_TIME_HM = "HH:mm";
    public static final String FORMAT_DEF_TIME_HMS = "HH:mm:ss";
    public static final String FORMAT_SIMPLE_DATE = "yyyy/MM/dd";
    public static final String FORMAT_DEF_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DEF_TIME_SHORT = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DEF_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String DEF_TIME_NTP_HOST = "cn.pool.ntp.org";
    /**
     * The socket receive timeout is in milliseconds.
     */
    private static final int DEF_TIME_NTP_TIMEOUT = 2000;


    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    // Number of seconds between Jan 1, 1900 and Jan 1, 1970
    // 70 years plus 17 leap days
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    // offsets of the timestamps inside the ntp packet
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;


    public interface CallBack {
        void onNtpTime(boolean success, long netTime);
    }

    /**
     * This formatter is shared by all methods, and each one applies its own pattern before use.
     */
    private SimpleDateFormat mDateFormat = null;

    private TimeUtil() {
        mDateFormat = new SimpleDateFormat(FORMAT_DEF_TIME, Locale.getDefault());
    }

    static TimeUtil newInstance() {
        return new TimeUtil();
    }

    /**
     * Check if two given utc time are in same day
     *
     * @param utcTime1 time1 in seconds
     * @param utcTime2 time2 in seconds
     * @return true if two given times are in same day
     */
    public boolean checkSameDay(int utcTime1, int utcTime2) {
        mDateFormat.applyPattern(FORMAT_DEF_DATE);
        // The long literal avoids int overflow when multiplying seconds by 1000. Days are compared
        // as date strings in the default time zone.
        String time1 = mDateFormat.format(new Date(utcTime1 * 1000l));
        String time2 = mDateFormat.format(new Date(utcTime2 * 1000l));
        return SysUtils.Text.equals(time1, time2);
    }

    /**
     * convert local timestamp to utc timestamp
     *
     * @param localTime local time stamp in seconds
     * @return utc time stamp in seconds
     */
    public int localTime2Utc(int localTime) {
        // This subtracts the current offset, not the offset in effect at localTime, so results
        // differ across a DST change.
        return localTime - getTimeZoneOffset();
    }

    /**
     * Convert utc daytime in minutes of day to local daytime
     *
     * @param utcDaytime utc daytime in minutes of day
     * @return local time in minutes of day
     */
    public int daytimeUtc2Local(int utcDaytime) {
        int tzoneMinutes = getTimeZoneOffset() / 60;
        // Adding a full day keeps the sum non-negative before the modulo. With UTC 60 (01:00) at
        // UTC-5 (offset -300): (60 + 1440 - 300) % 1440 = 1200, i.e. 20:00.
        return (utcDaytime + 24 * 60 + tzoneMinutes) % (HOUR_PER_DAY * MINUTE_PER_HOUR);
    }

    /**
     * Convert local daytime in minutes of day to utc daytime
     *
     * @param localDaytime local time in minutes of day
     * @return utc daytime in minutes of day
     */
    public int daytimeLocal2Utc(int localDaytime) {
        int tzoneMinutes = getTimeZoneOffset() / 60;
        // With local 30 (00:30) at UTC+8 (offset 480): (30 + 1440 - 480) % 1440 = 990, i.e. 16:30.
        return (localDaytime + 24 * 60 - tzoneMinutes) % (HOUR_PER_DAY * MINUTE_PER_HOUR);
    }

    /**
     * Convert utc week(7bits) to local week (7 bits, bit7 ignored)
     *
     * @param weekUtc utc week, stand for timer, bit 0 from right as Sunday.
     * @return local week stand for timer, same as utc, according to real time zone.
     */
    public int weekUtc2Local(int daytimeInMinute, int weekUtc) {
        int dayShift = 0, newWeekUtc = 0;
        // The moment's minute of day shifted into local time. Below 0 it falls on the previous
        // local day, at 1440 or above on the next one.
        int utcTime = daytimeInMinute + getTimeZoneOffset() / 60;

        if (utcTime < 0) {
            dayShift = -1;
        } else if (utcTime >= 24 * 60) {
            dayShift = 1;
        }

        switch (dayShift) {
            case -1:
                // This rotates the 7 day bits down one place, with Sunday (bit 0) wrapping to bit
                // 6. For example 0b0000001 becomes 0b1000000.
                newWeekUtc = (weekUtc & 0x7f) >> 1 | (weekUtc & 0x1) << 6;
                break;
            case 1:
                // This rotates the 7 day bits up one place, with bit 6 wrapping to Sunday (bit 0).
                // For example 0b1000000 becomes 0b0000001.
                newWeekUtc = (weekUtc << 1) & 0x7f | (weekUtc >> 6) & 0x1;
                break;
            case 0:
                newWeekUtc = (byte) weekUtc;
                break;
        }
        return newWeekUtc;
    }

    /**
     * Convert local week(7bits) to utc week (7 bits, bit7 ignored)
     *
     * @param weekLocal local week, stand for timer, bit 0 from right as Sunday.
     * @return utc week stand for timer, same as local, according to local time zone.
     */
    public int weekLocal2Utc(int daytimeInMinute, int weekLocal) {
        int dayShift = 0, newWeekLocal = 0;
        // Local minute of day shifted into UTC. The day bits move by one when this leaves [0,
        // 1439].
        int utcTime = daytimeInMinute - getTimeZoneOffset() / 60;

        if (utcTime < 0) {
            dayShift = -1;
        } else if (utcTime >= 24 * 60) {
            dayShift = 1;
        }

        switch (dayShift) {
            case -1:
                newWeekLocal = (weekLocal & 0x7f) >> 1 | (weekLocal & 0x1) << 6;
                break;
            case 1:
                newWeekLocal = (weekLocal << 1) & 0x7f | (weekLocal >> 6) & 0x1;
                break;
            case 0:
                newWeekLocal = (byte) weekLocal;
                break;
        }
        return newWeekLocal;
    }

    /**
     * Get time zone offset
     *
     * @return offset in seconds
     */
    public int getTimeZoneOffset() {
        // This uses the offset in effect at the current instant, DST included, converted from
        // milliseconds to seconds.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Get current time zone description
     *
     * @return time zone, if time zone is 8, means as GMT +8
     */
    public int getTimeZone() {
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        // Integer division truncates partial-hour zones, e.g. +5:30 returns 5.
        return (zoneOffset + dstOffset) / 1000 / 60 / 60;
    }

    /**
     * Get total days in month
     *
     * @param year  4 digit year
     * @param month range [1-12]
     * @return total days in month
     */
    public int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // The 1-based month becomes Calendar's 0-based month. Day 1 keeps the current day of month
        // (e.g. 31) from rolling into the next month before the maximum is read.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get current hour, if hourOfDay = true, then range is [0, 23], else [0, 11]
     *
     * @param hourOfDay if true get time hour in range[0, 23], otherwise [0, 11]
     * @return current hour depend on param "hourOfDay"
     */
    public byte getCurrentHour(boolean hourOfDay) {
        // HOUR maps noon and midnight to 0.
        return (byte) (Calendar.getInstance().get(hourOfDay ? Calendar.HOUR_OF_DAY : Calendar.HOUR));
    }

    /**
     * Get current minute
     *
     * @return current minute
     */
    public byte getCurrentMinute() {
        return (byte) (Calendar.getInstance().get(Calendar.MINUTE));
    }

    /**
     * Get calendar field by {@link Calendar#YEAR}, {@link Calendar#MONTH}, {@link Calendar#DATE}
     *
     * @param field one of pre define filed type
     * @return calendar field
     */
    public int getCalendarField(int field) {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(field);
    }

    /**
     * Get calendar field by {@link Calendar#YEAR}, {@link Calendar#MONTH}, {@link Calendar#DATE}
     *
     * @param utcTime in seconds
     * @param field   one of pre define filed type
     * @return calendar field
     */
    public int getCalendarField(int utcTime, int field) {
        // The long literal avoids int overflow in the seconds-to-milliseconds conversion.
        return getCalendarField(utcTime * 1000l, field);
    }

    /**
     * Get calendar field by {@link Calendar#YEAR}, {@link Calendar#MONTH}, {@link Calendar#DATE}
     *
     * @param utcTime in milliseconds
     * @param field   one of pre define filed type
     * @return calendar field
     */
    public int getCalendarField(long utcTime, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcTime);
        return calendar.get(field);
    }

    /**
     * Format time from given utc timestamp by pattern 'FORMAT_DEF_TIME'
     *
     * @param utcTime utc timestamp seconds
     * @return format time
     */
    public String getDefaultTime(int utcTime) {
        return getDefaultTime(utcTime * 1000l);
    }

    /**
     * Format time from given utc timestamp by pattern 'FORMAT_DEF_TIME'
     *
     * @param utcTime utc timestamp in milliseconds
     * @return format time
     */
    public String getDefaultTime(long utcTime) {
        return getDefaultTime(new Date(utcTime));
    }

    public String getDefaultTime(Date date) {
        mDateFormat.applyPattern(FORMAT_DEF_TIME);
        return mDateFormat.format(date);
    }

    /**
     * Get current time by pattern 'FORMAT_DEF_TIME'
     *
     * @return format time
     */
    public String getCurrentTime() {
        return getDefaultTime(new Date());
    }

    /**
     * Get current time by pattern
     *
     * @param pattern format pattern
     * @return format time
     */
    public String getCurrentTime(String pattern) {
        return getFormatTime(pattern, new Date());
    }

    /**
     * Get current utc time(seconds)
     *
     * @return current utc time
     */
    public int getUtcTime() {
        return (int) (Calendar.getInstance().getTime().getTime() / 1000l);
    }

    /**
     * Get current local time(utc time depend on time zone)
     *
     * @return current local time
     */
    public int getLocalTime() {
        // Local seconds are UTC plus the current offset, e.g. UTC+8 adds 28800.
        return (int) (System.currentTimeMillis() / 1000l + getTimeZoneOffset());
    }

    /**
     * get utc time
     *
     * @return utc time
     */
    public int getTime() {
        final long curTime = System.currentTimeMillis();
        return (int) (curTime / 1000l);
    }

    /**
     * Read an unsigned 32 bit big endian number from buffer
     */
    private long read32(byte[] buffer, int offset) {
        long b0 = buffer[offset] & 0xFF;
        long b1 = buffer[offset + 1] & 0xFF;
        long b2 = buffer[offset + 2] & 0xFF;
        long b3 = buffer[offset + 3] & 0xFF;
        // Masking with 0xFF drops the sign extension of Java bytes. Assembling in a long keeps
        // values of 2^31 and above positive.
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    /**
     * Read ntp timestamp from buffer and convert it to milliseconds since 1970
     */
    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // NTP seconds count from 1900 and are moved to the 1970 epoch (2208988800 s earlier). The
        // fraction is in units of 2^-32 s, so 0x80000000 becomes 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    /**
     * Write milliseconds since 1970 into buffer as ntp timestamp
     */
    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        // This shifts to the NTP 1900 epoch. The byte casts below keep only the low 32 bits, big
        // endian.
        seconds += OFFSET_1900_TO_1970;

        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);

        // This scales milliseconds to 2^-32 s units, e.g. 250 ms gives 0x40000000. Only the upper
        // three bytes are written here.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // lowest byte is filled with random data
        buffer[offset] = (byte) (Math.random() * 255.0);
    }

    /**
     * Get ntp time(method will block current thread, please consider use async process)
     *
     * @return ntp time
     */
    public long requestNtpTime() {
        return requestNtpTime(DEF_TIME_NTP_HOST, DEF_TIME_NTP_TIMEOUT);
    }

    /**
     * Get ntp time(method will block current thread, please consider use async process)
     *
     * @param ntpHost    ntp host
     * @param ntpTimeout ntp request timeout(milliseconds)
     * @return ntp time
     */
    public long requestNtpTime(String ntpHost, int ntpTimeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(ntpTimeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // Leap indicator 0, version 3 in bits 3-5 and mode 3 (client) in bits 0-2, i.e. 3 | 24
            // = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTicks = System.currentTimeMillis();
            long requestTime = System.nanoTime() / 1000000L;

            // The server echoes this transmit timestamp back in the originate field, which the
            // offset calculation relies on.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);

            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // The arrival time is the send wall-clock time plus elapsed monotonic time. This keeps
            // a wall-clock change during the request from skewing the result.
            long responseTicks = requestTicks + System.nanoTime() / 1000000L - requestTime;

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            // This is the standard NTP clock offset, ((receive - originate) + (transmit -
            // response)) / 2, despite the variable name. For example, if the server is 500 ms
            // ahead and each leg takes 20 ms, then originate 0, receive 520, transmit 530 and
            // response 50 give (520 + 480) / 2 = 500.
            long roundTripTime = receiveTime - originateTime + transmitTime - responseTicks;
            long clockOffset = (roundTripTime / 2L);

            return responseTicks + clockOffset;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(socket);
        }
        // Any failure yields 0, which the async callers treat as unsuccessful because they require
        // a positive value.
        return 0;
    }

    /**
     * Get ntp time with asynchronous call back
     *
     * @param call the call back
     * @return true if the request task was started
     */
    public boolean requestNtpTime(@NonNull final CallBack call) {
        return ThreadManager.getInstance().execute(new BaseThread(THREAD_NAME_SNTP) {
            @Override
            public void doTask() throws Exception {
                long netTime = requestNtpTime();
                // This reports success only for a positive time, because the blocking call returns
                // 0 on failure.
                call.onNtpTime(netTime > 0, netTime);
            }

            @Override
            protected void doException(Throwable e) {
                super.doException(e);
                // On an exception the callback still fires, with failure and the device clock.
                call.onNtpTime(false, System.currentTimeMillis());
            }
        });
    }

    /**
     * Get ntp time with asynchronous call back
     *
     * @param ntpHost    ntp host
     * @param ntpTimeout ntp request timeout(milliseconds)
     * @param call       the call back
     * @return true if the request task was started
     */
    public boolean requestNtpTime(final String ntpHost,
                                  final int ntpTimeout, @NonNull final CallBack call) {
        // Empty hosts and non-positive timeouts are rejected before any thread starts. A socket
        // timeout of 0 would wait forever.
        if (TextUtils.isEmpty(ntpHost) || ntpTimeout <= 0) {
            return false;
        }

        return ThreadManager.getInstance().execute(new BaseThread(THREAD_NAME_SNTP) {
            @Override
            public void doTask() throws Exception {
                long netTime = requestNtpTime(ntpHost, ntpTimeout);
                call.onNtpTime(netTime > 0, netTime);
            }

            @Override
            protected void doException(Throwable e) {
                super.doException(e);
                call.onNtpTime(false, System.currentTimeMillis());
            }
        });
    }

    /**
     * Get formatted time from minutes of day in 24 hour format, like "15:30"
     *
     * @param minutes minutes from zero o'clock
     * @return format time
     */
    public String getFormatTime(int minutes) {
        // Negative minutes or minutes of 1440 and above give an hour out of range, so the result
        // is "".
        return getFormatTime(minutes / MINUTE_PER_HOUR, minutes % MINUTE_PER_HOUR);
    }

    /**
     * Get formatted time with hour and minute in 24 hour format, like "15:30"
     * (only return "" if [hour, minute] out of range([0~23,0~59])
     *
     * @return format time
     */
    public String getFormatTime(int hour, int min) {

        // Out-of-range input gives "" rather than an exception, so the joined range form can hold
        // empty halves.
        if (hour < 0 || hour >= 24 || min < 0 || min >= 60) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (hour < THRESHOLD_FORMAT_TIME) {
            builder.append("0");
        }
        builder.append(hour).append(":");
        if (min < THRESHOLD_FORMAT_TIME) {
            builder.append("0");
        }
        builder.append(min);
        return builder.toString();
    }

    /**
     * Format two minutes of day joined by split, like "08:00-18:30"
     */
    public String getFormatTime(int start, int end, String split) {
        return getFormatTime(start) + split + getFormatTime(end);
    }

    /**
     * Format time from universal input by pattern
     *
     * @param pattern date format pattern
     * @param input   in utc seconds
     * @return format time
     */
    public String getFormatTime(String pattern, int input) {
        return getFormatTime(pattern, input * 1000l);
    }

    /**
     * Format time from universal input by pattern
     *
     * @param pattern date format pattern
     * @param input   in milliseconds
     * @return format time
     */
    public String getFormatTime(String pattern, long input) {
        return getFormatTime(pattern, new Date(input));
    }

    /**
     * Format time from universal input by pattern
     *
     * @param pattern   date format pattern
     * @param inputDate date instance as input
     * @return format time
     */
    public String getFormatTime(String pattern, Date inputDate) {
        mDateFormat.applyPattern(pattern);
        return mDateFormat.format(inputDate);
    }

    /**
     * Parse time string by pattern to utc seconds
     *
     * @param time time formatted with given pattern
     * @return utc time in seconds, 0 if parsing fails
     */
    public int getFormatTime(String pattern, String time) {
        mDateFormat.applyPattern(pattern);
        int utcTime = 0;
        try {
            // The string is parsed in the default time zone. The result is 0 if parsing fails.
            utcTime = (int) (mDateFormat.parse(time).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcTime;
    }

    /**
     * Formate time from time minutes(H:m) to time string with hh:mm
     *
     * @param minutes minutes from zero o'clock
     */
    public String formatMinuteFromZero(int minutes) {
        Calendar f_time = Calendar.getInstance();
        f_time.set(Calendar.HOUR_OF_DAY, 0);
        f_time.set(Calendar.MINUTE, 0);
        // This counts from today's midnight. Values of 1440 or more roll into a later day, but
        // only HH:mm is shown, e.g. 1500 gives "01:00".
        f_time.add(Calendar.MINUTE, minutes);
        mDateFormat.applyPattern(FORMAT_DEF_TIME_HM);
        return mDateFormat.format(f_time.getTime());
    }

    /**
     * format time hhmmss from seconds
     * Example:
     * format to hh:mm:ss:
     * formatSeconds(3800, false);
     * return 01:03:20
     * <p>
     * format to hh:mm:ss:
     * formatSeconds(200, true);
     * return 00:03:20
     * <p>
     * format to mm:ss:
     * formatSeconds(200, false);
     * return 03:20
     */
    public String formatSeconds(int seconds, boolean maxCell) {
        DecimalFormat format = new DecimalFormat("00");

        StringBuilder builder = new StringBuilder();
        // Hours are not capped at a day, e.g. 90000 gives "25:00:00".
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        if (hour > 0 || maxCell) {
            builder.append(format.format(hour)).append(":");
        }
        builder.append(format.format(min)).append(":").append(format.format(sec));
        return builder.toString();
    }

}
