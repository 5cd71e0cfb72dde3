/*
 * Looks up the icon and the clickable root layout of layout_logo_item once per row, so
 * CarLogoAdapter can set the bitmap and handlers through these package-private fields.
 */
package com.cyveria.speedplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.speedplay.R;

public class CarLogoViewHolder extends RecyclerView.ViewHolder {

    ImageView ivIcon;
    RelativeLayout ll_itemRoot;

    public CarLogoViewHolder(@NonNull View itemView) {
        super(itemView);
        ll_itemRoot = itemView.findViewById(R.id.ll_itemRoot);
        ivIcon = itemView.findViewById(R.id.ivIcon);
    }
}
