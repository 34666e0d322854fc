package com.contrarywind.listener;

// Stand-in for the wheelview library (not served): told which item a WheelView settled on.
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
