/*
 * Builds a bottom-anchored share sheet that shares a configurable title, message and link through
 * a Umeng ShareAction, offering five targets in a horizontal RecyclerView. The constructor runs
 * init once to inflate, place and wire the dialog. The setters can be called at any point before a
 * target is tapped, because each share calls getTitle, getMessage and getUrl at tap time. Unlike
 * SharpDialog, it looks up only the cancel label and the target list, with no favorite, copy or
 * refresh rows.
 */
package com.ixnera.jishi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Holds default share text in its fields, which callers can replace through the setters.
 */
public class SharpDialog2 {
    private Context mContext;
    private Dialog dialog;
    private View view;
    private SharpAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView tvCancel;
    /**
     * These defaults are shared unless setTitle, setMessage or setUrl replace them before a target
     * is tapped.
     */
    private String title="贷呗";
    private String message="我在贷呗测出我能贷款多少啦,快来试试吧";
    private String url ="http://a.app.qq.com/o/simple.jsp?pkgname=com.yaqi.loan30";
    private UMImage pic;
    /**
     * All three callbacks are empty, so a share's result, error or cancel causes no reaction.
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

    /**
     * Index i pairs an icon, a label and switch case i in init; image.length sets the adapter's
     * item count.
     */
    private int image[] = {R.drawable.sharp_qq, R.drawable.sharp_qqzone, R.drawable.sharp_weixin, R.drawable.sharp_weixinf, R.drawable.sharp_weibo};
    private String text[] = {"QQ", "QQ空间", "微信", "朋友圈", "微博"};

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The context must be an Activity for share taps to work, because each share casts it.
     */
    public SharpDialog2(Context context) {
        mContext = context;
        init();
    }

    /**
     * Inflates the layout without a parent, because setContentView attaches it. The window
     * attributes changed below only take effect once they are passed to setAttributes.
     */
    private void init() {
        dialog = new Dialog(mContext, R.style.about_dialog);
        view = LayoutInflater.from(mContext).inflate(R.layout.view_sharp2, null, false);
        pic=new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.sina_web_default));
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        tvCancel = (TextView) view.findViewById(R.id.tvView_Cancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlSharp);
        // A horizontal, non-reversed layout puts the five targets in a single scrollable row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SharpAdapter();
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Config.OpenEditor, and for SINA Config.REDIRECT_URL, are static, so each
                // assignment stays in effect for later shares anywhere in the process.
                Config.OpenEditor = true;
                // Cases 0 to 4 match QQ, QZONE, WEIXIN, WEIXIN_CIRCLE and SINA in array order. All
                // five pass getMessage, getTitle and getUrl.
                switch (position) {
                    case 0:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                .withText(getMessage())
                                .withTitle(getTitle())
                                .withMedia(pic)
                                .withTargetUrl(getUrl())
                                .share();
                        break;
                    case 1:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                                .withText(getMessage())
                                .withTitle(getTitle())
                                .withMedia(pic)
                                .withTargetUrl(getUrl())
                                .share();
                        break;
                    case 2:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                .withText(getMessage())
                                .withTitle(getTitle())
                                .withMedia(pic)
                                .withTargetUrl(getUrl())
                                .share();
                        break;
                    case 3:
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                                .withText(getMessage())
                                .withTitle(getTitle())
                                .withMedia(pic)
                                .withTargetUrl(getUrl())
                                .share();
                        break;
                    case 4:
                        Config.REDIRECT_URL="http://sns.whalecloud.com/sina2/callback";
                        // The SINA share attaches no image, unlike the other four.
                        new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                                .withText(getMessage())
                                .withTitle(getTitle())
                                .withTargetUrl(getUrl())
                                .share();
                        break;
                }
                // Dismisses after any tap, whether or not a case matched.
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Only the cancel label is wired. Touching outside also closes the sheet, because init
        // called setCanceledOnTouchOutside(true).
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
     * Fixed-size adapter over the image and text arrays that forwards taps to the listener set by
     * init.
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
            // Click listeners are attached only if a listener was already set; init sets it
            // straight after setAdapter.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads getLayoutPosition at click time, so a recycled holder reports the
                        // row it currently shows.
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
            // The count comes from image, so text must be at least as long, or binding indexes
            // past its end.
            return image.length;
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Reuses the single Dialog built in init, so the sheet can be shown again after dismiss.
     */
    public void show() {
        dialog.show();
    }
}
