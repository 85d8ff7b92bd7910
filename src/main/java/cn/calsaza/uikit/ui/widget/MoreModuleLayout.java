/*
 * Builds a four-column grid menu. refreshModule clears the grid and adds one entry per module,
 * icon over name, in list order, then a last share entry with no icon URL. Clicks go to the single
 * listener from setOnClickModuleListener, which is read at click time, so a listener set later
 * still gets them, and a click while it is null does nothing.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.uikit.R;

import java.util.List;

/**
 * The more-modules menu: a grid of the site's modules, then a share entry.
 */
public class MoreModuleLayout extends GridLayout {

    public interface OnClickModuleListener {
        void onClickModule(String title, String code, String moduleUrl);

        void onOpenShare();
    }

    private OnClickModuleListener mListener;

    public MoreModuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void setOnClickModuleListener(OnClickModuleListener listener) {
        mListener = listener;
    }

    public void refreshModule(List<FuncResp> modules) {
        // Clearing first lets refreshModule run again without duplicating entries; an empty list
        // leaves only the share entry.
        removeAllViews();
        for (FuncResp module : modules) {
            addEntry(module.getName(), module.getIconUrl(), v -> {
                if (mListener != null) {
                    mListener.onClickModule(module.getName(), module.getCode(), module.getUrl());
                }
            });
        }
        addEntry(getContext().getString(R.string.share), null, v -> {
            if (mListener != null) {
                mListener.onOpenShare();
            }
        });
    }

    private void addEntry(String name, String icon, View.OnClickListener listener) {
        Context context = getContext();
        LinearLayout entry = new LinearLayout(context);
        entry.setOrientation(LinearLayout.VERTICAL);
        entry.setGravity(Gravity.CENTER);
        int size = DensityUtil.dip2px(context, 40);
        ImageView iconIV = new ImageView(context);
        GlideUtils.loadCircle(context, 40, 40, icon, iconIV);
        entry.addView(iconIV, new LinearLayout.LayoutParams(size, size));
        TextView nameTV = new TextView(context);
        nameTV.setText(name);
        entry.addView(nameTV);
        entry.setOnClickListener(listener);
        // Column and row weights of 1 share the grid width evenly among the four columns, and
        // UNDEFINED lets the grid place entries in order.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        // Top and bottom margins are a quarter of the icon size, so 10 dp each for the 40 dp icon.
        params.setMargins(0, size / 4, 0, size / 4);
        addView(entry, params);
    }
}
