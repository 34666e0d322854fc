/*
 * Lists the user's friends fetched from the app gateway, with pull-to-refresh, an add button, and
 * per-row actions to set an alias or delete. queryFriendList makes the blocking Retrofit call on
 * the io scheduler and registers its Disposable in compositeDisposable. It then shows the result
 * on the main thread through showFriendList or showEmptyMessage. friendListQueryPending is set
 * when a query starts and cleared only when its result is handled while started, so a query cut
 * off by onStop runs again in onRestart. Adding a friend goes through AddFriendActivity with this
 * screen's requestCode, and an OK result calls autoRefresh, which runs the query again through the
 * refresh listener.
 */
package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.bean.FriendInfo;
import com.zennetra.picamera.friend.response.FriendInfoListResponse;
import com.zennetra.picamera.mine.FriendMangerListAdapter;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class FriendManagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendManagerActivity.class.getSimpleName();


    private RecyclerView friendList;
    private LoadingView loadingView;
    private TextView emptyView;
    private FriendMangerListAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * Header image that spins while a pull-to-refresh query runs.
     */
    private ImageView loadingIcon = null;
    /**
     * True from the start of queryFriendList until a result or error is handled in the started
     * state; onRestart queries again while it is still true.
     */
    private boolean friendListQueryPending = false;

    /**
     * Built once on first use in showFriendMenu and reused; its listeners are bound again for each
     * friend.
     */
    private PopupWindow popupMenu;
    private TextView aliasMenuItem;
    private View deleteMenuItem;
    /**
     * Tags the AddFriendActivity launch so that onActivityResult ignores results for other
     * requests.
     */
    private int requestCode = genRequestCode();

    public static void start(Context context){
        Intent intent = new Intent(context, FriendManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_manager);
        // The first load shows the full-screen spinner; later pull refreshes use the header
        // animation instead.
        loadingView.setVisibility(View.VISIBLE);
        queryFriendList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the existing rows on return without fetching the list again.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Disposes any friend list query still running. Its pending flag stays set, so onRestart
        // repeats the query.
        compositeDisposable.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (friendListQueryPending) {
            queryFriendList();
        }
    }

    @Override
    protected void initUI() {
        emptyView = (TextView) findViewById(R.id.view_empty);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        refreshLayout = (RefreshLayout) findViewById(R.id.devicelist_refreshlayout);
        loadingIcon = (ImageView) findViewById(R.id.iv_home_camera_header_loading);
        findViewById(R.id.view_add_friend).setOnClickListener(this);

        friendList = (RecyclerView) findViewById(R.id.view_friend_list);
        // DividerItemDecoration.VERTICAL has the same value as the LinearLayoutManager vertical
        // constant, so the list scrolls vertically.
        friendList.setLayoutManager(new LinearLayoutManager(this, DividerItemDecoration.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        friendList.addItemDecoration(decoration);
        setupRefresh();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Refreshes only for this screen's add-friend launch with RESULT_OK; a cancelled add
        // leaves the list unchanged.
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_add_friend) {
            AddFriendActivity.startForResult(this, AddFriendActivity.TYPE_ADD_FRIEND, this.requestCode);
        }
    }

    /**
     * The popup is inflated only once. On each call the dismiss, alias and delete listeners are
     * replaced, so they capture the current row view and friendInfo.
     */
    private void showFriendMenu(View view, FriendInfo friendInfo) {
        if (popupMenu == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_friend_menu, null);
            popupMenu = new PopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.lazydimen_300), getResources().getDimensionPixelSize(R.dimen.lazydimen_340));
            popupMenu.setOutsideTouchable(true);
            popupMenu.setFocusable(false);
            popupMenu.setBackgroundDrawable(new ColorDrawable(0));
            aliasMenuItem = (TextView) popupView.findViewById(R.id.view_add_alias);
            deleteMenuItem = popupView.findViewById(R.id.view_delete);
        }
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });

        // The alias item reads "add" when the friend has no alias and "modify" otherwise, and the
        // chosen label text is passed on to SetFriendAliasActivity.
        aliasMenuItem.setText(TextUtils.isEmpty(friendInfo.getUserFriendAlias()) ? R.string.add_friend_alias : R.string.modify_friend_alias);
        aliasMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                SetFriendAliasActivity.start(FriendManagerActivity.this, aliasMenuItem.getText().toString(), friendInfo);
            }
        });
        deleteMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(friendInfo);
                popupMenu.dismiss();
            }
        });

        int[] pos = getPopupLocation(view);
        // The row stays selected while the menu is open; the dismiss listener set above clears the
        // selection.
        view.setSelected(true);
        this.popupMenu.showAtLocation(view, Gravity.NO_GRAVITY, pos[0], pos[1]);

    }

    /**
     * Deletes on the io scheduler. A null response or body becomes an empty BaseResponse, so
     * onNext runs instead of onError.
     */
    private void deleteFriend(final FriendInfo friendInfo) {
        this.loadingView.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "deleteFriend");

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> e) throws Exception {
                Response<BaseResponse> response = RetrofitProvider.getAppGatewayApi().deleteFriend(friendInfo.getFriendUserId()).execute();
                LogUtil.info(TAG, "deleteFriend:" + (response != null ? response.body() : ""));

                e.onNext(response != null && response.body() != null ? response.body() : new BaseResponse());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull BaseResponse response) {
                LogUtil.debug(TAG, "deleteFriend:" + response);
                loadingView.setVisibility(View.GONE);

                // On 200 the row is removed locally without fetching the list again. If it was the
                // last row, showFriendList(null) switches to the empty message.
                if (response.getCode() == 200) {
                    adapter.removeItem(friendInfo);
                    List<FriendInfo> list = adapter.getFriendInfoList();
                    if (list == null || list.isEmpty()) {
                        showFriendList(null);
                    }
                } else {
                    ToastUtils.show(getString(R.string.delete_failed));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtil.error(TAG, "deleteFriend:" + e.toString());
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.delete_failed));
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Confirmation dialog in which both buttons dismiss first, and only the right-hand Delete
     * button goes on to call deleteFriend.
     */
    private void showDeleteDialog(final FriendInfo friendInfo) {
        LogUtil.debug(TAG, "showDeleteDialog, friendInfo:" + friendInfo.getFriendPhone());
        CenterDialog friendDialog = new CenterDialog();
        friendDialog.setHintText(getString(R.string.delete_friend_dialog_hint))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.delete), true)
                .setButtonListener(new CenterDialog.ButtonListener() {

                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deleteFriend(friendInfo);
                    }
                });

        FragmentUtils.showFragment2(getSupportFragmentManager(), friendDialog, "friend_delete");
    }

    /**
     * Gives the coordinates for showAtLocation. x is half of the row width minus lazydimen_210,
     * and only the row width feeds it. y is the row's window top plus its height, minus
     * lazydimen_15. For example, top 400, height 120 and lazydimen_15 = 15 give y = 505, and width
     * 1080 with lazydimen_210 = 210 gives x = 435.
     */
    private int[] getPopupLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] pos = new int[2];
        pos[0] = (view.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        pos[1] = location[1] + view.getHeight() - getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        LogUtil.debug(TAG, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + view.getHeight());
        return pos;
    }

    /**
     * A null or empty list shows the empty message and leaves the old adapter in place; otherwise
     * each call builds a new adapter. A long press opens the friend menu, and a plain tap opens
     * the delete dialog directly.
     */
    private void showFriendList(List<FriendInfo> friendInfoList) {
        if (friendInfoList == null || friendInfoList.isEmpty()) {
            showEmptyMessage(getString(R.string.friend_list_empty));
            return;
        }

        emptyView.setVisibility(View.GONE);
        friendList.setVisibility(View.VISIBLE);
        adapter = new FriendMangerListAdapter(friendInfoList);
        friendList.setAdapter(adapter);
        adapter.setItemClickListener(new FriendMangerListAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, FriendInfo friendInfo) {
                showFriendMenu(view, friendInfo);
            }

            @Override
            public void onItemClick(View view, FriendInfo friendInfo) {
                showDeleteDialog(friendInfo);
            }
        });
    }

    /**
     * Also hides the full-screen spinner, so empty and error paths need not hide it separately.
     */
    private void showEmptyMessage(String message) {
        emptyView.setText(message);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        friendList.setVisibility(View.GONE);
    }


    private void hideRefreshing() {
        // finishRefresh runs only while a pull refresh is in progress, so queries from onCreate
        // and onRestart leave the header alone.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Animation circle_anim = null;
                // Starts the spin only when no animation is already attached, so repeated
                // refreshes do not restart it.
                if (loadingIcon.getAnimation() == null) {
                    circle_anim = AnimationUtils.loadAnimation(FriendManagerActivity.this, R.anim.loading);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    circle_anim.setInterpolator(interpolator);
                    loadingIcon.startAnimation(circle_anim);

                }
                queryFriendList();
            }
        });

    }

    private void queryFriendList() {
        LogUtil.debug(TAG, "queryUserFriendList");
        // Set before subscribing, so an onStop that arrives before the reply leaves it true.
        friendListQueryPending = true;
        // subscribeOn moves the blocking execute onto the io scheduler wherever it sits in the
        // chain, and observeOn delivers results on the main thread.
        Observable.create(new ObservableOnSubscribe<Response<FriendInfoListResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<FriendInfoListResponse>> e) throws Exception {
                e.onNext(RetrofitProvider.getAppGatewayApi().getUserFriendList().execute());
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Response<FriendInfoListResponse>>() {


            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Registered so that onStop can dispose the query.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(@NonNull Response<FriendInfoListResponse> result) {


                FriendInfoListResponse response = result.body();
                // A result that arrives outside the started state is dropped with
                // friendListQueryPending still true, so onRestart fetches again.
                if (!isStartedState()) {
                    return;
                }
                friendListQueryPending = false;
                if (response != null) {
                    if (response.getCode() == 200) {
                        showFriendList(response.getData());
                    } else {
                        // A non-200 body shows request_error with the body's code. A missing body
                        // falls back to the HTTP status, for example "…:404".
                        showEmptyMessage(getString(R.string.request_error) + ":" + response.getCode());

                    }
                } else {
                    showEmptyMessage(getString(R.string.request_error) + ":" + result.code());
                }
                loadingView.setVisibility(View.GONE);
                hideRefreshing();

            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtil.error(TAG, e.toString());
                if (!isStartedState()) {
                    return;
                }
                friendListQueryPending = false;
                // Exceptions show the same empty-list text as a truly empty result, and
                // showEmptyMessage hides the spinner.
                showEmptyMessage(getString(R.string.friend_list_empty));
                hideRefreshing();
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
