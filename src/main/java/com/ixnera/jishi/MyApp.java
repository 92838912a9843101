/*
 * Application subclass that holds a static self reference, a list of activities that exit()
 * finishes together, and the located city and province in memory only. Login state and mobile
 * number are read afresh from the local user store on every call. address() prefers the located
 * city over the saved preference, which in turn falls back to a fixed default city, so a located
 * city wins until the process restarts and the fields reset to null.
 */
package com.ixnera.jishi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixnera.jishi.db.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例、登录状态、当前城市和屏幕尺寸。
 */
public class MyApp extends Application {

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static MyApp instance;
    /**
     * Holds strong references until exit() runs; each addActivity call appends, so registering the
     * same activity twice finishes it twice.
     */
    private List<Activity> activities = new ArrayList<>();
    /** 定位得到的城市和省份，未定位时为 null */
    private String city, province;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭 addActivity 登记过的页面（登录、注册）
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 本地存有用户即为已登录，注销只删除这条记录
     */
    public boolean isLogin() {
        return new UserInfo(this).hasData();
    }

    public String mobile() {
        return new UserInfo(this).getUser().getMobile();
    }

    public void setAddress(String city, String province) {
        this.city = city;
        this.province = province;
    }

    /**
     * 当前城市：定位到的城市，否则首页选择的城市
     */
    public String address() {
        if (city != null) {
            return city;
        }
        return getSharedPreferences("Address", Context.MODE_PRIVATE).getString("address", "上海市");
    }

    /**
     * 当前省份：定位到的省份，否则为空
     */
    public String province() {
        return province != null ? province : "";
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
