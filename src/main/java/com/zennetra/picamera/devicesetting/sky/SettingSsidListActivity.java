/*
 * Lists the SSIDs from the phone's latest Wi-Fi scan and returns the chosen network's ScanResult
 * to the caller. initUI builds the list and loads results. On Android M and later without coarse
 * location permission, it asks for it and fills the list when the answer arrives, whether or not
 * the permission was granted. Results are keyed by SSID, so networks sharing a name appear once,
 * with the last scanned entry kept. Picking a row finishes with RESULT_OK and that ScanResult
 * under "scan_result".
 */
package com.zennetra.picamera.devicesetting.sky;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingSsidListActivity extends BaseActivity {

    private static final String LOG_TAG = "CameraSettingSsidListAc";
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private ListView ssidListView;
    private ArrayAdapter<String> ssidAdapter;

    /**
     * Maps each SSID to its ScanResult. The adapter shows the keys, and a click looks the result
     * up again by the row's text.
     */
    private Map<String, ScanResult> scanResultsBySsid = new ArrayMap<>();

    @Override
    protected void initUI() {
        ssidListView = findViewById(R.id.view_ssid_list);
        ssidAdapter = new ArrayAdapter(this, R.layout.item_simple_list_text_view, new ArrayList<String>());
        ssidListView.setAdapter(ssidAdapter);

        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The row's text is an SSID key from this map, so the lookup finds the ScanResult
                // that was listed.
                data.putExtra("scan_result", scanResultsBySsid.get(ssidAdapter.getItem(position)));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        loadScanResults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_ssid_list);
    }

    private void loadScanResults() {
        // Below M the permission is granted at install, so results load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);

                return;
            }
        }

        collectScanResults();
        ssidAdapter.clear();
        ssidAdapter.addAll(scanResultsBySsid.keySet());

        Logger.debug(LOG_TAG, "registerPermission: " + scanResultsBySsid.size());

        ssidAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer to this request reloads the list, denied or granted; the scan results decide
        // what appears.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            collectScanResults();
            ssidAdapter.clear();
            ssidAdapter.addAll(scanResultsBySsid.keySet());
            ssidAdapter.notifyDataSetChanged();
        }
    }

    public void collectScanResults() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();

        // Cleared first, so networks missing from the new scan drop out. A null or empty result
        // list leaves the map empty.
        scanResultsBySsid.clear();

        if ((results != null) && (results.size() > 0)) {

            for (int i = 0; i < results.size(); i++)
            {
                ScanResult result = results.get(i);

                // A later result with the same SSID replaces an earlier one, so for duplicates the
                // last in scan order wins.
                scanResultsBySsid.put(result.SSID, result);
            }
        }
    }
}
