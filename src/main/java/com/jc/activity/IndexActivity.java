/*
 * Runs the app's main screen as one activity that swaps fragments inside a single container. Pages
 * live in a map keyed by target id, so each page is built once and later hidden or shown.
 * activityopenFragment is the central path: it checks network and source-type rules, reuses or
 * creates the page, then adjusts the status strip and the floating button. A draggable floating
 * button opens a grid of recently opened pages, kept in fastsjlist. Background refresh runs on
 * delayed handler loops, a receiver routes app broadcasts to the pages, and results from the
 * scanner, image crop, file chooser and permission prompts go to the current page in
 * mBaseFragment.
 */
package com.jc.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.IFACall;
import com.jc.activity.fragment.index.CJNavSJVIEWFragment;
import com.jc.activity.fragment.index.CJNavSJYYFragment;
import com.jc.activity.fragment.index.CJSJFragment;
import com.jc.activity.fragment.index.MSGIndex;
import com.jc.activity.fragment.index.MyIndex;
import com.jc.activity.fragment.index.SJIndex;
import com.jc.activity.fragment.index.TXLIndex;
import com.jc.activity.fragment.index.myindex.EWM;
import com.jc.activity.fragment.index.myindex.INITDTKL;
import com.jc.activity.fragment.index.myindex.MAINYY;
import com.jc.activity.fragment.index.myindex.SBLIST;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL01;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL02;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL03;
import com.jc.activity.fragment.index.myindex.ZJLIST;
import com.jc.activity.fragment.index.myindex.ZXZH;
import com.jc.activity.fragment.index.sjindex.SJCX;
import com.jc.activity.fragment.index.sjindex.SJQXDetail;
import com.jc.activity.fragment.index.sjindex.UserSJQXList;
import com.jc.activity.fragment.index.sjindex.YQQRInfoList;
import com.jc.activity.fragment.index.txl.DownLoadTXL;
import com.jc.activity.fragment.index.txl.UPLoadTXL;
import com.jc.app.AppCache;
import com.jc.bdreceiver.CjSysBroadcastReceiver;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.self.CJFrameLayout;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.util.CjUtil;
import com.jc.util.DensityUtils;
import com.jc.util.IndexUtil;
import com.jc.util.UserUtil;
import com.jc.websocket.service.WebSocketService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 应用首页
 *
 */
