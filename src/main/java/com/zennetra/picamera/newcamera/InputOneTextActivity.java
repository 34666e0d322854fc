/*
 * Shows a single-field entry screen and returns what the user typed to the caller as a RESULT_OK
 * intent, with the text under the extra "input". Title, hint and optional input type come from
 * launch extras; start sets only title and hint, so the field then uses plain text input.
 * Submission comes from the confirm view or the keyboard's Go action and goes through one check:
 * empty text shows the hint as a toast and keeps the screen open. While the field has focus, its
 * hint is hidden and the text aligns left; losing focus restores the centered hint and hides the
 * keyboard.
 */
package com.zennetra.picamera.newcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

public class InputOneTextActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "InputOneTextActivity";
    private EditText inputView;
    private CommonTitleView titleView;
    private String titleText, hintText;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HINT = "hint";

    public static final String EXTRA_INPUT_TYPE = "inputType";

    /**
     * requestCode comes back in the caller's onActivityResult; leaving with back gives
     * RESULT_CANCELED and no input.
     */
    public static void start(Activity activity, String title, String hint, int requestCode) {
        Intent intent = new Intent(activity, InputOneTextActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HINT, hint);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitInput() {
        String input = inputView.getText().toString();
        // Whitespace-only text is not empty here, so it is accepted and returned as typed.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.show(hintText);
        } else {
            Intent data = new Intent();
            data.putExtra("input", input);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        hintText = intent.getStringExtra(EXTRA_HINT);
        inputView.setHint(hintText);
        titleText = intent.getStringExtra(EXTRA_TITLE);
        titleView.setTitle(titleText);
        // When EXTRA_INPUT_TYPE is missing, as with start, the field falls back to
        // TYPE_CLASS_TEXT.
        int inputType = intent.getIntExtra(EXTRA_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        inputView.setInputType(inputType);
    }

    @Override
    protected void initUI() {
        inputView = findViewById(R.id.view_input_text);
        titleView = findViewById(R.id.view_title);
        getData();

        findViewById(R.id.view_confirm).setOnClickListener(this);
        // Tapping the background asks the root for focus. If the root takes it, the field loses
        // focus and the listener below restores the hint and hides the keyboard.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 输入时，设置hint为空，且设置gravity为左边
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.setHint("");
                    editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                } else {
                    editText.setHint(hintText);
                    editText.setGravity(Gravity.CENTER);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false for other actions leaves them to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitInput();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            submitInput();
        } else if (v.getId() == R.id.layout_root) {
            v.requestFocus();
        } else {
            Logger.debug(LOG_TAG, "onClick: ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_one_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
