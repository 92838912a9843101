/*
 * ListView adapter that shows Loan rows from the simple_to_loan_list layout: the name, the mark
 * rendered as HTML, and an icon loaded through Glide. The HOT/NEW label views are hidden on every
 * bind. Every read goes through getList, so a list passed to setList is used on the next getView.
 * setList itself does not call notifyDataSetChanged.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.widget.HotView;
import com.ixnera.jishi.widget.RoundImageViewByXfermode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class LimitRAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Loan> list;
	private LayoutInflater inflater;
	
	public ArrayList<Loan> getList() {
		return list;
	}

	public void setList(ArrayList<Loan> list) {
		this.list = list;
	}

	public LimitRAdapter(Context context, ArrayList<Loan> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and stored in the tag. Recycled rows then
		// reuse the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.simple_to_loan_list, parent, false);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvSimple_content);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSimple_title);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.tvSimple_Label);
			holder.ivLabel = (HotView) convertView.findViewById(R.id.ivSimple_Label);
			holder.ivIcon = (RoundImageViewByXfermode) convertView.findViewById(R.id.ivSimple_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Loan product = getList().get(position);
		holder.tvTitle.setText(product.getName());
		String mark = product.getMark();
		// An empty mark hides the content view but keeps its space (INVISIBLE), so the row height
		// stays stable. getMark must not return null.
		if (mark.isEmpty()) {
			holder.tvContent.setVisibility(View.INVISIBLE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			// Renders the mark as HTML, with no image getter and no tag handler.
			holder.tvContent.setText(Html.fromHtml(mark, null, null));
		}

        // Hiding both label views on every bind keeps a recycled row from showing a label.
        holder.ivLabel.setVisibility(View.INVISIBLE);
        holder.tvLabel.setVisibility(View.INVISIBLE);
		// SOURCE caches the original downloaded image on disk. A failed load shows the background
		// colour instead.
		Glide.with(context)
				.load(product.getIcon())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
				.into(holder.ivIcon);
		return convertView;
	}

	class ViewHolder {
		TextView tvLabel;
        HotView ivLabel;
		RoundImageViewByXfermode ivIcon;
		TextView tvTitle, tvContent;
	}
}
