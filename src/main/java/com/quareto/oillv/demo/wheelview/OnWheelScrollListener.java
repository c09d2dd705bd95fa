/*
 * Callbacks a WheelView calls when its scrolling starts and when it finishes.
 */
package com.quareto.oillv.demo.wheelview;

public interface OnWheelScrollListener {
		void onScrollingStarted(WheelView wheel);
		void onScrollingFinished(WheelView wheel);
}
