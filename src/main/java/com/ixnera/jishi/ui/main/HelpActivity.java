/*
 * Help screen that lists a fixed set of question titles in a RecyclerView, numbered from 1.
 * Tapping a row opens HelpDetailActivity with the row's position and title. The inner adapter
 * reads the activity's list directly, and it attaches row handlers only when a listener was set
 * before the rows are bound. The position passed on is what HelpDetailActivity uses to choose the
 * answer, so list order and answer order must agree.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;

    private RecyclerView rlList;
    private HelpAdapter mAdapter;

    private ArrayList<String> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlHelp);
        tvTitle.setText("使用帮助");
        ivBack.setOnClickListener(this);

        // Must fill list before the adapter is attached, because getItemCount and onBindViewHolder
        // read it.
        initData();
        rlList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HelpAdapter();
        rlList.setAdapter(mAdapter);
        // Set before the first layout pass binds rows, since onBindViewHolder skips handlers while
        // the listener is null.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // The position picks the answer text in HelpDetailActivity, and the title travels
                // along for its heading.
                intent.putExtra("index", position);
                intent.putExtra("text", list.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initData() {
        list = new ArrayList<>();
        // Order matters: the entry at position i opens Help_content_(i + 1) on the detail screen.
        list.add("央行征信查询流程:");
        list.add("提交申请多久后会审批通过:");
        list.add("提交后是否可以调整金额和期限? ");
        list.add("如何查询进度:");
        list.add("是否可以再次申请:");
        list.add("为什么会审批拒绝:");
        list.add("资料安全性问题:");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                this.finish();
                break;
        }

    }


    /**
     * Holds the title view and the number view of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView tvW;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_help);
            tvW = (TextView) itemView.findViewById(R.id.tvSimple_helpW);
        }
    }

    private class HelpAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(HelpActivity.this).inflate(R.layout.simple_help_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.textView.setText(list.get(position));
            // Rows are numbered from 1, matching the number shown on the detail screen.
            holder.tvW.setText((position + 1) + "");
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // a rebound holder reports its current row.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


}
