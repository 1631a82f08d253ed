/*
 * Main screen of a driver-fatigue monitor: it shows live progress bars for eyes, yawn, head and
 * wander, a last-warning line, and a per-minute blink chart, and it drives a bound MainService
 * through its ControlBinder. Startup loads saved values from the "setting" preferences, builds the
 * chart, requests permissions and shows the mark fragment. Dismissing that fragment binds the
 * service on API 23+ (overlay permission required) and starts the one-minute chart timer. Public
 * methods such as incrementBlinkCount, updateSensorProgress and showWarningState accept results
 * from any thread and post their view work to the UI thread. Settings fragments report back
 * through the save methods, which persist to preferences and forward values to the binder, while
 * fragment and lifecycle changes switch the service window mode between 0, 1 and 2.
 */
package com.sample.fatiguedrivingdetection;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class FaceTrackerActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout windowButton;
    private RelativeLayout closeButton;
    private RelativeLayout setButton;

    /**
     * Each bar shows a live signal as secondary progress and, except wander, the elapsed duration
     * scaled by its time setting as primary progress.
     */
    private ProgressBar progressWander;
    private ProgressBar progressEye;
    private ProgressBar progressYawn;
    private ProgressBar progressHead;

    /**
     * Each show method creates a new instance and overwrites its field, so the matching hide
     * removes only the most recent instance.
     */
    private ShareFragment shareFragment;
    private PrivacyFragment privacyFragment;
    private SettingFragment settingFragment;
    private MarkFragment markFragment;
    private AlarmFragment alarmFragment;
    private AuthorFragment authorFragment;
    private CheckFragment checkFragment;
    private InstructionFragment instructionFragment;
    private PhoneFragment phoneFragment;

    private TextView blinkCountText;
    private TextView warningText;
    private LineChartView lineChart;
    private Line pointSeries;
    private Viewport viewport;
    /**
     * Assigned only in onServiceConnected, so it stays null until the service binding completes.
     */
    private MainService.ControlBinder serviceBinder;
    private IWXAPI wxApi;

    /**
     * Set in onPause and cleared in onResume; restartIfPaused reads it to decide whether to bring
     * the activity forward.
     */
    private boolean paused = false;
    /**
     * True while the settings or share fragment is up, which stops onPause and onResume from
     * overwriting the window mode 2 those fragments set.
     */
    private boolean fragmentOpen = false;

    /**
     * Assigned in onCreate so other components can reach the current activity.
     */
    public static FaceTrackerActivity instance;
    /**
     * Alarm levels, persisted as alarmtime, alarmtime1 and alarmtime2 and sent to the binder
     * through setLevels.
     */
    public int alarmLimitPrimary = 30;
    public int alarmLimitSecondary = 30;
    public int alarmLimitTertiary = 30;
    /**
     * Time settings; defaults match the loadSettings fallbacks, and updateSensorProgress uses them
     * as divisors.
     */
    public int eyeTimeSetting = 1;
    public int yawnTimeSetting =2;
    public int headTimeSetting=5;
    public int wanderTimeSetting=2;
    public int eyeOpen = 1;
    public int yawnOpen = 1;
    public int headOpen = 1;
    public int wanderOpen = 1;
    /**
     * Selects the head-pitch threshold set in savePhonePosition: 0, 1, or any other value.
     */
    public int phonePosition=1;

    /**
     * Head-pitch reference points; pitch above thresholdMid is measured against thresholdHigh,
     * pitch below it against thresholdLow. The defaults equal the phonePosition 1 set.
     */
    private double thresholdMid = 1.0;
    private double thresholdLow = 0.5;
    private double thresholdHigh = 2.0;

    /**
     * Chart data: points grows by one per timer tick, and seriesList always holds the single
     * pointSeries.
     */
    private List<PointValue> points = new ArrayList<>();
    private List<Line> seriesList = new ArrayList<>();
    private LineChartData lineData = new LineChartData();
    /**
     * X coordinate of the next chart point; it starts at 1 because initChart seeds the point (0,
     * 0).
     */
    private int timeIndex = 1;
    /**
     * Blinks since the last chart tick; it is changed only on the UI thread and reset by
     * updateChart.
     */
    private int blinkCount = 0;
    /**
     * Smoothed eye value carried between updateSensorProgress calls, kept within 0..150.
     */
    private int eyeSecondaryValue = 1;

    public int markCheck=1;
    /**
     * Stays 1 until the privacy fragment is dismissed for the first time; persisted as
     * isfirstopen.
     */
    private int firstOpen=1;

    /**
     * shareToWeChat maps shareType 1 to wxSceneSession (0) and every other value to
     * wxSceneTimeline (1).
     */
    private int wxSceneSession = 0;
    private int wxSceneTimeline = 1;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_multitracker);
        StatConfig.setDebugEnable(true);
        StatService.registerActivityLifecycleCallbacks(getApplication());
        // Order matters: views must be bound before initChart uses lineChart, and settings loaded
        // before firstOpen is tested below.
        bindViews();
        loadSettings();
        initChart();
        registerWxApi();
        instance = this;
        // A false result copies the assets right away; otherwise copying waits for a grant in
        // onRequestPermissionsResult with request code 273.
        boolean requirePermissions = AppUtils.requestAppPermissions(this);
        if (!requirePermissions) {
            initFaceStorage();
        }
        // The mark fragment comes first, and its hideMarkFragment is what starts the service and
        // the chart timer.
        showMarkFragment();
        // On first run the privacy fragment is shown as well, in setting1_layout.
        if (firstOpen==1) {
            showPrivacyFragment();
        }
    }

    /**
     * Any exception stops the remaining lookups, leaving those fields null.
     */
    private void bindViews() {
        try {
            warningText = (TextView) findViewById(R.id.warningText);
            windowButton = (RelativeLayout) findViewById(R.id.windowbtn);
            windowButton.setOnClickListener(this);
            closeButton = (RelativeLayout) findViewById(R.id.closebtn);
            closeButton.setOnClickListener(this);
            setButton = (RelativeLayout) findViewById(R.id.setbtn);
            setButton.setOnClickListener(this);
            progressWander = (ProgressBar) findViewById(R.id.progressbarwander);
            progressEye = (ProgressBar) findViewById(R.id.progressbareye);
            progressYawn = (ProgressBar) findViewById(R.id.progressbaryawn);
            progressHead = (ProgressBar) findViewById(R.id.progressbarhead);
            lineChart = (LineChartView) findViewById(R.id.lineChartView);
            blinkCountText = (TextView) findViewById(R.id.blinkcount_text);
        } catch (Exception e) {
        }
    }

    /**
     * The fallbacks equal the field defaults, so a fresh install behaves as if the defaults had
     * been saved.
     */
    private void loadSettings() {
        try {
            SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
            eyeOpen = pref.getInt("iseyeopen", 1);
            yawnOpen = pref.getInt("isyawnopen", 1);
            headOpen = pref.getInt("isheadopen", 1);
            wanderOpen=pref.getInt("iswanderopen",1);
            eyeTimeSetting = pref.getInt("time_eye", 1);
            yawnTimeSetting = pref.getInt("time_yawn", 2);
            headTimeSetting = pref.getInt("time_head", 5);
            wanderTimeSetting=pref.getInt("time_wander",2);
            alarmLimitPrimary = pref.getInt("alarmtime", 30);
            alarmLimitSecondary = pref.getInt("alarmtime1", 30);
            alarmLimitTertiary = pref.getInt("alarmtime2", 30);
            phonePosition=pref.getInt("phoneposition",1);
            markCheck= pref.getInt("ismarkcheckbox", 1);
            firstOpen=pref.getInt("isfirstopen",1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.windowbtn:
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.closebtn:
                showShareFragment();
                break;
            case R.id.setbtn:
                showSettingFragment();
                break;
            default:
                break;
        }
    }


    /**
     * fragmentOpen is set before the window switches to mode 2, so lifecycle callbacks leave that
     * mode alone until hideSettingFragment restores mode 1.
     */
    public void showSettingFragment() {
        try {
            fragmentOpen = true;
            // Binder calls are limited to API 23+, the only level at which startMonitorService
            // binds the service, and to a bound service; the fragment opens either way.
            if (Build.VERSION.SDK_INT >= 23 && serviceBinder != null) {
                serviceBinder.setWindowMode(2);
            }
            settingFragment = new SettingFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting_layout, settingFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideSettingFragment() {
        try {
            fragmentOpen = false;
            if (Build.VERSION.SDK_INT >= 23 && serviceBinder != null) {
                serviceBinder.setWindowMode(1);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(settingFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Uses mark_layout, the same container as the mark fragment, so replace swaps out whatever
     * fragment sits there.
     */
    public void showShareFragment() {
        try {
            fragmentOpen = true;
            if (Build.VERSION.SDK_INT >= 23 && serviceBinder != null) {
                serviceBinder.setWindowMode(2);
            }
            shareFragment = new ShareFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.mark_layout, shareFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideShareFragment() {
        try {
            fragmentOpen = false;
            if (Build.VERSION.SDK_INT >= 23 && serviceBinder != null) {
                serviceBinder.setWindowMode(1);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(shareFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void showPhoneFragment() {
        try {
            phoneFragment = new PhoneFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, phoneFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hidePhoneFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(phoneFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    /**
     * The alarm, author, check, instruction and privacy fragments share setting1_layout, so
     * showing one replaces any other in that container.
     */
    public void showAlarmFragment() {
        try {
            alarmFragment = new AlarmFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, alarmFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideAlarmFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(alarmFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void showAuthorFragment() {
        try {
            authorFragment = new AuthorFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, authorFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideAuthorFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(authorFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void showCheckFragment() {
        try {
            checkFragment = new CheckFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, checkFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideCheckFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(checkFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void showMarkFragment() {
        try {
            markFragment = new MarkFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.mark_layout, markFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    /**
     * Dismissing the mark fragment starts monitoring: the service is bound on API 23+, and the
     * chart timer fires every 60 s after a first delay of 60 s.
     */
    public void hideMarkFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(markFragment);
            transaction.commit();
            if (Build.VERSION.SDK_INT >= 23) {
                startMonitorService();
            }
            // A TimerTask can be scheduled only once; a second call throws IllegalStateException,
            // the catch absorbs it, and the first schedule stays in effect.
            timer.schedule(timerTask, 60000, 60000);
        } catch (Exception e) {
        }
    }

    public void showInstructionFragment() {
        try {
            instructionFragment = new InstructionFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, instructionFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hideInstructionFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(instructionFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void showPrivacyFragment() {
        try {
            privacyFragment = new PrivacyFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.setting1_layout, privacyFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }
    public void hidePrivacyFragment() {
        try {
            // The cleared flag is committed synchronously before the instruction fragment appears,
            // so later launches skip both the privacy and the instruction screens.
            if(firstOpen==1) { // 当用户首次进入app的时候，显示使用说明
                firstOpen=0;
                SharedPreferences.Editor editor1 = getSharedPreferences("setting", MODE_PRIVATE).edit();
                editor1.putInt("isfirstopen", firstOpen);
                editor1.commit();
                showInstructionFragment();
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(privacyFragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public void exitApp() {
        try {
            // Shutdown is skipped while firstOpen is still 1 or no service is bound; finish
            // follows in every case.
            if(firstOpen!=1) {
                if (Build.VERSION.SDK_INT >= 23 && serviceBinder != null) {
                    serviceBinder.shutdown();
                }
            }
            finish();
        } catch (Exception e) {
        }
    }



    /**
     * Does nothing if MainService reports it is already running, or below API 23. Without overlay
     * permission, a dialog sends the user to system settings, and onActivityResult repeats this
     * same check.
     */
    private void startMonitorService() {
        try {
            if (!MainService.isServiceRunning) {
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean can = Settings.canDrawOverlays(this);
                    if (!can) {
                        showOverlayPermissionDialog();
                    } else {
                        Intent serviceIntent = new Intent(this, MainService.class);
                        // BIND_AUTO_CREATE creates the service if it is not running;
                        // serviceConnection then receives the binder.
                        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 0 is the overlay settings screen opened by showOverlayPermissionDialog;
            // while the permission is still missing, the dialog is shown again.
            if (requestCode == 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean can = Settings.canDrawOverlays(this);
                    if (!can) {
                        showOverlayPermissionDialog();
                    } else {
                        Intent serviceIntent = new Intent(this, MainService.class);
                        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 273 is the app permission request: a grant copies the assets, and a denial shows a
        // dialog whose OK button requests the permissions again.
        if (requestCode == 273) {
            try {
                // Only the first result is checked; an empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initFaceStorage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(this.getResources().getString(R.string.permission_title));
                    builder.setMessage(this.getResources().getString(R.string.permission_message));
                    builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.requestAppPermissions(FaceTrackerActivity.this);
                        }
                    });
                    builder.create().show();
                }
            } catch (Resources.NotFoundException e) {
            }
        }
    }

    /**
     * OK opens the overlay permission screen for this package with request code 0, which
     * onActivityResult handles.
     */
    private void showOverlayPermissionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.permission_title));
            builder.setMessage(this.getResources().getString(R.string.permission_service));
            builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())), 0);
                }
            });
            builder.create().show();
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * Copies the asset folder to a folder of the same name at the root of external storage;
     * failures are ignored.
     */
    void initFaceStorage(){
        try{
            String srcPath = "JalvatraFaceTracking";
            String dstPath = Environment.getExternalStorageDirectory()+ File.separator+"JalvatraFaceTracking";
            AppUtils.copyAssets(this,srcPath,dstPath);
        }catch (Exception e){}
    }

    /**
     * Updates the three fields, commits them synchronously, then forwards them to the binder on
     * API 23+.
     */
    public void saveAlarmLimits(int level1, int level2, int level3) {
        try {
            alarmLimitPrimary=level1;
            alarmLimitSecondary=level2;
            alarmLimitTertiary=level3;
            SharedPreferences.Editor editor1 = getSharedPreferences("setting", MODE_PRIVATE).edit();
            editor1.putInt("alarmtime", alarmLimitPrimary);
            editor1.putInt("alarmtime1", alarmLimitSecondary);
            editor1.putInt("alarmtime2",alarmLimitTertiary);
            editor1.commit();
            if (Build.VERSION.SDK_INT >= 23) {
                serviceBinder.setLevels(alarmLimitPrimary,alarmLimitSecondary,alarmLimitTertiary);
            }
        } catch (Exception e) {
        }
    }

    public void saveDetectionConfig(int eyeOpenedTag, int yawnOpenedTag, int headOpenedTag,int wanderOpenedTag, int eyeTime, int yawnTime, int headTime, int wanderTime) {
        try {
            eyeOpen = eyeOpenedTag;
            yawnOpen = yawnOpenedTag;
            headOpen = headOpenedTag;
            wanderOpen=wanderOpenedTag;

            // Durations below 1 are stored as 1 (eyeTime 0 becomes 1); updateSensorProgress
            // divides by these times 10 or 600, so zero would make those integer divisions throw.
            eyeTimeSetting = eyeTime<1? 1:eyeTime;
            yawnTimeSetting = yawnTime <1? 1:yawnTime;
            headTimeSetting = headTime <1? 1:headTime;
            wanderTimeSetting=wanderTime <1? 1:wanderTime;

            SharedPreferences.Editor editor1 = getSharedPreferences("setting", MODE_PRIVATE).edit();
            editor1.putInt("iseyeopen", eyeOpen);
            editor1.putInt("isyawnopen", yawnOpen);
            editor1.putInt("isheadopen", headOpen);
            editor1.putInt("iswanderopen",wanderOpen);
            editor1.putInt("time_eye",eyeTimeSetting);
            editor1.putInt("time_yawn",yawnTimeSetting);
            editor1.putInt("time_head",headTimeSetting);
            editor1.putInt("time_wander",wanderTimeSetting);
            editor1.commit();
            if (Build.VERSION.SDK_INT >= 23) {
                // The current phonePosition is sent along with the four durations.
                serviceBinder.setTrackingParams(eyeTimeSetting,yawnTimeSetting,headTimeSetting,wanderTimeSetting,phonePosition);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The position is persisted and selects the threshold set, but it is not sent to the binder
     * here; it reaches the service only with the next setTrackingParams call, from
     * saveDetectionConfig or a new connection.
     */
    public void savePhonePosition(int position) {
        try {
            phonePosition = position;
            SharedPreferences.Editor editor1 = getSharedPreferences("setting", MODE_PRIVATE).edit();
            editor1.putInt("phoneposition",phonePosition);
            editor1.commit();

            if(phonePosition==0) {// 手机水平放置
                thresholdMid = 1.9;
                thresholdLow = 0.8;
                thresholdHigh = 4.5;
            }else if(phonePosition==1){ // 手机垂直放置
                thresholdMid = 1.0;
                thresholdLow = 0.5;
                thresholdHigh = 2.0;
            }else{  // 手机垂直又倾斜放置
                thresholdMid = 0.55;
                thresholdLow = 0.3;
                thresholdHigh = 1.25;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Tag 1 and any other value show different confirmation toasts; the tag is persisted as
     * ismarkcheckbox.
     */
    public void saveMarkCheck(int tag) {
        try{
            markCheck=tag;
            String info;
            if (tag==1) {
                info = this.getResources().getString(R.string.markischeck);
            }else {
                info = this.getResources().getString(R.string.marknocheck);
            }
            showToast(info);
            SharedPreferences.Editor editor1 = getSharedPreferences("setting", MODE_PRIVATE).edit();
            editor1.putInt("ismarkcheckbox", markCheck);
            editor1.commit();
        }catch (Resources.NotFoundException e) {
        }
    }


    /**
     * Switches to the UI thread, so any thread may call it. States 0 to 3 select the eye, yawn,
     * head or wander text, and any other value shows the literal "warning". The time is
     * zero-padded, so 9:05:07 shows as 09:05:07.
     */
    public void showWarningState(final int state){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Time t = new Time();
                    t.setToNow();
                    String hour,minute,second;
                    if(t.hour<10) {
                        hour="0"+t.hour;
                    }else{
                        hour=t.hour+"";
                    }
                    if(t.minute<10) {
                        minute="0"+t.minute;
                    }else{
                        minute=t.minute+"";
                    }
                    if(t.second<10) {
                        second="0"+t.second;
                    }else{
                        second=t.second+"";
                    }

                    if (state==0) {
                        warningText.setText(getResources().getString(R.string.checkeye) + "  " + hour + ":" + minute + ":" + second);
                        showToast(getResources().getString(R.string.checkeye));
                    }else if (state==1) {
                        warningText.setText(getResources().getString(R.string.checkyawn) + "  " + hour + ":" + minute + ":" + second);
                        showToast(getResources().getString(R.string.checkyawn));
                    }else if (state==2) {
                        warningText.setText(getResources().getString(R.string.checkhead)+"  "+hour + ":" + minute + ":" + second);
                        showToast(getResources().getString(R.string.checkhead));
                    }else if (state==3){
                        warningText.setText(getResources().getString(R.string.checkwander)+"  "+hour + ":" + minute + ":" + second);
                        showToast(getResources().getString(R.string.checkwander));
                    }else{
                        warningText.setText("warning");
                        showToast("warning");
                    }
                }
            });
        }catch (Exception e){}
    }

    /**
     * The increment runs on the UI thread, the same thread as the reset in updateChart, so a blink
     * cannot fall between a chart read and the reset.
     */
    public void incrementBlinkCount(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blinkCount = blinkCount + 1;
                blinkCountText.setText(blinkCount + "");
            }
        });
    }

    /**
     * Switches to the UI thread, so MainService's timer thread may call it; it also plays the
     * alarm sound.
     */
    public void showAlarmTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Time t = new Time();
                    t.setToNow();
                    String hour,minute,second;
                    if(t.hour<10) {
                        hour="0"+t.hour;
                    }else{
                        hour=t.hour+"";
                    }
                    if(t.minute<10) {
                        minute="0"+t.minute;
                    }else{
                        minute=t.minute+"";
                    }
                    if(t.second<10) {
                        second="0"+t.second;
                    }else{
                        second=t.second+"";
                    }
                    warningText.setText(getResources().getString(R.string.checkalarm) + "  " + hour + ":" + minute + ":" + second);
                    showToast(getResources().getString(R.string.checkalarm));
                    AppUtils.playCollideSound(getApplicationContext());
                } catch (Resources.NotFoundException e) {
                }
            }
        });
    }

    /**
     * Acts only while paused. NEW_TASK allows the start from the application context, and
     * REORDER_TO_FRONT brings the existing instance forward.
     */
    public void restartIfPaused() {
        try {
            if (paused) {
                Intent intent = new Intent(getApplicationContext(), FaceTrackerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public void updateSensorProgress(final double closedEyesValue, final double eyeOpenThreshold, final double mouthOpenValue, final double totalPitch, final long openEyeDurationMs, final long yawningDurationMs, final long headDownDurationMs, final long wanderDurationMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Eye value is the threshold's distance from 1 as a percentage of the
                    // closed-eye value's distance from 1; eyeOpenThreshold 0.6 and closedEyesValue
                    // 0.2 give 0.4*100/0.8 = 50. A closedEyesValue of 1.0 gives Infinity, which
                    // the int cast turns into Integer.MAX_VALUE and the clamp later caps at 150.
                    int t=(int)((1.0-eyeOpenThreshold)*100.0/(1.0-closedEyesValue));
                    // values below 90 move only a quarter of the way from the previous value
                    if(t<90){
                        // Example: previous 10 and new 50 give (50-10)/4+10 = 20; integer division
                        // truncates toward zero.
                        t=(t-eyeSecondaryValue)/4+eyeSecondaryValue;
                    }
                    eyeSecondaryValue=t;
                    // Clamped to 0..150 before it is stored for the next call.
                    eyeSecondaryValue=eyeSecondaryValue<0?0:eyeSecondaryValue;
                    eyeSecondaryValue=eyeSecondaryValue<=150?eyeSecondaryValue:150;

                    // Linear scale: a mouth value of 0.3 gives 60.
                    int closedMouthValue = (int)(mouthOpenValue*200);
                    int headValue;
                    // Distance from thresholdMid as a percentage of the gap to thresholdHigh or
                    // thresholdLow; with 1.0, 0.5 and 2.0, pitch 1.5 gives 50 and pitch 0.75 also
                    // gives 50.
                    if(totalPitch >thresholdMid){ //向下点头值
                        headValue = (int) ((totalPitch - thresholdMid)*100/(thresholdHigh-thresholdMid));
                    }else{ //向上抬头
                        headValue = (int) ((thresholdMid-totalPitch)*100/(thresholdMid-thresholdLow));
                    }
                    progressEye.setSecondaryProgress(eyeSecondaryValue);
                    // Duration in ms divided by setting*10 reaches 100 when the duration equals
                    // the setting in seconds: eyeTimeSetting 2 and 2000 ms give 2000/20 = 100.
                    progressEye.setProgress((int)(openEyeDurationMs/(eyeTimeSetting*10)));

                    progressYawn.setSecondaryProgress(closedMouthValue);
                    progressYawn.setProgress((int)(yawningDurationMs/(yawnTimeSetting*10)));

                    progressHead.setSecondaryProgress(headValue);
                    progressHead.setProgress((int)(headDownDurationMs/(headTimeSetting*10)));

                    // Here the divisor is setting*600, so 100 means the setting in minutes:
                    // wanderTimeSetting 2 and 120000 ms give 100. Wander sets only a secondary
                    // value.
                    progressWander.setSecondaryProgress((int)(wanderDurationMs/(wanderTimeSetting*600)));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Seeds the series with (0, 0) and gives the axis attached as axisX the labels 0..299. Zoom
     * and container scroll are horizontal only, and value touch is off.
     */
    private void initChart() {
        try {
            points.add(new PointValue(0, 0));
            List<AxisValue> xAxisValues = new ArrayList<>();
            for (int i = 0; i < 300; i++) {
                xAxisValues.add(new AxisValue(i).setLabel(""+i));
            }
            // The single series is orange with circle points.
            pointSeries = new Line(points).setColor(Color.rgb(255, 165, 0)).setCubic(true).setStrokeWidth(2).setFilled(false).setHasLabels(true).setHasLabelsOnlyForSelected(false).setShape(ValueShape.CIRCLE).setHasPoints(true);
            seriesList.add(pointSeries);
            Axis axisX = new Axis().setHasLines(true).setName(this.getResources().getString(R.string.axisxname)).setTextColor(0xFF000000).setLineColor(0xFF000000).setHasSeparationLine(true).setValues(xAxisValues);
            Axis axisY = new Axis().setHasLines(true).setName(this.getResources().getString(R.string.axisyname)).setLineColor(0xFF000000).setTextColor(0xFF000000).setHasSeparationLine(true);
            lineData.setValueLabelBackgroundAuto(true);
            lineData.setValueLabelBackgroundEnabled(false);
            lineData.setValueLabelsTextColor(0xFF000000);
            lineData.setValueLabelTextSize(10);
            lineData.setAxisYLeft(axisY);
            lineData.setAxisXBottom(axisX);
            lineData.setLines(seriesList);
            lineChart.setLineChartData(lineData);
            lineChart.setInteractive(true);
            lineChart.setZoomEnabled(true);
            lineChart.setZoomType(ZoomType.HORIZONTAL);
            lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
            lineChart.setValueTouchEnabled(false);

        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * Runs once a minute on the UI thread through timerTask. It appends (timeIndex, blinkCount),
     * so each point is the blink count of the past minute, then resets the count and its label.
     */
    private void updateChart() {
        try {
            points.add(new PointValue(timeIndex, blinkCount));
            pointSeries.setValues(points);
            // Removing and re-adding keeps seriesList at exactly one series.
            seriesList.remove(0);
            seriesList.add(pointSeries);
            lineData.setLines(seriesList);
            lineChart.setLineChartData(lineData);
            // After six points the view follows the newest: at timeIndex 10, left becomes 4 and
            // right becomes 10. Until then this field is not reassigned.
            if (timeIndex > 6) {
                viewport = new Viewport(lineChart.getMaximumViewport());
                viewport.left = timeIndex - 6;
                viewport.right = timeIndex;
            }
            lineChart.setCurrentViewport(viewport);
            timeIndex = timeIndex + 1;
            blinkCount = 0;
            blinkCountText.setText(blinkCount + "");
        } catch (Exception e) {
        }
    }

    /**
     * Creates and registers the WeChat API object, and registers it again whenever the refresh
     * broadcast arrives.
     */
    private void registerWxApi() {
        try {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        } catch (Exception e) {
        }
    }


    /**
     * Sends the share drawable as an image with a 192x128 PNG thumbnail. The scaled copy is made
     * before the source bitmap is recycled.
     */
    public void shareToWeChat(int shareType) {
        try {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            WXImageObject imgObj = new WXImageObject(b);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(b, 192, 128, true);
            b.recycle();
            msg.thumbData = AppUtils.compressToPng(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("img");
            req.message = msg;
            req.scene = shareType==1?wxSceneSession:wxSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {
        }
    }

    private String buildTransactionId(String type) {
        // The type prefix plus the current millis, such as "img" followed by the millis; a null
        // type gives just the millis.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Scheduled only from hideMarkFragment; each tick is handed to the UI thread because
     * updateChart touches views and blinkCount.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateChart();
                }
            });

        }
    };

    /**
     * On connect it stores the binder and pushes the current alarm levels and tracking parameters,
     * so values saved before binding still reach the service. Disconnect does nothing and keeps
     * the old reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                serviceBinder = (MainService.ControlBinder) iBinder;
                serviceBinder.setLevels(alarmLimitPrimary,alarmLimitSecondary,alarmLimitTertiary);
                serviceBinder.setTrackingParams(eyeTimeSetting,yawnTimeSetting,headTimeSetting,wanderTimeSetting,phonePosition);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        // Mode 1 returns on resume only while the service runs and no settings or share fragment
        // holds mode 2.
        super.onResume();
        try {
            paused = false;
            if (MainService.isServiceRunning && !fragmentOpen && Build.VERSION.SDK_INT >= 23) {
                serviceBinder.setWindowMode(1);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        // Mirrors onResume: mode 0 applies on pause under the same conditions, and paused is set
        // for restartIfPaused.
        super.onPause();
        try {
            paused = true;
            if (MainService.isServiceRunning && !fragmentOpen && Build.VERSION.SDK_INT >= 23) {
                serviceBinder.setWindowMode(0);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            timer.cancel();
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Posts to the main looper, so any thread may call it; the toast uses the application context
     * and a long duration.
     */
    private void showToast(final String info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
            }
        });
    }

}
