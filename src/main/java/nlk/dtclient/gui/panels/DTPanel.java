/*
 * Keeps a JTree of one thread's messages. The constructor fetches every message, and later fetches
 * start at _count, the number already held. Each fetch, whether from Update, a post or the timer
 * thread, raises _count under the lock and then changes the tree model on the Swing thread. _nodes
 * lets each reply find its parent's node. Read state lives in the shared ReadMessagesList and is
 * saved to the settings each time a message is read for the first time. destroy must be called to
 * stop the timer.
 */
package nlk.dtclient.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ResourceInfo;
import nlk.dtclient.DTClientMod;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.exception.dt.DTXcp;
import nlk.util.CMapSettings;

/**
 * The messages of one discussion thread as a tree: topics under the thread, replies under the
 * message they answer, unread ones in bold. Choosing one shows it in the window's message
 * panel; new messages are fetched when asked (Update) and every update period.
 */
public class DTPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String _title;
	private DiscussionThread _dt;
	private ResourceInfo _resourceInfo;
	private DTWnd _wnd;
	private ReadMessagesList _readMessages;
	private Module _module;
	private DefaultMutableTreeNode _root;
	private DefaultTreeModel _model;
	private JTree _tree;
	/**
	 * A reply can only attach to a parent that is already in this table; otherwise it goes under
	 * the root.
	 */
	private Hashtable _nodes = new Hashtable();	// message id -> node
	/**
	 * The number of messages fetched so far, guarded by this because the timer thread also updates
	 * it.
	 */
	private int _count;
	/**
	 * Null while periodic updates are off.
	 */
	private Timer _timer;

	public DTPanel(String title, DiscussionThread dt, ResourceInfo ri, DTWnd wnd, ProgressReporter progress, long updateTime,
			ReadMessagesList readMessages, Module module) throws DTXcp {
		super(new BorderLayout());
		_title = title;
		_dt = dt;
		_resourceInfo = ri;
		_wnd = wnd;
		// A null list is replaced by an empty one, which selectionChanged saves once a message is
		// read.
		_readMessages = readMessages == null ? new ReadMessagesList() : readMessages;
		_module = module;
		// The root is labelled with the resource name, or with the thread name when there is no
		// resource info.
		_root = new DefaultMutableTreeNode(ri == null ? dt.getName() : ri.getResourceName());
		_model = new DefaultTreeModel(_root);
		_tree = new JTree(_model);
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, focus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				// Only DTMessage nodes can be bold; the root holds a String and is always plain.
				boolean unread = (o instanceof DTMessage) && !_readMessages.isRead(dtId(), ((DTMessage) o).getId());
				setFont(getFont().deriveFont(unread ? Font.BOLD : Font.PLAIN));
				return this;
			}
		});
		_tree.addTreeSelectionListener(e -> selectionChanged());
		add(new JScrollPane(_tree), BorderLayout.CENTER);
		// The first fetch starts at 0. A DTXcp here propagates and the panel is not built. The
		// timer is started only after this fetch.
		addMessages(_dt.getMessages(0));
		changeUpdateTime(updateTime);
	}

	public String getWindowTitle() {
		return _title;
	}

	public DiscussionThread getDT() {
		return _dt;
	}

	private String dtId() {
		// The thread's key in the ReadMessagesList.
		return String.valueOf(_dt.getDTResId());
	}

	/** Fetches the messages posted since the last fetch; errors are shown when reportErrors is set. */
	public void getNewMessages(ProgressReporter progress, boolean reportErrors) {
		try {
			if (progress != null)
				progress.updateUpperMessage(_title);
			// With 12 messages held, this asks for getMessages(12).
			addMessages(_dt.getMessages(_count));
		} catch (DTXcp xcp) {
			xcp.printStackTrace();
			// Timer fetches pass false, so background failures are only printed.
			if (reportErrors)
				JOptionPane.showMessageDialog(this, xcp.getErrMsg(), _title, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void addMessages(final Vector messages) {
		if (messages == null || messages.isEmpty())
			return;
		// The count is raised before the tree is updated. Fetches of 5 and then 3 give 8, the
		// start of the next fetch.
		synchronized (this) {
			_count += messages.size();
		}
		// Model changes run on the event thread; a caller on another thread waits until they are
		// done.
		onSwing(() -> {
			for (Enumeration e = messages.elements(); e.hasMoreElements();) {
				DTMessage m = (DTMessage) e.nextElement();
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(m);
				// A message with a null or unknown parent id is placed under the root.
				DefaultMutableTreeNode parent = m.getParentId() == null ? null : (DefaultMutableTreeNode) _nodes.get(m.getParentId());
				if (parent == null)
					parent = _root;
				// Appending at the end keeps the siblings in fetch order.
				_model.insertNodeInto(node, parent, parent.getChildCount());
				_nodes.put(m.getId(), node);
				// The parent is expanded so the new message is visible.
				_tree.expandPath(new TreePath(parent.getPath()));
			}
		});
	}

	private void selectionChanged() {
		DTMessage m = selectedMessage();
		// Reply is enabled only while a message is selected; selecting the root disables it.
		_wnd.setEnabledReply(m != null);
		if (m == null)
			return;
		_wnd.setMessage(m);
		// markRead is true only the first time, which triggers a repaint to clear the bold and a
		// save of the whole list. A failed save is only logged, and the read state stays in
		// memory.
		if (_readMessages.markRead(dtId(), m.getId())) {
			_tree.repaint();
			try {
				CMapSettings settings = (CMapSettings) Core.getCore().getAppSettings();
				settings.put(DTClientMod.READ_MESSAGES_KEY, _readMessages);
				settings.save();
			} catch (Exception xcp) {
				System.err.println("DTPanel: cannot keep the messages read: " + xcp);
			}
		}
	}

	private DTMessage selectedMessage() {
		TreePath p = _tree.getSelectionPath();
		Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		return (o instanceof DTMessage) ? (DTMessage) o : null;
	}

	public void composeNewMessage() {
		compose(null, "");
	}

	public void composeReplyMessage() {
		DTMessage m = selectedMessage();
		if (m != null)
			compose(m.getId(), m.getSubject().startsWith("Re: ") ? m.getSubject() : "Re: " + m.getSubject());
	}

	/** Asks for a subject and text and posts them (as a reply to parentId unless null). */
	private void compose(String parentId, String subject) {
		JTextField subjectFld = new JTextField(subject, 40);
		JTextArea textArea = new JTextArea(8, 40);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JPanel form = new JPanel(new BorderLayout(0, 5));
		JPanel top = new JPanel(new GridLayout(0, 1));
		top.add(new JLabel("Subject:"));
		top.add(subjectFld);
		top.add(new JLabel("Message:"));
		form.add(top, BorderLayout.NORTH);
		form.add(new JScrollPane(textArea), BorderLayout.CENTER);
		int answer = JOptionPane.showConfirmDialog(this, form, parentId == null ? "New Message" : "Reply", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel or a blank subject posts nothing. An empty message text is allowed.
		if (answer != JOptionPane.OK_OPTION || subjectFld.getText().trim().length() == 0)
			return;
		try {
			_dt.postMessage(subjectFld.getText().trim(), textArea.getText(), parentId);
			// Fetching right after posting shows the new message, with errors reported.
			getNewMessages(null, true);
		} catch (DTXcp xcp) {
			xcp.printStackTrace();
			JOptionPane.showMessageDialog(this, xcp.getErrMsg(), _title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Fetches new messages every updateTime milliseconds (0: only when asked). */
	public synchronized void changeUpdateTime(long updateTime) {
		// Each call replaces the previous timer, so only one schedule runs at a time.
		if (_timer != null)
			_timer.cancel();
		_timer = null;
		if (updateTime <= 0)
			return;
		_timer = new Timer("DT update " + _dt.getName(), true);
		// The first fetch comes one period after scheduling, then every period after that: 300000
		// means every 5 minutes. The timer thread is a daemon.
		_timer.schedule(new TimerTask() {
			public void run() {
				getNewMessages(null, false);
			}
		}, updateTime, updateTime);
	}

	/**
	 * Without this call the timer keeps fetching after the panel is gone.
	 */
	public synchronized void destroy() {
		if (_timer != null)
			_timer.cancel();
		_timer = null;
	}

	private static void onSwing(Runnable r) {
		// On the event thread the code runs directly, because invokeAndWait cannot be called from
		// there. A failure is only printed.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
	}
}
