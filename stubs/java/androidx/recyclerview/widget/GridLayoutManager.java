/*
 * Stand-in for androidx.recyclerview's GridLayoutManager (an AAR not served here): the span count
 * and orientation that the stand-in RecyclerView lays its grid out with.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.GridLayout;

public class GridLayoutManager {

    final int spanCount;
    RecyclerView recyclerView;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOrientation(int orientation) {
        if (recyclerView != null) {
            // a vertical list fills each row across the span count, as a horizontal grid does
            recyclerView.setOrientation(orientation == RecyclerView.VERTICAL ? GridLayout.HORIZONTAL : GridLayout.VERTICAL);
        }
    }
}
