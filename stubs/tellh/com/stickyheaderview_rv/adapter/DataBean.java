// Stand-in for TellH's RecyclerStickyHeaderView (tellh.com.stickyheaderview_rv), which is not
// served: one item of a StickyHeaderViewAdapter list. The item's layout picks its ViewBinder.
package tellh.com.stickyheaderview_rv.adapter;

public abstract class DataBean {
    /** The layout of this item's row; the binder registered for that layout binds it. */
    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    /** Whether the row sticks to the top while the rows under it scroll (a section header). */
    public boolean shouldSticky() {
        return false;
    }
}
