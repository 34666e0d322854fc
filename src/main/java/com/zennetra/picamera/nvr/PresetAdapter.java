/*
 * Shows camera presets in a RecyclerView as rounded thumbnails loaded with Glide from files under
 * a base path, with a placeholder entry whose id is 10000 acting as an add button. In normal mode
 * a tap reports an add request or a preset selection; in edit mode row taps report nothing and a
 * delete icon appears on every entry but the add button. The list is capped at six entries: adding
 * at the cap replaces the last entry, and removing puts an add button back if none exists.
 * setPresets must supply the list before add or remove, which change it in place.
 */
package com.zennetra.picamera.nvr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PresetImageStore;
import com.zennetra.picamera.jco.bean.JCPPreset;

import java.io.File;
import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {
    private final static String TAG = "PresetAdapter";
    private List<JCPPreset> presets;
    private String presetBasePath;
    private boolean editMode = false;
    private OnPresetActionListener actionListener;
    /**
     * Cap on entries, the add button included.
     */
    private static final int MAX_PRESETS = 6;
    /**
     * Marker id for the add placeholder; a real preset with this id would be treated as the add
     * button.
     */
    private static final int ADD_BUTTON_ID = 10000;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nvr_preset, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JCPPreset item = presets.get(position);
        Logger.debug(TAG,"onBindViewHolder:" + position +", " + item.getPresetId());
        // Captured by the delete listener below; the row listener recomputes the same value from
        // the captured item.
        final boolean isAddButton = (item.getPresetId() == ADD_BUTTON_ID);

        if(!editMode) {
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAddButton = (item.getPresetId() == ADD_BUTTON_ID);
                    // editMode is read again at click time, so a listener bound in normal mode
                    // does nothing once edit mode is on, even before the rebind.
                    if (actionListener != null && !editMode) {
                        if(isAddButton) {
                            actionListener.onAddClick(v, item);
                        }else{
                            actionListener.onPresetSelected(v,item);
                        }
                    }
                }
            });
        }else{
            holder.deleteView.setVisibility(isAddButton? View.INVISIBLE:View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (!isAddButton && actionListener != null) {
                       actionListener.onDeleteClick(v, item);
                   }
               }
           });
        }
        if(item.getPresetId() == ADD_BUTTON_ID){
            // Clears any pending Glide load on this recycled view so it cannot later overwrite the
            // add icon.
            Glide.with(holder.imageView).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.nvr_add_site);
        } else {
            String presetFullPath = PresetImageStore.getPresetImagePath(presetBasePath, item.getPresetId(), item.getPresetId());
            File presetImageFile = new File(presetFullPath);
            // The file's last-modified time goes into the cache signature, so a rewritten
            // thumbnail at the same path is loaded fresh rather than from cache; a missing file
            // gives 0 and a failed load shows the error drawable.
            String signature = presetFullPath +"_"  + presetImageFile.lastModified();
            Glide.with(holder.imageView)
                    .asDrawable()
                    .load(presetFullPath)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(holder.imageView.getResources().getDimensionPixelSize(R.dimen.lazydimen_12))))
                    .error(R.drawable.camera_collect_bg)
                    .signature(new ObjectKey(signature))
                    .into(holder.imageView);
        }
    }

    public void setActionListener(OnPresetActionListener listener){
        this.actionListener = listener;
    }

    public void addPreset(JCPPreset item){
        // Treats the last entry as the add button: with 3 presets plus the button, the new preset
        // goes in at index 3, before the button; at 6 entries the last one is replaced.
        int index = getItemCount() - 1;
        if(getItemCount() >= MAX_PRESETS) {// 固定6个
            presets.set(index, item);
            notifyItemChanged(index);
        }else{
            presets.add(index, item);
            notifyItemInserted(index);
        }
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void removePreset(JCPPreset item){
        if(presets == null || presets.isEmpty()){
            Logger.error(TAG,"removeItem, presetList is null");
            return ;
        }
        int index = -1;
        // Matches by preset id and takes the first match; an unknown id changes nothing apart from
        // addAddButton.
        for (int i = 0; i < getItemCount(); i++) {
            if(presets.get(i).getPresetId() == item.getPresetId()){
                index = i;
                break;
            }
        }
        if(index >= 0) {
            presets.remove(index);
            notifyItemRemoved(index);
        }
        // Runs even when nothing was removed; it appends a button only when under six entries and
        // none exists.
        addAddButton();
    }

    @Override
    public int getItemCount() {
        return presets == null ? 0:presets.size();
    }

    public void setPresetBasePath(String path){
        this.presetBasePath = path;
    }

    public void setPresets(List<JCPPreset> presets){
        this.presets = presets;
        notifyDataSetChanged();
    }

    public boolean addAddButton(){
        // A full list of six gets no add button.
        if(getItemCount() >= MAX_PRESETS)
            return false;
        // 检查是否存在添加按钮，最多只存在一个添加按钮
        boolean hasAddButton = false;
        for (JCPPreset preset:presets) {
            if(preset.getPresetId() == ADD_BUTTON_ID){
                hasAddButton = true;
                break;
            }
        }
        if(hasAddButton)
            return false;
        // add add button.
        JCPPreset item = new JCPPreset();
        item.setPresetId(ADD_BUTTON_ID);
        item.setType(1);
        presets.add(item);
        // Notifies the last position, where the button was just appended.
        notifyItemInserted(getItemCount() - 1);
        return true;
    }

    public boolean isEditMode(){
        return editMode;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView,deleteView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.view_image);
            deleteView = itemView.findViewById(R.id.view_delete);
        }
    }

    public interface OnPresetActionListener{
        void onDeleteClick(View view,JCPPreset preset);
        void onAddClick(View view,JCPPreset preset);
        void onPresetSelected(View view,JCPPreset preset);
    }
}
