package com.jalvovo.ifindyou.commerce.timeview;

/**
 * ListSelectMenu and TimeSelectMenu implement this to mirror a wheel's selection in text.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view who's current item was changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
