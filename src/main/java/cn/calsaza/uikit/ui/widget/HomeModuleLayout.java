package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A block of a home page that belongs to one module.
 */
public abstract class HomeModuleLayout extends FrameLayout {

    /**
     * There is only the three-argument constructor, so every subclass must pass a defStyleAttr.
     */
    public HomeModuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The code of the module the block belongs to.
     */
    public abstract String moduleCode();
}
