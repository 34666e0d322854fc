/*
 * Shows one SIM card as a row: a radio mark, a text filling the remaining width, and a buy button.
 * setSimInfo stores the card and redraws the text and the mark from it. Both click handlers read
 * that stored card, so they do nothing until setSimInfo has been given a non-null card and
 * setSwitchInterface a listener. The mark follows only getSelected() == 1 of the stored card,
 * never the user's tap itself.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennetra.picamera.skyhttp.model.SimCardInfo2;

import java.util.Locale;

/**
 * One SIM card of a 4G camera: its slot, ICCID, state and remaining package, a mark for the card in
 * use and a button to buy data for it. Picking the card or the button is reported to the listener.
 */
public class SimCardView extends LinearLayout {

    public interface SimCardSwitchListener {
        void onSimSwitch(SimCardView view, SimCardInfo2 simInfo);

        void onBuyClick(SimCardInfo2 simInfo);
    }

    private final RadioButton selectedView;
    private final TextView infoView;
    private SimCardInfo2 simInfo;
    private SimCardSwitchListener switchListener;

    public SimCardView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 density-independent pixels to pixels; at density 2.0 that is 16 px of padding
        // on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        selectedView = new RadioButton(context);
        addView(selectedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        infoView = new TextView(context);
        // Width 0 with weight 1 lets the text take all the space left between the radio mark and
        // the button.
        addView(infoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button buyButton = new Button(context);
        buyButton.setText(com.zennetra.picamera.R.string.buy_flow);
        addView(buyButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        selectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the mark only follows the device; a tap asks to switch to this card
                selectedView.setChecked(simInfo != null && simInfo.getSelected() == 1);
                // A card already in use (selected == 1) raises no switch request; the mark only
                // moves once the listener calls setSimInfo with the new state.
                if (switchListener != null && simInfo != null && simInfo.getSelected() != 1) {
                    switchListener.onSimSwitch(SimCardView.this, simInfo);
                }
            }
        });
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null && simInfo != null) {
                    switchListener.onBuyClick(simInfo);
                }
            }
        });
    }

    public void setSwitchInterface(SimCardSwitchListener listener) {
        this.switchListener = listener;
    }

    public SimCardInfo2 getSimInfo() {
        return simInfo;
    }

    public void setSimInfo(SimCardInfo2 info) {
        this.simInfo = info;
        if (info == null) {
            infoView.setText("");
            selectedView.setChecked(false);
            return;
        }
        // The slot is shown one-based, so index 0 shows as SIM 1; a null ICCID or state text shows
        // as empty, and the two numbers get two decimals, surplus first, e.g. 1.5 and 10 print as
        // 1.50 / 10.00.
        infoView.setText(String.format(Locale.getDefault(), "SIM %d  %s\n%s  %.2f / %.2f",
                info.getSimIndex() + 1, info.getIccid() == null ? "" : info.getIccid(),
                info.getStateText() == null ? "" : info.getStateText(),
                info.getMealSurplus(), info.getRemainCapacity()));
        selectedView.setChecked(info.getSelected() == 1);
    }
}
