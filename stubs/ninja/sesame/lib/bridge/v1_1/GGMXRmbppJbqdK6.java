/*
 * Stands in for ninja.sesame.lib.bridge.v1_1.GGMXRmbppJbqdK6 of the Sesame bridge library (not served by any
 * registry): the obfuscated binder interface of the Sesame app's bridge service, with only the calls the launcher
 * makes. GGMXRmbppJbqdK6_2 is its Stub, the base of the service's binder. The Sesame app is not here, so there is no
 * proxy to another process: asInterface gives the interface only for a binder of this process that carries it
 * (SesameConnectBinder, bound by a test), else null.
 */
package ninja.sesame.lib.bridge.v1_1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;

public interface GGMXRmbppJbqdK6 extends IInterface {
    /** Takes the launcher shortcuts of a package ("shortcuts", "icons", "intents"). */
    void ZMYEQGK9HWyJNUztBeP(String packageName, Bundle shortcuts) throws RemoteException;

    /** Search suggestions for a query. */
    List<SesameShortcut> kj8NJKRj9cdgesrAG2cOg3(String query, int limit) throws RemoteException;

    /** A package changed. */
    void UuhH3qO6saPmwxwTp2ZjzDXd(String packageName) throws RemoteException;

    /** What a shortcut stands for ("type", "activityComponent", "shortcutId"). */
    Bundle NX6TWFfnNEvmIfh(SesameShortcut shortcut) throws RemoteException;

    /** The shortcuts of a package (all when null) of the given columns. */
    List<SesameShortcut> DDUMxaFgj8BTFh8Vr3QTvMY(String packageName, int limit, String[] columns) throws RemoteException;

    /** The shortcuts of an activity of the given columns. */
    List<SesameShortcut> Xlfu3S2U4O1(ComponentName activity, int limit, String[] columns) throws RemoteException;

    /** The shortcuts of the given columns that match a query. */
    List<SesameShortcut> fu6PS4MEjcKZm8Suv(String query, int limit, String[] columns) throws RemoteException;

    /** The quick searches (deep links) for a query. */
    List<SesameShortcut> ITHdV1g3d9psRkDIM(String query) throws RemoteException;

    /** Flushes Sesame's pending writes. */
    void KekvIJc7VtjjQpLB102Ocyj() throws RemoteException;

    /** The packages Sesame has settings for. */
    List<String> lEqOrZm4w7MdDH() throws RemoteException;

    /** The intent that runs an action. */
    Intent t7vjtZPi7makL2l(ShortcutAction action) throws RemoteException;

    /** The action was run. */
    void GRxgmswMGPeGdr2O7Bp(ShortcutAction action) throws RemoteException;

    /** Usage of the shortcuts opened in [from, to] ("shortcuts", "openCounts", "lastOpens"). */
    Bundle ICm3v5Elcc7JvVviLKnWo3Eqb(long from, long to, int limit, String[] fields) throws RemoteException;

    abstract class GGMXRmbppJbqdK6_2 extends Binder implements GGMXRmbppJbqdK6 {
        public static final String DESCRIPTOR = "ninja.sesame.lib.bridge.v1_1.GGMXRmbppJbqdK6";

        protected GGMXRmbppJbqdK6_2() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The bridge interface [binder] carries in this process, or null. */
        public static GGMXRmbppJbqdK6 a770qySXstLd7wbQ(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof GGMXRmbppJbqdK6) ? (GGMXRmbppJbqdK6) local : null;
        }
    }
}
