/*
 * Shows the user's message centre as a paged list, loading ten messages per request for the user
 * id read from the locally stored UserInfo. getMessage posts page, pageCount and maxId with an MD5
 * signature. Each successful response writes the server's maxId back into the field so the next
 * load-more sends it, and pull-to-refresh resets both page and maxId. Page 1 replaces the adapter,
 * while later pages are appended one message at a time. A network error swaps the list for a
 * tappable error frame that retries from page 1, and leaving by the back key or the header icon
 * starts MainActivity before finishing.
 */
package com.ixnera.jishi.ui.personage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.MessageAdapter;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Msg;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.x.InformationActivity;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.DividerItemDecoration;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlMessage;
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError;
    private String uId;
    private TwinklingRefreshLayout refreshLayout;
    private int page = 1;
    private MessageAdapter mAdapter;
    /**
     * Cursor returned by the server and sent back on the next request. It is reset to "0" only by
     * pull-to-refresh.
     */
    private String maxId = "0";
    /**
     * Holds only the most recently parsed page. The full displayed list lives in the adapter.
     */
    private ArrayList<Msg> list;
    /**
     * Shared by every item tap. It only carries the Intent from its creation to startActivity
     * within a single click.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        frameLayout = (FrameLayout) findViewById(R.id.flMessage_error);
        ivError = (ImageView) findViewById(R.id.ivError_Network);
        pbError = (ProgressBar) findViewById(R.id.pbError);
        rlMessage = (RecyclerView) findViewById(R.id.rlMessage);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.svMessage);
        tvTitle.setText("消息中心");
        // The user id comes from locally stored user data, not from the launching Intent.
        uId = new UserInfo(this).getUser().getId();
        rlMessage.setLayoutManager(new LinearLayoutManager(this));
        rlMessage.setItemAnimator(new DefaultItemAnimator());
        rlMessage.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        SinaRefreshView refreshView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(refreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                maxId = "0";
                getMessage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                getMessage();
            }
        });
        // The first load happens once here. There is no reload in onResume, so returning from a
        // detail screen does not refresh the list.
        getMessage();
        ivBack.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
    }

    /**
     * Because MainActivity is started before finish, both exits from this screen lead to the main
     * screen, whatever was beneath this screen in the task.
     */
    private void onFinish() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                onFinish();
                break;
            case R.id.flMessage_error:
                // The retry icon is swapped for a progress bar until onAfter restores it. maxId is
                // not reset here, so the retry sends the last stored cursor.
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);
                page = 1;
                getMessage();
                break;
        }
    }

    private void getMessage() {
        String pageCount = "10";
        // request signature: MD5 of the parameters followed by the shared salt
        String sign = MD5.stringToMD5(maxId + page + pageCount + uId + "YOUR_SIGN_SALT");
        OkHttpUtils.post()
                .url("https://api.example/api/GetMessage.aspx?")
                .tag(this)
                .addParams("sign", sign)
                .addParams("uId", uId)
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("pageCount", pageCount)
                .addParams("action", "GetMessageList")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort(R.string.NetWork_Error);
                        // On failure the list is hidden and the error frame is shown, and the
                        // frame's click handler then retries the request.
                        refreshLayout.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        LogTest.d(response.toString() + " ==== " + uId);
                        try {
                            if (response.getString("ret").equals("1")) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                frameLayout.setVisibility(View.GONE);
                                // maxId is stored before the list is parsed, so the next load-more
                                // request and its signature carry the cursor from this response.
                                MessageActivity.this.maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                list = gson.fromJson(response.optString("messageInfoList")
                                        , new TypeToken<List<Msg>>() {
                                        }.getType());
                                // page is read when the response arrives, so it must still hold
                                // the page that was requested.
                                if (page == 1) {
                                    mAdapter = new MessageAdapter(MessageActivity.this, list);
                                    rlMessage.setAdapter(mAdapter);
                                    mAdapter.setOnItemClickListener(onItemClickListener);
                                } else {
                                    for (Msg msg : list) {
                                        // Inserting at index getList().size() places each message
                                        // after the current last row.
                                        mAdapter.addData(mAdapter.getList().size(), msg);
                                    }
                                }
                            } else {
                                // When ret is not "1", the server's msg text is shown and the
                                // current list and frame visibility are left unchanged.
                                LogTest.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The indicators are stopped after the try block, so this runs whether or
                        // not parsing threw.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // After each request the error frame goes back to its retry icon, so the
                        // progress bar shown by a retry disappears.
                        ivError.setVisibility(View.VISIBLE);
                        pbError.setVisibility(View.GONE);
                    }
                });
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Msg msg = mAdapter.getList().get(position);
            // pType "1" opens the message's URL in WebActivity. Any other value opens
            // InformationActivity with the Msg itself, which putExtra requires to be Serializable
            // or Parcelable.
            if (msg.getpType().equals("1")) {
                intent = new Intent(MessageActivity.this, WebActivity.class);
                intent.putExtra("url", msg.getUrlStr());
                intent.putExtra("type", 4);
                intent.putExtra("uId", uId);
                intent.putExtra("id", msg.getId());
                startActivity(intent);
            } else {
                intent = new Intent(MessageActivity.this, InformationActivity.class);
                intent.putExtra("msg", msg);
                intent.putExtra("type", 1);
                intent.putExtra("id", msg.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            Toast.makeText(MessageActivity.this, position + " onItemLongClick", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, the tag set in getMessage.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
