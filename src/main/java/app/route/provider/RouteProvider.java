/*
 * Loads departure results for one transit route configuration on a dedicated background thread and
 * reports progress, results and stop selections to registered listeners on the main thread. Public
 * methods check the provider's state and post coded messages to the worker handler. The worker
 * changes the shared RouteConfig, runs either a full trip search or a realtime update of the
 * cached result, stores the result, and posts coded messages back to the main handler for
 * dispatch. A busy flag rejects new loads while one runs, and both handlers drop a pending message
 * with the same code before queuing a new one. Each provider registers itself in a static id map
 * when initialized, so it can be found again from a saved Bundle; kill stops the worker thread and
 * removes that entry.
 */
package app.route.provider;

import app.crash.CrashReporter;
import app.gtfs.TripDetailsManager;
import app.map2.DaySchedule;
import app.map2.Timetable;
import app.maps.DateUtils;
import app.model.SerializableBase;
import app.model.holder.DetailHolder;
import app.model.route.RouteDetailsAction;
import app.model.route.VehicleGroup;
import app.notifier.MoreOptionsNotifier;
import app.notifier.MoreOptionsNotifier.MoreOptionsListener;
import app.receivers.DateTimeReceiver;
import app.receivers.DateTimeReceiver.DateTimeListener;
import app.receivers.DateTimeReceiver.DateTimeListener.ChangeType;
import app.receivers.NetworkStateReceiver;
import app.receivers.NetworkStateReceiver.NetworkListener;
import app.timetable.Direction;
import app.timetable.GroupedStop;
import app.timetable.StopTime;

import kotlinx.coroutines.Dispatchers;
import app.location.EventBus;
import app.location.Listener;
import listener.ProviderListener;
import state.LoadState;
import app.util.RandomDelay;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import config.RouteConfig;

import hu.hd.jalterix.modul.report.FlowHelper;

import log.LogFacade;

import ui.callback.NewRequestListener;
import ui.callback.RouteRequestListener;
import ui.callback.StopSearchListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to date/time, network, option, location and trip events and turns each into a reload, a
 * refresh check or a stop selection on its worker thread.
 */
public class RouteProvider extends app.observer.ObservableBase<ProviderListener> implements DateTimeListener, NetworkListener, MoreOptionsListener, Listener, TripDetailsManager.TripListener {

    private static final String TAG = "ROUTE_PROVIDER";
    private static final String BUNDLE_KEY_PROVIDER_ID = "BUNDLE_KEY_PROVIDER_ID";
    private static final String ID_EXTENSION = "_ROUTE_PROVIDER_";
    /**
     * Maps each initialized provider's id to the provider, so restoreFromBundles can find a
     * provider that outlives its screen; initialize adds entries and kill or a re-initialize
     * removes them.
     */
    private static final ArrayMap<String, RouteProvider> PROVIDERS_BY_ID = new ArrayMap<>();

    /**
     * Carries the parameters of one load from startLoad to worker message 1; a stepIndex of -1 or
     * 0 leaves the config's date unchanged.
     */
    private static class SelectionRequest {
        private int stepIndex;
        private Direction direction;
        private GroupedStop stop;
        /**
         * When true and a previous result exists, the worker updates that result's timetable in
         * place instead of running a new trip search.
         */
        private boolean useCachedResult;
    }

    /**
     * Computes each stop's distance from a new location off the main thread; the config and
     * location arrive as the two execute arguments, in that order.
     */
    private static class LocationUpdateTask extends AsyncTask<Object, Integer, RouteConfig> {
        /**
         * Weak, so a pending or running task does not keep a discarded provider in memory.
         */
        private final WeakReference<RouteProvider> providerRef;

        private LocationUpdateTask(RouteProvider provider) {
            this.providerRef = new WeakReference<>(provider);
        }

        @Override
        protected RouteConfig doInBackground(Object... objArr) {
            RouteConfig _config = (RouteConfig) objArr[0];
            Location _location = (Location) objArr[1];
            if (_config == null) {
                return null;
            }
            if (_location == null) {
                return _config;
            }
            try {
                for (Direction _direction : _config.getAllDirections()) {
                    for (GroupedStop _stop : _direction.getStops()) {
                        // Checked before every stop, so a cancel from cancelLocationTask stops a
                        // long pass between stops; the config goes back with only some distances
                        // updated.
                        if (isCancelled()) {
                            return _config;
                        }
                        _stop.distanceFrom(_location, true);
                    }
                }
            } catch (Exception _e) {
                // An exception thrown because the task was cancelled mid-pass is not reported.
                if (!isCancelled()) {
                    CrashReporter.report(_e);
                }
            }
            return _config;
        }

