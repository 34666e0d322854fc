/*
 * Lists Wi-Fi scan results in a RecyclerView, one row per ScanResult showing its SSID in
 * item_wifi_scan_result. The caller keeps the list, and each row's tap passes the clicked view and
 * that row's ScanResult to the registered ItemClickListener.
 */
package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;

import java.util.List;

/**
 * Wi-Fi networks found by the scan; a tap picks one.
 */
public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(View view, ScanResult scanResult);
    }

    private final Context context;
    private final List<ScanResult> results;
    /**
     * Can be null, and taps then do nothing. It is read at click time, so setting it after binding
     * still takes effect.
     */
    private ItemClickListener listener;

    public WifiAdapter(Context context, List<ScanResult> results) {
        this.context = context;
        this.results = results;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty rather than throwing.
        return results == null ? 0 : results.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wifi_scan_result, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured as a final local at each bind, so a recycled row reports the ScanResult now at
        // its position.
        final ScanResult result = results.get(position);
        holder.ssidView.setText(result.SSID);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, result);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView ssidView;

        Holder(View itemView) {
            super(itemView);
            ssidView = itemView.findViewById(R.id.view_wifi_ssid);
        }
    }
}
