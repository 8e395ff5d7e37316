/*
 * Finds transfer servers on the local network by sending one UDP message to BROADCAST_ADDRESS from
 * a background AsyncTask, then reporting each reply as an event on the extension context. search
 * creates a task and makes it the tracked one, and stop cancels that task and clears it. Replies
 * go out as progress updates. The final failure result goes through onPostExecute, which reuses
 * the same dispatch path, so a task that is no longer tracked reports nothing.
 */
package au.dorderix.mobile.ane.net.transfer;

import android.os.AsyncTask;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class TransferServerLocator {

	public static final int PORT_DCM = 46000;
	public static final int PORT_DEVICE = 46001;

	/** Where the search message is sent: the broadcast address unless the host points it elsewhere. */
	public static String BROADCAST_ADDRESS = "255.255.255.255";
		
	/**
	 * Holds either a server reply (isAvailable true) or an error text (false), and the flag picks
	 * the Located or Unavailable event name.
	 */
	private class SearchResult {
		public final String response;
		public final boolean isAvailable;
		
		public SearchResult(String response, boolean isAvailable) {
			this.response = response;
			this.isAvailable = isAvailable;
		}
	}
	
	private class TransferServerSearchTask extends AsyncTask<Object, SearchResult, SearchResult> {

		@Override
		protected SearchResult doInBackground(Object... args) {
			// args must be the message, the destination port and the local port, in that order;
			// any other types fail these casts.
			final String message = (String) args[0];
			final int destPort = (Integer) args[1];
			final int localPort = (Integer) args[2];
			
			DatagramSocket socket;
			try {
				// The bound local port is where replies are received; if binding fails, the search
				// ends at once with an Unavailable event.
				socket = new DatagramSocket(localPort);
			} catch (SocketException excSocket) {
				return new SearchResult("Failed to create socket", false);
			}

			try {
				socket.setBroadcast(true);
				// With a 5000 ms timeout, receive throws once 5 seconds pass with no reply. That
				// ends the loop below with a failure result, so a search that is never stopped
				// ends in an Unavailable event after its last reply.
				socket.setSoTimeout(5000);
			} catch (SocketException excSocketOptions) {
				socket.close();
				return new SearchResult("Failed to set brodcast mode and timeout", false);
			}

			// Cancellation is checked between steps, so a stop during setup closes the socket
			// before anything is sent.
			if (isCancelled()) {
				socket.close();
				return null;
			}

			try {
				byte[] sendData = message.getBytes();
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(BROADCAST_ADDRESS), destPort);
				socket.send(sendPacket);
			} catch (Exception excSend) {
				socket.close();
				return new SearchResult("Failed to send message", false);
			}
			
			if (isCancelled()) {
				socket.close();
				return null;
			}
			
			while (!isCancelled()) {
				try {
					// Receive a packet
					byte[] recvBuf = new byte[2048];
					DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
					socket.receive(receivePacket);

					if (!isCancelled()) {
						// Each reply is its own progress update, so the host hears from every
						// responding server and not just the first.
						this.publishProgress(new SearchResult(new String(receivePacket.getData(), 0, receivePacket.getLength()), true));
					}

				} catch (Exception excReceive) {
					socket.close();
					return new SearchResult("Failed to receive message", false);
				}
			}

			socket.close();
			return null;
		}

		// Send result out
		@Override
		protected void onProgressUpdate(SearchResult... progress) {
			SearchResult result = progress[0];
			// Only the tracked task reports: after stop() clears _searchTask, or a newer search
			// replaces it, late progress and the final result are dropped.
			if (_searchTask!=this || result==null) {
				return;
			}
			_context.dispatchEvent(result.isAvailable ? "TransferServerLocator.Located" : "TransferServerLocator.Unavailable", 
				new DorderixEventData().put("details", result.response));
		}
		
		@Override
		protected void onPostExecute(SearchResult result) {
			// The final result goes through onProgressUpdate to get the same tracked-task check; a
			// null result dispatches nothing.
			this.onProgressUpdate(result);
		}
	}
	
	private ExtensionContext _context;
	private TransferServerSearchTask _searchTask;
	
	public TransferServerLocator(ExtensionContext context) {
		_context = context;
	}
	
	public void search(String message, int destPort, int localPort) {
		// An earlier task is replaced here, not cancelled.
		_searchTask = new TransferServerSearchTask();
		_searchTask.execute(message, destPort, localPort);
	}
	
	/**
	 * Stop search and release any resources
	 */
	public void stop() {
		if (_searchTask!=null) {
			// cancel(true) sets the cancelled flag that the worker checks between its steps and on
			// each loop pass.
			_searchTask.cancel(true);
			_searchTask = null;
		}
	}

}
