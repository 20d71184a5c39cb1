/*
 * Gets one position fix from the Baidu LocationClient and shows its street address in an editable
 * field. The client is stopped after the first result. Confirm saves the edited address and the
 * fix's latitude and longitude as strings in preferences, then closes.
 */
package com.travel.system.view;

import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.travel.system.R;
import com.travel.system.util.SharedPreferencesUtils;

/*行程地点: 定位后可修改地址*/
public class MapActivity extends BaseActivity {
    EditText edt_address;
    LocationClient mLocClient;
    /**
     * Both stay 0.0 until a fix arrives, so confirming before then saves "0.0" for each.
     */
    double latitude, longitude;

    @Override
    protected int bindLayout() {
        return R.layout.map;
    }

    @Override
    protected void initView() {
        edt_address = findViewById(R.id.edt_address);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Without an address the field keeps its current text, so the user can still type
                // one in.
                if (location.getAddrStr() != null) {
                    edt_address.setText(location.getAddrStr());
                }
                // Stopping after the first callback keeps later fixes from overwriting the field
                // or the coordinates.
                mLocClient.stop();
            }
        });
        LocationClientOption lcOption = new LocationClientOption();
        lcOption.setOpenGps(true);
        lcOption.setIsNeedAddress(true);
        mLocClient.setLocOption(lcOption);
        mLocClient.start();
    }

    @Override
    public void onClick(View v) {
        super.OnClickListener(v);
        if (v.getId() == R.id.btn_confirm) {
            SharedPreferencesUtils.setParam(this, "baiduAddress", edt_address.getText().toString().trim());
            SharedPreferencesUtils.setParam(this, "baiduLatitude", String.valueOf(latitude));
            // Keys are case-sensitive, and the longitude key is baidulongitude with a lowercase l.
            SharedPreferencesUtils.setParam(this, "baidulongitude", String.valueOf(longitude));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocClient.stop();
    }
}
