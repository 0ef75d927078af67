/*
 * Runs a mediation waterfall for one placement. `load` resets state, builds an events service from
 * the context and config params, marks the loader LOADING and asks the adapter at the current
 * waterfall index in the shared `AdapterRegistry` to load, initializing that adapter first if
 * needed. The adapter's callbacks return through the listener methods. A load failure advances the
 * index and retries with the weakly held activity until the last adapter fails and `handleError`
 * runs. A success marks the loader LOADED, except for IronSource, which waits on an analytic
 * request. Closing, a show failure while SHOWING, and `destroy` all return the loader to index 0
 * and NOT_LOADED, and tracking callbacks become named events sent with request IDs.
 */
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
  /**
   * Set by `setActivity` during `load` and read by `retryLoad` when moving to the next adapter.
   * Being a weak reference, it does not keep the activity alive.
   */
  protected WeakReference<Activity> activityRef;
  protected AdLoader adLoader;
  private final ISAnalyticService analyticService = new ISAnalyticService();
  private HashMap<String, String> adapterParams;
  private HashMap<String, String> configParams;
  private EventsService eventsService;
  private final String placementName;
  private boolean ready = false;
  /**
   * Filled from the dortanex adapter's load-failure exception and merged with `configParams` in
   * `getAllParams`. `reset` replaces it with an empty map.
   */
  private HashMap<String, Object> requestData;
  private boolean showRequested = false;
  private LoadState state = LoadState.NOT_LOADED;
  /**
   * Index into the registry's adapter list. It returns to 0 on `reset` and grows by one on each
   * non-final load failure.
   */
  private int waterfallIndex = 0;

  public BaseMediationLoader(String placementName)
  {
    this.eventsService = new EventsService();
    this.configParams = new HashMap<>();
    this.requestData = new HashMap<>();
    this.adapterParams = new HashMap<>();
    this.placementName = placementName;
    this.analyticService.setPlacementName(placementName);
  }

  // Static accessors for the helper classes of this package.
  public static boolean isReady(BaseMediationLoader loader)
  {
    return loader.ready;
  }

  public static HashMap<String, String> getAdapterParams(BaseMediationLoader loader)
  {
    return loader.adapterParams;
  }

  public static boolean isShowRequested(BaseMediationLoader loader)
  {
    return loader.showRequested;
  }

  private void advanceWaterfall()
  {
    setWaterfallIndex(1 + this.waterfallIndex);
  }

  private void handleLoadedInfo(MediationInfo info)
  {
    this.analyticService.setMediationInfo(info);
    // IronSource loads are only marked as loaded once the analytic request completes.
    if (info.getNetworkName().contains("IronSource"))
    {
      this.analyticService.registerRequest(new IronSourceRequest(this));
      return;
    }
    markLoaded();
  }

  private void initEventsService(Context context)
  {
    // Replaces the context-less service built by the constructor. The publisher and cabinet values
    // come from `configParams`, so they are null unless `setConfigParams` ran before `load`.
    this.eventsService = new EventsService(context);
    this.eventsService.setPublisherID(this.configParams.get("publisherID"));
    this.eventsService.setPlacementName(this.placementName);
    this.eventsService.setCabinetName(this.configParams.get("CABINET"));
    this.eventsService.setAdFormat(getAdFormat());
  }

  private boolean isLastWaterfallIndex(int index)
  {
    // With three registered adapters only index 2 is last. With none, size minus one is -1, so no
    // index matches.
    return AdapterRegistry.getInstance().getAdapters().size() - 1 == index;
  }

  private boolean isDortanexAdapter()
  {
    UnfiledMediationAdapter adapter = getAdapter();
    // A null adapter counts as not dortanex. Otherwise the adapter's formatted class name must
    // equal the fixed string exactly.
    return (adapter != null) && (Objects.equals(SdkUtils.getFormattedClassName(adapter.getClass()), "dortanex.tech.adapters.dortanex.DortanexAdapter"));
  }

  private void loadAd(Activity activity)
  {
    UnfiledMediationAdapter adapter = getAdapter();
    if (adapter == null)
    {
      // A missing adapter goes through the same `onAdLoadFailed` path as a real adapter failure,
      // with error code 1.
      onAdLoadFailed(new AdException(1, "Can not load ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size()));
      return;
    }
    if (adapter.isInitialized())
    {
      loadAdapter(activity, adapter);
      return;
    }
    // An uninitialized adapter is initialized through the registry at this index. The listener
    // receives this loader, the activity and the adapter.
    AdapterRegistry.getInstance().initAdapter(activity, createInitParams(getAdapter()), this.waterfallIndex, new AdapterInitListener(this, activity, adapter));
  }

  private void retryLoad()
  {
    // `load` always calls `setActivity` before loading, so this branch is taken only when the
    // waterfall runs without a prior `load`.
    if (this.activityRef == null)
    {
      Log.e(getTag(), "Can not load ad from active adapter. activity == null");
      onAdLoadFailed(new AdException(1, "Can not load ad from active adapter. activity == null"));
      return;
    }
    loadAd(this.activityRef.get());
  }

  public void setAdapterParams(HashMap<String, String> adapterParams)
  {
    this.adapterParams = adapterParams;
  }

  private void setRequestData(HashMap<String, Object> requestData)
  {
    this.requestData = requestData;
  }

  private void setState(LoadState state)
  {
    this.state = state;
  }

  private void setWaterfallIndex(int waterfallIndex)
  {
    this.waterfallIndex = waterfallIndex;
  }

  public AdapterInitializationParameters createInitParams(UnfiledMediationAdapter adapter)
  {
    return new AdapterInitParams(this, adapter);
  }

  public abstract AdapterParameters createAdapterParameters(UnfiledMediationAdapter adapter);

  public void destroy()
  {
    UnfiledMediationAdapter adapter = getAdapter();
    if (adapter == null) {
      Log.e(getTag(), "Can not destroy ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size());
    } else {
      // Delegates teardown of the active adapter to the subclass's `initAdapter`, then clears the
      // loader's own state either way.
      initAdapter(adapter);
    }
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
    HashMap<String, Object> allParams = new HashMap<>();
    allParams.putAll(this.requestData);
    // `configParams` are added after `requestData`, so on a duplicate key the config value wins.
    // For example, if both hold `requestID`, the config one is returned.
    allParams.putAll(this.configParams);
    return allParams;
  }

  public String getDrumRequestID()
  {
    // Returns null when the key is absent from both maps.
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

  public void handleError(AdException exception)
  {
    // Runs only after the last adapter in the waterfall has failed. By default it returns to index
    // 0 and NOT_LOADED.
    reset();
  }

  public abstract void initAdapter(UnfiledMediationAdapter adapter);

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

  public void load(Activity activity)
  {
    // An already loaded ad is kept as it is: the index, request data and adapter stay unchanged
    // and no new request starts.
    if (this.state == LoadState.LOADED)
    {
      markLoaded();
      return;
    }
    // Reset runs first so the waterfall starts at index 0 with empty request data. LOADING is set
    // before `loadAd`, so `isLoading` and `canLoad` reflect the pending request.
    reset();
    initEventsService(activity);
    setActivity(activity);
    setState(LoadState.LOADING);
    loadAd(activity);
  }

  public abstract void loadAdapter(Activity activity, UnfiledMediationAdapter adapter);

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
  public void onAdLoadFailed(AdException exception)
  {
    // Only the dortanex adapter's exception supplies request data. Other adapters keep the data from
    // earlier steps.
    if (isDortanexAdapter())
    {
      setRequestData(exception.getExternalInfo());
      this.analyticService.setRequestID(getRequestID());
    }
    // With three adapters, a failure at index 0 moves to index 1 and reloads, and a failure at
    // index 2 ends in `handleError`.
    if (isLastWaterfallIndex(this.waterfallIndex))
    {
      handleError(exception);
      return;
    }
    advanceWaterfall();
    retryLoad();
  }

  @Override
  public void onAdLoaded(MediationInfo info)
  {
    handleLoadedInfo(info);
  }

  @Override
  public void onAdShowFailed(AdException exception)
  {
    // A show failure in any other state leaves the loader unchanged, so a loaded ad stays loaded.
    if (this.state == LoadState.SHOWING) {
      reset();
    }
  }

  @Override
  public void onAdShown(MediationInfo info)
  {
    // Also set by `show` before the adapter shows. This keeps the state SHOWING when the adapter
    // reports the show.
    setState(LoadState.SHOWING);
    this.analyticService.trackView();
  }

  @Override
  public void onClicked(MediationInfo info)
  {
    this.analyticService.trackClick();
  }

  @Override
  public void onTrackAdClicked(AnalyticPayload payload)
  {
    trackEvent("ad_clicked", payload, "");
  }

  @Override
  public void onTrackAdLoadFailed(AnalyticPayload payload, AdException exception)
  {
    trackEvent("ad_load_failed", payload, exception.toJSONString());
  }

  @Override
  public void onTrackAdLoaded(AnalyticPayload payload)
  {
    trackEvent("ad_loaded", payload, "");
  }

  @Override
  public void onTrackAdShowFailed(AnalyticPayload payload, AdException exception)
  {
    trackEvent("ad_show_failed", payload, exception.toJSONString());
  }

  @Override
  public void onTrackAdShown(AnalyticPayload payload)
  {
    trackEvent("ad_shown", payload, "");
  }

  @Override
  public void onTrackLoadStart(AnalyticPayload payload)
  {
    trackEvent("ad_start_load", payload, "");
  }

  private void reset()
  {
    setWaterfallIndex(0);
    setState(LoadState.NOT_LOADED);
    setRequestData(new HashMap<>());
    // Clears the analytic service too, so IDs and mediation info from a finished request do not
    // carry into the next one.
    this.analyticService.reset();
  }

  public void setActivity(Activity activity)
  {
    this.activityRef = new WeakReference<>(activity);
  }

  public void setAdLoader(AdLoader adLoader)
  {
    this.adLoader = adLoader;
  }

  public void setConfigParams(HashMap<String, String> configParams)
  {
    this.configParams = configParams;
  }

  public void setReady(boolean ready)
  {
    this.ready = ready;
  }

  public void setShowRequested(boolean showRequested)
  {
    this.showRequested = showRequested;
  }

  public void show(Activity activity)
  {
    UnfiledMediationAdapter adapter = getAdapter();
    if (adapter == null)
    {
      // reset leaves the state at NOT_LOADED, so the onAdShowFailed call below does not reset again.
      reset();
      onAdShowFailed(new AdException(1, "Can not show ad from active adapter. adapter == null. waterfallIndex ==" + this.waterfallIndex + ". waterfallSize ==" + AdapterRegistry.getInstance().getAdapters().size()));
      return;
    }
    // `show` does nothing when the ad is not LOADED, and no failure callback is raised in that
    // case.
    if (isLoaded())
    {
      // SHOWING is set before the adapter is asked to show; a show failure it reports resets it.
      setState(LoadState.SHOWING);
      showAdapter(activity, adapter);
    }
  }

  public abstract void showAdapter(Activity activity, UnfiledMediationAdapter adapter);

  public String buildRootMessage(String message, String root)
  {
    UnfiledMediationAdapter adapter = getAdapter();
    if (adapter != null) {
      // For example, "Timeout" with root "net" and an adapter whose short name is X gives
      // "Timeout. Root: net. Adapter: X".
      return message.concat(". Root: ").concat(root).concat(". Adapter: ").concat(adapter.getShortName());
    }
    return message.concat(". Root: ").concat(root).concat(". Adapter: null");
  }

  public boolean canLoad()
  {
    // Loading is allowed from NOT_LOADED and LOADED, and refused while LOADING or SHOWING.
    switch (this.state)
    {
    case LOADED:
    case NOT_LOADED:
      return true;
    default: 
      return false;
    }
  }

  public void trackEvent(String event, AnalyticPayload payload, String errorJson)
  {
    UnfiledMediationAdapter adapter = getAdapter();
    if (adapter == null) {
      // Events are dropped without logging when the current index has no adapter.
      return;
    }
    String adapterName = adapter.getShortName();
    // The dortanex adapter supplies its own IDs in the payload. Other adapters' events carry the IDs
    // from the merged params.
    AnalyticPayload eventPayload = new AnalyticPayload(isDortanexAdapter() ? payload.requestID : getRequestID(), isDortanexAdapter() ? payload.drumRequestID : getDrumRequestID());
    this.eventsService.makeEvent(event, eventPayload, errorJson, adapterName);
  }
}
