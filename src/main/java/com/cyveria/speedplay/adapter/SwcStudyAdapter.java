/*
 * Supplies RecyclerView rows for a list of SwcButton entries, inflating layout_allapps_item into a
 * SwcStudyViewHolder for each one. The click and long-press handlers look up the entry by a stored
 * position in the shared list when the event fires and pass it to the single
 * OnAllAppsItemClickListener. They do nothing when no listener is set or the position is past the
 * end of the list.
 */
package com.cyveria.speedplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;

import java.util.List;

public class SwcStudyAdapter extends RecyclerView.Adapter<SwcStudyViewHolder>{

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list change the row count and what
     * the handlers return.
     */
    private List<SwcButton> allApps;
    private OnAllAppsItemClickListener onAllAppsItemClickListener;
    private LayoutInflater mLayoutInflater;


    public SwcStudyAdapter(Context context, List<SwcButton> allApps) {
        this.allApps = allApps;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return allApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SwcStudyViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public SwcStudyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.layout_allapps_item, null);
        return new SwcStudyViewHolder(view);
    }

    public OnAllAppsItemClickListener getOnAllAppsItemClickListener() {
        return onAllAppsItemClickListener;
    }

    public void setOnAllAppsItemClickListener(OnAllAppsItemClickListener onAllAppsItemClickListener) {
        this.onAllAppsItemClickListener = onAllAppsItemClickListener;
    }

    /**
     * Callers get the SwcButton itself rather than a position, so they need not index the list
     * themselves.
     */
    public interface OnAllAppsItemClickListener {
        public void onItemClick(SwcButton app);

        public void onItemLongClick(SwcButton app);
    }

    public class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Guards against a position stored before the list shrank; with 4 entries, a handler
            // holding position 4 does nothing.
            if(onAllAppsItemClickListener != null && position < allApps.size()) {
                onAllAppsItemClickListener.onItemClick(allApps.get(position));
            }
        }
    }

    public class ItemLongClickListener implements View.OnLongClickListener{

        private int position;

        public ItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            if (onAllAppsItemClickListener != null && position < allApps.size()) {
                onAllAppsItemClickListener.onItemLongClick(allApps.get(position));
                // True marks the long press as consumed; false lets it fall through when no
                // listener or entry exists.
                return true;
            } else {
                return false;
            }
        }
    }
}