        @Override
        protected void onPostExecute(RouteConfig _config) {
            // Clears the provider's reference only for a task that finished normally, so a later
            // startLocationTask does not cancel a task that has already completed.
            if (!isCancelled()) {
                RouteProvider _provider = this.providerRef.get();
                if (_provider != null) {
                    _provider.locationTask = null;
                }
            }
        }
    }

    /**
     * Time in milliseconds of the last stored result, or -1 while none exists; refresh check 2
     * compares the current time against it.
     */
    private long resultTime;
    private RouteConfig config;
    private DetailHolder result;
    /**
     * Set to false by initialize and to null by resetAll; no other value is assigned here.
     */
    private Boolean configFlag;
    private long selectionTime;
    private String providerId;
    private boolean initialized;
    private boolean killed;
    /**
     * At most one distance task runs; startLocationTask cancels the previous one before starting a
     * new one.
     */
    private LocationUpdateTask locationTask;
    private HandlerThread workerThread;
    /**
     * Runs on workerThread, so every load and stop-selection message is handled one at a time, in
     * queue order.
     */
    private final Handler workerHandler;
    private Handler mainHandler;
    /**
     * Atomic because the worker sets it while startLoad, replaceConfig and scheduleRefreshCheck
     * read it from other threads.
     */
    private AtomicBoolean busy;
    /**
     * Trip ids reported for this provider's route by TripDetailsManager; resetAll removes each of
     * them from the manager.
     */
    private Set<String> changedStopIds;
    private final Object loadLock = new Object();

    /**
     * Runs on the main looper and turns codes 1 to 5 from postMessage or sendSelection into
     * listener callbacks, each delivered only to listeners of the matching subtype.
     */
    private class ListenerDispatcher implements Handler.Callback {
        private ListenerDispatcher() {
        }

