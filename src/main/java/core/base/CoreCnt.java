/*
 * Builds Swing menus for one window or popup from the menu model the Core keeps for its container
 * type, and keeps this container's own menu state beside them. buildMenus walks the model's nodes
 * recursively and records each built menu and item by path, so later vote and state calls can
 * reach the live component. An item is enabled only while no module's vote for it is false; a
 * container's votes start as a copy of the model's initial votes. Choosing an item records its
 * check state and passes the path to Core.menuItemChosen.
 */
package core.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

/**
 * A container of menus: the common base of windows and popups. It builds the menus registered
 * for its container type and keeps, per item, each module's enable vote and the check state.
 */
public class CoreCnt {
	Core _cntCore;
	String _cntType;
	/**
	 * Path to built menu or item; separators are never recorded.
	 */
	private Hashtable _items = new Hashtable();
	/**
	 * Path to a table of module to Boolean vote, private to this container.
	 */
	private Hashtable _votes = new Hashtable();
	/**
	 * Check states set here, which override a check box's registered default.
	 */
	private Hashtable _states = new Hashtable();

	public CoreCnt() {
	}

	CoreCnt(Core core, String type) {
		_cntCore = core;
		_cntType = type;
	}

	/** The window or popup type this container was created as. */
	public String getContainerType() {
		return _cntType;
	}

	/** Builds the registered menus of this container's type into the menu bar or popup. */
	void buildMenus(JComponent target) {
		// A rebuild makes new components, so old entries must not keep receiving enable or select
		// calls.
		_items.clear();
		Core.MenuModel model = _cntCore.getMenuModel(getContainerType());
		addNodes(target, model, model._roots);
	}

	private void addNodes(JComponent target, Core.MenuModel model, Vector nodes) {
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			final Core.MenuNode node = (Core.MenuNode) e.nextElement();
			if (node._params instanceof MenuParams) {
				MenuParams mp = (MenuParams) node._params;
				JMenu menu = new JMenu(mp._label);
				if (mp._mnemonic != 0)
					menu.setMnemonic(mp._mnemonic);
				addNodes(menu.getPopupMenu(), model, node._children);
				target.add(menu);
				_items.put(node._path, menu);
				continue;
			}
			MenuItemParams ip = (MenuItemParams) node._params;
			// Separators are item parameters too, so they are caught before an item is built; they
			// get no listener.
			if (ip instanceof MenuSeparatorParams) {
				target.add(new JPopupMenu.Separator());
				continue;
			}
			final JMenuItem item = ip instanceof MenuCheckBoxParams
				? new JCheckBoxMenuItem(ip._label, getState(node._path, ((MenuCheckBoxParams) ip)._checked))
				: new JMenuItem(ip._label);
			if (ip._mnemonic != 0)
				item.setMnemonic(ip._mnemonic);
			// Accelerators stay off a popup's own items but are kept in a window's submenus, whose
			// target is also a JPopupMenu.
			if (ip._accelerator != null && !(target instanceof JPopupMenu && this instanceof CorePopup))
				item.setAccelerator(ip._accelerator);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// A plain item, or a check box left unchecked, gives Core a MenuItemChosenEvt;
					// a checked one gives a MenuItemSelectedEvt.
					boolean checked = item instanceof JCheckBoxMenuItem && item.isSelected();
					// A popup's check item keeps for its handler the state its module set when it opened.
					if (item instanceof JCheckBoxMenuItem && !(CoreCnt.this instanceof CorePopup))
						_states.put(node._path, Boolean.valueOf(checked));
					_cntCore.menuItemChosen(CoreCnt.this, node._path, checked);
				}
			});
			_items.put(node._path, item);
			// Votes of {A: true, B: false} disable the item.
			item.setEnabled(isEnabled(node._path));
			target.add(item);
		}
	}

	private boolean getState(String path, boolean dflt) {
		Boolean b = (Boolean) _states.get(path);
		return b == null ? dflt : b.booleanValue();
	}

	/** The votes of each module on an item; an item is enabled when no vote is false. */
	private synchronized Hashtable getVotes(String path) {
		Hashtable votes = (Hashtable) _votes.get(path);
		if (votes == null) {
			votes = new Hashtable();
			// The copy is made once per path, so initial votes registered after the first access
			// never reach this container.
			Hashtable initial = (Hashtable) _cntCore.getMenuModel(getContainerType())._initialVotes.get(path);
			if (initial != null)
				votes.putAll(initial);
			_votes.put(path, votes);
		}
		return votes;
	}

	private boolean isEnabled(String path) {
		// Tests the values; a path with no votes is enabled.
		return !getVotes(path).contains(Boolean.FALSE);
	}

	private void checkItem(Module module, String path) {
		if (module == null)
			throw new InvalidModuleXcp("No module given for " + path);
		if (_cntCore.getMenuModel(getContainerType()).getNode(path) == null)
			throw new InvalidMenuItemXcp("No menu item " + path + " in " + getContainerType());
	}

	public void setMenuItemEnableVote(Module module, String path, boolean vote) throws InvalidModuleXcp, InvalidMenuItemXcp {
		checkItem(module, path);
		getVotes(path).put(module, Boolean.valueOf(vote));
		final AbstractButton item = (AbstractButton) _items.get(path);
		if (item != null) {
			// Computed on the calling thread, applied later on the Swing thread; an unbuilt item
			// keeps only the vote.
			final boolean enabled = isEnabled(path);
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					item.setEnabled(enabled);
				}
			});
		}
	}

	public boolean getMenuItemEnableVote(Module module, String path) throws InvalidModuleXcp, InvalidMenuItemXcp {
		checkItem(module, path);
		Boolean vote = (Boolean) getVotes(path).get(module);
		// A module that has not voted counts as voting true.
		return vote == null || vote.booleanValue();
	}

	public boolean getMenuItemState(Module module, String path) throws InvalidModuleXcp, InvalidMenuItemXcp {
		checkItem(module, path);
		Core.MenuNode node = _cntCore.getMenuModel(getContainerType()).getNode(path);
		// Without a stored state, a check box falls back to its registered flag and any other
		// entry to false.
		return getState(path, node._params instanceof MenuCheckBoxParams && ((MenuCheckBoxParams) node._params)._checked);
	}

	public void setMenuItemState(Module module, String path, boolean state) throws InvalidModuleXcp, InvalidMenuItemXcp {
		checkItem(module, path);
		_states.put(path, Boolean.valueOf(state));
		AbstractButton item = (AbstractButton) _items.get(path);
		if (item != null)
			item.setSelected(state);
	}
}
