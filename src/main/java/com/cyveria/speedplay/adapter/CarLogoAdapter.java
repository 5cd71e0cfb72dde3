/*
 * Shows a list of CarLogo entries as icon tiles in a RecyclerView and passes taps and long presses
 * on a tile to one registered listener. onBindViewHolder loads each entry's bitmap by its icon
 * resource name through ImageUtils and attaches new click handlers that remember the bound
 * position. Those handlers read the shared allApps list and the listener when the event fires, so
 * a listener set after binding is still reached.
 */
package com.cyveria.speedplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.util.ImageUtils;

import java.util.List;

public class CarLogoAdapter extends RecyclerView.Adapter<CarLogoViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so positions and getItemCount follow whatever the caller's
     * list currently contains.
     */
    private List<CarLogo> allApps;
    /**
     * Stays null until setOnAllAppsItemClickListener is called; taps before then are ignored.
     */
    private OnAllAppsItemClickListener onAllAppsItemClickListener;
    private LayoutInflater mLayoutInflater;

    public CarLogoAdapter(Context context, List<CarLogo> allApps) {
        this.allApps = allApps;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
            }

    @Override
    public int getItemCount() {
        return allApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CarLogoViewHolder holder, int position) {
        String iconResName = allApps.get(position).getIconResName();
        // The bitmap is fetched again on every bind, including when a recycled holder is reused
        // for another position.
        Bitmap image = ImageUtils.getImage(context, iconResName);
        holder.ivIcon.setImageBitmap(image);
        // New handlers replace any left on a recycled holder, so a tap always reports the position
        // this holder was last bound to.
        holder.ll_itemRoot.setOnClickListener(new ItemClickListener(position));
        holder.ll_itemRoot.setOnLongClickListener(new ItemLongClickListener(position));
    }

    @NonNull
    @Override
    public CarLogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.layout_logo_item, null);
        return new CarLogoViewHolder(view);
    }

    public OnAllAppsItemClickListener getOnAllAppsItemClickListener() {
        return onAllAppsItemClickListener;
    }

    public void setOnAllAppsItemClickListener(OnAllAppsItemClickListener onAllAppsItemClickListener) {
        this.onAllAppsItemClickListener = onAllAppsItemClickListener;
    }

    public interface OnAllAppsItemClickListener {
        public void onItemClick(CarLogo carLogo);

        public void onItemLongClick(CarLogo carLogo);
    }

    public class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The position was captured at bind time, so the list may have shrunk since; for
            // example, bound at 5 with the list now at size 3, the tap is dropped instead of
            // throwing.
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
                // Returning true consumes the long press so no ordinary click follows; false
                // leaves it unhandled.
                return true;
            } else {
                return false;
            }
        }
    }
}
