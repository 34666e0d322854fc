/*
 * Lets the user edit one friend's alias and send it to the server. start puts the title and the
 * friend, serialized as JSON, into the intent extras. getData reads them back in onCreate before
 * the layout is set, and initUI fills the title and pre-fills the input. The confirm button runs
 * submitAlias. It validates the text, shows a loading view, and calls updateFriendAlias on an IO
 * thread, with the result handled on the main thread.
 */
package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.bean.FriendInfo;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SetFriendAliasActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, String title, FriendInfo friendInfo) {
        Intent intent = new Intent(context, SetFriendAliasActivity.class);
        intent.putExtra("extra_title", title);
        // The friend travels as a JSON string, so the activity works on its own parsed object, not
        // on the caller's instance.
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(friendInfo));
        context.startActivity(intent);
    }

    private FriendInfo friendInfo;
    private String title;
    private CommonTitleView titleView;
    private EditText aliasInput;
    private TextView confirmView;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extras before setContentView leaves title and friendInfo set before any view
        // is filled.
        getData();
        setContentView(R.layout.activity_set_friend_alias);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // With no intent, title and friendInfo stay null; submitAlias then shows the
        // invalid-parameter toast instead of sending.
        if (intent != null) {
            title = intent.getStringExtra("extra_title");
            String jsonData = intent.getStringExtra("extra_data_key");
            friendInfo = (FriendInfo) JsonUtils.getInstance().fromJson(jsonData);
            Logger.info(TAG, "friendInfo:" + friendInfo);
        }
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        aliasInput = findViewById(R.id.view_input_alias);
        confirmView = findViewById(R.id.view_confirm);
        loadingView = findViewById(R.id.view_loading);

        confirmView.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getUserFriendAlias())) {
            aliasInput.setText(friendInfo.getUserFriendAlias());
            // Puts the cursor after the existing alias so typing continues at its end.
            aliasInput.setSelection(friendInfo.getUserFriendAlias().length());
        }
    }

    private void submitAlias() {
        if (friendInfo == null) {
            ToastUtils.show(getString(R.string.param_invalid));
            return;
        }
        Editable editable = aliasInput.getText();
        String aliasName = editable != null ?  editable.toString() : "";
        // Only empty text is rejected; the alias is not trimmed, so a single space is sent as is.
        if (TextUtils.isEmpty(aliasName)) {
            ToastUtils.show(getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final String alias = aliasName;
        addDisposable(RetrofitProvider.getAppGatewayApi().updateFriendAlias(friendInfo.getFriendPhone(), alias).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((response) -> {
                    // Returning early if the activity is already destroyed keeps the callback from
                    // touching its views after teardown.
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.getCode() == 200) {
                        ToastUtils.show(this.getString(R.string.setting_success));
                        // Updates only this activity's parsed copy of the friend right before
                        // finishing.
                        friendInfo.setUserFriendAlias(alias);
                        finish();
                    } else {
                        ToastUtils.show(response.getMessage());
                    }
                    loadingView.setVisibility(View.GONE);
                }, error -> {
                    Logger.error(TAG, "setFriendAlias error:" + error);
                    // The error is logged before the destroyed check, so failures are recorded
                    // even after the screen has closed.
                    if (isDestroyed()) {
                        return;
                    }
                    ToastUtils.show(this.getString(R.string.setting_failed));
                    loadingView.setVisibility(View.GONE);
                }));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // confirmView is the only view given this listener, so other ids are ignored.
        if (viewId == R.id.view_confirm) {
            submitAlias();
        }
    }
}
