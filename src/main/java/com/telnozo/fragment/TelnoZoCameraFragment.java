/*
 * Hosts a JCameraView for taking photos and recording video, and passes the results on. A captured
 * photo is saved with FileUtil and shown in ShowImageActivity. A recording saves its first frame
 * and reports the frame size, duration and both paths through the static mCallBack, then calls
 * finish(). The right-hand control opens a gallery picker whose result, matched by request code 2,
 * is resolved to a file path and shown the same way. Creating or showing the fragment checks the
 * camera permission and simulates a touch at the view's center after a delay.
 */
package com.telnozo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnozo.R;
import com.telnozo.camera.ShowImageActivity;
import com.telnozo.util.FileHelper;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.video.JCameraView;
import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.ErrorListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.JCameraListener;
import com.tencent.qcloud.tim.uikit.component.video.util.DeviceUtil;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.util.HashSet;

//摄像 //require  activity_camera.xml;
public class TelnoZoCameraFragment extends TelnozoNetFragment {

    private static final String TAG = "CameraActivity";

    private JCameraView jCameraView;
    private View thisView;

    //录制完成以后的回调，返回到上一个activity
    public static IUIKitCallBack mCallBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TUIKitLog.i(TAG, "onCreate");
        //隐藏状态栏
        myActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflated from activity_camera, which has to hold a view with id jcameraview of type
        // JCameraView for the cast below.
        thisView = View.inflate(myActivity, R.layout.activity_camera, null);
        jCameraView = (JCameraView) thisView.findViewById(R.id.jcameraview);
        //设置只能录像或只能拍照或两种都can
        jCameraView.setFeatures(257);
        //设置提示信息
        jCameraView.setTip("点击拍照");
        //设置录制质量
        jCameraView.setMediaQuality(1600000);
        // Camera errors are only logged; a missing audio permission shows a short toast instead.
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                TUIKitLog.i(TAG, "camera error");
            }

            @Override
            public void AudioPermissionError() {
                ToastUtil.toastShortMessage("给点录音权限可以?");
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            // The photo is written under the JCamera name first, and the returned path, not the
            // Bitmap, is what reaches the preview.
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String sPicPath = FileUtil.saveBitmap("JCamera", bitmap);
                // 展示 当前拍摄的图片
                displayImage(sPicPath);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame, long duration) {
                //保存视频首帧图片
                String imagePath = FileUtil.saveBitmap("JCamera", firstFrame);

                // The result Intent carries the frame width and height, the duration as passed in,
                // the first-frame image path and the video path; whoever set mCallBack has to read
                // these keys.
                Intent intent = new Intent();
                intent.putExtra("image_width", firstFrame.getWidth());
                intent.putExtra("image_height", firstFrame.getHeight());
                intent.putExtra("video_time", duration);
                intent.putExtra("camera_image_path", imagePath);
                intent.putExtra("camera_video_path", url);
                int width = firstFrame.getWidth();
                // mCallBack is static and may be unset; when it is null the first frame is still
                // saved but no result is delivered, and finish() still runs.
                if (mCallBack != null) {
                    mCallBack.onSuccess(intent);
                }
                finish();
            }
        });

        // The left control does nothing, and its icon is hidden further down.
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {

            }
        });

        // The right control opens the gallery rather than a camera action.
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                openAlbum();
            }
        });

        TUIKitLog.i(TAG, DeviceUtil.getDeviceModel());
        //模拟第一次进入菜单时的状态,没有icon的情况
        jCameraView.setIconLeftVisibility(View.GONE);

        // A simulated press 200 ms after this Runnable comes off the view's queue; onShow repeats
        // it with only 10 ms.
        sendTouch(200);
        //检查相机权限
        checkPermission();

        return thisView;
    }

    //  展示 当前拍摄的图片
    private void displayImage(Uri uri) {
        // Any failure resolving the picked Uri is logged and reported, and a null path is skipped, so
        // no image is shown in either case.
        try {
            // FileHelper.uriToFile maps the picked Uri to a file path, which the String overload
            // then shows.
            String sRealPicPath = FileHelper.uriToFile(myActivity, uri);
            if (sRealPicPath != null)
                displayImage(sRealPicPath);
        } catch (Exception e) {
            TUIKitLog.e(TAG, "displayImage failed: " + e.getMessage());
            ToastUtil.toastShortMessage(String.valueOf(e.getMessage()));
        }
    }
    //  展示 当前拍摄的图片
    private void displayImage(String sRealPicPath) {
        // The path is wrapped as a file Uri and sent as the Intent data, which is the only way the
        // image reaches ShowImageActivity.
        Uri imageUri = Uri.fromFile(new File(sRealPicPath));
        Intent in = new Intent(myActivity, ShowImageActivity.class);
        in.setData(imageUri);
        startActivity(in);
    }
    // 打开相册，选择后显示
    private void openAlbum() {

        // ACTION_GET_CONTENT with an image MIME filter lets the user pick an image; request code 2
        // ties the answer to onActivityResult.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("image/*");

        startActivityForResult(getAlbum, 2);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 2 with RESULT_OK and a non-null Intent goes on, so a cancelled pick is
        // ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null)
            handImage(data);
    }
    private void handImage(Intent data) {
        displayImage(data.getData());
    }
    private void handImageLow(Intent data) {
        displayImage(data.getData());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing goes through onShow, which also re-checks permission and re-sends the touch.
        if (hidden)
            onHide();
        else
            onShow();
    }

    // 延时后在视图中心模拟一次按下事件
    private void sendTouch(final int msTime) {
        // post runs the Runnable from the view's message queue, so the sleep and the dispatch both
        // happen on that thread, and the size is read only when the Runnable runs.
        thisView.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(msTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int width = thisView.getWidth();
                int height = thisView.getHeight();

                // One ACTION_DOWN at the center: a 1080x1920 view gets (540.0, 960.0). The event
                // time is set 100 ms after the down time.
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
                        MotionEvent.ACTION_DOWN, width / 2.0F, height / 2.0F, 0);
                thisView.dispatchTouchEvent(event);
                // Recycled right after dispatch, since obtain takes the event from a shared pool.
                event.recycle();

            }});
    }


    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        return null;
    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }

    @Override
    protected void initHandler() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as not handled.
        return false;
    }

    public void onHide() {
        setActive(false);
    }

    public void onShow() {
        setActive(true);
        // Each time the fragment is shown, the permission is checked again and a press is
        // simulated after only 10 ms.
        checkPermission();
        sendTouch(10);
    }



    @Override
    protected void refresh() {

    }


    public interface OnFragmentInteractionListener {
    }


    protected void checkPermission() {
        // Of the three callbacks, the granted one does nothing. Both denial callbacks show a
        // dialog with the camera_permission_tips text and cancel and OK buttons.
        PermissionUtils.checkPermission(myActivity, Manifest.permission.CAMERA, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                // Cancel only closes the dialog; OK asks again with request code 1 if the camera
                // is still not granted when tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                builder.setMessage(getString(R.string.camera_permission_tips));
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Checked again at tap time, since the grant may have changed while the
                        // dialog was open.
                        if (ContextCompat.checkSelfPermission(myActivity,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(myActivity,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                builder.setMessage(getString(R.string.camera_permission_tips));
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // A permission never asked for lands here too: the first time the system
                        // asks; after that only the settings screen can allow it.
                        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(myActivity);
                        // The flag lives in the default SharedPreferences, so it survives
                        // restarts, and it is set before the request is made; once it is true, OK
                        // in this dialog always opens settings.
                        if (!keyValues.getBoolean("camera_permission_asked", false)) {
                            keyValues.edit().putBoolean("camera_permission_asked", true).apply();
                            ActivityCompat.requestPermissions(myActivity,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                            return;
                        }
                        // A package Uri with this app's package name opens this app's own details
                        // page in system settings.
                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", myActivity.getPackageName(), null));
                        startActivity(settings);
                    }
                });
                builder.show();
            }
        });
    }
}
