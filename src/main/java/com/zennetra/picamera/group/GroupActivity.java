/*
 * Lists every camera group. Tapping a group opens GroupDetailActivity with the group's name as an
 * extra. The floating button hides itself and shows a name dialog, and a non-blank confirmed name
 * is added as a new group before its detail screen opens. The list adapter registers with
 * GroupManager when created and is unregistered in onDestroy.
 */
package com.zennetra.picamera.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraGroup;
import com.zennetra.picamera.view.ToastUtils;

public class GroupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupActivity.class.getSimpleName();
    /**
     * This key must match the identical constant in GroupDetailActivity, which reads the name back
     * with it.
     */
    private static final String EXTRA_GROUP_NAME = "group.name";
    private RecyclerView groupListView;
    private FloatingActionButton addButton;
    private GroupSettingAdapter groupAdapter;
    private EditDialogFragment editDialog;

    /**
     * groupListView must already be set by initUI when this runs, otherwise setAdapter is called
     * on null.
     */
    private void initData() {
        groupAdapter = new GroupSettingAdapter();
        groupAdapter.setItemClickListener(new GroupSettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CameraGroup group) {
                Intent intent = new Intent(GroupActivity.this, GroupDetailActivity.class);
                intent.putExtra(EXTRA_GROUP_NAME, group.getName());
                startActivity(intent);
            }
        });
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * The button stays hidden until a valid name is confirmed. A blank entry leaves both the
     * dialog open and the button hidden.
     */
    private void showEditDialog() {
        addButton.hide();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is placed into the container only on first use. Later calls just show the
        // instance that is already added.
        if (!editDialog.isAdded()) {
            transaction.replace(R.id.view_dialog, editDialog);
        }
        transaction.show(editDialog);
        transaction.commit();

    }

    @Override
    protected void initUI() {
        groupListView = (RecyclerView)findViewById(R.id.view_device_group_list);
        addButton = (FloatingActionButton)findViewById(R.id.view_floating_button);

        groupListView.setLayoutManager(new LinearLayoutManager(GroupActivity.this,
                LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(GroupActivity.this,
                DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.inset_recyclerview_divider);
        divider.setDrawable(drawable);
        groupListView.addItemDecoration(divider);

        // One dialog instance is reused for every request to add a group.
        editDialog = new EditDialogFragment();
        editDialog.setConfirmListener(new EditDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Surrounding spaces are removed before the check. For example, "  Home " becomes
                // "Home", while "   " becomes empty and only shows the toast.
                String name = editDialog.getInputText();
                if (name != null) {
                    name = name.trim();
                    if (name.length() != 0) {
                        // The group is added before the detail screen opens, so that screen can
                        // find it by name.
                        groupAdapter.addGroup(name);
                        addButton.show();
                        Intent intent = new Intent(GroupActivity.this, GroupDetailActivity.class);
                        intent.putExtra(EXTRA_GROUP_NAME, name);
                        startActivity(intent);
                        // The dialog is dismissed only on success, after the detail screen has
                        // been started.
                        editDialog.dismiss();
                    } else {
                        ToastUtils.show(getString(R.string.group_name_not_allow_empty));
                    }
                } else {
                    ToastUtils.show(getString(R.string.group_name_not_allow_empty));
                }
            }
        });
        addButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the floating button uses this activity as its click listener.
        if (view.getId() == R.id.view_floating_button) {
            showEditDialog();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling an adapter whose activity is gone.
        GroupManager.getInstance().removeListener(groupAdapter);
    }

}
