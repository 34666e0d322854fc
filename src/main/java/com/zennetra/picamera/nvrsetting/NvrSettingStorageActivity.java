/*
 * Lists the disks of an NVR device and lets the user format one. getData resolves the device from
 * the iot id in the launching intent and creates an empty JCPDiskManager. initUI binds the views
 * through onSeekEnd, then builds the adapter, row spacing and confirm dialog in onStopPlay before
 * calling refreshDiskList. refreshDiskList parses the device's disk list into the shared manager,
 * and when disks exist fetchDiskInfos requests each disk's details, refreshing the adapter as each
 * answer arrives. Tapping a row records it in selectedView and opens the confirm dialog, whose
 * listener sends the format command for that disk.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskManager;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtils;

/**
 * 硬盘信息界面
 */
public class NvrSettingStorageActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, MessageHandler.HandlerCallback {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;

    private static final String TAG = NvrSettingStorageActivity.class.getSimpleName();

    private RecyclerView diskInfoList;
    /**
     * Last tapped disk row. It is set before the confirm dialog opens, and the dialog listener
     * reads it to choose the disk to format.
     */
    private DiskCapacityItemView selectedView;
    private ImageView emptyImage;
    private TextView emptyText;
    private CameraInfo device;
    /**
     * Holds the parsed disk list and each disk's details. The adapter is built over this same
     * object, so filling it and calling notifyDataSetChanged is how the list updates.
     */
    private JCPDiskManager diskInfoStore;
    private ConfirmDialog confirmDialog;
    private DiskInfoListAdapter diskInfoAdapter;

