/*
 * Base for the app's fragments, supplying the page lifecycle, swipe detection, tracking of
 * background tasks and dialog helpers. The framework calls onCreate, which stores the host
 * activity as context, then onCreateView, which returns the subclass's initView, then
 * onActivityCreated, which runs initData. Subclasses therefore build views first and fill data
 * after. Subclasses receive swipes through the four sign methods and the back key through keyback,
 * and they reach the host through the facall callback set by setAf. Tasks registered with
 * addAsyncTask are cancelled together by fragmenthide.
 */
package com.jc.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same swipe test as in the activities: on release the axis with more movement is chosen,
        // ties go vertical, and only a move over 200 pixels reaches a sign method. Example: press
        // at (300, 100), release at (310, 400) gives dety 300, so signdown runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bx = (int) event.getX();
                by = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int tx = (int) event.getX();
                int ty = (int) event.getY();
                int detx = Math.abs(tx - bx);
                int dety = Math.abs(ty - by);
                if (detx > dety) {
                    if (tx - bx > 200) {
                        return signright(v.getId());
                    }
                    if (bx - tx > 200) {
                        return signleft(v.getId());
                    }
                } else {
                    if (ty - by > 200) {
                        return signdown(v.getId());
                    }
                    if (by - ty > 200) {
                        return signup(v.getId());
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Each direction returns false, meaning not consumed, unless a subclass overrides it; the view
     * id lets one override distinguish views sharing this listener.
     */
    protected boolean signleft(int id) {
        return false;
    }
    protected boolean signright(int id) {
        return false;
    }
    protected boolean signup(int id) {
        return false;
    }
    protected boolean signdown(int id) {
        return false;
    }

    /*===========================================创建各种属性，用于相互之间的动态加载和相互传值=======================================*/
    /**父类activity*/
    public IFACall facall;
    /**数据参数*/
    protected Map<String, String> parammap;
    /**点击的按钮或者图标的id*/
    protected String fromFragmentid = "an_sjindex";
    /**点击的按钮或者图标的type属性*/
    protected String fromFragmentType = "1";
    /**执行的异步对象*/
    private List<AsyncTask> asynctasklist = new ArrayList<AsyncTask>();
    /**fragment上下文*/
    protected Context context;
    /**定义触摸事件的位置的属性*/
    private int bx = 0;
    /**
     * Press point from the last ACTION_DOWN, one pair per fragment, shared by every view that uses
     * this fragment as its touch listener.
     */
    private int by = 0;

    /*===========================================提供各种方法用于页面的交互动态加载元素===============================================*/

    /***
     * 设置配置图标的id和type
     * @param id
     */
    public void setFromFragmentid(String type, String id) {
        // A null type leaves both fields as they were, so an id is stored only together with a
        // type; the id itself may be null.
        if (type != null) {
            this.fromFragmentType = type;
            this.fromFragmentid = id;
        }
    }

    /**
     * 获取配置图标的id
     */
    public String getFromFragmentid() {
        return this.fromFragmentid;
    }

    /**
     * 获取配置图标的type
     */
    public String getFromFragmentType() {
        return this.fromFragmentType;
    }

    /**
     * 设置activity的回调接口
     * @param af
     */
    public void setAf(IFACall af) {
        this.facall = af;
    }

    /**
     * 记录执行中的异步对象
     * @param ast
     */
    public void addAsyncTask(AsyncTask ast) {
        // A task stays listed until removeAsyncTask or fragmenthide; adding the same task twice
        // keeps two entries, and remove drops one.
        asynctasklist.add(ast);
    }

    /**
     * 移除记录的异步对象
     *
     * @param ast
     */
    public void removeAsyncTask(AsyncTask ast) {
        asynctasklist.remove(ast);
    }

    /**
     * 隐藏fragment时取消并清空所有异步任务
     */
    public void fragmenthide() {
        for (AsyncTask ast : asynctasklist) {
            // cancel(true) also permits interrupting a task that is already running; clearing
            // afterwards leaves the list empty for later tasks.
            ast.cancel(true);
        }
        asynctasklist.clear();
    }

    /**
     * 设置执行菜单或按钮相关传的参数
     *
     * @param parammap
     */
    public void setparammap(Map<String, String> parammap) {
        // The caller's map is kept by reference, so later changes to it are visible here.
        this.parammap = parammap;
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 获取当前的fragment所对应的id
     *
     * @return
     */
    public abstract String getFragmentid();
    /**
     * 获取当前的fragment所对应的type
     *
     * @return
     */
    public abstract String getFragmenttype();

    /**
     * 多个页面间有交互，通过此方法调用别的fragment方法
     *
     * @param updatetype
     */
    public void updateFragmentView(String updatetype, Map<String, String> map) {};
    /**
     * 返回键事件
     * @param keyCode
     * @param event
     */
    public boolean keyback(int keyCode, KeyEvent event) {
        // Declines every key by default, which lets the host activity handle it.
        return false;
    }
    /**
     * 刷新页面
     */
    public void reloadpage() {}

    /***
     * 刷新页面
     */
    public void refresh () {};

    /*===============================================fragment生命周期方法（设置上下文、初始化页面、填充数据====================================*/

    /**加载声明布局文件方法*/
    protected abstract View initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set from the host activity here, so context is null until onCreate has run.
        this.context = getActivity();
    }

    /**创建页面*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container go unused; each subclass builds its own view in initView.
        return initView();
    }

    /**填充数据*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initView's view exists, so initData can fill it.
        initData();
    }

    /**
     * 供子类覆盖，执行js方法
     */
    public void exejsfun(String exefunstr) {};

    /**关闭对话框（通过反射把mShowing设回true后再dismiss）*/
    public static void dismissDialog(DialogInterface di) {
        try {
            // mShowing is looked up on the direct superclass of the dialog's runtime class; any
            // failure is swallowed and dismiss() below still runs.
            Field field = di.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能真正关闭对话框
            field.set(di, true);

        } catch (Exception e) {

        }
        di.dismiss();
    }

    /**阻止自动消失*/
    public static void preventDismissDialog(DialogInterface di) {
        try {
            // If the lookup or write fails, the trace is printed and the dialog's flag is left
            // unchanged.
            Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，使dismiss不再关闭对话框
            field.set(di, false);
        } catch (Exception e){e.printStackTrace();}
    }
}
