/*
 * Fills one scanned-device row: the serial text comes straight from the bean, while the display
 * name and icon arrive through two chained network lookups. bind stores the device and starts
 * fetchProductInfo; its success feeds fetchProductDetail, whose success feeds bindProductDetail on
 * the main thread. Both lookups run on the io scheduler and remember the device they were started
 * for. Because RecyclerView reuses holders, a result that returns after the holder was rebound to
 * another device is dropped rather than overwriting the new row. Subscriptions go into the
 * adapter-supplied CompositeDisposable when one is set, so clearing it cancels pending lookups.
 */
package com.zennetra.picamera.newcamera;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.ProductDetail;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.api.ApiResult;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class DeviceScannerHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String LOG_TAG = "DiscoveryDeviceHolder";

    /**
     * Adapter position captured at bind time and passed unchanged to the bind-click listener.
     */
    private int position;
    private DeviceBean device;
    private ImageView icon;
    private TextView nameView, serialView;
    private TextView bindButton;
    private String deviceName;
    private DeviceScannerAdapter.BindClickListener itemListener;
    private CompositeDisposable disposables;

    public DeviceScannerHolder(@NonNull View itemView) {
        super(itemView);
        bindViews();
    }

    private void fetchProductDetail(@NonNull ProductInfo info) {
        // Snapshot of the bound device, compared by reference when the result arrives to detect
        // that the holder was rebound in the meantime.
        final DeviceBean requested = device;
        info.retrieveProductDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<ProductDetail>>() {
                    @Override
                    public void onSuccess(ApiResult<ProductDetail> detailApiResult) {
                        // Stale result for a previous device: drop it so the recycled row keeps
                        // the current device's data.
                        if (requested != device) {
                            return;
                        }
                        if (!detailApiResult.isSuccess()) {
                            Logger.error(LOG_TAG, "retrieveProductDetail failed." + device.getProductKey() + " response: " + detailApiResult);
                        }
                        // A failed detail result leaves the name unset and the icon unloaded; the
                        // serial text from bind remains.
                        if (detailApiResult.isSuccess()) {
                            bindProductDetail(info, detailApiResult.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only print the trace; the row keeps its serial text and gets no
                        // name or icon.
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Without a container the subscription is not tracked and runs to
                        // completion on its own.
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }
                });
    }

    private void bindProductDetail(@NonNull ProductInfo product, @NonNull ProductDetail detail) {
        Locale loc = Locale.getDefault();
        String currentLang = loc.getLanguage();
        // All three constants share the language code zh, so any Chinese locale, simplified or
        // traditional, gets the Chinese name; every other language gets the English one.
        if (currentLang.equals(Locale.CHINESE.getLanguage())
                || currentLang.equals(Locale.CHINA.getLanguage())
                || currentLang.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
            nameView.setText(detail.getNameZh());
        } else {
            nameView.setText(detail.getNameEn());
        }
        // detail.getIcon() is a key into the product's file URL map, not a URL itself.
        String iconUrl = product.getFileUrlMap().get(detail.getIcon());
        Context context = icon.getContext();
        // Loads the icon unless the row's context is an Activity that is already destroyed;
        // non-Activity contexts always load.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()){
            Glide.with(icon).asDrawable()
                    .placeholder(R.drawable.public_list_img)
                    .load(iconUrl)
                    .into(icon);
        }
    }

    private void bindViews() {
        icon = itemView.findViewById(R.id.view_icon);
        nameView = itemView.findViewById(R.id.view_device_name);
        serialView = itemView.findViewById(R.id.view_serialize_number);
        bindButton = itemView.findViewById(R.id.view_bind_device);
        bindButton.setOnClickListener(this);
    }

    private void fetchProductInfo() {
        final DeviceBean requested = device;
        ProductInfoManager manager = ProductInfoManager.getInstance();
        manager.fetchProductInfo(device.getProductKey(), device.getDeviceName(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                    @Override
                    public void onSuccess(ApiResult<ProductInfo> response) {
                        if (requested != device) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            Logger.error(LOG_TAG, "retrieveProductInfo failed. " + device.getProductKey() + " response --> " + response);
                        }
                        if (response.isSuccess()) {
                            // Only a successful info response leads to the second, detail request.
                            fetchProductDetail(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }
                });
    }

    /**
     * Sets the serial text at once, then starts the lookup chain that later fills the name and
     * icon.
     */
    public void bind(int position, DeviceBean device) {
        this.position = position;
        this.device = device;
        deviceName = device.getDeviceName();
        serialView.setText(deviceName);
        fetchProductInfo();
    }

    public void setItemListener(DeviceScannerAdapter.BindClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_bind_device:
                if (itemListener != null) {
                    // Passes the whole row view, not just the button, together with the position
                    // and device stored by bind.
                    itemListener.onBindClick(itemView, position, device);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }
}
