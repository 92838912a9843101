/*
 * Lets the stored user view and edit their profile and sends every change to the server as soon as
 * it is made. Name edits go through DataAmendActivity and come back in onActivityResult; gender
 * and photo actions share one bottom dialog, and province and city come from a picker dialog. A
 * new portrait goes through permission checks, camera or gallery, a square crop and then an
 * upload, with mOutPutFileUri carrying the image location between steps and across recreation. The
 * screen switches between the detail list in the scroll view and a full-size PhotoView of the
 * portrait, and back only closes the activity while the list is showing.
 */
package com.ixnera.jishi.ui.personage;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnera.jishi.R;
import com.ixnera.jishi.db.UserInfo;
import com.ixnera.jishi.model.User;
import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.JSONCallBack;
import com.ixnera.jishi.utils.BitmapUtil;
import com.ixnera.jishi.utils.LogTest;
import com.ixnera.jishi.utils.MD5;
import com.ixnera.jishi.widget.RoundImageViewByXfermode;
import com.ixnera.jishi.widget.city.CityPicker;
import com.soundcloud.android.crop.Crop;
import com.ixnera.jishi.widget.photo.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//个人资料
public class DataActivity extends AppCompatActivity implements OnClickListener {
    private RelativeLayout rlPortrait, rlName, rlMobile, rlSex, rlAddress;
    private TextView tvName, tvMobile, tvSex, tvAddress, tvTitle;
    private ImageView ivBack,ivMore;
    /**
     * Must run after setContentView and before init and initListener, which both use these views.
     */
    private void initView() {
        rlPortrait = (RelativeLayout) findViewById(R.id.rlData_portrait);
        rlName = (RelativeLayout) findViewById(R.id.rlData_name);
        rlMobile = (RelativeLayout) findViewById(R.id.rlData_mobile);
        rlSex = (RelativeLayout) findViewById(R.id.rlData_sex);
        rlAddress = (RelativeLayout) findViewById(R.id.rlData_address);

        tvName = (TextView) findViewById(R.id.tvData_name);
        tvMobile = (TextView) findViewById(R.id.tvData_mobile);
        tvSex = (TextView) findViewById(R.id.tvData_sex);
        tvAddress = (TextView) findViewById(R.id.tvData_address);

        ivPortrait = (RoundImageViewByXfermode) findViewById(R.id.ivData_portrait);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivMore = (ImageView) findViewById(R.id.ivHeader_more);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        photoView = (PhotoView) findViewById(R.id.ivData_bigImage);
        scrollView = (NestedScrollView) findViewById(R.id.svData);
    }

    private UserInfo userInfo;
    private RoundImageViewByXfermode ivPortrait;//头像
    private Intent intent;
    /**
     * Current province and city; seeded from the stored user, replaced by the address picker, and
     * sent and signed on every update, not only on address changes.
     */
    private String province = "", city = "";

    /**
     * Fills the rows from the stored user; when the stored gender is empty, tvSex keeps the
     * layout's own text, and updateData later sends whatever tvSex then shows.
     */
    private void init() {
        photoView.enable();
        photoView.getInfo();
        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        province = user.getProvince();
        city = user.getCity();
        tvTitle.setText("个人信息");
        tvName.setText(user.getName());
        tvMobile.setText(user.getMobile());
        if (!user.getGender().isEmpty()) {
            tvSex.setText(user.getGender());
        }
        tvAddress.setText(user.getCity());
        // The same stored portrait is shown both in the round thumbnail and, through setIcon, in
        // the full-size view.
        ivPortrait.setImageBitmap(user.getPortrait());
        setIcon(user);
    }

    private void initListener() {

        ivBack.setOnClickListener(this);
        rlPortrait.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlMobile.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        // Restores the camera output Uri saved in onSaveInstanceState, so a photo taken while the
        // activity was recreated can still be cropped.
        if (savedInstanceState != null) {
            mOutPutFileUri = savedInstanceState.getParcelable("photo");
        }
        initView();
        init();
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Back from the full-size portrait returns to the list instead of leaving the screen.
        if (scrollView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            updateView();
        }

    }

    private User user;
    /**
     * Latest cropped portrait; null until a crop or a request-200 result supplies one, and while
     * null, saving the image falls back to downloading the user's pic address.
     */
    private Bitmap bitmap;
    private NestedScrollView scrollView;
    private PhotoView photoView;