public class IndexActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * 无
     */
    public final static int NONE = 0;
    /**
     * 调用照相机
     */
    public static final int CAMERA_PERMISSION_CODE = 5;
    /**
     * 调用相册
     */
    public final static int PHOTO_COMPILE = 2;
    /**
     * 裁剪结果
     */
    public final static int PHOTO_RESOULT = 3;

    /**
     * 请求扫码图片
     */
    public final static int REQUEST_CODE_SCAN = 1;
    /**
     * 读取通讯录权限
     */
    public static final int CONTACTS_PERMISSION_CODE = 6;
    /**
     * 地理位置权限
     */
    public static final int LOCATION_PERMISSION_CODE = 7;
    /**
     * 电话权限申请
     */
    public static final int PHONE_PERMISSION_CODE = 8;
    /**
     * 文件选择(安卓5.0及以上)
     */
    public static final int REQUEST_SELECT_FILE = 301;
    /**
     * 文件选择(安卓5.0以下)
     */
    private static final int FILECHOOSER_RESULTCODE = 302;
    /**
     * 自定义标题名称信息
     */
    public static final String KEY_TITLE = "key_title";
    /**
     * 临时拨号实体
     */
    public static Intent call_intent;
    /**
     * Static slot that other classes can reach. This activity only clears it, when a fast-list
     * entry is tapped.
     */
    public static FASTSJBean sj_bean;
    /**
     * 内容布局
     */
    private LinearLayout index_ll_content;
    /**
     * 页面加载
     */
    private CJFrameLayout index_fl_content;
    /**
     * 是否隐藏工具条
     */
    private boolean ishidetoolbar = false;
    /**
     * Height of the status strip in pixels. It is read lazily the first time it is needed, because
     * getHeight returns 0 before layout; a 0 here means "not read yet" and is retried. It is added
     * to or subtracted from the saved floating-button y whenever the strip is hidden or shown.
     */
    int toolbarh = 0;

    /**
     * 广播接收类
     */
    private CjSysBroadcastReceiver cjbdreceiver;
    /**
     * 工具条颜色
     */
    private String toolbarcolor;
    /**
     * 展开的顶部工具条
     */
    private View index_v_statusbar;
    /**
     * 打开快捷商家列表的悬浮按钮
     */
    private TextView show_tv_opensjlist;

    /**
     * 快捷商家列表工具
     */
    private LinearLayout index_fastll_sjlist;
    /**
     * Grid that shows fastsjlist. It gets a fresh FastSJListAdapter each time the panel opens.
     */
    private GridView index_fastgv_sjlist;
    /**
     * 关闭快捷商家列表
     */
    private ImageView index_fastll_ivclose;
    /**
     * Closes the panel, drops every merchant page except the current one, and rebuilds the fast
     * list.
     */
    private Button index_fast_btn_cleanall;
    /**
     * 屏幕长宽
     */
    private int screenWidth, screenHeight;
    /**
     * 定位类型
     */
    private String dwtype = "00";
    /**
     * 经纬度
     */
    private String jd = "0.0", wd = "0.0", scan_title = "";

    /**
     * 地图位置管理类
     */
    private LocationManager locationManager;
    /**
     * 位置信息提供类
     */
    private String locationProvider;
    /**
     * 消息刷新
     */
    private Handler msghandler = new Handler() {//定时更新未读消息数量
        // Each case posts itself again, so the loop keeps running until onDestroy removes the
        // callbacks. what=1 reloads messages every 30 minutes (30 * 60 * 1000 = 1,800,000 ms);
        // what=2 ticks the two AppCache timers every 60,000 ms.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    //初始化用户消息
                    UserUtil.readxx(IndexActivity.this);
                    sendEmptyMessageDelayed(1, 30 * 60 * 1000);//30分钟获取一次
                    break;
                case 2://每60秒执行一次同步计时
                    AppCache.timerXXTB();
                    AppCache.timerZJTB();
                    sendEmptyMessageDelayed(2, 60 * 1000);
                    break;
            }
        }
    };
    /**
     * 遗情同步 时间 监听和消息消息刷新差不多
     */
    private Handler yqhandler = new Handler() {
        // Same self-reposting pattern as msghandler, for the yq list (what=1, every 30 minutes)
        // and its sync timer (what=2, every 60 seconds).
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    //初始化用户遗情列表
                    UserUtil.readsjqx(IndexActivity.this);
                    sendEmptyMessageDelayed(1, 30 * 60 * 1000);//30分钟获取一次
                    break;
                case 2://每60秒执行一次同步计时
                    AppCache.timerYQTB();
                    sendEmptyMessageDelayed(2, 60 * 1000);
                    break;
            }
        }
    };

    /**
     * 工具条颜色设置与隐藏
     */
    private Handler toolbarhandler = new Handler() {
        // what=1 applies the colour last stored by setsjbg; what=2 hides the strip. Both are
        // posted with a 50 ms delay by setsjbg and hidesjtoolbar.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // toolbarcolor must be a string Color.parseColor accepts, such as #ff0099cc;
                    // otherwise parseColor throws IllegalArgumentException.
                    index_v_statusbar.setBackgroundColor(Color.parseColor(toolbarcolor));
                    break;
                case 2:
                    // The ishidetoolbar flag keeps the y shift from being applied twice when hide
                    // is requested repeatedly. Example: lastY 800 and toolbarh 72 store 872 as
                    // fasticony, and upfastpostion then places the button from that stored value.
                    if (!ishidetoolbar) {
                        if (toolbarh == 0) {
                            toolbarh = index_v_statusbar.getHeight();
                        }
                        int toolbary = lastY + toolbarh;
                        AppCache.addorupdateCjMapitem(new CjMapBean("fasticony", "" + toolbary, "1"));
                        upfastpostion();
                        index_v_statusbar.setVisibility(View.GONE);
                        ishidetoolbar = true;
                    }
                    break;
            }
        }
    };
    /**
     * 界面列表
     */
    private Map<String, BaseFragment> fragmentlist = new HashMap<>();
    /**
     * Entries of the fast-switch panel, in order. onCreate seeds the an_sjindex home entry,
     * addFastSjIcon appends without duplicates, and delFastSjIcon removes an entry by id.
     */
    private List<FASTSJBean> fastsjlist = new ArrayList<>();

    /**
     * Id of the page that started the last scan. onActivityResult uses it to route the decoded
     * text back to that page.
     */
    private String reqobjid = "";


    @Override
    protected void
    onCreate(Bundle savedInstanceState) {
        // Order matters here. The receiver and the views must exist before any page is opened, and
        // the handler loops start last, after the first reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        checkPermissions();
        networkinit();
        // Status bar height in pixels. It sizes the strip when a merchant page asks for the status
        // area.
        toolbarheight = CjUtil.getStatusBarHeight(IndexActivity.this);
        regiserCjSysBDReceiver();//注册广播
        startCjService();
        initview();
        addlisterner();
        // phonesoftchecktime must hold a numeric millisecond timestamp for parseLong. Example: a
        // last check 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000, so both server
        // checks run.
        long synactime = Long.parseLong(AppCache.getCjMapItem("phonesoftchecktime").getVal());
        long todaytime = System.currentTimeMillis();
        if (todaytime - synactime > 24 * 60 * 60 * 1000) {
            checkuserphonesfsj();//检测版本更新
            checksystoolbar();//检测系统显示状态
        } else {
            // Within the 24-hour window, the status-bar policy is fetched only when it has never
            // been stored.
            if (AppCache.getCjMapItem("syshidetoolbar") == null) {
                checksystoolbar();//检测系统显示状态
            }
        }

        //打开初始页面
        CjMapBean sjbean = AppCache.getCjMapItem("usersjopenid");
        // ismm records that a stored usersjopenid was handed to activityopenFragment. In that case
        // the home page is not opened here.
        boolean ismm = false;
        if (sjbean != null) {
            String openid = sjbean.getVal();
            if (openid != null && !openid.isEmpty()) {
                Map<String, String> parme = new HashMap<>();
                parme.put("fromsjopenid", "cjpt");
                parme.put("fromtype", "025");
                // Opens the stored page as type "3" with a two-entry map. Because the source type
                // is "1", activityopenFragment adds postsj=cjpt to the map.
                activityopenFragment("1", "an_sjindex", "3", openid, parme, null);
                ismm = true;
            }
        }
        if (!ismm) {
            // With no source, there is no old fragment to hide and no transition animation.
            activityopenFragment(null, null, "1", "an_sjindex", null, null);
        }
        // The home entry is seeded after the first page opens, so the panel has a way back to the
        // home page.
        fastsjlist.add(new FASTSJBean("an_sjindex", "商家", ""));
        //登录进来需要下载用户通讯录
        if (getIntent().getStringExtra("fromactivity").equals("LoginActivity")) {
            //下载通讯录
            UserUtil.readtxl(IndexActivity.this);
            //取出商家总数量
            String sjtotlle = AppCache.getCjMapItem("usersjtotle").getVal();
            // usersjtotle must parse as an int. More than 300 entries means extra pages of 300 are
            // fetched.
            int sjnum = Integer.parseInt(sjtotlle);
            if (sjnum > 300) {
                int maxpage = UserUtil.getMaxPageNum(300, sjnum);
                maxpage += 1;
                // The loop runs from 2 up to getMaxPageNum inclusive, because of the +1 above;
                // page 1 is not requested here. Example: if getMaxPageNum(300, 750) returns 3,
                // pages 2 and 3 are requested.
                for (int i = 2; i < maxpage; i++) {
                    UserUtil.readuserpagesj(IndexActivity.this, "300", i + "");
                }
            }
            //修改更新时间
            AppCache.addorupdateCjMapitem(new CjMapBean("usersjloadtime", "" + System.currentTimeMillis(), "2"));
            AppCache.addorupdateCjMapitem(new CjMapBean("usertxlloadtime", "" + System.currentTimeMillis(), "2"));
            //同步证件信息列表
            UserUtil.readzjxx(IndexActivity.this);
        } else {
            // On other launches, each list is refreshed only when its stamp is older than 24
            // hours, and the stamp is renewed right after the request is issued.
            long updatetxltime = Long.parseLong(AppCache.getCjMapItem("usertxlloadtime").getVal());
            if (todaytime - updatetxltime > 24 * 60 * 60 * 1000) {
                UserUtil.readtxl(IndexActivity.this);
                AppCache.addorupdateCjMapitem(new CjMapBean("usertxlloadtime", "" + System.currentTimeMillis(), "2"));
            }
            long updatesjtime = Long.parseLong(AppCache.getCjMapItem("usersjloadtime").getVal());
            if (todaytime - updatesjtime > 24 * 60 * 60 * 1000) {
                UserUtil.readusersj(IndexActivity.this);
                AppCache.addorupdateCjMapitem(new CjMapBean("usersjloadtime", "" + System.currentTimeMillis(), "2"));
            }

        }
        //初始化用户消息
        UserUtil.readxx(IndexActivity.this);
        //初始化用户遗情列表
        UserUtil.readsjqx(IndexActivity.this);
        // The first reloads are due 30 minutes from now; the timer ticks start after 10 s and then
        // repeat every 60 s inside the handlers.
        msghandler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);//首页消息更新监听
        msghandler.sendEmptyMessageDelayed(2, 1000 * 10);
        yqhandler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);
        yqhandler.sendEmptyMessageDelayed(2, 1000 * 10);
    }

    /**
     * 初始化界面
     */
    private void initview() {
        index_ll_content = findViewById(R.id.index_ll_content);
        //fragment容器
        index_fl_content = findViewById(R.id.index_fl_content);
        index_fl_content.setActivity(this);
        //隐藏的按钮
        show_tv_opensjlist = findViewById(R.id.show_tv_opensjlist);
        //展开的界面
        index_fastll_sjlist = findViewById(R.id.index_fastll_sjlist);
        index_fastgv_sjlist = findViewById(R.id.index_fastgv_sjlist);
        index_fastll_ivclose = findViewById(R.id.index_fastll_ivclose);
        index_fast_btn_cleanall = findViewById(R.id.index_fast_btn_cleanall);
        index_v_statusbar = findViewById(R.id.index_v_statusbar);
        show_tv_opensjlist.getPaint().setFakeBoldText(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Restores the floating button from the saved point. The margin is the point minus the
        // button size, clamped to the screen. Example with width 150 and screenWidth 1080: x=600
        // gives l=450; x=1000 gives 1150 ≥ 1080, so l=930; x=100 is not greater than 150, so l=0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) show_tv_opensjlist.getLayoutParams();
        // fasticonx and fasticony must exist as integer strings. These lastX and lastY values are
        // the same fields the drag listener and the strip shifts update.
        this.lastX = Integer.parseInt(AppCache.getCjMapItem("fasticonx").getVal());
        this.lastY = Integer.parseInt(AppCache.getCjMapItem("fasticony").getVal());
        int l = 0;
        // The clamping treats params.width and params.height as pixel sizes, so the button needs
        // fixed dimensions in its layout.
        if (lastX > params.width) {
            if (lastX + params.width < screenWidth) {
                l = lastX - params.width;
            } else {
                l = screenWidth - params.width;
            }
        }
        int t = 0;
        if (lastY > params.height) {
            if (lastY + params.height < screenHeight) {
                t = lastY - params.height;
            } else {
                t = screenHeight - params.height;
            }

        }
        params.leftMargin = l;
        params.topMargin = t;
        show_tv_opensjlist.setLayoutParams(params);

    }

    /**
     * 是否拖动
     */
    private boolean isDraged = false;
    //按下x
    private int lastX = 0;
    //按下y
    private int lastY = 0;
    /**
     * 是否拖动
     */
    private boolean isDrag = false;

    /**
     * 添加监听
     */
    private void addlisterner() {
        // Lets the floating button be dragged without also firing its click. The touch handler
        // returns isDrag, so a drag is consumed and a plain tap falls through to onClick.
        show_tv_opensjlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) show_tv_opensjlist.getLayoutParams();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Every gesture starts undragged. isDraged marks that movement has been
                        // seen during this gesture.
                        isDrag = false;
                        isDraged = false;
                        //记录按下的坐标
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dx and dy only serve to detect the first nonzero move. Once a move is
                        // seen, every later move in the gesture counts as dragging.
                        int dx = (int) motionEvent.getRawX() - lastX;
                        int dy = (int) motionEvent.getRawY() - lastY;
                        if (isDraged) {
                            isDrag = true;
                        } else {
                            if (dx == 0 && dy == 0) {
                                isDraged = false;
                            } else {
                                isDraged = true;
                                isDrag = true;
                            }
                        }
                        // The button is placed from the raw finger position with the same clamp as
                        // initview, so its right and bottom edges follow the finger. Example: rawx
                        // 500 with width 150 gives leftMargin 350.
                        lastX = (int) motionEvent.getRawX();
                        lastY = (int) motionEvent.getRawY();
                        int l = 0, rawx = (int) motionEvent.getRawX();
                        if (rawx > lp.width) {
                            if (rawx + lp.width < screenWidth) {
                                l = rawx - lp.width;
                            } else {
                                l = screenWidth - lp.width;
                            }
                        }
                        int t = 0, rawy = (int) motionEvent.getRawY();
                        if (rawy > lp.height) {
                            if (rawy + lp.height < screenHeight) {
                                t = rawy - lp.height;
                            } else {
                                t = screenHeight - lp.height;
                            }
                        }
                        lp.leftMargin = l;
                        lp.topMargin = t;
                        show_tv_opensjlist.setLayoutParams(lp);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The position is saved only after a real drag, so a tap does not
                        // overwrite the stored point.
                        if (isDraged) {
                            AppCache.addorupdateCjMapitem(new CjMapBean("fasticonx", "" + lastX, "1"));
                            AppCache.addorupdateCjMapitem(new CjMapBean("fasticony", "" + lastY, "1"));
                        }
                        break;
                }
                //如果是拖拽，则消耗事件，否则正常传递即可。
                return isDrag;
            }
        });
        //按钮点击动画
        show_tv_opensjlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOpenSJList();
            }
        });
        index_fastll_ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOpenSJList();
            }
        });
        index_fast_btn_cleanall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: hide the panel, remove the other merchant pages, clear cache
                // entries of type "3" via delCjMapType with the current page id, then rebuild the
                // list. mBaseFragment must be set before this runs.
                hideOpenSJList();
                delsjfragment();
                AppCache.delCjMapType("3", mBaseFragment.getFragmentid());
                // When the current page is a merchant page, its entry is kept after the home entry
                // so the panel still lists what is on screen. Otherwise only the home entry
                // remains.
                if (mBaseFragment instanceof CJSJFragment) {
                    String cursjopenid = mBaseFragment.getFragmentid();
                    FASTSJBean syscj = null;
                    for (FASTSJBean fastsj : fastsjlist) {
                        String sjopenid = fastsj.getSjopenid();
                        if (cursjopenid.equals(sjopenid)) {
                            syscj = new FASTSJBean(fastsj.getSjopenid(), fastsj.getSjmc(), fastsj.getSjlogourl());
                            break;
                        }
                    }
                    fastsjlist.clear();
                    fastsjlist.add(new FASTSJBean("an_sjindex", "商家", ""));
                    if (syscj != null) {
                        fastsjlist.add(syscj);
                    }
                } else {
                    fastsjlist.clear();
                    fastsjlist.add(new FASTSJBean("an_sjindex", "商家", ""));
                }

            }
        });
    }

    /**
     * Removes every CJSJFragment except the current one. Each pass removes one fragment and then
     * breaks out of the loop, because removing from the map while iterating its key set would
     * break the iterator. The recursive call restarts with a fresh key set, and the recursion ends
     * when a pass finds nothing to remove.
     */
    private void delsjfragment() {
        boolean ischange = false;
        Set<String> keyset = fragmentlist.keySet();
        for (String key : keyset) {
            BaseFragment sjfagement = fragmentlist.get(key);
            if (sjfagement instanceof CJSJFragment) {
                if (sjfagement != mBaseFragment) {
                    ischange = true;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(sjfagement);
                    ft.commit();
                    // Removal uses the fragment's own id as the map key. createBaseFragment
                    // registers type "3" pages under the same id it passes as the fragmentid
                    // argument.
                    fragmentlist.remove(sjfagement.getFragmentid());
                    break;
                }
            }
        }
        if (ischange) {
            delsjfragment();
        }
    }

    /**
     * 显示商家列表
     */
    private void showOpenSJList() {
        // Slides the panel up from one panel-height below its place to its place (Y from 1.0 to
        // 0.0 of itself) over 400 ms.
        TranslateAnimation myAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        myAnimation.setDuration(400);//动画时间400ms
        index_fastll_sjlist.setVisibility(View.VISIBLE);
        // Alpha is reset because hideOpenSJList fades the panel to 0 and leaves it there.
        index_fastll_sjlist.setAlpha(1);
        index_fastll_sjlist.startAnimation(myAnimation);
        //渐变动画
        show_tv_opensjlist.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                show_tv_opensjlist.setVisibility(View.INVISIBLE);
            }
        });
        // The adapter wraps the live list, so entries added while the panel was closed show up on
        // the next open.
        FastSJListAdapter fastadapter = new FastSJListAdapter(IndexActivity.this, fastsjlist);
        index_fastgv_sjlist.setAdapter(fastadapter);
        index_fastgv_sjlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sj_bean = null;
                FASTSJBean fastsjbean = fastsjlist.get(position);
                clickFastItem(fastsjbean);
            }
        });
    }


    private void clickFastItem(FASTSJBean fastsjbean) {
        // Home opens with animation "2" and other pages with "1". Tapping the page already on
        // screen does nothing, because activityopenFragment returns when the target id equals the
        // source id.
        if (fastsjbean.getSjopenid().equals("an_sjindex")) {
            activityopenFragment(mBaseFragment.getFragmenttype(), mBaseFragment.getFragmentid(), "1", "an_sjindex", null, "2");
        } else {
            activityopenFragment(mBaseFragment.getFragmenttype(), mBaseFragment.getFragmentid(), "3", fastsjbean.getSjopenid(), null, "1");
        }
        hideOpenSJList();
    }

    /**
     * 关闭商家列表
     */
    private void hideOpenSJList() {
        // Fades the panel out and marks it INVISIBLE once the fade ends, then brings the button
        // back.
        index_fastll_sjlist.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                index_fastll_sjlist.setVisibility(View.INVISIBLE);
            }
        });
        show_tv_opensjlist.setAlpha(0);
        show_tv_opensjlist.setVisibility(View.VISIBLE);
        // setListener(null) clears the end listener set in showOpenSJList. The animator keeps its
        // listener across animations, so without this the button would turn INVISIBLE again after
        // fading in.
        show_tv_opensjlist.animate().alpha(1).setDuration(500).setListener(null);
    }

    /**
     * 退出登录
     */
    private void unlogin() {
        // Clears the login through AppCache.unlogin, opens LoginActivity and finishes this screen.
        // It is triggered by the tologinactivity broadcast.
        AppCache.unlogin(IndexActivity.this);
        startActivity(new Intent(IndexActivity.this, LoginActivity.class));
        finish();
        activityforwordleft();
    }

    /**
     * 用户主动退出登录
     */
    public void userexitlogin() {
        // Same logout sequence as unlogin, but only after the user confirms. Choosing cancel does
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
        builder.setTitle("系统提示").setMessage("是否退出登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppCache.unlogin(IndexActivity.this);
                Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                activityforwordleft();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Same logout sequence as unlogin, run without a confirmation dialog.
     */
    public void zxzh() {
        AppCache.unlogin(IndexActivity.this);
        startActivity(new Intent(IndexActivity.this, LoginActivity.class));
        finish();
        activityforwordleft();
    }

    /**
     * 注册广播
     */
    private void regiserCjSysBDReceiver() {
        // Receives the app's own com.jc.system.broadcast intents. The receiver is registered as
        // not exported, so other apps cannot deliver to it, and onDestroy unregisters it.
        cjbdreceiver = new CjSysBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.jc.system.broadcast");
        ContextCompat.registerReceiver(IndexActivity.this, cjbdreceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        cjbdreceiver.setCjSysBDExeMonitor(new CjSysBroadcastReceiver.CjSysBDExeMonitor() {
            @Override
            public void exe(Map<String, String> parammap) {
                // bdtype must be present. msgupdated, yqupdated, usersjupdated and usertxlupdated
                // become update types "1" to "4" for every page; appexesjfun runs jsfun in the
                // named merchant page if it is open; tologinactivity logs out.
                String bdtype = parammap.get("bdtype");
                //刷新消息接口
                if (bdtype.equals("msgupdated")) {
                    uplocalnum("1", new HashMap<String, String>());
                } else if (bdtype.equals("appexesjfun")) {
                    String sjopenid = parammap.get("sjopenid");
                    String jsfun = parammap.get("jsfun");
                    if (fragmentlist.containsKey(sjopenid)) {
                        BaseFragment baseFragment = fragmentlist.get(sjopenid);
                        if (baseFragment instanceof CJSJFragment) {
                            CJSJFragment cjsjFragment = (CJSJFragment) baseFragment;
                            cjsjFragment.webviewjs(jsfun);
                        }
                    }
                } else if (bdtype.equals("tologinactivity")) {
                    unlogin();
                } else if (bdtype.equals("yqupdated")) {
                    uplocalnum("2", new HashMap<String, String>());
                } else if (bdtype.equals("usersjupdated")) {
                    uplocalnum("3", new HashMap<String, String>());
                } else if (bdtype.equals("usertxlupdated")) {
                    uplocalnum("4", new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 更新界面视图
     *
     * @param updatetype
     */
    public void uplocalnum(String updatetype, Map<String, String> parammap) {
        // Type "5" (network state from onNetChange) goes only to the current page. Every other
        // type goes to every created page, hidden ones included, so they are current when shown
        // again.
        if (updatetype.equals("5")) {
            mBaseFragment.updateFragmentView(updatetype, parammap);
        } else {
            Set<Map.Entry<String, BaseFragment>> entrys = fragmentlist.entrySet();
            for (Map.Entry<String, BaseFragment> entry : entrys) {
                BaseFragment v = entry.getValue();
                v.updateFragmentView(updatetype, parammap);
            }
        }

    }

    /**
     * 同步检测手机是否需要重新更新 APP类型
     */
    private void checkuserphonesfsj() {
        // Asks the server whether this build should be updated. The check time is stamped on both
        // success and failure, so at most one attempt is made per 24 hours.
        final Map<String, String> map = new HashMap<>();
        map.put("optid", "CHECKUSERPHONEISSJ");
        map.put("sjlx", "1");
        map.put("sdk", Build.VERSION.SDK + "");
        map.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
        map.put("softversion", AppCache.getCjMapItem("cjsoftversion").getVal());
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", System.currentTimeMillis() + "", "1"));
                Map<String, String> resultmap = CjUtil.toObject(response, Map.class);
                String MSGCODE = resultmap.get("MSGCODE");
                // MSGCODE "1" with VFLAG "0" means an update is available. APPSJLX "1" downloads
                // at once, "2" asks the user first, and any other value does nothing.
                if (MSGCODE.equals("1")) {
                    String VFLAG = resultmap.get("VFLAG");
                    if (VFLAG.equals("0")) {
                        //说明可以下载，是否强制下载
                        String APPSJLX = resultmap.get("APPSJLX");
                        // SJURL is stored before either branch, because downapk reads it.
                        SJURL = resultmap.get("SJURL");
                        if (APPSJLX.equals("1")) {
                            downapp();
                        } else if (APPSJLX.equals("2")) {
                            suggestdownapp();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", System.currentTimeMillis() + "", "1"));
            }
        });
    }

    //建议更新
    private void suggestdownapp() {
        // Offers the update. Only a positive button is set, so dismissing the dialog simply skips
        // the update.
        AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
        builder.setTitle("系统提示").setMessage("有新版本已上线,是否更新?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downapp();
            }
        });
        builder.show();
    }

    /**
     * 下载APP更新
     */
    private void downapp() {
        downapk();
    }

    /**
     * Update URL from the latest version check. downapk appends the query to it.
     */
    private static String SJURL;

    private void downapk() {
        // The progress dialog is built once and reused on later downloads. It starts indeterminate
        // until the first progress value arrives.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(IndexActivity.this);
            progressDialog.setMessage("更新下载中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }
        // Example: with SDK 33 the request URL becomes SJURL + "?sjlx=1&sdknum=33".
        onUpdateClick(SJURL + "?sjlx=1" + "&sdknum=" + Build.VERSION.SDK);
    }


    /**
     * 安卓下载类
     */
    private ProgressDialog progressDialog;

    /**
     * Folder under the public Downloads directory. The download is written there as newcjapp.apk,
     * and installAPK receives the same path.
     */
    private String downfilepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "/cjupdate";


    /**
     * 下载文件
     */
    private void onUpdateClick(String url) {
        // Creates the folder if needed before the task opens the output file, then keeps the task
        // in downloadTask so the cancel listener and onDestroy can cancel it.
        File filePath = new File(downfilepath);//下载路径

        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        downloadTask = new DownloadTask(IndexActivity.this);
        downloadTask.execute(new String[]{url});

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

    }

    /**
     * AsyncTask that fetches the update. onPreExecute takes a partial wake lock and shows the
     * dialog. doInBackground streams the body to the file, returning null on success or an error
     * text. onPostExecute installs only when the result is null. onCancelled releases the lock,
     * because onPostExecute is not called after a cancel.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. Every path out of
            // the task releases it, through onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 returns a message, which onPostExecute reports as a
                // failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the length is unknown. Progress is then never
                // published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(downfilepath + File.separator + "newcjapp.apk");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // The cancel flag is checked once per 4096-byte chunk, so cancelling stops
                    // within one read.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow for large files. Example:
                    // 1,250,000 of 5,000,000 bytes gives 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes the result text, which onPostExecute reports as a failure.
                return e.toString();
            } finally {
                // Streams and the connection are closed on every path, including the early
                // returns.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress update switches the dialog to a determinate bar from 0 to 100.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock taken in onPreExecute.
            mWakeLock.release();
            progressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "下载文件失败", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "下载文件成功", Toast.LENGTH_SHORT).show();
                //安装新版本,打开安装界面
                installAPK(context, downfilepath + File.separator + "newcjapp.apk");
            }

        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }
    }

    /**
     * Current update download. It is kept so the dialog's cancel listener and onDestroy can cancel
     * it.
     */
    private DownloadTask downloadTask;

    /**
     * 安装app
     *
     * @param context
     * @param downfilepath
     */
    private void installAPK(Context context, String downfilepath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(IndexActivity.this, "com.jc.activity.fileprovider", new File(downfilepath));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Before Android 7 the installer receives the plain file URI.
            intent.setDataAndType(Uri.fromFile(new File(downfilepath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sends brand, OS version and model. The server's SYSVAL is stored as syshidetoolbar, which
     * activityopenFragment and setcolor read; a missing value counts as "1".
     */
    private void checksystoolbar() {
        Map<String, String> map = new HashMap<>();
        map.put("optid", "CHECKSYSTOOLBAR");
        map.put("phonecj", Build.BRAND);
        map.put("phonebb", Build.VERSION.RELEASE);
        map.put("sdkbb", Build.VERSION.SDK + "");
        map.put("phonexh", Build.MODEL);
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map<String, String> resultmap = CjUtil.toObject(response, Map.class);
                String MSGCODE = resultmap.get("MSGCODE");
                if (MSGCODE.equals("1")) {
                    String SYSVAL = resultmap.get("SYSVAL");
                    // Only a successful answer is stored. After a failure the key stays missing,
                    // and onCreate asks again on the next launch.
                    AppCache.addorupdateCjMapitem(new CjMapBean("syshidetoolbar", SYSVAL, "1"));
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
            }
        });
    }

    /***
     * 开启后台服务
     */
    private void startCjService() {
        // The class name string must match WebSocketService, or a second start is issued.
        // onDestroy stops the service with the same check.
        boolean ismyservice = CjUtil.isServiceExisted(IndexActivity.this, "com.jc.websocket.service.WebSocketService");
        if (!ismyservice) {
            Intent intent = new Intent(IndexActivity.this, WebSocketService.class);
            startService(intent);
        }
    }

    /**
     * Callback object handed to every page through setAf. Pages use it to open other pages and to
     * add or remove their own fast-panel entries.
     */
    private IFACall facall = new IFACall() {

        @Override
        public void openFragment(String fromopentype, String fromid, String opentype, String targetid, Map<String, String> parammap, String anim) {
            activityopenFragment(fromopentype, fromid, opentype, targetid, parammap, anim);
        }

        @Override
        public void addFastSjIcon(String sjopenid, String sjmc, String sjlogourl) {
            // Entries are unique by sjopenid, so repeated visits to the same page add nothing.
            boolean ishavesj = false;
            for (FASTSJBean onefastsj : fastsjlist) {
                String onesjopenid = onefastsj.getSjopenid();
                if (sjopenid.equals(onesjopenid)) {
                    ishavesj = true;
                    break;
                }
            }
            if (!ishavesj) {
                fastsjlist.add(new FASTSJBean(sjopenid, sjmc, sjlogourl));
                //更新商家访问时间
                SJBean sjbean = AppCache.getsjbean(sjopenid);
                // The visit time is recorded only for a cached merchant whose gzzt is "1".
                if (sjbean != null && "1".equals(sjbean.getGzzt())) {
                    IndexUtil.setVisttime(IndexActivity.this, sjopenid);
                }
            }
        }

        @Override
        public void delFastSjIcon(String sjopenid) {
            // The loop breaks right after remove, so the list is never changed while the loop goes
            // on iterating it.
            for (FASTSJBean onefastsj : fastsjlist) {
                String onesjopenid = onefastsj.getSjopenid();
                if (onesjopenid.equals(sjopenid)) {
                    fastsjlist.remove(onefastsj);
                    break;
                }
            }
            // The page on screen keeps its fragment and map entry, and only its panel entry is
            // removed; other pages are removed from the container and from the map.
            BaseFragment onefragment = fragmentlist.get(sjopenid);
            if (onefragment != mBaseFragment) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(onefragment);
                transaction.commit();
                fragmentlist.remove(sjopenid);
            }
            // The cache item stored under this id is dropped as well.
            AppCache.delCjMapItem(sjopenid);
        }
    };
    /**
     * Page currently on screen. It is set by activityopenFragment, and scans, file chooser
     * results, key handling and the clean-all button all act on it.
     */
    private BaseFragment mBaseFragment;

    /**
     * 是否已经打开页面
     *
     * @param targetopenid
     * @return
     */
    public boolean isopenfragment(String targetopenid) {
        // True once a page with this id has been created, whether it is shown or hidden.
        return fragmentlist.containsKey(targetopenid);
    }

    /**
     * 打开Fragment
     *
     * @param openttype
     * @param parammap
     */
    public void activityopenFragment(String fromopentype, String fromid, String openttype, String targetid, Map<String, String> parammap, String anim) {
        // Opening the page that is already the source is a no-op.
        if (targetid.equals(fromid)) {
            return;
        }
        //需要网络的打开类型
        if (openttype.equals("3") || openttype.equals("22") || openttype.equals("21")) {
            // Types "3", "21" and "22" need the network. NETWORK_STATUS "1" is the state in which
            // the toast asks the user to set up the network.
            if (AppCache.NETWORK_STATUS.equals("1")) {
                Toast.makeText(IndexActivity.this, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //添加权限判断
        if (fromopentype != null && fromid != null) {
            // From a type "3" page, only type "3", "21" or "22" pages or the ids an_msglistindex,
            // an_sjindex and an_sjqxdetail may open. From a type "21" page, only type "3" or
            // an_sjindex may open. Example: a type "3" page asking for an_myindex as type "1" is
            // refused.
            if (fromopentype.equals("3")) {
                if (!openttype.equals("3") && !targetid.equals("an_msglistindex") && !openttype.equals("22") && !openttype.equals("21") && !targetid.equals("an_sjindex") && !targetid.equals("an_sjqxdetail")) {
                    Toast.makeText(IndexActivity.this, "打开非商家应用权限不足", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (fromopentype.equals("21")) {
                if (!openttype.equals("3") && !targetid.equals("an_sjindex")) {
                    Toast.makeText(IndexActivity.this, "打开非商家应用权限不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
        // The old page is hidden only if its id is registered. Otherwise the new page is laid over
        // whatever is showing.
        BaseFragment oldfragment = null;
        if (fromid != null) {
            if (fragmentlist.containsKey(fromid)) {
                oldfragment = fragmentlist.get(fromid);
            }
        }

        BaseFragment newfragment;
        // Existing pages are reused with their state. A null from createBaseFragment means an
        // unknown type or id.
        if (fragmentlist.containsKey(targetid)) {
            newfragment = fragmentlist.get(targetid);
        } else {
            newfragment = createBaseFragment(fromopentype, fromid, openttype, targetid);
            if (newfragment == null) {
                Toast.makeText(IndexActivity.this, "系统不支持的类型页面", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A non-empty map gets postsj: "cjpt" when the source type is "1", or the source id
        // otherwise. Callers passing a non-empty map must therefore pass fromopentype. A null or
        // empty map leaves the page's parameters untouched.
        boolean ishavemap = false;
        if (parammap != null) {
            if (parammap.size() > 0) {
                ishavemap = true;
                if (fromopentype.equals("1")) {
                    parammap.put("postsj", "cjpt");
                } else {
                    parammap.put("postsj", fromid);
                }
                newfragment.setparammap(parammap);
            }
        }
        if (newfragment != null) {
            // The current page is switched before the transaction commits, so callbacks that read
            // mBaseFragment already see the new page.
            mBaseFragment = newfragment;
            //记录来源页面
            if (fromid != null) {
                newfragment.setFromFragmentid(fromopentype, fromid);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (oldfragment != null) {
                // An animation plays only with an old page, a given anim code, and neither side of
                // type "3". "2" slides right, "1" slides left.
                boolean isanim = isfragmentanim(fromopentype, openttype);
                if (anim != null && isanim) {
                    if (anim.equals("2")) {//向右滑动
                        fragmentforwordright(transaction);
                    } else if (anim.equals("1")) {//向左滑动
                        fragmentforwordleft(transaction);
                    }
                }
                // Pages are hidden rather than removed, so hidden pages keep their state for later
                // reuse.
                transaction.hide(oldfragment);
            }
            // A first open adds the page to the container. A reused page is shown and then either
            // reloaded with new parameters or refreshed.
            if (!newfragment.isAdded()) {
                if (newfragment != null) {
                    transaction.add(R.id.index_fl_content, newfragment).commit();
                }

            } else {
                if (newfragment != null) {
                    transaction.show(newfragment).commit();
                    //刷新页面
                    if (ishavemap) {
                        newfragment.reloadpage();
                    } else {
                        newfragment.refresh();
                    }

                }
            }
            // Every page switch locks the screen back to portrait.
            indexDefaultfoward();
            // A missing syshidetoolbar counts as "1". Mode "1" drives strip visibility; any other
            // value only recolours the strip and the content background.
            CjMapBean csysmap = AppCache.getCjMapItem("syshidetoolbar");
            String showstatus = "1";
            if (csysmap != null) {
                showstatus = csysmap.getVal();
            }
            if ("1".equals(showstatus)) {
                if (newfragment != null) {
                    // Entering a merchant page in mode "1" calls conTrolStatus with false; leaving
                    // one for another kind of page calls it with true. Switches between two
                    // non-merchant pages change nothing here.
                    if (newfragment instanceof CJSJFragment) {
                        CjUtil.conTrolStatus(IndexActivity.this, false);
                        CJSJFragment cjsjFragment = (CJSJFragment) newfragment;
                        // A merchant page that wants the status area shows the strip. The hide
                        // shift is undone, e.g. 872 - 72 = 800, and the strip is sized to full
                        // width by status height plus 1 dp, in the page's getSjbg colour.
                        if (cjsjFragment.isIsshowstatu()) {
                            if (ishidetoolbar) {//展示状态条
                                index_v_statusbar.setVisibility(View.VISIBLE);
                                ishidetoolbar = false;
                                if (toolbarh == 0) {
                                    toolbarh = index_v_statusbar.getHeight();
                                }
                                int toolbary = lastY - toolbarh;
                                AppCache.addorupdateCjMapitem(new CjMapBean("fasticony", "" + toolbary, "1"));
                                upfastpostion();
                            }
                            CjUtil.setViewLayoutParams(index_v_statusbar, getWindowManager().getDefaultDisplay().getWidth(), toolbarheight + DensityUtils.dip2px(IndexActivity.this, 1), cjsjFragment.getSjbg());
                        } else {
                            // A merchant page that does not want the status area hides the strip
                            // and shifts the saved y down by its height, matching toolbarhandler
                            // case 2.
                            if (!ishidetoolbar) {
                                if (toolbarh == 0) {
                                    toolbarh = index_v_statusbar.getHeight();
                                }
                                int toolbary = lastY + toolbarh;
                                AppCache.addorupdateCjMapitem(new CjMapBean("fasticony", "" + toolbary, "1"));
                                upfastpostion();
                                index_v_statusbar.setVisibility(View.GONE);
                                ishidetoolbar = true;
                            }
                        }
                    } else {
                        if (oldfragment != null) {
                            if (oldfragment instanceof CJSJFragment) {
                                CjUtil.conTrolStatus(IndexActivity.this, true);
                                // Going back to a built-in page shrinks the strip to 1 dp in the
                                // default colour #ff0099cc and shows it again if it was hidden.
                                CjUtil.setViewLayoutParams(index_v_statusbar, getWindowManager().getDefaultDisplay().getWidth(), DensityUtils.dip2px(IndexActivity.this, 1), "#ff0099cc");
                                if (ishidetoolbar) {
                                    index_v_statusbar.setVisibility(View.VISIBLE);
                                    ishidetoolbar = false;
                                    if (toolbarh == 0) {
                                        toolbarh = index_v_statusbar.getHeight();
                                    }
                                    int toolbary = lastY - toolbarh;
                                    AppCache.addorupdateCjMapitem(new CjMapBean("fasticony", "" + toolbary, "1"));
                                    upfastpostion();
                                }
                            }
                        }
                    }
                }
            } else {//颜色还原
                // Outside mode "1", strip and content take the merchant page's colour, or the
                // default colour for built-in pages.
                if (newfragment != null) {
                    if (newfragment instanceof CJSJFragment) {
                        CJSJFragment cjsjFragment = (CJSJFragment) newfragment;
                        index_v_statusbar.setBackgroundColor(Color.parseColor(cjsjFragment.getSjbg()));
                        index_ll_content.setBackgroundColor(Color.parseColor(cjsjFragment.getSjbg()));
                    } else {
                        index_v_statusbar.setBackgroundColor(Color.parseColor("#ff0099cc"));
                        index_ll_content.setBackgroundColor(Color.parseColor("#ff0099cc"));
                    }

                }
            }

        } else {
            Toast.makeText(IndexActivity.this, "未找到[" + targetid + "]的页面", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void setcolor(String csfcolorbg) {
        // Lets a page recolour strip and content, but only in mode "2"; other modes ignore the
        // call.
        CjMapBean csysmap = AppCache.getCjMapItem("syshidetoolbar");
        String showstatus = "1";
        if (csysmap != null) {
            showstatus = csysmap.getVal();
        }
        if ("2".equals(showstatus)) {
            index_v_statusbar.setBackgroundColor(Color.parseColor(csfcolorbg));
            index_ll_content.setBackgroundColor(Color.parseColor(csfcolorbg));
        }
    }

    /**
     * 根据开启类型创建不同界面
     *
     * @param fromopentype
     * @param targetopentype
     * @return
     */
    private synchronized BaseFragment createBaseFragment(String fromopentype, String fromopenid, String targetopentype, String targetopenid) {
        // Reuses a registered page if one exists. Otherwise it builds one from the type and id,
        // registers it under targetopenid, and hands it facall.
        if (fragmentlist.containsKey(targetopenid)) {
            return fragmentlist.get(targetopenid);
        } else {
            BaseFragment baseFragment = null;
            // Type "1" covers only the fixed ids listed below. Any other id leaves baseFragment
            // null, and the caller shows "unsupported page type".
            if (targetopentype.equals("1")) {//自建应用
                if (targetopenid.equals("an_sjindex")) {
                    baseFragment = new SJIndex();
                } else if (targetopenid.equals("an_sjqxdetail")) {//遗情
                    baseFragment = new SJQXDetail();
                } else if (targetopenid.equals("an_yqreinfolist")) {//遗情详情记录反馈
                    baseFragment = new YQQRInfoList();
                } else if (targetopenid.equals("an_usersjqxlist")) {//用户遗情列表
                    baseFragment = new UserSJQXList();
                } else if (targetopenid.equals("sjcx")) {//商家查询
                    baseFragment = new SJCX();
                } else if (targetopenid.equals("an_msglistindex")) {//消息列表
                    baseFragment = new MSGIndex();
                } else if (targetopenid.equals("an_txllistindex")) {//通讯录列表
                    baseFragment = new TXLIndex();
                } else if (targetopenid.equals("an_uploadtxl")) {//上传通讯录
                    baseFragment = new UPLoadTXL();
                } else if (targetopenid.equals("an_downloadtxl")) {//下载通讯录
                    baseFragment = new DownLoadTXL();
                } else if (targetopenid.equals("an_myindex")) {//我的记录界面
                    baseFragment = new MyIndex();
                } else if (targetopenid.equals("an_usersetinitdtkl")) {//初始登陆口令
                    baseFragment = new INITDTKL();
                } else if (targetopenid.equals("an_usersetupdatedtkl01")) {//校验电话号码
                    baseFragment = new UPDATEDTKL01();
                } else if (targetopenid.equals("an_usersetupdatedtkl02")) {//输入验证码
                    baseFragment = new UPDATEDTKL02();
                } else if (targetopenid.equals("an_usersetupdatedtkl03")) {//修改登录口令
                    baseFragment = new UPDATEDTKL03();
                } else if (targetopenid.equals("an_userewm")) {//用户二维码
                    baseFragment = new EWM();
                } else if (targetopenid.equals("an_usersetmainyy")) {//语言选项
                    baseFragment = new MAINYY();
                } else if (targetopenid.equals("an_usersblist")) {//手表手环
                    baseFragment = new SBLIST();
                } else if (targetopenid.equals("an_userzjlist")) {//证件列表
                    baseFragment = new ZJLIST();
                } else if (targetopenid.equals("an_zxzh")) {//注销账号
                    baseFragment = new ZXZH();
                }
            } else if (targetopentype.equals("21")) {
                // Types "21", "22" and "3" each get a generic fragment. Its id travels in the
                // arguments under fragmentid, and type "3" also carries the source id as
                // fromfragmentid.
                Bundle sjopen = new Bundle();
                sjopen.putString("fragmentid", targetopenid);
                baseFragment = new CJNavSJYYFragment();
                baseFragment.setArguments(sjopen);
            } else if (targetopentype.equals("22")) {
                Bundle sjopen = new Bundle();
                sjopen.putString("fragmentid", targetopenid);
                baseFragment = new CJNavSJVIEWFragment();
                baseFragment.setArguments(sjopen);
            } else if (targetopentype.equals("3")) {
                Bundle sjopen = new Bundle();
                sjopen.putString("fragmentid", targetopenid);
                sjopen.putString("fromfragmentid", fromopenid);
                baseFragment = new CJSJFragment();
                baseFragment.setArguments(sjopen);
            }
            // Only pages that were actually built are registered, so an unknown id can be retried
            // later without a stale map entry.
            if (baseFragment != null) {
                baseFragment.setAf(facall);
                fragmentlist.put(targetopenid, baseFragment);
            }
            return baseFragment;
        }

    }


    /**
     * 设置工具条背景色
     */
    public void setsjbg(String sjbg) {
        // A null colour is ignored. Two calls within the 50 ms delay both apply the later colour,
        // because the handler reads the field when it runs.
        if (sjbg != null) {
            toolbarcolor = sjbg;
            toolbarhandler.sendEmptyMessageDelayed(1, 50);
        }

    }

    /**
     * Status bar height in pixels from CjUtil, set in onCreate and used to size the strip for
     * merchant pages.
     */
    private int toolbarheight;

    /**
     * 隐藏商家工具条
     */
    public void hidesjtoolbar() {
        // Hides the strip after a 50 ms delay via toolbarhandler case 2, which also shifts the
        // saved button y.
        toolbarhandler.sendEmptyMessageDelayed(2, 50);
    }

    /**
     * 根据保存的坐标更新悬浮按钮位置
     */
    private void upfastpostion() {
        // Reloads both coordinates from the cache into lastX and lastY and places the button with
        // the same clamp as initview, so later strip shifts start from the stored point.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) show_tv_opensjlist.getLayoutParams();
        this.lastX = Integer.parseInt(AppCache.getCjMapItem("fasticonx").getVal());
        this.lastY = Integer.parseInt(AppCache.getCjMapItem("fasticony").getVal());
        int l = 0;
        if (lastX > params.width) {
            if (lastX + params.width < screenWidth) {
                l = lastX - params.width;
            } else {
                l = screenWidth - params.width;
            }
        }
        int t = 0;
        if (lastY > params.height) {
            if (lastY + params.height < screenHeight) {
                t = lastY - params.height;
            } else {
                t = screenHeight - params.height;
            }
        }
        params.leftMargin = l;
        params.topMargin = t;
        show_tv_opensjlist.setLayoutParams(params);
    }

    /**
     * No transition animation when either side is type "3". A null type counts as not "3".
     */
    private boolean isfragmentanim(String fromopentype, String openttype) {
        if (fromopentype != null) {
            if (fromopentype.equals("3")) {
                return false;
            }
        }
        if (openttype != null) {
            if (openttype.equals("3")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 开始扫码
     *
     * @param fragmentid
     */
    public void startEWMScan(String fragmentid, String tbmc) {
        // The arguments are passed on in swapped order: title first, page id second.
        startScan(tbmc, fragmentid);
    }

    /**
     * 扫一扫
     */
    private void startScan(String title, String fragmentid) {
        // Title and requester are saved before any permission prompt. onRequestPermissionsResult
        // reuses scan_title to open the scanner, and onActivityResult routes the result through
        // reqobjid.
        String[] perms = {Manifest.permission.CAMERA};
        scan_title = title;
        reqobjid = fragmentid;
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要摄像头权限", CAMERA_PERMISSION_CODE, perms);
        } else {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.scan_ewm_in, R.anim.scan_ewm_out);
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra(KEY_TITLE, title);
            reqobjid = fragmentid;
            ActivityCompat.startActivityForResult(this, intent, REQUEST_CODE_SCAN, activityOptions.toBundle());
        }
    }

    /**
     * 打开商家页面
     *
     * @param sjopenid
     * @param sjgn
     */
    public void SCANOpenSJView(String sjopenid, Map<String, String> sjgn) {
        // Opens a type "3" page from the current page with the left slide. A non-empty sjgn gets
        // postsj added before it reaches the page.
        activityopenFragment(mBaseFragment.getFragmenttype(), mBaseFragment.getFragmentid(), "3", sjopenid, sjgn, "1");
    }

    /**
     * 修改头像
     */
    public void updatelogo() {
        // First step of the avatar chain: pick an image (PHOTO_COMPILE), crop it in startPhotoZoom
        // (PHOTO_RESOULT), then upload in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_COMPILE);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square crop of 65 dp per side, converted to pixels
        // by DensityUtils.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DensityUtils.dip2px(IndexActivity.this, 65.0f));
        intent.putExtra("outputY", DensityUtils.dip2px(IndexActivity.this, 65.0f));
        // return-data puts the cropped bitmap into the result extras under "data", which
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESOULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are handled first, then file chooser callbacks, then the avatar steps. A
        // cancelled result returns before the avatar steps.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_SCAN) {
                    String ewmresult = data.getStringExtra("SCAN_RESULT");
                    //网络不支持给出提示
                    if (AppCache.NETWORK_STATUS.equals("1")) {
                        // Offline scan results are dropped with a toast. This return also skips
                        // the file and avatar handling below.
                        Toast.makeText(IndexActivity.this, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A scan from the home page must parse into a non-empty map through
                    // getScanMap. IndexUtil.parseScan then decides what to open.
                    if (reqobjid.equals("an_sjindex")) {
                        //二维码解析结果
                        Map<String, String> ewmparame = CjUtil.getScanMap(ewmresult);
                        if (ewmparame.size() == 0) {
                            Toast.makeText(IndexActivity.this, "不符合本平台主页面二维码规范，请核实！", Toast.LENGTH_SHORT).show();
                            return;
                        } else {//合乎规范直接打开商家界面
                            //根据选项打开不同的界面类型
                            IndexUtil.parseScan(IndexActivity.this, ewmparame);
                        }
                    } else {
                        // Scans for any other page are delivered only if that page is still
                        // registered; otherwise the result is dropped.
                        if (fragmentlist.containsKey(reqobjid)) {
                            BaseFragment baseFragment = fragmentlist.get(reqobjid);
                            //扫码内容转义为JS字符串，避免拼接成脚本
                            String jsarg = JSONObject.quote(ewmresult);
                            // Example: a scanned text ab"c becomes the literal "ab\"c", so the
                            // page runs scanresult("ab\"c").
                            if (baseFragment instanceof CJSJFragment) {
                                CJSJFragment cjsjFragment = (CJSJFragment) baseFragment;
                                cjsjFragment.webviewjs("scanresult(" + jsarg + ")");
                            } else if (baseFragment instanceof CJNavSJVIEWFragment) {
                                CJNavSJVIEWFragment cjnsjFragment = (CJNavSJVIEWFragment) baseFragment;
                                cjnsjFragment.webviewjs("scanresult(" + jsarg + ")");
                            } else if (baseFragment instanceof CJNavSJYYFragment) {
                                CJNavSJYYFragment cjysjFragment = (CJNavSJYYFragment) baseFragment;
                                cjysjFragment.webviewjs("scanresult(" + jsarg + ")");
                            }
                        }
                    }

                }
            }
        }
        //文件选择上传回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//安卓5.0及以上
            // The WebView callback is answered even when the chooser was cancelled, in which case
            // parseResult yields null. Each callback is cleared after use so the next chooser
            // request starts fresh.
            if (requestCode == REQUEST_SELECT_FILE) {
                if (mBaseFragment instanceof CJSJFragment) {
                    CJSJFragment cjsjFragment = (CJSJFragment) mBaseFragment;
                    if (cjsjFragment.getUploadMessage() == null) {
                        return;
                    }
                    // Only the current page is answered, so the page that opened the chooser must
                    // still be on screen.
                    cjsjFragment.getUploadMessage().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    cjsjFragment.setUploadMessage(null);
                } else if (mBaseFragment instanceof CJNavSJYYFragment) {
                    CJNavSJYYFragment cjysjFragment = (CJNavSJYYFragment) mBaseFragment;
                    if (cjysjFragment.getUploadMessage() == null) {
                        return;
                    }
                    cjysjFragment.getUploadMessage().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    cjysjFragment.setUploadMessage(null);
                } else if (mBaseFragment instanceof CJNavSJVIEWFragment) {
                    CJNavSJVIEWFragment cjnsjFragment = (CJNavSJVIEWFragment) mBaseFragment;
                    if (cjnsjFragment.getUploadMessage() == null) {
                        return;
                    }
                    cjnsjFragment.getUploadMessage().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    cjnsjFragment.setUploadMessage(null);
                }
            }
        } else {
            // Before Android 5.0, only merchant pages use the single-Uri callback. A cancel or a
            // missing data intent delivers null.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mBaseFragment instanceof CJSJFragment) {
                    CJSJFragment cjsjFragment = (CJSJFragment) mBaseFragment;
                    if (cjsjFragment.getmUploadMessage() == null) {
                        return;
                    }
                    Uri result = null;
                    if (data != null && resultCode == RESULT_OK) {
                        result = data.getData();
                    }
                    cjsjFragment.getmUploadMessage().onReceiveValue(result);
                    cjsjFragment.setmUploadMessage(null);
                }
            }
        }

        // Cancelled pick or crop results stop here, before the avatar steps read data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // A picked image goes straight on to cropping.
        if (requestCode == PHOTO_COMPILE) {
            startPhotoZoom(data.getData());
        }
        if (requestCode == PHOTO_RESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // 远程更新头像
                Bitmap bitmap = extras.getParcelable("data");
                // The bitmap is turned into bytes and then into a string by CjUtil, and sent under
                // filebytestr together with the session map.
                byte[] filebyte = CjUtil.getBitmapByte(bitmap);
                String filestr = CjUtil.getBytestr(filebyte);
                if (AppCache.NETWORK_STATUS.equals("1")) {
                    Toast.makeText(IndexActivity.this, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> postmap = AppCache.getSessionMap();
                postmap.put("filebytestr", filestr);
                OkhttpUtil.okHttpPost(AppCache.APPQD_FILE_URL, postmap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onResponse(String response) {
                        Map<String, String> backmap = CjUtil.toObject(response, Map.class);
                        // Success is indicated by NEWFILELOGOURL. The new URL is stored as
                        // logourl, the current page is refreshed, and AppCache.upCSFLogo receives
                        // it.
                        if (backmap.containsKey("NEWFILELOGOURL")) {
                            String filelogo = backmap.get("NEWFILELOGOURL");
                            AppCache.addorupdateCjMapitem(new CjMapBean("logourl", filelogo, "2"));
                            if (mBaseFragment != null) {
                                mBaseFragment.refresh();
                            }
                            AppCache.upCSFLogo(filelogo);
                            Toast.makeText(IndexActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(IndexActivity.this, "头像修改失败，服务错误！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(IndexActivity.this, "头像修改失败，请稍后在试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * 按键监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the panel is open, any key closes the panel and is consumed.
        boolean istoolbarbtnopen = show_tv_opensjlist.getVisibility() == View.INVISIBLE ? true : false;
        if (istoolbarbtnopen) {
            hideOpenSJList();
            return true;
        }
        // The current page may consume the key, e.g. for navigation inside its own content.
        if (mBaseFragment != null) {
            boolean ishavecontrlkeyback = mBaseFragment.keyback(keyCode, event);
            if (ishavecontrlkeyback) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms send the task to the background instead of
            // finishing. Example: a press at 10,000 ms shows the toast; a press at 11,500 ms
            // (1,500 ms later) moves the task back; a press at 12,500 ms would show the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(IndexActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(false);//返回桌面隐藏应用
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast. 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onStart() {
        super.onStart();
        indexDefaultfoward();
    }

    /**
     * Locks the screen to portrait. Called from onStart and after every page switch.
     */
    public void indexDefaultfoward() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver, cancels a running download and stops location updates, so none of
        // them outlive the activity.
        if (cjbdreceiver != null) {
            unregisterReceiver(cjbdreceiver);
            cjbdreceiver = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(mListener);
        }
        // The background service is stopped only if it is running, using the same class-name check
        // as startCjService.
        boolean ismyservice = CjUtil.isServiceExisted(IndexActivity.this, "com.jc.websocket.service.WebSocketService");
        if (ismyservice) {
            Intent websocketservice = new Intent(IndexActivity.this, WebSocketService.class);
            stopService(websocketservice);
        }
        // Pending refresh loops are removed before the handlers are dropped, so no delayed message
        // runs after destroy.
        msghandler.removeCallbacksAndMessages(null);
        msghandler = null;
        yqhandler.removeCallbacksAndMessages(null);
        yqhandler = null;
    }

    /**
     * 文件选择(安卓5.0以下)
     */
    @Override
    public void openfile01() {
        // Opens an openable-content chooser for older Android. The result returns under
        // FILECHOOSER_RESULTCODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * app文件上传
     *
     * @param fileChooserParams
     */
    @Override
    public boolean openfile02(WebChromeClient.FileChooserParams fileChooserParams) {
        // Starts the chooser that the WebView describes, for whichever web-style page is current.
        // It returns false only when no app can handle the intent, after clearing that page's
        // callback.
        if (mBaseFragment instanceof CJSJFragment) {
            CJSJFragment cjsjFragment = (CJSJFragment) mBaseFragment;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                cjsjFragment.setUploadMessage(null);
                Toast.makeText(this, "打开文件失败", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (mBaseFragment instanceof CJNavSJYYFragment) {
            CJNavSJYYFragment cjysjFragment = (CJNavSJYYFragment) mBaseFragment;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                cjysjFragment.setUploadMessage(null);
                Toast.makeText(this, "打开文件失败", Toast.LENGTH_LONG).show();
                return false;
            }


        } else if (mBaseFragment instanceof CJNavSJVIEWFragment) {
            CJNavSJVIEWFragment cjnsjFragment = (CJNavSJVIEWFragment) mBaseFragment;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                cjnsjFragment.setUploadMessage(null);
                Toast.makeText(this, "打开文件失败", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Resume counter that spaces out the list reloads done in onResume.
     */
    private int loadnum = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes while offline neither count nor reload.
        if (AppCache.NETWORK_STATUS.equals("1")) {
            return;
        }
        // Starting at 1, the sixth online resume reloads and resets the counter to 0. After that,
        // a reload happens on every seventh online resume.
        if (loadnum < 6) {
            loadnum++;
        } else {
            loadnum = 0;
            UserUtil.readxx(IndexActivity.this);
            UserUtil.readsjqx(IndexActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onNetChange(String netstate) {
        super.onNetChange(netstate);
        // The new network state goes to the current page as update type "5".
        Map<String, String> parammap = new HashMap<>();
        parammap.put("network", netstate);
        uplocalnum("5", parammap);
    }

    @Override
    public boolean exeFrameLayout() {
        // While the panel is open (button INVISIBLE) this returns true; otherwise the base class
        // decides.
        if (show_tv_opensjlist.getVisibility() == View.INVISIBLE) {
            return true;
        }
        return super.exeFrameLayout();
    }

    /**
     * 校验会话是否有效
     */
    @Override
    protected void checksession() {
        // Requires the sessionid, userid, sessionyzm, loginbh and uninphone cache items to exist,
        // since their values are read directly.
        CjMapBean sessionidbean = AppCache.getCjMapItem("sessionid");
        CjMapBean useridbean = AppCache.getCjMapItem("userid");
        CjMapBean sessionyzmbean = AppCache.getCjMapItem("sessionyzm");
        CjMapBean loginbhbean = AppCache.getCjMapItem("loginbh");
        Map<String, String> map = new HashMap<>();
        map.put("optid", "SESSIONISLIVE");
        map.put("sessionid", sessionidbean.getVal());
        map.put("sessiontype", "3");
        map.put("userid", useridbean.getVal());
        map.put("sbbsf", AppCache.getCjMapItem("uninphone").getVal());
        map.put("sessionyzm", sessionyzmbean.getVal());
        map.put("loginbh", loginbhbean.getVal());
        // MSGCODE "1" with VFLAG "1" means the session has ended, so the user is logged out. VFLAG
        // "2" renews the session id and its yzm in the cache.
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map resultmap = CjUtil.toObject(response, Map.class);
                if (((String) resultmap.get("MSGCODE")).equals("1")) {
                    String VFLAG = (String) resultmap.get("VFLAG");
                    if (VFLAG.equals("1")) {
                        //会话失效，重新登录
                        AppCache.unlogin(IndexActivity.this);
                        Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        activityforwordleft();
                    } else if (VFLAG.equals("2")) {
                        //更新会话信息
                        Map sessionmap = (Map) resultmap.get("SESSIONMAP");
                        // The renewed values come from the nested SESSIONMAP object in the
                        // response.
                        String SESSIONID = (String) sessionmap.get("SESSIONID");
                        String SESSIONYZM = (String) sessionmap.get("SESSIONYZM");
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionid", SESSIONID, "2"));
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm", SESSIONYZM, "2"));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                //15秒后重试
                new Handler().postDelayed(new Runnable() {
                    // After a failure the check is retried every 15 s until it succeeds or the
                    // activity is destroyed.
                    @Override
                    public void run() {
                        // The retry is skipped once the activity is destroyed, which stops the
                        // retry chain.
                        if (!isDestroyed()) {
                            checksession();
                        }
                    }
                }, 15000);
            }
        });
    }

    /**
     * Grid adapter over the live fast list. Each cell shows a logo and a name.
     */
    class FastSJListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<FASTSJBean> adapterlist;

        public FastSJListAdapter(Context context, List<FASTSJBean> adapterlist) {
            // Keeps the list reference it is given, so changes made by the callbacks show up on
            // the next redraw.
            this.adapterlist = adapterlist;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return adapterlist.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable id. Taps are resolved by position in showOpenSJList.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse their ViewHolder, so findViewById runs only when a cell is
            // first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sj_gridview_item, null);
                holder = new ViewHolder();
                holder.iv_image = convertView.findViewById(R.id.iv_image);
                holder.text = convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            FASTSJBean navinfo = adapterlist.get(position);
            if (navinfo != null) {
                // The home entry gets the home drawable. An entry with an empty logo URL gets the
                // default logo; any other entry loads its URL through IMGUtil.
                if ("an_sjindex".equals(adapterlist.get(position).getSjopenid())) {
                    holder.iv_image.setImageResource(R.drawable.home);
                } else {
                    if (TextUtils.isEmpty(adapterlist.get(position).getSjlogourl())) {
                        holder.iv_image.setImageResource(R.drawable.sjlogo);
                    } else {
                        IMGUtil.getImgUtil().disPlay(holder.iv_image, adapterlist.get(position).getSjlogourl());
                    }
                }
                holder.text.setText(navinfo.getSjmc());
            }
            return convertView;
        }

        class ViewHolder {
            CustomRoundAngleImageView iv_image;
            TextView text;
        }

    }

    /**
     * Id, name and logo URL of one panel entry. Lookups in this class compare entries by sjopenid
     * only.
     */
    class FASTSJBean {
        private String sjopenid;
        private String sjmc;
        private String sjlogourl;

        public FASTSJBean() {
        }

        public FASTSJBean(String sjopenid, String sjmc, String sjlogourl) {
            this.sjopenid = sjopenid;
            this.sjmc = sjmc;
            this.sjlogourl = sjlogourl;
        }

        public String getSjopenid() {
            return sjopenid;
        }

        public void setSjopenid(String sjopenid) {
            this.sjopenid = sjopenid;
        }

        public String getSjmc() {
            return sjmc;
        }

        public void setSjmc(String sjmc) {
            this.sjmc = sjmc;
        }

        public String getSjlogourl() {
            return sjlogourl;
        }

        public void setSjlogourl(String sjlogourl) {
            this.sjlogourl = sjlogourl;
        }
    }

    /**
     * 获得经纬度
     *
     * @return
     */
    public Map<String, String> getjwd() {
        // Returns the cached values right away. Without permission it starts the prompt and
        // returns the current values ("00", "0.0", "0.0" until a fix arrives). With permission,
        // getLocation may update them first from a last known location.
        Map<String, String> jwdmap = new HashMap<>();
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {//没有权限主动去请求
            EasyPermissions.requestPermissions(this, "需要地理位置权限", LOCATION_PERMISSION_CODE, perms);
            jwdmap.put("dwtype", dwtype);
            jwdmap.put("jd", jd);
            jwdmap.put("wd", wd);
        } else {
            getLocation(IndexActivity.this);
            jwdmap.put("dwtype", dwtype);
            jwdmap.put("jd", jd);
            jwdmap.put("wd", wd);
        }
        return jwdmap;
    }

    /**
     * 获取地理位置
     *
     * @param context
     */
    private void getLocation(Context context) {
        // Without either location permission, the values are reset to the no-fix defaults.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            dwtype = "00";
            jd = "0.0";
            wd = "0.0";
            return;
        }
        // GPS is preferred over the network provider. dwtype "02" means GPS, "01" network, and
        // "00" that no provider is enabled, in which case the values are reset.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
            dwtype = "02";
        } else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
            dwtype = "01";
        } else {
            dwtype = "00";
            jd = "0.0";
            wd = "0.0";
            return;
        }
        // A last known fix is used immediately. Otherwise a single update is requested, and the
        // listener removes itself after the first fix, so only a later getjwd call sees it.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            showLocation(location);
        } else {
            locationManager.requestLocationUpdates(locationProvider, 0, 0, mListener);
        }
    }

    /**
     * Takes one fix and unregisters. onDestroy also removes it in case no fix ever arrived.
     */
    private LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void showLocation(Location location) {
        // Longitude goes into jd and latitude into wd, both as decimal strings.
        jd = location.getLongitude() + "";
        wd = location.getLatitude() + "";
    }

    private String createNotificationChannel(String channelID, String channelNAME) {
        NotificationChannel channel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelID;
    }

    /**
     * 权限校验
     */
    private void checkPermissions() {
    }

    /**
     * 授权征用 二维码识别
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_CODE)
    private void checkCameraPermissions() {
        // EasyPermissions calls this again once the camera code is fully granted. The check then
        // passes and nothing more is requested.
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要摄像头权限", CAMERA_PERMISSION_CODE, perms);
        }
    }

    /**
     * 授权征用 通讯录权限
     */
    @AfterPermissionGranted(CONTACTS_PERMISSION_CODE)
    private void checkContactsPermissions() {
        // Same re-check pattern for both contacts permissions under CONTACTS_PERMISSION_CODE.
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要读写通讯录权限", CONTACTS_PERMISSION_CODE, perms);
        }
    }

    /**
     * 授权征用 拨号权限
     */
    @AfterPermissionGranted(PHONE_PERMISSION_CODE)
    private void checkPhonePermissions() {
        // Same re-check pattern for phone state and calling under PHONE_PERMISSION_CODE.
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要手机拨号权限", PHONE_PERMISSION_CODE, perms);
        }
    }

    /**
     * 授权征用 地理位置权限
     */
    @AfterPermissionGranted(LOCATION_PERMISSION_CODE)
    private void checkLocationPermissions() {
        // Same re-check pattern for both location permissions under LOCATION_PERMISSION_CODE.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要地理位置权限", LOCATION_PERMISSION_CODE, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied camera request leads to the settings dialog. Denials of other
        // codes are silent here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                if (requestCode == CAMERA_PERMISSION_CODE) {//拒绝的是摄像头权限
                    new AppSettingsDialog.Builder(this).setRationale("扫码功能需要相机权限才能运行,是否需要开启!").setTitle("权限申请").setPositiveButton("确定").setNegativeButton("取消").build().show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and the matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == CAMERA_PERMISSION_CODE) {//相机权限申请
            // When camera access is granted, the scan continues with the title saved by startScan.
            // reqobjid is still set, so the result reaches the page that asked.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.scan_ewm_in, R.anim.scan_ewm_out);
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra(KEY_TITLE, scan_title);
                ActivityCompat.startActivityForResult(this, intent, REQUEST_CODE_SCAN, activityOptions.toBundle());
            } else {
                Toast.makeText(this, "相机权限未打开,无法使用扫一扫功能", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHONE_PERMISSION_CODE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)) {
                // call_intent is set elsewhere while waiting for permission. It is started once
                // and cleared so a later grant does not dial again.
                if (call_intent != null) {
                    startActivity(call_intent);
                    call_intent = null;
                }
            }
            System.out.println("拨号权限申请 结果");
        } else if (requestCode == CONTACTS_PERMISSION_CODE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                // A contacts grant continues to the upload page only if the contacts page is still
                // the one on screen.
                if (mBaseFragment != null) {
                    if (mBaseFragment instanceof TXLIndex) {
                        TXLIndex txlIndex = (TXLIndex) mBaseFragment;
                        txlIndex.toUploadTxlPage();
                    }
                }
            }
        }

        System.out.println("onRequestPermissionsResult : " + requestCode);
    }
}
