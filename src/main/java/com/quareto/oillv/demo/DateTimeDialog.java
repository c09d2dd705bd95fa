/*
 * Builds five WheelView instances in a horizontal LinearLayout, each fed by a NumericWheelAdapter,
 * and shows them in an AlertDialog. The callback is read only when OK is pressed, so it may be set
 * before or after init. The result is rebuilt from wheel indexes plus each wheel's minimum, and a
 * year or month change resizes the day wheel.
 */
package com.quareto.oillv.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.quareto.oillv.demo.wheelview.OnWheelChangedListener;
import com.quareto.oillv.demo.wheelview.WheelAdapter;
import com.quareto.oillv.demo.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：年、月、日、时、分五个滚轮，按“确定”后把 "yyyy-MM-dd HH:mm" 交给 DateTimeChange。
 */
public class DateTimeDialog {
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance must be used from one
     * thread at a time.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Activity activity;
    private DateTimeChange dateTimeChange;
    private WheelView year, month, day, hour, minute;

    public interface DateTimeChange {
        void onDateTimeChange(String dateTime);
    }

    public DateTimeDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnDateTimeChanged(DateTimeChange dateTimeChange) {
        this.dateTimeChange = dateTimeChange;
    }

    /** 建好并显示选择框，滚轮停在 dateTime（null 为现在） */
    public void init(String dateTime) {
        final Calendar calendar = Calendar.getInstance();
        if (dateTime != null) {
            try {
                // A string that fails to parse leaves the calendar at the current time; the error
                // is only printed.
                calendar.setTime(FORMAT.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The year wheel starts at the chosen year, so earlier years can't be picked: year Y shows
        // Y to Y+9 with Y at index 0.
        final int firstYear = calendar.get(Calendar.YEAR);
        LinearLayout wheels = new LinearLayout(activity);
        year = wheel(wheels, firstYear, firstYear + 9, firstYear);
        // Calendar.MONTH is 0-based, so +1 gives 1 to 12; wheel() then subtracts min 1, making the
        // index equal to Calendar's month again.
        month = wheel(wheels, 1, 12, calendar.get(Calendar.MONTH) + 1);
        // The day count comes from the starting month; later year or month changes resize it
        // through monthChanged.
        day = wheel(wheels, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        hour = wheel(wheels, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        minute = wheel(wheels, 0, 59, calendar.get(Calendar.MINUTE));
        // 年或月变了，日的滚轮换成那个月的天数
        OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar c = Calendar.getInstance();
                // The month index is already Calendar's 0-based month, so it needs no adjustment;
                // day 1 avoids rollover when the current day exceeds the target month's length.
                c.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1);
                // setAdapter clamps the day index to the new last index, e.g. index 30 (day 31)
                // becomes 27 (day 28) for a 28-day month.
                day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        };
        // Only year and month are watched; hour and minute changes need no follow-up.
        year.addChangingListener(monthChanged);
        month.addChangingListener(monthChanged);
        new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dateTimeChange != null) {
                            // Each value is index plus the wheel's minimum: firstYear for the
                            // year, 1 for month and day, 0 for hour and minute; e.g. month index 2
                            // and day index 4 give -03-05.
                            dateTimeChange.onDateTimeChange(String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d",
                                    firstYear + year.getCurrentItem(), month.getCurrentItem() + 1, day.getCurrentItem() + 1,
                                    hour.getCurrentItem(), minute.getCurrentItem()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The adapter is set first because setCurrentItem reads its item count. Width 0 with weight 1
     * splits the row equally among the five wheels.
     */
    private WheelView wheel(LinearLayout parent, int min, int max, int value) {
        WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        // value - min turns a value into an index, e.g. day 5 with min 1 is index 4; no listeners
        // are attached yet, so this fires none.
        wheel.setCurrentItem(value - min);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** min 到 max 的整数，两位显示 */
    private static class NumericWheelAdapter implements WheelAdapter {
        private final int min, max;

        NumericWheelAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // Inclusive range: 1 to 12 gives 12 items.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            // %02d pads to two digits, so 5 shows as 05; longer numbers are not cut.
            return String.format(Locale.CHINA, "%02d", min + index);
        }

        @Override
        public int getMaximumLength() {
            // Digit count of max, used by WheelView for width; it ignores padding, so a 1 to 9
            // range reports 1 though items show two digits.
            return String.valueOf(max).length();
        }
    }
}
