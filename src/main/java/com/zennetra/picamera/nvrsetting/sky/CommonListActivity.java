/*
 * A generic single-choice picker screen: the caller passes a title, the current value and a list
 * of strings, and gets back the string that was tapped. start serializes the list to JSON in the
 * intent. getData decodes it, builds the adapter and installs a listener that returns the choice
 * under extra_result with RESULT_OK and finishes. The adapter highlights every row whose text
 * equals the selected value.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

import java.util.List;

public class CommonListActivity extends BaseActivity {
    private CommonTitleView titleView;
    private RecyclerView recyclerView;
    private String title;
    private CommonAdapter adapter;
    private String selectedValue;
    private List<String> items;

    // 工具方法，配置列表标题、数据与选中项
    public static void start(Activity activity, String title, String selectedValue, List<String> data, int requestCode) {
        Intent intent = new Intent(activity, CommonListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_select", selectedValue);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(data));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * In this variant the result goes to the fragment's onActivityResult, not to the host
     * activity's.
     */
    public static void start(Fragment fragment, String title, String selectedValue, List<String> data, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommonListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_select", selectedValue);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(data));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getData() {
        super.getData();
        // getData uses titleView and recyclerView, so initUI must have bound them before it runs.
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }

        title = intent.getStringExtra("extra_title");
        // When the title extra is missing or empty, the title view keeps whatever text it had.
        if(!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }

        selectedValue = intent.getStringExtra("extra_select");

        String json = intent.getStringExtra("extra_data_key");
        // The decoded list is cast to List<String> without a check, and the adapter receives this
        // same list reference.
        items = (List<String>) JsonUtils.getInstance().fromJson(json);
        adapter = new CommonAdapter(items, selectedValue);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemSelectedListener2() {
            @Override
            public void onItemSelected(View view, String item) {
                // The choice goes back under extra_result, and the caller matches it by the
                // request code it passed to start.
                Intent intent = new Intent();
                intent.putExtra("extra_result", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Rows are separated by the inset divider drawable instead of the default divider.
        Drawable drawable = getResources().getDrawable(R.drawable.inset_recyclerview_divider);
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData, because the view fields that getData uses depend on
        // it.
        setContentView(R.layout.activity_common_list);
        getData();
    }

    public interface OnItemSelectedListener2 {
        void onItemSelected(View view, String item);
    }

    /**
     * Keeps its own copy of the selected value, so a tap can highlight the new row again before
     * the activity finishes.
     */
    class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {
        private List<String> items;
        private OnItemSelectedListener2 listener;
        private String selectedValue;

        public CommonAdapter(List<String> items, String selectedValue) {
            this.items = items;
            this.selectedValue = selectedValue;
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            String value = items.get(position);
            holder.itemView.setMainTitle(value);

            // The listener captures this row's value. A tap does nothing until a listener is set;
            // after that it records the value, reports it and redraws all rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        selectedValue = value;
                        listener.onItemSelected(v, value);
                        notifyDataSetChanged();
                    }
                }
            });

            // Selection is decided by string equality. Every entry equal to the selected value is
            // highlighted, and a null selection matches only a null entry.
            boolean selected = TextUtils.equals(selectedValue, value);
            holder.itemView.setSelected(selected);
        }

        public void setOnItemClickListener(OnItemSelectedListener2 l) {
            this.listener = l;
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return items != null ? items.size() : 0;
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common, parent,false);
            return new CommonViewHolder(view);
        }

        class CommonViewHolder extends RecyclerView.ViewHolder {
            private CheckSettingItemView2 itemView;

            public CommonViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cast assumes the root view of item_common is a CheckSettingItemView2.
                this.itemView = (CheckSettingItemView2)itemView;
            }
        }
    }
}
