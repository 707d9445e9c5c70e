/*
 * Models one task in a tree of tasks and builds it from an XML stream. fillData reads the
 * attributes of the task tag, then handles inner tags until the closing tag, creating a nested
 * Task for every inner task tag. Each task keeps a static parent link and a runtime triggering
 * link, plus a context task that getContextTask usually returns. Field lookup, depth counting and
 * path building walk these links, preferring the triggering link unless true depth is requested. A
 * task is filled, then started, refreshed while it runs, and closed by endTask or stop. Flags such
 * as isStarted, inStartProcess, inEndTask and aborting block re-entry into these phases.
 */
package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

public class Task extends Object implements  ConstInterface,
		PropInterface, InternalInterface, ErrorMsgInterface {
	
    /**
     * Both ids are set from the taskid attribute in fillAttributes. setId can later replace
     * taskId, but originalTaskId keeps the parsed value.
     */
    private String taskId = null, originalTaskId = null;
    /**
     * Field ids parsed from the comma-separated refreshon attribute. While null, refreshesOn
     * answers false for every id.
     */
    private int[] refreshOnVars = null;
    private PropTable propTab = null;
    private ExpTable expTab = null;
    private HandlersTable handlersTab = null;
    private HelpTable helpTab = null;
    private UserEventsTable userEvtTab = null;
    private Form form = null;
    private DataView dataView = null;
    /**
     * parentTask is the static parent, set by the private constructor or by fillData.
     * triggeringTask is set at the end of fillData. contextTask starts as this and is changed only
     * through setContextTask.
     */
    private Task parentTask = null;
    private Task triggeringTask = null;
    private Task contextTask = null;
    private TasksTable subTasks = null;
    private MGData mgData = null;
    private Control lastParkedCtrl = null;
    private Control currParkedCtrl = null;
    private Control lastModifiedCtrl = null;
    private Control lastClickedCtrl = null;
    private Field currParkedFld = null;
    /**
     * Parsed from the ctl_idx attribute. getField_ uses it to reach the main program for
     * MAIN_PRG_PARENT_ID, and a main program with a nonzero value counts one extra level in the
     * non-true depth.
     */
    private int ctlIdx = 0;
    private boolean mainPrg = false;
    private char nullArithmetic = NULL_ARITH_USE_DEF;
    private String brkLevel = null;
    /**
     * setLevel latches enteredRecLevel once the record level is set; nothing in this class clears
     * it. checkRefreshSubTasks requires it.
     */
    private char level = '\0';
    private int brkLevelIndex = -1;
    /**
     * Refresh requested for the next non-forced refreshDisplay. refreshDisplay resets it to
     * TASK_REFRESH_NONE, and setRefreshType requests another refresh.
     */
    private char refreshType = TASK_REFRESH_TABLE;
    private boolean aborting = false;
    private Transaction transaction = null;
    private boolean transactionFailed = false;
    /**
     * Latched true by evalEndCond when the end condition holds. It stays true until
     * resetExecEndTask.
     */
    private boolean bExecEndTask = false;
    private boolean tryingToStop = false;
    private Control currVerifyCtrl = null;
    private boolean bRecordSpinning = false;
    private boolean bInRecordSuffix = false;
    private boolean tryingToCommit = false;
    private boolean bEvalOldValues = false;
    private boolean inEndTask = false; 
    /**
     * iFlowMode and iDirection change from FLOW_NONE to another value only through setFlowMode and
     * setDirection, and can always be reset to FLOW_NONE. checkFlowMode reads the two together.
     */
    private int iFlowMode = FLOW_NONE;
    private int iDirection = FLOW_NONE;
    private boolean inSelect = false;
    private PropTable hyperLinkPropTab = null;
    private boolean isStarted = false;
    private boolean inStartProcess = false;
    private boolean inCreateLine = false;
    private boolean enteredRecLevel = false;
    private char originalTaskMode = TASK_MODE_NONE;
    private int nextOperIdx = -1;
    private boolean preventRecordSuffix = false;
    private boolean knownToServer = true;
    
    /**
     * Depth value that getField_ treats specially: the lookup jumps to the main program found by
     * ctlIdx instead of counting levels up the chain.
     */
    private final static int MAIN_PRG_PARENT_ID = 32768;
    /**
     * FLOW_STEP and FLOW_FORE both equal 1. They are stored in different fields (iFlowMode and
     * iDirection), so the overlap does not mix them.
     */
    protected static final int FLOW_FAST = 2, FLOW_STEP = 1, FLOW_NONE = 0,
	FLOW_FORE = 1, FLOW_BACK = -1;
    
    /**
     * These collaborators are all taken from the ClientManager passed to the constructor, so tasks
     * built with the same manager share them.
     */
    private final ClientManager clientManager;
    private final EventsManager eventsManager;
    private final Server server;     
    private final XMLparser xmlParser;
    private final GUIManager guiManager;
    private final FlowMonitorQueue flowMonitor;
    
    /**
     * The ancestor is resolved from the context task, not from this. Returns an empty string when
     * no ancestor exists at that depth or that ancestor has nothing parked.
     */
    protected String getLastParkedCtrlName(int iTaskDepth) {
    	Task taskAnc = getTaskAncestor(iTaskDepth);
    	if (taskAnc != null &&
    			taskAnc.lastParkedCtrl != null) 
    		return taskAnc.lastParkedCtrl.getControlName();
    	return "";
    }
	
	protected boolean startProcess() {
		return inStartProcess;
	}
    
	/**
	 * A non-null control that has no field is ignored and the previous value is kept. Passing null
	 * clears the value.
	 */
	protected void setCurrVerifyCtrl(Control ctrl) {
		if ((ctrl != null) && (ctrl.getField() == null))
			return;
		currVerifyCtrl = ctrl;
	}	
		
	/**
	 * The search starts at the context task and then follows triggering or parent links through
	 * getFieldByName_.
	 */
	protected Field getFieldByName(String fieldName) {		
		return getContextTask().getFieldByName_(fieldName);
	}
			
    protected char getLevel() {
        return level;
    }

    protected void setLevel(char level) {
        this.level = level;        
        if (this.level == TASK_LEVEL_RECORD)
        	enteredRecLevel = true;
    }
    
    /**
     * The checks run in a fixed order. While endTask is running the answer is always false. Once
     * latched, the answer is true without re-reading properties. Otherwise the evaluation property
     * must equal the immediate constant or the given mode, ignoring case, before the end condition
     * itself is read.
     */
    protected boolean evalEndCond(String mode) {
		Property end_cond_prop = getProp(PROP_TYPE_EVAL_END_CONDITION);
	    if (inEndTask)
	    	return false;
	    if (bExecEndTask)
	    	return true;
	    if ((end_cond_prop != null) && 
	    		(end_cond_prop.getValue().equalsIgnoreCase(END_COND_EVAL_IMMIDIATE) || 
	    		end_cond_prop.getValue().equalsIgnoreCase(mode))) {
	    	Property flowing_up_prop = getProp(PROP_TYPE_END_CONDITION);
	    	if (flowing_up_prop == null)
	    		return false;
	    	// The end condition value is converted to boolean. A true result latches bExecEndTask,
	    	// so later calls return true directly.
	    	if (DisplayConvertor.toBoolean(flowing_up_prop.getValue())) {
	    		bExecEndTask = true;
	    		return true;
	    	}
	    }
	    return false;
    }
    
    /**
     * A subform shares its parent's window (same MGData id) and its parent is not a main program.
     */
    protected boolean isSubForm() {
        return (parentTask != null) && 
        		(getWinNum() == parentTask.getWinNum()) &&
        		!parentTask.isMainProg();  
    }

    /**
     * Each step lowers the depth by one and moves to the triggering task if there is one,
     * otherwise to the parent. Example: depth 2, where this has triggering task T and T has only
     * parent P, returns P. Returns null if the chain ends before the depth reaches 0.
     */
    private Task getTaskAncestor_(int taskDepth) {
        if (taskDepth == 0)
            return this;
        else if (triggeringTask != null)
            return triggeringTask.getTaskAncestor_(--taskDepth);
        else if (parentTask != null)
            return parentTask.getTaskAncestor_(--taskDepth);
        else
            return null;
    }
    
    protected TasksTable getSubTasks() {
        return subTasks;
    }

    /**
     * Resolves a field by relative depth. Depth 0 reads this task's data view. MAIN_PRG_PARENT_ID
     * goes to the main program matching ctlIdx. Any other depth climbs one level and recurses.
     */
    protected Field getField_(int taskDepth, int fieldIdx, boolean byTrigger) {
        switch (taskDepth) {
            case 0:
                return getField(fieldIdx);
            case MAIN_PRG_PARENT_ID:
				return clientManager.getMgDataTab().getMainProgByCtlIdx(ctlIdx).getField(fieldIdx);
			default:
                // The depth is decremented before delegating. Depth 1 therefore reads depth 0 of
                // the next task up, that is, its own field.
                --taskDepth;
                // The triggering link is followed only when byTrigger is false. When byTrigger is
                // true, or there is no triggering task, the parent link is used. null is returned
                // at the top of the chain.
                if (!byTrigger && (triggeringTask != null))
                	return triggeringTask.getField_(taskDepth, fieldIdx, byTrigger);
                else if (parentTask != null)
                    return parentTask.getField_(taskDepth, fieldIdx, byTrigger);
                else
                    return null;
        }
    }
    
    protected int getCtlIdx() {
        return ctlIdx;
    }
    
    /**
     * Parses the attributes of the opening task tag, from the current parser index up to the first
     * '>' after it, and finally leaves the parser just past that '>'. If no '>' exists, an error
     * is logged and the index stays where it was.
     */
    private void fillAttributes() {
        /* get the substring of the attributes */
        int gtPos = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
        if((gtPos!=-1) && (gtPos<xmlParser.getXMLdata().length())) {
	        String attrsStr = xmlParser.getXMLsubstring(gtPos);
	        
	        /* set the current pointer of xml to the end of task's attrs */
	        xmlParser.add2CurrIndex(attrsStr.indexOf("task")+"task".length());
	        
	        /* set the attributes by tokens */
	        Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(gtPos),"\"");
	        // The tokens, split on double quotes, are read in pairs: an even index holds an
	        // attribute name and the next index holds its value. The name attribute is accepted
	        // and ignored. Any other unknown name is only logged.
	        for(int i=0; i<tokens.size(); i+=2) {
	            String attrName = (String)tokens.elementAt(i);
	            String attrValue = (String)tokens.elementAt(i+1);
	            //switch by attribute's name
	            if(attrName.equals("taskid")) {
	                // originalTaskId receives the same parsed id here. Only taskId can change
	                // later.
	                taskId = attrValue;
	                originalTaskId = taskId;
	                clientManager.writeDevToLog("TASK: " + taskId);
	            }
	            else if(attrName.equals("ctl_idx"))
	                ctlIdx = XMLparser.getInt(attrValue);
	            else if(attrName.equals("mainprg"))
	                mainPrg = XMLparser.getBoolean(attrValue);
	            else if(attrName.equals("refreshon"))
	                getRefreshOn(attrValue);
	            else if(attrName.equals("nullArithmetic"))
	            	nullArithmetic = attrValue.charAt(0);
	            else if(attrName.equals("name")) {}
	            else
	                clientManager.writeErrorToLog("There is no such attr. to <task> tag " + ", insert case to Task.fillAttributes for " + attrName);
	        }
	        
	        /* move the current pointer of xml to the end of this tag */
	        xmlParser.setCurrIndex(++gtPos);
        }
        else 
        	clientManager.writeErrorToLog("in Task.fillAttributes() out of string bounds");
    }
    
    /**
     * Detaches this data view from the transaction. The transaction is closed through the client
     * manager only when this task owns it. Either way, the reference is dropped.
     */
    private void clearTrans() {
        if (transaction != null) {
            transaction.delDV(dataView);
            if (transaction.isOwner(this))
            	clientManager.transClose(transaction);             
            transaction = null;
        }       
    }
    
    protected void setAfterRetry(boolean afterRetry) {
        if (transaction != null)
            transaction.setAfterRetry(afterRetry);     
    }    
    
    protected boolean getAfterRetry() {
        if (transaction != null)
            return transaction.getAfterRetry();
        else
            return false;
    }  

    /**
     * The window number is the MGData id, so tasks sharing an MGData count as one window.
     */
    protected int getWinNum() {
        return mgData.getId();
    }

    /**
     * True depth counts parent links starting from this. The non-true depth starts from the
     * context task, prefers triggering links, and adds one for a main program whose ctlIdx is
     * nonzero. Example: a task with no parent has true depth 1, and its subtask has true depth 2.
     */
    protected int getTaskDepth(boolean trueDepth) {        
    	if (trueDepth)
    		return getTaskDepth_(true);    		
    	int taskDepth = getContextTask().getTaskDepth_(false);    	
    	// This extra level matches pathToRoot, which fills the extra array slot with this.
    	if (isMainProg() && (getCtlIdx() != 0))
    		taskDepth++;
    	return taskDepth;
    }
    
    protected void closeTransaction() {
        if (transaction != null)
            transaction.close();
    }  
    
    /**
     * FLOW_NONE is always accepted as a reset. Any other direction is stored only while none is
     * set, so the first direction wins until a reset. A refused change returns false.
     */
    protected boolean setDirection(int direc) {
		if (direc == FLOW_NONE) {
			iDirection = direc;
			return true;
		} else {
			if (iDirection == FLOW_NONE) {
				iDirection = direc;
				return true;
			} else
				return false;
		}
	}

    /**
     * The aborting flag makes repeated calls return at once. Subtasks are stopped from last to
     * first because a subtask in another window removes itself from this table while stopping, and
     * counting downwards keeps the remaining indices valid. A main program is never marked
     * aborting.
     */
    protected void stop() {
        if(aborting) return;
        if (hasSubTasks())
            for (int i=subTasks.getSize()-1; i>=0; i--)  // a subtask of another window removes itself
                (subTasks.getTask(i)).stop();
        if (!mainPrg)
            aborting = true; 
        // Only a subtask in a different window than its parent unlinks itself from the parent's
        // subtask table.
        if ((parentTask != null) && (mgData != parentTask.mgData))
            parentTask.removeSubTask(this);        
        clearTrans();
        if (form != null)
        	form.removeRefsToCtrls();
    }
    
    protected int getDirection() {
		return iDirection;
	}
    
    protected boolean isInEndTask() {
    	return inEndTask;
    }
    
    protected String getBrkLevel() {
        return brkLevel;
    }
    
    protected void setBrkLevel(String currBrkLevel, int index) {
        this.brkLevel = currBrkLevel;
        brkLevelIndex = index;
    }
  
    /**
     * ctrl must be non-null, because its field is read immediately. The parked field and the
     * client manager's last focused control are updated together.
     */
    protected void setLastParkedCtrl(Control ctrl) {
        lastParkedCtrl = ctrl;
        currParkedFld = ctrl.getField();
        clientManager.setLastFocusedCtrl(ctrl);
    }
    
    protected Control getLastParkedCtrl() {
        return lastParkedCtrl;
    } 

    /**
     * Skipped when there is no form, while aborting, or before start has set isStarted. All GUI
     * commands are placed between beforeGUICommands and afterGUICommands. The finally block makes
     * sure afterGUICommands runs even when an event handler throws.
     */
    protected void refreshDisplay(boolean forceDisplay) {    	    	
        if ((form != null) && !aborting && isStarted) {
        	clientManager.writeDevToLog("Start task.refreshDisplay()");            
			int beforeGUIState = guiManager.beforeGUICommands(this);
			try {
				if (forceDisplay)
					form.setStyle2D();
				// An empty data view raises an event instead of drawing. Outside query mode it
				// creates a line. In query mode it creates records when the allow-create property
				// is true, and exits otherwise.
				if (dataView.isEmpty()) {
					if (getMode() != TASK_MODE_QUERY) 
						eventsManager.handleInternalEvent(this, MG_ACT_CREATE_LINE);
					else if (DisplayConvertor.toBoolean(
							(getProp(PROP_TYPE_ALLOW_CREATE)).getValue()))
						eventsManager.handleInternalEvent(this, MG_ACT_CREATE_RECORDS);
					else
						eventsManager.handleInternalEvent(this, MG_ACT_EXIT);
				} else if (!forceDisplay) {
					// A non-forced refresh uses the pending refreshType and draws nothing when it
					// is NONE. A forced refresh always redraws the whole table.
					if (refreshType != TASK_REFRESH_NONE)
						form.refreshDisplay(refreshType);
				} else
					form.refreshDisplay(TASK_REFRESH_TABLE);
				// The pending type is cleared after every pass, including the empty-data-view
				// branch, so the next non-forced call draws only if setRefreshType is called
				// first.
				refreshType = TASK_REFRESH_NONE;
				guiManager.execJSqueue();
			} finally {
				guiManager.afterGUICommands(beforeGUIState);
			}
        	clientManager.writeDevToLog("End task.refreshDisplay()");
        }        
    }

    /**
     * Handlers are scanned from last to first, and each matching one gets the next count, so the
     * last matching handler in the table is registered with index 0. Because && binds tighter than
     * ||, the condition matches expression events, or user events whose user type is expression.
     */
    private void addExpHandlersToMGData(){
        int count = 0;
        for (int i=handlersTab.getSize()-1; i>=0; i--) {
            EventHandler evtHandler = handlersTab.getHandler(i);
            Event evt = evtHandler.getEvent();
            if (evt.getType()==EVENT_TYPE_EXPRESSION || evt.getType()==EVENT_TYPE_USER &&
            		evt.getUserEventType()==EVENT_TYPE_EXPRESSION) {
                mgData.addExpHandler(evtHandler, count);
                count++;
            }
        }
    }
    
    protected boolean isTryingToCommit() {
    	return tryingToCommit;
    }
    
    protected void setTransactionFailed(boolean transactionFailed) {
    	this.transactionFailed = transactionFailed;
    }
    
    /**
     * The ancestor walk starts at the context task, not at this.
     */
    protected Task getTaskAncestor(int depth) {
    	return getContextTask().getTaskAncestor_(depth);
    }
    
    /**
     * Only the first call initializes the task. Later calls only restart subtasks, recombine
     * tabbing and clear inStartProcess. The break level is reset to record-main with index -1.
     */
    protected void start() {
    	boolean startAlreadyIssued = isStarted;
    	if (!isStarted) {
			setBrkLevel(BRK_LEVEL_REC_MAIN, -1);
			isStarted = true;
			inStartProcess = true;
			// A main program keeps no form (initInnerObjects discards it), so form work is skipped
			// for it.
			if (!mainPrg) {
				form.init();
				// isStarted was set just above, which refreshDisplay requires. inStartProcess
				// makes getContextTask return this during the refresh.
				refreshDisplay(true);
				// If the main window has already been refreshed, the task enters record level and
				// redraws its current record directly. Otherwise a record-prefix event is raised.
				if (clientManager.mainWinRefreshed()) {
					setLevel(TASK_LEVEL_RECORD); 
					form.refreshDisplay(TASK_REFRESH_CURR_REC);
				} else
					eventsManager.handleInternalEvent(this, MG_ACT_REC_PREFIX);
			}
    	}
    	// Subtasks start after their parent, so the parent's form is already initialized when they
    	// begin.
    	if (hasSubTasks())
    		for (int i=0; i<subTasks.getSize(); i++)    		
    			subTasks.getTask(i).start();
    	// Tabbing order is combined only from a non-subform, non-main task. Focus moves to the
    	// first control only on the first start of a non-main task that has no modal descendant
    	// and is either not a subform or is a subform of a main program.
    	if (!mainPrg && !isSubForm())
    		form.combineTabbingOrder(null);  	
    	// don't move to first control when task has modal descendent
    	if (!startAlreadyIssued && !mainPrg && !hasModalDescendent() &&
    			(!isSubForm() || parentTask.isMainProg()))
    		form.moveToFirstCtrl(true);
    	inStartProcess = false;
    }
    
    protected ClientManager getClientManager() {
        return clientManager;
    }

    /**
     * Linear scan that stops at the first match. The answer is false when refreshOnVars is null or
     * empty.
     */
    protected boolean refreshesOn(int fieldId) {
        boolean answer = false;
        int index = 0;
        while (!answer && (refreshOnVars != null) &&
                (index < refreshOnVars.length)) {
            answer = (refreshOnVars[index] == fieldId);
            index++;
        }
        return answer;
    }
    
    protected boolean isMainProg() {
        return  mainPrg;
    }
    
    /**
     * Follows only parent links, never triggering links. A task counts as a descendant of itself,
     * and a null ancestor gives false.
     */
    protected boolean isDescendentOf(Task ancestor) {
    	if (ancestor == this)
    		return true;
    	else if ((ancestor != null) && (parentTask != null))
    		return parentTask.isDescendentOf(ancestor);
    	else
    		return false;
    }
    
    /**
     * Shifts ctl_itm by the field counts of the outer ancestors beyond the first
     * _values_fields_cnt. Example: true depth 4 and a count of 1 give path [this, parent,
     * grandparent, root]; the loop runs i=3,2 and adds the field counts of the root and the
     * grandparent. Index 0 is returned unchanged.
     */
    protected int ctl_itm_4_parent_vee(int _values_fields_cnt, int ctl_itm) {
        int index = ctl_itm;
        int taskDepth = getTaskDepth(true);
        // No shift is needed when the chain is no deeper than the given count.
        if (taskDepth <= _values_fields_cnt)
            return index;
        Task[] tasksPath = new Task[taskDepth];
        if (index == 0)
            return index;
        pathToRoot(tasksPath, true);
        for (int i=tasksPath.length-1; i>_values_fields_cnt; i--)
            index += tasksPath[i].getDataView().getFieldsTab().getSize();
        return index;
    }
    
    /**
     * eventsManager must be read before flowMonitor because the queue is obtained from it. A new
     * task gets its own property table and data view, and its context task is itself.
     */
    protected Task(ClientManager clientManager) {
        this.clientManager = clientManager;
        eventsManager = this.clientManager.getEventsManager();
        server = this.clientManager.getServer();        
        xmlParser = this.clientManager.getXMLParser();
        guiManager = this.clientManager.getGUIManager();
        flowMonitor = eventsManager.getFlowMonitorQueue();
        propTab = new PropTable(this.clientManager);
        dataView = new DataView(this);
        contextTask = this;
    }       

    /**
     * Used for nested task tags. triggeringTask stays null here and is set at the end of fillData.
     */
    private Task(Task parent) {
    	this(parent.getClientManager());
        parentTask = parent;
        triggeringTask = null;
    }    
    
    /**
     * Without a mode property the task is in modify mode. Otherwise the mode is the first
     * character of the property value.
     */
    protected char getMode() {
      	char mode = TASK_MODE_MODIFY;
    	Property modeProp = getProp(PROP_TYPE_TASK_MODE);
    	if (modeProp != null)
    		mode = modeProp.getValue().charAt(0);
        return mode;
    }
    
    protected Task getParent() {
        return parentTask;    
    }
    
    protected String getTaskId() {
        return taskId;
    }
    
    protected String getOriginalTaskId() {
        return originalTaskId;
    }    
       
    protected void setInCreateLine(boolean bInCreateLine) {
    	inCreateLine = bInCreateLine;
    }
    
    protected boolean getInCreateLine() {
		return inCreateLine;  	
    }  
    
    protected void setPreventRecordSuffix(boolean bPrevent) {
    	preventRecordSuffix = bPrevent;
    }
    
    protected boolean getPreventRecordSuffix() {
		return preventRecordSuffix;  	
    }   
   
    /**
     * A null id raises an Error. originalTaskId is never changed here.
     */
    protected void setId(String id) {
        if (id != null)
        	taskId = id;
        else
            throw new Error("in Task.setId(): illegal null task id");
    }
    
    protected Property getProp(int propId) {
        return propTab.getPropById(propId);
    }
 
    /**
     * When the task mode changes while hyperlink properties exist and the data view has records,
     * the hyperlink properties are redrawn only if the change enters or leaves query mode.
     * Example: modify to query redraws, while modify to create does not.
     */
    protected void setProp(int propId, String strValue) {
        char orgMode = '\0';
        boolean isHyperLink = propId == PROP_TYPE_TASK_MODE && 
        		hyperLinkPropTab != null && !dataView.isEmpty();
        // The old mode must be captured before propTab.setProp, because getMode reads the same
        // property.
        if (isHyperLink)
        	orgMode = getMode();
        propTab.setProp(propId, strValue, this, 'T');
        if (isHyperLink) {
        	char value = strValue.charAt(0);
        	if (value != orgMode)
        		if (value == TASK_MODE_QUERY || orgMode == TASK_MODE_QUERY)
        			hyperLinkPropTab.refreshDisplay(true, true);
        }
    }
    
    protected void setProp(int propId, char chValue) {
    	// A mode-change request is queued for the flow monitor only when the mode really changes,
    	// before the property is stored.
    	if (propId==PROP_TYPE_TASK_MODE && (getMode()!=chValue))
    		/* Load the queue with requests to change mode */
    		flowMonitor.addTaskCngMode(chValue);
    	setProp(propId, String.valueOf(chValue));
    }
    
    /**
     * Converts "3,7,12" into {3,7,12}. Each token must be a plain decimal integer; otherwise new
     * Integer throws NumberFormatException.
     */
    private void getRefreshOn(String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        Vector vecFld = new Vector();
        while (tokenizer.hasMoreElements()) {
            String strNum = tokenizer.nextToken();
            vecFld.addElement(new Integer(strNum));
        }
        refreshOnVars = new int[vecFld.size()];
        for (int i = 0; i < vecFld.size(); i++)
        {
            Integer intCtrlNum = (Integer)vecFld.elementAt(i);
            refreshOnVars[i] = intCtrlNum.intValue();
        }
    }
    
    /**
     * Checked only after this task has reached record level and has subtasks. Returns true at the
     * first subtask whose refresh-on fields changed in this task's current record.
     */
    protected boolean checkRefreshSubTasks() {
    	boolean bEnteredRecLevel = false;
    	if (enteredRecLevel && hasSubTasks()) {
    		int index = 0;
    		while (!bEnteredRecLevel && (index < subTasks.getSize())) {
    	        bEnteredRecLevel = (subTasks.getTask(index)).shouldBeRefreshed();
    	        index++;
    		}
    	}
    	return bEnteredRecLevel;
    }
       
    /**
     * Sends the event to each subtask in order and stops once the events manager reports a stop.
     * Returns the subtask being handled when the stop happened, or null. If a stop was already set
     * on entry, no subtask is handled and null is returned.
     */
    protected Task handleEventOnSubTasks(int event) {
        Task irregularSubTask = null;
        Task currSubTask = null;
        if (hasSubTasks()) {
            int index = 0;
            while ((index<subTasks.getSize()) && !eventsManager.stopExecution()) {
                currSubTask = subTasks.getTask(index);
                // Before a record prefix, a subtask still at task level has its current record
                // computed.
                if (event == MG_ACT_REC_PREFIX && currSubTask.getLevel() == TASK_LEVEL_TASK)
                	currSubTask.getDataView().currRecCompute(false);
                eventsManager.handleInternalEvent(currSubTask, event);
                index++;
            }
            if (eventsManager.stopExecution())
                irregularSubTask = currSubTask;
        }
        return irregularSubTask;
    }
    
    protected void setNextOperIdx(int nextOperIdx) {
        this.nextOperIdx = nextOperIdx;
    }
    
    protected int getNextOperIdx() {
        return nextOperIdx;
    }  
    
    protected char getNullArithmetic() {
        return nullArithmetic;
    }
    
    /**
     * Walks up the parents that share the given window and returns true at the first one whose
     * form has a name property. A main program or a task in another window gives false.
     */
    private boolean inheritedName(int winNum) {
        if (!isMainProg() && winNum == getWinNum()) {
            if (form.getProp(PROP_TYPE_NAME) != null)
                return true;
            else
                return parentTask.inheritedName(winNum);
        } else
            return false;
    }

    protected void setInSelect(boolean bInSelect) {
    	inSelect = bInSelect;
    }    
	
	protected Task getTriggeringTask() {
		return triggeringTask;
	}
	
    protected void removeSubTask(Task subTask) {
        if(subTasks!=null) 
            subTasks.removeTask(subTask);
    } 

    protected Field getField(int fieldIdx) {
        return dataView.getField(fieldIdx);
    }
    
    private Field getField(String fieldName) {
        return dataView.getField(fieldName);
    }
    
    /**
     * With byTrigger the relative-depth walk starts at this. Without it, the walk starts at the
     * context task.
     */
    protected Field getField(int taskDepth, int fieldIdx, boolean byTrigger) {
    	if (byTrigger)
    		return getField_(taskDepth, fieldIdx, byTrigger);
    	else
    		return getContextTask().getField_(taskDepth, fieldIdx, byTrigger);
    }

    protected void resetKnownToServer() {
    	knownToServer = false;
    }
    
    /**
     * Handles one inner tag. Returning true keeps fillData's loop going. The closing task tag, a
     * null tag or an unknown tag returns false, which ends parsing of this task.
     */
    private boolean initInnerObjects(String tagName, boolean avoidEvents) {
        if(tagName==null) return false;
        
        if(tagName.equals("task")) {
        	if (subTasks == null)
        		subTasks = new TasksTable(clientManager);
            // The subtask is added to the table before it is filled. Passing null as parent keeps
            // fillData from adding it a second time.
            Task subTask = new Task(this);
            subTasks.addTask(subTask);
            subTask.fillData(mgData, avoidEvents, null);
        } else if(tagName.equals("prop")) {
            propTab.fillData(this, 'T', this);
            Property openProp = getProp(PROP_TYPE_TRASACTION_BEGIN);
        	// A begin-transaction property other than none opens a new transaction. This is
        	// refused with an Error when this window's owner is another window and some
        	// transaction is already open.
        	if ((openProp != null) && (openProp.getValue().charAt(0) != TRANS_NONE)) {
				if (guiManager.getOwnerNum(getWinNum()) != getWinNum()
						&& !clientManager.transOpenedIsEmpty())
					throw new Error("Illegal trial to begin a transaction in a non-owner frame");
				transaction = new Transaction(this);
				clientManager.transOpen(transaction);       				
    		} else if (((openProp == null) || 
    				(openProp.getValue().charAt(0) == TRANS_NONE)) &&
    				(parentTask != null)) {
				// With no new transaction, the parent's transaction is shared unless the parent is
				// a main program or has none. In that case the client manager's last opened
				// transaction is used, which may be null.
				if (!parentTask.isMainProg() && (parentTask.transaction != null))
					transaction = parentTask.transaction;
				else
					transaction = clientManager.getLastOpenedTrans();
	            int ownerWinNum = guiManager.getOwnerNum(getWinNum());
				// In a window owned by another window, the owner's first task must use the same
				// transaction, unless this task is a subform.
				if (ownerWinNum != getWinNum()) {
					Task firstTaskOfOwner = (clientManager.getMgDataTab().
							getMGData(ownerWinNum)).getFirstTask();
					if (((firstTaskOfOwner.transaction != null) &&
							(firstTaskOfOwner.transaction != transaction)) &&
							!isSubForm())
						throw new Error("Illegal trial to use more than one transaction in the same cluster");
				}
			}
        	// The data view joins whichever transaction was chosen, so clearTrans can later remove
        	// it.
        	if (transaction != null)				
				transaction.addDV(dataView);
        } else if (tagName.equals("exptable")) {
            if (expTab == null)
            	expTab = new ExpTable(clientManager);
            clientManager.writeDevToLog("goes to exp");
            expTab.fillData(this);
        } else if (tagName.equals("userevents")) {
            if (userEvtTab == null)
            	userEvtTab  = new UserEventsTable(clientManager);
            clientManager.writeDevToLog("goes to usr event tab");
            userEvtTab.fillData(this);
        } else if (tagName.equals("helptable")) {
            if (helpTab == null)
            	helpTab = new HelpTable(clientManager);
            clientManager.writeDevToLog("goes to help");
            helpTab.fillData();
        } else if (tagName.equals("dvheader")) {
            clientManager.writeDevToLog("goes to dataview");
            dataView.fillHeaderData();
        } else if (tagName.equals("recompute")) {
            clientManager.writeDevToLog("goes to recompute");
            RecomputeTable recomputeTab = new RecomputeTable(clientManager);
            recomputeTab.fillData(dataView, this);
        } else if (tagName.equals("form")) {
        	if (form == null)
        		form = new Form(clientManager);
            clientManager.writeDevToLog("goes to form");
            form.fillData(this);
            // A main program's form is still parsed, which moves the parser past it, but is then
            // dropped. This is why the form code in start and refreshDisplay skips main programs.
            if (mainPrg)
            	form = null;
        } else if (tagName.equals("eventhandlers")) {
            clientManager.writeDevToLog("goes to eventhandlers");
            if (handlersTab == null)
            	handlersTab = new HandlersTable(clientManager);
            handlersTab.fillData(this);
            // Expression handlers are registered with the MGData again after every eventhandlers
            // tag.
            addExpHandlersToMGData();
        } else if (tagName.equals("/" + "task")/* end tag */) {
            // Moves the parser past the closing tag so the next task or parent tag can be read.
            xmlParser.setCurrIndex2EndOfTag();
            return false;
        } else {
            clientManager.writeDevToLog("There is no such tag in Task.initInnerObjects . Enter case for " + tagName);
            return false;
        }
        return true;
    }
    
    protected String getHelpItem(int id) {
        if (helpTab!=null)
            return helpTab.getHelp(id);
        else
            return null;
    }
    
    protected boolean isAborting() {
        return aborting;
    }
    
    protected Control getCtrl(int ctrlId) {
        return form.getCtrl(ctrlId);
    }

    /**
     * Fills the array from the nearest task outward, with index 0 being this or the context task.
     * True depth follows parents only; otherwise triggering links come first. Filling stops at the
     * array length or at the top of the chain.
     */
    private void pathToRoot(Task[] tasksPath, boolean trueDepth) {
        int i = 0;
        Task task = (trueDepth) ? this : getContextTask();
        while ((task != null) && (i < tasksPath.length)) {
            tasksPath[i] = task;
            Task triggerTask = (trueDepth) ? null : task.getTriggeringTask();
	        if (triggerTask != null)
	        	task = triggerTask;
	        else
	        	task = task.getParent();	        
            i++;
        }
        // for non true depth if the task is mainprg 
        // then its depth is more than its real depth by 1
        if ((task == null) && !trueDepth && isMainProg() && (getCtlIdx() != 0)) {
        	tasksPath[i] = this;
        }
    }

    protected boolean transactionFailed() {
    	return transactionFailed;
    }
    
    protected boolean getInRecordSuffix() {
        return bInRecordSuffix;
    }
    
    /**
     * Returns true only when the flag actually changed.
     */
    protected boolean setInRecordSuffix(boolean bRecordSuffix) {    	
        if (bRecordSuffix != bInRecordSuffix) {
        	bInRecordSuffix = bRecordSuffix;        		
        	return true;
        } else
        	return false;
    }
    
    protected MGData getMGData() {
        return mgData;
    }
    
    /**
     * -1 means no field is parked.
     */
    protected int getCurrFieldIdx() {
    	if (currParkedFld != null)
    		return currParkedFld.getId();
    	else
    		return -1;
    }

    /**
     * Marks each control that has a control-verification handler, so that control knows it owns
     * one.
     */
    protected void initCtrlVerifyHandlerBits() {
    	for (int i=0; i<handlersTab.getSize(); i++) {
    		EventHandler evtHandler = handlersTab.getHandler(i);
    		if (MG_ACT_CTRL_VERIFICATION == evtHandler.getEvent().getInternalCode())
    			evtHandler.getCtrl().setVerifyHandler(true);
    	}    	
    }
    
    protected void addSubTask(Task newSubTask) {
    	if (subTasks == null)
    		subTasks = new TasksTable(clientManager);
        subTasks.addTask(newSubTask);
    }

    /**
     * Maps a flat index, counted from the outermost task in the path inward, to a field. Example:
     * root with 3 fields and child with 4: ctl_itm 5 is not below 3 but is below 7, so the child's
     * field 5-3=2 is returned. null if ctl_itm reaches past all fields.
     */
    protected Field ctl_itm_2_parent_vee( int ctl_itm ) {
        Task[] tasksPath;
        Task task;
        int	i = 0;
        int last_total = 0;
        int total = 0;

        tasksPath = new Task[getTaskDepth(false)];
        pathToRoot(tasksPath, false);

        i = tasksPath.length - 1;
        while( i>=0 ) {
            task = tasksPath[i]; 
            total += task.getDataView().getFieldsTab().getSize();
            if (ctl_itm < total) {
                return task.getDataView().getField(ctl_itm - last_total);  
            }
            last_total = total;
            i--;
        }
        return null;
    }
    
    protected boolean getExecEndTask() {
        return bExecEndTask;    
    }
    
    protected void resetExecEndTask() {
        bExecEndTask = false;
    }
    
    protected DataView getDataView() {
        return dataView;
    }

    /**
     * Only the name property is inherited, through the parent's inheritedName. Any other id gives
     * false.
     */
    protected boolean inheritPropertyFromParent(int propId) {
		boolean value = false;
		switch (propId) {
		case PROP_TYPE_NAME:
			value = parentTask.inheritedName(getWinNum());
			break;
		}
		return value;
	}
    
    protected Field getCurrField() {
        return currParkedFld;
    }
    
    /**
     * Subtasks receive the flag before this task, recursively.
     */
    protected void setTryingToStop(boolean value) {
    	if (hasSubTasks()) 
    		for (int i=0; i<subTasks.getSize(); i++)
    			subTasks.getTask(i).setTryingToStop(value);
    	tryingToStop = value;
    }
    
	 protected Event getUserEvent(int id) {
 	 	return userEvtTab.getEvent(id);
	 }    
    
    protected HandlersTable getHandlersTab() {
    	return handlersTab;
    }
    
    /**
     * P means step back, N step forward, R fast back, F fast forward. Each is true only when both
     * direction and flow mode match. C, S and any other character give false.
     */
    protected boolean checkFlowMode(char mode) {
		boolean result = false;
		switch (mode) {
		case 'P':
			if (FLOW_BACK == iDirection && FLOW_STEP == iFlowMode)
				result = true;
			else
				result = false;
			break;
		case 'N':
			if (FLOW_FORE == iDirection && FLOW_STEP == iFlowMode)
				result = true;
			else
				result = false;
			break;
		case 'R':
			if (FLOW_BACK == iDirection && FLOW_FAST == iFlowMode)
				result = true;
			else
				result = false;
			break;
		case 'F':
			if (FLOW_FORE == iDirection && FLOW_FAST == iFlowMode)
				result = true;
			else
				result = false;
			break;
		case 'C':
		case 'S':
			result = false;
			break;
		}
    	return result;
	}
    
    protected void setOriginalTaskMode(String value) {
    	originalTaskMode = value.charAt(0);
    }
    
    protected void setOriginalTaskMode(char value) {
    	originalTaskMode = value;
    }
    
    protected char getOriginalTaskMode() {
    	return originalTaskMode;
    }
    
    protected boolean isTryingToStop() {
    	return tryingToStop;
    }
    
    protected boolean getRecordSpinning() {
        return bRecordSpinning;
    }
    
    /**
     * Returns true only when the flag actually changed.
     */
    protected boolean setRecordSpinning(boolean bRecordSpinning) {    	
        if (bRecordSpinning != this.bRecordSpinning) {
        	this.bRecordSpinning = bRecordSpinning;        		
        	return true;
        } else
        	return false;
    }
       
    protected int getBrkLevelIndex() {
    	return brkLevelIndex;
    }
    
    /**
     * The default value is used only when the property is absent.
     */
    protected boolean checkProp(int propId, boolean defaultValue) {
    	boolean value;
    	Property prop = getProp(propId);
    	if (prop != null)
    		value = DisplayConvertor.toBoolean(prop.getValue());
    	else
    		value = defaultValue;
    	return value;
    }
    
    protected void addHyperLinkProp(Property hyperLinkProp) {
        if (hyperLinkPropTab == null)
        	hyperLinkPropTab = new PropTable(clientManager);
        hyperLinkPropTab.addProp(hyperLinkProp, false);
    }
        
    /**
     * Counts the tasks on the chain, including this. A task with no further link has depth 1.
     */
    private int getTaskDepth_(boolean trueDepth) {
    	if ((triggeringTask != null) && !trueDepth)
			return triggeringTask.getTaskDepth_(trueDepth)+1;
    	else if (parentTask == null)
            return 1;
        else
            return parentTask.getTaskDepth_(trueDepth)+1;
    }   

    /**
     * Joins the name properties from the outermost task inward with ';', skipping main programs
     * and missing or empty names. Example: root "A", unnamed child, grandchild "C" gives "A;C".
     * The 7936 is only the initial capacity.
     */
    protected StringBuffer queryTaskPath() {
        int counter = 0;
        StringBuffer path = new StringBuffer(7936);
        Task[] tasksPath = new Task[getTaskDepth(false)];
        pathToRoot(tasksPath, false);
        int i = tasksPath.length-1;
        while(i>=0) {
            Task task = tasksPath[i];
            if (!task.isMainProg()) {
            	Property nameProp = task.getProp(PROP_TYPE_NAME); 
            	if (nameProp != null) {
	            	String name = nameProp.getValue();
	            	if ((name != null) && (name.length() > 0 )) { 
		                if (counter++ != 0)
		                    path.append(';');
		                path.append(name);  
	            	}    
                }
            }
            i--;
        } 
        return path;
    }

    protected Form getForm() {
        return form;
    }
    
    protected boolean hasSubTasks() {
        if (subTasks!=null && subTasks.getSize() > 0)
            return true;
        else
            return false;
    }

	protected void setRefreshType(char refreshType) {
		this.refreshType = refreshType;
	}
	
    /**
     * Returns true only when the flag actually changed.
     */
    protected boolean setEvalOldValues(boolean flowingUp) {
    	boolean valChanged = false;
    	if (flowingUp != bEvalOldValues) {
    		bEvalOldValues = flowingUp;
    		valChanged = true;
    	}
    	return valChanged;
    }

    protected boolean getEvalOldValues() {
    	return bEvalOldValues;
    }
    
    /**
     * A commit is sent only when a transaction exists, the task is not aborting, and the
     * transaction is open, owned by this task and at the level of commitEvent. tryingToCommit is
     * true during the server call and reset in the finally block. Otherwise, on record prefix with
     * modified records, the server is called when flushUpdates returns true.
     */
    protected boolean checkAndCommit(boolean syncOn, char commitEvent) {
    	if (transaction != null && !aborting && transaction.isOpened() && transaction.isOwner(this)
    			&& transaction.getLevel() == commitEvent) {
    		CommandsTable cmdsTable = mgData.getServerCmdsTab();
    		Command regCmd = Command.createTransactionCommand(TRANS_COMMIT, 
    				this, syncOn, commitEvent, clientManager);
    		try {
    			tryingToCommit = true;
    			cmdsTable.addCmd(regCmd);
    			server.callAppServer(false);
    		} finally {
    			tryingToCommit = false;
    		}
    		return true;
    	}
    	// flush pending updates of modified records
    	if (commitEvent == TRANS_RECORD_PREFIX && dataView.modifiedRecordsNumber() > 0 && dataView.flushUpdates())
    		server.callAppServer(false);
    	// False means no commit command was queued, even if the record-prefix flush above reached
    	// the server.
    	return false;
    }
    
    /**
     * Used by checkRefreshSubTasks. The result is true when refresh-on fields are set and the
     * parent's current record differs from its previous record on those fields.
     */
    private boolean shouldBeRefreshed() {
        DataView parentDataView = parentTask.getDataView();
        boolean valueChanged = false;
        if ((parentTask == null) ||
            (((refreshOnVars != null)) &&
            !parentDataView.currEqualsPrev(refreshOnVars)))
            valueChanged = true;
        return valueChanged;
    }
    
    /**
     * After resetKnownToServer, this task adds nothing to the outgoing XML.
     */
    protected void buildXML(StringBuffer sBuff) {
		if (knownToServer())
			dataView.buildXML(sBuff);
	}

    protected void insertRecordTable(boolean isDb, long totalDifBytes) {
        dataView.fillData(isDb , totalDifBytes);
    }
    
    /**
     * Returns null and logs an error when no exptable tag was parsed for this task.
     */
    protected Expression getExpById(int expId) {
        if (expTab != null)
        	return expTab.getExpById(expId);
        else {
        	clientManager.writeErrorToLog("in Task.GetExpById(): no expression table"); 
            return null;
        } 
    }
    
    /**
     * Searches this data view first, then the triggering task if there is one, otherwise the
     * parent. A null name or the end of the chain gives null.
     */
    private Field getFieldByName_(String fieldName) {
    	if (fieldName == null)
    		return null;
		Field field = getField(fieldName);			
		if (field == null)
			if (triggeringTask != null)
				field = triggeringTask.getFieldByName_(fieldName);
			else if (parentTask != null)			
				field = parentTask.getFieldByName_(fieldName);
			else 
				return null;
		return field;
	}
    
    protected void openTransaction() {
        if (transaction != null)
            transaction.open();        
    }
    
    protected boolean inSelect() {
    	return inSelect;
    }
    
    /**
     * While starting, while the current record is being computed or recomputed, or while the form
     * is refreshing, the task answers for itself. Otherwise it returns the stored context task,
     * which is this unless setContextTask changed it.
     */
    protected Task getContextTask() {
		Record currRec = getDataView().getCurrRec();
		Form form = getForm();
		if (startProcess() 
				|| (currRec != null &&
					(currRec.inCompute() || currRec.inRecompute()))
				|| (form != null && form.inRefreshDisplay()))
			return this;
		else
			return contextTask;
	}

    protected void setContextTask(Task contextTask) {
		this.contextTask = contextTask;
    }
	   
    /**
     * Depth-first search that ends at the first descendant whose window is modal and which is not
     * a subform.
     */
    private boolean hasModalDescendent() {
    	boolean result = false;
    	if (hasSubTasks()) {
            int i=0;
            while (!result && i<subTasks.getSize()) {
                Task subTask = subTasks.getTask(i);
                result = (subTask.getMGData().isModal() && !subTask.isSubForm()) ||
                	subTask.hasModalDescendent(); 
                i++;
            }
    	}
    	return result;
    }
    
    protected boolean endTask(boolean successful, boolean suspended) {
		return endTask(successful, suspended, null, null, null);
	}
	
	/**
	 * A subform hands the exit to its parent unless the parent is already ending. Otherwise the
	 * body runs only when the task is not aborting or already ending. It raises exit events on
	 * subtasks, then record-suffix and task-suffix events, commits the transaction, and queues an
	 * end command for the server. Returns whether the exit went through.
	 */
	protected boolean endTask(boolean successful, 
			boolean suspended, 
			Task newTask, 
			Command refreshCmd,
			String afterRefreshFunction) {
        boolean success = true;   
        Task task;

        if (isSubForm() && !(parentTask.inEndTask)) {
        	success = parentTask.endTask(successful, suspended);
        } else if (!isAborting() && !inEndTask) {
    	try {        		
        	// evalEndCond returns false while this is set, which stops the end condition from
        	// starting a second exit. The finally block clears it.
        	inEndTask = true;    		
            if (!isTryingToStop())
            	setTryingToStop(true);
             
            if (successful && hasSubTasks()) {
				int subTaskIndex = 0;
				boolean isSubForm = false;
				boolean subFormLineFound = false;
				// On a successful exit, each subtask gets an exit event in order. The loop stops
				// at the first one that sets the stop flag.
				while (success && subTaskIndex < subTasks.getSize()) {
					task = subTasks.getTask(subTaskIndex);
					isSubForm = task.isSubForm();
					if (!subFormLineFound && isSubForm)
						subFormLineFound = true;
					eventsManager.handleInternalEvent(task, MG_ACT_EXIT);
					success = !eventsManager.stopExecution();
					subTaskIndex++;
				}
			}
            
            if (success) {
				if (successful)
					eventsManager.handleInternalEvent(this, MG_ACT_REC_SUFFIX);
				success = !eventsManager.stopExecution();
				
				if (success) {
					// A transaction owned at record-prefix level is cleared here unless the task
					// is suspended. A task-level transaction is left for checkAndCommit below.
					if ((transaction != null) && transaction.isOwner(this) && 
					(transaction.getLevel() == TRANS_RECORD_PREFIX) && !suspended) {
						clearTrans();
						dataView.setTransCleared();
					}
				}
				
				if (success && !suspended) {
					if (successful) 
						eventsManager.handleInternalEvent(this, MG_ACT_TASK_SUFFIX);
				}
				// done only for regular exit
				if (successful && hasSubTasks())
					for (int i=0; i<subTasks.getSize(); i++) {
						// Every non-subform subtask also receives a non-reversible exit on a
						// successful exit, whatever the result so far.
						task = subTasks.getTask(i);
						if (!task.isSubForm())
								eventsManager.handleNonReversibleEvent(task, MG_ACT_EXIT);
					}
				// The stop flag is cleared after success. success is then computed again, so a
				// pending retry also counts as failure, and the retry flag is reset.
				if (success)
					eventsManager.setStopExecution(false);
				success = !eventsManager.stopExecution() && !getAfterRetry();
				setAfterRetry(false);
				
                // The server is told only when the task is not aborting, the exit succeeded, and
                // the task is neither a subform nor suspended.
                if (!isAborting() && success && !isSubForm() && !suspended) { 
                    if (successful) {
                    	checkAndCommit(false, TRANS_TASK_PREFIX);
                    	// Aborting during the commit also counts as failure.
                    	success = !eventsManager.stopExecution() && !isAborting();
                    }
                    
                    if (success) { 
                        // For the first task of window 0 (matched by task id), pending events run
                        // first. If they abort the task, true is returned at once; the finally
                        // block still runs.
                        if (successful && clientManager.getMgDataTab().getMGData(0).getFirstTask()
                        		.getTaskId().equals(getTaskId())) {                                              	 	
                    		eventsManager.handleEvents();
                    	 	if (isAborting())
                    	 		return true;
                    	}
                    
                        CommandsTable serverCmdsTab = mgData.getServerCmdsTab();
                    
                        Command endTskCmd = null;
                        // A successful exit sends an event command carrying the browser-escape
                        // action. Any other exit sends a non-reversible exit command.
                        if (successful) 
                        	endTskCmd = Command.createEventCommand(getTaskId(), null, "1", 
                        			MG_ACT_BROWSER_ESC, clientManager);
                        else
                        	endTskCmd = Command.createNonReversibleExitCommand(getTaskId(), clientManager);
                        serverCmdsTab.addCmd(endTskCmd);
                    
                        // With a refresh command, both commands are queued and a window is opened
                        // for newTask instead of calling the server directly.
                        if (refreshCmd != null) {
                        	serverCmdsTab.addCmd(refreshCmd);
                         	guiManager.openWin(newTask, afterRefreshFunction, null, null);
                        } else 
                        	server.callAppServer(false);
                    
                        // Under a main program whose end condition is true, a close event is
                        // queued for window 0's first task, unless this is that task.
                        if ((parentTask != null) && parentTask.isMainProg()) { 
							MGData mainMGData = (clientManager.getMgDataTab()).getMGData(0);
							Task mainProg = mainMGData.getMainProg(0);
							Task firstTask = mainMGData.getFirstTask();
							boolean endMain = mainProg.checkProp(PROP_TYPE_END_CONDITION, false);
							if ((this != firstTask) && endMain) {
								RunTimeEvent evtExit = new RunTimeEvent(firstTask);
								evtExit.setInternal(MG_ACT_CLOSE);					
								evtExit.setCtrl(null);
								evtExit.setArgList(null);
								eventsManager.addToTail(evtExit);      		 
							}
						}
                    }
				}   
			}   
		} finally {         
			inEndTask = false;
    		// A successful exit that failed clears tryingToStop on this task and its subtasks
    		// again.
    		if (!success && successful && isTryingToStop()) 
    			setTryingToStop(false);
        }}
        return success;
    }   
	
	protected boolean isStarted() {
		return isStarted;
	}
	
	protected boolean knownToServer() {
		return knownToServer;
	}
	
	protected void setLastClickedControl(Control lastClickedCtrl) {
		this.lastClickedCtrl = lastClickedCtrl;
	}
	
	protected Control getLastClickedControl() {
		return lastClickedCtrl;
	}

	/**
	 * Same rule as setDirection: FLOW_NONE always resets, and another mode is stored only while
	 * none is set.
	 */
	protected boolean setFlowMode(int flowMode) {
		if (flowMode == FLOW_NONE) {
			iFlowMode = flowMode;
			return true;
		} else {
			if (iFlowMode == FLOW_NONE) {
				iFlowMode = flowMode;
				return true;
			} else
				return false;
		}
	}
	
	protected int getFlowMode() {
		return iFlowMode;
	}

    protected void moveToFirstCtrl() {
    	form.moveToFirstCtrl(false);
    }
    
    /**
     * The parent is linked, and this task added to its table, only when none is set yet. Nested
     * tags pass null because the private constructor already set the parent. Attributes are read,
     * the task is registered with the MGData, and inner tags are consumed until initInnerObjects
     * returns false.
     */
    protected void fillData(MGData mgData, boolean avoidEvents, Task parent) {  
    	if ((this.parentTask == null) && !isMainProg() && (parent != null)) {        	
    		parentTask = parent;
    		parent.addSubTask(this);
    	}
    	this.mgData = mgData;           
        fillAttributes();
        this.mgData.addTask(this);
        while(initInnerObjects(xmlParser.getNextTag(), avoidEvents));
        initCtrlVerifyHandlerBits();
        // A task in its own modal window, under a started parent whose context task is another
        // task, is triggered by that context task. Any other task with a parent is triggered by
        // the parent itself.
        if ((parentTask != null) && 
			(parentTask.getContextTask() != parentTask) && 
			this.mgData.isModal() && 
			(this.mgData != parentTask.getMGData()) && 
			parentTask.isStarted())
			triggeringTask = parentTask.getContextTask();
		else if (parentTask != null)
			triggeringTask = parentTask;
    }
    
    protected Control getLastModifiedCtrl() {
		return lastModifiedCtrl;
	}
    
    protected void setLastModifiedCtrl(Control lastModifiedCtrl) {
		this.lastModifiedCtrl = lastModifiedCtrl;
	}
    
    protected Control getCurrVerifyCtrl() {
		return currVerifyCtrl;
	}

	/**
	 * Returns a 1-based flat index counted from the outermost task inward. The field counts of the
	 * outer tasks are added until the field's owner is reached, then id+1 is added. Example: root
	 * with 3 fields and child field id 1 gives 3+2=5. Returns 0 when the name is not found.
	 */
	protected int getIndexOfFieldByName(String fieldName) {
        int taskDepth = getTaskDepth(false);
        int index = 0;
        Task temp_task = null;
        Task tasksList[];
        Field temp_field = getFieldByName(fieldName);
        if (temp_field == null) 
			return 0;
        tasksList = new Task[taskDepth];
        pathToRoot(tasksList, false);
        for (int i = taskDepth - 1; i >= 0; i--){
        	temp_task = tasksList[i];
        	if (temp_task == temp_field.getTask()){
        		index += temp_field.getId() + 1;
        		break;
        	}
        	else {
        		index += temp_task.getDataView().getFieldsTab().getSize();
        	}
        }
        return index;
    }
    
}
