/*
 * Looks up a merchant by the name typed into the text field, then shows its logo, app name and
 * four permission rows, and lets the user grant or update those permissions. selectcjsj posts the
 * lookup, and its callback hands the first match to upview. upview stores the merchant fields in
 * instance fields, rebuilds the permission list through getqxlist, and compares against the
 * locally cached SJBean to choose the agree button's label and the isnewqx mode. The agree handler
 * then either navigates back or posts the grant request; when the server answers VFLAG "1", a
 * dialog asks for a licence code and re-posts the same parameter map. Both requests share the
 * reqflag busy flag, and a successful grant caches the returned rows and returns to the index
 * page.
 */
package com.jc.activity.fragment.index.sjindex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 商家查询
 */
public class SJCX extends BaseFragment {
    /**
     * Bound in initFragmentView, which initView runs before addFragmentListerner, so every
     * listener can dereference these fields.
     */
    private LinearLayout index_sjindex_sjcx_ll;
    private ImageView index_sjindex_sjcx_iv_back;
    private EditText index_sjindex_sjcx_et_sjmc;
    private TextView index_sjindex_sjcx_btn_select;
    private CustomRoundAngleImageView index_sjindex_sjcx_iv_sjlogo;
    private TextView index_sjindex_sjcx_iv_sjappmc;
    private ListView index_sjindex_sjcx_qxlist;
    private TextView index_sjindex_sjcx_btn_agree;
    /**
     * Info block around the logo and name; tapping it offers to open the merchant's app, but only
     * after a lookup has set a non-empty sjopenid.
     */
    private LinearLayout index_sjindex_sjcx_ll_sjinfo;

    /**
     * State from the last lookup, written only by upview. xyqxm is a comma-separated list of
     * requested permission codes such as "01,03". The agree handler reads all four fields to build
     * the grant request.
     */
    private String xyqxm;
    private String sjopenid;
    private String sjappmc;
    private String sjlogourl;


    /**
     * Busy flag shared by the lookup and the grant request: each handler returns at once while it
     * is true, and their callbacks clear it when they finish.
     */
    private boolean reqflag = false;

    /**
     * Both are created on the first upview call; later calls refill this same qxlist in place,
     * because the adapter keeps the reference it was built with.
     */
    private SJQXAdapter sjadapter;
    private List<QXBean> qxlist = new ArrayList<>();

