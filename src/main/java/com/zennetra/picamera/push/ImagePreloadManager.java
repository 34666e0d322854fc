/*
 * Preloads a remote image into Glide's cache with rounded corners applied, through one shared
 * instance whose request options are built once from app resources; the caller's listener hears
 * whether the load succeeded or failed.
 */
package com.zennetra.picamera.push;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public class ImagePreloadManager {
    private final static String TAG = "ImagePreloadManager";
    private static ImagePreloadManager instance = new ImagePreloadManager();

    private RequestOptions requestOptions;
    public ImagePreloadManager() {
        requestOptions = RequestOptions
                .bitmapTransform(new RoundedCorners(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.lazydimen_20)));
    }

    public static ImagePreloadManager getInstance() {
        return instance;
    }



    public void preload(String url, RequestListener<Drawable> listener) {

        // DATA keeps the downloaded source bytes in the disk cache, so a later load of the same
        // URL can be served without the network.
        Glide.with(App.getInstance()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).apply(requestOptions).addListener(listener).preload();


    }
}
