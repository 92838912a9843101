/*
 * Hosts the app's main tabs. A RadioGroup picks which of six fragments appears in one container;
 * fragments are added on first use and afterwards hidden or shown rather than recreated. search
 * and card let other screens swap in a filtered loan or card fragment and jump to that tab. When
 * the home fragment's view appears, a pager of category pages is attached to it. The last network
 * location is then geocoded into a city that goes to MyApp, to preferences and to the home
 * fragment.
 */
package com.ixnera.jishi.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.ui.loan.LoanFragment;
import com.ixnera.jishi.ui.main.BankClassifyFragment;
import com.ixnera.jishi.ui.main.MainFragment;
import com.ixnera.jishi.ui.main.MainTabFragment;
import com.ixnera.jishi.ui.personage.PersonageFragment;
import com.ixnera.jishi.ui.x.FoundFragment;
import com.ixnera.jishi.ui.x.InformationFragment;

import java.util.List;

/**
 * 主页面：首页、贷款、信用卡、资讯、发现、我的 六个标签
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * TABS and TAB_TITLES are parallel arrays indexed by pager position, so they must keep the
     * same length and order.
     */
    private static final String[] TABS = {"LOAN", "CARD", "TOOL"};
    private static final String[] TAB_TITLES = {"贷款", "信用卡", "工具"};

    private RadioGroup rgMain;
    private MainFragment mainFragment;
    private Fragment[] fragments;
    /**
     * The fragment currently visible in the container. It is null before the first show and right
     * after its tab was replaced.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = new MainFragment();
        // An array index equals a child index in rgMain as used by onCheckedChanged. So
        // fragments[1] is the loan tab and fragments[2] the card tab that search and card replace.
        fragments = new Fragment[]{mainFragment, LoanFragment.newInstance("0"),
                BankClassifyFragment.newInstance(0, 0, false, null), new InformationFragment(),
                new FoundFragment(), new PersonageFragment()};
        //首页的分类：贷款、信用卡、工具
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, final Fragment f, View v, Bundle savedInstanceState) {
                // The callback fires for each top-level fragment view; child fragments are
                // excluded by the false flag. This check limits pager setup and location lookup to
                // the home fragment, repeating whenever its view is recreated.
                if (f == mainFragment) {
                    ViewPager vpTab = (ViewPager) v.findViewById(R.id.vpMain_tab);
                    // The adapter uses the home fragment's child manager, so the category pages
                    // live and die with it.
                    vpTab.setAdapter(new FragmentPagerAdapter(f.getChildFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            return MainTabFragment.newInstance(TABS[position]);
                        }

                        @Override
                        public int getCount() {
                            return TABS.length;
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            return TAB_TITLES[position];
                        }
                    });
                    // locate runs only once the home fragment's view exists, because it ends by
                    // passing the city to mainFragment.
                    locate();
                }
            }
        }, false);
        rgMain = (RadioGroup) findViewById(R.id.rgMain);
        rgMain.setOnCheckedChangeListener(this);
        // The first tab is shown directly and the transaction is run at once, so the home fragment
        // is added before onCreate returns.
        show(0);
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button id is converted to its position among rgMain's children, which
        // selects the fragment with the same index.
        show(group.indexOfChild(group.findViewById(checkedId)));
    }

    private void show(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = fragments[index];
        if (current.isAdded()) {
            transaction.show(current);
        } else {
            transaction.add(R.id.flMain, current);
        }
        transaction.commit();
    }

    /**
     * 换成新的页面后切到该标签
     */
    private void replace(int index, Fragment fragment) {
        if (fragments[index].isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragments[index]).commit();
        }
        // Clearing current stops show from hiding a fragment that has just been removed.
        if (current == fragments[index]) {
            current = null;
        }
        fragments[index] = fragment;
        // If the tab is already checked, clicking it would not change the checked id, so
        // onCheckedChanged would not fire and show is called directly. Otherwise performClick
        // checks the button and the listener shows the new fragment.
        if (rgMain.getCheckedRadioButtonId() == rgMain.getChildAt(index).getId()) {
            show(index);
        } else {
            rgMain.getChildAt(index).performClick();
        }
    }

    /**
     * 贷款标签，只列出该类贷款
     */
    public void search(String kind) {
        replace(1, LoanFragment.newInstance(kind));
    }

    /**
     * 信用卡标签，按主题筛选
     */
    public void card(int theme) {
        replace(2, BankClassifyFragment.newInstance(theme, 0, false, null));
    }

    /**
     * 读取最近一次的位置，记下所在城市，并询问首页是否切换
     */
    private void locate() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for coarse location with request code 1 and stops. onRequestPermissionsResult
            // calls locate again once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With no cached network fix or no Geocoder backend, the city stays unchanged.
        if (location == null || !Geocoder.isPresent()) {
            return;
        }
        try {
            // Reverse geocoding asks for at most one address. Any failure, including I/O errors
            // from the geocoder, lands in the catch with nothing updated.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String city = addresses.get(0).getLocality();
            MyApp.getInstance().setAddress(city, addresses.get(0).getAdminArea());
            SharedPreferences.Editor edit = getSharedPreferences("Address", MODE_PRIVATE).edit();
            edit.putString("Address_Locality", city);
            edit.apply();
            mainFragment.setAddress(city);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and the request code is ignored, since locate
        // asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }
}
