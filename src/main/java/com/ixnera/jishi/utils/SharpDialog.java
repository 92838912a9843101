/*
 * Builds a bottom-anchored share sheet for one news item, made of a horizontal RecyclerView of
 * five share targets plus rows for system sharing, favoriting, copying and refreshing. The
 * constructor inflates and wires everything once through init. Tapping a target reads id and title
 * at that moment and hands them to a Umeng ShareAction for the matching SHARE_MEDIA, so both must
 * be set before the user taps. The favorite row posts a signed request and flips the local
 * isCollect flag, which show and onClick use to pick the icon and label. Refresh is delegated to
 * an optional RefreshViewListener.
 */
package com.ixnera.jishi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.NewsPerInfo;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cancel label and the four rows; init registers this instance
 * on each of them.
 */
public class SharpDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    private View view;
    private TextView tvCancel;
    private LinearLayout lyCollect, lySharp, lyCopy, lyRefresh;
    private RecyclerView recyclerView;
    private SharpAdapter mAdapter;
    private ImageView ivCollect;
    private TextView tvCollect;
    private String id;
    private String title;
    /**
     * Local favorite state: setNewsPerInfo seeds it, onClick flips it, and show reads it to choose
     * the icon and label.
     */
    private boolean isCollect = false;
    /**
     * Stays null until setNewsPerInfo is called; while it is null, a logged-in tap on the favorite
     * row only dismisses the sheet.
     */
    private NewsPerInfo newsPerInfo;
    private UserInfo userInfo;
    /**
     * Decoded once in init and attached to the QQ, QZONE, WEIXIN and WEIXIN_CIRCLE shares, but not
     * to the SINA share.
     */
    private UMImage pic;
    private RefreshViewListener refreshViewListener;
    /**
     * Passed to every ShareAction, but all three callbacks are empty, so a share's result, error
     * or cancel causes no reaction here.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA shareMedia) {

        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {

        }
    };

    public void setRefreshViewListener(RefreshViewListener refreshViewListener) {
        this.refreshViewListener = refreshViewListener;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parallel to text: index i gives the icon and label of the target that the item-click switch
     * handles as case i, and the length of this array sets the adapter's item count.
     */
    private int image[] = {R.drawable.sharp_qq, R.drawable.sharp_qqzone, R.drawable.sharp_weixin, R.drawable.sharp_weixinf, R.drawable.sharp_weibo};
    private String text[] = {"QQ", "QQ空间", "微信", "朋友圈", "微博"};

    /**
     * The context is kept for inflation, resources and startActivity. It is also cast to Activity
     * when a share target is tapped, so it must be an Activity for those taps to work.
     */
    public SharpDialog(Context context) {
        mContext = context;
        init();
    }

    /**
     * Inflates the layout without a parent, because Dialog.setContentView attaches it. It then
     * sets the window's placement and only after that looks up and wires the child views.
     */
    private void init() {
        dialog = new Dialog(mContext, R.style.about_dialog);
        view = LayoutInflater.from(mContext).inflate(R.layout.view_sharp, null, false);
        pic = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sina_web_default));
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height make the sheet span the
        // screen width at the bottom edge, sized by its content. The changed attributes only take
        // effect once they are passed back through setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        userInfo = new UserInfo(mContext);
        tvCancel = (TextView) view.findViewById(R.id.tvView_Cancel);
        lySharp = (LinearLayout) view.findViewById(R.id.lyView_Sharp);
        lyCollect = (LinearLayout) view.findViewById(R.id.lyView_Collect);
        lyCopy = (LinearLayout) view.findViewById(R.id.lyView_Copy);
        lyRefresh = (LinearLayout) view.findViewById(R.id.lyView_Refresh);
        ivCollect = (ImageView) view.findViewById(R.id.ivView_collect);
        tvCollect = (TextView) view.findViewById(R.id.tvView_collect);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlSharp);
        // A horizontal, non-reversed layout lays the five targets out in a single scrollable row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SharpAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // OpenEditor is a static field of Umeng's Config, so setting it here also affects
                // every later share in the process, not only this dialog's.
                Config.OpenEditor = true;
                // The position follows the array order: 0 is QQ, 1 QZONE, 2 WEIXIN, 3
                // WEIXIN_CIRCLE and 4 SINA. Any other position shares nothing, but the sheet is
                // still dismissed below.
                switch (position) {
                    case 0:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                .withText(getTitle())
                                .withTitle("资讯")
                                .withMedia(pic)
                                .withTargetUrl("http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id)
                                .share();
                        break;
                    case 1:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                                .withText(getTitle())
                                .withTitle("资讯")
                                .withMedia(pic)
                                .withTargetUrl("http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id)
                                .share();
                        break;
                    case 2:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                .withText(getTitle())
                                .withTitle("资讯")
                                .withMedia(pic)
                                .withTargetUrl("http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id)
                                .share();
                        break;
                    case 3:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                                .withText(getTitle()).withTitle("资讯")
                                .withMedia(pic)
                                .withTargetUrl("http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id)
                                .share();
                        break;
                    case 4:
                        // REDIRECT_URL is static too, so it stays set after this call. Unlike the
                        // other four cases, this share attaches no title and no image.
                        Config.REDIRECT_URL="http://sns.whalecloud.com/sina2/callback";
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                                .withText(getTitle())
                                .withTargetUrl("http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id)
                                .share();
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        tvCancel.setOnClickListener(this);
        lySharp.setOnClickListener(this);
        lyCollect.setOnClickListener(this);
        lyCopy.setOnClickListener(this);
        lyRefresh.setOnClickListener(this);
    }

    /**
     * Needs a non-null NewsPerInfo whose getIsFavorite() is non-null, since equals is called on
     * it. Only the exact string "1" counts as favorited.
     */
    public void setNewsPerInfo(NewsPerInfo newsPerInfo) {
        this.newsPerInfo = newsPerInfo;
        isCollect = newsPerInfo.getIsFavorite().equals("1");
    }

    /**
     * A type of 1 hides the copy row with INVISIBLE, which keeps its space in the row, unlike
     * GONE. The favorite icon and label are redrawn from isCollect on each call, so a state set
     * through setNewsPerInfo appears on the next show.
     */
    public void show(int type) {
        if (type==1){
            lyCopy.setVisibility(View.INVISIBLE);
        }
        if (isCollect) {
            ivCollect.setImageResource(R.drawable.sharp_collect_select);
            tvCollect.setText("已收藏");
        } else {
            ivCollect.setImageResource(R.drawable.sharp_collect);
            tvCollect.setText("收藏");
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvView_Cancel:
                dismiss();
                break;
            case R.id.lyView_Sharp:
                // ACTION_SEND with text/plain carries only the article link in EXTRA_TEXT, and
                // createChooser lets the user pick any app that accepts it.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://app.sample-news.example/m/NewsInfo.aspx?Id=" + id);
                mContext.startActivity(Intent.createChooser(sharingIntent, "分享"));
                dismiss();
                break;
            case R.id.lyView_Collect:
                // When the user is not logged in, this opens LoginActivity and leaves isCollect
                // unchanged.
                if (MyApp.getInstance().isLogin()) {
                    if (newsPerInfo != null) {
                        // The action is chosen from the state before the flip: DelFavorite when
                        // the item is favorited, SetFavorite otherwise. The icon, label and flag
                        // then change as soon as the request is queued, not when the reply
                        // arrives.
                        if (isCollect) {
                            toCollect("DelFavorite");
                            ivCollect.setImageResource(R.drawable.sharp_collect);
                            tvCollect.setText("收藏");
                            isCollect=false;
                        } else {
                            toCollect("SetFavorite");
                            ivCollect.setImageResource(R.drawable.sharp_collect_select);
                            tvCollect.setText("已收藏");
                            isCollect=true;
                        }
                    }
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
                // Dismisses in every branch of this case, including the logged-in case where
                // newsPerInfo is null.
                dismiss();
                break;
            // Refresh leaves the sheet open; if no listener has been set, the tap does nothing.
            case R.id.lyView_Refresh:
                if (refreshViewListener != null) {
                    refreshViewListener.refresh();
                }
                break;
        }
    }

    /**
     * Only reached from onClick when the user is logged in and newsPerInfo is non-null. The sign
     * is MD5.stringToMD5 applied to nId, uId and a fixed suffix joined in that order. For example,
     * nId "12" and uId "7" hash the string "127" followed by the suffix.
     */
    private void toCollect(final String action) {
        String nId = newsPerInfo.getId();
        String uId = userInfo.getUser().getId();
        String sign = MD5.stringToMD5(nId + uId + "YOUR_SIGN_SALT");
        // Posts nId, uId, sign and action as parameters and tags the call with mContext.
        OkHttpUtils.post()
                .url("http://app.sample-news.example/api/GetNews.aspx?")
                .addParams("nId", nId)
                .addParams("uId", uId)
                .addParams("sign", sign)
                .addParams("action", action)
                .tag(mContext)
                .build()
                .execute(new JSONCallBack() {
                    // Errors are ignored, so the state that onClick already flipped stays as it
                    // is.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // Logs the raw reply, then passes msg to LogTest.showShort only when ret
                        // equals "1". A missing ret or msg key throws JSONException, which is only
                        // printed.
                        LogTest.d(response.toString());
                        try {
                            if (response.getString("ret").equals("1")) {
                                LogTest.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Holds the icon and label views of one simple_sharp item, so binding needs no further
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTop;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTop = (ImageView) itemView.findViewById(R.id.ivSimple_sharp);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_sharp);
        }
    }

    /**
     * Fixed-size adapter over the image and text arrays. It binds data by position and forwards
     * taps to the listener that init sets.
     */
    private class SharpAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_sharp, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.ivTop.setImageResource(image[position]);
            holder.textView.setText(text[position]);
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads getLayoutPosition at click time instead of capturing the bound
                        // position, so a recycled holder reports the row it currently shows.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so the view's normal
                        // long-press handling still runs.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from image, so text must be at least as long, or onBindViewHolder
            // indexes past its end.
            return image.length;
        }
    }

    /**
     * Implemented by the owner to reload its content when the refresh row is tapped.
     */
    public interface RefreshViewListener {
        void refresh();
    }
}
