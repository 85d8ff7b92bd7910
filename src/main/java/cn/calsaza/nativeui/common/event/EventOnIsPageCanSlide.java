package cn.calsaza.nativeui.common.event;

/**
 * Whether the page under the screen may slide sideways now.
 */
public class EventOnIsPageCanSlide {

    /**
     * Fixed at construction, so each change needs a new event.
     */
    private final boolean pageCanSlide;

    public EventOnIsPageCanSlide(boolean pageCanSlide) {
        this.pageCanSlide = pageCanSlide;
    }

    public boolean isPageCanSlide() {
        return pageCanSlide;
    }
}
