/*
 * Callback for a clicked list item, with its position, a type and the item.
 */
package cn.calsaza.uikit.base;

public interface OnClickItemListener<T> {

    void onClickItem(int position, int type, T item);
}
