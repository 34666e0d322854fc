/*
 * Shows a remote image in a dialog with a close button, sized from values given at construction.
 * The constructor puts width, height and URL into the fragment arguments and onCreate reads them
 * back into fields. onCreateView binds the views and starts the Glide load, and onResume sizes the
 * window and the image. Tapping the image closes the dialog and then forwards the click to the
 * listener set with setImageClickListener.
 */
package com.zennetra.picamera.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.R;

public class ImageDialog extends DialogFragment {
    private static final String TAG = "ImageDialog";
    private ConstraintLayout rootLayout;
    private ImageView closeButton;
    private ImageView imageView;
    private int width;
    private int height;
    private String imageUrl;
    /**
     * Not kept in the arguments, so a re-created dialog has no image listener until it is set
     * again.
     */
    private View.OnClickListener imageClickListener;

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_IMAGE_URL = "image_url";

    /**
     * The framework re-creates fragments through this no-argument constructor; the values then
     * come from the saved arguments.
     */
    public ImageDialog() {
    }

    /**
     * Size and URL are kept in the arguments, so they survive when the framework re-creates the
     * fragment.
     */
    public ImageDialog(int width, int height, String imageUrl) {
        Bundle args = new Bundle();
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_HEIGHT, height);
        args.putString(KEY_IMAGE_URL, imageUrl);
        setArguments(args);
    }

    // maps a raw value to the matching "lazydimen_" resource, if one exists
    private int resolveDimen(int value) {
        Resources resources = getResources();
        // getIdentifier returns 0 when no such resource exists, so the raw value is then used as
        // pixels: a width of 300 becomes the pixel offset of lazydimen_300 if it is defined,
        // otherwise 300.
        int id = resources.getIdentifier("lazydimen_" + value, "dimen", getContext().getPackageName());
        return id > 0 ? resources.getDimensionPixelOffset(id) : value;
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.layout_root);
        imageView = view.findViewById(R.id.view_image);
        closeButton = view.findViewById(R.id.view_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (imageClickListener != null) {
                    imageClickListener.onClick(view);
                }
            }
        });
        // Corners are rounded by the lazydimen_20 size in pixels; DiskCacheStrategy.DATA caches
        // the downloaded source data rather than the transformed result, and the same default
        // drawable shows while loading and on failure.
        int roundRadius = getResources().getDimensionPixelOffset(R.dimen.lazydimen_20);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(roundRadius));
        Glide.with(imageView)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .apply(options)
                .placeholder(R.drawable.push_image_default)
                .error(R.drawable.push_image_default)
                .into(imageView);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageClickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, width, height and URL keep their defaults of 0, 0 and null.
        if (args != null) {
            width = args.getInt(KEY_WIDTH);
            height = args.getInt(KEY_HEIGHT);
            imageUrl = args.getString(KEY_IMAGE_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window wraps its content and gets a transparent background, so only the layout's own
        // shapes show.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // When the image has no layout params yet, new ones are made from the raw width and
        // height; otherwise both are mapped through resolveDimen first.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.height = resolveDimen(height);
            params.width = resolveDimen(width);
        }
        imageView.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Outside touches never close this dialog; the close button or the image must be
            // tapped.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
