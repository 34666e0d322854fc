/*
 * Hosts a WebView page with two text buttons in a DialogFragment. The fluent setters only fill
 * fields. onCreateView inflates the layout and loads the url, and onStart applies cancelability,
 * button texts and colors each time the dialog becomes visible. Clicks go to the ActionListener,
 * which is handed the dialog so it can dismiss it. The url, the button texts and the highlight
 * flags are written to the saved state and read back in onCreate when the fragment is recreated.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

/**
 * Shows a web page with a left and a right button under it. Like CenterDialog, the setters only
 * store values; they reach the views in onStart.
 */
public class WebDialog extends DialogFragment implements View.OnClickListener {
    private String url;
    private WebView webView;
    private TextView leftButton;
    private TextView rightButton;
    private String leftText;
    private String rightText;
    private boolean leftHighlighted;
    private boolean rightHighlighted;
    /**
     * True by default, so the dialog closes on back and on a touch outside unless the caller turns
     * this off.
     */
    private boolean touchEnabled = true;
    private ActionListener listener;

    private static final String KEY_URL = "url";
    private static final String KEY_LEFT_TEXT = "left_text";
    private static final String KEY_RIGHT_TEXT = "right_text";
    private static final String KEY_LEFT_HIGHLIGHTED = "left_highlighted";
    private static final String KEY_RIGHT_HIGHLIGHTED = "right_highlighted";

    /**
     * Empty constructor the fragment manager uses when it recreates the dialog; the values then
     * come from the saved state.
     */
    public WebDialog() {
    }

    public WebDialog(String url) {
        this.url = url;
    }

    public WebDialog setLeftButton(String text, boolean isHighlighted) {
        leftText = text;
        leftHighlighted = isHighlighted;
        return this;
    }

    public WebDialog setRightButton(String text, boolean isHighlighted) {
        rightText = text;
        rightHighlighted = isHighlighted;
        return this;
    }

    /** With touch disabled, neither a touch outside nor back closes the dialog. */
    public WebDialog setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        return this;
    }

    public WebDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only on recreation; it replaces whatever the fields held with the values stored
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_URL);
            leftText = savedInstanceState.getString(KEY_LEFT_TEXT);
            rightText = savedInstanceState.getString(KEY_RIGHT_TEXT);
            leftHighlighted = savedInstanceState.getBoolean(KEY_LEFT_HIGHLIGHTED);
            rightHighlighted = savedInstanceState.getBoolean(KEY_RIGHT_HIGHLIGHTED);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putString(KEY_LEFT_TEXT, leftText);
        outState.putString(KEY_RIGHT_TEXT, rightText);
        outState.putBoolean(KEY_LEFT_HIGHLIGHTED, leftHighlighted);
        outState.putBoolean(KEY_RIGHT_HIGHLIGHTED, rightHighlighted);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web, container, false);
        webView = view.findViewById(R.id.view_web);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        webView.setWebViewClient(new WebViewClient());
        // With no url the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setCancelable covers the back key, and setCanceledOnTouchOutside covers touches outside;
        // the dialog exists by onStart, which is why this is done here.
        setCancelable(touchEnabled);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(touchEnabled);
        }
        // Empty text leaves the layout's default label.
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        // Highlighted buttons use colorPrimary and the others gray; the colors are applied again
        // on every start.
        leftButton.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener the buttons do nothing; the dialog never dismisses itself on a click.
        if (listener == null) {
            return;
        }
        // Compares view identity with the two buttons bound in onCreateView.
        if (view == leftButton) {
            listener.onLeftClicked(this);
        } else if (view == rightButton) {
            listener.onRightClicked(this);
        }
    }

    public interface ActionListener {
        void onLeftClicked(WebDialog dialog);

        void onRightClicked(WebDialog dialog);
    }
}
