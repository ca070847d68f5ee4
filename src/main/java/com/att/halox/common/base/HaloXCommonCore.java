package com.att.halox.common.base;

import android.content.Context;

import com.att.halox.common.beans.HaloAppInfor;
import com.att.halox.common.beans.ProjectId;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.XConfig;
import com.att.halox.common.core.FireBaseNotificationListener;
import com.att.halox.common.core.XLogger;
import com.att.halox.common.utils.DebugEndPointPluginInitializer;
import com.att.halox.common.utils.DefaultPluginRunner;
import com.att.halox.common.utils.LogUtils;
import com.att.halox.common.utils.PluginManagerInitializer;
import com.att.halox.common.utils.XEnvManager;
import com.att.halox.common.utils.inits.AppCrashLogColloector;
import com.att.halox.common.utils.inits.DeviceStatistic;
import com.att.halox.common.utils.inits.HaloXRSAInitializer;
import com.att.halox.common.utils.inits.HaloXRemoteConfigInitializer;
import com.dalvarel.IProtocol.log.UniversalLogHolder;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;
import com.dalvarel.YesHttp.core.f;
import com.dalvarel.itool.listener.T.a;
import com.dalvarel.itool.listener.T.b;
import com.dalvarel.itool.listener.T.c;
import com.dalvarel.itool.listener.T.d;
import com.dalvarel.itool.listener.T.e;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Most settings here are static, so each new instance replaces the values seen by every other
 * instance in the process.
 */
public abstract class HaloXCommonCore implements a<Context> {

	private final com.dalvarel.itool.logs.a logger;

	private c<Context> myTListener;
	public Context mContext;
	public  static FireBaseNotificationListener fireBaseNotificationListener;
	public static XLogger xLogger;

	public static ProjectId mProjectId;

	public static CCLanguage mLanguage;

	public static XEnv xEnv;

	/**
	 * the project information
	 */
	public static HaloAppInfor haloAppInfor;

	public static XConfig myXconfig;

	/**
	 * Maps a, b, c, d and e to LogUtils error, verbose, debug, info and warn, all under the tag
	 * "HaloX".
	 */
	public static f.b yeslog=new f.b() {
		
		@Override
		public final void a(String message) {
			LogUtils.e("HaloX",message);
		}
		
		@Override
		public final void b(String message) {
			LogUtils.v("HaloX",message);
		}
		
		@Override
		public final void c(String message) {
			LogUtils.d("HaloX",message);
		}
		
		@Override
		public final void d(String message) {
			LogUtils.i("HaloX",message);
		}
		
		@Override
		public final void e(String message) {
			LogUtils.w("HaloX",message);
		}
	};

	/**
	 * The caller's tag is dropped. Every level is forwarded through yeslog at the matching level,
	 * so all output ends up under "HaloX".
	 */
	public static UniversalLogSupporter logProvider = new UniversalLogSupporter() {
		@Override
		public void d(String tag, String message) {
			yeslog.c(message);
		}

		@Override
		public void e(String tag, String message) {
			yeslog.a(message);
		}

		@Override
		public void i(String tag, String message) {
			yeslog.d(message);
		}

		@Override
		public void v(String tag, String message) {
			yeslog.b(message);
		}

		@Override
		public void w(String tag, String message) {
			yeslog.e(message);
		}
	};

