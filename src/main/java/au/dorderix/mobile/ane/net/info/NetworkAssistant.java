/*
 * Each query reads the active network afresh from ConnectivityManager through the context's
 * activity, so its answer reflects the moment of the call. The monitor is a single receiver
 * registered on that activity for connectivity broadcasts. Start and stop share the _monitor
 * field, which is null whenever no receiver is registered.
 */
package au.dorderix.mobile.ane.net.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.dorderix.mobile.ane.ExtensionContext;

/**
 * Tells the state of the active network and, while monitoring, reports each connectivity change
 * as "NetworkAssistant.NetworkStatusChanged".
 */
public class NetworkAssistant {

	private ExtensionContext _context;
	private BroadcastReceiver _monitor;

	public NetworkAssistant(ExtensionContext context) {
		_context = context;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) _context.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network; each caller checks for that and answers false.
		return manager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info!=null && info.isAvailable();
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info!=null && info.isConnected();
	}

	public boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetworkInfo();
		return info!=null && info.getType()==ConnectivityManager.TYPE_MOBILE;
	}

	public void startNetworkMonitor() {
		// A second start is ignored, so the activity never holds two receivers and each change is
		// reported once.
		if (_monitor!=null) {
			return;
		}
		_monitor = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The event carries no data about the change.
				_context.dispatchEvent("NetworkAssistant.NetworkStatusChanged", null);
			}
		};
		_context.getActivity().registerReceiver(_monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopNetworkMonitor() {
		if (_monitor!=null) {
			_context.getActivity().unregisterReceiver(_monitor);
			// Cleared so that a later start registers a new receiver.
			_monitor = null;
		}
	}
}
