/*
 * Prepares app-wide state. onCreate only calls super, so initapp must be called explicitly before
 * AppCache is used. initapp records the network status, opens the SQLite helper, seeds default
 * CjMap entries, and then sets up image storage under the app's files directory.
 */
package com.jc.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jc.img.IMGUtil;
import com.jc.network.NetUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.dbutil.CjDatabaseUtils;
import com.jc.util.CjUtil;

public class CjApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }

	public void initapp() {
		// Runs first because the AppCache timer methods call equals on NETWORK_STATUS.
		AppCache.NETWORK_STATUS = NetUtil.getNetStatus(this);
		initsqllite();
		IMGUtil.initImgUtil(getFilesDir().getPath());
	}


	private void initsqllite() {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(
                    getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version code goes to CjDatabaseUtils.initHelper, which must run before any AppCache
        // lookup below.
        int appversioncode = packageInfo.versionCode;
        String appversionname = packageInfo.versionName;

        //初始化数据库
        CjDatabaseUtils.initHelper(getApplicationContext(),appversioncode);
        //软件版本，缓存到数据库
        CjMapBean cjsoftversioncjmapbean = AppCache.getCjMapItem("cjsoftversion");
        // cjsoftversion is rewritten whenever the installed version name differs from the stored
        // one, so after an upgrade it holds the new name; the other keys are written only when
        // absent, which keeps values from earlier runs.
        if (cjsoftversioncjmapbean == null||!appversionname.equals(cjsoftversioncjmapbean.getVal())) {
            CjMapBean cjmapbean = new CjMapBean("cjsoftversion", appversionname, "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        CjMapBean mkloadtimecjmapbean = AppCache.getCjMapItem("mkloadtime");
        if (mkloadtimecjmapbean == null) {
            CjMapBean cjmapbean = new CjMapBean("mkloadtime", "0", "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        CjMapBean phonesoftchecktimecjmapbean = AppCache.getCjMapItem("phonesoftchecktime");
        if (phonesoftchecktimecjmapbean == null) {
            CjMapBean cjmapbean = new CjMapBean("phonesoftchecktime", "0", "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        
        CjMapBean uninphonecjmapbean = AppCache.getCjMapItem("uninphone");
        if (uninphonecjmapbean == null) {
            // The device id is generated once and then reused; getSessionMap sends it as sbbsf.
            String phonesoft = CjUtil.getDeviceId(this);
            CjMapBean cjmapbean = new CjMapBean("uninphone", phonesoft, "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        //悬浮按钮的位置
        CjMapBean fasticonxbean = AppCache.getCjMapItem("fasticonx");
        if (fasticonxbean == null) {
            CjMapBean cjmapbean = new CjMapBean("fasticonx", "0", "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        CjMapBean fasticonybean = AppCache.getCjMapItem("fasticony");
        if (fasticonybean == null) {
            CjMapBean cjmapbean = new CjMapBean("fasticony", "0", "1");
            AppCache.addorupdateCjMapitem(cjmapbean);
        }
        
        
       
    }
    


}
