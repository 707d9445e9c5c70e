/*
 * Records timestamped flow-monitor activity and turns it into XML. fillData reads the
 * flwmtr_config tag, which sets the master enabled switch and one switch per category (task, task
 * flow, recompute, flow operation). Each add method returns at once unless both enabled and its
 * own category are set. Otherwise it builds an ActivityItem from a type letter, an action code and
 * optional text, and queues it. buildXML then empties the queue into one flwmtr_msg element.
 * Nothing is recorded until fillData turns enabled on, and disable stops new records but leaves
 * queued items to be sent.
 */
package browserClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class FlowMonitorQueue  implements FlowMonitorInterface, ConstInterface, InternalInterface {

    /**
     * Category switches read from the config tag; each one gates the add methods of its category,
     * always together with enabled.
     */
    private boolean isTask          = false;
    private boolean isTaskFlow      = false;
    private boolean isDataView      = false;
    private boolean isRecompute     = false;
    private boolean isFlowOperation = false;
    private boolean start           = false;
    private boolean end             = false;
    /**
     * Master switch checked first by every add method; false until the config tag sets it, and set
     * back to false by disable.
     */
    private boolean enabled         = false;
    private Queue   queue           = new Queue(0);

// ------------------------- Event
    private final String S_EVENT_STR      = ">>Starts ";
    private final String S_EVENT_STR2     = " Event";
    private final String S_EVENT_PROPAGATED = "Event was propagated";
    private final String E_EVENT_STR      = "<<Ends Event";
// ---------------------- TASK-FLOW
    private final String TSK_CHNG_MODE    = "Task Mode Change - ";
    private final String S_RECPRF_STR     = "Starts Record Prefix";
    private final String E_RECPRF_STR     = "Ends Record Prefix";
    private final String S_RECSUF_STR     = "Starts Record Suffix";
    private final String E_RECSUF_STR     = "Ends Record Suffix";
    private final String S_TASKSUF_STR    = "Starts Task Suffix";
    private final String E_TASKSUF_STR    = "Ends Task Suffix";
// ---------------------- CONTROL-FLOW
    private final String S_CTRLPRF_STR    = "Starts Control Prefix - ";
    private final String E_CTRLPRF_STR    = "Ends Control Prefix - ";
    private final String S_CTRLSUF_STR    = "Starts Control Suffix - ";
    private final String E_CTRLSUF_STR    = "Ends Control Suffix - ";
    private final String S_HANDLER_STR    = "Starts Event Handler - ";
    private final String E_HANDLER_STR    = "Ends Event Handler - ";
    private final String CTRLVER_STR      = "Control Verification for Control - ";
    private final String S_CTRLVER_STR    = "Starts Control Verification for Control - ";
    private final String E_CTRLVER_STR    = "Ends Control Verification for Control - ";
// ----------------------- RECOMPUTE
    private final String RECOMP_STR       = "Recomputes - ";
// ----------------------- FLOW OPERATION
    private final String INFORM_STR = " >> INFORMATION >> ";
    private final String FLW_STEP_FWD   = "(Step Forward)";
    private final String FLW_FAST_FWD   = "(Fast Forward)";
    private final String FLW_STEP_BWD   = "(Step Backward)";
    private final String FLW_FAST_BWD   = "(Fast Backward)";
    private final String FLW_NOT_EXEC   = "[Not Executed]";
    private final String FLW_FLW        = "  Flow - ";
    private final String S_UPDATE_STR   = "Starts Update"; 
    private final String E_UPDATE_STR   = "Ends Update"; 

    private final char  ACT_TASK       = 'T';  
    private final char  ACT_TASK_FLW   = 'F'; 
    private final char  ACT_DATAVIEW   = 'D';
    private final char  ACT_RECOMPUTE  = 'R'; 
    private final char  ACT_FLW_OPER   = 'T';

    /**
     * Supplies the XML parser and the developer and error logs used throughout, including inside
     * ActivityItem.
     */
    final ClientManager clientManager;  

    /**
     * One formatter shared by all items, so a record stamps the wall-clock time of day with
     * milliseconds, for example 14:03:07.125, and no date.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS"); 

    /**
     * attrs must hold name and value pairs in turn (name at even index, value after it), so an
     * odd-sized vector fails on the last value. Each pair is logged, and known names set their
     * switch through XMLparser.getBoolean. Unknown names are logged as errors and skipped, so the
     * switch keeps its previous value.
     */
    private void initElements(Vector attrs) {
        String name;
        String value;

        for(int i=0; i < attrs.size(); i+=2) {
            name  = (String)attrs.elementAt(i);      
            value = (String)attrs.elementAt(i+1);
            clientManager.writeDevToLog(name + " value: " + value);
            if(name.equals("task")) {
                isTask = XMLparser.getBoolean(value);
            } else if(name.equals("taskflw")) {
                isTaskFlow = XMLparser.getBoolean(value);
            } else if(name.equals("dataview")) {
                isDataView = XMLparser.getBoolean(value);
            } else if(name.equals("recomp")) {
                isRecompute = XMLparser.getBoolean(value);
            } else if(name.equals("flwop")) {
                isFlowOperation = XMLparser.getBoolean(value);
            } else if(name.equals("start")) {
                start = XMLparser.getBoolean(value);
            } else if(name.equals("end")) {
                end = XMLparser.getBoolean(value);
            } else if(name.equals("enabled")) {
                enabled = XMLparser.getBoolean(value);
            } else {
                clientManager.writeErrorToLog("in ColorTable.initElements(): unknown  attribute: " + name);
            } 
        }
    }


    /**
     * A start event names its break level, so a level printing as Record gives the text ">>Starts
     * Record Event". Any type other than start, end or propagate leaves info null, and the item is
     * still queued but has no info attribute.
     */
    protected void addTaskEvent(Object brkLevel, int type) {
        if(!enabled || !isTask) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_TASK, FLWMTR_EVENT);
        String info = null;

        switch(type) {
            case FLWMTR_START:
                info = S_EVENT_STR + brkLevel.toString() + S_EVENT_STR2;
                break;
            case FLWMTR_END:
                info = E_EVENT_STR;
                break;
            case FLWMTR_PROPAGATE:
                info = S_EVENT_PROPAGATED;
                break;
            default:
        }
        item.setInfo(info); 
        queue.put(item); 
    }

    /**
     * The recompute text is the fixed prefix plus the given name, for example "Recomputes -
     * Total".
     */
    protected void addRecompute(String name) {
        if(!enabled || !isRecompute) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_RECOMPUTE, FLWMTR_RECOMP);
        item.setInfo(RECOMP_STR + name); 
        queue.put(item); 
    }

    /**
     * All switches start false, so the queue records nothing until fillData has read the config
     * tag.
     */
    protected FlowMonitorQueue(ClientManager c) {
        clientManager = c;
    } 
    /**
     * A mode other than the four listed leaves the text null, and the item is queued with only its
     * type, code and time.
     */
    protected void addTaskCngMode(char mode){
        if(!enabled || !isTask) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_TASK, FLWMTR_CHNG_MODE);
        String modeStr = null;

        switch(mode){
            case TASK_MODE_CREATE:
                modeStr = TSK_CHNG_MODE + "Create"; 
                break;
            case TASK_MODE_DELETE:
                modeStr = TSK_CHNG_MODE + "Delete"; 
                break;
            case TASK_MODE_QUERY:
                modeStr = TSK_CHNG_MODE + "Query";
                break;
            case TASK_MODE_MODIFY:
                modeStr = TSK_CHNG_MODE + "Modify"; 
                break;
            default:
     
        }
        item.setInfo(modeStr);
        queue.put(item); 
    }
    protected void addTaskFlowVerify(String name) {
        if(!enabled || !isTaskFlow) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_TASK_FLW, FLWMTR_CTRL_VERIFY);
        item.setInfo(CTRLVER_STR + name);
        queue.put(item); 
    }

    /**
     * Builds the text as name, then operation word, then direction, then an optional not-executed
     * mark. For example, name Check with MG_OPER_UPDATE, FLOW_STEP, a direction other than
     * FLOW_FORE and isExecuted false gives "  Flow - Check Update (Step Backward)[Not Executed]".
     * An unknown mode adds no operation word.
     */
    protected void addFlowOperationSelect(int mode, int flowMode, 
        int direction, String name, boolean isExecuted) {
        if(!enabled || !isFlowOperation) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_FLW_OPER, FLWMTR_DATA_OPER);
        StringBuffer info = new StringBuffer(FLW_FLW);
        info.append(name);

        switch(mode) {
            case MG_OPER_VERIFY:
                 info.append(" Verify ");
                 break;
            case MG_OPER_BLOCK:
                 info.append(" Begin Block ");
                 break;
            case MG_OPER_EVALUATE:
                 info.append(" Evaluate ");
                 break;
            case MG_OPER_UPDATE:
                 info.append(" Update ");
                 break; 
            case MG_OPER_RAISE_EVENT:
                 info.append(" Raise Event ");
                 break; 
            case MG_OPER_ELSE:
                 info.append(" Else ");
                 break; 
        } 
        // FLOW_NONE is shown as a forward step. An unknown flowMode is logged and the method
        // returns before queueing, so that operation leaves no record.
        switch(flowMode) {
            case Task.FLOW_NONE:
                 info.append(FLW_STEP_FWD);
                 break;
            case Task.FLOW_STEP:
                 if (direction == Task.FLOW_FORE) {
                     info.append(FLW_STEP_FWD);
                 } else {
                     info.append(FLW_STEP_BWD);
                 }
                 break;
            case Task.FLOW_FAST:
                 if (direction == Task.FLOW_FORE) {
                     info.append(FLW_FAST_FWD);
                 } else {
                     info.append(FLW_FAST_BWD);
                 }
                 break;
            default:
                 clientManager.writeErrorToLog("FlowMonitorQueue.addFlowOperationSelect there is no " + flowMode);
                 return;
        }
        if(!isExecuted) {
            info.append(FLW_NOT_EXEC);
        }
        item.setInfo(info.toString()); 
        queue.put(item); 
    }
    /**
     * str must not be null because equals is called on it. An empty str still queues an item, but
     * its info is an empty string, so the XML carries an empty info attribute rather than none.
     */
    protected void addFlowVerifyInfo(String str) {
        if(!enabled || !isFlowOperation) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_FLW_OPER, FLWMTR_DATA_OPER);
        StringBuffer info = new StringBuffer("");

        if (!str.equals("")) {
            info.append(INFORM_STR);
            info.append(str);
        }
        item.setInfo(info.toString()); 
        queue.put(item); 
    }

    protected void disable() {
        enabled = false;
    }
    /**
     * Any status other than FLWMTR_START is written as an end. For an unknown type, str stays null
     * and the type itself becomes the action code, so the item has an id but no info.
     */
    protected void addTaskFlowCtrl(int type, String name, int status){
        int actionCode = -1;
    
        if(!enabled || !isTaskFlow) {
            return;
        }
        String str = null;
        switch(type) {
            case MG_ACT_CTRL_PREFIX:
                if(status == FLWMTR_START) {
                    str = S_CTRLPRF_STR;
                } else { 
                    str = E_CTRLPRF_STR;
                }
                actionCode = FLWMTR_CTRL_PREFIX; 
                break;
            case MG_ACT_CTRL_SUFFIX:
                if(status == FLWMTR_START) {
                    str = S_CTRLSUF_STR;
                } else { 
                    str = E_CTRLSUF_STR;
                }
                actionCode = FLWMTR_CTRL_SUFFIX; 
                break;
            case MG_ACT_CTRL_VERIFICATION:
                if(status == FLWMTR_START) {
                    str = S_CTRLVER_STR;
                } else { 
                    str = E_CTRLVER_STR;
                }
                actionCode = FLWMTR_CTRL_VERIFY; 
                break;
            default:
                // unknown types are reported with their own code
                actionCode = type;
        }
        ActivityItem item = new ActivityItem(ACT_TASK_FLW, actionCode);
        if(str != null) {
            item.setInfo(str + name); 
        }
        queue.put(item); 
    }
    /**
     * Only start and end produce text. Other types still queue a handler item, with no info
     * attribute.
     */
    protected void addTaskFlowHandler(String name, int type) {
        if(!enabled || !isTaskFlow) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_TASK_FLW, FLWMTR_TSK_HANDLER);
        String info = null;

        switch(type) {
            case FLWMTR_START:
                info = S_HANDLER_STR;
                break;
            case FLWMTR_END:
                info = E_HANDLER_STR;
                break;
            default:
        } 
        if(info != null) {
            item.setInfo(info + name);
        }
        queue.put(item); 
    }
    /**
     * Works on the parser's shared cursor. It finds the closing "/>" of the config tag from the
     * current index and moves the cursor past the flwmtr_config token, so that only the attribute
     * text is split on double quotes. It then sets the switches and leaves the cursor just after
     * "/>". If no "/>" is found, only an error is logged and the cursor stays where it was.
     */
    protected void fillData(){

        XMLparser pars = clientManager.getXMLParser();  

        int end_of_tag = pars.getXMLdata().indexOf("/>" , pars.getCurrIndex());

        if(end_of_tag == -1 || end_of_tag >= pars.getXMLdata().length()) {
            clientManager.writeErrorToLog("in  FlowMonitorQueue.FillData() out of string bounds");
        } else {
            String tag_line = pars.getXMLsubstring(end_of_tag);
            int token_begin = tag_line.indexOf("flwmtr_config");
            pars.add2CurrIndex(token_begin + "flwmtr_config".length());

            Vector tokens = XMLparser.getTokens(pars.getXMLsubstring(end_of_tag), "\"");
            clientManager.writeDevToLog("in FlowMonitorQueue.FillData: " + tokens.toString());
            initElements(tokens);
            pars.setCurrIndex(end_of_tag + "/>".length());
        }
    }
    /**
     * Record suffix and task suffix share the FLWMTR_SUFFIX code and differ only in their text. An
     * unknown type gives null text, so the item is queued with its type as the code and no info.
     */
    protected void addTaskFlowRec(int type, int status){
        int actionCode = -1;
    
        if(!enabled || !isTaskFlow) {
            return;
        }
        String str = null;
        switch(type) {
            case MG_ACT_REC_PREFIX:
                if(status == FLWMTR_START) {
                    str = S_RECPRF_STR;
                } else { 
                    str = E_RECPRF_STR;
                }
                actionCode = FLWMTR_PREFIX; 
                break;
            case MG_ACT_REC_SUFFIX:
                if(status == FLWMTR_START) {
                    str = S_RECSUF_STR;
                } else { 
                    str = E_RECSUF_STR;
                }
                actionCode = FLWMTR_SUFFIX; 
                break;
            case MG_ACT_TASK_SUFFIX:
                if(status == FLWMTR_START) {
                    str = S_TASKSUF_STR;
                } else { 
                    str = E_TASKSUF_STR;
                }
                actionCode = FLWMTR_SUFFIX; 
                break;
            default:
                // unknown types are reported with their own code
                actionCode = type;
        }
        ActivityItem item = new ActivityItem(ACT_TASK_FLW, actionCode);
        item.setInfo(str); 
        queue.put(item); 
    }

    protected boolean isEmpty() {
        return queue.isEmpty();
    }

    protected void addFlowOperationUpdate(int status) {
        if(!enabled || !isFlowOperation) {
            return;
        }
        ActivityItem item = new ActivityItem(ACT_FLW_OPER, FLWMTR_DATA_OPER);
        if(status == FLWMTR_START) {
            item.setInfo(S_UPDATE_STR);
        } else {
            item.setInfo(E_UPDATE_STR);
        }
        queue.put(item); 
    }

    /**
     * An empty queue appends nothing, not even an empty flwmtr_msg element. Otherwise every queued
     * item is written inside one element, and the loop runs until get(true) has taken them all,
     * leaving the queue empty after the call.
     */
    protected void buildXML(StringBuffer xmlStr){  

        if(queue.isEmpty()) {
            return;
        }

        xmlStr.append("\n   <" + "flwmtr_msg" + ">");
        while(!queue.isEmpty()) {
            ((ActivityItem)queue.get(true)).buildXML(xmlStr);
        } 
        xmlStr.append("</" + "flwmtr_msg" + ">");
    }

    /**
     * One monitored action. The time is stamped when the item is built, not when it is written
     * out, so records keep the moment the action was reported.
     */
    private class ActivityItem{

        private char   type;
        private int    id;
        private String info;
        private String time;

        ActivityItem(char type, int id) {
           info = null; 
           this.type = type;
           this.id = id;
           setTime();
        }


        private void setTime(){
    
           Date today = new Date();
           time = formatter.format(today);
        }
        /**
         * Text goes through the parser's ChangeToSpecial before being stored, so it is ready for
         * use inside a double-quoted attribute. Null is kept as null so that buildXML leaves the
         * info attribute out.
         */
        protected void setInfo(String str) {
            if(str != null) {
                info = clientManager.getXMLParser().ChangeToSpecial(str);
            } else {
                info = str;
            }
        }

        /**
         * Writes one self-closing act element with type, id, optional info and time attributes,
         * for example a recompute of Total gives type R, its action code, info "Recomputes -
         * Total" and the stamped time.
         */
        void buildXML(StringBuffer xmlStr){  
         xmlStr.append("\n   <" + "act");
         xmlStr.append(" " + "type" + "=\"" + type + "\"");
         xmlStr.append(" " + "id" + "=\"" + id + "\"" );
         if(info != null) {
           xmlStr.append(" " + "info" + "=\"" +
                     info    + "\"");
         } 
         xmlStr.append(" " + "time" + "=\"" + 
                     time + "\"" + "/>");
        } // end of buildXml()
    } // class ActivityItem
}
