/*
 * Shows the loan products of one category, received from ToLoanActivity as the "loan" and "title"
 * extras, and routes a tapped product by login state and product type. A logged-in user goes to
 * WebActivity for products whose pType is "1" and to ApplyActivity for every other type. A
 * logged-out user goes to LoginActivity instead. Both logged-in routes send an analytics event
 * before starting the screen.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.LoanDetailAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Loan;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToLoanDActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvList;
    private LoanDetailAdapter mAdapter;
    private Intent intent;
    /**
     * The same list backs the adapter and the click lookups, so a clicked position indexes the
     * product that was shown.
     */
    private ArrayList<Loan> list;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan_d);
        init();
    }

    private void init() {
        ivBack= (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle= (TextView) findViewById(R.id.tvHeader_Title);
        rvList= (RecyclerView) findViewById(R.id.rvLoanDetail);
        // Unchecked cast, so the sender must put an ArrayList<Loan> under "loan".
        list= (ArrayList<Loan>) getIntent().getSerializableExtra("loan");
        title=getIntent().getStringExtra("title");
        mAdapter=new LoanDetailAdapter(this,list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Loan loan=list.get(position);
                // Login is checked at click time, not on creation, so a user who logs in and comes
                // back can use the list without reopening this screen.
                if (MyApp.getInstance().isLogin()){
                    // pType "1" opens the product's URL in WebActivity, with type 3 and the
                    // product id passed alongside it.
                    if (loan.getpType().equals("1")){
                        intent=new Intent(ToLoanDActivity.this, WebActivity.class);
                        intent.putExtra("url",loan.getUrlStr());
                        intent.putExtra("type",3);
                        intent.putExtra("id",loan.getId());
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("url","贷款推荐列表(Web) : "+loan.getName());
                        map.put("type", "贷款推荐列表");
                        MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_main",map);
                        startActivity(intent);
                    }else {
                        // Other product types open ApplyActivity, which receives only the id.
                        intent=new Intent(ToLoanDActivity.this, ApplyActivity.class);
                        intent.putExtra("id",loan.getId());
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("url","贷款推荐列表 : "+loan.getName());
                        map.put("type", "贷款推荐列表");
                        MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_main",map);
                        startActivity(intent);
                    }
                }else {
                    // No analytics event is logged when redirecting to login.
                    intent = new Intent(ToLoanDActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            // Long presses do nothing.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        tvTitle.setText(title);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }
}
