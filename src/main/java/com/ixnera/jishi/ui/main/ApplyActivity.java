/*
 * Shows one loan product and leads to its application form. onData reads the product id from the
 * launching intent and the user id from UserInfo, then posts a signed GetProductInfo request. A
 * reply with ret "1" fills the loan field, fires a signed page-view request, and loads two HTML
 * texts into a ViewPager; onAfter loads the top image once loan is set. Two tab labels and the
 * pager are kept in step through onClick and OnPagerLis. The apply button does nothing until loan
 * is set, then opens ApplyDataActivity with the product id. Both requests are tagged with the
 * activity so onDestroy can cancel them.
 */
package com.ixnera.jishi.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.NetworkUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivLine1, ivLine2, ivTop;
    private TextView tvTitle, tvApply1, tvApply2;
    private ViewPager vpApply;
    private Button btnApply;

    private Intent intent;
    /**
     * Page texts for the pager. Index 0 is the product info and index 1 the mark info, matching
     * tab 1 and tab 2.
     */
    private ArrayList<String> list;
    private String id, uId;
    /**
     * Null until a GetProductInfo reply with ret "1" is parsed; the image load and the apply
     * button both check it.
     */
    private Loan loan;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivTop = (ImageView) findViewById(R.id.ivApply_Top);
        ivLine1 = (ImageView) findViewById(R.id.ivApply_line1);
        ivLine2 = (ImageView) findViewById(R.id.ivApply_line2);
        tvApply1 = (TextView) findViewById(R.id.tvApply_1);
        tvApply2 = (TextView) findViewById(R.id.tvApply_2);
        btnApply = (Button) findViewById(R.id.btnApply);
        vpApply = (ViewPager) findViewById(R.id.vpApply);
        // The request is started here, but its reply arrives asynchronously. By then all views it
        // touches have already been looked up above.
        onData();

        tvTitle.setText("申请");

        ivBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        tvApply1.setOnClickListener(this);
        tvApply2.setOnClickListener(this);
    }

    private void onData() {
        id = getIntent().getStringExtra("id");
        userInfo = new UserInfo(ApplyActivity.this);
        uId = userInfo.getUser().getId();

        // MD5 over the product id, the user id and a fixed suffix, concatenated in that order. The
        // same id and uId are sent as plain parameters alongside it.
        String sign = MD5.stringToMD5(id + uId + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils.post().url("http://api.loanapp.example/api/GetProduct.aspx?")
                .addParams("id", id)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", "GetProductInfo")
                .tag(this)
                .build().execute(new JSONCallBack() {

            // The int id parameter shadows the id field. The image load is skipped while loan is
            // null, which covers a failed request or a ret other than "1". DiskCacheStrategy.NONE
            // keeps the picture out of Glide's disk cache.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                if (loan != null) {
                    Glide.with(ApplyActivity.this)
                            .load(loan.getPic())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.color.backgroundColor)
                            .placeholder(R.color.backgroundColor)
                            .into(ivTop);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort(R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                LogTest.d(response.toString());
                try {
                    // getString throws JSONException when "ret" is absent; that is caught below
                    // and the pager stays empty. Any ret other than "1" is ignored without a
                    // message.
                    if (response.getString("ret").equals("1")) {
                        loan = NetworkUtil.getObjFromJson(response.optString("productInfo"), Loan.class);
                        list = new ArrayList<String>();
                        // Order matters: pager position 0 shows product info and position 1 shows
                        // mark info, which the tab clicks and onPageSelected assume.
                        list.add(loan.getProductInfo());
                        list.add(loan.getMarkInfo());
                        // The page-view request is sent once for each successful load, before the
                        // pager is filled.
                        updatePV();
                        vpApply.setAdapter(new ViewPagerAdapter(ApplyActivity.this, list));
                        vpApply.setCurrentItem(0);
                        // The listener is added after setCurrentItem(0), so that call cannot reach
                        // it. The initial tab styling comes from the layout, not from
                        // onPageSelected.
                        vpApply.addOnPageChangeListener(new OnPagerLis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvApply_1:
                vpApply.setCurrentItem(0);
                break;
            case R.id.tvApply_2:
                vpApply.setCurrentItem(1);
                break;
            case R.id.btnApply:
                // A tap before the product has loaded is ignored.
                if (loan != null) {
                    intent = new Intent(ApplyActivity.this, ApplyDataActivity.class);
                    intent.putExtra("pId", loan.getId());
                    startActivity(intent);
                }
                break;
        }
    }

    private void updatePV() {
        // Signs only the product id with the fixed suffix; no user id is sent with this request.
        String sign = MD5.stringToMD5(loan.getId() + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils.post().tag(this).url("http://api.loanapp.example/api/GetProduct.aspx?")
                .addParams("id", loan.getId())
                .addParams("sign", sign)
                .addParams("action", "AddProductPV")
                .build().execute(new PVCallBack());
    }

    /**
     * Each page is a single TextView that instantiateItem also returns as the page's key object,
     * so isViewFromObject compares by identity.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<String> arrayList;

        public ViewPagerAdapter(Context mContext, ArrayList<String> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_apply_text, container, false);
            String s = arrayList.get(position);
            // Renders the stored string as HTML, passing no image getter and no tag handler.
            view.setText(Html.fromHtml(s, null, null));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem for the same page.
            container.removeView((View) object);
        }
    }

    private class OnPagerLis implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist, matching the two list entries. The selected tab gets
            // the accent colour and its underline; the other tab turns #333333 and its line is
            // hidden.
            switch (position) {
                case 0:
                    tvApply1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvApply2.setTextColor(Color.parseColor("#333333"));
                    ivLine1.setVisibility(View.VISIBLE);
                    ivLine2.setVisibility(View.GONE);
                    break;
                case 1:
                    tvApply1.setTextColor(Color.parseColor("#333333"));
                    tvApply2.setTextColor(getResources().getColor(R.color.colorAccent));
                    ivLine1.setVisibility(View.GONE);
                    ivLine2.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Handles the page-view request. The reply is only logged, and a failure shows the same
     * network error message as the product load.
     */
    private class PVCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, which includes both the product load
        // and the page-view call.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
