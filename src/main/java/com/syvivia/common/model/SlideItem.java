package com.syvivia.common.model;

/**
 * One feature slide of the login screen: its title, description and Lottie animation.
 */
public class SlideItem {
    /**
     * All three are resource ids. The tests read titleRes and descRes with getString.
     */
    public final int titleRes;
    public final int descRes;
    public final int lottieRes;

    public SlideItem(int titleRes, int descRes, int lottieRes) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.lottieRes = lottieRes;
    }
}
