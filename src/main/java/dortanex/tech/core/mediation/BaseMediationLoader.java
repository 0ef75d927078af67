package dortanex.tech.core.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import dortanex.tech.analytics.EventsService;
import dortanex.tech.analytics.ISAnalyticService;
import dortanex.tech.core.AdLoader;
import dortanex.tech.core.AdPayload;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.AdapterParameters;
import dortanex.tech.unfiled.AnalyticPayload;
import dortanex.tech.unfiled.AnalyticTracker;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.UnfiledAdapterListener;
import dortanex.tech.unfiled.UnfiledMediationAdapter;
import dortanex.tech.unfiled.utils.SdkUtils;

public abstract class BaseMediationLoader
  implements AnalyticTracker, UnfiledAdapterListener
{
  protected WeakReference<Activity> activityRef;
  protected AdLoader adLoader;
  private final ISAnalyticService analyticService = new ISAnalyticService();
  private HashMap<String, String> adapterParams;
  private HashMap<String, String> configParams;
  private EventsService eventsService;
  private final String placementName;
  private boolean ready = false;
  private HashMap<String, Object> requestData;
  private boolean showRequested = false;
  private LoadState state = LoadState.NOT_LOADED;
  private int waterfallIndex = 0;

  public BaseMediationLoader(String paramString)
  {
    // All maps start empty, so getAllParams and the ID getters work before any setter is called.
    this.eventsService = new EventsService();
    this.configParams = new HashMap();
    this.requestData = new HashMap();
    this.adapterParams = new HashMap();
    this.placementName = paramString;
    this.analyticService.setPlacementName(paramString);
  }

  // Static accessors for the helper classes of this package.
  public static boolean isReady(BaseMediationLoader paramLoader)
  {
    return paramLoader.ready;
  }

  public static HashMap getAdapterParams(BaseMediationLoader paramLoader)
  {
    return paramLoader.adapterParams;
  }

  public static boolean isShowRequested(BaseMediationLoader paramLoader)
  {
    return paramLoader.showRequested;
  }

  private void advanceWaterfall()
  {
    setWaterfallIndex(1 + this.waterfallIndex);
  }

  private void handleLoadedInfo(MediationInfo paramMediationInfo)
  {
    this.analyticService.setMediationInfo(paramMediationInfo);
    // IronSource loads are only marked as loaded once the analytic request completes.
    if (paramMediationInfo.getNetworkName().contains("IronSource"))
    {
      this.analyticService.registerRequest(new IronSourceRequest(this));
      return;
    }
    markLoaded();
  }

  private void initEventsService(Context paramContext)
  {
    // Replaced on every load, so events use the latest Context and configParams.
    this.eventsService = new EventsService(paramContext);
    this.eventsService.setPublisherID((String)this.configParams.get("publisherID"));
    this.eventsService.setPlacementName(this.placementName);
    this.eventsService.setCabinetName((String)this.configParams.get("CABINET"));
    this.eventsService.setAdFormat(getAdFormat());
  }

  /**
   * The last index is size - 1. With 3 registered adapters, index 2 is last.
   */
  private boolean isLastWaterfallIndex(int paramInt)
  {
    return AdapterRegistry.getInstance().getAdapters().size() - 1 == paramInt;
  }

  private boolean isDortanexAdapter()
  {
    // Matched by formatted class name, not by type, so subclasses or other classes with a
    // different name do not count.
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    return (localUnfiledMediationAdapter != null) && (Objects.equals(SdkUtils.getFormattedClassName(localUnfiledMediationAdapter.getClass()), "dortanex.tech.adapters.dortanex.DortanexAdapter"));
  }

  private void loadAd(Activity paramActivity)
  {
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    if (localUnfiledMediationAdapter == null)
    {
      onAdLoadFailed(new AdException(1, "Can not load ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size()));
      return;
    }
    if (localUnfiledMediationAdapter.isInitialized())
    {
      loadAdapter(paramActivity, localUnfiledMediationAdapter);
      return;
    }
    // An adapter that is not initialized is initialized through the registry first.
    // AdapterInitListener continues the load afterwards.
    AdapterInitializationParameters localParameters = createInitParams(getAdapter());
    AdapterRegistry.getInstance().initAdapter(paramActivity, localParameters, this.waterfallIndex, new AdapterInitListener(this, paramActivity, localUnfiledMediationAdapter));
  }

  private void retryLoad()
  {
    // Only catches a reference that was never set. load always sets it before loadAd.
    if (this.activityRef == null)
    {
      Log.e(getTag(), "Can not load ad from active adapter. activity == null");
      onAdLoadFailed(new AdException(1, "Can not load ad from active adapter. activity == null"));
      return;
    }
    loadAd((Activity)this.activityRef.get());
  }

  public void setAdapterParams(HashMap<String, String> paramHashMap)
  {
    this.adapterParams = paramHashMap;
  }

  private void setRequestData(HashMap<String, Object> paramHashMap)
  {
    this.requestData = paramHashMap;
  }

  private void setState(LoadState paramLoadState)
  {
    this.state = paramLoadState;
  }

  private void setWaterfallIndex(int paramInt)
  {
    this.waterfallIndex = paramInt;
  }

  public AdapterInitializationParameters createInitParams(UnfiledMediationAdapter paramUnfiledMediationAdapter)
  {
    return new AdapterInitParams(this, paramUnfiledMediationAdapter);
  }

  public abstract AdapterParameters createAdapterParameters(UnfiledMediationAdapter paramUnfiledMediationAdapter);

  public void destroy()
  {
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    if (localUnfiledMediationAdapter == null) {
      Log.e(getTag(), "Can not destroy ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size());
    } else {
      initAdapter(localUnfiledMediationAdapter);
    }
    // Runs even when there is no adapter, so the loader always ends at index 0 and NOT_LOADED.
    reset();
  }

  public abstract String getAdFormat();

  public UnfiledMediationAdapter getAdapter()
  {
    return AdapterRegistry.getInstance().getAdapter(this.waterfallIndex);
  }

  public AdPayload getAdPayload()
  {
    return new AdPayload(this.placementName);
  }

  public HashMap<String, Object> getAllParams()
  {
    // configParams go in second, so they win on a shared key. If both maps hold "requestID", the
    // config value is returned.
    HashMap localHashMap = new HashMap();
    localHashMap.putAll(this.requestData);
    localHashMap.putAll(this.configParams);
    return localHashMap;
  }

  public String getDrumRequestID()
  {
    return (String)getAllParams().get("drumRequestID");
  }

  public String getRequestID()
  {
    return (String)getAllParams().get("requestID");
  }

  public LoadState getState()
  {
    return this.state;
  }

  public abstract String getTag();

  public void handleError(AdException paramAdException)
  {
    reset();
  }

  public abstract void initAdapter(UnfiledMediationAdapter paramUnfiledMediationAdapter);

  /**
   * Set only by setReady and independent of state, so it can disagree with isLoaded.
   */
  public boolean isAdReady()
  {
    return this.ready;
  }

  public boolean isLoaded()
  {
    switch (this.state)
    {
    case LOADED:
      return true;
    default: 
      return false;
    }
  }

  public boolean isLoading()
  {
    return this.state == LoadState.LOADING;
  }

  public boolean isShowRequestedFlag()
  {
    return this.showRequested;
  }

  /**
   * An already loaded ad is not fetched again; markLoaded only re-sets LOADED. Any other state,
   * LOADING or SHOWING included, restarts the waterfall from index 0.
   */
  public void load(Activity paramActivity)
  {
    if (this.state == LoadState.LOADED)
    {
      markLoaded();
      return;
    }
    // reset must come before setState, since it sets NOT_LOADED and would undo LOADING.
    reset();
    initEventsService(paramActivity);
    setActivity(paramActivity);
    setState(LoadState.LOADING);
    loadAd(paramActivity);
  }

  public abstract void loadAdapter(Activity paramActivity, UnfiledMediationAdapter paramUnfiledMediationAdapter);

  public void markLoaded()
  {
    setState(LoadState.LOADED);
  }

  @Override
  public void onAdClosed()
  {
    reset();
  }

  @Override
  public void onAdLoadFailed(AdException paramAdException)
  {
    // Only the dortanex adapter's exception supplies request data. Other adapters keep the data from
    // earlier steps.
    if (isDortanexAdapter())
    {
      setRequestData(paramAdException.getExternalInfo());
      this.analyticService.setRequestID(getRequestID());
    }
    if (isLastWaterfallIndex(this.waterfallIndex))
    {
      handleError(paramAdException);
      return;
    }
    advanceWaterfall();
    retryLoad();
  }

  @Override
  public void onAdLoaded(MediationInfo paramMediationInfo)
  {
    handleLoadedInfo(paramMediationInfo);
  }

  @Override
  public void onAdShowFailed(AdException paramAdException)
  {
    if (this.state == LoadState.SHOWING) {
      reset();
    }
  }

  @Override
  public void onAdShown(MediationInfo paramMediationInfo)
  {
    setState(LoadState.SHOWING);
    this.analyticService.trackView();
  }

  @Override
  public void onClicked(MediationInfo paramMediationInfo)
  {
    this.analyticService.trackClick();
  }

  @Override
  public void onTrackAdClicked(AnalyticPayload paramAnalyticPayload)
  {
    trackEvent("ad_clicked", paramAnalyticPayload, "");
  }

  @Override
  public void onTrackAdLoadFailed(AnalyticPayload paramAnalyticPayload, AdException paramAdException)
  {
    trackEvent("ad_load_failed", paramAnalyticPayload, paramAdException.toJSONString());
  }

  @Override
  public void onTrackAdLoaded(AnalyticPayload paramAnalyticPayload)
  {
    trackEvent("ad_loaded", paramAnalyticPayload, "");
  }

  @Override
  public void onTrackAdShowFailed(AnalyticPayload paramAnalyticPayload, AdException paramAdException)
  {
    trackEvent("ad_show_failed", paramAnalyticPayload, paramAdException.toJSONString());
  }

  @Override
  public void onTrackAdShown(AnalyticPayload paramAnalyticPayload)
  {
    trackEvent("ad_shown", paramAnalyticPayload, "");
  }

  @Override
  public void onTrackLoadStart(AnalyticPayload paramAnalyticPayload)
  {
    trackEvent("ad_start_load", paramAnalyticPayload, "");
  }

  private void reset()
  {
    setWaterfallIndex(0);
    setState(LoadState.NOT_LOADED);
    setRequestData(new HashMap());
    this.analyticService.reset();
  }

  public void setActivity(Activity paramActivity)
  {
    // Held weakly so the loader does not keep the Activity alive.
    this.activityRef = new WeakReference(paramActivity);
  }

  public void setAdLoader(AdLoader paramAdLoader)
  {
    this.adLoader = paramAdLoader;
  }

  public void setConfigParams(HashMap<String, String> paramHashMap)
  {
    this.configParams = paramHashMap;
  }

  public void setReady(boolean paramBoolean)
  {
    this.ready = paramBoolean;
  }

  public void setShowRequested(boolean paramBoolean)
  {
    this.showRequested = paramBoolean;
  }

  public void show(Activity paramActivity)
  {
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    if (localUnfiledMediationAdapter == null)
    {
      // reset leaves the state at NOT_LOADED, so the onAdShowFailed call below does not reset again.
      reset();
      onAdShowFailed(new AdException(1, "Can not show ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size()));
      return;
    }
    // A show before loading finishes does nothing and reports no failure.
    if (isLoaded())
    {
      // SHOWING is set before the adapter is asked to show; a show failure it reports resets it.
      setState(LoadState.SHOWING);
      showAdapter(paramActivity, localUnfiledMediationAdapter);
    }
  }

  public abstract void showAdapter(Activity paramActivity, UnfiledMediationAdapter paramUnfiledMediationAdapter);

  public String buildRootMessage(String paramString1, String paramString2)
  {
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    if (localUnfiledMediationAdapter != null) {
      // "Load failed" with root "timeout" gives "Load failed. Root: timeout. Adapter: " followed
      // by the adapter's short name.
      return paramString1.concat(". Root: ").concat(paramString2).concat(". Adapter: ").concat(localUnfiledMediationAdapter.getShortName());
    }
    return paramString1.concat(". Root: ").concat(paramString2).concat(". Adapter: null");
  }

  public boolean canLoad()
  {
    // LOADING and SHOWING block a new load. LOADED and NOT_LOADED allow one.
    switch (this.state)
    {
    case LOADED:
    case NOT_LOADED:
      return true;
    default: 
      return false;
    }
  }

  public void trackEvent(String paramString1, AnalyticPayload paramAnalyticPayload, String paramString2)
  {
    UnfiledMediationAdapter localUnfiledMediationAdapter = getAdapter();
    // With no adapter at the current index, the event is dropped.
    if (localUnfiledMediationAdapter == null) {
      return;
    }
    String str = localUnfiledMediationAdapter.getShortName();
    // The dortanex adapter supplies its own IDs in the payload. Other adapters' events carry the IDs
    // from the merged params.
    AnalyticPayload localAnalyticPayload = new AnalyticPayload(isDortanexAdapter() ? paramAnalyticPayload.requestID : getRequestID(), isDortanexAdapter() ? paramAnalyticPayload.drumRequestID : getDrumRequestID());
    this.eventsService.makeEvent(paramString1, localAnalyticPayload, paramString2, str);
  }
}
