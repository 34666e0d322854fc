/*
 * Screen for choosing the message prompt sound: a default row, a system-sound row, and a record
 * row that opens SoundRecordDialog. init makes sure an empty custom_message_sound.amr exists in
 * the app's internal files directory and gives its absolute path to the dialog as the place to
 * save recordings. onCreate calls init after setContentView, so recordDialog exists before
 * onBackPressed or onClick use it.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CheckSettingItemView2;

import java.io.File;
import java.io.IOException;

public class MessageSoundActivity extends BaseActivity implements View.OnClickListener {
    private CheckSettingItemView2 defaultPromptView;

    private SoundRecordDialog recordDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageSoundActivity.class);
        context.startActivity(intent);
    }

    /**
     * A failed file creation is only logged. The path is still passed to the dialog either way.
     */
    private void init() {
        String internalFilePath = getFilesDir().getAbsolutePath();
        File prompt = new File(internalFilePath + File.separatorChar + "custom_message_sound.amr");
        if (!prompt.exists()) {
            try {
                if (!prompt.createNewFile()) throw new IOException("Failed to create new file ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String filePath = prompt.getAbsolutePath();
        recordDialog = new SoundRecordDialog();
        recordDialog.setSavePath(filePath);
    }

    @Override
    protected void initUI() {
        defaultPromptView = (CheckSettingItemView2) findViewById(R.id.view_default_prompt);
        findViewById(R.id.view_system_prompt_sound).setOnClickListener(this);
        findViewById(R.id.view_record_sound).setOnClickListener(this);
        defaultPromptView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While the record dialog is showing, back closes the dialog instead of leaving the
        // screen.
        if (recordDialog.isVisible()) {
            recordDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_default_prompt:
                defaultPromptView.setSelected(true);
                break;
            case R.id.view_system_prompt_sound:
                // chosen in place of the default prompt (one of the check rows is selected)
                v.setSelected(true);
                break;
            case R.id.view_record_sound:
                // The dialog is placed in the R.id.fragment_dialog container under the tag
                // "recordSoundDialog".
                recordDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "recordSoundDialog");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_prompt_sound);
        init();
    }
}
