/*
 * Fetches the official telephone numbers from the app gateway and lists them. Tapping a number
 * opens the system insert-contact screen, prefilled with a fixed name, a company and that number.
 * onCreate sets the layout and then calls getData, which subscribes on the io scheduler and
 * delivers on the main thread. A response with code 200 and non-null data becomes a fresh adapter;
 * anything else, including an error, shows a toast. initUI sets a vertical layout and a divider on
 * the list, and the single fetch subscription is disposed in onDestroy.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.OfficialTelephoneInfo;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OpenPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OpenPhoneActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Holds the one fetch subscription so onDestroy can cancel it.
     */
    private Disposable disposable;

    public static void start(Context context) {
        Intent starter = new Intent(context, OpenPhoneActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void getData() {
        // The gateway call returns a reactive stream, so the request runs on io and its result is
        // handled on the main thread, where touching the RecyclerView is allowed.
        disposable = RetrofitProvider.getAppGatewayApi().getOfficialTelephones()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<List<OfficialTelephoneInfo>>>() {
                    @Override
                    public void accept(BaseResponse2<List<OfficialTelephoneInfo>> response) throws Exception {
                        if (response.getCode() == 200 && response.getData() != null) {
                            List<OfficialTelephoneInfo> officialTelephoneInfos = response.getData();
                            List<String> phones = new ArrayList<>();
                            // Each info is mapped to its number string in response order, and
                            // those strings become the list rows.
                            for (OfficialTelephoneInfo info : officialTelephoneInfos) {
                                phones.add(info.getOfficialTelephone());
                            }
                            // Every successful response builds a new adapter and replaces whatever
                            // the list showed before.
                            CommonAdapter commonAdapter = new CommonAdapter(phones);
                            recyclerView.setAdapter(commonAdapter);
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(getResources().getString(R.string.get_info_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.show(getResources().getString(R.string.get_info_failed));
                    }
                });
    }

    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // The inset divider drawable is drawn between rows in place of the default divider.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_phone);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Disposing the fetch stops its callbacks from touching views after the activity is
        // destroyed; the null check covers the case where no subscription was stored.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Declared as an inner class so that its click handler can use the activity's getResources and
     * startActivity.
     */
    class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {
        private List<String> phones;
        private CommonListActivity.OnItemSelectedListener2 selectionListener;

        public CommonAdapter(List<String> phones) {
            this.phones = phones;
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            // The row's number is captured for the click listener below, so each row inserts its
            // own number.
            String phone = phones.get(position);
            holder.settingItem.setMainTitle(phone);
            // Selection is cleared on every bind because rows are recycled and may keep the state
            // of an earlier position.
            holder.settingItem.setSelected(false);
            holder.settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //调用系统界面
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                    // The contact's name and company come from fixed string resources, and only
                    // the phone number differs from row to row.
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, getResources().getString(R.string.unattended_name));
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, getResources().getString(R.string.skyworth_smart_camera));
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);//直接添加电话号码
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return phones != null ? phones.size() : 0;
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false lets the parent's layout params
            // apply, while leaving the RecyclerView to attach the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_item_common, parent, false);
            return new CommonViewHolder(view);
        }

        class CommonViewHolder extends RecyclerView.ViewHolder {
            private CheckSettingItemView2 settingItem;

            public CommonViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cast requires the root view of phone_item_common to be a
                // CheckSettingItemView2; any other root type throws ClassCastException here.
                settingItem = (CheckSettingItemView2) itemView;
            }
        }
    }
}
