/*
 * Builds a scan runtime around an Android Context. The constructor checks its arguments, stores
 * them in static fields and creates a ScanManager whose source is this object. It then runs every
 * initializer that LoadInitializers adds, and may schedule a Timer for scanners. Later, onCleanApp
 * stops a ScanStopper and any cleaners the source adds, then empties the pending, completed and
 * scanner lists. Subclasses can override the ScanSource hooks; the defaults add seven
 * initializers, no scanners and no cleaners, use a period of 0 and return a LogUtilsLogger. The
 * static fields are shared across instances, so each construction overwrites the values an earlier
 * one stored.
 */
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
import com.dalvarel.YesHttp.core.Request2;
import com.dalvarel.itool.listener.scan.MessageTables;
import com.dalvarel.itool.listener.scan.ScanManager;
import com.dalvarel.itool.listener.scan.ScanSource;
import com.dalvarel.itool.listener.scan.ScanStopper;
import com.dalvarel.itool.listener.scan.Scanner;
import com.dalvarel.itool.listener.scan.Stoppable;
import com.dalvarel.itool.logs.Logger2;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public abstract class HaloXCommonCore implements ScanSource<Context> {

	/**
	 * Created as the constructor's first step, before validation, and returned by loadLogger so it
	 * becomes the ScanManager's logger.
	 */
	private final Logger2 logger;

	private ScanManager<Context> scanManager;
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
	 * Maps logError, logVerbose, logDebug, logInfo and logWarn to LogUtils e, v, d, i and w, all under the tag
	 * "HaloX".
	 */
	public static Request2.RequestListener yeslog=new Request2.RequestListener() {
		
		@Override
		public final void logError(String message) {
			LogUtils.e("HaloX",message);
		}
		
		@Override
		public final void logVerbose(String message) {
			LogUtils.v("HaloX",message);
		}
		
		@Override
		public final void logDebug(String message) {
			LogUtils.d("HaloX",message);
		}
		
		@Override
		public final void logInfo(String message) {
			LogUtils.i("HaloX",message);
		}
		
		@Override
		public final void logWarn(String message) {
			LogUtils.w("HaloX",message);
		}
	};

	/**
	 * Forwards UniversalLogSupporter calls to yeslog, dropping the tag argument, so every message
	 * ends up under "HaloX". The constructor installs it globally as its final step.
	 */
	public static UniversalLogSupporter logProvider = new UniversalLogSupporter() {
		@Override
		public void d(String tag, String message) {
			yeslog.logDebug(message);
		}

		@Override
		public void e(String tag, String message) {
			yeslog.logError(message);
		}

		@Override
		public void i(String tag, String message) {
			yeslog.logInfo(message);
		}

		@Override
		public void v(String tag, String message) {
			yeslog.logVerbose(message);
		}

		@Override
		public void w(String tag, String message) {
			yeslog.logWarn(message);
		}
	};

	public HaloXCommonCore(Context context, ProjectId projectIdParam, XEnv env,XLogger xLogger1,CCLanguage ccLanguage,XConfig xConfig1){

		logger = new com.att.halox.common.base.LogUtilsLogger();
		// A null project id throws here, before any static field has been changed.
		if(projectIdParam == null){
			throw new IllegalArgumentException("invalid ProjectId!");
		}

		xLogger = xLogger1;
		mProjectId = projectIdParam;

		mLanguage = ccLanguage != null ?ccLanguage:CCLanguage.EN;

		xEnv = env;
		// A null env falls back to CT, and XEnvManager saves that resolved value next.
		if(env==null) xEnv =XEnv.CT;
		myXconfig = xConfig1;

		//config current env
		XEnvManager.SaveUpdateCurrentXEnv(context,  xEnv);
		// The client id is stored only when the config, its appInformation and the context are all
		// non-null. apply() writes the preference asynchronously.
		if(myXconfig!=null&&myXconfig.appInformation()!=null&&context!=null){
			context.getSharedPreferences("ParameterConfig", Context.MODE_PRIVATE).edit()
					.putString("current_clientID", myXconfig.appInformation().getClient_id())
					.apply();
		}
		this.mContext = context;
		// The manager keeps this object as its source, so every scanManager.source call below
		// reaches these hooks, or a subclass override of them.
		scanManager = new ScanManager<Context>(this);
		scanManager.value = mContext;
		scanManager.logger = scanManager.source.loadLogger();
		// A subclass whose loadLogger returns null gets a fresh LogUtilsLogger here, so the debug
		// and error calls that follow have a target.
		if(scanManager.logger==null){
			scanManager.logger = new com.att.halox.common.base.LogUtilsLogger();
		}
		// Initializers run synchronously in list order. With the defaults, AppCrashLogColloector
		// runs first and DeviceStatistic runs last.
		scanManager.source.LoadInitializers(scanManager.pending);
		scanManager.logger.debug("initializers:"+scanManager.pending);
		if(scanManager.pending!=null&&scanManager.pending.size()>0){
			scanManager.logger.debug("initializers length:"+scanManager.pending.size());
			for (MessageTables<Context> initializer : (LinkedList<MessageTables<Context>>) scanManager.pending) {
				if(initializer==null){
					scanManager.logger.debug("initializer is null!");
					continue;
				}
				scanManager.logger.debug("invoking initializer:"+initializer);
				// An exception from one initializer is logged and the loop moves on, so one
				// failure neither stops the later initializers nor aborts the constructor.
				try{
					initializer.onInit(scanManager.value);
				}catch(Exception e){
					scanManager.logger.error("Error happen when invoking initializer:"+initializer+",error is:"+e.getMessage());
				}
				scanManager.logger.debug("invoking initializer:"+initializer+" done!");
			}
		}
        
        scanManager.source.LoadScanner(scanManager.scanners);
        scanManager.logger.debug("scanners:"+scanManager.scanners);
        // The running flag is cleared before scheduling, so one ScanManager starts at most one Timer.
        if(scanManager.running&&scanManager.scanners!=null&&scanManager.scanners.size()>0){
        	scanManager.running =false;
        	scanManager.logger.debug("scanners size:"+scanManager.scanners.size());
        	scanManager.timer = new Timer();
        	// Only reached when LoadScanner adds at least one scanner, which the default does not.
        	// With the default period of 0, ScanTask first runs after 3000 ms and then every 15000
        	// ms.
        	long period = scanManager.source.getScannerPeriod();
        	if(period<=0){
        		period = 15000;
        	}
        	scanManager.timer.schedule(scanManager.new ScanTask(), 3000, period);
        }
        UniversalLogHolder.setLogSupporter(logProvider);
	}

    /**
     * The ScanStopper is added before the source's cleaners, so it is stopped first. A cleaner
     * that throws is logged and skipped. All three lists are then cleared, so calling this again
     * adds a single new ScanStopper.
     */
    public void onCleanApp() {
        ScanManager<Context> scanManager = this.scanManager;
        scanManager.completed.add(new ScanStopper(scanManager));
        scanManager.source.LoadCleaners(scanManager.completed);
        scanManager.logger.debug("cleaners:"+scanManager.completed);
        if(scanManager.completed!=null&&scanManager.completed.size()>0){
            scanManager.logger.debug("cleaners length:"+scanManager.completed.size());
            for (Stoppable<Context> cleaner : (LinkedList<Stoppable<Context>>) scanManager.completed) {
                if(cleaner==null){
                    scanManager.logger.debug("cleaner is null!");
                    continue;
                }
                scanManager.logger.debug("invoking cleaner:"+cleaner);
                try{
                    cleaner.stop();
                }catch(Exception e){
                    scanManager.logger.error("Error happen when invoking cleaner:"+cleaner+",error is:"+e.getMessage());
                }
                scanManager.logger.debug("invoking cleaner:"+cleaner+" done!");
            }
        }
        scanManager.pending.clear();
        scanManager.completed.clear();
        scanManager.scanners.clear();
    }
	
	@Override
	public long getScannerPeriod() {
		// The constructor replaces any value of 0 or less with 15000 ms.
		return 0;
	}

	@Override
	public void LoadCleaners(List<Stoppable<Context>> cleaners) {
	}

	@Override
	public void LoadInitializers(List<MessageTables<Context>> lists) {
		// The constructor invokes these in the order they are added here.
		lists.add(new AppCrashLogColloector());
		lists.add(new PluginManagerInitializer());
		lists.add(new DebugEndPointPluginInitializer());
		lists.add(new DefaultPluginRunner());
		lists.add(new HaloXRemoteConfigInitializer());
		lists.add(new HaloXRSAInitializer());
		lists.add(new DeviceStatistic());
	}

	@Override
	public void LoadScanner(List<Scanner<Context>> scanners) {
	}

	@Override
	public Logger2 loadLogger() {
		return logger;
	}
    

	
}
