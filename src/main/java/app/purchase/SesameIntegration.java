package app.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ninja.sesame.lib.bridge.v1.IntegrationOnComplete;
import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;
import ninja.sesame.lib.bridge.v1.SuggestOnComplete;
import ninja.sesame.lib.bridge.v1.access.IntegrationActivity;
import ninja.sesame.lib.bridge.v1.access.RelayActivity;
import ninja.sesame.lib.bridge.v1_1.GGMXRmbppJbqdK6;
import ninja.sesame.lib.bridge.v1_1.ShortcutUsage;

public class SesameIntegration {

  private static class ShortcutIconTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final String packageName;

    public ShortcutIconTask(Context context, String packageName) {
      this.context = context;
      this.packageName = packageName;
    }

    protected Void loadIcons(Void... voids) {
      if (Build.VERSION.SDK_INT < 25) {
        return null;
      }

      try {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        GGMXRmbppJbqdK6 bridge = SesameIntegration.getConnection();
        if (isConnected() &&
              IntegrationState.enabled &&
              bridge != null &&
              launcherApps.hasShortcutHostPermission()) {
          LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
          shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                          LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED |
                                          LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
          if (!TextUtils.isEmpty(packageName)) {
            shortcutQuery.setPackage(packageName);
          }
          List<ShortcutInfo> shortcutInfos = launcherApps.getShortcuts(
                                                                         shortcutQuery,
                                                                         android.os.Process.myUserHandle());
          if (shortcutInfos == null) {
            return null;
          }
          ShortcutInfo[] shortcuts = shortcutInfos.toArray(new ShortcutInfo[0]);
          String[] iconUris = ShortcutHelper.buildIconUris(context, shortcuts, packageName);
          String[] relayIntents = ShortcutHelper.buildRelayIntents(context, shortcuts);
          if (iconUris == null || relayIntents == null) {
            return null;
          }
          Bundle outExtras = new Bundle();
          outExtras.putParcelableArray("shortcuts", shortcuts);
          outExtras.putStringArray("icons", iconUris);
          outExtras.putStringArray("intents", relayIntents);
          bridge.ZMYEQGK9HWyJNUztBeP(
                                        packageName,
                                        outExtras);
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }

      return null;
    }

    @Override
    protected Void doInBackground(Void[] voids) {
      return loadIcons(voids);
    }
  }

  private static class SuggestTask extends AsyncTask<Void, Void, Void> {
    private final SearchResults results;
    private final SuggestOnComplete complete;
    private final int maxCount;

    public SuggestTask(
      SearchResults results,
      SuggestOnComplete complete,
      int maxCount
    ) {
      this.results = results;
      this.complete = complete;
      this.maxCount = (maxCount < 0) ? Integer.MAX_VALUE : maxCount;
    }

