/*
 * Edits one group, whose name arrives as an intent extra. Two lists are shown: the cameras in the
 * group and the cameras outside it. Each list is backed by an adapter that registers with
 * GroupManager when created and is unregistered in onDestroy. The delete button opens a
 * ConfirmDialog, whose onShow callback removes the group and closes the screen.
 */
package com.zennetra.picamera.group;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    /**
     * Must equal GroupActivity's key for the same extra.
     */
    private static final String EXTRA_GROUP_NAME = "group.name";
    public static final String EXTRA_GROUP_INFO = "extra_group_info";
    private CommonTitleView titleView;
    private RecyclerView currentGroupList;
    private RecyclerView otherCameraList;
    private CurrentGroupDetailAdapter currentGroupAdapter;
    private OtherGroupDetailAdapter otherGroupAdapter;
    private String groupName;
    private ConfirmDialog deleteDialog;

    private void showDeleteDialog() {
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "deleteGroupDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detial);
    }

    @Override
    protected void getData() {
        // groupName is null when the intent carries no such extra.
        groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
    }

    @Override
    protected void initUI() {
        // The name is read first because the title, both adapters and the delete hint all use it.
        getData();
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        titleView.setTitle(groupName);
        currentGroupList = (RecyclerView) findViewById(R.id.view_current_group_list);
        otherCameraList = (RecyclerView) findViewById(R.id.view_other_camera_list);
        currentGroupList.setLayoutManager(new LinearLayoutManager(GroupDetailActivity.this,
                LinearLayoutManager.VERTICAL, false));
        currentGroupAdapter = new CurrentGroupDetailAdapter(groupName);
        currentGroupList.setAdapter(currentGroupAdapter);
        otherCameraList.setLayoutManager(new LinearLayoutManager(GroupDetailActivity.this,
                LinearLayoutManager.VERTICAL, false));
        otherGroupAdapter = new OtherGroupDetailAdapter(groupName);
        otherCameraList.setAdapter(otherGroupAdapter);
        View deleteButton = findViewById(R.id.view_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        // The dialog is built after the button's listener is set, which works because
        // showDeleteDialog is only reached on a later tap.
        deleteDialog = new ConfirmDialog();
        deleteDialog.setTitle(getString(R.string.delete_current_group));
        deleteDialog.setConfirmText(getString(R.string.confirm));
        deleteDialog.setCancelText(getString(R.string.cancel));
        // The group name is inserted into the format string of the hint text.
        deleteDialog.setHintText(String.format(getString(R.string.delete_current_group_hint), groupName));
        deleteDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment baseDialogFragment) {
                GroupManager.getInstance().removeGroup(groupName);
                baseDialogFragment.dismiss();
                finish();
            }

            @Override
            public void onDismiss(BaseDialogFragment baseDialogFragment) {
                baseDialogFragment.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both adapters are removed so the singleton keeps no reference to views from this
        // finished screen.
        GroupManager.getInstance().removeListener(currentGroupAdapter);
        GroupManager.getInstance().removeListener(otherGroupAdapter);
    }

    @Override
    public void onClick(View view) {
    }
}
