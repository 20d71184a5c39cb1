/*
 * Screen with two date pickers for the trip's start and end dates. Confirm saves both as
 * year-month-day strings under dateIn and dateOut in preferences, then closes. Undecided saves
 * empty strings for both, posts a DaiDing event, then closes.
 */
package com.travel.system.view;

import android.view.View;
import android.widget.DatePicker;

import com.travel.system.R;
import com.travel.system.event.Event;
import com.travel.system.event.EventCode;
import com.travel.system.util.EventBusUtil;
import com.travel.system.util.SharedPreferencesUtils;

import java.util.Locale;

/*行程日期*/
public class DateActivity extends BaseActivity {
    DatePicker dateIn, dateOut;

    @Override
    protected int bindLayout() {
        return R.layout.date;
    }

    @Override
    protected void initView() {
        dateIn = findViewById(R.id.date_in);
        dateOut = findViewById(R.id.date_out);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_undecided).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.OnClickListener(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Confirm posts no event; only the undecided branch sends one.
                SharedPreferencesUtils.setParam(this, "dateIn", format(dateIn));
                SharedPreferencesUtils.setParam(this, "dateOut", format(dateOut));
                finish();
                break;
            case R.id.btn_undecided:
                //待定
                SharedPreferencesUtils.setParam(this, "dateIn", "");
                SharedPreferencesUtils.setParam(this, "dateOut", "");
                EventBusUtil.sendEvent(new Event(EventCode.DaiDing));
                finish();
                break;
        }
    }

    private String format(DatePicker picker) {
        // getMonth is zero-based, so month index 2 is written as 03. Locale.US keeps the digits
        // ASCII, and %02d pads a single-digit day to two digits.
        return String.format(Locale.US, "%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }
}
