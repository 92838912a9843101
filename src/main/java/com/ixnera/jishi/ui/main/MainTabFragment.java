/*
 * Shows a row of four shortcut tabs whose icons, labels and click targets depend on a mode string
 * passed in through newInstance. "CARD" gives card categories, "TOOL" gives tools and also shows
 * the lyTabTool area, and any other value gives loan categories. Clicks on tabs 0 to 3 go through
 * openCategory, which hands loan and card choices back to the host MainActivity and sends tool
 * choices to startTool. Tabs 4 to 7 go straight to startTool, which opens the matching screen and
 * logs most choices as analytics events. The mode must be set in onCreate before onCreateView runs
 * initView, which switches on it.
 */
package com.ixnera.jishi.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.ui.MainActivity;
import com.ixnera.jishi.ui.WebActivity;
import com.ixnera.jishi.ui.login.LoginActivity;
import com.ixnera.jishi.ui.personage.LoanApplyActivity;
import com.ixnera.jishi.ui.personage.RateActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the mode string and onCreate reads it back.
     */
    private static final String ARG_PARAM = "param";
    /**
     * Mode string: "CARD" and "TOOL" select those modes, and every other non-null value selects
     * loan mode. Switching on a null String throws NullPointerException, so initView and
     * openCategory need it to be non-null.
     */
    private String mParam;
    /**
     * lyTabTool is shown only in TOOL mode, while lyTab4 to lyTab7 get the click listener in every
     * mode.
     */
    private LinearLayout lyTab0, lyTab1, lyTab2, lyTab3, lyTabTool, lyTab4, lyTab5, lyTab6, lyTab7;
    private ImageView ivTab0, ivTab1, ivTab2, ivTab3;
    private TextView tvTab0, tvTab1, tvTab2, tvTab3;
    /**
     * Reused by each tool launch. Every case in startTool builds a new Intent before starting an
     * activity, so no extras carry over between clicks.
     */
    private Intent intent;
    /**
     * Analytics parameters, rebuilt as a fresh map for each event so a previous "type" value is
     * never sent again.
     */
    private Map<String, String> eventParams;
    /**
     * Login state used only by tool 0. It is created in onCreateView and recreated on demand in
     * startTool if it is still null.
     */
    private UserInfo userInfo;

    /**
     * Stores the mode in the arguments bundle rather than in a field, so onCreate reads it back
     * and it survives the fragment being recreated by Android.
     */
    public static MainTabFragment newInstance(String param1) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam stays null and the switch in initView would throw.
        if (getArguments() != null) {
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab, container, false);
        // Created before initView, so the instance exists by the time any tab can be clicked.
        userInfo=new UserInfo(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        lyTab0 = (LinearLayout) view.findViewById(R.id.lyTab_0);
        lyTab1 = (LinearLayout) view.findViewById(R.id.lyTab_1);
        lyTab2 = (LinearLayout) view.findViewById(R.id.lyTab_2);
        lyTab3 = (LinearLayout) view.findViewById(R.id.lyTab_3);
        lyTabTool = (LinearLayout) view.findViewById(R.id.lyTab_tool);
        lyTab4 = (LinearLayout) view.findViewById(R.id.lyTab_4);
        lyTab5 = (LinearLayout) view.findViewById(R.id.lyTab_5);
        lyTab6 = (LinearLayout) view.findViewById(R.id.lyTab_6);
        lyTab7 = (LinearLayout) view.findViewById(R.id.lyTab_7);
        ivTab0 = (ImageView) view.findViewById(R.id.ivTab_0);
        ivTab1 = (ImageView) view.findViewById(R.id.ivTab_1);
        ivTab2 = (ImageView) view.findViewById(R.id.ivTab_2);
        ivTab3 = (ImageView) view.findViewById(R.id.ivTab_3);
        tvTab0 = (TextView) view.findViewById(R.id.tvTab_0);
        tvTab1 = (TextView) view.findViewById(R.id.tvTab_1);
        tvTab2 = (TextView) view.findViewById(R.id.tvTab_2);
        tvTab3 = (TextView) view.findViewById(R.id.tvTab_3);

        // The default branch is written first, but Java still matches "CARD" and "TOOL" by value,
        // so default only runs for other strings. lyTabTool is hidden in the two non-tool modes
        // and made visible only for "TOOL".
        switch (mParam) {
            default:
                ivTab0.setImageResource(R.mipmap.home_icon_low);
                ivTab1.setImageResource(R.mipmap.home_icon_small);
                ivTab2.setImageResource(R.mipmap.home_icon_big);
                ivTab3.setImageResource(R.mipmap.home_icon_car);
                tvTab0.setText("低息贷");
                tvTab1.setText("小额贷");
                tvTab2.setText("大额贷");
                tvTab3.setText("汽车贷");
                lyTabTool.setVisibility(View.GONE);
                break;
            case "CARD":
                ivTab0.setImageResource(R.mipmap.home_icon_shop);
                ivTab1.setImageResource(R.mipmap.home_icon_travel);
                ivTab2.setImageResource(R.mipmap.home_icon_cash);
                ivTab3.setImageResource(R.mipmap.home_icon_cent);
                tvTab0.setText("购物卡");
                tvTab1.setText("商旅卡");
                tvTab2.setText("取现卡");
                tvTab3.setText("娱乐卡");
                lyTabTool.setVisibility(View.GONE);
                break;
            case "TOOL":
                ivTab0.setImageResource(R.mipmap.home_icon_loan);
                ivTab1.setImageResource(R.mipmap.home_icon_report);
                ivTab2.setImageResource(R.mipmap.home_icon_progres);
                ivTab3.setImageResource(R.mipmap.home_icon_reserve);
                tvTab0.setText("贷款申请");
                tvTab1.setText("征信查询");
                tvTab2.setText("申卡进度");
                tvTab3.setText("公积金");
                lyTabTool.setVisibility(View.VISIBLE);
                break;
        }
        // Listeners on tabs 4 to 7 are set whatever the mode, and those clicks always run tools 4
        // to 7.
        lyTab0.setOnClickListener(this);
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
        lyTab4.setOnClickListener(this);
        lyTab5.setOnClickListener(this);
        lyTab6.setOnClickListener(this);
        lyTab7.setOnClickListener(this);

    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Tabs 0 to 3 each carry three targets, one per mode, and openCategory picks the one for
        // mParam. Tabs 4 to 7 have only a tool number.
        switch (v.getId()) {
            case R.id.lyTab_0:
                // Example: in loan mode this calls MainActivity.search("2"), in CARD mode
                // MainActivity.card(8), and in TOOL mode startTool(0), the loan application entry.
                openCategory("2",8,0);
                break;
            case R.id.lyTab_1:
                openCategory("1",5,1);
                break;
            case R.id.lyTab_2:
                openCategory("6",3,2);
                break;
            case R.id.lyTab_3:
                openCategory("5",4,3);
                break;
            case R.id.lyTab_4:
                startTool(4);
                break;
            case R.id.lyTab_5:
                startTool(5);
                break;
            case R.id.lyTab_6:
                startTool(6);
                break;
            case R.id.lyTab_7:
                startTool(7);
            default:
                break;
        }
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException. The tool argument
     * equals the tab index, so in TOOL mode tabs 0 to 3 open tools 0 to 3.
     */
    private void openCategory(String loan,int card,int tool) {
        switch (mParam) {
            default:
                ((MainActivity) getActivity()).search(loan);
                break;
            case "CARD":
                ((MainActivity) getActivity()).card(card);
                break;
            case "TOOL":
                startTool(tool);
                break;
        }

    }

    /**
     * Opens the screen for a tool number from 0 to 7; any other number does nothing. Every case
     * except the login redirect sends an analytics event, with the tool's label as "type", before
     * starting the activity.
     */
    private void startTool(int tool) {
        switch (tool) {
            case 0:
                // Guards against userInfo being unset if this runs before onCreateView, rebuilding
                // it from the current activity.
                if (userInfo==null){
                    userInfo=new UserInfo(getActivity());
                }
                // Only a user with stored data reaches the loan application, with their id passed
                // as "uId". Others are sent to LoginActivity without any analytics event.
                if (userInfo.hasData()) {
                    intent = new Intent(getActivity(), LoanApplyActivity.class);
                    intent.putExtra("uId",userInfo.getUser().getId());
                    eventParams=new HashMap<>();
                    eventParams.put("type","贷款申请");
                    // Tools 0 and 3 log under the "um_majia_main" event id, and the rest log under
                    // "um_majia_my".
                    MobclickAgent.onEvent(getActivity(), "um_majia_main",eventParams);
                    startActivity(intent);
                }else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 1:
                // WebActivity gets the page in "url" and a "type" of 0, the same values that tool
                // 3 uses.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://credit.appsite.example/");
                intent.putExtra("type", 0);
                eventParams=new HashMap<>();
                eventParams.put("type","征信查询");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
            case 2:
               // Tools 2, 4 and 7 all open BankListActivity and differ only by the "flag" extra:
               // "BankSchedule", "BankActivation" and "status".
               intent = new Intent(getActivity(), BankListActivity.class);
               intent.putExtra("flag", "BankSchedule");
                eventParams=new HashMap<>();
                eventParams.put("type","申卡进度");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://act.appsite.example/fund/m/Index.aspx?src=77");
                intent.putExtra("type", 0);
                eventParams=new HashMap<>();
                eventParams.put("type","公积金");
                MobclickAgent.onEvent(getActivity(), "um_majia_main",eventParams);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankActivation");
                eventParams=new HashMap<>();
                eventParams.put("type","卡片激活");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
            case 5:
                // Tools 5 and 6 open their screens with no extras.
                intent = new Intent(getActivity(), RateActivity.class);
                eventParams=new HashMap<>();
                eventParams.put("type","分期计算");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(getActivity(), LoanRateActivity.class);
                eventParams=new HashMap<>();
                eventParams.put("type","贷款利率");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "status");
                eventParams=new HashMap<>();
                eventParams.put("type","银行服务");
                MobclickAgent.onEvent(getActivity(), "um_majia_my",eventParams);
                startActivity(intent);
                break;
        }
    }
}
