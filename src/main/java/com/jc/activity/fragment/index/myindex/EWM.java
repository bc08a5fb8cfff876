/*
 * Shows the signed-in user's QR code. When the view is built, loadinfo posts an optid of
 * CREATEJYWYW to AppCache.SF_URL, along with the jd/wd values from IndexActivity.getjwd(). On a
 * VFLAG of "0" it builds a query-style string from the user id, the response fields and the
 * location map. createQRCode then renders that string as a 200dp bitmap, with a logo in the
 * middle. ewmflag blocks further loads once a code is shown, until refresh or reloadpage clears
 * it. Back always returns to the fragment an_myindex.
 */
package com.jc.activity.fragment.index.myindex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.util.CjUtil;
import com.jc.util.CodeUtils;
import com.jc.util.DensityUtils;

import java.util.Map;

import okhttp3.Call;

/**
 * <p>类描述:我的二维码页面</p>
 */
public class EWM extends BaseFragment {
    private RelativeLayout myindex_ewm_rl;
    private ImageView myindex_ewm_iv_back;
    private ImageView index_ewmfragment_iv_ewm;
    /**
     * Becomes true only after a QR bitmap has been set. While true, loadinfo returns at once, so
     * taps on the image do not send new requests.
     */
    boolean ewmflag=false;
    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_ewm,null);
        initFragmentView(view);
        addFragmentListerner();
        // The first request starts as soon as the view is built, before initView returns it.
        loadinfo();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_ewm_rl=view.findViewById(R.id.myindex_ewm_rl);
        myindex_ewm_iv_back=view.findViewById(R.id.myindex_ewm_iv_back);
        index_ewmfragment_iv_ewm=view.findViewById(R.id.index_ewmfragment_iv_ewm);
        myindex_ewm_rl.setOnTouchListener(this);
    }

    private void addFragmentListerner() {
        // Setting a listener makes the root layout clickable, so taps on empty areas are consumed
        // here and do nothing.
        myindex_ewm_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        myindex_ewm_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // Tapping the image retries loading. This only sends a request while no code is shown yet,
        // for example after a failed request.
        index_ewmfragment_iv_ewm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadinfo();
            }
        });
    }
    /**
     * 方法描述:加载页面信息
     *
     */
    private synchronized void loadinfo()
    {
        if(ewmflag)
        {
            return;
        }
        // A NETWORK_STATUS of "1" shows a toast asking for a network and sends nothing.
        if(AppCache.NETWORK_STATUS.equals("1"))
        {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        AppCache.getCjMapItem("userid").getVal();
        // Final so that the callback reads jd, wd and dwtype from the same map that filled the
        // request.
        final Map wdinfomap=((IndexActivity)context).getjwd();
        //设置上送参数
        Map<String, String> sessionMap = AppCache.getSessionMap();
        sessionMap.put("optid", "CREATEJYWYW");
        sessionMap.put("jyjd", (String)wdinfomap.get("jd"));
        sessionMap.put("jywd", (String)wdinfomap.get("wd"));
        //提交上送数据
        OkhttpUtil.okHttpPost(AppCache.SF_URL, sessionMap, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                // ewmflag stays false here, so tapping the image tries again.
                Toast.makeText(context, "二维码获取失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map map= CjUtil.toObject(response, Map.class);
                // A missing VFLAG means a service error. A VFLAG of "0" builds the code, and any
                // other value shows the account missing/expired toast.
                if(map.containsKey("VFLAG"))
                {
                    String vflag=(String)map.get("VFLAG");
                    if("0".equals(vflag))
                    {
                        String s=AppCache.getCjMapItem("userid").getVal();
                        String y=(String)map.get("JYWBH");
                        String j=(String)wdinfomap.get("jd");
                        String w=(String)wdinfomap.get("wd");
                        String t=(String)map.get("JYCTIME");
                        String m=(String)wdinfomap.get("dwtype");
                        // Example: with userid u1, JYWBH B7, jd 116.3, wd 39.9, JYCTIME T and
                        // dwtype gps, the result is "s=u1&y=B7&j=116.3&w=39.9&t=T&m=gps". Values
                        // are joined without encoding, and a null value appears as the text
                        // "null".
                        String content="s="+s+"&y="+y+"&j="+j+"&w="+w+"&t="+t+"&m="+m;
                        createQRCode(content);
                    }else{
                        Toast.makeText(context, "身份账号不存在或过期", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //请求失败
                    Toast.makeText(context, "二维码获取失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 方法描述:生成二维码
     *
     */
    private void createQRCode(String content)
    {
        Bitmap bitmap=null;
        // With a logourl set, the cached bitmap from IMGUtil is embedded, or a plain code is made
        // if it is not cached. With no logourl, the bundled userlogo drawable is used. The size is
        // 200dp converted to pixels.
        String logourl=AppCache.getCjMapItem("logourl").getVal();
        if(logourl!=null&&!TextUtils.isEmpty(logourl))
        {
            Bitmap logobitmap = IMGUtil.getImgUtil().getcacheBitmap(logourl);
            if(logobitmap==null)
            {
                bitmap = CodeUtils.createQRCode(content, DensityUtils.dip2px(context,200));
            }else {
                bitmap = CodeUtils.createQRCode(content,DensityUtils.dip2px(context,200),logobitmap);
            }
        }else{
            Bitmap userlogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.userlogo);
            bitmap = CodeUtils.createQRCode(content,DensityUtils.dip2px(context,200),userlogo );
        }
        index_ewmfragment_iv_ewm.setImageBitmap(bitmap);
        // Set only after the bitmap is shown, so a failure anywhere earlier leaves loading open
        // for a retry.
        ewmflag=true;
    }

    @Override //刷新页面操作
    public void refresh() {
        // Clearing the flag first is required, or loadinfo would return without fetching a fresh
        // code.
        ewmflag=false;
        loadinfo();
    }

    @Override  //重新加载页面
    public void reloadpage() {
        ewmflag=false;
        loadinfo();
    }

    /**
     * 方法描述:回退
     *
     */
    private void back(){
        // Always goes to an_myindex, not to the fragment this page was opened from.
        facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_myindex",null,"2");
    }
    @Override //物理键返回事件
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only a back-key press (ACTION_DOWN) is handled and consumed. Other keys and the key-up
        // go to BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            back();
            return true;
        }
        return super.keyback(keyCode,event);
    }
    @Override
    protected boolean signright(int id) {
        // Any id triggers back and is reported as handled.
        back();
        return true;
    }
    @Override
    public String getFragmentid() {
        return "an_userewm";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }
}