    /**
     * Passes only the iot id; the new activity looks the CameraInfo up again from the app's device
     * store in getData.
     */
    public static void start(Context context, CameraInfo device) {
        Intent starter = new Intent(context, NvrSettingStorageActivity.class);
        starter.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(starter);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Builds everything that uses the views bound in onSeekEnd, so it must run after that method,
     * which is the order initUI keeps.
     */
    @Override
    public void onStopPlay() {
        diskInfoAdapter = new DiskInfoListAdapter(diskInfoStore);

        diskInfoAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof DiskCapacityItemView) {
                    selectedView = (DiskCapacityItemView) v;
                    showFormatDialog();
                }
            }
        });
        diskInfoList.setAdapter(diskInfoAdapter);
        diskInfoList.setLayoutManager(new LinearLayoutManager(this));
        // Adds a bottom gap below every row except the last. With three disks, positions 0 and 1
        // get the gap and position 2 gets none.
        diskInfoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    int position = parent.getChildAdapterPosition(view);
                    if (position != adapter.getItemCount() - 1) {
                        outRect.bottom = (int) getResources().getDimension(R.dimen.lazydimen_90);
                    }
                }

            }
        });

        confirmDialog = new ConfirmDialog();
        confirmDialog.setHintText(getString(R.string.format_hint));
        confirmDialog.setTitle(getString(R.string.remind));

        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                // Reads selectedView, so this relies on a row having been tapped before
                // showFormatDialog was called.
                JCPDiskInfo jcpDiskInfo = selectedView.getJCPDiskInfo();
                formatDisk(jcpDiskInfo);
                dialog.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });

        refreshDiskList();
    }

    /**
     * Sends the format command for one disk, addressed by the disk id that fetchDiskInfos stored
     * on the JCPDiskInfo. If the device object cannot be created, nothing is sent and no message
     * is shown.
     */
    private void formatDisk(JCPDiskInfo diskInfo) {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }

        nvrIotDevice.formatDisk(diskInfo.getDiskId(), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                Logger.log(TAG, "onResponse: " + response);
                // Starts at the failure text and only changes it in two cases. A delivered command
                // whose result reports success shows format_success, and an undelivered command
                // shows command_send_failed. A delivered command with a failed result keeps
                // format_failed.
                int msg = R.string.format_failed;
                if (response.isSuccess()) {
                    if (response.getData().isSuccess())
                        msg = R.string.format_success;
                } else {
                    msg = R.string.command_send_failed;
                }
                String msgText = getString(msg);
                ToastUtils.show(msgText);
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        });
    }

    /**
     * Sends one detail request per disk listed in diskInfoStore, with orders running from 1 to
     * count inclusive. With count 0, no request is sent.
     */
    private void fetchDiskInfos() {
        int count = diskInfoStore.getCount();

        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }

        for (int i = 1; i <= count; i++) {
            String diskName = diskInfoStore.getIndexByOrder(i);

            // Final copy of the name for the callback, which uses it as the key when storing the
            // reply.
            final String diskInfoName = diskName;

            nvrIotDevice.getDiskInfo(diskName, new ObjectPanelCallback<JCPDiskInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPDiskInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPDiskInfo> response) {
                    if (response.isSuccess()) {
                        if (response.isParseSuccess()) {
                            JCPDiskInfo diskInfo = response.getData();

                            diskInfo.setDiskName(diskInfoName);

                            // The disk id is the disk's order, looked up again from its name, so
                            // the disk at order 2 gets id "2". formatDisk later sends this id.
                            diskInfo.setDiskId(String.valueOf(diskInfoStore.getOrderByIndex(diskInfoName)));
                            diskInfoStore.addDiskInfo(diskInfoName, diskInfo);

                            Logger.log(TAG, "onResponse: " + diskInfoStore);
                            // Runs once per reply, so the list redraws as each disk's details
                            // arrive; each reply is handled on its own.
                            diskInfoAdapter.notifyDataSetChanged();
                        } else Logger.log(TAG, "onResponse: response is parseDataSuccess = " + response.isParseSuccess());
                    } else Logger.log(TAG, "onResponse: response isSuccess = " + response.isSuccess());
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    /**
     * Fetches the disk list from the device. Any failure, whether the command was not delivered or
     * its result was unsuccessful, falls through to the fetch_info_failed toast. A null response
     * is only logged.
     */
    private void refreshDiskList() {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }
        nvrIotDevice.listDiskCount(new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        JcpResult jcpResult = response.getData();
                        if (jcpResult.isSuccess()) {
                            String diskInfoName = jcpResult.getValue();
                            // Fills diskInfoStore from the reply's value string; getCount below
                            // reads the result of this parse.
                            diskInfoStore.parse(diskInfoName);

                            int count = diskInfoStore.getCount();

                            // With no disks, the empty image and text replace the list and no
                            // detail requests are made.
                            if (count == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                diskInfoList.setVisibility(View.GONE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                diskInfoList.setVisibility(View.VISIBLE);
                                diskInfoAdapter.notifyDataSetChanged();
                                fetchDiskInfos();
                            }

                            // Returning here skips the failure toast below, which every other path
                            // with a non-null response reaches.
                            return;
                        }
                    }
                    ToastUtils.show(getString(R.string.fetch_info_failed));
                } else Log.d(TAG, "onResponse: no response");
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(iotId);
        diskInfoStore = new JCPDiskManager();
    }

    /**
     * Reloads the disk list when a message whose what equals 2 arrives; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                refreshDiskList();
                break;
        }
    }

    /**
     * The view lookup in onSeekEnd must come first, because onStopPlay uses diskInfoList and the
     * empty views.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        diskInfoList = (RecyclerView) findViewById(R.id.view_disk_info_container);
        emptyImage = (ImageView) findViewById(R.id.view_empty_image);
        emptyText = (TextView) findViewById(R.id.view_empty);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DiskCapacityItemView) {
            selectedView = (DiskCapacityItemView) v;
            showFormatDialog();
        }
    }

    private void showFormatDialog() {
        confirmDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "formatDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates device and diskInfoStore before the layout is set; onStopPlay and the fetch
        // methods use both.
        getData();
        setContentView(R.layout.activity_nvr_storage_setting);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