	/**
	 * A null language becomes EN and a null env becomes CT. Loaded initializers run synchronously
	 * in this constructor before it returns.
	 */
	public HaloXCommonCore(Context context, ProjectId projectIdParam, XEnv env,XLogger xLogger1,CCLanguage ccLanguage,XConfig xConfig1){

		logger = new com.att.halox.common.base.LogUtilsLogger();
		// No static is assigned before this check, so a rejected call leaves the previous
		// instance's settings in place.
		if(projectIdParam == null){
			throw new IllegalArgumentException("invalid ProjectId!");
		}

		xLogger = xLogger1;
		mProjectId = projectIdParam;

		mLanguage = ccLanguage != null ?ccLanguage:CCLanguage.EN;

		xEnv = env;
		if(env==null) xEnv =XEnv.CT;
		myXconfig = xConfig1;

		//config current env
		XEnvManager.SaveUpdateCurrentXEnv(context,  xEnv);
		// The client id is written only when the config, its appInformation and the context are
		// all non-null. Otherwise the stored value is kept. apply() writes asynchronously.
		if(myXconfig!=null&&myXconfig.appInformation()!=null&&context!=null){
			context.getSharedPreferences("ParameterConfig", 0).edit()
					.putString("current_clientID", myXconfig.appInformation().getClient_id())
					.apply();
		}
		this.mContext = context;
		myTListener = new c<Context>(this);
		myTListener.f = mContext;
		myTListener.d = myTListener.g.loadLogger();
		// A null from loadLogger is replaced right away, because the next lines log through this
		// field without a null check.
		if(myTListener.d==null){
			myTListener.d = new a_vcard.com.android.internal.util.a();
		}
		myTListener.g.LoadInitializers(myTListener.a);
		myTListener.d.c("initializers:"+myTListener.a);
		if(myTListener.a!=null&&myTListener.a.size()>0){
			myTListener.d.c("initializers length:"+myTListener.a.size());
			// The cast needs the list to be a LinkedList. Any other List type throws
			// ClassCastException here.
			for (e<Context> initializer : (LinkedList<e<Context>>) myTListener.a) {
				if(initializer==null){
					myTListener.d.c("initializer is null!");
					continue;
				}
				myTListener.d.c("invoking initializer:"+initializer);
				// A failing initializer is only logged, so the ones after it in the list still
				// run.
				try{
					initializer.onInit(myTListener.f);
				}catch(Exception e){
					myTListener.d.b("Error happen when invoking initializer:"+initializer+",error is:"+e.getMessage());
				}
				myTListener.d.c("invoking initializer:"+initializer+" done!");
			}
		}
        
        myTListener.g.LoadScanner(myTListener.c);
        myTListener.d.c("scanners:"+myTListener.c);
        // The flag in e is cleared before scheduling, so one c instance starts at most one Timer.
        if(myTListener.e&&myTListener.c!=null&&myTListener.c.size()>0){
        	myTListener.e =false;
        	myTListener.d.c("scanners size:"+myTListener.c.size());
        	myTListener.h = new Timer();
        	long period = myTListener.g.getScannerPeriod();
        	// A period of zero or less falls back to 15000 ms. The first run starts 3000 ms after
        	// scheduling.
        	if(period<=0){
        		period = 15000;
        	}
        	myTListener.h.schedule(myTListener.new a(), 3000, period);
        }
        UniversalLogHolder.setLogSupporter(logProvider);
	}

    public void onCleanApp() {
        c<Context> myTListener = this.myTListener;
        // This entry is added before LoadCleaners appends its own, so it runs first.
        myTListener.b.add(new b(myTListener));
        myTListener.g.LoadCleaners(myTListener.b);
        myTListener.d.c("cleaners:"+myTListener.b);
        if(myTListener.b!=null&&myTListener.b.size()>0){
            myTListener.d.c("cleaners length:"+myTListener.b.size());
            for (d<Context> cleaner : (LinkedList<d<Context>>) myTListener.b) {
                if(cleaner==null){
                    myTListener.d.c("cleaner is null!");
                    continue;
                }
                myTListener.d.c("invoking cleaner:"+cleaner);
                try{
                    cleaner.a();
                }catch(Exception e){
                    myTListener.d.b("Error happen when invoking cleaner:"+cleaner+",error is:"+e.getMessage());
                }
                myTListener.d.c("invoking cleaner:"+cleaner+" done!");
            }
        }
        // All three lists are emptied after the cleaners run, whether or not any of them threw.
        myTListener.a.clear();
        myTListener.b.clear();
        myTListener.c.clear();
    }
	
	/**
	 * Zero is non-positive, which the constructor's scheduling turns into 15000 ms.
	 */
	@Override
	public long getScannerPeriod() {
		return 0;
	}

	@Override
	public void LoadCleaners(List<d<Context>> p1) {
	}

	/**
	 * Entries are appended in this order, and the constructor's loop runs a list front to back.
	 */
	@Override
	public void LoadInitializers(List<e<Context>> lists) {
		lists.add(new AppCrashLogColloector());
		lists.add(new PluginManagerInitializer());
		lists.add(new DebugEndPointPluginInitializer());
		lists.add(new DefaultPluginRunner());
		lists.add(new HaloXRemoteConfigInitializer());
		lists.add(new HaloXRSAInitializer());
		lists.add(new DeviceStatistic());
	}

	@Override
	public void LoadScanner(List<com.dalvarel.itool.listener.T.f<Context>> p1) {
	}

	@Override
	public com.dalvarel.itool.logs.a loadLogger() {
		return logger;
	}
    

	
}