        @Override
        public boolean handleMessage(Message message) {
            // Once killed, messages already queued are left unhandled and no listener is called.
            if (RouteProvider.this.isKilled()) {
                return false;
            }
            switch (message.what) {
                // Codes 1 and 2 frame a worker load: STARTED is posted before the search and
                // FINISHED after the result and first departure have been posted.
                case 1:
                    if (RouteProvider.this.hasListeners()) {
                        for (ProviderListener _listener : RouteProvider.this.getListeners()) {
                            if (_listener instanceof RouteRequestListener) {
                                ((RouteRequestListener) _listener).onRequestStateChanged(RouteProvider.this.config, LoadState.STARTED);
                            }
                        }
                    }
                    return true;
                case 2:
                    if (RouteProvider.this.hasListeners()) {
                        for (ProviderListener _listener2 : RouteProvider.this.getListeners()) {
                            if (_listener2 instanceof RouteRequestListener) {
                                ((RouteRequestListener) _listener2).onRequestStateChanged(RouteProvider.this.config, LoadState.FINISHED);
                            }
                        }
                    }
                    return true;
                // The argument array is config, result, first departure and an is-first flag; the
                // worker always sends true as the flag.
                case 3:
                    Object[] objects = (Object[]) message.obj;
                    RouteConfig _config = (RouteConfig) objects[0];
                    DetailHolder _result = (DetailHolder) objects[1];
                    StopTime _time = (StopTime) objects[2];
                    boolean _isFirst = ((Boolean) objects[3]).booleanValue();
                    if (RouteProvider.this.hasListeners()) {
                        for (ProviderListener _listener22 : RouteProvider.this.getListeners()) {
                            if (_listener22 instanceof RouteRequestListener) {
                                ((RouteRequestListener) _listener22).onDepartureSelected(_config, _result, _time, _isFirst);
                            }
                        }
                    }
                    return true;
                // Stop search results carry a reason code, an extra value (the worker always sends
                // -1), the stop found or null, and the caller's request code.
                case 4:
                    Object[] _args = (Object[]) message.obj;
                    int _state = ((Integer) _args[0]).intValue();
                    int _extra = ((Integer) _args[1]).intValue();
                    GroupedStop _stop = (GroupedStop) _args[2];
                    int _flag = ((Integer) _args[3]).intValue();
                    if (RouteProvider.this.hasListeners()) {
                        for (ProviderListener providerListener : RouteProvider.this.getListeners()) {
                            if (providerListener instanceof StopSearchListener) {
                                ((StopSearchListener) providerListener).onStopSearchResult(_state, _extra, _stop, _flag);
                            }
                        }
                    }
                    return true;
                case 5:
                    Object[] _selection = (Object[]) message.obj;
                    Direction _direction = (Direction) _selection[0];
                    VehicleGroup _vehicleGroup = _direction.getVehicleGroup();
                    GroupedStop _selectedStop = (GroupedStop) _selection[1];
                    int _reason = ((Integer) _selection[2]).intValue();
                    // The direction's selection changes here on the main thread, before listeners
                    // are told, so a listener reading the direction sees the new stop.
                    _direction.selectStop(_selectedStop);
                    if (RouteProvider.this.hasListeners()) {
                        for (ProviderListener _listener3 : RouteProvider.this.getListeners()) {
                            if (_listener3 instanceof StopSelectionListener) {
                                ((StopSelectionListener) _listener3).onStopSelected(_direction, _vehicleGroup, _selectedStop, _reason);
                            }
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Handles the worker-side codes: 1 loads, 2 checks whether a refresh is due, 3 steps to the
     * next direction, and 4 to 7 pick the opposite-side, nearest, first or last stop.
     */
    private class WorkerCallback implements Handler.Callback {
        private WorkerCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            // Consumes messages without effect after resetAll (initialized becomes false), after
            // kill, or while the thread is interrupted by kill.
            if (Thread.currentThread().isInterrupted() || !RouteProvider.this.isInitialized() || RouteProvider.this.isKilled()) {
                return true;
            }
            DetailHolder _result;
            RouteConfig _config;
            switch (message.what) {
                case 1:
                    // The whole load runs while holding a dedicated load lock, so the
                    // synchronized getters such as hasConfig and isLoaded do not wait on the main
                    // thread for the load to finish.
                    synchronized (RouteProvider.this.loadLock) {
                        RouteProvider.this.setBusy(true);
                        Object[] objects = (Object[]) message.obj;
                        _config = (RouteConfig) objects[0];
                        _result = (DetailHolder) objects[1];
                        SelectionRequest _request = (SelectionRequest) objects[2];
                        RouteProvider.this.selectionTime = System.currentTimeMillis();
                        // Only a positive index changes the date; refresh, startDefault and
                        // selections pass -1, while a date-change event passes
                        // DateUtils.getToday().
                        if (_request.stepIndex > 0) {
                            _config.setDate(_request.stepIndex);
                        }
                        if (_request.direction != null) {
                            if (_config.hasSelectedDirection()) {
                                LogFacade.debug(RouteProvider.TAG, "direction upgraded");
                                _config.getSelectedDirection().isEditable();
                            } else {
                                LogFacade.debug(RouteProvider.TAG, "setup selected direction");
                            }
                            // The direction is selected before the stop, so selectStop acts on the
                            // direction the request asked for.
                            _config.selectDirection(_request.direction);
                        }
                        if (_request.stop != null) {
                            if (_config.isSelectionEditable()) {
                                LogFacade.debug(RouteProvider.TAG, "selected stop upgraded");
                            } else {
                                LogFacade.debug(RouteProvider.TAG, "setup selected stop");
                            }
                            _config.selectStop(_request.stop);
                        }
                        // STARTED is posted only after the config has been updated, so listeners
                        // see the new direction and stop.
                        RouteProvider.this.postMessage(1);
                        // With no previous result, a refresh falls back to a full findTrips
                        // search.
                        if (_request.useCachedResult && _result != null) {
                            // Refresh keeps the previous result and only updates its timetable
                            Timetable _oldTimetable = _result.getDetail();
                            if (_oldTimetable != null) {
                                TripSearcher.INSTANCE.applyRealtimeUpdates(RouteProvider.this.config, _oldTimetable);
                                _oldTimetable.notifyUpdated();
                            }
                        } else {
                            // Replaces the result entirely; the config snapshot taken by startLoad
                            // is the one searched.
                            _result = TripSearcher.INSTANCE.findTrips(_config);
                        }
                        RouteProvider.this.resultTime = System.currentTimeMillis();
                        RouteProvider.this.result = _result;
                        SerializableBase _firstDeparture = null;
                        if (_result.hasPositiveCount()) {
                            _firstDeparture = _result.getPayload();
                            long runtimeOfLoadMores = System.currentTimeMillis();
                            LogFacade.debug(RouteProvider.TAG, "Start to load mores");
                            LogFacade.debug(RouteProvider.TAG, "The mores loaded at time == " + (System.currentTimeMillis() - runtimeOfLoadMores) + "ms");
                        }
                        RouteProvider.this.onLoadComplete();
                        // The first departure is null when the result has no positive count, and
                        // listeners receive that null.
                        RouteProvider.this.postMessage(3, _config, _result, _firstDeparture, Boolean.valueOf(true));
                        // Busy is cleared before FINISHED is posted, so a listener reacting to
                        // FINISHED can start another load at once.
                        RouteProvider.this.setBusy(false);
                        RouteProvider.this.postMessage(2);
                    }
                    return true;
                case 2:
                    // Reload when the result is older than 20 seconds or the minute/hour has changed
                    long now = System.currentTimeMillis();
                    // Example: a result stored at 10:15:50 and checked at 10:16:15 is 25 s old, so
                    // it reloads without reaching the calendar test.
                    if (now - RouteProvider.this.resultTime > 20000) {
                        RouteProvider.this.refresh(false);
                        return true;
                    }
                    Calendar firstCal = Calendar.getInstance();
                    firstCal.setTimeInMillis(now);
                    Calendar secondCal = Calendar.getInstance();
                    secondCal.setTimeInMillis(RouteProvider.this.resultTime);
                    // Calendar fields 12 and 11 are MINUTE and HOUR_OF_DAY. Example: result at
                    // 10:59:55, check at 11:00:05, age 10 s; minute 0 is not above 59, but hour 11
                    // is above 10, so it refreshes.
                    if (firstCal.after(secondCal)) {
                        if (firstCal.get(12) > secondCal.get(12) || firstCal.get(11) > secondCal.get(11)) {
                            RouteProvider.this.refresh(false);
                        }
                    }
                    return true;
                case 3:
                    if (message.obj != null) {
                        FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_SELECT_STEP_DIRECTION);
                        Object[] objects2 = (Object[]) message.obj;
                        _config = (RouteConfig) objects2[0];
                        Integer _requestCode = (Integer) objects2[1];
                        int pickedReason;
                        GroupedStop pickedStop = null;
                        // Reason codes sent to StopSearchListener: 7 no config, 5 or 3 no next
                        // direction (with or without several directions of any type), 2 next
                        // equals selected, 1 selection started, 6 no stop found or load refused.
                        if (RouteProvider.this.hasConfig()) {
                            Direction _next = _config.getNextDirection();
                            if (_next == null) {
                                if (_config.hasMultipleDirectionsAnyType()) {
                                    pickedReason = 5;
                                } else {
                                    pickedReason = 3;
                                }
                            } else if (_config.getSelectedDirection().equals(_next)) {
                                pickedReason = 2;
                            } else {
                                // Fallback order for the stop in the next direction: same stop
                                // name, then the nearest stop, then the same stop key.
                                pickedStop = _next.findStopByName(_config.getSelectedStop().getStopName());
                                if (pickedStop == null) {
                                    pickedStop = _next.getNearestStop(false);
                                }
                                if (pickedStop == null) {
                                    pickedStop = _next.findStopByKey(_config.getSelectedStop().getStopKey());
                                }
                                // requestSelection returns false when startLoad refuses because a
                                // load is running, which also gives reason 6.
                                if (pickedStop == null || !RouteProvider.this.requestSelection(_next, pickedStop, 2)) {
                                    pickedReason = 6;
                                } else {
                                    pickedReason = 1;
                                }
                            }
                        } else {
                            LogFacade.debug(RouteProvider.TAG, "Missing last config or no more direction than one");
                            pickedReason = 7;
                        }
                        // The caller's request code travels back as the fourth value so the
                        // listener can match the result to its stepDirection call.
                        RouteProvider.this.postMessage(4, pickedReason, Integer.valueOf(-1), pickedStop, _requestCode);
                    }
                    return true;
                case 4:
                    if (message.obj != null) {
                        FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_SELECT_STOP_OPPOSITE_SIDE);
                        RouteConfig _config2 = (RouteConfig) message.obj;
                        Direction oppositeDirection = _config2.getAlternateDirection();
                        // Reason 3 means the route has no alternate direction and reason 4 that no
                        // matching stop exists on the other side; in both cases no stop is sent.
                        if (oppositeDirection == null) {
                            RouteProvider.this.postMessage(4, 3, Integer.valueOf(-1), null, Integer.valueOf(-1));
                        } else {
                            // When a matching stop exists, the result is whatever selectStop
                            // returns and no stop search result is posted.
                            GroupedStop _stopInOtherSide = RouteProvider.this.config.findStop(_config2.getSelectedStop(), oppositeDirection);
                            if (_stopInOtherSide != null) {
                                return RouteProvider.this.selectStop(_stopInOtherSide, 1);
                            }
                            RouteProvider.this.postMessage(4, 4, Integer.valueOf(-1), null, Integer.valueOf(-1));
                        }
                    }
                    return false;
                case 5:
                    if (message.obj != null) {
                        FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_SELECT_STOP_NEAREST);
                        // Passes false to getNearestStop, as step-direction selection also does.
                        GroupedStop _nearestStop = ((RouteConfig) message.obj).getSelectedDirection().getNearestStop(false);
                        if (_nearestStop != null) {
                            return RouteProvider.this.selectStop(_nearestStop, 1);
                        }
                    }
                    return false;
                case 6:
                    if (message.obj != null) {
                        FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_SELECT_STOP_START);
                        // Start and terminal selections use reason 1, as user stop selection does.
                        RouteProvider.this.selectStop(((RouteConfig) message.obj).getSelectedDirection().getFirstStop(), 1);
                    }
                    return true;
                case 7:
                    if (message.obj != null) {
                        FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_SELECT_STOP_TERMINAL);
                        RouteProvider.this.selectStop(((RouteConfig) message.obj).getSelectedDirection().getLastStop(), 1);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Receives the direction, its vehicle group, the new stop and the reason code after worker or
     * user selection, on the main thread.
     */
    public interface StopSelectionListener extends ProviderListener {
        void onStopSelected(Direction direction, VehicleGroup vehicleGroup, GroupedStop _stop, int reason);
    }

    /**
     * Drops any pending message with the same code before sending, so only the latest arguments of
     * each kind reach the listeners.
     */
    private void postMessage(int _what, Object... _arguments) {
        this.mainHandler.removeMessages(_what);
        this.mainHandler.sendMessage(Message.obtain(this.mainHandler, _what, _arguments));
    }

    private void onLoadComplete() {
    }

    /**
     * Starts the load for the new direction and stop, and posts the stop-selected notice even when
     * startLoad returns false because a load is running.
     */
    private boolean sendSelection(Direction direction, GroupedStop _stop, int _reason) {
        boolean started = startLoad(-1, direction, _stop, false);
        this.mainHandler.removeMessages(5);
        this.mainHandler.sendMessage(Message.obtain(this.mainHandler, 5, new Object[]{direction, _stop, Integer.valueOf(_reason)}));
        return started;
    }

    /**
     * Every provider owns its own worker thread, which stays alive until kill.
     */
    private RouteProvider() {
        super();
        this.selectionTime = -1;
        this.busy = new AtomicBoolean(false);
        this.initialized = false;
        this.resultTime = -1;
        this.config = null;
        this.result = null;
        this.configFlag = null;
        this.providerId = null;
        this.locationTask = null;
        this.mainHandler = new Handler(Looper.getMainLooper(), new ListenerDispatcher());
        this.workerThread = new HandlerThread("Route provider builder");
        this.killed = false;
        this.changedStopIds = new HashSet<>();
        // The thread must be started before getLooper can return its looper for the worker
        // handler.
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper(), new WorkerCallback());
    }

    /**
     * cancel(true) may interrupt the running task; the reference is cleared either way.
     */
    private void cancelLocationTask() {
        if (this.locationTask != null) {
            this.locationTask.cancel(true);
        }
        this.locationTask = null;
    }

    private boolean requestSelection(Direction _directionForSelection, GroupedStop _stopForSelection, int _reason) {
        return sendSelection(_directionForSelection, _stopForSelection, _reason);
    }

    /**
     * Returns an uninitialized provider; initialize must be called before startLoad, which
     * otherwise throws.
     */
    public static RouteProvider newInstance() {
        return new RouteProvider();
    }

    public static RouteProvider createWithConfig(RouteConfig _config) {
        RouteProvider provider = new RouteProvider();
        provider.initialize(_config);
        return provider;
    }

    /**
     * Distances are computed on the shared AsyncTask thread pool, not on this provider's worker
     * thread.
     */
    private void startLocationTask(Location _location) {
        cancelLocationTask();
        this.locationTask = new LocationUpdateTask(this);
        this.locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{this.config, _location});
    }

