/*
 * Holds a task's event handlers in order, fills them from the XML stream and starts their timers.
 * fillData walks the eventhandlers block tag by tag and lets each EventHandler parse its own
 * handler element. startTimers asks the GUI manager for one timer per distinct positive seconds
 * value found among the handlers' events.
 */
package browserClient;

import java.util.Vector;

public class HandlersTable implements ConstInterface {

    private Vector handlers = new Vector();
    private ClientManager    clientManager = null;
    private XMLparser xmlParser = null;

    /**
     * The handler takes index position and later handlers shift up by one. Vector requires
     * position to be between zero and the current size.
     */
    protected void insertAfter(EventHandler handler, int position) {
        handlers.insertElementAt(handler, position);
    }
    /**
     * An index outside the table gives null instead of an exception.
     */
    protected EventHandler getHandler(int index) {
        if(index >=  0 && index < handlers.size()) {  
            return (EventHandler)handlers.elementAt(index);
        } else {
            return null;
        }
    }

    protected HandlersTable(ClientManager cltManager) {
        clientManager = cltManager;
        xmlParser  = clientManager.getXMLParser();
    }
    protected void add(EventHandler handler) {
        handlers.addElement(handler);
    }
    /**
     * Reads tags until initInnerObjects returns false, which happens at the closing tag, an
     * unknown tag or the end of data.
     */
    protected void fillData(Task task) {
        while(initInnerObjects(xmlParser.getNextTag(), task));
    }  

    protected int getSize() {
        return handlers.size();
    }

    private boolean initInnerObjects(String tag, Task task) {
        EventHandler subItem;

        if(tag == null) {
            return false;
        }
        if(tag.equals("eventhandlers")) {
            // The opening tag holds no attributes to keep, so the cursor jumps just past its ">".
            xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) 
                + 1); 
        } else if(tag.equals("handler")) {  
            subItem = new EventHandler(clientManager);
            subItem.fillData(task); 
            handlers.addElement(subItem);
        } else if((tag.equals('/' + "eventhandlers"))) { 
           // A closing tag or an unknown tag stops the loop in fillData. Only the closing tag also
           // moves the cursor past itself.
           xmlParser.setCurrIndex2EndOfTag();
           return false;
        } else {                       
          clientManager.writeErrorToLog("There is no such tag in HandlersTable. Insert else if to HandlersTable.initInnerObjects for " + tag);
          return false;
        }
        return true;
    } 

    protected void startTimers() {
        
         GUIManager guiManager = clientManager.getGUIManager();

         if(handlers != null) {  
              // Only positive values start a timer, which skips the zero slots left unused in the
              // array.
              int[] timers = getTimersVector();
              for (int i=0; i < timers.length; i++){ 
                  if(timers[i] > 0) {
                      guiManager.startTimer(timers[i], false);
                  }
              }
        }
    }

    /**
     * Returns the distinct seconds values in order of first appearance. Timer events give their
     * seconds, and all other events give the seconds of their user event. The array has one slot
     * more than there are handlers, and unused slots stay zero, so a zero value always matches an
     * empty slot and is never stored. For example, handlers with 5, 5 and 10 seconds give 5, 10,
     * 0, 0.
     */
    private int[] getTimersVector(){

        Event ev = null; 
        int sec; 
        int[] timers  = new  int[handlers.size() + 1];
        boolean isSecond = false;
        int line_num = 0; // next free slot in timers

        for ( int i = 0; i < handlers.size(); i++) {
            ev = getHandler(i).getEvent(); 
            if(ev.getType() == EVENT_TYPE_TIMER) {
                sec = ev.getSeconds();
            } else {
                sec = ev.getSecondsOfUserEvent();
            }
            isSecond = false;
            for(int j=0; j < timers.length; j++) {
                if(sec == timers[j]) {
                   isSecond = true;
                   break;
                }
            }
            if(!isSecond) {
               timers[line_num++] = sec;
            }
        }
        return timers;
    }
}
