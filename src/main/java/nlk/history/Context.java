package nlk.history;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import nlk.event.history.ContextTouchedEvt;

/**
 * Context.java:
 */

public class Context
    extends Vector
{
    /**
     * The "dumb" constructor: just provides an impressively-sized vector
     */
    public Context()
    {
        // Starts with room for 10 entries and grows by 5 at a time.
        super( _initialSize, _increment );
    }

    public Context( int size )
    {
        super( size, _increment );
    }

    public Context( int size, int increment )
    {
        super( size, increment );        
    }
    
    public Object getContext()
    {
        // Vector.clone is a shallow copy: the history objects are shared, and the copy also
        // carries this instance's _now, _then and listener vector.
        return this.clone();
    }

    public int getNow()
    {
        return _now;
    }

    public Object next()
    {
        try
        {
            // Past the end this falls back to the last element, and on an empty context it returns
            // null rather than throwing.
            return elementAt(_now + 1);
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            // if you were at the very last spot, 'next()' returns
            // you to where you already were
            try
            {
                return lastElement();
            }
            catch( NoSuchElementException ee )
            {
                return null;
            }

        }
    }

    public Object current()
    {
        try
        {
            return elementAt(_now);
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            try
            {
                return lastElement();
            }
            catch( NoSuchElementException ee )
            {
                return null;
            }
        }
    }

    public Object last()
    {
        try
        {
            // With _then at -1 (start of the history) this throws, and the fallback is index _top,
            // which is always 0 here, so the first entry is returned.
            return elementAt(_then);
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            try
            {
                return elementAt(_top);
            }
            catch( Exception ee )
            {
                return null;
            }
                
        }
    }

    /**
     * Turn forward in the current context, if there is a next element
     */
    public synchronized void forwardIn()
    {
        // Moves only when an element exists after _now; listeners are told with CONTEXT_BLIND.
        if (_now + 1 < size())
        {
            _then = _now;
            _now++;
            touch(CONTEXT_BLIND);
        }
    }

    /**
     * Just cruising around the context: should prune back if you're
     * at the leading edge of the context
     */
    public synchronized void forwardIn(ContextObject objectOfInterest)
    {
        // Checked in order: empty, same as current, same as previous, same as next, otherwise a
        // new entry.
        if (isEmpty())
        {
            objectOfInterest.setPosition(_now);
            addElement(objectOfInterest);
            _then = 0;
            touch(CONTEXT_FORWARD);
        }
        else if (objectOfInterest.getId().equals(((ContextObject)current()).getId()))
        {
           // refresh my object in case things have changed
           setElementAt(objectOfInterest, _now);
        }
        else if (objectOfInterest.getId().equals(((ContextObject)last()).getId()))
        {
           // refresh my object in case things have changed
           setElementAt(objectOfInterest, _now-1);
            // equivalent to a back!  Fake it
            backIn();
        }
        else if (_now+1 < size() 
                 && elementAt(_now+1) != null
                 && objectOfInterest.getId().equals(((ContextObject)elementAt(_now+1)).getId()))
        {
           // refresh my object in case things have changed
           setElementAt(objectOfInterest, _now+1);
            // equivalent to a forward!  Fake it
            forwardIn();
        }
        else
        {
            try 
            { 
               // A new entry overwrites the slot after _now and clearAt drops everything beyond
               // it. Example: size 5, _now 1 gives _now 2, slot 2 replaced, size 3.
               _then = _now;
               _now++;
               objectOfInterest.setPosition(_now);
               setElementAt(objectOfInterest, _now);
               /* Clears out the context from this position onward */
               clearAt(_now);
               touch(CONTEXT_FORWARD);
            }
            catch( ArrayIndexOutOfBoundsException aioobe )
            {
                // at the end of the context: just append
                addElement(objectOfInterest);
                touch(CONTEXT_FORWARD);
            }
        }               
    }
        

    /**
     * Turn back in the current context
     */
    public synchronized void backIn()
    {
        // Steps back one slot: _now 3, _then 2 becomes _now 2, _then 1. Listeners are notified
        // even when no step was taken.
        if (_now != 0)
        {
            // interesting variant here, I can now have a _then of -1
            // if I go way back, so I have to leave the doubly-linked
            // list if I step back too far...
            _now = _then;
            _then--;
        }
        else if (_now < 0)
        {
            _now = 0;
        }

        touch(CONTEXT_BACKWARD);
    }

    /**
     * Pogo around in the current context
     */
    public synchronized void jumpIn(int position)
    {
        if (position >= 0 && position <= elementCount)
        {
            _now = position;
            // After a jump the previous slot is always the one just before it, not the slot left
            // from.
            _then = _now - 1;
            touch(CONTEXT_JUMPED);
        }
    }

    public synchronized void forget(ContextObject objectOfInterest)
    {
        // step back first if the object being forgotten is the current one
        if (_now == indexOf(objectOfInterest))
        {
            backIn();
        }
        else if (indexOf(objectOfInterest) >= 0 && indexOf(objectOfInterest) < _now)
        {
            _now--;
            _then--;
        }
        remove(objectOfInterest);
        touch(CONTEXT_BLIND);
    }

    public synchronized void clearContext()
    {
        _now = 0;
        _then = -1;
        removeAllElements();

        touch(CONTEXT_CLEARED);
    }

    public synchronized void clearAt(ContextObject objectOfInterest)
    {
        // Uses the last occurrence, so duplicates earlier in the history are kept.
        _now = lastIndexOf(objectOfInterest);
        if (_now != 0)
            _then = _now - 1;
        else
            _then = 0;
        clearAt(_now);
    }

    public synchronized void clearAt( int position )
    {
        _now = position;
        _then = _now - 1;
        /*
         * note that "position" == the LAST ELEMENT you
         * keep; everything after it is dropped
         */
        setSize(_now + 1);
        // Drops spare capacity after the truncation.
        trimToSize();

        touch(CONTEXT_CLEARED);
    }

    public boolean noForward()
    {
        if (current() != null)
        {
            try 
            {
                // Identity comparison: true only when the current slot holds the same object as
                // the last slot.
                return current() == this.lastElement();
            }
            catch( NoSuchElementException ex )
            {
                // this should not be a possibility
                // since we check for current() != null above
                return false;
            }
        }
        else
            return false;
    }

    private void touch(int action)
    {
        // Built after the state change, so listeners see the new _now, _then, current and last
        // values. They run on the caller's thread, inside the caller's lock when called from a
        // synchronized method.
        ContextTouchedEvt ctEvt =
            new ContextTouchedEvt(action,
                                  _now,
                                  _then,
                                  this.current(),
                                  this.last(),
                                  this.noForward());
        
        Enumeration listenerCounter = _listener.elements();
        while (listenerCounter.hasMoreElements())
        {
            ((ContextListener)listenerCounter.nextElement()).contextTouched(ctEvt);
        }
    }

    public void addListener(ContextListener listener)
    {
        _listener.addElement(listener);
    }

    public void removeListener(ContextListener listener)
    {
        _listener.removeElement(listener);
    }

    public void print()
    {
        System.out.println("Current Size: " + size());
        System.out.println("Then: " + _then);
        System.out.println("Now: " + _now);
        for (int idx = 0; idx < size(); idx++)
        {
            Object obj = elementAt(idx);
            if (obj != null)
            {
                System.out.println("Object #" + idx + " @ Context `"
                                   + ((ContextObject)obj).getName() + "'.");
            }
        }
    }

    public int length()
    {
        // Index of the last element; -1 when the context is empty.
        return size() - 1;
    }
    
    private int     _now = 0;
    private int     _then = -1;
    private static int _top = 0;
    private static final int _initialSize = 10;
    private static final int _increment = 5;
    private Vector _listener = new Vector(_increment);
    
    /**
     * Action codes carried in ContextTouchedEvt to tell listeners which kind of move happened.
     */
    public final static int CONTEXT_CLEARED = 0x00000000;
    public final static int CONTEXT_BACKWARD = 0x00000001;
    public final static int CONTEXT_FORWARD = 0x00000002;
    public final static int CONTEXT_BLIND = 0x00000003;
    public final static int CONTEXT_JUMPED = 0x00000004;
    
}
