/*
 * Shows the list of regions fetched from the server and saves the user's pick as the app's current
 * region. getData remembers the current region's phone code, then loads the list on an IO thread
 * and returns it to the main thread. When a row is tapped, the region is stored both in App and
 * through AccountUtils, then the screen closes. The adapter marks the row whose phone code matches
 * the remembered one.
 */
package com.zennetra.picamera.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.login.model.RegionListResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.AccountUtils;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class RegionSelectActivity extends BaseActivity {


    private static final String TAG = RegionSelectActivity.class.getSimpleName();

    private ListView regionListView;
    private RegionAdapter regionAdapter;
    private LoadingView loadingView;
    /**
     * The phone code of the region active when the screen opened, used only to tick the matching
     * row.
     */
    private String selectedRegionCode;

    public static void start(Activity activity){
        Intent intent = new Intent(activity, RegionSelectActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);
        getData();
    }

    @Override
    protected void getData() {
          // loadRegions uses loadingView, so initUI must already have set it before this runs.
          selectedRegionCode = App.getInstance().getRegionInfo().getPhoneCode();
          loadRegions();
    }

    @Override
    protected void initUI() {
        regionListView = findViewById(R.id.view_region_list);
        loadingView = findViewById(R.id.view_loading);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // regionAdapter exists only once a non-empty list has loaded, and only then are
                // there rows to tap.
                RegionInfo regionInfo = regionAdapter.getItem(position);
                App.getInstance().setRegionInfo(regionInfo);
                AccountUtils.saveRegionInfo(regionInfo);
                String regionCode = regionInfo.getPhoneCode();
                regionAdapter.setSelectedCode(regionCode);
                regionAdapter.notifyDataSetChanged();
                finish();
            }
        });
    }

    private void loadRegions() {
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<List<RegionInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<RegionInfo>> emitter) throws Exception {
                Response<RegionListResponse> listResponse = RetrofitProvider.getRegionService().getRegionList().execute();
                // A missing response or body becomes an empty list, which the consumer treats as
                // nothing to show.
                List<RegionInfo> responseList = (listResponse == null || listResponse.body() == null) ? Collections.emptyList() : listResponse.body().getData();
                emitter.onSuccess(responseList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RegionInfo>>() {
            @Override
            public void accept(List<RegionInfo> regionInfos) throws Exception {

                // The request can finish after the screen is gone, so views are left alone once
                // the activity is destroyed.
                if(isDestroyed()){
                    Logger.info(TAG, "onSuccess: activity has been destroyed");
                    return;
                }

                loadingView.setVisibility(View.GONE);

                // With an empty list no adapter is set, so the list stays blank and item clicks
                // cannot happen.
                if(regionInfos.isEmpty()){
                    Logger.warn(TAG, "onSuccess: regionList is empty");
                    return;
                }

                regionAdapter =  new RegionAdapter(regionInfos);
                regionListView.setAdapter(regionAdapter);
                // Setting the code after setAdapter still takes effect, because rows read
                // selectedCode only when getView builds them.
                regionAdapter.setSelectedCode(selectedRegionCode);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "loadRegionInfo failed:" + throwable.toString());
                loadingView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Rows are matched by phone code, not by position. For example, if selectedCode is "86", the
     * row whose code is "86" gets its icon selected and shows "+86".
     */
    private static class RegionAdapter extends BaseAdapter{

        private List<RegionInfo> regions;
        private String selectedCode;

        public RegionAdapter(List<RegionInfo> regions){
            this.regions = regions;
        }

        public void setSelectedCode(String selectedCode) {
            this.selectedCode = selectedCode;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView draws nothing.
            return regions != null ? regions.size() : 0;
        }

        @Override
        public RegionInfo getItem(int position) {
            return regions != null ? regions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given. Otherwise a new one is inflated without
            // attaching it, since the ListView attaches rows itself.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_info, parent,false);
            }

            TextView titleView = convertView.findViewById(R.id.view_title);
            TextView regionCodeView = convertView.findViewById(R.id.view_region_code);
            ImageView selectIconView = convertView.findViewById(R.id.view_select_icon);

            RegionInfo regionInfo = regions.get(position);
            titleView.setText(regionInfo.getCountryName());
            regionCodeView.setText("+" + regionInfo.getPhoneCode());
            selectIconView.setSelected(TextUtils.equals(selectedCode, regionInfo.getPhoneCode()));
            return convertView;
        }
    }
}
