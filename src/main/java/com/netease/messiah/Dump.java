/*
 * Connects the native game engine to the AndroidCrashHandler crash reporter. `initialize` reads
 * the project id, app key, engine version and upload URL from native code through the asset
 * manager and puts them on the handler's default post entity. It also registers a crash callback
 * that attaches the native script stack, starts the handler, and then registers the class with
 * native code. The post and set methods queue small Runnables on the activity's UI thread, and
 * each Runnable looks up the handler singleton only when it runs. The constructor must run before
 * `initialize`, and `getInstance` returns null until `initialize` has run.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump {
    
    /**
     * Returns the static instance, which `initialize` sets and the constructor does not; before
     * that it logs and returns null.
     */
    public static Dump getInstance() {
        Log.d("Messiah Dump", "getInstance");
        if (instance == null) {
            Log.d("Messiah Dump", "instance is null");
        }
        
    	return instance;
    }
    public void initialize() {

    	// Set first so that `getInstance` returns this object even if a later step in this method
    	// throws.
    	instance = this;
        AssetManager assetMgr = m_activity.getAssets();
    	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = ach.getNetworkUtils();
        MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
        // At crash time the callback fetches the handler and default entity again instead of using
        // the locals above. It attaches the native script stack as a text file named after the
        // crash id, so id "abc" gives "abc.stack".
        ach.setCallBack(new MyCrashCallBack() {
        	public void crashCallBack() {
        		Log.d("Messiah Dump", "on crash callback");
        		String crashID = AndroidCrashHandler.getInstance().getCrashIdentity();
        		MyPostEntity defaultEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
        		String stack = NativeGetScriptStack();
        		defaultEntity.setFile(stack, crashID + ".stack", "text/plain");
        	}
        });
        
        // Each value comes from native code reading the asset manager; `uploadurl` must not be
        // null, because `equals` is called on it.
        String projectid = NativeGetProjectId(assetMgr);
        String appkey = NativeGetAppKey(assetMgr);
        String engineversion = NativeGetEngineVersion(assetMgr);
        String uploadurl = NativeGetUploadUrl(assetMgr);
        Log.d("Messiah Dump", projectid);
        Log.d("Messiah Dump", engineversion);
        Log.d("Messiah Dump", uploadurl);
        
        // An empty URL leaves the entity's existing URL in place.
        if (!uploadurl.equals("")) {
        	defaultEntity.setURL(uploadurl);
        }
        
        defaultEntity.setParam("project", projectid);
        defaultEntity.setParam("appkey", appkey);
        ach.setEngineVersion(engineversion);
        // A failure to start is only logged, and `NativeRegisterClass` below still runs.
        try {
        	ach.startCrashHandle(m_activity);
        } catch (Exception e) {
           	Log.d("Messiah Dump", "fail to start crash hunter");
        }
        
        NativeRegisterClass();
    }
    
    /**
     * Unlike the post methods, this writes straight into the default entity and not into a new one
     * built from it, so the value stays on that entity.
     */
    public void setEntityParam(final String key, final String param) {
    	m_activity.runOnUiThread(new EntityParamRunnable(key, param));
    }
    
    /**
     * The work runs later on the UI thread, so the post happens after this method has returned,
     * whatever thread called it.
     */
    public void postScriptError(final String filename, final String traceback) {
    	m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, traceback));
    }
    
    public void postScriptErrorWithIdentifier(final String identifier, final String traceback) {
    	m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
    }
    
    public void postOther(final String title, final String msg) {
        Log.d("Messiah Dump", "postOther");
    	m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
    }

    public void postOtherWithIdentifier(final String identifier, final String msg) {
        Log.d("Messiah Dump", "postOtherWithIdentifier");
    	m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
    }

    public void setResVersion(final String version) {
    	m_activity.runOnUiThread(new SetResVersionRunnable(version));
    }
    
    /**
     * Gives "" instead of null when the lookup returns null or throws.
     */
    public String getDeviceInfo() {
        String info = "";

    	try{
        	info = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
        	if(info == null){
        		info = "";
        	}
        } catch(Exception e){
        }
    	
    	return info;
    }
    
    /**
     * Unlike `getDeviceInfo`, this has no fallback and returns null when the lookup throws.
     */
    public Map<String, String> getDeviceInfoDict() {
        Map<String, String> info = null;

    	try{
        	info = DeviceInfo.getInstance().getDeviceInfo();
        } catch(Exception e){
        }
    	
    	return info;
    }    
    
   	/**
   	 * Stores only the activity; the static instance is not set until `initialize`.
   	 */
   	public Dump(Activity activity){
   		m_activity = activity;
   	}
        
   	public class SetResVersionRunnable implements Runnable {
   		public SetResVersionRunnable(String version) {
       		_version = version;
   		}
   		
   	    public void run() {
            Log.d("Messiah Dump", "setResVersion");
   	       	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	       	ach.setResVersion(_version);
   	    }
   		
   		String _version;
   	}
	
   	public class EntityParamRunnable implements Runnable {
   		public EntityParamRunnable(String key, String param) {
       		_key = key;
       		_param = param;
   		}
   		
   	    public void run() {
            Log.d("Messiah Dump", "setEntityParam");
   	    	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	    	MyNetworkUtils networkUtils = ach.getNetworkUtils();
   	    	MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
   	    	defaultEntity.setParam(_key, _param);
   	    }

   	    String _key;
   	    String _param;
   	}
   	
   	public class PostScriptErrorRunnable implements Runnable {
   		public PostScriptErrorRunnable(String filename, String traceback) {
       		_filename = filename;
       		_traceback = traceback;
   		}
   		
   	    public void run() {
            Log.d("Messiah Dump", "postScriptError");
   	    	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	    	MyNetworkUtils networkUtils = ach.getNetworkUtils();
   	    	// A new entity is built from the default one, so the file set below goes on it and not
   	    	// on the shared default.
   	    	MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
			// The file is named from the caller's name, so "main" gives "main.script".
			postEntity.setFile(_traceback, _filename + ".script", "text/plain");
    	    networkUtils.postScriptError(postEntity);
   	    }
   		String _filename;
   		String _traceback;
   	}
   	
   	public class PostScriptErrorWithIdentifierRunnable implements Runnable {
   		public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
       		_traceback = traceback;
       		_identifier = identifier;
   		}
   		
   	    public void run() {
            Log.d("Messiah Dump", "postScriptErrorWithIdentifier");
   	    	AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	    	MyNetworkUtils networkUtils = ach.getNetworkUtils();
   	    	MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
   	    	// The identifier is sent both as the "identify" param and as the file name stem.
   	    	postEntity.setParam("identify", _identifier);
			postEntity.setFile(_traceback, _identifier + ".script", "text/plain");
    	    networkUtils.postScriptError(postEntity);
   	    }
   		String _traceback;
   		String _identifier;
   	}
   	
   	public class PostOtherRunnable implements Runnable {
   		public PostOtherRunnable(String title, String msg) {
       		_title = title;
       		_msg = msg;
   		}
   		
   	    public void run() {
   	    	Log.d("Messiah Dump", "postOther");
   	   		AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	   		MyNetworkUtils networkUtils = ach.getNetworkUtils();
   	   		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
   	   		// Marked with error_type OTHER and sent through `post` instead of `postScriptError`.
   	   		postEntity.setParam("error_type", "OTHER");
			postEntity.setFile(_msg, _title + ".other", "text/plain");
			networkUtils.post(postEntity);
   	    }
   		String _title;
   		String _msg;
   	}
   	public class PostOtherWithIdentifierRunnable implements Runnable {
   		public PostOtherWithIdentifierRunnable(String identifier, String msg) {
       		_msg = msg;
       		_identifier = identifier;
   		}
   		
   	    public void run() {
   	    	Log.d("Messiah Dump", "postOtherWithIdentifier");
   	   		AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
   	   		MyNetworkUtils networkUtils = ach.getNetworkUtils();
   	   		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
   	   		postEntity.setParam("identify", _identifier);
   	   		postEntity.setParam("error_type", "OTHER");
			// The identifier names the attachment, so "net" gives "net.other".
			postEntity.setFile(_msg, _identifier + ".other", "text/plain");
			networkUtils.post(postEntity);
   	    }
   		String _msg;
   		String _identifier;
   	}

    /**
     * These native methods are implemented in the library loaded by the static block below.
     */
    public static native String NativeGetProjectId(AssetManager assetMgr);
    public static native String NativeGetAppKey(AssetManager assetMgr);
    public static native String NativeGetEngineVersion(AssetManager assetMgr);
    public static native String NativeGetUploadUrl(AssetManager assetMgr);
    public static native String NativeGetScriptStack();
    public static native void NativeRegisterClass();

	/**
	 * Shared static handle set by `initialize` and read by `getInstance`.
	 */
	public static Dump instance = null;
	private Activity m_activity = null;
	static {
		// Loads the native library when the class initialises, before any native method here can
		// be called.
		System.loadLibrary("Game");
	}

	private final String TAG = "Messiah Dump";
}
