/*
 * Holds process-wide state as statics: the application instance, the main thread id and Handler,
 * the shared ImageLoader, the current user, and the login and update flags read by activities such
 * as UpLoadHead. onCreate fills these in first and configures the image loader. It then fetches
 * network licenses for the ID-card quality and liveness SDKs on a background thread, and shows a
 * toast on the main thread if either check fails. The static getters and the version and
 * permission helpers depend on application, so they need onCreate to have run.
 */
package com.galvedor.icp.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.talvolio.hetaolivenessdetection.util.ConUtil;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.galvedor.icp.bean.User;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 
 * Function : 当前程序上下文的信息
 * 
 */
public class MyApplication extends Application {

	private static MyApplication application;// 当前的程序对象
	private static int mainTid;// 主线程id
	/**
	 * Created in onCreate, which runs on the main thread, so Runnables posted to it from other
	 * threads run there.
	 */
	private static Handler handler;// android主线程里面的handler对象, 就是在android主线程创建的handler对象
	public static ImageLoader imageLoader; // 图片加载
	public static User currentUser; // 当前登录的用户
	public static boolean needUpdate = true; // 是否检查版本升级
	public static boolean login = false; // 是否已经登录
	
	private String uuid; // 用于旷世api授权

	public void onCreate() {
		super.onCreate();
		// Must be set before getConfiguration, because its builder and downloader read this
		// static.
		application = this;
		mainTid = android.os.Process.myTid();
		handler = new Handler();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(getConfiguration());
		register();
	}
	
	/**
	 * 注册旷世api
	 */
	private void register() {
		// Computed on the main thread before the worker starts, and both license requests send it.
		uuid = ConUtil.getUUIDString(this);
		new Thread(new Runnable() {
			public void run() {
				// The two registrations run in sequence. An exception in registerIdCard skips
				// registerLive and is only logged.
				try {
					registerIdCard();
					registerLive();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
	
	private void registerIdCard() {
		Manager manager = new Manager(this);
		IDCardQualityLicenseManager idcardlicenseManager = new IDCardQualityLicenseManager(
				this);
		manager.registerLicenseManager(idcardlicenseManager);
		manager.takeLicenseFromNetwork(uuid);
		// A result of 0 or less from checkCachedLicense after the network request counts as no
		// license.
		if (idcardlicenseManager.checkCachedLicense() <= 0) {
			// 在后台线程中执行，提示需交给主线程显示
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(MyApplication.this, "联网授权失败！请检查网络或找服务商", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	private void registerLive() {
		// Each SDK gets its own Manager and its own network fetch with the same uuid.
		Manager manager = new Manager(this);
		LivenessLicenseManager licenseManager = new LivenessLicenseManager(this);
		manager.registerLicenseManager(licenseManager);
		manager.takeLicenseFromNetwork(uuid);
		if (licenseManager.checkCachedLicense() <= 0) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(MyApplication.this, "联网授权失败！请检查网络或找服务商", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}

	/**
	 * 获取当前依附的application
	 * 
	 * @return application
	 */
	public static Context getApplication() {
		return application;
	}

	/**
	 * 获取android主线程id
	 * 
	 * @return 主线程id
	 */
	public static int getMainTid() {
		return mainTid;
	}

	/**
	 * 获取主线程里面的handler
	 * 
	 * @return 主线程里面的handler
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * 设置ImageLoader的经典参数
	 * 
	 * @return
	 */
	private ImageLoaderConfiguration getConfiguration() {
		// 设置缓存文件的位置
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "ICP/cache/image");
		// The memory cache is limited to 2 MB with frequency-based eviction. There are 4 loader
		// threads at priority NORM_PRIORITY - 2, which is 3. LIFO makes the most recently
		// requested images load first, and disk files in cacheDir are named by the MD5 of their
		// URL.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(application)
				.memoryCacheExtraOptions(480, 800)
				// 内存缓存文件的最大长宽
				.threadPoolSize(4)
				// 设置线程池的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置线程低的优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				// 内存缓存的最大值
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置图片下载和显示的工作队列排序
				.writeDebugLogs() // Remove for release app
				.discCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new HttpClientImageDownloader(application))
				.writeDebugLogs() // Remove for release app
				.build();
		return configuration;
	}

	public static String getVersionName() {
		// Returns "" if the package lookup fails, and getVersionCode returns 0 in the same case;
		// both read the static application.
		String s = "";
		try {
			PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return s;
	}

	public static int getVersionCode() {
		int i = 0;
		try {
			PackageInfo pinfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			i = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return i;
	}

	/**
	 * 判断有无该权限
	 * 
	 * @param permName
	 * @param pkgName
	 * @return
	 */
	public static boolean checkPermission(String permName, String pkgName) {
		PackageManager pkm = application.getPackageManager();
		// True only when pkgName holds permName; pkgName can name any installed package, not just
		// this app.
		return pkm.checkPermission(permName, pkgName) == PackageManager.PERMISSION_GRANTED;
	}
}
