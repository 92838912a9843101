/*
 * Builds bottom-sheet and centred dialogs on demand and keeps handles to their views, so callers
 * can read the picked value after a click. Each show method creates a new Dialog in the shared
 * dialog field and inflates its layout. It sizes the window through dialogBottom or dialogCenter,
 * then binds the caller's cancel and confirm listeners before showing it. The wheel, date and
 * title accessors read fields that only showWheel, showTime and showDialog set, so they need the
 * matching show call first. show and dismiss act on whichever dialog was created last.
 */
package com.ixnera.jishi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnera.jishi.MyApp;
import com.ixnera.jishi.R;
import com.ixnera.jishi.widget.TimePicker;
import com.ixnera.jishi.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class SimulateDialog {

    private Context mContext;
    private Dialog dialog;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTop;
    private WheelView wheelView;
    private TimePicker timePicker;


    public SimulateDialog(Context context) {
        this.mContext = context;
    }

    public void showWheel(View.OnClickListener cancelClick, View.OnClickListener confirmClick) {
        dialog = new Dialog(mContext, R.style.about_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_wheel, null, false);
        dialogBottom(view);
        tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
        wheelView = (WheelView) view.findViewById(R.id.wheel);
        tvCancel.setOnClickListener(cancelClick);
        tvConfirm.setOnClickListener(confirmClick);

        dialog.show();
    }

    public void showTime(View.OnClickListener cancelClick, View.OnClickListener confirmClick) {
        dialog = new Dialog(mContext, R.style.about_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_time, null, false);
        dialogBottom(view);
        tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
        timePicker = (TimePicker) view.findViewById(R.id.tpTime);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months run from 0, so one is added to give 1 to 12, e.g. January becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        timePicker.setDefault(year, month, day);
        tvCancel.setOnClickListener(cancelClick);
        tvConfirm.setOnClickListener(confirmClick);
        dialog.show();
    }

    /**
     * Reaches the picker from the latest showTime; before any showTime call timePicker is still
     * null.
     */
    public void setDayVisibility(int visibility) {
        timePicker.setDayVisibility(visibility);
    }

    public void showDialog(View.OnClickListener cancelClick, View.OnClickListener confirmClick) {
        dialog = new Dialog(mContext, R.style.about_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null, false);
        dialogCenter(view);
        tvCancel = (TextView) view.findViewById(R.id.tvView_right);
        tvConfirm = (TextView) view.findViewById(R.id.tvView_left);
        tvTop = (TextView) view.findViewById(R.id.tvView_top);
        tvCancel.setOnClickListener(cancelClick);
        tvConfirm.setOnClickListener(confirmClick);
        dialog.show();
    }

    /**
     * 显示加载条
     *
     */
    public void showLoading() {
        // Unlike the other dialogs it skips the sizing helpers, so it is centred but not resized,
        // and it stays up when the user touches outside it.
        dialog = new Dialog(mContext, R.style.Loading_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_loading, null, false);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 居中显示对话框
     */
    private void dialogCenter(View view) {
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        int mScreenHeight = MyApp.getInstance().getScreenHeight();
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // On a 1080 by 1920 screen this gives a 756 by 384 window; the casts drop any fraction.
        lp.width = (int) (mScreenWidth * 0.7); // 宽度
        lp.height = (int) (mScreenHeight * 0.2); // 高度
        dialogWindow.setAttributes(lp);
    }

    private void dialogBottom(View view) {
        int mScreenWidth = MyApp.getInstance().getScreenWidth();
        int mScreenHeight = MyApp.getInstance().getScreenHeight();
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = mScreenWidth; // 宽度
        // Full screen width and 35% of the height, e.g. 1920 * 0.35 = 672 pixels on a 1920-high
        // screen.
        lp.height = (int) (mScreenHeight * 0.35); // 高度
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Each show method overwrites dialog, so this closes only the most recent one; calling it
     * before any show throws a NullPointerException.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public TextView getConfirm() {
        return tvConfirm;
    }

    public TextView getCancel() {
        return tvCancel;
    }

    public TextView getTopView() {
        return tvTop;
    }

    public void setTvTop(String text) {
        tvTop.setText(text);
    }

    public void setWheelData(ArrayList<String> list) {
        wheelView.setData(list);
    }

    public String getWheelText() {
        return wheelView.getSelectedText();
    }

    public int getWheelSelected() {
        return wheelView.getSelected();
    }

    public String getTime() {
        // Joins the picker's year, month and day with dashes, padding month and day to two digits,
        // e.g. month 3 and day 7 end the string in -03-07.
        return timePicker.getYear() + "-" + add0(timePicker.getMonth()) + "-" + add0(timePicker.getDay());
    }

    /**
     * Same as getTime without the day, so the string ends in the padded month.
     */
    public String getTimeNoDay() {
        return timePicker.getYear() + "-" + add0(timePicker.getMonth());
    }

    /**
     * Parses the text and prefixes a zero below 10: "3" becomes "03", while "12" is returned
     * unchanged; non-numeric text throws NumberFormatException.
     */
    private String add0(String str) {
        int i = Integer.parseInt(str);
        if (i < 10) {
            str = "0" + i;
        }
        return str;
    }

}
