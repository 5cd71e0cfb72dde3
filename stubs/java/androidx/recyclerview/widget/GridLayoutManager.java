/*
 * Stand-in for androidx.recyclerview's GridLayoutManager (an AAR not served here): the span count
 * and orientation that the stand-in RecyclerView lays its grid out with.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager {

    final int spanCount;
    RecyclerView recyclerView;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOrientation(int orientation) {
        if (recyclerView != null) {
            recyclerView.setOrientation(orientation);
        }
    }
}