    protected Void runSuggest(Void... voids) {
      try {
        if (maxCount == 0) {
          return null;
        }
        if (isConnected() && IntegrationState.enabled) {
          results.suggestions.addAll(bridgeConnection.kj8NJKRj9cdgesrAG2cOg3(
                                                                               results.queryTerm,
                                                                               maxCount));
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
      return null;
    }

    protected void deliverResults(Void v) {
      try {
        complete.onComplete(results);
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    protected Void doInBackground(Void[] voids) {
      return runSuggest(voids);
    }

    @Override
    protected void onPostExecute(Void v) {
      deliverResults(v);
    }
  }


  @SuppressLint("StaticFieldLeak")
  private static PackageChangeCallback packageCallback;

  private static class PackageChangeCallback extends LauncherApps.Callback {

    private final Context appContext;

    public PackageChangeCallback(Context appContext) {
      this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
      try {
        if (isConnected() &&
              IntegrationState.enabled &&
              getConnection() != null) {
          getConnection().UuhH3qO6saPmwxwTp2ZjzDXd(packageName);
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
      try {
        if (TextUtils.equals(packageName, "ninja.sesame.app.edge") &&
              !SesameIntegration.isConnected()) {
          SesameIntegration.connect(appContext, null);
        }
        if (isConnected() &&
              IntegrationState.enabled &&
              getConnection() != null) {
          getConnection().UuhH3qO6saPmwxwTp2ZjzDXd(packageName);
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
      try {
        if (TextUtils.equals(packageName, "ninja.sesame.app.edge") &&
              !SesameIntegration.isConnected()) {
          new Handler(Looper.getMainLooper()).postDelayed(
                                                           new Runnable() {
                                                             @Override
                                                             public void run() {
                                                               if (!SesameIntegration.isConnected()) {
                                                                 SesameIntegration.connect(appContext, null);
                                                               }
                                                             }
                                                           },
                                                           8000 * 2);
        }
        if (isConnected() &&
              IntegrationState.enabled &&
              getConnection() != null) {
          getConnection().UuhH3qO6saPmwxwTp2ZjzDXd(packageName);
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
      try {
        if (Arrays.asList(packageNames).contains("ninja.sesame.app.edge") &&
              !SesameIntegration.isConnected()) {
          SesameIntegration.connect(appContext, null);
        }
        GGMXRmbppJbqdK6 gmsConn = getConnection();
        if (SesameIntegration.isConnected() &&
              IntegrationState.enabled &&
              gmsConn != null) {
          for (String pkg : packageNames) {
            gmsConn.UuhH3qO6saPmwxwTp2ZjzDXd(pkg);
          }
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
      try {
        GGMXRmbppJbqdK6 gmsConn = getConnection();
        if (SesameIntegration.isConnected() &&
              IntegrationState.enabled &&
              gmsConn != null) {
          for (String pkg : packageNames) {
            gmsConn.UuhH3qO6saPmwxwTp2ZjzDXd(pkg);
          }
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
      refreshShortcutIcons(appContext, packageName);
    }
  }

  private static class IntegrationServiceConnection implements ServiceConnection {
    private final Context context;
    private final SesameInitOnComplete complete;

    public IntegrationServiceConnection(Context context, SesameInitOnComplete complete) {
      this.context = context.getApplicationContext();
      this.complete = complete;
    }

    public SesameInitOnComplete getCompleteCallback() {
      return complete;
    }

    @Override
    public void onNullBinding(ComponentName componentName) {
      try {
        context.unbindService(this);
      } catch (Throwable ignored) {
      }

      try {
        bridgeConnection = null;
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      try {
        bridgeConnection = GGMXRmbppJbqdK6.GGMXRmbppJbqdK6_2.a770qySXstLd7wbQ(binder);
        if (complete != null) {
          if (bridgeConnection != null) {
            IntegrationState.enabled = readEnabledSetting(context);
            complete.onConnect();
            SesameIntegration.refreshShortcutIcons(context, null);
            SesameIntegration.refreshPackageCache();
          } else {
            complete.onDisconnect();
          }
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      try {
        context.unbindService(this);
      } catch (Throwable ignored) {
      }

      try {
        bridgeConnection = null;
        new Handler(Looper.getMainLooper()).postDelayed(
                                                         new Runnable() {
                                                           @Override
                                                           public void run() {
                                                             if (!SesameIntegration.isConnected()) {
                                                               SesameIntegration.connect(context, complete);
                                                             }
                                                           }
                                                         },
                                                         8000 / 2);
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
      try {
        context.unbindService(this);
      } catch (Throwable ignored) {
      }

      try {
        bridgeConnection = null;
        new Handler(Looper.getMainLooper()).postDelayed(
                                                         new Runnable() {
                                                           @Override
                                                           public void run() {
                                                             if (!SesameIntegration.isConnected()) {
                                                               SesameIntegration.connect(context, complete);
                                                             }
                                                           }
                                                         },
                                                         8000);
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    }
  }


  @SuppressLint("StaticFieldLeak")
  private static IntegrationServiceConnection serviceConnection = null;

  private static GGMXRmbppJbqdK6 bridgeConnection = null;

  private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

  private static ExecutorService workerPool = Executors.newFixedThreadPool(
                                                                            6,
                                                                            new ThreadFactory() {
                                                                              @Override
                                                                              public Thread newThread(Runnable runnable) {
                                                                                Thread th = new Thread(runnable);
                                                                                th.setDaemon(true);
                                                                                return th;
                                                                              }
                                                                            });

  private static AtomicInteger searchCounter = new AtomicInteger(0);

  public static GGMXRmbppJbqdK6 getConnection() {
    return bridgeConnection;
  }

  public static boolean isConnected() {
    try {
      return (bridgeConnection != null);
    } catch (Throwable e) {
      SesameLog.error(e);
    }
    return false;
  }

  /** Stores the parameters for the Sesame custom integration dialog. */
  public static void setCustomDialogParams(
    Context context,
    int bgColor,
    int titleColor,
    int buttonColor,
    int textColor
  ) {
    try {
      PrefsStore.putString(
                            context,
                            "customIntegrationDialogParams",
                            (bgColor + "," + titleColor + "," + buttonColor + "," + textColor));
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /**
   * Opens the integration confirmation screen.
   */
  public static void confirmIntegration(Context context) {
    try {
      context.startActivity(new Intent(context, IntegrationActivity.class)
                                .setAction("ninja.sesame.lib.bridge.v1.action.CONFIRM_INTEGRATION")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /**
   * Looks up the launcher ShortcutInfo behind a Sesame deep link shortcut, or null.
   */
  public static ShortcutInfo getShortcutInfo(Context context, SesameShortcut shortcut) {
    if (Build.VERSION.SDK_INT < 25) {
      return null;
    }

    try {
      if (isConnected() &&
            IntegrationState.enabled) {
        Bundle info = bridgeConnection.NX6TWFfnNEvmIfh(shortcut);
        if (!TextUtils.equals(info.getString("type"), "DEEP_LINK_SHORTCUT_INFO")) {
          return null;
        }
        String activityComponent = info.getString("activityComponent");
        String shortcutId = info.getString("shortcutId");
        if (!TextUtils.isEmpty(activityComponent) && !TextUtils.isEmpty(shortcutId)) {
          ComponentName activity = ComponentName.unflattenFromString(activityComponent);
          String packageName = activity.getPackageName();
          LauncherApps launcherApps =
            (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
          LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
          shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                          LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED |
                                          LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
          shortcutQuery.setPackage(packageName);
          shortcutQuery.setActivity(activity);
          shortcutQuery.setShortcutIds(Collections.singletonList(shortcutId));
          List<ShortcutInfo> shortcutInfos = launcherApps.getShortcuts(
                                                                         shortcutQuery,
                                                                         android.os.Process.myUserHandle());
          if (shortcutInfos != null && !shortcutInfos.isEmpty()) {
            return shortcutInfos.get(0);
          }
        }
      }
      return null;
    } catch (Throwable e) {
      SesameLog.error(e);
      return null;
    }
  }

  /**
   * Synchronously fetches app entries from Sesame.
   */
  public static List<SesameShortcut> getAppShortcuts(int limit) {
    List<SesameShortcut> shortcuts = new ArrayList<SesameShortcut>();

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return shortcuts;
    }

    try {
      String[] columns = new String[] {"appComponent"};
      shortcuts = bridgeConnection.DDUMxaFgj8BTFh8Vr3QTvMY(
                                                             null,
                                                             limit,
                                                             columns);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return shortcuts;
  }

  /**
   * Synchronously fetches the shortcuts of a package.
   */
  public static List<SesameShortcut> getPackageShortcuts(
    String packageName,
    boolean showDeepLinks,
    int limit
  ) {
    List<SesameShortcut> shortcuts = new ArrayList<SesameShortcut>();

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return shortcuts;
    }

    try {
      String[] columns =
        (showDeepLinks) ? (new String[] {"deepLink", "tempDeepLink", "contact"})
                        : (new String[] {"deepLink", "contact"});
      shortcuts = bridgeConnection.DDUMxaFgj8BTFh8Vr3QTvMY(
                                                             packageName,
                                                             limit,
                                                             columns);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return shortcuts;
  }

  /**
   * Synchronously fetches the shortcuts of an activity.
   */
  public static List<SesameShortcut> getActivityShortcuts(
    ComponentName componentName,
    boolean showDeepLinks,
    int limit
  ) {
    List<SesameShortcut> shortcuts = new ArrayList<SesameShortcut>();

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return shortcuts;
    }

    try {
      String[] columns = (showDeepLinks) ? (new String[] {"deepLink", "tempDeepLink", "contact"})
                                         : (new String[] {"deepLink", "contact"});
      shortcuts =
        bridgeConnection.Xlfu3S2U4O1(componentName, limit, columns);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return shortcuts;
  }

  /**
   * Searches Sesame; suggestions are added asynchronously and reported through completeCallback.
   */
  public static SearchResults search(
    String queryTerm,
    int appLimit,
    int shortcutLimit,
    boolean showDeepLinks,
    SuggestOnComplete completeCallback,
    int suggestLimit
  ) {

    SearchResults results = new SearchResults();
    results.iter = searchCounter.getAndIncrement();
    results.queryTerm = queryTerm.trim();

    if (appLimit < 0) appLimit = Integer.MAX_VALUE;
    if (shortcutLimit < 0) shortcutLimit = Integer.MAX_VALUE;
    if (suggestLimit < 0) suggestLimit = Integer.MAX_VALUE;

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return results;
    }

    if (TextUtils.isEmpty(results.queryTerm)) {
      return results;
    }

    boolean hasIntegrationResults = (appLimit != 0) || (shortcutLimit != 0) || showDeepLinks;
    boolean hasSuggest = (completeCallback != null) && (suggestLimit != 0);

    if (!hasIntegrationResults && !hasSuggest) {
      return results;
    }

    try {
      if (hasIntegrationResults) {
        if (appLimit > 0) {
          String[] columns = new String[] {"appComponent"};
          results.appResults.addAll(bridgeConnection.fu6PS4MEjcKZm8Suv(
                                                                         results.queryTerm,
                                                                         appLimit,
                                                                         columns));
        }

        if (shortcutLimit > 0) {
          String[] columns = new String[] {"deepLink", "tempDeepLink", "contact"};
          results.shortcutResults.addAll(
                                          bridgeConnection.fu6PS4MEjcKZm8Suv(
                                                                               results.queryTerm,
                                                                               shortcutLimit,
                                                                               columns));
        }

        if (showDeepLinks) {
          results.quickSearchResults.addAll(
                                             bridgeConnection.ITHdV1g3d9psRkDIM(
                                                                                  results.queryTerm));
        }
      }

      if (hasSuggest) {
        if (suggestLimit > 0) {
          new SuggestTask(results, completeCallback, suggestLimit)
            .executeOnExecutor(workerPool);
        }
      }
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return results;
  }

  /**
   * Sends a flush request to Sesame.
   */
  public static void flush() {
    if (!isConnected() ||
          !IntegrationState.enabled) {
      return;
    }

    try {
      bridgeConnection.KekvIJc7VtjjQpLB102Ocyj();
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /** creates a launch-able intent for Sesame's settings activity */
  public static Intent createPackageSettingsIntent(String packageName) {

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return null;
    }

    try {
      System.nanoTime();
      Set<String> packages = IntegrationState.packages;
      if (packages.isEmpty()) {
        refreshPackageCache();
      }
      boolean hasPackage = packages.contains(packageName);
      System.nanoTime();

      if (!hasPackage) {
        return null;
      }

      return new Intent("ninja.sesame.app.action.OPEN_SETTINGS")
               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               .setPackage("ninja.sesame.app.edge")
               .putExtra("package", packageName);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return null;
  }

  /** creates a launch-able intent for Sesame's integration settings activity */
  public static Intent createConfigIntent() {
    return new Intent("ninja.sesame.app.action.CONFIG_INTEGRATION")
             .setPackage("ninja.sesame.app.edge")
             .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  /**
   * In the background, sends the launcher shortcuts of a package (all packages when null),
   * with their icons and intents, to Sesame.
   */
  public static void refreshShortcutIcons(Context context, String packageName) {
    if (isConnected() &&
          IntegrationState.enabled) {
      new ShortcutIconTask(context, packageName).executeOnExecutor(singleExecutor);
    }
  }

  /**
   * Reloads IntegrationState.packages from Sesame.
   */
  public static void refreshPackageCache() {
    try {
      if (!isConnected() ||
            !IntegrationState.enabled) {
        return;
      }

      GGMXRmbppJbqdK6 gmsConn = getConnection();
      if (gmsConn == null) {
        return;
      }

      System.nanoTime();
      List<String> packages = gmsConn.lEqOrZm4w7MdDH();
      System.nanoTime();

      Set<String> pkgSet = IntegrationState.packages;
      pkgSet.clear();
      pkgSet.addAll(packages);
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /**
   * Adds a PendingIntent for 'packageIntent' itself to it as the "packageAuth" extra.
   */
  public static Intent withPackageAuth(Context context, Intent packageIntent) {
    try {
      PendingIntent pauthIntent = PendingIntent.getActivity(
                                                             context.getApplicationContext(),
                                                             0,
                                                             packageIntent,
                                                             0);
      packageIntent.putExtra("packageAuth", pauthIntent);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return packageIntent;
  }

  /**
   * Starts the intent Sesame resolves for the action and notifies Sesame when it was handled.
   */
  public static boolean relayShortcut(
    Context context,
    ShortcutAction action
  ) {
    boolean handled = false;

    if (!isConnected() ||
          !IntegrationState.enabled) {
      return handled;
    }

    try {
      Intent relayIntent = bridgeConnection.t7vjtZPi7makL2l(action);

      if (relayIntent != null) {
        ComponentName component = relayIntent.getComponent();
        ComponentName relayComponent = new ComponentName(
                                                          context,
                                                          RelayActivity.class);
        String relayAction = relayIntent.getAction();
        String relayType = relayIntent.getStringExtra("relay_type");

        if (Objects.equals(component, relayComponent) &&
              TextUtils.equals(relayAction, "ninja.sesame.lib.bridge.v1.action.RELAY") &&
              TextUtils.equals(relayType, "shortcutInfo")) {
          handled = ShortcutHelper.authorizeRelay(context, relayIntent);
        } else {
          relayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
          context.startActivity(relayIntent);
          handled = true;
        }

        if (handled) {
          bridgeConnection.GRxgmswMGPeGdr2O7Bp(action);
        }
      }
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return handled;
  }

  /**
   * Synchronously fetches shortcut usage statistics from Sesame.
   */
  public static List<ShortcutUsage> getShortcutUsage(
    long from,
    long to,
    int limit,
    String[] fieldsFilter
  ) {
    if (!isConnected() ||
          !IntegrationState.enabled) {
      return null;
    }

    try {
      Bundle returnExtras = bridgeConnection.ICm3v5Elcc7JvVviLKnWo3Eqb(
                                                                         from,
                                                                         to,
                                                                         limit,
                                                                         fieldsFilter);
      returnExtras.setClassLoader(SesameShortcut.class.getClassLoader());
      SesameShortcut[] shortcuts =
        Arrays.copyOf(
                       returnExtras.getParcelableArray("shortcuts"),
                       returnExtras.getParcelableArray("shortcuts").length,
                       ninja.sesame.lib.bridge.v1.SesameShortcut[].class);
      int[] openCounts = returnExtras.getIntArray("openCounts");
      long[] lastOpens = returnExtras.getLongArray("lastOpens");
      List<ShortcutUsage> usages = new ArrayList<ShortcutUsage>(shortcuts.length);

      for (int i = 0; i < shortcuts.length; i++) {
        ShortcutUsage usage = new ShortcutUsage();
        usage.shortcut = shortcuts[i];
        usage.openCount = openCounts[i];
        usage.lastOpened = lastOpens[i];
        usages.add(usage);
      }
      return usages;
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return null;
  }

  /**
   * Asks Sesame's content provider whether integration is enabled for this package.
   */
  private static boolean queryIntegrationEnabled(Context context) {
    Cursor cursor = null;

    try {
      String packageName = context.getPackageName();
      Uri uri = IntegrationContract.CONTENT_URI.buildUpon()
                                               .appendQueryParameter("package", packageName)
                                               .build();
      cursor = context.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null && cursor.moveToNext()) {
        String resultPackage = cursor.getString(cursor.getColumnIndex("package"));
        if (!TextUtils.equals(packageName, resultPackage)) {
          SesameLog.warn(
                          null,
                          "Sesame returned unexpected integration package: ctxPkg=%s, resultPkg=%s",
                          packageName,
                          resultPackage);
          return false;
        }
        String enabled = cursor.getString(cursor.getColumnIndex("enabled"));
        return Boolean.parseBoolean(enabled);
      }
    } catch (Throwable e) {
      SesameLog.error(e);
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        try {
          cursor.close();
        } catch (Throwable ignored) {
        }
      }
    }

    return false;
  }

  /** returns true if integration is enabled both in the local setting and by Sesame. */
  public static boolean refreshEnabledState(Context context) {
    boolean result = false;

    try {
      boolean enabledPreference = readEnabledSetting(context);
      boolean enabledResult =
        (enabledPreference &&
           queryIntegrationEnabled(context));
      IntegrationState.enabled = enabledPreference;
      if (enabledPreference && !enabledResult) {
        // Sesame did not confirm the integration, so turn the local setting off
        PrefsStore.putBoolean(context, "isIntegrationEnabled", false);
        IntegrationState.enabled = false;
      }

      result = (enabledPreference && enabledResult);
    } catch (Throwable e) {
      SesameLog.error(e);
    }

    return result;
  }

  private static boolean readEnabledSetting(Context context) {
    return PrefsStore.getBoolean(context, "isIntegrationEnabled", true);
  }

  /** Stores the integration setting and asks Sesame to apply it. */
  public static void enableIntegration(
    Context context,
    boolean enable,
    IntegrationOnComplete onResult
  ) {
    try {
      PrefsStore.putBoolean(context, "isIntegrationEnabled", enable);
      IntegrationState.enabled = enable;
      IntegrationState.onComplete = onResult;
      Intent intent = new Intent(context, IntegrationActivity.class)
                        .setAction("ninja.sesame.app.action.ENABLE_INTEGRATION")
                        .putExtra("package", context.getPackageName())
                        .putExtra("isIntegrationEnabled", enable);
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /**
   * Binds to Sesame's bridge service and registers for package and shortcut changes.
   */
  public static void connect(Context context, SesameInitOnComplete onComplete) {
    try {
      context = context.getApplicationContext();
      IntegrationContract.iconAuthority =
        context.getPackageName() + ".sesame-lib.icons";
      IntegrationState.enabled = readEnabledSetting(context);

      // Start Sesame's blank activity before binding
      try {
        Intent blankActivity = new Intent("com.teslacoilsw.BLANK_ACTIVITY")
                                 .setPackage("ninja.sesame.app.edge")
                                 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(blankActivity);
      } catch (ActivityNotFoundException e) {
        SesameLog.warn(null, "unable to resolve Intent for %s", "ninja.sesame.app.edge");
      } catch (Throwable e) {
        SesameLog.error(e);
      }

      // Bind to Sesame's bridge service
      try {
        serviceConnection = new IntegrationServiceConnection(context, onComplete);
        ComponentName componentName =
          new ComponentName("ninja.sesame.app.edge", "ninja.sesame.lib.bridge.v1_1.SesameConnect");
        boolean bound = context.bindService(
                                               new Intent().setComponent(componentName),
                                               serviceConnection,
                                               Context.BIND_AUTO_CREATE);
        if (!bound) {
          if (onComplete != null) {
            onComplete.onDisconnect();
          }
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }

      // Replace any earlier launcher callback with a new one
      try {
        LauncherApps launcherApps =
          (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps != null) {
          PackageChangeCallback prevCallback = packageCallback;
          if (prevCallback != null) {
            try {
              launcherApps.unregisterCallback(prevCallback);
            } catch (Throwable ignored) {
            }
          }
          packageCallback = new PackageChangeCallback(context);
          launcherApps.registerCallback(packageCallback);
        }
      } catch (Throwable e) {
        SesameLog.error(e);
      }
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }

  /**
   * Unbinds from Sesame's bridge service and unregisters the launcher callback.
   */
  public static void disconnect(Context context) {
    try {
      context = context.getApplicationContext();
      try {
        context.unbindService(serviceConnection);
      } catch (Throwable e) {
        SesameLog.error(e);
      }
      bridgeConnection = null;
      if (serviceConnection != null) {
        if (serviceConnection.getCompleteCallback() != null) {
          serviceConnection.getCompleteCallback().onDisconnect();
        }
      }
      serviceConnection = null;
      LauncherApps launcherApps =
        (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
      if (launcherApps == null) {
        return;
      }
      PackageChangeCallback callback = packageCallback;
      if (callback == null) {
        return;
      }
      try {
        launcherApps.unregisterCallback(callback);
      } catch (Throwable ignored) {
      }
    } catch (Throwable e) {
      SesameLog.error(e);
    }
  }


}
