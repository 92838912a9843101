/*
 * Lists MainTop entries as single text rows showing their titles. Each bind installs a click
 * listener that checks login at tap time: logged-in users get WebActivity with the entry's URL,
 * and others get LoginActivity. No analytics event is sent, unlike in the card and loan adapters.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.model.MainTop;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;

import java.util.List;

public class MainSearchAdapter extends RecyclerView.Adapter<MainSearchAdapter.MainSearchHolder> {

    private List<MainTop> list;
    private Context mContext;

    public List<MainTop> getList() {
        return list;
    }

    /**
     * Replaces the reference only; the caller has to send a notify call for the rows to change.
     */
    public void setList(List<MainTop> list) {
        this.list = list;
    }

    /**
     * The list comes first and the context second, the reverse of the card and loan adapters.
     */
    public MainSearchAdapter(List<MainTop> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public MainSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainSearchHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MainSearchHolder holder, int position) {
        final MainTop mainTop = list.get(position);
            holder.textView.setText(mainTop.getTitle());

        // The listener captures this position's entry and replaces any earlier one, so a recycled
        // row opens the URL bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", mainTop.getUrlStr());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, since its size is read directly.
        return list.size();
    }

    public  class MainSearchHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        public MainSearchHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
