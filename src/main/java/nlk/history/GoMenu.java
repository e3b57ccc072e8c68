/*
 * Builds a popup menu listing the resources recorded in HistoryMod's go menu vectors; choosing an
 * entry opens that resource through the module's WindowOpener. The constructor borrows references
 * to the module's context and vectors rather than copying them, so the clear actions and keepOnly
 * change state that HistoryMod's window handlers also read and write. Each build first refreshes
 * resource names from open windows. It then adds either a disabled placeholder, or two clear
 * actions, a separator and one check box per resource, with the entry matching the context's
 * current object checked.
 */
package nlk.history;

import core.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nlk.base.ResourceInfo;

//------------------------------------------------------------------------//
public class GoMenu 
    extends JPopupMenu
{
    //-------------------------------------------------------------------------//
    public GoMenu( HistoryMod module )
    {
        // The superclass receives whatever _menuName holds when construction starts; the localized
        // label assigned below goes into the static field.
        super( _menuName );
    
        // Set up local vars
        _module = module;
        // These fields are static in HistoryMod, so every GoMenu shares them with the module and
        // with one another.
        _context = _module._context;
        _i18n = module._i18n;
        _goMenuIds = _module._goMenuIds;
        _goMenuItems = _module._goMenuItems;
        _windowOpener = _module._windowOpener;
        
        // Accessible description
        getAccessibleContext().setAccessibleDescription( _i18n.getString( "goContext" ) );

        // Go Label
        _menuName = _i18n.getString( "goLabel" );
        
        // Empty
        _empty = new JMenuItem( _i18n.getString( "emptyItem" ) );
        
        // Menu listener
        _menuListener = new ActionListener()
        {
            // The static listener is replaced by each new GoMenu, but items are wired to it within
            // the same constructor, so each item looks up its ContextObject in its own menu's
            // table.
            public void actionPerformed( ActionEvent evt )
            {
                JMenuItem menuItem = ( JMenuItem ) evt.getSource();
                
                ContextObject contextObjectOfInterest = ( ContextObject ) _menuItem2contextObject.get( menuItem );

                _windowOpener.open( contextObjectOfInterest );
            }
            
        };

        // Create menu, under the names the open windows hold now
        HistoryMod.takeResourceInfoOfWindows();
        // Checked after the refresh above; an empty go menu gets only the disabled placeholder and
        // no clear actions.
        if ( _goMenuItems.isEmpty() )
        {
            // Add empty label to the goMenu
            _empty.setEnabled( false );
            _empty.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
            add( _empty );
            _isEmpty = true;
        }
        else
        {    
             JCheckBoxMenuItem cbmi;

             // Add 'clear history' button     
             cbmi = new JCheckBoxMenuItem( _i18n.getString( "clearHistoryLabel" ) );
             cbmi.setFont( new Font( "SanSerif", Font.PLAIN, 10 ) );
             // Every insert goes to index 0, so the finished order is reversed: for entries r1,
             // r2, r3 the menu reads r3, r2, r1, separator, clear go, clear history.
             insert( cbmi, 0 );
             cbmi.addActionListener( new ActionListener()
                                     {
                                         public void actionPerformed( ActionEvent evt )
                                         {
                                             int style = JOptionPane.QUESTION_MESSAGE;
                                             int option = JOptionPane.YES_NO_OPTION;
                                             String msg = _i18n.getString( "clearHistoryWarning" );
                                             Frame parentFrame = JOptionPane.getFrameForComponent(null);
                                             JOptionPane pane = new JOptionPane( msg, style, option );
                                             JDialog dialog = pane.createDialog( parentFrame, _i18n.getString( "clearHistoryWarningTitle") );
                                             dialog.setModal( true );
                                             dialog.setResizable( false );
                                             // The dialog is modal, so show blocks until the user
                                             // answers and the pane's value is read only
                                             // afterwards.
                                             dialog.show();
                                             
                                             // A button press leaves an Integer; closing the
                                             // dialog any other way counts as CLOSED_OPTION, which
                                             // is treated like No.
                                             int choice = ( pane.getValue() instanceof Integer ) ? ( ( Integer ) pane.getValue() ).intValue() : JOptionPane.CLOSED_OPTION;
                                             
                                             if ( JOptionPane.YES_OPTION == choice )
                                             {
                                                 // Read before clearing, because on an empty context
                                                 // current() returns null.
                                                 ContextObject coo = ( ContextObject ) _context.current();

                                                 // erase the context, keeping only the current object
                                                 _context.clearContext();
                                                 // Forwarding into the now-empty context puts the
                                                 // kept object at position 0. The go menu vectors
                                                 // are rebuilt to hold just that one resource.
                                                 _context.forwardIn( coo );
                                                 keepOnly( coo );
                                             }
                                           }
                                     });
           
             // Add just 'clear' button     
             cbmi = new JCheckBoxMenuItem( _i18n.getString( "clearGoLabel" ) );
             cbmi.setFont( new Font( "SanSerif", Font.PLAIN, 10 ) );
             insert( cbmi, 0 );
             cbmi.addActionListener( new ActionListener()
                                     {
                                         public void actionPerformed( ActionEvent evt )
                                         {
                                             int style = JOptionPane.QUESTION_MESSAGE;
                                             int option = JOptionPane.YES_NO_OPTION;
                                             String msg = _i18n.getString( "clearGoWarning" );
                                             Frame parentFrame = JOptionPane.getFrameForComponent(null);
                                             JOptionPane pane = new JOptionPane( msg, style, option );
                                             JDialog dialog = pane.createDialog( parentFrame, _i18n.getString( "clearGoWarningTitle" ) );
                                             dialog.setModal( true );
                                             dialog.setResizable( false );
                                             dialog.show();
                                             
                                             int choice = ( pane.getValue() instanceof Integer ) ? ( ( Integer ) pane.getValue() ).intValue() : JOptionPane.CLOSED_OPTION;
                                             
                                             if ( JOptionPane.YES_OPTION == choice )
                                             {
                                                   // Trims only the go menu vectors and leaves the
                                                   // context history as it is, unlike the clear history
                                                   // action.
                                                   keepOnly( ( ContextObject ) _context.current() );
                                             }
                                         }
                                     });
                     
            // The separator ends up between the resource items inserted next and the two clear
            // actions.
            insert( new JPopupMenu.Separator(), 0 );

            ContextObject contextObjectOfInterest;
            ResourceInfo resourceInfo;
            int count = 0;
            
            Enumeration enumer = _goMenuItems.elements();
            
            while ( enumer.hasMoreElements() )
            {
                resourceInfo = ( ResourceInfo ) enumer.nextElement();
                
                cbmi = new JCheckBoxMenuItem( resourceInfo.getResourceName() );
                cbmi.setFont( new Font( "SanSerif", Font.PLAIN, 10 ) );
                
                insert( cbmi, 0 );

                // A fresh ContextObject per item, built from the refreshed resource info, is what
                // the menu listener hands to the window opener.
                contextObjectOfInterest = new ContextObject( resourceInfo );
                _menuItem2contextObject.put( cbmi, contextObjectOfInterest );
                cbmi.addActionListener( _menuListener );
                // Only the item whose resource id equals the id of the context's current object is
                // checked.
                cbmi.setSelected( resourceInfo.getResourceId().equals( ( ( ContextObject ) _context.current() ).getId() ) );
            }
        }
     }
 
    //-------------------------------------------------------------------------//
    // Leaves the three parallel go menu vectors holding the given resource alone, with its window.
    private void keepOnly( ContextObject coo )
    {
        // The window is looked up before the vectors are emptied; an id missing from the go menu
        // keeps a null window, so the three vectors stay index-aligned with one entry each.
        int index = _goMenuIds.indexOf( coo.getId() );
        Object wnd = index < 0 ? null : HistoryMod._goMenuWindows.elementAt( index );
        _goMenuItems.removeAllElements();
        _goMenuIds.removeAllElements();
        HistoryMod._goMenuWindows.removeAllElements();
        _goMenuItems.addElement( coo.getResourceInfo() );
        _goMenuIds.addElement( coo.getId() );
        HistoryMod._goMenuWindows.addElement( wnd );
    }

    //-------------------------------------------------------------------------//
    public void createPopup( Component in, Point where )
    {
        // Coordinates are relative to the given component, as JPopupMenu.show expects.
        show( in, where.x, where.y );
 
    } // createPopup

    //-------------------------------------------------------------------------//
    private boolean _isEmpty = false;
    /**
     * Static, so each constructor's assignment of the localized label and placeholder carries over
     * to every later menu.
     */
    private static String _menuName = "Go";
    private static JMenuItem _empty = new JMenuItem( "Empty" );
    private HistoryMod _module;
    private I18N _i18n;
    private Context _context;
    private WindowOpener _windowOpener;
    private static ActionListener _menuListener;
    private Vector _goMenuItems;
    private Vector _goMenuIds;
    /**
     * Maps each resource check box of this menu instance to its ContextObject, filled as the items
     * are built.
     */
    private Hashtable _menuItem2contextObject = new Hashtable( 25, 0.50f );


} // GoMenu
