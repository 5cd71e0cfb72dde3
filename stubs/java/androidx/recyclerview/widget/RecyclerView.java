/*
 * Stand-in for androidx.recyclerview (an AAR not served here): the members that the project calls.
 * It lays out one view per adapter item in a grid of its layout manager's span count, and applies
 * the item decorations' offsets as margins. No recycling or scrolling of its own.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridLayout {

    public static final int VERTICAL = GridLayout.VERTICAL;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        populate();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        populate();
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        populate();
    }

    void populate() {
        removeAllViews();
        if (layoutManager != null) {
            setColumnCount(layoutManager.spanCount);
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View child = adapter.createAndBind(this, i);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            Rect offsets = new Rect();
            for (ItemDecoration d : decorations) {
                // State is null here, while androidx passes a State; one Rect is shared, so later
                // decorations overwrite earlier offsets instead of adding to them.
                d.getItemOffsets(offsets, child, this, null);
            }
            lp.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            addView(child, lp);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        View createAndBind(ViewGroup parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            return holder.itemView;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rebuilds every child at once; androidx only requests a layout and reuses held
                // views.
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