    /**
     * True when the shown merchant is not in the local cache, or its cached grants fail
     * IndexUtil.qxsfyz. In that case the agree button sends a grant request; otherwise it only
     * navigates back.
     */
    private boolean isnewqx = false;

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_sjindex_sjcx, null);

        // Views must be bound before listeners are attached, since addFragmentListerner uses these
        // fields directly.
        initFragmentView(view);

        addFragmentListerner();


        return view;
    }

    private void initFragmentView(final View view) {
        index_sjindex_sjcx_ll = view.findViewById(R.id.index_sjindex_sjcx_ll);
        index_sjindex_sjcx_iv_back = view.findViewById(R.id.index_sjindex_sjcx_iv_back);
        index_sjindex_sjcx_et_sjmc = view.findViewById(R.id.index_sjindex_sjcx_et_sjmc);
        index_sjindex_sjcx_btn_select = view.findViewById(R.id.index_sjindex_sjcx_btn_select);
        index_sjindex_sjcx_iv_sjlogo = view.findViewById(R.id.index_sjindex_sjcx_iv_sjlogo);
        index_sjindex_sjcx_iv_sjappmc = view.findViewById(R.id.index_sjindex_sjcx_iv_sjappmc);
        index_sjindex_sjcx_qxlist = view.findViewById(R.id.index_sjindex_sjcx_qxlist);
        index_sjindex_sjcx_btn_agree = view.findViewById(R.id.index_sjindex_sjcx_btn_agree);

        index_sjindex_sjcx_ll_sjinfo = view.findViewById(R.id.index_sjindex_sjcx_ll_sjinfo);

        // The fragment itself receives touches on the root layout and on the permission list.
        index_sjindex_sjcx_ll.setOnTouchListener(this);
        index_sjindex_sjcx_qxlist.setOnTouchListener(this);

        // Starts in the empty state: no codes, default logo, placeholder name and empty sjopenid.
        // Through upview, this empties sjopenid, sets isnewqx to false and labels the agree button
        // 返回首页.
        upview("", "", "未知商家", "");
    }

    private void addFragmentListerner() {
        // Empty handler; it consumes clicks on the root layout without doing anything.
        index_sjindex_sjcx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        index_sjindex_sjcx_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        index_sjindex_sjcx_btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectcjsj();
            }
        });

        index_sjindex_sjcx_btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isnewqx comes from the last upview call; when it is false, the else branch just
                // navigates back.
                if (isnewqx) {
                    //点击同意授权
                    if (reqflag) {
                        return;
                    }
                    reqflag = true;

                    // The cached bean is read once here and used only to choose labels: null means
                    // adding a new merchant, non-null means updating an existing one, and the same
                    // choice restores the label after every outcome.
                    final SJBean bean = AppCache.getsjbean(sjopenid);
                    if (bean == null) {
                        //新增
                        index_sjindex_sjcx_btn_agree.setText("新增请求中....");
                    } else {
                        //修改
                        index_sjindex_sjcx_btn_agree.setText("更新请求中....");
                    }

                    // A missing username or logo entry in the cache is sent as an empty string
                    // rather than null.
                    CjMapBean usernamebean = AppCache.getCjMapItem("username");
                    String USERNAME = "";
                    if (usernamebean != null) {
                        USERNAME = usernamebean.getVal();
                    }

                    CjMapBean logobean = AppCache.getCjMapItem("logourl");
                    String USERLOGOURL = "";
                    if (logobean != null) {
                        USERLOGOURL = logobean.getVal();
                    }

                    // Declared final because the licence-code dialog later puts SYXKM into this
                    // same map and posts it again.
                    final Map pmap = AppCache.getSessionMap();

                    pmap.put("optid", "ADDUSERSJ");
                    pmap.put("USERNAME", USERNAME);
                    pmap.put("USERLOGOURL", USERLOGOURL);
                    pmap.put("SJOPENID", sjopenid);
                    pmap.put("SJAPPMC", sjappmc);
                    pmap.put("SJLOGOURL", sjlogourl);
                    // Each of the four state values is computed by IndexUtil.haqx from one fixed
                    // permission code and the merchant's requested list xyqxm.
                    pmap.put("GZZT", IndexUtil.haqx("01", xyqxm));
                    pmap.put("XXZT", IndexUtil.haqx("02", xyqxm));
                    pmap.put("BHZT", IndexUtil.haqx("03", xyqxm));
                    pmap.put("TXLZT", IndexUtil.haqx("04", xyqxm));
                    // SYXKM starts empty; it is filled only if the server answers VFLAG "1" and
                    // the user enters a code.
                    pmap.put("YQBSF", "");
                    pmap.put("SYXKM", "");
                    pmap.put("PAGESIZE", "300");
                    pmap.put("PAGENUMBER", "1");


                    OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            // On network failure the button text returns to its add or update
                            // label and reqflag is released, so the user can tap again.
                            if (bean == null) {
                                //新增
                                index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);
                            } else {
                                //修改
                                index_sjindex_sjcx_btn_agree.setText("更新权限");
                            }
                            reqflag = false;
                            Toast.makeText(context, "同意申请失败,请稍后在试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {

                            // VFLAG picks the outcome: "0" is success, "1" opens the licence-code
                            // dialog, and "2" or "3" restore the button and show an error toast.
                            Map map = CjUtil.toObject(response, Map.class);
                            String VFLAG = (String) map.get("VFLAG");
                            if (VFLAG.equals("0")) {
                                //核实成功

                                List<SJBean> adddatalist = new ArrayList<SJBean>();

                                // ROWS is read as a list of LinkedHashMap rows. Every missing
                                // field becomes an empty string before the SJBean is built, so the
                                // bean never holds null for these eleven fields.
                                for (Object atrow : (List) map.get("ROWS")) {
                                    LinkedHashMap atmap = (LinkedHashMap) atrow;
                                    String SYSTEMID = (String) (atmap.get("SYSTEMID") == null ? "" : atmap.get("SYSTEMID"));
                                    String SFOPENID = (String) (atmap.get("SFOPENID") == null ? "" : atmap.get("SFOPENID"));
                                    String SJOPENID = (String) (atmap.get("SJOPENID") == null ? "" : atmap.get("SJOPENID"));
                                    String SJAPPMC = (String) (atmap.get("SJAPPMC") == null ? "" : atmap.get("SJAPPMC"));
                                    String SJLOGOURL = (String) (atmap.get("SJLOGOURL") == null ? "" : atmap.get("SJLOGOURL"));
                                    String VISTTIME = (String) (atmap.get("VISTTIME") == null ? "" : atmap.get("VISTTIME"));
                                    String GZZT = (String) (atmap.get("GZZT") == null ? "" : atmap.get("GZZT"));
                                    String XXZT = (String) (atmap.get("XXZT") == null ? "" : atmap.get("XXZT"));
                                    String BHZT = (String) (atmap.get("BHZT") == null ? "" : atmap.get("BHZT"));
                                    String TXLZT = (String) (atmap.get("TXLZT") == null ? "" : atmap.get("TXLZT"));
                                    String YQBSF = (String) (atmap.get("YQBSF") == null ? "" : atmap.get("YQBSF"));
                                    adddatalist.add(new SJBean(SYSTEMID, SFOPENID, SJOPENID, SJAPPMC, SJLOGOURL, VISTTIME, GZZT, XXZT, BHZT, TXLZT, YQBSF));
                                }

                                // TOTAL is stored as text under usersjtotle; string concatenation
                                // turns a missing TOTAL into the text "null".
                                AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + map.get("TOTAL"), "2"));

                                //放入缓存
                                AppCache.addOrUpdateSJList(context, adddatalist, true);

                                //状态修改
                                if (bean == null) {
                                    //新增
                                    index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);


                                } else {
                                    //修改
                                    index_sjindex_sjcx_btn_agree.setText("更新权限");
                                }

                                // The flag is cleared before back() so the fragment is not left
                                // busy if it is shown again.
                                reqflag = false;

                                Toast.makeText(context, "同步操作成功", Toast.LENGTH_SHORT).show();
                                back();


                            } else if (VFLAG.equals("1")) {
                                //需要使用许可码

                                final View dialog_view = View.inflate(context, R.layout.user_input, null);
                                // Input field for the licence code, taken from a separate layout
                                // that is inflated only when needed.
                                final EditText user_et = (EditText) dialog_view.findViewById(R.id.user_et);

                                user_et.setHint("请输入商家使用许可码");
                                // The password variation masks the typed code.
                                user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                // Not cancelable, so a back press or an outside tap cannot close
                                // it; the Cancel button is what releases reqflag in the abandon
                                // path.
                                builder.setTitle("使用许可码").setCancelable(false).setView(dialog_view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // The dialog is closed explicitly with dismissDialog only
                                        // on success or cancel. An empty or rejected code
                                        // therefore leaves it open for another try.
                                        BaseFragment.preventDismissDialog(dialog);


                                        String sykm = user_et.getText().toString();

                                        if (TextUtils.isEmpty(sykm)) {
                                            Toast.makeText(context, "使用许可码不能为空", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // The map from the first request is reused, so every other
                                        // parameter stays the same and only SYXKM changes.
                                        pmap.put("SYXKM", sykm);

                                        OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap, new CallBackUtil.CallBackString() {
                                            @Override
                                            public void onFailure(Call call, Exception e) {
                                                // A failed retry only shows a toast; the dialog and
                                                // the button label stay as they are.
                                                Toast.makeText(context, "同步操作失败,请稍后在试", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                Map map = CjUtil.toObject(response, Map.class);
                                                String VFLAG = (String) map.get("VFLAG");

                                                // Same handling as the first request's success
                                                // branch, plus closing the dialog.
                                                if (VFLAG.equals("0")) {
                                                    //核实成功

                                                    List<SJBean> adddatalist = new ArrayList<SJBean>();

                                                    for (Object atrow : (List) map.get("ROWS")) {
                                                        LinkedHashMap atmap = (LinkedHashMap) atrow;
                                                        String SYSTEMID = (String) (atmap.get("SYSTEMID") == null ? "" : atmap.get("SYSTEMID"));
                                                        String SFOPENID = (String) (atmap.get("SFOPENID") == null ? "" : atmap.get("SFOPENID"));
                                                        String SJOPENID = (String) (atmap.get("SJOPENID") == null ? "" : atmap.get("SJOPENID"));
                                                        String SJAPPMC = (String) (atmap.get("SJAPPMC") == null ? "" : atmap.get("SJAPPMC"));
                                                        String SJLOGOURL = (String) (atmap.get("SJLOGOURL") == null ? "" : atmap.get("SJLOGOURL"));
                                                        String VISTTIME = (String) (atmap.get("VISTTIME") == null ? "" : atmap.get("VISTTIME"));
                                                        String GZZT = (String) (atmap.get("GZZT") == null ? "" : atmap.get("GZZT"));
                                                        String XXZT = (String) (atmap.get("XXZT") == null ? "" : atmap.get("XXZT"));
                                                        String BHZT = (String) (atmap.get("BHZT") == null ? "" : atmap.get("BHZT"));
                                                        String TXLZT = (String) (atmap.get("TXLZT") == null ? "" : atmap.get("TXLZT"));
                                                        String YQBSF = (String) (atmap.get("YQBSF") == null ? "" : atmap.get("YQBSF"));
                                                        adddatalist.add(new SJBean(SYSTEMID, SFOPENID, SJOPENID, SJAPPMC, SJLOGOURL, VISTTIME, GZZT, XXZT, BHZT, TXLZT, YQBSF));
                                                    }

                                                    // Same usersjtotle update as in the first request; a
                                                    // missing TOTAL is stored as "null".
                                                    AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + map.get("TOTAL"), "2"));

                                                    //放入缓存
                                                    AppCache.addOrUpdateSJList(context, adddatalist, true);

                                                    //状态修改
                                                    if (bean == null) {
                                                        //新增
                                                        index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);
                                                    } else {
                                                        //修改
                                                        index_sjindex_sjcx_btn_agree.setText("更新权限");
                                                    }

                                                    reqflag = false;

                                                    // The dialog is dismissed before back() replaces the
                                                    // fragment.
                                                    dismissDialog(dialog);
                                                    Toast.makeText(context, "同步操作成功", Toast.LENGTH_SHORT).show();
                                                    back();


                                                } else if (VFLAG.equals("1")) {
                                                    Toast.makeText(context, "使用许可码校验失败,请重新输入", Toast.LENGTH_SHORT).show();
                                                } else if (VFLAG.equals("2")) {
                                                    Toast.makeText(context, "商家存储不存在", Toast.LENGTH_SHORT).show();
                                                } else if (VFLAG.equals("3")) {
                                                    Toast.makeText(context, "核实服务异常", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        });

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // Cancel restores the add or update label and clears
                                        // reqflag, ending the grant attempt.
                                        if (bean == null) {
                                            //新增
                                            index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);
                                        } else {
                                            //修改
                                            index_sjindex_sjcx_btn_agree.setText("更新权限");
                                        }
                                        reqflag = false;
                                        dismissDialog(dialog);
                                    }
                                });

                                // The grant request stays in progress while this dialog is
                                // showing.
                                builder.create().show();

                            } else if (VFLAG.equals("2")) {
                                // Error outcome: the label is restored and the flag released, and
                                // no cache change is made.
                                if (bean == null) {
                                    //新增
                                    index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);
                                } else {
                                    //修改
                                    index_sjindex_sjcx_btn_agree.setText("更新权限");
                                }
                                reqflag = false;
                                Toast.makeText(context, "商家存储不存在", Toast.LENGTH_SHORT).show();
                            } else if (VFLAG.equals("3")) {
                                // Same recovery as VFLAG "2", with a different toast.
                                if (bean == null) {
                                    //新增
                                    index_sjindex_sjcx_btn_agree.setText(R.string.index_sjindex_sjcx_btn_agree);
                                } else {
                                    //修改
                                    index_sjindex_sjcx_btn_agree.setText("更新权限");
                                }
                                reqflag = false;
                                Toast.makeText(context, "核实服务异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    // Nothing to grant: the merchant was not found, or its cached grants already
                    // match.
                    back();
                }
            }
        });

        index_sjindex_sjcx_ll_sjinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null sjopenid means no merchant is shown, so the tap does nothing.
                if (sjopenid != null && !"".equals(sjopenid)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("系统提示").setMessage("是否进入商家应用?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens another fragment and passes the merchant's sjopenid to it.
                            facall.openFragment(getFragmenttype(), getFragmentid(), "3", sjopenid, null, "2");
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
            }
        });
    }

    /**
     * Empty input only shows a toast. Otherwise it posts SELECTSJINFO with the typed name to
     * ZSJ_URL, and every callback path ends by calling upview, restoring the button text and
     * clearing reqflag.
     */
    private synchronized void selectcjsj() {
        final String sjmc = index_sjindex_sjcx_et_sjmc.getText().toString();
        if (TextUtils.isEmpty(sjmc)) {
            Toast.makeText(context, "查询账号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (reqflag) {
                return;
            }
            reqflag = true;
            index_sjindex_sjcx_btn_select.setText("查询中..");
            // Starts from the session parameter map and adds the operation id and the search name.
            Map<String, String> pmap = AppCache.getSessionMap();
            pmap.put("optid", "SELECTSJINFO");

            //按输入的名称查询商家
            pmap.put("SJMC", sjmc);

            OkhttpUtil.okHttpPost(AppCache.ZSJ_URL, pmap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure the view is reset to the placeholder merchant, so any earlier
                    // result and its sjopenid are dropped.
                    upview("", "", "未知商家", "");
                    Toast.makeText(context, "查询失败,服务异常", Toast.LENGTH_SHORT).show();
                    reqflag = false;
                    index_sjindex_sjcx_btn_select.setText(R.string.index_sjindex_sjcx_select);
                }

                @Override
                public void onResponse(String response) {
                    // MSGCODE "1" means the query ran, and SJBEAN then holds the matches; any
                    // other code resets the view.
                    Map map = CjUtil.toObject(response, Map.class);
                    String MSGCODE = (String) map.get("MSGCODE");
                    if (MSGCODE.equals("1")) {
                        List sjlist = (List) map.get("SJBEAN");

                        if (sjlist.size() > 0) {
                            // Only the first match is shown, even if the server returns several.
                            LinkedHashMap sjmap = (LinkedHashMap) sjlist.get(0);
                            String XYQXM = (String) (sjmap.get("XYQXM") == null ? "" : sjmap.get("XYQXM"));
                            String SJLOGOURL = (String) (sjmap.get("SJLOGOURL") == null ? "" : sjmap.get("SJLOGOURL"));
                            String SJAPPMC = (String) (sjmap.get("SJAPPMC") == null ? "" : sjmap.get("SJAPPMC"));
                            String SJOPENID = (String) (sjmap.get("SJOPENID") == null ? "" : sjmap.get("SJOPENID"));

                            // Missing fields arrive as empty strings; for example, an absent
                            // SJOPENID puts the screen back into the "back to index" mode.
                            upview(XYQXM, SJLOGOURL, SJAPPMC, SJOPENID);
                        } else {
                            upview("", "", "未知商家", "");
                            Toast.makeText(context, "未查询到任何商家", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        upview("", "", "未知商家", "");
                        Toast.makeText(context, "查询失败,服务错误", Toast.LENGTH_SHORT).show();
                    }
                    reqflag = false;
                    index_sjindex_sjcx_btn_select.setText(R.string.index_sjindex_sjcx_select);
                }
            });

        }
    }

    /**
     * Single place that sets the merchant state and the whole lower half of the screen. The
     * adapter rows come from getqxlist(xyqxm). The agree button mode depends on the cache: an
     * empty sjopenid means back only; an uncached merchant means a grant; a cached merchant means
     * back if qxsfyz passes, otherwise an update.
     */
    private void upview(final String xyqxm, final String sjlogourl, final String sjappmc, final String sjopenid) {
        // Reset first so every branch below starts from the "nothing to grant" state.
        isnewqx = false;

        this.xyqxm = xyqxm;
        this.sjopenid = sjopenid;
        this.sjappmc = sjappmc;
        this.sjlogourl = sjlogourl;

        if (sjadapter == null) {
            qxlist = getqxlist(xyqxm);
            sjadapter = new SJQXAdapter(context, qxlist);
            index_sjindex_sjcx_qxlist.setAdapter(sjadapter);
        } else {
            // Refilled in place rather than replaced, because sjadapter keeps the list reference
            // given at construction; notifyDataSetChanged then redraws the rows.
            qxlist.clear();
            for (QXBean bean : getqxlist(xyqxm)) {
                qxlist.add(bean);
            }
            sjadapter.notifyDataSetChanged();
        }

        // An empty logo URL shows the bundled default logo instead of loading an image.
        if (TextUtils.isEmpty(sjlogourl)) {
            index_sjindex_sjcx_iv_sjlogo.setImageResource(R.drawable.sjlogo);
        } else {
            IMGUtil.getImgUtil().disPlay(index_sjindex_sjcx_iv_sjlogo, sjlogourl);
        }

        index_sjindex_sjcx_iv_sjappmc.setText(sjappmc);

        // No merchant is shown, so the button only returns.
        if ("".equals(sjopenid)) {
            isnewqx = false;
            index_sjindex_sjcx_btn_agree.setText("返回首页");
        } else {
            SJBean bean = AppCache.getsjbean(sjopenid);
            if (bean == null) {
                //这个是新的
                isnewqx = true;
                index_sjindex_sjcx_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
            } else {
                // Cached merchant: the button offers an update only when qxsfyz rejects the cached
                // grants against the currently requested xyqxm.
                if (IndexUtil.qxsfyz(bean, xyqxm)) {
                    //权限验证了
                    isnewqx = false;
                    index_sjindex_sjcx_btn_agree.setText("返回首页");
                } else {
                    isnewqx = true;
                    index_sjindex_sjcx_btn_agree.setText("更新权限");
                }
            }
        }
    }

    /**
     * Back on ACTION_DOWN is consumed and navigates to the index page. The matching ACTION_UP, and
     * every other key, falls through to the base class.
     */
    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    back();
                    return true;
                }
        }

        return super.keyback(keyCode, event);
    }

    /**
     * Navigates to the merchant index fragment; the back button, back key, agree button and
     * title-bar action all use it.
     */
    private void back() {
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, "2");
    }

    /**
     * Clears the search text and resets to the placeholder merchant, so no earlier result survives
     * a refresh.
     */
    @Override
    public void refresh() {
        super.refresh();

        index_sjindex_sjcx_et_sjmc.setText("");
        upview("", "", "未知商家", "");
    }

    /**
     * Same reset as refresh, applied when the page is reloaded.
     */
    @Override
    public void reloadpage() {
        super.reloadpage();
        index_sjindex_sjcx_et_sjmc.setText("");
        upview("", "", "未知商家", "");
    }

    /**
     * Always returns exactly four rows for codes 01 to 04, plus any duplicates found in xyqxm,
     * sorted by code. Example: "03,01" marks 03 and 01 with "1" and adds 02 and 04 with "2", which
     * sorts to 01(1), 02(2), 03(1), 04(2). An empty xyqxm splits into a single empty string, so
     * all four rows come out with "2".
     */
    private List<QXBean> getqxlist(String xyqxm) {
        List<QXBean> qlist = new ArrayList<QXBean>();

        String qxmarr[] = xyqxm.split(",");
        boolean ishasguanzhuqx = false;
        boolean ishasdingyuqx = false;
        boolean ishasbohaoqx = false;
        boolean ishastongxunluqx = false;

        // Unknown codes are ignored. A repeated code such as "01,01" adds two granted 01 rows,
        // because the flags only stop the ungranted fallback.
        for (int i = 0; i < qxmarr.length; i++) {
            String qxm = qxmarr[i];
            if (qxm.equals("01")) {
                QXBean qxBean = new QXBean("01", "关注", "在我的关注中按访问时间显示", "1");
                qlist.add(qxBean);
                ishasguanzhuqx = true;
            } else if (qxm.equals("02")) {
                QXBean qxBean = new QXBean("02", "订阅消息", "允许商家向我发送消息", "1");
                qlist.add(qxBean);
                ishasdingyuqx = true;
            } else if (qxm.equals("03")) {
                QXBean qxBean = new QXBean("03", "拨号", "允许商家获取我的手机号", "1");
                qlist.add(qxBean);
                ishasbohaoqx = true;
            } else if (qxm.equals("04")) {
                QXBean qxBean = new QXBean("04", "通讯录", "允许商家读取我的通讯录", "1");
                qlist.add(qxBean);
                ishastongxunluqx = true;
            }
        }

        // Each code missing from xyqxm still gets a row, marked "2", so the list always shows all
        // four permissions.
        if (!ishasguanzhuqx) {
            QXBean qxBean = new QXBean("01", "关注", "在我的关注中按访问时间显示", "2");
            qlist.add(qxBean);
        }

        if (!ishasdingyuqx) {
            QXBean qxBean = new QXBean("02", "订阅消息", "允许商家向我发送消息", "2");
            qlist.add(qxBean);
        }

        if (!ishasbohaoqx) {
            QXBean qxBean = new QXBean("03", "拨号", "允许商家获取我的手机号", "2");
            qlist.add(qxBean);
        }

        if (!ishastongxunluqx) {
            QXBean qxBean = new QXBean("04", "通讯录", "允许商家读取我的通讯录", "2");
            qlist.add(qxBean);
        }


        // Numeric comparison of the codes; parseInt cannot fail here because getqxlist only
        // creates the codes 01 to 04.
        Collections.sort(qlist, new Comparator<QXBean>() {
            @Override
            public int compare(QXBean o1, QXBean o2) {
                if (Integer.parseInt(o1.getQxcode()) > Integer.parseInt(o2.getQxcode())) {
                    return 1;
                } else if (Integer.parseInt(o1.getQxcode()) == Integer.parseInt(o2.getQxcode())) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        return qlist;
    }

    /**
     * The title-bar action on the right behaves like the back button.
     */
    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }

    /**
     * Identifier passed to openFragment, together with getFragmenttype, whenever this fragment
     * navigates.
     */
    @Override
    public String getFragmentid() {
        return "sjcx";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }

    /**
     * Displays the QXBean rows. It reads the list it was given directly, so upview's in-place
     * changes show up after notifyDataSetChanged.
     */
    class SJQXAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
        private List<QXBean> adapterlist;

        public SJQXAdapter(Context context, List<QXBean> qxbeans) {
            this.adapterlist = qxbeans;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a new row is inflated once and its child views are cached in
            // a ViewHolder tag, and a recycled row reuses that holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sjqxdetail_item, null);
                holder = new ViewHolder();
                holder.sjqx_item_tv_qxmc = convertView.findViewById(R.id.sjqx_item_tv_qxmc);
                holder.sjqx_item_tv_qxms = convertView.findViewById(R.id.sjqx_item_tv_qxms);
                holder.sjqx_item_iv_sfqx = convertView.findViewById(R.id.sjqx_item_iv_sfqx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //得到该项的对象
            final QXBean qxBean = adapterlist.get(position);
            if (qxBean != null) {
                //下面就只是一些赋值的操作了
                holder.sjqx_item_tv_qxmc.setText(qxBean.getQxmc());
                holder.sjqx_item_tv_qxms.setText(qxBean.getQxms());

                // The mark is shown only for hasqx "1"; INVISIBLE keeps its space so the rows stay
                // aligned.
                if ("1".equals(qxBean.getHasqx())) {
                    holder.sjqx_item_iv_sfqx.setVisibility(View.VISIBLE);
                } else {
                    holder.sjqx_item_iv_sfqx.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }


        //ViewHolder包含item布局里所有的组件
        class ViewHolder {
            TextView sjqx_item_tv_qxmc;
            TextView sjqx_item_tv_qxms;
            ImageView sjqx_item_iv_sfqx;
        }
    }

    /**
     * One permission row: qxcode is the two-digit code, qxmc the title, qxms the description, and
     * hasqx is "1" when the code is in the merchant's requested list, otherwise "2".
     */
    class QXBean {
        private String qxmc;
        private String qxms;

        private String hasqx;
        private String qxcode;

        public QXBean() {
        }

        public QXBean(String qxcode, String qxmc, String qxms, String hasqx) {
            this.qxcode = qxcode;
            this.qxmc = qxmc;
            this.qxms = qxms;
            this.hasqx = hasqx;
        }

        public String getQxmc() {
            return qxmc;
        }

        public void setQxmc(String qxmc) {
            this.qxmc = qxmc;
        }

        public String getQxms() {
            return qxms;
        }

        public void setQxms(String qxms) {
            this.qxms = qxms;
        }

        public String getHasqx() {
            return hasqx;
        }

        public void setHasqx(String hasqx) {
            this.hasqx = hasqx;
        }

        public String getQxcode() {
            return qxcode;
        }

        public void setQxcode(String qxcode) {
            this.qxcode = qxcode;
        }
    }
}
