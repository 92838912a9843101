/*
 * Shows a filterable list of cards that refreshes itself. Users pick a bank, a theme and a card
 * organization from three drop-down popups. Each choice updates one of bankIndex, themeIndex or
 * organizationIndex, resets paging and calls getData. getData signs and posts a CardList request,
 * then either replaces the adapter (first page) or appends to it (later pages). The
 * pull-to-refresh layout drives page and maxId for refresh and load-more. The bank popup's entries
 * come from getBankData, whose response replaces the hard-coded bankData so that its positions
 * line up with the fetched banks.
 */
package com.ixnera.jishi.ui.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.BankClassifyAdapter;
import com.ixnera.jishi.interfaces.OnItemClickListener;
import com.ixnera.jishi.model.Bank;
import com.ixnera.jishi.model.BankClassify;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.DensityUtil;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.utils.ToastUtil;
import com.ixnera.jishi.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.ixnera.jishi.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixnera.jishi.widget.tkrefreshlayout.header.SinaRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the filter bar, the card RecyclerView and the paging state, and handles
 * clicks on the back arrow and the three filter headers.
 */
public class BankClassifyFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_THEME = "theme";
    private static final String ARG_BANK = "bank";
    private static final String ARG_BACK = "back";
    private static final String ARG_NAME = "name";


    /**
     * The three arrow icons sit next to the three filter labels; they are tinted and rotated to
     * show which filter is open.
     */
    private ImageView ivBack, ivBank, ivTheme, ivOrganization;
    private TextView tvTitle, tvBank, tvTheme, tvOrganization;

    private RecyclerView rvBank;
    private LinearLayout lyBank, lyTheme, lyOrganization;

    /**
     * Popup contents. Index 0 of each list is the "all" entry, which getData sends as an empty
     * filter or as bank id 0.
     */
    private ArrayList<String> themeData, organizationData, bankData;
    private ArrayList<BankClassify> list;

    private ImageView[] imageViews;
    private int lastIndex = 0, index = 0;
    /**
     * Selected position in each popup list. bankIndex may instead hold a bank id while isBankId is
     * true.
     */
    private int bankIndex = 0, themeIndex = 0, organizationIndex = 0;

    private BankClassifyAdapter mAdapter;
    private boolean isBack = false;
    /**
     * Parameters for the theme-selection analytics event, rebuilt on each theme pick.
     */
    private Map<String, String> map;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * page starts at 1 and is reset to 1 on refresh or a filter change; maxId is echoed back from
     * each response and reset to "0" along with page.
     */
    private int page = 1;
    private String maxId = "0";
    /**
     * Banks fetched by getBankData; banks.get(i) corresponds to bankData position i + 1.
     */
    private ArrayList<Bank> banks;
    // true while bankIndex holds a bank id passed in from outside rather than a position in bankData
    private boolean isBankId = false;
    private String name = "全部银行";


    public BankClassifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BankClassifyFragment.
     */
    public static BankClassifyFragment newInstance(Integer theme, Integer bank, boolean isBack, String name) {
        // The bank value is stored as ARG_BANK and later treated as a bank id when it is non-zero,
        // not as a list position.
        BankClassifyFragment fragment = new BankClassifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_THEME, theme);
        args.putInt(ARG_BANK, bank);
        args.putString(ARG_NAME, name);
        args.putBoolean(ARG_BACK, isBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments are present, the field defaults stay: theme 0, bank 0, no back arrow.
        if (getArguments() != null) {
            name = getArguments().getString(ARG_NAME, "全部银行");
            themeIndex = getArguments().getInt(ARG_THEME, 0);
            bankIndex = getArguments().getInt(ARG_BANK, 0);
            isBack = getArguments().getBoolean(ARG_BACK);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bank_classify, container, false);
        // init also starts the first network loads, so the view is fully wired before it is
        // returned.
        init(view);
        return view;
    }

    /**
     * Binds the views, applies the initial bank and theme selections, then starts loading data.
     * initDatas must run before getData, because getData reads themeData when a non-zero theme
     * index came in through the arguments.
     */
    private void init(View view) {
        ivBack = (ImageView) view.findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) view.findViewById(R.id.tvHeader_Title);
        rvBank = (RecyclerView) view.findViewById(R.id.rvBank);

        lyBank = (LinearLayout) view.findViewById(R.id.lyBankClassify_bank);
        lyTheme = (LinearLayout) view.findViewById(R.id.lyBankClassify_theme);
        lyOrganization = (LinearLayout) view.findViewById(R.id.lyBankClassify_organization);

        tvBank = (TextView) view.findViewById(R.id.tvBankClassify_bank);
        tvTheme = (TextView) view.findViewById(R.id.tvBankClassify_theme);
        tvOrganization = (TextView) view.findViewById(R.id.tvBankClassify_organization);

        ivBank = (ImageView) view.findViewById(R.id.ivBankClassify_bank);
        ivTheme = (ImageView) view.findViewById(R.id.ivBankClassify_theme);
        ivOrganization = (ImageView) view.findViewById(R.id.ivBankClassify_organization);

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.spBankClassify);


        // The back arrow is only shown when the creator asked for it; otherwise it is hidden.
        if (!isBack) {
            ivBack.setVisibility(View.GONE);
        }

        // setImageTintList exists only from Lollipop, so every tint call in this class is guarded
        // by this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
        }

        tvTitle.setText("马上办卡");

        // A non-zero bank argument is an external bank id. It is highlighted and shown by the
        // passed name until the user picks from the bank popup.
        if (bankIndex != 0) {
            isBankId = true;
            tvBank.setTextColor(Color.parseColor("#ff2641"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
            }
            tvBank.setText(name);
            tvTitle.setText(name);

        }

        rvBank.setLayoutManager(new LinearLayoutManager(getActivity()));

        initDatas();

        getData();

        ivBack.setOnClickListener(this);
        lyBank.setOnClickListener(this);
        lyTheme.setOnClickListener(this);
        lyOrganization.setOnClickListener(this);
    }

    /**
     * The adapter is created around the current list, so callers must assign list first.
     */
    private void initAdapter() {
        mAdapter = new BankClassifyAdapter(getActivity(), list);
    }

    /**
     * Wires refresh and load-more to the paging fields, starts a refresh, and fills the three
     * popup lists. It also requests the real bank list to replace the placeholder banks.
     */
    private void initDatas() {

        SinaRefreshView sinaHead = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(sinaHead);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts paging from the first page and a zero maxId, so the response
                // replaces the adapter instead of appending to it.
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more keeps the current maxId and asks for the next page; onResponse appends
                // when page is above 1.
                page++;
                getData();
            }
        });
        refreshLayout.startRefresh();

        imageViews = new ImageView[]{ivBank, ivTheme, ivOrganization};

        list = new ArrayList<>();

        organizationData = new ArrayList<>();
        organizationData.add("全部组织");
        organizationData.add("银联");
        organizationData.add("VISA");
        organizationData.add("万事达");
        organizationData.add("JCB");
        organizationData.add("运通");
        organizationData.add("大来");

        themeData = new ArrayList<>();
        themeData.add("全部卡");
        themeData.add("车主卡");
        themeData.add("境外卡");
        themeData.add("取现卡");
        themeData.add("娱乐卡");
        themeData.add("商旅卡");
        themeData.add("航空卡");
        themeData.add("超市卡");
        themeData.add("购物卡");

        // Placeholder entries, replaced by getBankData once the bank list arrives.
        bankData = new ArrayList<>();
        bankData.add("全部银行");
        bankData.add("招商银行");
        bankData.add("建设银行");
        bankData.add("中国银行");
        bankData.add("工商银行");
        bankData.add("农业银行");

        getBankData();

        // A theme passed in as an argument is shown as already selected; its label is looked up by
        // position in themeData.
        if (themeIndex != 0) {
            tvTheme.setTextColor(Color.parseColor("#ff2641"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
            }
            tvTheme.setText(themeData.get(themeIndex));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                getActivity().finish();
                break;
            case R.id.lyBankClassify_bank:
                bankOnclick(view);
                break;
            case R.id.lyBankClassify_theme:
                themeOnclick(view);
                break;
            case R.id.lyBankClassify_organization:
                organizationOnclick(view);
                break;

            default:
                break;
        }
    }

    /**
     * Highlights the organization header, flips its arrow, sets index to 2 so the item callback
     * updates organizationIndex, and opens the organization list with its current selection
     * marked.
     */
    private void organizationOnclick(View view) {
        defaultText();
        tvOrganization.setTextColor(Color.parseColor("#ff2641"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // defaultImage resets every arrow tint before this one is tinted, so only one arrow
            // stays highlighted.
            defaultImage();
            ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
        }
        toUp(2, ivOrganization);
        index = 2;
        showPopupWindow(organizationData, view, organizationIndex, false, name);
    }

    /**
     * Same flow as organizationOnclick for the theme filter, using index 1.
     */
    private void themeOnclick(View view) {
        defaultText();
        tvTheme.setTextColor(Color.parseColor("#ff2641"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
        }
        toUp(1, ivTheme);
        index = 1;
        showPopupWindow(themeData, view, themeIndex, false, name);
    }

    /**
     * Same flow for the bank filter with index 0. isBank is true, so the popup marks the row whose
     * text equals name rather than the row at bankIndex.
     */
    private void bankOnclick(View view) {
        defaultText();
        tvBank.setTextColor(Color.parseColor("#ff2641"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ff2641")));
        }
        toUp(0, ivBank);
        index = 0;
        showPopupWindow(bankData, view, bankIndex, true, name);
    }

    /**
     * Resets all three arrow tints to the default grey; callers only reach it on Lollipop or
     * later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defaultImage() {
        ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    private void defaultText() {
        tvBank.setTextColor(Color.parseColor("#333333"));
        tvTheme.setTextColor(Color.parseColor("#333333"));
        tvOrganization.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 500 ms and records which arrow it was, so the
     * popup's dismiss listener can turn the same one back.
     */
    private void toUp(int index, ImageView imageView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 180.0f);
        animator.setDuration(500);
        animator.start();
        lastIndex = index;
    }

    /**
     * Turns from 180 to 360 degrees, which looks the same as 0, so the next toUp starting at 0
     * does not jump.
     */
    private void toDown() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180.0f, 360.0f);
        animator.setDuration(500);
        animator.start();
    }


    /**
     * Builds a new popup each time it opens, anchored below v. A row click applies the choice to
     * the filter named by index, reloads page 1 and dismisses the popup; any dismissal rotates the
     * arrow back.
     */
    private void showPopupWindow(final ArrayList<String> data, View v, int selectedIndex, boolean isBank, String name) {
        final PopupWindow popupWindow = new PopupWindow();

        @SuppressLint("InflateParams") final View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_bank_classify, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        // Fixed height of 220 dp converted to pixels; longer lists scroll inside the RecyclerView.
        popupWindow.setHeight(DensityUtil.dip2px(getActivity(), 220));

        // Focusable plus outside-touchable lets a tap outside or the back key close the popup,
        // which also runs onDismiss.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvSimple);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is set right after this call. That is before the RecyclerView lays out, so
        // onCreateViewHolder sees it and attaches click handlers.
        PopupAdapter popupAdapter = new PopupAdapter(getActivity(), data, selectedIndex, isBank, name);
        rvList.setAdapter(popupAdapter);

        popupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // data.get(pos) returns the label shown in the tapped row. index is the fragment's
                // field set by the header handler, not the adapter's index.
                String selected = data.get(pos);
                switch (index) {
                    case 0:
                        // Picking from the popup switches bankIndex from an external id to a
                        // position, so getData maps it through banks.
                        isBankId = false;
                        bankIndex = pos;
                        tvBank.setText(selected);
                        tvTitle.setText(selected);
                        // Storing the label in name makes the next bank popup highlight this row.
                        BankClassifyFragment.this.name = selected;
                        break;
                    case 1:
                        themeIndex = pos;
                        tvTheme.setText(selected);
                        // Reports the chosen theme label as an analytics event with a type and a
                        // value entry.
                        map = new HashMap<>();
                        map.put("type", "主题推荐(List)");
                        map.put("value", "主题推荐(List) : " + selected);
                        MobclickAgent.onEvent(getActivity(), "um_majia_main", map);
                        break;
                    case 2:
                        organizationIndex = pos;
                        tvOrganization.setText(selected);
                        break;

                    default:
                        break;
                }
                // Every filter change starts from the first page so the adapter is replaced, not
                // appended to.
                page = 1;
                maxId = "0";
                getData();
                popupWindow.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        });

        // Context.getDrawable needs Lollipop, so older versions use the Resources overload.
        Drawable dw = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dw = getActivity().getDrawable(R.drawable.shape_popupwindow);
        } else {
            dw = getResources().getDrawable(R.drawable.shape_popupwindow);
        }
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toDown();
            }
        });

        // Opens directly below the tapped header.
        popupWindow.showAsDropDown(v);
    }

    /**
     * Turns the three filter selections and the paging fields into a signed CardList request. The
     * response then replaces or extends the list shown in rvBank.
     */
    private void getData() {
        String cType;
        // Position 0 is the "all" entry and sends an empty string; any other position sends the
        // label text itself as the filter value.
        if (organizationIndex == 0) {
            cType = "";
        } else {
            cType = organizationData.get(organizationIndex);
        }
        String kind;
        if (themeIndex == 0) {
            kind = "";
        } else {
            kind = themeData.get(themeIndex);
        }

        // Bank id 0 means all banks. A popup position maps to banks at position minus one because
        // bankData has the extra "all" row first; for example bankIndex 3 sends
        // banks.get(2).getId(). If banks has not loaded yet, 0 is sent.
        int bankId = 0;
        if (bankIndex != 0) {
            if (!isBankId) {
                if (banks != null) {
                    bankId = Integer.parseInt(banks.get(bankIndex - 1).getId());
                }
            } else {
                bankId = bankIndex;
            }
        }

        // The signature is the MD5 of the parameter values concatenated in order (bankId, cScore
        // "0", cType, kind, maxId, page, pageCount 50) plus a fixed trailing constant. For
        // example, bankId 0, empty filters, maxId "0" and page 1 give "000150" before the
        // constant. The values here must match the params below.
        String sign = MD5.stringToMD5(bankId + "0" + cType + kind + maxId + page + 50 + "SIGN_SECRET_PLACEHOLDER");

        // LinkedHashMap keeps the parameters in insertion order, matching the order used to build
        // the signature.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId + "");
        params.put("cScore", "0");
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", "50");
        params.put("sign", sign);
        params.put("action", "CardList");

        OkHttpUtils.post().url("http://cards.example/api/GetCard.aspx?").tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(getActivity(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // A ret of "1" marks success; any other value carries a message in
                            // msg.
                            if (response.getString("ret").equals("1")) {
                                // The returned maxId is kept and sent, and signed, with the next
                                // load-more request.
                                maxId = response.getString("maxId");

                                Gson gson = new Gson();
                                list = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                                }.getType());
                                // The first page gets a fresh adapter over the parsed list. Later
                                // pages append to the adapter's own list and redraw it.
                                if (page == 1) {
                                    initAdapter();
                                    rvBank.setAdapter(mAdapter);
                                } else {
                                    mAdapter.getBankClassifies().addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A failed first page shows an empty list, creating the adapter if
                                // none exists yet. A failed later page keeps the rows already
                                // shown.
                                if (page == 1) {
                                    list = new ArrayList<>();
                                    if (mAdapter == null) {
                                        initAdapter();
                                        rvBank.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.setBankClassifies(list);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Fetches up to 300 banks in one page and rebuilds bankData from them. The locals shadow the
     * fragment's maxId and page, so card paging is not touched. The signed string starts "01300"
     * (maxId, page, pageCount) before the fixed constant.
     */
    private void getBankData() {
        String maxId = "0";
        int page = 1;
        String pageCount = "300";
        String sign = MD5.stringToMD5(maxId + page + pageCount + "SIGN_SECRET_PLACEHOLDER");

        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId);
        params.put("page", "" + page);
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "GetBankListPro");

        OkHttpUtils.post().url("http://cards.example/api/GetCard.aspx?").tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(getActivity(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                                }.getType());
                                // The "all" row is re-added first so bankData position i + 1 names
                                // banks.get(i), which is the mapping getData relies on.
                                bankData = new ArrayList<>();
                                bankData.add("全部银行");
                                for (Bank b : banks) {
                                    bankData.add(b.getBankName());
                                }
                            } else {
                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Simple text list for a filter popup. It marks the current choice in red and forwards row
     * clicks to the listener set by showPopupWindow.
     */
    private class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupHolder> {
        private OnItemClickListener mOnItemClickListener;
        private Context context;
        private List<String> datas;
        /**
         * Position drawn as selected when isBank is false; name is used instead when it is true.
         */
        private int index;
        private boolean isBank;
        private String name;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        PopupAdapter(Context context, List<String> datas, int index, boolean isBank, String name) {
            this.context = context;
            this.datas = datas;
            this.index = index;
            this.isBank = isBank;
            this.name = name;
        }

        @Override
        public PopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PopupHolder holder = new PopupHolder(LayoutInflater.from(context).inflate(R.layout.simple_popup_text_list, parent, false));
            // Click handlers are attached only when a listener is already set at the time the
            // holder is created.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, so it matches the row
                        // currently bound to this holder.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed; the listener's
                        // onItemLongClick is empty.
                        return false;
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(PopupHolder holder, int position) {
            String s = datas.get(position);
            holder.tvText.setText(s);
            // the bank list is matched by name, the other lists by position
            if (isBank) {
                if (s.equals(name)) {
                    holder.tvText.setTextColor(Color.parseColor("#ff2641"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                if (position == index) {
                    holder.tvText.setTextColor(Color.parseColor("#ff2641"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the list passed in; with an empty list the popup shows no rows.
            return datas.size();
        }

        class PopupHolder extends RecyclerView.ViewHolder {
            TextView tvText;

            PopupHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tvSimple);
            }
        }
    }
}
