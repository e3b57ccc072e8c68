/*
 * Keeps Rule objects in a Vector and tells registered listeners after each addEntry or clear call.
 * Listeners hang off a transient vector created on first registration, so a deserialized list
 * starts with none. Only addEntry and clear notify; the other inherited Vector mutators change the
 * contents silently. The nested comparators sort Rule elements by condition, server name or
 * execution time, with the direction chosen by a public _ascend flag each one inherits.
 */
package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import nlk.indexer.Rule;

//-----------------------------------------------------------------------------//
public class NotificationList
    extends Vector
    implements Serializable
{   

    //-------------------------------------------------------------------------//
    public interface ListDataListener
    {
        /**
         * Called with no arguments after the list changes, so listeners read the list itself for
         * the new contents.
         */
        public void listDataChanged();
        
    } 

	/**
	 * Not serialized, so after deserialization it is null until a listener is added again.
	 */
	private transient Vector _listeners;
    //-------------------------------------------------------------------------//
    public  void addListDataListener( ListDataListener list )
    {   
        if (_listeners == null)
        {
            _listeners = new Vector();
        }
        
        // There is no duplicate check, so a listener added twice is called twice per change.
        _listeners.addElement( list );
        
    } // addListDataListener

    //-------------------------------------------------------------------------//  
    public void addEntry( Rule rule )
    {   
        super.addElement( rule );
        // Listeners run after the element is in place, so they already see the new size.
        notifyListeners();
        
    } // addEntry     

    //-------------------------------------------------------------------------//
    public void addEntry( Vector vector )
    {
    	// Elements of the given vector are appended in its order without checking that they are
    	// Rules, and one notification covers the whole batch.
    	super.addAll( vector );	
    	notifyListeners();    	

    } // addEntry

    //-------------------------------------------------------------------------//
    public void clear()
    {
        super.clear();	
        notifyListeners();
        
    } // clear     

    //-------------------------------------------------------------------------//
    private void notifyListeners()
    {
        // no listener registered yet (or list was deserialized)
        if (_listeners == null)
        {
            return;
        }

        Iterator listeners = _listeners.iterator();
        
        // Listeners run in registration order on the calling thread.
        while ( listeners.hasNext() )
        {   
            ((ListDataListener)listeners.next()).listDataChanged();         
        }
        
    } // notifyListeners
    
    //-------------------------------------------------------------------------//
    public abstract static class NotificationListComparator
        implements Comparator
    {
        /**
         * Public and mutable so callers can flip the sort direction; true orders ascending.
         */
        public boolean _ascend = true;
        
    } // NotificationListComparator

    //-------------------------------------------------------------------------//
    public static class LocationComparator
        extends NotificationListComparator
    {
    	
        //---------------------------------------------------------------------//
        public int compare( Object x, Object y )
        {
        	// Any element that is not a Rule makes this cast throw ClassCastException.
        	Rule rule1 = ( Rule ) x;
        	Rule rule2 = ( Rule ) y;
            
            // Descending order comes from swapping the arguments, not from negating the result.
            return _ascend ? rule1.getCondition().compareTo( rule2.getCondition() ) :
            			     rule2.getCondition().compareTo( rule1.getCondition() );
        }
        
    } // LocationComparator

    //-------------------------------------------------------------------------//
    public static class NameComparator
    	extends NotificationListComparator
    {
        
        //---------------------------------------------------------------------//
        public int compare( Object x, Object y )
        {
        	Rule rule1 = ( Rule ) x;
        	Rule rule2 = ( Rule ) y;
            
            // Server names that differ only in case compare as equal.
            return _ascend ? rule1.getServerName().compareToIgnoreCase( rule2.getServerName() ) :
            			     rule2.getServerName().compareToIgnoreCase( rule1.getServerName() );
        }
        
    } // NameComparator
    
    //-------------------------------------------------------------------------//
    public static class DateComparator
        extends NotificationListComparator
    {
       
        //---------------------------------------------------------------------//
        public DateComparator()
        {
            // Starts descending, so larger execution times sort first until a caller sets _ascend
            // to true.
            _ascend = false;
            
        } // DateComparator         
        
        //---------------------------------------------------------------------//
        public int compare( Object x, Object y  )
        {
        	Rule rule1 = ( Rule ) x;
        	Rule rule2 = ( Rule ) y;
	        
	        return _ascend ? rule1.getExecutionTime().compareTo( rule2.getExecutionTime() ) :
	        				 rule2.getExecutionTime().compareTo( rule1.getExecutionTime() );
	    }
        
    } // DateComparator

} // NotificationList
