/*
 * Puts back, forward and go buttons on the core window's toolbar and keeps the back and forward
 * enables in step with a shared history context. The constructor registers the bar as a context
 * listener, loads the button icons once into static fields shared by all bars, wraps each button
 * in an action and lays the buttons out. Back and forward move the context and then open whatever
 * object it now holds as current, while go shows a popup menu under its button. contextTouched
 * then sets the back and forward enables from each change event, and dispose detaches the bar.
 */
package nlk.history;

import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nlk.event.history.ContextTouchedEvt;

public class NavigationBar implements ContextListener {

	/**
	 * Static, so each new bar replaces the bundle used by all bars with its own module's bundle.
	 */
	private static I18N _i18n; 
	
    public NavigationBar(HistoryMod mod, CoreWnd cwnd) {
        _module = mod;
        _cwnd = cwnd;
        // The context comes from the module and is watched from here on; initComponents reads its
        // position directly to set the first enables.
        _context = _module._context;
        _context.addListener(this);
        _i18n = mod._i18n;
        _windowOpener = _module._windowOpener;
        
        // The icons key gives a resource path prefix; each image name is appended to it and
        // resolved relative to this class.
        _path = _i18n.getString("icons");
        // Only the first bar loads icons, and later bars reuse the static ones, so a prefix from a
        // later bundle is never applied to images.
        if (_backIcon == null) {
            _backIcon = new ImageIcon(getClass().getResource(_path + "bk.gif"));
            _forwardIcon = new ImageIcon(getClass().getResource(_path + "fwd.gif"));
            _goIcon = new ImageIcon(getClass().getResource(_path + "go.gif"));
            _backLoIcon = new ImageIcon(getClass().getResource(_path + "bklo.gif"));
            _forwardLoIcon = new ImageIcon(getClass().getResource(_path + "fwdlo.gif"));
            _goLoIcon = new ImageIcon(getClass().getResource(_path + "golo.gif"));
            _backHiIcon = new ImageIcon(getClass().getResource(_path + "bkhi.gif"));
            _forwardHiIcon = new ImageIcon(getClass().getResource(_path + "fwdhi.gif"));
            _goHiIcon = new ImageIcon(getClass().getResource(_path + "gohi.gif"));
        }
        
        // The actions carry the localized labels and plain icons; the buttons later clear their
        // text so only the icon shows.
        _backAction = new BackAction(this, _i18n.getString("backLabel"), _backIcon);
        _forwardAction = new ForwardAction(this, _i18n.getString("forwardLabel"), _forwardIcon);
        _goAction = new GoAction(this, _i18n.getString("goLabel"), _goIcon);
        
        initComponents();
    }  // NavigationBar()
    
    
    /**
     * Each button is built the same way: the lo icon shows while pressed and the hi icon on
     * rollover, with border, focus ring and fill off, and every size is pinned to its plain icon's
     * size. Items go onto the toolbar with a rising second argument: back 100, strut 150, forward
     * 200, strut, separator and strut 299 to 301, go 400.
     */
    private void initComponents() { 
        // Back button
        JButton button = new JButton(_backAction);
        button.setToolTipText(_i18n.getString("backTip"));
        button.setPressedIcon(_backLoIcon);
        button.setRolloverIcon(_backHiIcon);
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        Dimension sz = new Dimension(_backIcon.getIconWidth(), _backIcon.getIconHeight());
        button.setMinimumSize(sz);
        button.setMaximumSize(new Dimension(sz));
        button.setPreferredSize(new Dimension(sz));
        // Clears the label the action copied in, leaving the button icon-only.
        button.setText(null);
        button.setEnabled(true);
        _cwnd.addToolBarItem(button, 100, -1);
        
        _cwnd.addToolBarItem(Box.createHorizontalStrut(11), 150, -1);    
    
        // Forward button
        button = new JButton(_forwardAction);
        button.setToolTipText(_i18n.getString("forwardTip"));
        button.setPressedIcon(_forwardLoIcon);
        button.setRolloverIcon(_forwardHiIcon);
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        sz = new Dimension(_forwardIcon.getIconWidth(), _forwardIcon.getIconHeight());
        button.setMinimumSize(new Dimension(sz));
        button.setMaximumSize(new Dimension(sz));
        button.setPreferredSize(new Dimension(sz));
        button.setText(null);
        // This first disable is overridden below, where the action's enable is set from the
        // context and the button follows the action.
        button.setEnabled(false);
        _cwnd.addToolBarItem(button, 200, -1);
        
        
        _cwnd.addToolBarItem(Box.createHorizontalStrut(13), 299, -1);
        _cwnd.addToolBarItem(new JToolBar.Separator(), 300, -1);
        _cwnd.addToolBarItem(Box.createHorizontalStrut(12), 301, -1);

        
        // Go-To button
        button = new JButton(_goAction);
        button.setToolTipText(_i18n.getString("goTip"));
        button.setPressedIcon(_goLoIcon);
        button.setRolloverIcon(_goHiIcon);
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        sz = new Dimension(_goIcon.getIconWidth(), _goIcon.getIconHeight());
        button.setMinimumSize(new Dimension(sz));
        button.setMaximumSize(new Dimension(sz));
        button.setPreferredSize(new Dimension(sz));
        button.setText(null);
        button.setEnabled(true);
        _cwnd.addToolBarItem(button, 400, -1);
        // Kept so the go menu can be anchored to this button.
        _goButton = button;
                
        
        
        // Set enables
        _backAction.setEnabled(_context.getNow() > 0);
        _forwardAction.setEnabled(!_context.noForward());
        _goAction.setEnabled(true);        
    }  // initComponents()
         
    
    static class BackAction extends AbstractAction {
        private final NavigationBar navigationBar;
        BackAction(NavigationBar navigationBar, String label, ImageIcon image) {
            super(label, image);
            this.navigationBar = navigationBar;
        }
        /**
         * Moves the context back one step first, so current() returns the earlier object, which is
         * then opened.
         */
        public void actionPerformed(ActionEvent evt) {
            navigationBar._context.backIn();
            navigationBar._windowOpener.open((ContextObject)navigationBar._context.current());
        }
    }
    
    
    static class ForwardAction extends AbstractAction {
        private final NavigationBar navigationBar;
        ForwardAction(NavigationBar navigationBar, String label, ImageIcon image) {
            super(label, image);
            this.navigationBar = navigationBar;
        }
        public void actionPerformed(ActionEvent evt) {
            navigationBar._context.forwardIn();
            navigationBar._windowOpener.open((ContextObject)navigationBar._context.current());
        }
    }    
    
    
    static class GoAction extends AbstractAction {
        private final NavigationBar navigationBar;
        GoAction(NavigationBar navigationBar, String label, ImageIcon image) {
            super(label, image);
            this.navigationBar = navigationBar;
        }
        GoAction(NavigationBar navigationBar, String label) {
            super(label);
            this.navigationBar = navigationBar;
        }
        /**
         * A new menu is built on each click and shown 23 pixels below the button's top-left
         * corner.
         */
        public void actionPerformed(ActionEvent evt) {
            GoMenu goMenu = new GoMenu(navigationBar._module);
            goMenu.createPopup(navigationBar._goButton, new Point(0, 23));
        }
    }    
    
    
    /**
     * Only the enables change here; no action is run. An event of none of the five kinds leaves
     * both enables as they are.
     */
    public void contextTouched(ContextTouchedEvt evt) {
        /* Receives messages saying something in the context chain has changed */
        
        if (evt.isForward() || evt.isBlind()) {
            if (evt.getNow() >= 1) {
                _backAction.setEnabled(true);
            }
            if (evt.getNoForward()) {
                _forwardAction.setEnabled(false);
            }
        } else if (evt.isBack()) {  
            // A back causes another forward
            _forwardAction.setEnabled(true);
            // Position 0 is the oldest entry, so nothing lies behind it.
            if (evt.getNow() == 0) {
                _backAction.setEnabled(false);
            }
        } else if (evt.isJumped()) {
            // Set the forward enable
            if (evt.getNoForward()) {
                // After a jump both enables are set outright from the event, since the position
                // can land anywhere in the chain.
                _forwardAction.setEnabled(false);
            } else {
                _forwardAction.setEnabled(true);
            }    

            // Set the back enable
            if (evt.getNow() == 0) {
                _backAction.setEnabled(false);
            } else {
                _backAction.setEnabled(true);
            }
            
        } else if (evt.isClear()) {
            // A cleared chain has nothing to move to in either direction.
            _forwardAction.setEnabled(false);
            _backAction.setEnabled(false);
        }
        
    }  // contextTouched()
    
    
    /**
     * Must be the last call on the bar: the actions reach the context and window opener through
     * the bar, and those references are null afterwards.
     */
    public void dispose() {
        _context.removeListener(this);
        _cwnd = null;
        _windowOpener = null;
        _module = null;
        _context = null;
    }
    
    
    /**
     * Held so contextTouched can toggle them; a button built from an action follows the action's
     * enable.
     */
    private BackAction _backAction;
    private ForwardAction _forwardAction;
    private GoAction _goAction;
    private JButton _goButton;
    private String _path;

    /**
     * Shared by every bar and filled by the first constructor run; the null test on _backIcon
     * stands for all nine.
     */
    private static ImageIcon _backIcon = null;
    private static ImageIcon _forwardIcon = null;
    private static ImageIcon _goIcon = null;
    private static ImageIcon _backLoIcon = null;
    private static ImageIcon _forwardLoIcon = null;
    private static ImageIcon _goLoIcon = null;    
    private static ImageIcon _backHiIcon = null;
    private static ImageIcon _forwardHiIcon = null;
    private static ImageIcon _goHiIcon = null;
    private static final Dimension _defaultButtonSize = new Dimension(24, 24);

    private Context _context;
    private WindowOpener _windowOpener;
    private HistoryMod _module;
    private CoreWnd _cwnd;
    
}
