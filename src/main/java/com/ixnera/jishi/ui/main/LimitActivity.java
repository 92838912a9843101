/*
 * Runs a five-step credit-limit quiz covering identity, credit card, annual income, work years and
 * car, then shows a result with recommended products. Tapping the test button hides the start
 * panel rlMain and reveals the question scroll view. Each tap on next adds 20 to percent, adds the
 * selected scores to grade, and loads the next option list into a new LimitAdapter. At 100 an
 * animation runs, and end maps grade to a level. A delayed Handler message then reveals the result
 * view svOk, while onData fetches recommended products. The *Data methods must fill list and
 * isSingle before each adapter is built. vis resets all quiz state for another run.
 */
package com.ixnera.jishi.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.LimitAdapter;
import com.ixnera.jishi.adapter.LimitRAdapter;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.SharpDialog2;
import com.ixnera.jishi.widget.MyListView;
import com.ixnera.jishi.widget.progress.ColorfulRingProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack; //返回键
    private TextView tvTitle; //标题
    private MyListView listView, lvRecommend;
    private LimitAdapter mAdapter;
    private LimitRAdapter mRAdapter;
    /**
     * Running total of the scores of the selected options, added on each next tap and compared
     * against bands in end.
     */
    private float grade;
    /**
     * Progress in steps of 20 that also marks the current question: 0 identity, 20 card, 40
     * income, 60 work years, 80 car, 100 finished.
     */
    private int percent = 0;
    private LinearLayout lyList;
    private ScrollView scrollView;
    private ImageView btnTest, btnNext, btnAfresh, ivBank; // 测试 下一步  重新测试 背景图
    private RelativeLayout rlMain;
    private ScrollView svOk;
    private TextView tvLimitTitle, tvPercent, tvText, tvText1, tvText2, tvNext;
    private ColorfulRingProgressView colorfulRingProgressView;
    private FrameLayout flLimit;
    /**
     * Passed to every new LimitAdapter; each data method sets it to true before the adapter is
     * built.
     */
    private boolean isSingle = true; //判断多选还是单选
    /**
     * False from the start of the final animation until the Handler message arrives; while it is
     * false, back on a screen other than the quiz does nothing.
     */
    private boolean isBack = true;
    private Intent intent;
    private int page = 1;
    private String maxId = "0";
    /**
     * Options for the current question, each written as a score, a comma and a label; each data
     * method replaces it with a new list.
     */
    private ArrayList<String> list; //相应list项
    private ArrayList<Loan> loanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLimitTitle = (TextView) findViewById(R.id.tvLimit_title);
        tvPercent = (TextView) findViewById(R.id.tvLimit_percent);

        rlMain = (RelativeLayout) findViewById(R.id.lyLimit_main);
        svOk = (ScrollView) findViewById(R.id.svLimit_ok);
        lyList = (LinearLayout) findViewById(R.id.lyLimit_list);
        scrollView = (ScrollView) findViewById(R.id.svLimit);
        btnTest = (ImageView) findViewById(R.id.btnLimit_test);
        btnNext = (ImageView) findViewById(R.id.btnLimit_next);
        btnAfresh = (ImageView) findViewById(R.id.btnLimit_afresh);
        listView = (MyListView) findViewById(R.id.lvLimit);
        lvRecommend = (MyListView) findViewById(R.id.lvLimit_recommend);
        colorfulRingProgressView = (ColorfulRingProgressView) findViewById(R.id.prLimit);
        flLimit = (FrameLayout) findViewById(R.id.flLimit);
        ivBank = (ImageView) findViewById(R.id.ivLimit_bank);
        tvText = (TextView) findViewById(R.id.tvLimit_text);
        tvText1 = (TextView) findViewById(R.id.tvLimit_text1);
        tvText2 = (TextView) findViewById(R.id.tvLimit_text2);
        tvNext = (TextView) findViewById(R.id.tvLimit_next);


        rlMain.setVisibility(View.VISIBLE);
        // initData must run before the adapter is created because it fills list with the identity
        // options.
        initData();
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);
        tvTitle.setText("额度测试");

        ivBack.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnAfresh.setOnClickListener(this);
        findViewById(R.id.tvLimit_share).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Back while the quiz is showing returns to the start panel and resets the quiz instead of
        // closing the screen.
        if (scrollView.getVisibility() == View.VISIBLE) {
            vis();
        } else {
            if (isBack) {
                finish();
            }
        }
    }

    /**
     * Resets to the first question: reloads the identity options, zeroes grade and percent, and
     * sets the ring and label to 0%. It then reveals the start panel and hides the quiz. Both the
     * reset button and back on the quiz use it.
     */
    private void vis() {
        initData();
        grade = 0;
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);
        percent = 0;
        colorfulRingProgressView.setPercent(percent);
        tvPercent.setText(percent + "%");
        // Circular reveal needs API 21 (LOLLIPOP); older devices only switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainVISIBLE(rlMain);
        } else {
            rlMain.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainVISIBLE(View view) {
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = (view.getTop() + view.getBottom()) / 2;
        // The circle grows from radius 0 to the larger of the view's width and height, around the
        // midpoint of its left/right and top/bottom bounds.
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, Math.max(view.getWidth(), view.getHeight()));
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainGone() {
        int cx = (rlMain.getLeft() + rlMain.getRight()) / 2;
        int cy = (rlMain.getTop() + rlMain.getBottom()) / 2;
        int initialRadius = rlMain.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(rlMain, cx, cy, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlMain.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back://返回
                onBack();
                break;
            case R.id.btnLimit_test://额度测试
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Starts the quiz by hiding the start panel and revealing the quiz view and
                    // its option list.
                    mainGone();
                } else {
                    rlMain.setVisibility(View.GONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainVISIBLE(scrollView);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }
                lyList.setVisibility(View.VISIBLE);
                break;
            case R.id.btnLimit_afresh: // 重新测试
                svOk.setVisibility(View.GONE);
                btnNext.setEnabled(true);
                tvNext.setText("下一题");
                tvLimitTitle.setText("身份");
                // percent is non-zero only after a completed run, when flLimit was moved down and
                // scaled to 2x. That transform is reversed over 500 ms. An early exit leaves
                // percent at 0 and flLimit untransformed, so no animation runs.
                if (percent != 0) {
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(flLimit, "translationY", flLimit.getTranslationY(), 0);
                    ObjectAnimator scX = ObjectAnimator.ofFloat(flLimit, "scaleX", 2, 1);
                    ObjectAnimator scY = ObjectAnimator.ofFloat(flLimit, "scaleY", 2, 1);
                    AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                    animatorSet.setDuration(500);  //设置动画时间
                    animatorSet.play(translationY);
                    animatorSet.play(scX).with(scY);//两个动画同时开始
                    animatorSet.start();  //启动动画
                }
                vis();
                break;
            case R.id.tvLimit_share: // 分享结果
                new SharpDialog2(this).show();
                break;
            case R.id.btnLimit_next:
                if (rlMain.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mainGone();
                    } else {
                        rlMain.setVisibility(View.GONE);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainGone();
                } else {
                    rlMain.setVisibility(View.GONE);
                }
                // On the first question (percent 0), an adapter selector index of 0 ends the quiz
                // at once. Kind "1" products are requested, and the Handler shows the result with
                // what = 1 after 500 ms. grade and percent are left unchanged.
                if (percent == 0 && mAdapter.getSelectorIndex() == 0) {
                    tvText.setText("前途不可限量哦");
                    tvText1.setVisibility(View.GONE);
                    tvText2.setVisibility(View.GONE);
                    onData("1");
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessageDelayed(message, 500);
                    break;
                }
                // percent moves forward before the switch below, so answering identity (0 → 20)
                // loads the card question.
                percent += 20;

                // Each selected string is parsed with Float.valueOf and added to grade; a string
                // that is not a number throws NumberFormatException.
                for (String str : mAdapter.getSelector()) {
                    grade += Float.valueOf(str);
                }
                // Values 20 to 80 load the next question with a short bounce. The answer given at
                // 80 (car) brings percent to 100, which ends the quiz.
                if (percent <= 80) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flLimit, "translationY", 0, -10, 0);
                    objectAnimator.setDuration(1500);
                    objectAnimator.setInterpolator(new BounceInterpolator());
                    objectAnimator.start();
                    colorfulRingProgressView.setPercent(percent);
                    tvPercent.setText(percent + "%");
                    switch (percent) {
                        case 20:
                            tvLimitTitle.setText("信用卡");
                            cardData();
                            break;
                        case 40:
                            tvLimitTitle.setText("年收入");
                            incomeData();
                            break;
                        case 60:
                            tvLimitTitle.setText("工作年限");
                            workYearsData();
                            break;
                        case 80:
                            tvLimitTitle.setText("是否有车");
                            carData();
                            // The car question is the last one, so the next button's label changes
                            // to the finish text.
                            tvNext.setText("完成");
                            break;
                    }

                    // A new adapter is needed because the data method replaced list with a new
                    // object.
                    mAdapter = new LimitAdapter(this, list, isSingle);
                    listView.setAdapter(mAdapter);


                } else {
                    //测试结束
                    lyList.setVisibility(View.INVISIBLE);
                    // Disabling next stops further taps from pushing percent past 100 while the
                    // final animation runs; the reset button enables it again.
                    btnNext.setEnabled(false);
                    // flLimit moves down by 50 plus the option list's top while doubling in size;
                    // for example, a top of 300 px moves it to 350 px.
                    float y = lyList.getTop();
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(flLimit, "translationY", 0, 50 + y);
                    ObjectAnimator scX = ObjectAnimator.ofFloat(flLimit, "scaleX", 1, 2);
                    ObjectAnimator scY = ObjectAnimator.ofFloat(flLimit, "scaleY", 1, 2);
                    AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                    animatorSet.setDuration(1500);  //设置动画时间
                    animatorSet.setInterpolator(new BounceInterpolator());
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Blocking back here keeps the screen open until the Handler reveals
                            // the result.
                            isBack = false;
                            colorfulRingProgressView.setPercent(percent);
                            tvPercent.setText(percent + "%");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only once the animation ends are the level computed and kind "2"
                            // recommendations requested.
                            end();
                            onData("2");
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animatorSet.play(translationY);
                    animatorSet.play(scX).with(scY);//两个动画同时开始
                    animatorSet.start();  //启动动画
                }
                break;
            default:
                break;
        }
    }

    /**
     * 结束测试
     */
    private void end() {
        // grade is mapped to a level: [4,6) gives "3", [6,8) gives "6", [8,10) gives "12", and
        // anything below 4 or from 10 up keeps "24". For example, 1.5 + 2.0 + 2.5 + 1.0 = 7.0
        // gives "6". Four lowest answers give 4.0 and "3"; four highest give 11.0 and "24".
        String level = "24";
        if (grade >= 4 && grade < 6) {
            level = "3";
        } else if (grade >= 6 && grade < 8) {
            level = "6";
        } else if (grade >= 8 && grade < 10) {
            level = "12";
        }
        tvText.setText(level);
        tvText1.setVisibility(View.VISIBLE);
        tvText2.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.what = 0;
        // what = 0 makes the Handler show the completed-quiz image after one second.
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * 初始化身份数据
     */
    private void initData() {
        // All three identity options carry score 0.
        isSingle = true;
        list = new ArrayList<>();
        list.add("0,学生");
        list.add("0,上班族");
        list.add("0,个体户");
    }

    /**
     * 信用卡测试
     */
    private void cardData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,没卡");
        list.add("1.5,5000以下(含)");
        list.add("2.0,5000-10000");
        list.add("2.5,10000-30000(含1万)");
        list.add("3.0,30000以上");

    }

    /**
     * 年收入测试
     */
    private void incomeData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,低于3万");
        list.add("1.5,3-6万");
        list.add("2.0,6-8万");
        list.add("2.5,8-10万");
        list.add("3.0,10万以上");

    }

    /**
     * 工作年限测试
     */
    private void workYearsData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,少于1年");
        list.add("1.5,1-3年");
        list.add("2.0,3-5年");
        list.add("2.5,5-10年");
        list.add("3.0,10年以上");
    }

    /**
     * 车测试
     */
    private void carData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,无车");
        list.add("1.5,名下有车");
        list.add("1.5,有车,但已被抵押");
        list.add("2.0,无车,准备购买");
    }


    /**
     * The Handler is created while the activity is being built, so it belongs to that thread's
     * looper. Each message allows back again, hides the quiz and reveals the result view. what ==
     * 1 (early exit) picks one image, and any other value picks the other.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isBack = true;
            scrollView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainVISIBLE(svOk);
            } else {
                svOk.setVisibility(View.VISIBLE);
            }
            if (msg.what == 1) {
                ivBank.setImageResource(R.drawable.test_pic02);
            } else {
                ivBank.setImageResource(R.drawable.test_pic03);
            }
        }
    };

    private void onData(String kind) {
        String pageCount = "10";
        // The signature covers kind, maxId, page, pageCount and a fixed string in that order; for
        // example, kind "2", maxId "0", page 1 and pageCount "10" concatenate to "20110" before
        // the fixed string.
        String sign = MD5.stringToMD5(kind + maxId + page + pageCount + "SIGN_SALT");
        OkHttpUtils.post().url("http://service.example/api/GetProduct.aspx?")
                .addParams("kind", kind)
                .addParams("pageCount", pageCount)
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("sign", sign)
                .addParams("action", "GetRecomProductList")
                .tag(this)
                .build()
                .execute(new LoanCallBack());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests built with tag(this), so the callbacks do not run against a destroyed
        // screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired under the same page name in onResume and onPause.
        MobclickAgent.onPageStart("额度测试");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("额度测试");
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the recommended-product response. A successful response stores maxId and parses
     * "productInfoList". Because page stays 1 in this class, each success builds a new
     * recommendation adapter and click handler. Any other ret clears the list and shows the server
     * message.
     */
    private class LoanCallBack extends JSONCallBack {
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                if (response.getString("ret").equals("1")) {
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    loanList = gson.fromJson(response.optString("productInfoList"), new TypeToken<List<Loan>>() {
                    }.getType());
                    if (page == 1) {
                        mRAdapter = new LimitRAdapter(LimitActivity.this, loanList);
                        lvRecommend.setAdapter(mRAdapter);
                        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Loan loan = mRAdapter.getList().get(position);
                                // A pType of "1" opens the product's URL in WebActivity with type
                                // 3 and the product id. Any other type goes to ApplyActivity when
                                // MyApp reports a login, and to LoginActivity otherwise. Only the
                                // first two paths log an analytics event.
                                if (loan.getpType().equals("1")) {
                                    intent = new Intent(LimitActivity.this, WebActivity.class);
                                    intent.putExtra("url", loan.getUrlStr());
                                    intent.putExtra("type", 3);
                                    intent.putExtra("id", loan.getId());


                                    Map<String, String> m = new HashMap<>();
                                    m.put("url", "额度测试(Web) : " + loan.getName());
                                    m.put("type", "额度测试");
                                    MobclickAgent.onEvent(LimitActivity.this, "um_majia_main", m);
                                    startActivity(intent);
                                } else {
                                    if (MyApp.getInstance().isLogin()) {
                                        intent = new Intent(LimitActivity.this, ApplyActivity.class);
                                        intent.putExtra("id", loan.getId());


                                        Map<String, String> m = new HashMap<>();
                                        m.put("url", "额度测试 : " + loan.getName());
                                        m.put("type", "额度测试");
                                        MobclickAgent.onEvent(LimitActivity.this, "um_majia_main", m);
                                        startActivity(intent);
                                    } else {
                                        intent = new Intent(LimitActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    } else {
                        for (Loan loan : loanList) {
                            mRAdapter.getList().add(loan);
                        }
                        mRAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty adapter replaces earlier recommendations, so results from a
                    // previous run are not left on screen.
                    loanList = new ArrayList<>();
                    mRAdapter = new LimitRAdapter(LimitActivity.this, loanList);
                    lvRecommend.setAdapter(mRAdapter);
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
