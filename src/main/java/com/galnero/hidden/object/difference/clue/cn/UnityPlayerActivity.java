/*
 * Hosts the Unity player inside the activity layout and forwards lifecycle, memory, configuration,
 * focus, key, touch and generic motion events to it. It also exposes public bridge methods for
 * channel and version info, store and review screens, sharing, wallpaper, album saving, deep
 * links, policy URLs and interstitial ads. Album-save results go back to named Unity objects
 * through sendUnityMessage or UnityPlayer.UnitySendMessage. Deep-link state is shared through
 * mWebLinkData: disposeDeepLink fills it from the current intent in onCreate and onNewIntent, and
 * getWebLinkData hands it out once.
 */
package com.galnero.hidden.object.difference.clue.cn;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galnero.hidden.object.difference.clue.cn.mc.WebViewActivity;
import com.galnero.hidden.object.difference.clue.cn.social.ShareUtil;
import com.galnero.hidden.object.difference.clue.cn.thirdparty.SetWallpaper;
import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;
import com.tapque.ads.AdsManager;
import com.tapque.ads.KKApplication;
import com.tapque.tools.CommonUtils;
import com.tapque.tools.FileUtils;
import com.tapque.tools.SingleMediaScanner;
import com.union.UnionManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	private ViewGroup mUnityRoot;
	/**
	 * Bound to the main looper so work posted from other threads runs on the UI thread; onDestroy
	 * clears every pending callback on it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Progress indicator that onResume hides if it is still visible when the activity returns.
	 */
	private ProgressBar mPurchasePb;

    /**
     * Time in milliseconds of the last interstitial shown from onClickSettingBackHome; it starts
     * at 0, so the first call always passes the 60-second check.
     */
    private long backTime;
    /**
     * Same throttle timestamp as backTime, but kept separately for onClickSettingRestart.
     */
    private long restartTime;


    /**
     * Holds the initial literal only until onCreate replaces it with the CommonUtils channel
     * lookup.
     */
    private String chanelName = "Vivo";
	@Override protected void onCreate(Bundle bundle)
	{
		// Window features have to be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		// The hook returns its input unchanged, and the result is written back to the "unity"
		// extra before the player is built.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);

		setContentView(R.layout.activity_main);
		mPurchasePb = findViewById(R.id.purchase_pb);


		mUnityRoot = findViewById(R.id.unity_root);

		mUnityPlayer = new UnityPlayer(this);
		// Index 0 puts the player first among the root's children, so any sibling views in that
		// root draw over it.
		mUnityRoot.addView(mUnityPlayer, 0);
        mUnityPlayer.requestFocus();

		// Handles a deep link in the launching intent; onNewIntent repeats this for intents that
		// arrive later.
		disposeDeepLink();


        // Reads the "CHANNEL_NAME" value through CommonUtils, and the upgrade check uses that
        // value right away.
        chanelName = CommonUtils.getChannelName(this, "CHANNEL_NAME");
        UpgradeAppUtil.checkAppVersion(this, chanelName);

        UnionManager.init(this);

	}

	private void onClickFeedBackBtn() {
		mHandler.post(() -> Toast.makeText(this, "如果您遇到任何问题,请发送邮件至feedback@mail.example", Toast.LENGTH_LONG).show());


	}


    /**
     * Returns 1 when ShareUtil reports the given package installed and 0 otherwise, giving the
     * caller an int flag instead of a boolean.
     */
    public int checkDyInstall() {
		boolean isAppExist = ShareUtil.isAppExist(this, "com.ss.android.ugc.aweme");
		int result = 0;
		if (isAppExist) {
			result = 1;
		}
        return result;
    }

	public int checkQQInstall() {
		boolean isAppExist = ShareUtil.isAppExist(this, "com.tencent.mobileqq");
		int result = 0;
		if (isAppExist) {
			result = 1;
		}
		return result;
	}

	/**
	 * Always reports 0, whatever is installed.
	 */
	public int checkWXInstall() {
		return 0;

	}
	public void checkStoreVersion(){}
	public void checkDownloadVersion(){}
	public void qqLogin() {

	}
	/**
	 * Extension point for subclasses that change the Unity command line; this version passes it
	 * through as is.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Passes each result to UnionManager together with the player, so its handling can reach
        // the Unity side.
        UnionManager.onActivityResult(mUnityPlayer, this, requestCode, resultCode, data);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that disposeDeepLink reads the new intent and not the one
        // that first launched the activity.
        setIntent(intent);
        disposeDeepLink();
    }

	@Override protected void onDestroy ()
	{
		mUnityPlayer.destroy();
		// Drops posted runnables such as toasts and dialogs so none of them run against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		if (mPurchasePb != null && mPurchasePb.getVisibility() == View.VISIBLE) {
			// Hidden through a post instead of directly, so the change runs after this resume
			// pass.
			mHandler.post(() -> mPurchasePb.setVisibility(View.GONE));
		}

        UnionManager.onResume(this);

        mUnityPlayer.resume();
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the running-critical level triggers the player's low-memory handling; every other
		// trim level is just passed to super.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multiple-action key events go straight to the player; all other key events take normal
		// dispatch, which reaches onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here and never reaches the player; its only effect is the
		// UnionManager.onDestroy call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			UnionManager.onDestroy(this);

			return true;
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public void startWeb(String webUrl, String packageName) {
		// Launched through the main-thread handler so callers on other threads can use it;
		// failures go to logE, whose body is empty, so they are dropped.
		mHandler.post(() -> {
			try {
				WebViewActivity.launch(this, webUrl, packageName);
			} catch (Exception e) {
				logE("Unity", e.getMessage());
			}
		});


	}
	/**
	 * Only builds a log line through logE and starts no payment flow.
	 */
	public void startPay(String packageName, String amount) {
		try {
			logE("Unity", "startPay==" + packageName + " " + amount);

		} catch (Exception e) {

		}
	}
	public void startShop(String packageName) {

		// Passes the application context, not this activity, to the shop call.
		AdChannelUtil.openShop(KKApplication.application, packageName);


	}
	public String checkStore(String appId) {

		return AdChannelUtil.checkStore(this, appId);

	}
	public void startAppShop() {

		logE("DEV==", "startAppShop==" + this.hashCode());
		AdChannelUtil.checkStoreReview(KKApplication.application);

    }

	public void startStoreReview() {
		AdChannelUtil.checkStoreReview(this);
	}

	public void startShare(String params) {
		logE("DEV==share", params);

		// Only a callback code of 1 shows its message, posted as a toast on the main thread; other
		// codes are ignored.
		ShareUtil.startShare(this, params, (code, msg) -> {
			if (code == 1) {
				mHandler.post(()->Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
			}

		});
	}


	public void joinQQGroup(String key) {
		  logE("DEV==joinQQ", key);
	}

	public void DouYinLogin(){}

    public void disposeDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        // The action is matched case-insensitively and the intent needs data; only the host
        // "colorbynumber" (any case) stores the full URI, and any other intent leaves the earlier
        // value in place.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && uri != null) {
            logE("DEV==deepLink==uri", uri.toString());
            String host = uri.getHost();
            if ("colorbynumber".equalsIgnoreCase(host)) {

                mWebLinkData = uri.toString();
            }

        }

    }

    private String mWebLinkData;

    public String getWebLinkData() {

        if (TextUtils.isEmpty(mWebLinkData)) {
            return "";
        }
        String temp = mWebLinkData;
        mWebLinkData = "";
        return temp;
    }

	public void WechatLogin(){}
    public void startSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK is set on the settings intent before it is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    public void SetCurrentType(boolean value){

    }


	/**
	 * Empty body, so every logE call in this class discards its message.
	 */
	public void logE(String tag, Object msg) {
	}

    /**
     * Copies or registers a finished image (type 0) or video and reports to Unity: "0" on success,
     * "2" if the copy fails. With no write permission it runs the permission check again and sends
     * nothing. Calls from saveToAlbum reach only the else branch, since they come in below Q.
     */
    public static void saveToAlbumV2(String unityObjName, String gameObject, Context context, String path, int type) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            boolean permissionFlag = CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionFlag) {
                // Types other than 0 and 1 send no message at all in this branch.
                if (type == 0) {
                    File image = new File(path);
                    FileUtils.saveImage(context, image);
                    sendUnityMessage(unityObjName, gameObject, "0");
                } else if (type == 1) {
                    File video = new File(path);
                    FileUtils.saveVideo(context, video);
                    sendUnityMessage(unityObjName, gameObject,"0");
                }
            } else {
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        } else {
            boolean permissionFlag = CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String albumPath;
            if (permissionFlag) {
                // Uses the last path segment as the file name at the external storage root; for
                // example, "/data/x/shot.png" becomes "<root>/shot.png", and a file already there
                // with that name is overwritten.
                albumPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment();
                File src = new File(path);
                File dst = new File(albumPath);
                ArrayList<String> scanPath = new ArrayList<>();
                ArrayList<String> mimeType = new ArrayList<>();
                int result = copyFile(src, dst);
                if (result == 0) {
                    scanPath.add(dst.getAbsolutePath());
                    // Any type other than 0 is scanned as "video/mp4".
                    if (type == 0) {
                        mimeType.add("image/png");
                    } else {
                        mimeType.add("video/mp4");
                    }
                    SingleMediaScanner single = new SingleMediaScanner(context, scanPath, mimeType);
                    single.scanFile();
                    sendUnityMessage(unityObjName, gameObject, "0");
                } else {
                    sendUnityMessage(unityObjName, gameObject, "2");
                }
            } else {
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

    }
	/**
	 * On Q and above, ShareUtil.mSharePath keys each source path to its album entry, so repeated
	 * saves of the same path insert only once. "0" is sent in every case; older versions go
	 * through saveToAlbumV2.
	 */
	public void saveToAlbum(String unityObjName, String gameObject, Context context, String path, int type) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (!ShareUtil.mSharePath.containsKey(path)) {
				String albumPath = ExtensionUtil.insert2Album(context, path);
				ShareUtil.mSharePath.put(path, albumPath);
			}
			UnityPlayer.UnitySendMessage(unityObjName, gameObject, "0");
		} else {
			saveToAlbumV2(unityObjName, gameObject, context, path, type);
		}

	}

    public void SetWallPaper(String imagePath){
        logE("Unity", "设置壁纸 :" + imagePath);
        SetWallpaper.setWallpaper(UnityPlayerActivity.this, imagePath, APP_AUTHORITY);

    }

    /**
     * File provider authority handed to SetWallpaper with the image path.
     */
    private final  String APP_AUTHORITY = "com.galnero.hidden.object.difference.clue.cn.fileprovider";

	/**
	 * Calls UnityPlayer.UnitySendMessage through reflection; an empty object or method name skips
	 * the call, and any reflection or invocation exception is swallowed.
	 */
	private static void sendUnityMessage(String objectName, String method,  String msg)
	{
		if (objectName.length() == 0 || method.length() == 0) return;
		try {
			 Class player = Class.forName("com.unity3d.player.UnityPlayer");
			 Method umethod = player.getMethod("UnitySendMessage",String.class,String.class,String.class);
			 umethod.invoke(null, objectName, method, msg);
		} catch (Exception e) {
		}
	}
	/**
	 * Finds the process name for a pid by scanning running app processes; returns null if the
	 * service or the list is missing or no entry matches.
	 */
	private String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		if (null == am) {
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (null == runningApps) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}



	private void checkVersion(int time) {
	}
    /**
     * Fetches a remote JSON config on a fresh single-thread executor and passes its
     * "jump_shop_hours" int to checkVersion, which has an empty body. A non-200 response does
     * nothing, and a network, parse or missing-key error only prints a stack trace.
     */
    private void getRemoteConfigJumpShopTime() {
        // 创建线程池
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // 提交请求任务
        executor.execute(() -> {
            try {
                URL url = new URL("http://config.example/resource/file/diamond-coloring/android-config-cn.json");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15*1000);
                conn.setRequestMethod("GET");
                conn.connect();

                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // 获取服务器响应信息
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined with no separator, which keeps the JSON valid because
                    // newlines between tokens are not needed.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String responseStr = response.toString().trim();

                    JSONObject json = new JSONObject(responseStr);

                        int time = json.getInt("jump_shop_hours");
                        checkVersion(time);


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public String PlatformName() {
		Log.e("==chanelname",this.chanelName);
		return chanelName;
	}

	public String VersionName(){
    	return CommonUtils.getVerName(this);
	}

	public void upgradeAppDialog(String title, String content) {
		// A new main-looper handler lets this be called from any thread; the dialog is built and
		// shown on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
				@Override
				public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(UnityPlayerActivity.this)
						.setTitle(title)
						.setMessage(content)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty market package leaves the intent unrestricted, so any
								// app that handles market URIs can open the details page.
								launchAppDetail(UnityPlayerActivity.this, "com.galnero.hidden.object.difference.clue.cn", "");
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.create();
					dialog.show();
				}
			});

	}
    /**
     * Opens the market details page for appPkg and, if marketPkg is given, limits it to that store
     * package. An empty appPkg does nothing, and a failure such as no app handling the URI is
     * caught and printed.
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams src into dst in 1 KB chunks until read reports end of stream, and returns 0 on
     * success or -1 on any exception; both streams are closed by try-with-resources.
     */
    private static int copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }


    }

	/**
	 * Returns 0 when the package lookup fails; this is the deprecated int versionCode field.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("==versioncode",String.valueOf(versionCode));
		return versionCode;
	}

    public String retrieveUrlForPrivacyPolicy() {
        return UrlUtil.retrieveUrlForPrivacyPolicy(UnityPlayerActivity.this);

    }

    public String retrieveUrlForTermOfUse() {
        return UrlUtil.retrieveUrlForTermOfUse(UnityPlayerActivity.this);

    }



    // 从资源里面拿版权文本
    public String retrieveCopyRightContent() {

        // Fills the two placeholders in content_author with the author name and registration mark,
        // both chosen by channel in UrlUtil.
        return getString(R.string.content_author, UrlUtil.getAppAuthorName(UnityPlayerActivity.this),
                UrlUtil.getRegistrationMark(UnityPlayerActivity.this));
    }
    /**
     * 点击首页设置按钮回首页事件
     * @param params 预留
     */
    public void onClickSettingBackHome(String[] params) {
        long currentTime = System.currentTimeMillis();
        // Sixty-second throttle: if an ad was shown at t, a call at t+30000 ms returns early. The
        // timestamp changes only when an interstitial is actually available, so a call with no ad
        // does not start the window.
        if (currentTime - backTime < 60 * 1000) {
            return;
        }

        if (AdsManager.instance().hasInterstitial(UnityPlayerActivity.this)) {
            backTime = System.currentTimeMillis();
            AdsManager.instance().showInterstitial(UnityPlayerActivity.this, "backhome");
        }
    }

    /**
     * 点击首页设置按钮重启游戏
     * @param params 预留
     */
    public void onClickSettingRestart(String[] params) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - restartTime < 60 * 1000) {
            return;
        }

        if (AdsManager.instance().hasInterstitial(UnityPlayerActivity.this)) {
            restartTime = System.currentTimeMillis();
            // Uses the "backhome" placement too, but its throttle is kept in restartTime.
            AdsManager.instance().showInterstitial(UnityPlayerActivity.this, "backhome");
        }
    }

    /**
     * 完成页点击下一步时展示插屏广告
     * @param params 预留
     */
    public void onClickFinishNext(String[] params) {
        // No throttle here; an interstitial is shown each time one is available.
        if (AdsManager.instance().hasInterstitial(UnityPlayerActivity.this)) {
            AdsManager.instance().showInterstitial(UnityPlayerActivity.this, "backhome");
        }
    }

    public int CheckPayInstall(String type, String packageName) {
        return 0;
    }

    public void getDouyinAuthData() {
    }

    /**
     * Every call in this class that asks the activity for its package name, such as
     * startSettingPage and getVersionCode with this as context, gets this literal.
     */
    @Override
    public String getPackageName() {
        return "com.galnero.hidden.object.difference.clue.cn.oo.mi";
    }

    public int openUrlScheme(String scheme, String packageName) {
        return 0;
    }

    public void onPermissionGranted() {
    }

}
