/*
 * Declares an activity on the sliding-menu base that implements the popover delegate and adds
 * nothing beyond calling the base onCreate.
 */
package com.bridalor.mymc;

import android.os.Bundle;

import com.bridalor.mymc.controls.LupianezPopoverView;

public class TestLayoutActivity extends SlidingMenuBase implements LupianezPopoverView.PopoverViewDelegate {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
