package browserClient;

import java.util.Vector;

/**
 * This class represents a thread safe queue of items, the get method
 * can block until an item is available.
 */

public class Queue {

    private Vector queueVec = new Vector(); // The data in this queue.
    private int maxSize; // The maximum queue size

    /**
     * Get an item from this queue.
     * @param breakOut break the waiting operation if the queue is empty
     * @return if breakOut is set then null will be returned when queue is empty.
     */
    public synchronized Object get(boolean breakOut) {
        
    	Object item = null;
    	if (breakOut && queueVec.isEmpty())
    	{
        	return item;
    	}	
    	
    	while (queueVec.isEmpty()) 
        {
            try 
            { 
                wait(); 
            } 
            catch (InterruptedException e) 
            {  
             // go and try again                
            }
        }
        
        item = queueVec.firstElement();
        queueVec.removeElementAt(0);

        // Notify in case someone is waiting to put() on this queue
        notifyAll();
        
        return item;
    }

    /**
     * Put an item into this queue.
     * @param obj The item to insert.
     */
    public synchronized void put(Object obj) {
        while (maxSize > 0 && maxSize <= queueVec.size()) {
            try { wait(); } catch (InterruptedException e) { }
        }
        queueVec.addElement(obj);
        
        // notify waiting data gets
        notifyAll();
    }

    /** 
     * Create a queue
     * @param sizeOfMax The maximum number of elements that can be in this
     * queue before put() blocks.
     */
    public Queue(int sizeOfMax) 
    {
        maxSize = sizeOfMax;
    }

    public synchronized void clear()
    {
        queueVec.removeAllElements();
        
    }
     /**
     * @return the state of the queue
     */
    public boolean isEmpty()
    {
    	return queueVec.isEmpty();
    }	

}
