package cn.calsaza.uikit.model;

/**
 * A video filter as the picker shows it: its sample picture, name and whether it is chosen.
 */
public class VideoFilter {

    /**
     * A drawable resource id.
     */
    private final int filterDrawableRes;
    private final String filterName;
    /**
     * The only mutable field. The name and picture stay fixed.
     */
    private boolean filterSelect;

    public VideoFilter(int filterDrawableRes, String filterName, boolean filterSelect) {
        this.filterDrawableRes = filterDrawableRes;
        this.filterName = filterName;
        this.filterSelect = filterSelect;
    }

    public int getFilterDrawableRes() {
        return filterDrawableRes;
    }

    public String getFilterName() {
        return filterName;
    }

    public boolean isFilterSelect() {
        return filterSelect;
    }

    public void setFilterSelect(boolean filterSelect) {
        this.filterSelect = filterSelect;
    }
}
