/*
 * Coordinates ad loading and display for banner, interstitial, spread and native ads on top of
 * configuration fetched through AdViewController. init removes duplicate keys, creates the shared
 * maps and asks the controller to load config, which ConfigLoadCallback stores as AdRation
 * entries. An InitRunnable then picks an AdRation2 from that config, by weight or in rollover
 * order, marks it active and posts a HandleRunnable to the main thread so the concrete manager's
 * handle runs. Adapter events come back through ListenerDispatcher, which calls the app's listener
 * by reflection through notifyInterface and reports requests, failures, successes, impressions and
 * clicks to the controller. The configuration and the config, adapter, layout and listener maps
 * are static, so all managers share them, and destroy clears them for every manager.
 */
package com.valrarex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.valrarex.AdViewController;
import com.valrarex.AdViewLayout;
import com.valrarex.InitConfiguration;
import com.valrarex.adapters.AdViewAdapter;
import com.valrarex.interfaces.AdViewAdapterListener;
import com.valrarex.interfaces.AdViewBannerListener;
import com.valrarex.interfaces.AdViewInstlListener;
import com.valrarex.interfaces.AdViewNativeListener;
import com.valrarex.interfaces.AdViewSpreadListener;
import com.valrarex.interfaces.OnConfigLoadListener;
import com.valrarex.util.AdViewUtil;
import com.valrarex.util.obj.AdExtra;
import com.valrarex.util.obj.AdRation;
import com.valrarex.util.obj.AdRation2;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AdViewManager {
	// request_type suffix
	public static final String BANNER_SUFFIX = "_banner";
	public static final String INSTL_SUFFIX = "_instl";
	public static final String SPREAD_SUFFIX = "_spread";
	public static final String NATIVE_SUFFIX = "_native";

	// ======post report flag ========================
	public static final String REQUEST_TYPE = "req";
	/**
	 * freq and sreq are the report types ListenerDispatcher passes to AdViewController.report when
	 * a request fails or succeeds, alongside req from reportRequest.
	 */
	public static final String REQUEST_FALIED_TYPE = "freq";
	public static final String REQUEST_SUCCESSED_TYPE = "sreq";
	
	/**
	 * Report types sent from onAdDisplay and onAdClick.
	 */
	public static final String IMPRESSION_TYPE = "show";
	public static final String CLICK_TYPE = "click";
	// =================================================
	private static HashMap bannerListenerList;
	/**
	 * Listener maps, one per ad kind, keyed by key plus suffix as setAdListener stores them; they
	 * are static and created in init, so every manager instance reads and writes the same maps.
	 */
	private static HashMap instlListenerList;
	private static HashMap spreadListenerList;
	private static HashMap nativeListenerList;
	
	/**
	 * Set by init and read when building layouts for close-button and size choices; being static,
	 * the most recent init decides it for all managers.
	 */
	private static InitConfiguration configuration;
	
	/**
	 * Adapters are held through SoftReference, so getAdAdapter can return null once the entry has
	 * been cleared.
	 */
	private static HashMap adList = new HashMap();
	/**
	 * AdRation config per key, filled by ConfigLoadCallback; it stays null until init runs, so the
	 * config lookups below need init to have run first.
	 */
	private static HashMap adConfigList;
	/**
	 * Cached AdViewLayout per key, held softly by getView.
	 */
	private static HashMap adLayoutList = new HashMap();
	/**
	 * Bound to the main looper in the constructor, so runnables posted here, such as the
	 * HandleRunnable from InitRunnable, run on the UI thread.
	 */
	protected Handler handler = null;

	protected Context context;
	/**
	 * Copy of the keys given to init with duplicates removed, passed on to loadConfig.
	 */
	private String[] keySet;

	protected AdViewManager(Context context) {
		this.context = context;
		
		// The field initializer has just set handler to null, so each instance always creates its
		// own main-looper Handler here.
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Taken from the AdViewController singleton on each call; destroy stops it with shutdownNow.
	 */
	protected ScheduledExecutorService getScheduler() {
		return AdViewController.getInstance(getContext()).getScheduler();
	}

	/**
	 * Returns null when no config was loaded for key.
	 */
	protected synchronized AdRation getAdRation(String key) {
		return (AdRation)adConfigList.get(key);
	}
	
	public static InitConfiguration getConfiguration(){
		return configuration;
	}

	/**
	 * Returns null when key has no config; otherwise returns the AdRation2 that InitRunnable last
	 * set with setActiveRation.
	 */
	protected synchronized AdRation2 getAcitveRation(String key) {
		if (adConfigList.get(key) == null)
			return null;
		return ((AdRation) adConfigList.get(key)).getActiveRation();
	}

	/**
	 * Expects a config for key to exist; hasConfig checks that.
	 */
	public AdExtra getExtra(String key) {
		return ((AdRation) adConfigList.get(key)).getExtra();
	}

	public int getAdCount(String key) {
		return ((AdRation) adConfigList.get(key)).getAdCount();
	}

	/**
	 * InitRunnable sets this to its clamped count before it picks a ration.
	 */
	protected void setAdCount(String key, int count) {
		((AdRation) adConfigList.get(key)).setAdCount(count);
	}

	/**
	 * Hooks supplied by each concrete manager: ListenerDispatcher and the runnables below call
	 * them to rotate after a success or failure and to act on the chosen ration.
	 */
	protected abstract void rotateAd(String key);

	protected abstract void rotatePriAd(String key);

	protected abstract void rotateThreadedDelayed(String key);

	protected abstract void rotateThreadedPri(String key, int priority);

	protected abstract void handle(String key);

	/**
	 * Returns the context InitRunnable stored on the AdRation, or null when key has no config; the
	 * two-argument getView builds new layouts with it.
	 */
	public static Context getAdRationContext(String key) {
		if (adConfigList.get(key) == null)
			return null;
		return ((AdRation) adConfigList.get(key)).getContextReference();
	}

	/**
	 * Does nothing when no config is loaded or key has no entry.
	 */
	private void setAdRationContext(String key, Context context) {
		if (adConfigList.size() == 0)
			return;

		if (adConfigList.get(key) != null)
			((AdRation) adConfigList.get(key)).setContextReference(context);
	}

	public synchronized AdViewLayout getView(AdViewManager adviewmanager,
			String key) {
		return getView(getAdRationContext(key), adviewmanager, key);
	}

	/**
	 * Reuses the cached layout while its SoftReference still holds it, otherwise builds and caches
	 * a new one; an exception is printed and the method returns whatever was assigned so far,
	 * which may be null.
	 */
	protected synchronized AdViewLayout getView(Context context, AdViewManager adviewmanager,
			String key) {
		AdViewLayout adLayout = null;
		try {

			if (adLayoutList == null)
				adLayoutList = new HashMap();

			if (adLayoutList.get(key) != null)
				adLayout = (AdViewLayout) ((SoftReference) adLayoutList.get(key))
						.get();

			if (adLayout == null) {
				adLayout = new AdViewLayout(context, adviewmanager);
				
				// The close button is shown only when bannerSwitcher is CANCLOSED.
				if(configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED){
					adLayout.setCloceBtn(true);
				}else{
					adLayout.setCloceBtn(false);
				}

				adLayoutList.put(key, new SoftReference(adLayout));
			}
			// Runs for cached and new layouts alike, so the layout shows the currently active
			// ration whenever one exists.
			AdRation2 ration = getAcitveRation(key);
			if (ration != null)
				adLayout.updateRation(ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adLayout;

	}
	
	/**
	 * Replaces the base view's children with adView, sized by the active ration's type; it returns
	 * early when either view is null or no active ration exists.
	 */
	public void addSubView(AdViewLayout baseView, View adView, String key)
	{
		if (baseView == null || adView == null) 
			return;
		
		baseView.removeAllViews();
		
		// Lookups use the banner form of the key, e.g. "abc" becomes "abc_banner", while a key
		// that already ends in _banner is kept as it is.
		if(!key.endsWith(BANNER_SUFFIX)){
			
			key = key + BANNER_SUFFIX;
			
		}
		
		AdRation2 activeRation2 = getAcitveRation(key);
		
		if(activeRation2==null){
			
			AdViewUtil.logInfo("activaRtion is null");
			return;
		}
		
		LayoutParams wrapLayoutParams = null;
		
		
		// For types 33 and 42 the centred wrap-content params go to adView, and an empty
		// LinearLayout is added before it.
		if (activeRation2.type == 33 || activeRation2.type == 42) 
		{
			wrapLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			LinearLayout linearLayout = new LinearLayout(context);

			baseView.addView(linearLayout);
		}else if(activeRation2.type == 59){
			// For type 59 the height follows adGdtSize: BANNER gives a fixed height of 50 scaled
			// by getDensity, and every other size wraps its content.
			switch (configuration.adGdtSize) {
			case BANNER:
				int px50 = (int)(50 * com.kuaiyou.util.a.getDensity(getContext()));
				wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,px50);
				wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				break;
			default:
				wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				break;
			}
		} else {
			wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		}
		
		// Index 0 places the ad view ahead of any child added above, such as the LinearLayout for
		// types 33 and 42.
		baseView.addView(adView,0, wrapLayoutParams);
		
		baseView.updateRation(activeRation2);
	}	
	/**
	 * Like addSubView but sized from the passed ration instead of the stored active one; when
	 * activeRation2 is null the base view is left empty, since removeAllViews has already run.
	 */
	public void pushSubView(AdViewLayout baseView, View adView,
			AdRation2 activeRation2) {
		if (baseView == null || adView == null) 
			return;
		
		try {
			baseView.removeAllViews();
			if (activeRation2 != null) {
				LayoutParams wrapLayoutParams;

				// Types 28 and 24 fill the width and wrap the height; types 7 and 64 fill the
				// width with a height of 50 scaled by getDensity.
				if (activeRation2.type == 28 || activeRation2.type == 24) {
					wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				} else if (activeRation2.type == 7 || activeRation2.type == 64) {
					int heightPix = (int)(50.0 * com.kuaiyou.util.a.getDensity(getContext()));
					wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
							heightPix);
				} else if (activeRation2.type == 3) {
					// Type 3 uses a 320 by 50 box scaled by display-metric density; for example,
					// density 2.0 gives 640 by 100 pixels.
					float density = context.getResources().getDisplayMetrics().density;
					int width = Math.round(320 * density);
					int height = Math.round(50 * density);

					wrapLayoutParams = new LayoutParams(width, height);
					wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (activeRation2.type == 998 || activeRation2.type == 997) {
					int widthPix = (int) (320.0 * com.kuaiyou.util.a.getDensity(getContext()));
					int heightPix = (int)(50.0 * com.kuaiyou.util.a.getDensity(getContext()));
					
					switch (getConfiguration().adSize) {
					case BANNER_AUTO_FILL:
						// Auto fill keeps a 640:100 ratio over the device width; for example, 1080
						// pixels wide gives 1080 / 6.4 = 168.75, truncated to 168 pixels high.
						widthPix = AdViewUtil.getDeviceWidth(getContext());
						heightPix = (int) (widthPix / (640d/100d));
						break;
					case BANNER_480X75:
						widthPix = (int) (480.0 * com.kuaiyou.util.a.getDensity(getContext()));
						heightPix = (int)(75.0 * com.kuaiyou.util.a.getDensity(getContext()));
						break;
					case BANNER_728X90:
						widthPix = (int) (729.0 * com.kuaiyou.util.a.getDensity(getContext()));
						heightPix = (int)(90.0 * com.kuaiyou.util.a.getDensity(getContext()));
						break;
					case BANNER_SMART:
					default:
						break;
					}
					wrapLayoutParams = new LayoutParams(widthPix, heightPix);
				} else {
					wrapLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				// Every branch is centred, including the ones that fill the width.
				wrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				baseView.addView(adView,0, wrapLayoutParams);
				baseView.updateRation(activeRation2);
				baseView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because the maps are static, this clears config, adapters, layouts and listeners for every
	 * manager, not only this one; config lookups then find nothing until a new load fills
	 * adConfigList again.
	 */
	public void destroy() {
		try {
			if (getScheduler() != null)
				getScheduler().shutdownNow();

			if (adLayoutList != null)
				adLayoutList.clear();

			if (adConfigList != null)
				adConfigList.clear();

			if (adList != null)
				adList.clear();
			if (bannerListenerList != null)
				bannerListenerList.clear();
			if (instlListenerList != null)
				instlListenerList.clear();
			if (spreadListenerList != null)
				spreadListenerList.clear();
			if (nativeListenerList != null)
				nativeListenerList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when iterator is null or exhausted.
	 */
	protected synchronized AdRation2 getRollover(Iterator iterator) {
		if (iterator != null && iterator.hasNext())
			return (AdRation2)iterator.next();
		else
			return null;
	}

	/**
	 * Picks one AdRation2: in dispatchMode 0 by weight against a random number in [0, 100),
	 * otherwise as the next item of the rollover iterator, ignoring weights.
	 */
	protected synchronized AdRation2 getRation(AdRation adRation) {
		if (adRation == null){
			AdViewUtil.logInfo("getRation is null");
		}

		List list;
		// Example: with weights 30, 50 and 20 and d = 65, the running sums are 30 and then 80, so
		// the second entry is chosen. If the weights sum below d, the loop ends on the last entry;
		// an empty list gives null.
		double d = (new Random()).nextDouble() * 100D;
		double d1 = 0.0D;
		Iterator iterator = null;
		AdRation2 adRation2 = null;
		if (AdViewUtil.dispatchMode == 0) {
			list = adRation.getRation();
			iterator = list.iterator();
		} else {
			// In sequential mode an exhausted rollover iterator yields null, and InitRunnable
			// answers that with rotatePriAd.
			iterator = adRation.getRollovers();
		}

		// weighted random pick, or simply the next rollover in sequential mode
		while (iterator.hasNext()) {
			adRation2 = (AdRation2) iterator.next();
			if (AdViewUtil.dispatchMode != 0)
				break;
			d1 += adRation2.weight;
			if (d1 >= d)
				break;
		}

		return adRation2;
	}

	/**
	 * On every exit the finally block restarts the rollover iterator from the head of the ration
	 * list, so the next sequential pick begins at the first entry again.
	 */
	protected synchronized void resetRollover(AdRation adRation) {

		try {
			// the ad fill ration is only used when the kuaiyou classes are present
			Class.forName("com.kuaiyou.util.a");
			if(adRation.isHasAdFill() == false){
				return;
			}

			// The counts and percentage passed are the banner values from AdViewUtil, whatever the
			// ration's suffix.
			resetList(adRation.getRation(), adRation.getKey(),
					adRation.getSuffix(), AdViewUtil.adfill_count_banner, AdViewUtil.common_count_banner,
					AdViewUtil.adfill_precent_banner);
		} catch (ClassNotFoundException e) {
			return;
		}finally{
			Iterator t = adRation.getRation().iterator();
			adRation.setRollovers(t);
		}
	}

	/**
	 * Changes list in place and returns it: the first entry of type 997 is taken out, then the
	 * ration from the controller's getAdFillRation is inserted either first or last.
	 */
	protected List resetList(List list, String key, String suffix,
			int adfillCount, int commonCount, double adfillPrecent) {
		for (int i = 0;i< list.size();i++) { 
			AdRation2 ration = (AdRation2) list.get(i);
			if (ration.type == 997) {
				list.remove(i);
				break;
			}
		}
		
		
		int index = 0;
		// Example: adfillCount 2 and commonCount 6 give 2 / 8 = 0.25; with adfillPrecent 0.2 that
		// is above the limit and the ration goes last, while with 0.3 it stays at index 0, first.
		int count = adfillCount + commonCount;

		// the ad fill ration goes last when nothing was counted yet or its share is above the limit
		if (count == 0
				|| ((double) adfillCount / (double) count) > adfillPrecent) {
			if (!list.isEmpty())
				index = list.size();
		}

		list.add(index, AdViewController.getInstance(getContext()).getAdFillRation(key, suffix));

		return list;
	}

	/**
	 * False before init, when nothing is loaded, or when key is absent; InitRunnable checks this
	 * before it touches any config.
	 */
	protected boolean hasConfig(String key) {
		if (adConfigList == null || adConfigList.size() == 0
				|| adConfigList.get(key) == null)
			return false;

		return true;
	}

	/**
	 * Removes every occurrence of each suffix anywhere in the key, e.g. "abc_banner" becomes
	 * "abc"; listener callbacks receive this bare form.
	 */
	protected String removeSuffix(String key) {
		return key.replace(BANNER_SUFFIX, "").replace(INSTL_SUFFIX, "")
				.replace(SPREAD_SUFFIX, "").replace(NATIVE_SUFFIX, "");
	}
		
	/**
	 * Gives the listener interface that notifyInterface reflects on; an unknown suffix gives null,
	 * and notifyInterface then drops the event.
	 */
	protected Class getClassType(String suffix) {
		if (suffix.equals(BANNER_SUFFIX))
			return AdViewBannerListener.class;
		else if (suffix.equals(INSTL_SUFFIX))
			return AdViewInstlListener.class;
		else if (suffix.equals(SPREAD_SUFFIX))
			return AdViewSpreadListener.class;
		else if (suffix.equals(NATIVE_SUFFIX))
			return AdViewNativeListener.class;
		else
			return null;
	}

	/**
	 * Appends suffix only when key ends in none of the four suffixes, matching the key+suffix form
	 * that setAdListener stores; e.g. "abc" with "_banner" looks up "abc_banner". Returns null for
	 * an unknown suffix or an unregistered key.
	 */
	public Object getAdInteface(String key, String suffix) {
		 AdViewUtil.logInfo(key+"  :  "+suffix);
		if (!TextUtils.isEmpty(suffix)) {
			if (!(key.endsWith(BANNER_SUFFIX) || key.endsWith(INSTL_SUFFIX)
					|| key.endsWith(SPREAD_SUFFIX) || key
						.endsWith(NATIVE_SUFFIX)))
				key = key + suffix;
		}
		
		if (suffix.equals(BANNER_SUFFIX))
			return (AdViewBannerListener) bannerListenerList.get(key);

		if (suffix.equals(INSTL_SUFFIX))
			return (AdViewInstlListener) instlListenerList.get(key);

		if (suffix.equals(SPREAD_SUFFIX))
			return (AdViewSpreadListener) spreadListenerList.get(key);

		if (suffix.equals(NATIVE_SUFFIX))
			return (AdViewNativeListener) nativeListenerList.get(key);
		
		AdViewUtil.logInfo("error suffix");
		return null;
	}

	/**
	 * Stores under key + suffix without checking whether key already carries a suffix; a suffix
	 * other than the four only logs.
	 */
	protected void setAdListener(String key, String suffix, Object adViewAdInterface) {
		String listenerKey = key + suffix;
		if (suffix.equals(BANNER_SUFFIX))
			bannerListenerList.put(listenerKey, (AdViewBannerListener) adViewAdInterface);
		else if (suffix.equals(INSTL_SUFFIX))
			instlListenerList.put(listenerKey, (AdViewInstlListener) adViewAdInterface);
		else if (suffix.equals(SPREAD_SUFFIX))
			spreadListenerList.put(listenerKey, (AdViewSpreadListener) adViewAdInterface);
		else if (suffix.equals(NATIVE_SUFFIX))
			nativeListenerList.put(listenerKey, (AdViewNativeListener) adViewAdInterface);
		else
			AdViewUtil.logInfo("error suffix");
	}

	/**
	 * Looks up the method by its name and number of parameters, so an int, a ViewGroup or a List
	 * parameter takes a boxed or concrete argument. Any failure, including a missing method, is
	 * caught and only printed.
	 */
	protected void invokeInterface(Class class1, String keyMethod,
			Object interface2, Object[] pramesObject) {
		try {
			// Returns after logging, so events for keys that have no registered listener are
			// dropped.
			if (interface2 == null){
				AdViewUtil.logInfo("interface is null");
				return;
			}

			Method method = null;
			// When several methods share the name and parameter count, the last match in
			// getMethods order wins, and Java does not specify that order.
			for (Method candidate : class1.getMethods())
				if (candidate.getName().equals(keyMethod)
						&& candidate.getParameterTypes().length == pramesObject.length)
					method = candidate;

			method.invoke(interface2, pramesObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the ration key from suffixKey; e.g. if key is "abc" and suffixKey is "abc_banner",
	 * the result is "_banner". That result is the suffix for notifyInterface and the first
	 * argument of report.
	 */
	private static String getRationKey(AdRation2 ration) {
		if (ration == null)
			return null;
		return ration.suffixKey.replace(ration.key, "");
	}

	/**
	 * Resolves the listener interface from the suffix, fetches the app's listener from ownber and
	 * calls keyMethod on it with pramesObject.
	 */
	protected void notifyInterface(AdViewManager ownber, String strKey,
			String strSuffix, String keyMethod, Object[] pramesObject) {
		Class class1 = getClassType(strSuffix);

		if (class1 == null)
			return;

		Object interface2 = ownber.getAdInteface(strKey, strSuffix);
		invokeInterface(class1, keyMethod, interface2, pramesObject);
	}
	
	/**
	 * Replaces any earlier adapter stored for key; only a soft reference is kept, so the entry can
	 * be cleared when nothing else holds the adapter strongly.
	 */
	protected void storeAdapter(String key, AdViewAdapter adViewAdapter) {

		AdViewUtil.logInfo("adapter add key=" + key + " adapter =" + adViewAdapter);
		
		adList.put(key, new SoftReference(adViewAdapter));
		 
		 AdViewUtil.logInfo("adapter size is : " + adList.size() +"");
	}

	protected AdViewAdapter getAdAdapter(String key) {
		AdViewUtil.logInfo("getAdAdapter " + adList.size() + "  key is : " + key );
		
		// This loop only logs each stored entry; the real lookup follows it.
		Iterator iterator = adList.keySet().iterator();
		for (int i = 0; i < adList.size(); i++) {
			String validKey = (String) iterator.next();
			AdViewUtil.logInfo("getAdpter " + "Maps " + validKey + " : "
					+ adList.get(validKey));
		}

		if (adList.get(key) == null)
			return null;

		return (AdViewAdapter) ((SoftReference) adList.get(key)).get();
	}

	/**
	 * Must run before any config lookup: it sets the shared configuration, creates any shared map
	 * that is still null and starts loading config for the deduplicated keys, with results
	 * arriving through ConfigLoadCallback.
	 */
	protected void init(InitConfiguration initConfiguration, String[] keys, String token) {

		this.configuration = initConfiguration;
		
		// drop duplicate keys
		Set set = new HashSet(Arrays.asList(keys));
		this.keySet = new String[set.size()];
		set.toArray(this.keySet);
		if (adConfigList == null)
			adConfigList = new HashMap();
		if(adList == null)
			adList = new HashMap();
		
		if (adLayoutList == null)
			adLayoutList = new HashMap();

		if (bannerListenerList == null)
			bannerListenerList = new HashMap();
		if (instlListenerList == null)
			instlListenerList = new HashMap();
		if (spreadListenerList == null)
			spreadListenerList = new HashMap();
		if (nativeListenerList == null)
			nativeListenerList = new HashMap();
		
		
		// The third loadConfig argument is true only for UpdateMode.EVERYTIME.
		if(configuration.updateMode == InitConfiguration.UpdateMode.EVERYTIME)
			AdViewController.getInstance(getContext()).loadConfig(keySet, token,true,new ConfigLoadCallback());
		else
			AdViewController.getInstance(getContext()).loadConfig(keySet, token,false,new ConfigLoadCallback());
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Posted by InitRunnable on the main handler; it holds the manager softly, so run does nothing
	 * once the manager has been collected and otherwise calls handle with the suffixed key.
	 */
	public static final class HandleRunnable implements Runnable {

		private String key;
		private SoftReference managerReference;

		public HandleRunnable(AdViewManager adviewmanager, String key) {
			this.key = key;
			managerReference = new SoftReference(adviewmanager);
		}

		public final void run() {
			AdViewManager adViewManager = (AdViewManager) managerReference.get();
			if (adViewManager != null)
				adViewManager.handle(key);
		}

	}

	/**
	 * Same pattern as HandleRunnable, but calls rotateAd.
	 */
	public static final class RotateAdRunnable implements Runnable {

		private SoftReference adViewManagerReference;
		private String key;

		public RotateAdRunnable(AdViewManager adviewmanager, String key) {
			this.key = key;
			adViewManagerReference = new SoftReference(adviewmanager);
		}

		public final void run() {
			AdViewManager adViewManager = (AdViewManager) adViewManagerReference.get();
			if (adViewManager != null)
				adViewManager.rotateAd(key);
		}
	}

	/**
	 * Same pattern as RotateAdRunnable, but calls rotatePriAd.
	 */
	public static final class RotatePriRunnable implements Runnable {

		private SoftReference adViewManagerReference;
		private String key;

		public RotatePriRunnable(AdViewManager adviewmanager, String key) {
			this.key = key;
			adViewManagerReference = new SoftReference(adviewmanager);
		}

		public final void run() {
			AdViewManager adViewManager = (AdViewManager) adViewManagerReference.get();
			if (adViewManager != null)
				adViewManager.rotatePriAd(key);
		}

	}

	/**
	 * An inner class: owner is the enclosing manager, whose config methods it calls, while
	 * managerReference weakly holds the manager passed in, which receives the listener callbacks
	 * and rotatePriAd.
	 */
	public final class InitRunnable implements Runnable {

		private WeakReference managerReference;
		private String key, suffix;
		private int count;
		private Context context;
		private String adKey;
		private AdViewManager owner;

		public InitRunnable(Context context, AdViewManager adviewmanager,
				String key, String suffix, int adCount) {
			owner = AdViewManager.this;
			managerReference = new WeakReference(adviewmanager);
			this.key = key;
			this.context = context;
			// Keeps the ad count in 1..5; e.g. 3 stays 3, while 0 or 6 becomes 1.
			if (adCount > 0 && adCount <= 5)
				count = adCount;
			else
				count = 1;
			this.suffix = suffix;
		}

		/**
		 * This constructor leaves count at its default of 0, and run still passes that value to
		 * setAdCount.
		 */
		public InitRunnable(Context context, AdViewManager adviewmanager,
				String key, String suffix) {
			owner = AdViewManager.this;
			managerReference = new WeakReference(adviewmanager);
			this.context = context;
			this.key = key;
			this.suffix = suffix;
		}

		/**
		 * Steps run in order: check the config, store the context and count, pick a ration, mark
		 * it active, post handle to the main thread, then tell the controller which ration was
		 * selected. Any exception reports onAdFailed to the listener.
		 */
		public final synchronized void run() {
			try {
				adKey = key + suffix;
				AdViewUtil.logInfo("InitRunnable: " + key);
				if (!owner.hasConfig(adKey)) {
					AdViewUtil.logInfo("Can not find the config with key, plz check later");
					
					// key and suffix are passed separately so that getAdInteface can join them.
					owner.notifyInterface((AdViewManager) managerReference.get(), key,
							suffix, "onAdFailed", new String[] { key });
					return;
				}

				if (context != null)
					owner.setAdRationContext(adKey, context);
				
				owner.setAdCount(adKey, count);

				AdRation2 ration = owner.getRation(owner.getAdRation(adKey));
					
				// When there is no ration, because the list is empty or the rollover is exhausted,
				// control passes to rotatePriAd on the suffixed key.
				if (ration == null) {

					((AdViewManager) managerReference.get()).rotatePriAd(adKey);
					
					return;
				}

				((AdRation) adConfigList.get(adKey)).setActiveRation(ration);
				// The ration is made active before handle is posted, so getAcitveRation, which
				// getView and addSubView use, returns it.
				owner.handler.post(new HandleRunnable(
						(AdViewManager) managerReference.get(), adKey));
				AdViewController.getInstance(owner.getContext()).onRationSelected(ration.tag, ration);
			} catch (Exception e) {
				e.printStackTrace();
				owner.notifyInterface((AdViewManager) managerReference
						.get(), key, suffix, "onAdFailed",
						new String[] { key });
			}
		}
	}
	/**
	 * Cache and network results are stored the same way, so whichever arrives later overwrites
	 * entries with equal keys. A failed load only logs, so hasConfig stays false for keys that
	 * never loaded.
	 */
	final class ConfigLoadCallback implements OnConfigLoadListener {

		@Override
		public final void onConfigLoadFailed(String message) {
			AdViewUtil.logInfo("onConfigLoadedFialed "+message);
		}

		@Override
		public final void onConfigLoadedFromCache(List list) {

			AdViewUtil.logInfo("onConfigLoadedFromCache");
			
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				AdRation ration = (AdRation) iterator.next();
				adConfigList.put(ration.getKey(), ration);
			}

		}

		@Override
		public final void onConfigLoadedFromInternet(List list) {

			AdViewUtil.logInfo("onConfigLoadedFromInternet");
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				AdRation ration = (AdRation) iterator.next();
				adConfigList.put(ration.getKey(), ration);
			}
		}

	}
	
	/**
	 * Turns adapter events into listener calls through notifyInterface and into report events
	 * through AdViewController.report; getRationKey supplies the suffix for both.
	 */
	public static final class ListenerDispatcher implements AdViewAdapterListener {

		public final void reportRequest(AdViewManager adViewManager, AdRation2 ration) {
			AdViewController.getInstance(adViewManager.getContext())
			.report(getRationKey(ration), REQUEST_TYPE, ration);
		}
		
		@Override
		public final void onAdReady(AdViewManager adviewmanager, AdRation2 ration,
				String strKey) {
			adviewmanager.notifyInterface(adviewmanager, ration.key,
					getRationKey(ration), "onAdReady",
					new String[] { adviewmanager.removeSuffix(strKey) });
		}

		@Override
		public final void onFailed(AdViewManager adviewmanager, AdRation2 ration,
				String strKey) {
			AdViewUtil.logDebug("-------------------onFailed------------------");
			// Banner managers schedule a delayed rotation instead of telling the listener about
			// the failure; other managers call onAdFailed with the bare key.
			if (adviewmanager instanceof AdViewBannerManager) {
				adviewmanager.rotateThreadedDelayed(ration.suffixKey);
			}else{
				adviewmanager.notifyInterface(adviewmanager, ration.key,
						getRationKey(ration), "onAdFailed",
						new String[] { adviewmanager.removeSuffix(strKey) });
			}
		
			// Every manager then calls rotatePriAd on the suffixed key, before the failure is
			// reported.
			adviewmanager.rotatePriAd(ration.suffixKey);
			
			
			AdViewController.getInstance(adviewmanager.getContext())
					.report(getRationKey(ration), REQUEST_FALIED_TYPE, ration);

		}

		@Override
		public final void onRotate(AdViewManager adviewmanager, AdRation2 adRation2) {
			// The rollover iterator restarts before the delayed rotation is scheduled.
			adviewmanager.resetRollover(adviewmanager.getAdRation(adRation2.suffixKey));
			adviewmanager.rotateThreadedDelayed(adRation2.suffixKey);
		}

		@Override
		public final void onAdListReceived(AdViewManager adviewmanager, AdRation2 ration,
				String strKey, List list) {
			adviewmanager.notifyInterface(adviewmanager, ration.key,
					getRationKey(ration), "onAdRecieved",
					new Object[] { adviewmanager.removeSuffix(strKey), list });
		}

		@Override
		public final void onSucceeded(AdViewManager adviewmanager, AdRation2 ration,
				String strKey) {
			AdViewUtil.logDebug("-------------------onSuccesed------------------");
			
			// Banners rotate again after a delay; native managers get no onAdRecieved here because
			// their list arrives through onAdListReceived; every other manager is notified.
			if (adviewmanager instanceof AdViewBannerManager) {
				adviewmanager.rotateThreadedDelayed(ration.suffixKey);
			}else if(!(adviewmanager instanceof AdViewNativeManager)){
				adviewmanager.notifyInterface(adviewmanager, ration.key,
						getRationKey(ration), "onAdRecieved",
						new String[] { adviewmanager.removeSuffix(strKey) });
			}
			
			// Restarts the rollover so that the next sequential pick starts from the first ration.
			adviewmanager.resetRollover(adviewmanager.getAdRation(ration.suffixKey));
			
			AdViewController.getInstance(adviewmanager.getContext())
					.report(getRationKey(ration), REQUEST_SUCCESSED_TYPE, ration);
		}
		

		@Override
		public final void onAdDisplay(AdViewManager adviewmanager, AdRation2 adRation2,
				String strKey) {
			
			adviewmanager.notifyInterface(adviewmanager, adRation2.key,
					getRationKey(adRation2), "onAdDisplay",
					new String[] { adviewmanager.removeSuffix(strKey) });
			
			AdViewController.getInstance(adviewmanager.getContext())
					.report(getRationKey(adRation2), IMPRESSION_TYPE,
							adRation2);
			
		}

		@Override
		public final void onAdClick(AdViewManager adviewmanager, AdRation2 adRation2,
				String strKey) {
			
			adviewmanager.notifyInterface(adviewmanager, adRation2.key,
					getRationKey(adRation2), "onAdClick",
					new String[] { adviewmanager.removeSuffix(strKey) });

			AdViewController.getInstance(adviewmanager.getContext())
					.report(getRationKey(adRation2), CLICK_TYPE,
							adRation2);

		}

		@Override
		public final void onAdSpreadNotifyCallback(AdViewManager adviewmanager, AdRation2 adRation2,
				String strKey, ViewGroup viewGroup, int orientation, int screenHeigh) {
			// orientation and screenHeigh are boxed to Integer, and the listener method is matched
			// by name and argument count, four here.
			adviewmanager.notifyInterface(
					adviewmanager,
					adRation2.key,
					getRationKey(adRation2),
					"onAdSpreadNotifyCallback",
					new Object[] { adviewmanager.removeSuffix(strKey), viewGroup,
							orientation, screenHeigh });
		}

		@Override
		public final void onAdStatusChanged(AdViewManager adviewmanager, AdRation2 adRation2,
				String strKey, int statusCode) {
			adviewmanager.notifyInterface(adviewmanager, adRation2.key,
					getRationKey(adRation2), "onAdStatusChanged", new Object[] {
							adviewmanager.removeSuffix(strKey), statusCode });
		}

		@Override
		public final void onAdClose(AdViewManager adviewmanager, AdRation2 adRation2,
				String strKey) {
			// Interstitial managers get onAdDismiss; every other manager gets onAdClose.
			if (adviewmanager instanceof AdViewInstlManager)
				adviewmanager.notifyInterface(adviewmanager, adRation2.key,
						getRationKey(adRation2), "onAdDismiss", new String[] { adviewmanager
								.removeSuffix(strKey) });
			else
				adviewmanager.notifyInterface(adviewmanager, adRation2.key,
						getRationKey(adRation2), "onAdClose", new String[] { adviewmanager
								.removeSuffix(strKey) });
		}
	}

	
}
