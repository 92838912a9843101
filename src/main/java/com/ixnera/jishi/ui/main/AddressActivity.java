/*
 * Lets the user pick a city and returns it to the calling activity as the "address" extra with
 * RESULT_OK, then finishes. init starts a thread whose only job is to post an empty message. The
 * handler then runs on the main thread. It adds a header holding the current city and four fixed
 * popular cities above the sticky-header letter list, attaches the adapter, and registers this
 * activity for every list and header callback. Header taps and list row taps end in the same
 * result-and-finish path.
 */
package com.ixnera.jishi.ui.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.adapter.AddressAdapter;
import com.ixnera.jishi.widget.stickylistheaders.LetterListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener, View.OnClickListener {

    private LetterListView stickyList;
    private AddressAdapter mAdapter;
    private ImageView ivBack;
    private Intent intent;

    /**
     * Preferences file "Address". Its "Address_Locality" key supplies the current city shown in
     * the header and returned when that view is tapped, with a fixed default when the key is
     * absent.
     */
    private SharedPreferences sp;

    /**
     * Always true here, so the sticky header always fades as it is pushed off.
     */
    private boolean fadeHeader = true;
    private TextView tvNow, tvHot1, tvHot2, tvHot3, tvHot4;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        init();
    }

    private void init() {
        stickyList = (LetterListView) findViewById(R.id.lvAddress);
        ivBack = (ImageView) findViewById(R.id.ivAddress_Back);
        sp = AddressActivity.this.getSharedPreferences("Address", MODE_PRIVATE);
        new Thread(runnable).start();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on a background thread but does nothing beyond posting message 0, so all view setup
     * happens later in the handler on the main thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and may touch views. It ignores the message contents and would add another header for
     * each further message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mHeaderView = getLayoutInflater().inflate(R.layout.view_header_address, null);
            // The header is added before the adapter is set and takes list position 0, which
            // onItemClick relies on.
            stickyList.addHeader(mHeaderView);
            tvNow = (TextView) mHeaderView.findViewById(R.id.tvAddress_now);
            tvHot1 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot1);
            tvHot2 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot2);
            tvHot3 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot3);
            tvHot4 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot4);

            tvNow.setText(sp.getString("Address_Locality", "上海市"));

            mAdapter = new AddressAdapter(AddressActivity.this);
            stickyList.setAdapter(mAdapter);

            // All five header views share onClick, which tells them apart by view id.
            tvNow.setOnClickListener(AddressActivity.this);
            tvHot1.setOnClickListener(AddressActivity.this);
            tvHot2.setOnClickListener(AddressActivity.this);
            tvHot3.setOnClickListener(AddressActivity.this);
            tvHot4.setOnClickListener(AddressActivity.this);

            stickyList.setOnItemClickListener(AddressActivity.this);
            stickyList.setOnHeaderClickListener(AddressActivity.this);
            stickyList.setOnStickyHeaderChangedListener(AddressActivity.this);
            stickyList.setOnStickyHeaderOffsetChangedListener(AddressActivity.this);
        }
    };


    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the added header; its views handle their own clicks through onClick.
        if (position != 0) {
            // Subtract one to map the list position to the adapter index, then drop the first
            // character of the item string. For an item "Xabc" at position 3, the adapter index is
            // 2 and the returned address is "abc".
            String address = ((String) mAdapter.getItem(position - 1)).substring(1);
            intent = new Intent();
            intent.putExtra("address", address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // Opacity falls linearly with the offset. With a 100 px header and offset 40, alpha is 1 -
        // 40/100 = 0.6. The float cast keeps the division from truncating to 0.
        if (fadeHeader) {
            // Requires api 11
            header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
        }
    }

    /**
     * Sets the header that has just become sticky back to full opacity, so it starts unfaded.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // Required api 11
        header.setAlpha(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Stays empty if the clicked view has none of the ids below, and the empty string is then
        // still returned as the result.
        String address = "";
        switch (v.getId()) {
            case R.id.tvAddress_now:
                // Reads the same key with the same default as the header text, so the returned
                // value matches what was shown.
                address = sp.getString("Address_Locality", "上海市");
                break;
            case R.id.tvAddress_hot1:
                address = "北京市";
                break;
            case R.id.tvAddress_hot2:
                address = "上海市";
                break;
            case R.id.tvAddress_hot3:
                address = "广州市";
                break;
            case R.id.tvAddress_hot4:
                address = "深圳市";
                break;
        }
        // Same result path as onItemClick: the chosen city goes back in the "address" extra and
        // the activity closes.
        intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

}