    /**
     * Returns the provider for the first bundle whose saved id is still registered, or null if
     * none is.
     */
    public static RouteProvider restoreFromBundles(Bundle... bundles) {
        if (bundles != null && bundles.length > 0) {
            for (Bundle bundle : bundles) {
                if (bundle != null) {
                    RouteProvider provider = findProvider(readProviderId(bundle));
                    if (provider != null) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false for null or for a provider whose id is not in the map.
     */
    private static boolean unregisterProvider(RouteProvider route_provider) {
        synchronized (PROVIDERS_BY_ID) {
            if (route_provider == null) {
                return false;
            } else if (!PROVIDERS_BY_ID.containsKey(route_provider.providerId)) {
                return false;
            } else {
                PROVIDERS_BY_ID.remove(route_provider.providerId);
                return true;
            }
        }
    }

    /**
     * Null or empty ids return null without a lookup.
     */
    public static RouteProvider findProvider(String providerId) {
        synchronized (PROVIDERS_BY_ID) {
            if (providerId != null) {
                if (!"".equals(providerId)) {
                    RouteProvider existsProvider = PROVIDERS_BY_ID.getOrDefault(providerId, null);
                    return existsProvider;
                }
            }
            return null;
        }
    }

    /**
     * Resets the provider to uninitialized; replaceConfig keeps the worker thread for reuse while
     * kill also stops it.
     */
    private void resetAll(boolean finishWorkThread) {
        LogFacade.debug(TAG, "resetAll finishWorkThread => " + (finishWorkThread ? "true" : "false"));
        cancelLocationTask();
        // A null token removes every pending message and callback, so no queued load or listener
        // notice runs after the reset.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.workerHandler.removeCallbacksAndMessages(null);
        // quit lets the looper end, and the interrupt flag makes any message being handled at that
        // moment do nothing.
        if (finishWorkThread) {
            this.workerThread.interrupt();
            this.workerThread.quit();
        }
        this.selectionTime = -1;
        this.resultTime = -1;
        this.config = null;
        this.result = null;
        this.configFlag = null;
        this.initialized = false;
        if (!this.changedStopIds.isEmpty()) {
            for (String id : this.changedStopIds) {
                TripDetailsManager.INSTANCE.removeTrip(id);
            }
            this.changedStopIds.clear();
        }
    }

    /**
     * Reads the same key saveState writes; null bundles give null.
     */
    private static String readProviderId(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getString("BUNDLE_KEY_PROVIDER_ID");
    }

    private void setBusy(boolean _busy) {
        this.busy.set(_busy);
    }

    /**
     * True only after a load has stored both a result and its time for the current config.
     */
    private boolean isReady() {
        return (this.resultTime == -1 || this.config == null || this.result == null) ? false : true;
    }

    private boolean hasProviderId() {
        return (this.providerId == null || "".equals(this.providerId)) ? false : true;
    }

    /**
     * Delayed 150 ms and coalesced with any pending check; does nothing while a load runs or
     * before a first result exists.
     */
    public void scheduleRefreshCheck() {
        if (hasResult() && !isBusy()) {
            this.workerHandler.removeMessages(2);
            this.workerHandler.sendMessageDelayed(Message.obtain(this.workerHandler, 2), 150);
        }
    }

    /**
     * Registers this provider with the five event sources; unregisterListeners removes the same
     * registrations.
     */
    public void registerListeners() {
        DateTimeReceiver.instance.addListeners(new DateTimeListener[]{this}, Dispatchers.getDefault());
        NetworkStateReceiver.instance.addListeners(new NetworkListener[]{this}, Dispatchers.getDefault());
        MoreOptionsNotifier.instance.addListeners(new MoreOptionsListener[]{this}, Dispatchers.getDefault());
        EventBus.instance.addListeners(new Listener[]{this}, Dispatchers.getDefault());
        TripDetailsManager.INSTANCE.addListeners(new app.gtfs.TripDetailsManager.TripListener[]{this}, Dispatchers.getDefault());
    }

    /**
     * Also removes every listener of this provider before detaching from the event sources.
     */
    public void unregisterListeners() {
        clearListeners();
        TripDetailsManager.INSTANCE.removeListeners(new app.gtfs.TripDetailsManager.TripListener[]{this}, Dispatchers.getDefault());
        EventBus.instance.removeListeners(new Listener[]{this}, Dispatchers.getDefault());
        MoreOptionsNotifier.instance.removeListeners(new MoreOptionsListener[]{this}, Dispatchers.getDefault());
        DateTimeReceiver.instance.removeListeners(new DateTimeListener[]{this}, Dispatchers.getDefault());
        NetworkStateReceiver.instance.removeListeners(new NetworkListener[]{this}, Dispatchers.getDefault());
    }

    @Override
    public void onDateTimeChanged(long _curtime, String _timezones, String _localDateTimezone, ChangeType _ctype) {
        if (isInitialized()) {
            if (ChangeType.DATE_CHANGE.equals(_ctype)) {
                startDateSelection(DateUtils.getToday());
            } else {
                refresh(false);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean _isAlmostOneConn) {
        // Refreshes only when a connection is available, a result is loaded and its timetable is
        // not up to date.
        if (isInitialized()) {
            if (_isAlmostOneConn) {
                if (isReady()) {
                    DaySchedule _timetable = this.result.getDetail();
                    if (_timetable != null && !_timetable.isUpToDate()) {
                        refresh(false);
                    }
                }
            }
        }
    }

    /**
     * Only the id is saved; the provider itself stays in the static map and is looked up again by
     * restoreFromBundles.
     */
    public void saveState(Bundle outState) {
        outState.putString(BUNDLE_KEY_PROVIDER_ID, this.providerId);
    }

    public void restoreState(Bundle state) {
    }

    /**
     * The request code is passed on as the step index, so only a positive value changes the
     * config's date.
     */
    public boolean startDateSelection(int _requestCode) {
        LogFacade.debug(TAG, "date selector: started");
        return startLoad(_requestCode, null, null, false);
    }

    @Override
    public void onTripReady(int routeID, String tripID, int firstIndexStopTime) {
        if (!isKilled()) {
            if (hasConfig()) {
                if (routeID == this.config.getRoute().getId()) {
                    this.changedStopIds.add(tripID);
                }
            }
        }
    }

    /**
     * Logs whether the refresh was user-driven or automatic, then loads with the cached-result
     * option.
     */
    public boolean refresh(boolean isUserAction) {
        LogFacade.debug(TAG, "refresh isUserAction => " + (isUserAction ? "true" : "false"));
        if (isUserAction) {
            FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_REFRESH_USER);
        } else {
            FlowHelper.INSTANCE.logAction(FlowHelper.ActionType.GTFS_REFRESH_AUTO);
        }
        return startLoad(-1, null, null, true);
    }

    /**
     * Passes the current config; if it is null the worker ignores the message.
     */
    public void selectFirstStop() {
        LogFacade.debug(TAG, "selectFirstStop");
        this.workerHandler.removeMessages(6);
        this.workerHandler.sendMessage(Message.obtain(this.workerHandler, 6, this.config));
    }

    public void selectLastStop() {
        LogFacade.debug(TAG, "selectLastStop");
        this.workerHandler.removeMessages(7);
        this.workerHandler.sendMessage(Message.obtain(this.workerHandler, 7, this.config));
    }

    public void selectNearbyStop() {
        LogFacade.debug(TAG, "selectNearbyStop");
        this.workerHandler.removeMessages(5);
        this.workerHandler.sendMessage(Message.obtain(this.workerHandler, 5, this.config));
    }

    public void selectOppositeSideStop() {
        LogFacade.debug(TAG, "selectOppositeSideStop");
        this.workerHandler.removeMessages(4);
        this.workerHandler.sendMessage(Message.obtain(this.workerHandler, 4, this.config));
    }

    public RouteConfig getConfig() {
        return this.config;
    }

    /**
     * Requires a config; the direction is the one owning the stop's stop-set id.
     */
    public boolean selectStop(GroupedStop _stop, int _reason) {
        return sendSelection(this.config.getDirectionByStopSetId(_stop.getStopSetID()), _stop, _reason);
    }

    /**
     * Throws instead of returning null, for callers that need an initialized provider.
     */
    public RouteConfig requireConfig() {
        if (this.config != null) {
            return this.config;
        }
        throw new NullPointerException("Missing last config. Pls check and fix it!");
    }

    public boolean startDefault() {
        LogFacade.debug(TAG, "Start default (async)");
        return startLoad(-1, null, null, false);
    }

    public DetailHolder getResult() {
        return this.result;
    }

    /**
     * Checks run in order: killed, no config, no date, busy; only the last returns false instead
     * of throwing.
     */
    public boolean startLoad(int firstTypeCode, Direction _directionForSelection, GroupedStop _stopForSelection, boolean _cacheResetFlag) {
        if (this.killed) {
            throw new RuntimeException("This route provider already killed!");
        } else if (this.config == null) {
            throw new NullPointerException("Please call createInstance first!");
        } else if (this.config.getDate() == null) {
            throw new IllegalStateException("Please add valid date");
        } else if (isBusy()) {
            return false;
        } else {
            SelectionRequest _params = new SelectionRequest();
            _params.stepIndex = firstTypeCode;
            _params.direction = _directionForSelection;
            _params.stop = _stopForSelection;
            _params.useCachedResult = _cacheResetFlag;
            this.workerHandler.removeMessages(1);
            // Sent to the front of the queue so the load runs before any pending refresh check or
            // stop pick; the current config and result are passed as they are now.
            this.workerHandler.sendMessageAtFrontOfQueue(Message.obtain(this.workerHandler, 1, new Object[]{this.config, this.result, _params}));
            return true;
        }
    }

    /**
     * Throws instead of returning null, for callers that need a loaded result.
     */
    public DetailHolder requireResult() {
        if (this.result != null) {
            return this.result;
        }
        throw new NullPointerException("Missing last result. Pls check and fix it!");
    }

    /**
     * Uses -1 as the request code.
     */
    public void stepNext() {
        stepDirection(-1);
    }

    public String getProviderId() {
        return this.providerId;
    }

    /**
     * Replaces any pending step request and is handled before other queued worker messages.
     */
    public void stepDirection(int flagForResultHandle) {
        LogFacade.debug(TAG, "stepDirection requestCode => " + flagForResultHandle);
        this.workerHandler.removeMessages(3);
        this.workerHandler.sendMessageAtFrontOfQueue(Message.obtain(this.workerHandler, 3, new Object[]{this.config, Integer.valueOf(flagForResultHandle)}));
    }

    public synchronized boolean hasConfig() {
        return this.config != null;
    }

    /**
     * Equality follows the provider id, and a provider without an id equals nothing.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof RouteProvider) && hasProviderId() && this.providerId.equals(((RouteProvider) object).providerId);
    }

    public synchronized boolean hasResult() {
        return this.result != null;
    }

    public synchronized boolean isLoaded() {
        return hasConfig() && hasResult();
    }

    /**
     * Matches equals by hashing the id; without an id the identity hash is used.
     */
    @Override
    public int hashCode() {
        if (hasProviderId()) {
            return this.providerId.hashCode();
        }
        return super.hashCode();
    }

    /**
     * May be called only once per reset; replaceConfig calls resetAll first, which clears the
     * initialized flag.
     */
    public RouteConfig initialize(RouteConfig _config) {
        String _oldId = this.providerId;
        if (this.initialized) {
            throw new RuntimeException("This provider is initialized yet.");
        }
        this.resultTime = -1;
        this.config = _config;
        this.result = null;
        this.configFlag = Boolean.valueOf(false);
        this.initialized = true;
        // Example: for route id 42, the id is "42_ROUTE_PROVIDER_" followed by
        // RandomDelay.randomString(2, true) in upper case.
        this.providerId = this.config.getRoute().getId() + ID_EXTENSION + RandomDelay.INSTANCE.randomString(2, true).toUpperCase();
        // The previous id is dropped so a reinitialized provider is found only under its new id.
        if (!(_oldId == null || "".equals(_oldId))) {
            if (PROVIDERS_BY_ID.containsKey(_oldId)) {
                PROVIDERS_BY_ID.remove(_oldId);
            }
        }
        PROVIDERS_BY_ID.put(this.providerId, this);
        return _config;
    }

    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    public synchronized boolean isKilled() {
        return this.killed;
    }

    @Override
    public void onLocationChanged(Location location) {
        startLocationTask(location);
    }

    public boolean isBusy() {
        return this.busy.get();
    }

    /**
     * Stops the worker thread and clears all state before marking the provider killed; returns
     * whether it was still registered.
     */
    public boolean kill() {
        LogFacade.debug(TAG, "killProvider");
        resetAll(true);
        this.killed = true;
        return unregisterProvider(this);
    }

    /**
     * Returns null and changes nothing while a load runs; otherwise new-request listeners receive
     * the freshly initialized config.
     */
    public RouteConfig replaceConfig(RouteConfig _config) {
        if (isBusy()) {
            return null;
        }
        // False keeps the worker thread running so the new config can be loaded on it.
        resetAll(false);
        RouteConfig cfg = initialize(_config);
        if (hasListeners()) {
            for (ProviderListener listener : getListeners()) {
                if (listener instanceof NewRequestListener) {
                    ((NewRequestListener) listener).onNewRequest(cfg);
                }
            }
        }
        return cfg;
    }

    /**
     * Handles stop selection from the details screen (with reason 1) and the opposite-side
     * request; other options return false.
     */
    @Override
    public boolean onOptionRequired(RouteDetailsAction option, Serializable[] data) {
        switch (option) {
            case ROUTE_DETAILS_MAIN_SELECT_STOP: {
                GroupedStop selectedStop = (GroupedStop) data[0];
                if (selectedStop != null) {
                    selectStop(selectedStop, 1);
                }
                return true;
            }
            case ROUTE_DETAILS_MAIN_SELECT_OPPSOTIDE_SIDE:
                selectOppositeSideStop();
                return true;
            default:
                return false;
        }
    }
}
