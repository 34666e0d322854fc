/*
 * Supplies a ViewPager with a fixed run of 2000 pages, each inflated from one container layout and
 * labelled with its position number, and reports page switches to a listener. ViewPager calls
 * instantiateItem and destroyItem as pages enter and leave range, and calls setPrimaryItem as it
 * settles the current page. The adapter compares that position with the last one it saw and, on a
 * change, passes the page view, the old and new positions and a caller-set offset to the listener.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class NVRPagerAdapter extends PagerAdapter {
    private static final String TAG = NVRPagerAdapter.class.getSimpleName();
    private Context context;
    /**
     * Last position seen in setPrimaryItem; it starts at -1 so the first settled page, e.g. 0, is
     * reported as a switch from -1.
     */
    private int currentPosition;
    /**
     * Extra value handed along with the next switch only; it is cleared to 0 once a listener has
     * received it.
     */
    private int pageOffset;
    private OnPageSwitchListener pageChangeListener;
    public NVRPagerAdapter(Context context){
        this.context = context;
        currentPosition = -1;
        pageOffset = 0;
    }

    public void setPageOffset(int offset){
        pageOffset = offset;
    }

    public void setPageChangeListener(OnPageSwitchListener listener){
        pageChangeListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Logger.info(TAG,"destroyItem:" + position);
        if(object instanceof View) {
            container.removeView((View)object);
        }
    }

    @Override
    public int getCount() {
        return 2000;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Logger.debug(TAG,"instantiateItem:" + position);
        // Inflated without a parent, so the view is added to the container by hand below and
        // returned as the page's key object.
        View v = LayoutInflater.from(context).inflate(R.layout.item_nvr_container,null);
        TextView text = v.findViewById(R.id.view_title);
        text.setText(String.valueOf(position));
        container.addView(v);
        return v;
    }



    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        Logger.info(TAG,"setPrimaryItem, oldPosition:" + currentPosition +", newPosition:" + position + ", pageOffset:" + pageOffset);
        // ViewPager can call setPrimaryItem repeatedly for the same page, so only a real change of
        // position notifies.
        if(currentPosition != position) {
            if (pageChangeListener != null) {
                // The key object is cast to ViewGroup, so this throws ClassCastException if the
                // inflated root is not a ViewGroup.
                pageChangeListener.onPageSwitch((ViewGroup) object, currentPosition, position, pageOffset);
                // The offset is cleared only when a listener took it; with no listener it is kept
                // for a later switch.
                pageOffset = 0;
            }
        }
        // Recorded whether or not anyone was notified.
        currentPosition = position;
    }

    public interface OnPageSwitchListener{
        void onPageSwitch(ViewGroup object,int oldPosition,int newPosition,int pageOffsetInNVRPlayer);
    }
}
