/*
 * RecyclerView adapter that shows each Insurance as a rounded picture loaded through Glide, and
 * opens WebActivity with the item's link when the row is tapped. onCreateViewHolder inflates a
 * view_round_image row, and onBindViewHolder fills it from the list entry at that position. The
 * adapter keeps the caller's list by reference.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Insurance;
import com.ixnera.jishi.ui.WebActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.InsuranceHolder> {
    private Context mContext;
    private ArrayList<Insurance> list;

    public ArrayList<Insurance> getList() {
        return list;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must request a
     * refresh itself.
     */
    public void setList(ArrayList<Insurance> list) {
        this.list = list;
    }

    public InsuranceAdapter(Context mContext, ArrayList<Insurance> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public InsuranceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InsuranceHolder(LayoutInflater.from(mContext).inflate(R.layout.view_round_image, parent, false));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return list.size();
    }

    @Override
    public void onBindViewHolder(final InsuranceHolder holder, int position) {
        final Insurance insurance = list.get(position);
        // The bitmap is set by hand in the callback, and only while the holder still shows this
        // insurance: a recycled holder ignores a picture requested for an earlier position.
        holder.imageView.setTag(insurance);
        Glide.with(mContext).load(insurance.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // This compares by reference, so a late callback is dropped even for an
                        // equal Insurance object if setList has replaced the list with new
                        // instances.
                        if (holder.imageView.getTag() == insurance) {
                            holder.imageView.setImageBitmap(resource);
                        }
                    }
                });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link makes the tap do nothing. getUrlStr must not return null, because
                // isEmpty is called on it directly.
                if (!insurance.getUrlStr().isEmpty()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", insurance.getUrlStr());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the ivSimple_icon image once per inflated row, so binding does not search the view
     * tree again.
     */
    class InsuranceHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;

        public InsuranceHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
