package nlk.compare.gui;

import nlk.wordnet.comm.WNCommSupplier;

/**
 * Registers a ComparePanel with the WordNet connection in the background, so the panel hears
 * when the dictionary server goes on or off line and turns its WordNet options on or off.
 */
public class WordnetRegistrationThread extends Thread {
	protected ComparePanel _panel;

	public WordnetRegistrationThread(ComparePanel panel, String name) {
		super(name);
		_panel = panel;
		// A daemon thread, so a slow registration never keeps the program from exiting.
		setDaemon(true);
	}

	public void run() {
		// Throwable is caught so errors as well as exceptions end only this thread.
		try {
			WNCommSupplier supplier = WNCommSupplier.getInstance();
			// Registering comes before init, so this panel hears what init announces.
			supplier.registerCommListener(_panel);
			// once init has found the dictionary (for an earlier listener) it tells no one again
			if (supplier.getServerList().hasMoreElements())
				_panel.announceWnServerOnline(null);
			supplier.init();
		} catch (Throwable t) {
			// without WordNet the panel keeps its WordNet options off
			t.printStackTrace();
		}
	}
}
