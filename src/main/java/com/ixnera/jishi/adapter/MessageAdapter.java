/*
 * Displays Msg entries with a title, mark, time stamp and round icon, and greys out messages
 * marked as read. Clicks are not handled here: a caller-supplied OnItemClickListener receives the
 * row view and its current layout position for both taps and long presses. addData and removeData
 * change the list and send the matching single-row notify call, so the RecyclerView animates just
 * that row instead of redrawing everything.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Msg;
import com.ixnera.jishi.widget.RoundImageViewByXfermode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private ArrayList<Msg> list;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Set this before rows are bound. Rows bound while it is null get no listeners until they are
     * bound again.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public ArrayList<Msg> getList() {
        return list;
    }

    public MessageAdapter(Context mContext, ArrayList<Msg> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_msg_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        Msg msg = getList().get(position);
        holder.tvTitle.setText(msg.getName());
        holder.tvContent.setText(msg.getMark());
        holder.tvTime.setText(msg.getStamp());
        Glide.with(mContext)
                .load(msg.getIcon())
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .fitCenter()
                .into(holder.ivIcon);

        // A read state of "1" gives grey text and any other value gives dark text. Both branches
        // set the colour because holders are reused. getRead must not be null here.
        if (msg.getRead().equals("1")) {
            holder.tvTitle.setTextColor(Color.parseColor("#888888"));
            holder.tvContent.setTextColor(Color.parseColor("#888888"));
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#333333"));
            holder.tvContent.setTextColor(Color.parseColor("#333333"));
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so the
                    // index still matches the list after addData or removeData shift the rows.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView,pos);
                    // Returning false leaves the long press unconsumed, so the view can also
                    // deliver a normal click on release and both callbacks fire.
                    return false;
                }
            });
        }
    }

    /**
     * position must lie between 0 and the current size inclusive, or ArrayList throws.
     */
    public void addData(int position,Msg msg) {
        list.add(position,msg);
        notifyItemInserted(position);
    }

    public void removeData(int position) {
        // Removes by index, not by object, so position must be an existing index.
        list.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        RoundImageViewByXfermode ivIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;

        public MessageViewHolder(View itemView) {
            super(itemView);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
        }
    }
}
