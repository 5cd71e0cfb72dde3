/*
 * Looks up the name text, icon button and root layout of layout_allapps_item once per row, so the
 * adapter can reach them through package-private fields.
 */
package com.cyveria.speedplay.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;

public class SwcStudyViewHolder extends RecyclerView.ViewHolder {

    TextView tvAppName;
    ImageButton ivIcon;
    LinearLayout ll_itemRoot;
    
    public SwcStudyViewHolder(@NonNull View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout lacks the id, so these ids must exist
        // in layout_allapps_item.
        tvAppName = itemView.findViewById(R.id.tv_appName);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot);
    }
}