    private void setIcon(User user) {
        photoView.setImageBitmap(user.getPortrait() );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlData_portrait:
                // Tapping the portrait row checks permissions first; the photo dialog opens only
                // when they are already granted.
                initData();
                break;
            case R.id.ivData_portrait:
                // Tapping the thumbnail swaps the list for the full-size portrait and shows the
                // more button, which opens the photo dialog.
                scrollView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                tvTitle.setText("个人头像");
                ivMore.setVisibility(View.VISIBLE);
                break;
            case R.id.rlData_name:
                intent = new Intent(this, DataAmendActivity.class);
                // Request code 1 marks the name edit; onActivityResult reads the returned text
                // under the same code.
                intent.putExtra("text", tvName.getText());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.rlData_sex:
                showSex(1);
                break;
            case R.id.rlData_address:
                showAddressDialog();
                break;
            case R.id.ivHeader_Back:
                if (scrollView.getVisibility() ==View.VISIBLE){
                    finish();
                }else {
                    updateView();
                }
                break;
            case R.id.ivHeader_more:
                showSex(2);
            default:
                break;
        }
    }

    /**
     * Reverses the thumbnail tap: the list is shown, the full-size view and more button are
     * hidden, and the title is restored.
     */
    private void updateView() {
        scrollView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        tvTitle.setText("个人信息");
        ivMore.setVisibility(View.GONE);

    }

    /**
     * Builds a bottom sheet with three options: type 1 offers the two genders in the top and
     * centre rows using the layout's texts, while type 2 relabels those rows to camera and album
     * and reveals the save row. The window spans the screen width and wraps its content, and a tap
     * outside dismisses it.
     */
    private void showSex(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_singl, null, false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView tvTop = (TextView) view.findViewById(R.id.tvSingle_Top);
        TextView tvBottom = (TextView) view.findViewById(R.id.tvSingle_bottom);
        TextView tvCenter = (TextView) view.findViewById(R.id.tvSingle_center);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvSingle_cancel);
        if (type == 2) {
            tvTop.setText("拍照上传");
            tvCenter.setText("相册");
            tvBottom.setText("保存图片");
            tvBottom.setVisibility(View.VISIBLE);
        }


        tvTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    tvSex.setText("男");
                    // The new gender is written to tvSex first because updateData reads every
                    // field from the text views.
                    updateData(0);
                } else {
                    doTakePhoto();
                }
                dialog.dismiss();
            }
        });
        tvCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    tvSex.setText("女");
                    updateData(0);
                } else {
                    Crop.pickImage(DataActivity.this);
                }
                dialog.dismiss();
            }
        });
        tvBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fresh crop, the stored picture is fetched asynchronously, so the
                // dialog stays open until the download is ready.
                if (bitmap==null){
                    Glide.with(DataActivity.this).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapUtil.saveImageToGallery(DataActivity.this, resource);
                            LogTest.showShort("图片保存成功");
                            dialog.dismiss();
                        }
                    });
                }else {
                    BitmapUtil.saveImageToGallery(DataActivity.this, bitmap);
                    LogTest.showShort("图片保存成功");
                    dialog.dismiss();
                }

            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Storage access is requested only when both read and write are missing, then camera access;
     * when a rationale is due, a Snackbar asks first. In the request branches the dialog is not
     * opened here, so the user taps the row again once access is granted.
     */
    private void initData() {
        if (ActivityCompat.checkSelfPermission(DataActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(DataActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(rlPortrait, "没有获取储存卡的权限", Snackbar.LENGTH_INDEFINITE).setAction(
                        R.string.Confirm, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // requestPermissions is only called from API 16 up; below that,
                                // the confirm button does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    ActivityCompat.requestPermissions(DataActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        } else if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Snackbar.make(rlPortrait, "获得相机权限", Snackbar.LENGTH_INDEFINITE).setAction(
                        R.string.Confirm, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(DataActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        2);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            showSex(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DataAmendActivity only attaches an Intent when the user saves, so a plain back from it
        // leaves data null and no update is sent.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("text");
                    tvName.setText(name);
                    updateData(0);
                    break;
                case 2:
                    String mobile = data.getStringExtra("text");
                    tvMobile.setText(mobile);
                    updateData(0);
                    break;
                case 200:
                    // Request 200 delivers a bitmap in the data extra; it becomes the portrait and
                    // is uploaded at once.
                    bitmap = data.getParcelableExtra("data");
                    ivPortrait.setImageBitmap(bitmap);
                    photoView.setImageBitmap(bitmap);
                    updateData(1);
                    break;
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        beginCrop(data.getData());
                    }
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                // With EXTRA_OUTPUT set, a camera app may return either a null or a non-null
                // Intent; both this branch and the else branch below crop the Uri created in
                // doTakePhoto.
                case TAKE_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Log.d("TAKE_PHOTO",
                                mOutPutFileUri.toString() + ".....");
                        beginCrop(mOutPutFileUri);
                    }
                    break;
                default:
                    break;
            }

        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            Log.d("Uri100", mOutPutFileUri.toString() + ".....");
            beginCrop(mOutPutFileUri);
        }
    }

    /**
     * Camera target Uri from doTakePhoto, later replaced by the cropped file's Uri in handleCrop.
     */
    private Uri mOutPutFileUri;

    private Map<String, String> param;



    /**
     * Sends the whole profile each time, not just the changed field. Mobile, gender and name come
     * from the text views, and empty text gives an empty string. Province and city come from the
     * fields, and pic is a Base64 copy of bitmap only when type is 1, otherwise empty.
     */
    private void updateData(final int type) {
        String mobile = "";
        String gender = "";
        String name = "";
        String pic = "";
        if (tvMobile.getText().length() > 0) {
            mobile = tvMobile.getText().toString();
        }
        if (tvSex.getText().length() > 0)
            gender = tvSex.getText().toString();
        if (tvName.getText().length() > 0) {
            name = tvName.getText().toString();
        }

        if (type == 1) {
            pic = BitmapUtil.imgToBase64(null, bitmap);
        }
        // The signature covers city, gender, mobile, name and province in that order plus the
        // fixed salt, but not pic. For example, city 杭州, gender 男, mobile 13800000000, name Li and
        // province 浙江 hash the string 杭州男13800000000Li浙江 followed by the salt.
        String sign = MD5.stringToMD5(city + gender + mobile + name
                + province + "YOUR_SIGN_SALT");

        // LinkedHashMap iterates in the order the entries are put below.
        param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("gender", gender);
        param.put("name", name);
        param.put("province", province);
        param.put("city", city);
        param.put("pic", pic);
        param.put("sign", sign);
        param.put("action", "ModifyInfo");

        // Tagged with this activity so onDestroy can cancel it.
        OkHttpUtils.post().url("http://app.example/api/GetInfo.aspx?").params(param).tag(this).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        LogTest.d(response.toString());
                        try {
                            // A ret of "1" means success; the server message is shown on success
                            // only for portrait uploads, and always on failure.
                            if (response.getString("ret").equals("1")) {
                                if (type == 1) {
                                    LogTest.showShort(response.getString("msg"));
                                }
                            } else {
                                LogTest.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * The dialog is as wide as the screen and 35% of its height; for example, a 1920 px tall
     * screen gives (int)(1920 * 0.35) = 672 px.
     */
    private void showAddressDialog() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenWidth = metric.widthPixels;
		int mScreenHeight = metric.heightPixels;

		View view = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
		final Dialog dialog = new Dialog(this, R.style.about_dialog);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = mScreenWidth;
		lp.height = (int) (mScreenHeight * 0.35);
		dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView tvConfirm = (TextView) view.findViewById(R.id.tvWheel_confirm);
		TextView tvCancel = (TextView) view.findViewById(R.id.tvWheel_cancel);
		final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.tpCity);
		cityPicker.setDistrictVisibility(View.GONE);//不显示区县

		tvConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getSelect returns the province at index 0 and the city at index 1; both are
				// stored before updateData reads them, and the zip code is only logged.
				ArrayList<String> list = cityPicker.getSelect();
				province = list.get(0);
				city = list.get(1);
				tvAddress.setText(city);
				String zipCode=cityPicker.getSelectZip();
				LogTest.d("邮编", zipCode);
				dialog.dismiss();
				updateData(0);
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});

	}

    /**
     * Crops into a new timestamped JPEG under a folder in external storage, creating the folder
     * first. The result is square and at most 280 by 280 pixels, and it comes back under
     * Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        String path = Environment.getExternalStorageDirectory().toString()
                + "/yaqi.loan1/Image";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "yaqi.loan1" + System.currentTimeMillis()
                + ".jpg");
        Uri destination = Uri.fromFile(file);
        Crop.of(source, destination).asSquare().withMaxSize(280, 280)
                .start(this);
    }

    /**
     * A successful crop replaces mOutPutFileUri with the cropped file, decodes it into bitmap,
     * shows it in both views and uploads it; a cancelled crop does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            mOutPutFileUri = Crop.getOutput(result);
            Log.d("handleCrop",
                    mOutPutFileUri.getPath() + ".....");
            bitmap = BitmapUtil.getImage(mOutPutFileUri.getPath());
            ivPortrait.setImageBitmap(bitmap);
            photoView.setImageBitmap(bitmap);
            updateData(1);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private static final int TAKE_PHOTO = 100;

    /**
     * Inserts an empty MediaStore image row to get a content Uri for the camera to write into; if
     * the insert throws, the error is printed and the camera is not started.
     */
    private void doTakePhoto() {
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            mOutPutFileUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhoto(TAKE_PHOTO, mOutPutFileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The grant flags let the camera app write to the Uri; with a null Uri, no output target is
     * set.
     */
    private void takePhoto(int token, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (null != uri) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, token);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity may be destroyed while the camera is in front, and the Uri is
        // needed when the result comes back.
        outState.putParcelable("photo", mOutPutFileUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the update requests tagged with this activity in updateData.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
