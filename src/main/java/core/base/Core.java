package core.base;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemSelectedEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndClosingEvt;
import core.event.WndCreatedEvt;
import core.event.WndEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.WndCreationXcp;

/**
 * The framework's centre. It runs the modules' lifecycle, delivers module events to the handlers
 * registered for them (found by method name, matched by event class, called in ascending call
 * order), creates windows by type, and keeps the menus registered for each window and popup type.
 */
public class Core {
	/** One handler registered for a class of events. */
	static class Registration {
		Module _module;
		Class _evtClass;
		Object _handler;
		String _method;
		int _callOrder;
		/**
		 * Breaks ties between equal call orders, so handlers with the same order run in the order
		 * they registered.
		 */
		long _seq;

		boolean accepts(Object evt) {
			return _evtClass.isInstance(evt);
		}

		/** Calls the handler's public one-argument method of the registered name that takes evt. */
		Object invoke(Object evt) throws Exception {
			// getMethods lists only public methods, inherited ones included, in no specified
			// order. The first one with the name whose single parameter accepts evt is called, so
			// which overload wins is not fixed.
			Method[] methods = _handler.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				Class[] params = methods[i].getParameterTypes();
				if (methods[i].getName().equals(_method) && params.length == 1 && params[0].isInstance(evt)) {
					try {
						// Without this, a public method declared in a non-public class fails with
						// IllegalAccessException.
						methods[i].setAccessible(true);
						return methods[i].invoke(_handler, new Object[] { evt });
					} catch (InvocationTargetException ite) {
						// Unwraps the handler's own exception so deliver reports it. An Error is
						// wrapped because this method throws only Exception.
						Throwable t = ite.getTargetException();
						if (t instanceof Exception)
							throw (Exception) t;
						throw new RuntimeException(t);
					}
				}
			}
			// Reached when no method matched. deliver counts this as a failure like any handler
			// exception.
			throw new InvalidParameterXcp("No public method " + _method + " of " + _handler.getClass().getName() + " takes " + evt.getClass().getName());
		}
	}

	/** One entry of a menu: a menu, an item, a check box or a separator. */
	static class MenuNode {
		String _path;
		Object _params;
		Module _module;
		Vector _children = new Vector();
		long _seq;

		int order() {
			return _params instanceof MenuParams ? ((MenuParams) _params)._order : ((MenuItemParams) _params)._order;
		}
	}

	/** The menus, votes and item handlers registered for one window or popup type. */
	static class MenuModel {
		Vector _roots = new Vector();
		Hashtable _nodes = new Hashtable();
		Hashtable _initialVotes = new Hashtable();
		Hashtable _itemHandlers = new Hashtable();
		List _cntHandlers = new CopyOnWriteArrayList();

		MenuNode getNode(String path) {
			return (MenuNode) _nodes.get(path);
		}
	}

	private static Core _core;

	private Object _appSettings;
	private Vector _modules = new Vector();
	private List _handlers = new CopyOnWriteArrayList();
	private List _interceptors = new CopyOnWriteArrayList();
	private long _seq;
	private Hashtable _wndTypes = new Hashtable();
	private Hashtable _wndInstances = new Hashtable();
	private Hashtable _closePolling = new Hashtable();
	private Hashtable _menuModels = new Hashtable();
	private Vector _popupTypes = new Vector();
	private Runnable _onTerminated;

	public Core(Object appSettings) {
		_appSettings = appSettings;
		// Each new Core replaces the static one that getCore returns.
		_core = this;
	}

	/** The last Core created; replies of events posted elsewhere go through it. */
	public static Core getCore() {
		return _core;
	}

	public Object getAppSettings() {
		return _appSettings;
	}

	/** What to run once every module has agreed to terminate and cleaned up. */
	public void setOnTerminated(Runnable onTerminated) {
		_onTerminated = onTerminated;
	}

	// ------------------------------------------------------------------ modules

	/**
	 * Runs the start-up phases over the modules, each phase over all modules before the next.
	 * A module whose phase throws is reported and kept.
	 */
	public void startModules(Vector modules) {
		// Modules are listed before any phase runs, so getModule finds every module even during
		// initialize.
		_modules.addAll(modules);
		// The switch below is keyed by index into this array, so adding or moving a phase means
		// changing both.
		String[] phases = { "initialize", "registerDSTypes", "registerPopupTypes", "addMenus", "addEvtHandlers", "addDSInstances", "getFromCore", "initCompleted" };
		for (int p = 0; p < phases.length; p++) {
			for (Enumeration e = modules.elements(); e.hasMoreElements();) {
				Module m = (Module) e.nextElement();
				try {
					switch (p) {
					case 0: m.initialize(this); break;
					case 1: m.registerDSTypes(); break;
					case 2: m.registerPopupTypes(); break;
					case 3: m.addMenus(); break;
					case 4: m.addEvtHandlers(); break;
					case 5: m.addDSInstances(); break;
					case 6: m.getFromCore(); break;
					default: m.initCompleted();
					}
				} catch (Throwable t) {
					System.err.println("Module " + m.getClass().getName() + " failed in " + phases[p] + ": " + t);
					t.printStackTrace();
				}
			}
		}
	}

	/** The loaded module of the given class name, or null. */
	public Module getModule(String className) {
		for (Enumeration e = _modules.elements(); e.hasMoreElements();) {
			Module m = (Module) e.nextElement();
			if (m.getClass().getName().equals(className))
				return m;
		}
		return null;
	}

	/**
	 * Asks every module whether the program may end; if all agree, runs the cleanups, closes
	 * the windows and runs the terminate action. Returns false when a module refused.
	 */
	public boolean terminate() {
		// A snapshot, so modules added during the callbacks are not visited.
		Vector modules = (Vector) _modules.clone();
		for (Enumeration e = modules.elements(); e.hasMoreElements();)
			if (!((Module) e.nextElement()).okToTerminate())
				return false;
		for (Enumeration e = modules.elements(); e.hasMoreElements();) {
			// A failing preliminary cleanup is printed and the others still run. A failing
			// finalCleanup is not caught, so it skips the rest, the window destruction and the
			// terminate action.
			try {
				((Module) e.nextElement()).preliminaryCleanup();
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		for (Enumeration e = modules.elements(); e.hasMoreElements();)
			((Module) e.nextElement()).finalCleanup();
		// Windows are destroyed directly, not through destroyWnd, so no close polling and no
		// closing or closed events happen.
		for (Enumeration t = _wndInstances.elements(); t.hasMoreElements();)
			for (Enumeration w = ((Vector) ((Vector) t.nextElement()).clone()).elements(); w.hasMoreElements();)
				((CoreWnd) w.nextElement()).destroy();
		if (_onTerminated != null)
			_onTerminated.run();
		return true;
	}

	// ------------------------------------------------------------------ module events

	private Registration register(Module module, Object proto, Object handler, String method, int callOrder) {
		if (proto == null || handler == null || method == null)
			throw new InvalidParameterXcp("Event, handler and method are needed");
		Registration r = new Registration();
		r._module = module;
		// Matching uses isInstance on the prototype's runtime class, so events of its subclasses
		// reach the handler too. The module may be null.
		r._evtClass = proto.getClass();
		r._handler = handler;
		r._method = method;
		r._callOrder = callOrder;
		synchronized (this) {
			r._seq = _seq++;
		}
		return r;
	}

	public void registerForModuleEvt(Module module, ModuleEvt proto, Object handler, String method, int callOrder) {
		_handlers.add(register(module, proto, handler, method, callOrder));
	}

	/** An interceptor gets the matching events instead of the ordinary handlers. */
	public void registerInterceptorForModuleEvt(Module module, ModuleEvt proto, Object handler, String method, int callOrder) {
		_interceptors.add(register(module, proto, handler, method, callOrder));
	}

	/** Drops every module event registration of the handler object. */
	public void unregisterForModuleEvts(Object handler) {
		// Iterating a CopyOnWriteArrayList walks a snapshot, so removing during the loop is
		// allowed. Handlers are compared by identity, and interceptor registrations stay.
		for (Object o : _handlers)
			if (((Registration) o)._handler == handler)
				_handlers.remove(o);
	}

	/** Delivers the event, in the calling thread, to every handler that takes it. */
	public void postModuleEvt(ModuleEvt evt) throws InvalidParameterXcp, EvtHandlersFailedXcp {
		// When any interceptor matches, no ordinary handler gets the event. An interceptor can
		// pass it on with postModuleEvtBypassInterceptors.
		Vector interceptors = matching(_interceptors, evt, null);
		if (!interceptors.isEmpty())
			deliver(interceptors, evt);
		else
			postModuleEvtBypassInterceptors(evt);
	}

	public void postModuleEvtBypassInterceptors(ModuleEvt evt) throws InvalidParameterXcp, EvtHandlersFailedXcp {
		deliver(matching(_handlers, evt, null), evt);
	}

	/** Delivers the event only to the handlers that the given module registered. */
	public void postModuleEvtToModule(Module module, ModuleEvt evt) throws InvalidParameterXcp, EvtHandlersFailedXcp {
		deliver(matching(_handlers, evt, module), evt);
	}

	/** Delivers an event from the Swing thread, reporting handler failures instead of throwing. */
	public void fireCoreEvent(BaseEvt evt) {
		try {
			// A BaseEvt that is not a ModuleEvt fails this cast with ClassCastException, which is
			// printed. This compiles without a throws clause, so both exceptions postModuleEvt
			// declares are unchecked and are caught here too.
			postModuleEvt((ModuleEvt) evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}

	/** Delivers the event in a thread of its own and returns at once. */
	public void runModuleFunctionInThread(final ModuleEvt evt) {
		// A new thread for every call. Handler failures are only printed.
		new Thread("Core " + evt.getClass().getName()) {
			public void run() {
				fireCoreEvent(evt);
			}
		}.start();
	}

	private Vector matching(List regs, Object evt, Module module) {
		if (evt == null)
			throw new InvalidParameterXcp("No event");
		Vector result = new Vector();
		for (Object o : regs) {
			Registration r = (Registration) o;
			if (r.accepts(evt) && (module == null || r._module == module))
				result.add(r);
		}
		// Ascending call order, then registration order. For example, orders 5, 1, 5 registered as
		// seq 0, 1, 2 run as seq 1, 0, 2.
		Collections.sort(result, (a, b) -> {
			Registration x = (Registration) a, y = (Registration) b;
			if (x._callOrder != y._callOrder)
				return x._callOrder < y._callOrder ? -1 : 1;
			return Long.compare(x._seq, y._seq);
		});
		return result;
	}

	private void deliver(Vector regs, Object evt) {
		Vector failures = new Vector();
		// Every handler runs even when earlier ones fail. One exception follows, with the failure
		// count and the first failure as cause. For example, 2 of 3 failing gives "2 handler(s)
		// failed on ...".
		for (Enumeration e = regs.elements(); e.hasMoreElements();) {
			Registration r = (Registration) e.nextElement();
			try {
				r.invoke(evt);
			} catch (Exception xcp) {
				System.err.println("Handler " + r._method + " failed on " + evt.getClass().getName() + ": " + xcp);
				xcp.printStackTrace();
				failures.add(xcp);
			}
		}
		if (!failures.isEmpty())
			throw new EvtHandlersFailedXcp(failures.size() + " handler(s) failed on " + evt.getClass().getName(), (Exception) failures.get(0));
	}

	// ------------------------------------------------------------------ windows

	public void registerWndType(String type, Class wndClass) {
		_wndTypes.put(type, wndClass);
		// Registering a type again replaces its class and starts an empty instance list.
		// destroyWnd and terminate then no longer know the earlier windows.
		_wndInstances.put(type, new Vector());
	}

	public String[] getWndTypes() {
		// In Hashtable key order, not registration order.
		return (String[]) _wndTypes.keySet().toArray(new String[0]);
	}

	/** Creates a window of the type, hidden unless asked; handlers get its WndCreatedEvt. */
	public CoreWnd createWnd(String type, boolean visible) throws InvalidWndTypeXcp, WndCreationXcp {
		Class c = (Class) _wndTypes.get(type);
		if (c == null)
			throw new InvalidWndTypeXcp("No window type " + type);
		final CoreWnd wnd;
		try {
			// The window class needs a public constructor taking a Core, since getConstructor
			// finds only public ones.
			wnd = (CoreWnd) c.getConstructor(new Class[] { Core.class }).newInstance(new Object[] { this });
		} catch (Exception xcp) {
			throw new WndCreationXcp("Cannot create " + type, xcp instanceof InvocationTargetException ? ((InvocationTargetException) xcp).getTargetException() : xcp);
		}
		// Set before init and the created event because the CoreWnd constructor passes a null
		// type. Menu building and event lookup go by this type.
		wnd._cntType = type;
		((Vector) _wndInstances.get(type)).add(wnd);
		// The window is listed before init, so menus added from here on rebuild it. Its created
		// handlers run before it becomes visible.
		wnd.init(false);
		fireWndEvt(wnd, new WndCreatedEvt());
		if (visible)
			wnd.setVisible(true);
		return wnd;
	}

	/**
	 * Closes a window unless a close-polling handler of its type says no: the closing handlers
	 * run, the window is destroyed, then the closed handlers run.
	 */
	public void destroyWnd(CoreWnd wnd) throws InvalidParameterXcp, InvalidWndXcp {
		if (wnd == null)
			throw new InvalidParameterXcp("No window");
		Vector instances = (Vector) _wndInstances.get(wnd.getContainerType());
		if (instances == null || !instances.contains(wnd))
			throw new InvalidWndXcp("Unknown window " + wnd.getTitle());
		Vector polls = (Vector) _closePolling.get(wnd.getContainerType());
		if (polls != null) {
			// Pollers run in registration order, as they have no call order. The first FALSE
			// vetoes the close. A thrown exception or any other result counts as agreement.
			for (Enumeration e = ((Vector) polls.clone()).elements(); e.hasMoreElements();) {
				Registration r = (Registration) e.nextElement();
				try {
					if (Boolean.FALSE.equals(r.invoke(wnd)))
						return;
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
		}
		// Closing handlers see the window still listed and undisposed. Closed handlers run after
		// disposal.
		fireWndEvt(wnd, new WndClosingEvt());
		instances.remove(wnd);
		wnd.destroy();
		fireWndEvt(wnd, new WndClosedEvt());
	}

	public Enumeration getAllWndInstances(String type) throws InvalidWndTypeXcp {
		Vector instances = (Vector) _wndInstances.get(type);
		if (instances == null)
			throw new InvalidWndTypeXcp("No window type " + type);
		return ((Vector) instances.clone()).elements();
	}

	public void registerForWndEvt(Module module, String wndType, WndEvt proto, Object handler, String method, int callOrder) {
		// Window and popup types share one map of menu models, so a window type and a popup type
		// with the same name share handlers and menus.
		getMenuModel(wndType)._cntHandlers.add(register(module, proto, handler, method, callOrder));
	}

	/** The handler is asked, as boolean method(CoreWnd), whether a window may close. */
	public void registerForWindowClosePolling(Module module, String wndType, Object handler, String method) {
		Registration r = new Registration();
		r._module = module;
		// CoreWnd as the event class makes invoke look for method(CoreWnd) and pass the window.
		r._evtClass = CoreWnd.class;
		r._handler = handler;
		r._method = method;
		synchronized (_closePolling) {
			Vector v = (Vector) _closePolling.get(wndType);
			if (v == null)
				_closePolling.put(wndType, v = new Vector());
			v.add(r);
		}
	}

	void fireWndEvt(CoreWnd wnd, WndEvt evt) {
		evt._coreWnd = wnd;
		try {
			// Failures are printed, so a failing handler does not stop window creation or closing.
			deliver(matching(getMenuModel(wnd.getContainerType())._cntHandlers, evt, null), evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ menus

	synchronized MenuModel getMenuModel(String type) {
		MenuModel m = (MenuModel) _menuModels.get(type);
		if (m == null)
			_menuModels.put(type, m = new MenuModel());
		return m;
	}

	/**
	 * Adds a menu entry under its parent path, which must exist already; a path can be added
	 * once only.
	 */
	private void addMenuNode(String type, String path, Object params, Module module) throws InvalidMenuItemXcp {
		MenuModel model = getMenuModel(type);
		synchronized (model) {
			if (path == null || params == null)
				throw new InvalidMenuItemXcp("No menu path or parameters");
			if (model._nodes.containsKey(path))
				throw new InvalidMenuItemXcp("Menu " + path + " of " + type + " exists already");
			Vector siblings = model._roots;
			if (path.indexOf('/') >= 0) {
				MenuNode parent = null;
				// Walks up to the nearest registered ancestor. For "File/Recent/One" it tries
				// "File/Recent", then "File". A path starting with '/' finds no parent and is
				// rejected.
				for (int i = path.lastIndexOf('/'); i > 0 && parent == null; i = path.lastIndexOf('/', i - 1))
					parent = model.getNode(path.substring(0, i));
				// Only a menu can hold entries; an item as parent is rejected.
				if (parent == null || !(parent._params instanceof MenuParams))
					throw new InvalidMenuItemXcp("No parent menu for " + path + " in " + type);
				siblings = parent._children;
			}
			MenuNode node = new MenuNode();
			node._path = path;
			node._params = params;
			node._module = module;
			node._seq = _seq++;
			int i = 0;
			// Inserted after every sibling whose order is less or equal, so equal orders keep
			// insertion order. For example, a new 20 among 10, 20, 20, 30 goes at index 3.
			while (i < siblings.size() && ((MenuNode) siblings.get(i)).order() <= node.order())
				i++;
			siblings.add(i, node);
			model._nodes.put(path, node);
		}
		// Outside the model lock. The rebuild is queued to the Swing thread.
		rebuildWindows(type);
	}

	private void rebuildWindows(String type) {
		final Vector instances = (Vector) _wndInstances.get(type);
		// Popup types and types without open windows have nothing to rebuild.
		if (instances == null || instances.isEmpty())
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Enumeration e = ((Vector) instances.clone()).elements(); e.hasMoreElements();)
					((CoreWnd) e.nextElement()).rebuildMenus();
			}
		});
	}

	public void addWndMenu(Module module, String wndType, String path, MenuParams params) throws InvalidMenuItemXcp {
		addMenuNode(wndType, path, params, module);
	}

	public void addWndMenuItem(Module module, String wndType, String path, MenuItemParams params) throws InvalidMenuItemXcp {
		addMenuNode(wndType, path, params, module);
	}

	public void registerForWndMenuItemEvt(Module module, String wndType, String path, MenuItemChosenEvt proto, Object handler, String method, int callOrder) {
		addItemHandler(wndType, path, register(module, proto, handler, method, callOrder));
	}

	public void registerForWndMenuItemEnableVoting(Module module, String wndType, String path, boolean initialVote) {
		addInitialVote(wndType, path, module, initialVote);
	}

	public void registerPopupType(String popupType) {
		// Registering a popup type again has no effect.
		if (!_popupTypes.contains(popupType))
			_popupTypes.add(popupType);
	}

	public void addPopupMenu(Module module, String popupType, String path, MenuParams params) throws InvalidMenuItemXcp {
		addMenuNode(popupType, path, params, module);
	}

	public void addPopupMenuItem(Module module, String popupType, String path, MenuItemParams params) throws InvalidMenuItemXcp {
		addMenuNode(popupType, path, params, module);
	}

	public void registerForPopupEvt(Module module, String popupType, PopupEvt proto, Object handler, String method, int callOrder) {
		getMenuModel(popupType)._cntHandlers.add(register(module, proto, handler, method, callOrder));
	}

	public void registerForPopupMenuItemEvt(Module module, String popupType, String path, MenuItemChosenEvt proto, Object handler, String method, int callOrder) {
		addItemHandler(popupType, path, register(module, proto, handler, method, callOrder));
	}

	public void registerForPopupMenuItemEnableVoting(Module module, String popupType, String path, boolean initialVote) {
		addInitialVote(popupType, path, module, initialVote);
	}

	private void addItemHandler(String type, String path, Registration r) {
		MenuModel model = getMenuModel(type);
		synchronized (model) {
			Vector v = (Vector) model._itemHandlers.get(path);
			if (v == null)
				model._itemHandlers.put(path, v = new Vector());
			v.add(r);
		}
	}

	private void addInitialVote(String type, String path, Module module, boolean vote) {
		MenuModel model = getMenuModel(type);
		synchronized (model) {
			Hashtable votes = (Hashtable) model._initialVotes.get(path);
			if (votes == null)
				model._initialVotes.put(path, votes = new Hashtable());
			// A module's later vote replaces its earlier one.
			votes.put(module, Boolean.valueOf(vote));
		}
	}

	/**
	 * Opens a popup of the type over the component: its opening handlers vote on its items
	 * first, then it shows.
	 */
	public CorePopup createPopup(CoreWnd wnd, Object view, String popupType, Component comp, int x, int y) {
		final CorePopup popup = new CorePopup(this, popupType, wnd, view, comp);
		// The popup's menus are built in its constructor, so opening handlers run in the calling
		// thread after the build and before it shows.
		firePopupEvt(popup, new PopupOpeningEvt());
		final int fx = x, fy = y;
		if (SwingUtilities.isEventDispatchThread())
			popup.show(fx, fy);
		else
			SwingUtilities.invokeLater(() -> popup.show(fx, fy));
		return popup;
	}

	void firePopupEvt(CorePopup popup, PopupEvt evt) {
		evt._corePopup = popup;
		try {
			deliver(matching(getMenuModel(popup.getContainerType())._cntHandlers, evt, null), evt);
		} catch (RuntimeException xcp) {
			xcp.printStackTrace();
		}
	}

	/** Delivers a chosen item, off the Swing thread, to the handlers of its path. */
	void menuItemChosen(CoreCnt cnt, String path, boolean checked) {
		// Only a check item that is now checked gives MenuItemSelectedEvt. A plain item or an
		// unchecked one gives MenuItemChosenEvt, which handlers registered for MenuItemSelectedEvt
		// do not receive.
		final MenuItemChosenEvt evt = checked ? new MenuItemSelectedEvt() : new MenuItemChosenEvt();
		evt.menuSpec = path;
		evt.menuContainer = cnt;
		Vector handlers = (Vector) getMenuModel(cnt.getContainerType())._itemHandlers.get(path);
		// Without handlers for the path, no thread is started.
		if (handlers == null)
			return;
		// Handlers are matched on the calling thread, so registrations made later miss this
		// choice.
		final Vector regs = matching(handlers, evt, null);
		// Handlers run off the Swing thread. Their Swing changes must be queued, as
		// setMenuItemEnableVote does.
		new Thread("Menu " + path) {
			public void run() {
				try {
					deliver(regs, evt);
				} catch (RuntimeException xcp) {
					xcp.printStackTrace();
				}
			}
		}.start();
	}
}
