/*
 * Stands in for the Sesame app's side of the bridge (the app is not here): the binder its service
 * ninja.sesame.lib.bridge.v1_1.SesameConnect hands the launcher. It runs in this process and holds the shortcuts it
 * is given; it answers SesameIntegration's calls from them (label matches, a package's or an activity's shortcuts of
 * the asked types, the intent of an action) and notes the actions the launcher reports as opened. A test binds it as
 * Sesame's service with Robolectric's own means.
 */
package ninja.sesame.lib.bridge.v1_1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;

public class SesameConnectBinder extends GGMXRmbppJbqdK6.GGMXRmbppJbqdK6_2 {
    /** The shortcuts Sesame offers. */
    public final List<SesameShortcut> shortcuts = new CopyOnWriteArrayList<>();
    /** The actions the launcher reported as opened, in order. */
    public final List<ShortcutAction> opened = new CopyOnWriteArrayList<>();

    public SesameConnectBinder(SesameShortcut... given) {
        shortcuts.addAll(Arrays.asList(given));
    }

    private static List<SesameShortcut> take(List<SesameShortcut> found, int limit) {
        return new ArrayList<>(found.subList(0, Math.min(found.size(), limit < 0 ? Integer.MAX_VALUE : limit)));
    }

    private List<SesameShortcut> find(String query, List<String> types, String packageName, ComponentName activity, int limit) {
        String term = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<SesameShortcut> found = new ArrayList<>();
        for (SesameShortcut shortcut : shortcuts) {
            if (term != null && (term.isEmpty() || shortcut.plainLabel == null
                    || !shortcut.plainLabel.toLowerCase(Locale.ROOT).contains(term))) continue;
            if (packageName != null && !packageName.equals(shortcut.packageName)) continue;
            if (activity != null && (shortcut.componentName == null
                    || !activity.equals(ComponentName.unflattenFromString(shortcut.componentName)))) continue;
            if (types.contains(shortcut.type)) found.add(shortcut);
        }
        return take(found, limit);
    }

    /** The launcher's own shortcuts: Sesame would index them; this side searches only the shortcuts it holds. */
    @Override
    public void ZMYEQGK9HWyJNUztBeP(String packageName, Bundle shortcuts) {
    }

    @Override
    public List<SesameShortcut> kj8NJKRj9cdgesrAG2cOg3(String query, int limit) {
        return find(query, Arrays.asList("suggestion"), null, null, limit);
    }

    /** A package changed: the held shortcuts stay as they were given. */
    @Override
    public void UuhH3qO6saPmwxwTp2ZjzDXd(String packageName) {
    }

    /** A shortcut whose action relays to a launcher shortcut stands for that shortcut of its activity. */
    @Override
    public Bundle NX6TWFfnNEvmIfh(SesameShortcut shortcut) {
        Bundle info = new Bundle();
        Intent intent = shortcut.actions.isEmpty() ? null : shortcut.actions.get(0).intent;
        if (intent != null && "shortcutInfo".equals(intent.getStringExtra("relay_type"))) {
            info.putString("type", "DEEP_LINK_SHORTCUT_INFO");
            info.putString("activityComponent", shortcut.componentName);
            info.putString("shortcutId", intent.getStringExtra("shortcutId"));
        }
        return info;
    }

    @Override
    public List<SesameShortcut> DDUMxaFgj8BTFh8Vr3QTvMY(String packageName, int limit, String[] columns) {
        return find(null, Arrays.asList(columns), packageName, null, limit);
    }

    @Override
    public List<SesameShortcut> Xlfu3S2U4O1(ComponentName activity, int limit, String[] columns) {
        return find(null, Arrays.asList(columns), null, activity, limit);
    }

    @Override
    public List<SesameShortcut> fu6PS4MEjcKZm8Suv(String query, int limit, String[] columns) {
        return find(query, Arrays.asList(columns), null, null, limit);
    }

    @Override
    public List<SesameShortcut> ITHdV1g3d9psRkDIM(String query) {
        return find(query, Arrays.asList("quickSearch"), null, null, -1);
    }

    /** Nothing is pending: the held shortcuts are all in memory. */
    @Override
    public void KekvIJc7VtjjQpLB102Ocyj() {
    }

    @Override
    public List<String> lEqOrZm4w7MdDH() {
        List<String> packages = new ArrayList<>();
        for (SesameShortcut shortcut : shortcuts) {
            if (!packages.contains(shortcut.packageName)) packages.add(shortcut.packageName);
        }
        return packages;
    }

    /** A copy of the intent of the held action that [action] names (same intent), or null. */
    @Override
    public Intent t7vjtZPi7makL2l(ShortcutAction action) {
        for (SesameShortcut shortcut : shortcuts) {
            for (ShortcutAction held : shortcut.actions) {
                if (held.intent != null && action.intent != null && held.intent.filterEquals(action.intent)) {
                    return new Intent(held.intent);
                }
            }
        }
        return null;
    }

    @Override
    public void GRxgmswMGPeGdr2O7Bp(ShortcutAction action) {
        opened.add(action);
    }

    /** Usage statistics: the launcher never asks for them (SesameIntegration.getShortcutUsage has no caller). */
    @Override
    public Bundle ICm3v5Elcc7JvVviLKnWo3Eqb(long from, long to, int limit, String[] fields) {
        throw new UnsupportedOperationException("no usage statistics");
    }
}
