/*
 * Lets the user pick the fill-light delay from a fixed list of 10 to 60 seconds in steps of 5. The
 * device and its current settings arrive as JSON extras, and getData decodes the settings and
 * highlights the matching row. A tap highlights the row at once, writes the delay into the
 * settings copy and sends the whole object with a SET command on an io thread. If the reply fails
 * or errors, the old delay is restored and the highlight moves back to it. The private adapter
 * keeps the highlighted position.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnvifLightDelaySettingActivity extends OnvifBaseActivity {

    private static final String logTag = OnvifLightDelaySettingActivity.class.getSimpleName();

    private ListView delayListView;
    private LightDelayAdapter delayAdapter;
    private LoadingView loadingView;
    /**
     * Eleven options, where list position i holds 10 + 5·i seconds. selectDelay and the tap
     * handler both rely on this order.
     */
    private final List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    private FillLightResponse fillLightResponse;

    /**
     * The device goes under "extra_data_key" and the settings under "extra_data_key_2", both as
     * JSON strings.
     */
    public static void start(Context context,OnvifDevice onvifDevice, FillLightResponse fillLightResponse) {
        Intent intent = new Intent(context, OnvifLightDelaySettingActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(fillLightResponse));
        context.startActivity(intent);
    }

    /**
     * Finds the position of delaySeconds in delayOptions and highlights it. Example: 25 gives
     * position 3. A value not in the list, such as 12, falls back to position 0, the 10-second
     * row.
     */
    private void selectDelay(int delaySeconds) {
        int position = 0;
        for (int i = 0; i < delayOptions.size(); i++) {
            // get(i) is unboxed to int, so this comparison is by numeric value.
            if (delayOptions.get(i) == delaySeconds) {
                position = i;
                break;
            }
        }
        // Reads the adapter from the list, so initUI must have set it before this is called.
        LightDelayAdapter adapter = (LightDelayAdapter) delayListView.getAdapter();
        adapter.setSelectedPosition(position);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String fillLightKey = getIntent().getStringExtra("extra_data_key_2");
            fillLightResponse = (FillLightResponse) JsonUtils.getInstance().fromJson(fillLightKey);
            // Highlights the delay the device currently holds, as passed in by the starting
            // screen.
            selectDelay(fillLightResponse.getDelayTime());
        }
    }

    /**
     * Sends newDelay only when both the device and the settings are present, keeping oldDelay for
     * rollback. Example: 30 becomes 45 and the device rejects it, so the delay goes back to 30 and
     * the 30-second row is highlighted again.
     */
    protected void setDelayTime(int newDelay) {
        if (onvifDevice != null && fillLightResponse != null) {
            loadingView.setVisibility(View.VISIBLE);
            final int oldDelay = fillLightResponse.getDelayTime();
            fillLightResponse.setDelayTime(newDelay);
            final String params = CommandBuilder.buildSetCommand("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
            Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
                @Override
                public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                    String response = OnvifUtils.callSkySystemData(onvifDevice, params);
                    Gson gson = new Gson();
                    CommonResponse commonResponse = gson.fromJson(response, CommonResponse.class);
                    emitter.onSuccess(commonResponse);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CommonResponse>() {
                                   @Override
                                   public void accept(CommonResponse commonResponse) throws Exception {
                                       // The success handler stops here if the screen is already
                                       // destroyed.
                                       if (isDestroyed()) return;
                                       loadingView.setVisibility(View.GONE);
                                       if (commonResponse == null || !commonResponse.isSuccess()) {
                                           ToastUtils.show(getString(R.string.setting_failed));
                                           fillLightResponse.setDelayTime(oldDelay);
                                       }
                                       // Reselects in both outcomes, so the highlight always
                                       // matches the delay stored in the copy.
                                       selectDelay(fillLightResponse.getDelayTime());
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    loadingView.setVisibility(View.GONE);
                                    ToastUtils.show(getString(R.string.setting_failed));
                                    fillLightResponse.setDelayTime(oldDelay);
                                    selectDelay(fillLightResponse.getDelayTime());
                                }
                            });
            if (disposable != null) {
                compositeDisposable.add(disposable);
            }
        } else {
            Logger.error(logTag, "setDelayTime: iotDevice:" + onvifDevice +
                    ", fillLightResponse:" + fillLightResponse);
        }
    }

    @Override
    protected void initUI() {
        delayListView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
        delayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is highlighted before the request finishes. setDelayTime moves the
                // highlight back if the request fails.
                int delaySeconds = delayOptions.get(position);
                delayAdapter.setSelectedPosition(position);
                setDelayTime(delaySeconds);
            }
        });
        delayAdapter = new LightDelayAdapter(delayOptions);
        delayListView.setAdapter(delayAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_light_delay_setting);
        getData();
    }

    private static class ViewHolder {
        private TextView titleView;
        private ImageView rightIconView;

        ViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.view_main_title);
            rightIconView = itemView.findViewById(R.id.view_right_icon);
        }
    }

    private static class LightDelayAdapter extends BaseAdapter {

        private List<Integer> delays;

        /**
         * -1 means no row is highlighted until setSelectedPosition is called.
         */
        private int selectedPosition = -1;

        public LightDelayAdapter(List<Integer> delays) {
            this.delays = delays != null ? delays : new ArrayList<Integer>();
        }

        /**
         * notifyDataSetChanged redraws the rows, so the icon moves to the new position.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return delays.size();
        }

        @Override
        public Integer getItem(int position) {
            return delays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused only when they carry a ViewHolder tag. Any other recycled view is
            // replaced by a freshly inflated row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the row at selectedPosition gets a selected icon, so at most one row is marked.
            viewHolder.rightIconView.setSelected(selectedPosition == position);
            // Fills the delay in seconds into the light_delay_second format string, for example
            // 20.
            viewHolder.titleView.setText(parent.getResources().getString(R.string.light_delay_second, delays.get(position)));
            return convertView;
        }

    }

}
