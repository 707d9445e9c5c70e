package browserClient;

import java.util.Stack;
import java.util.Vector;

/**
 * Queues the run-time events, runs their handlers and then the built-in action of the event:
 * exit, cancel, delete, create, moves, help, and the task / record / control prefix and suffix.
 * Also keeps the session state shared by every window.
 */
class EventsManager implements ConstInterface, InternalInterface, PropInterface, FlowMonitorInterface, ErrorMsgInterface
{
	private final ClientManager clientManager;
	private final FlowMonitorQueue flowMonitor;
	private final Queue jsEventsQueue = new Queue(0);
	private final Queue guiCmdsQueue = new Queue(0);

	private Vector eventsQueue = new Vector();
	private Stack rtEvtStack = new Stack();

	private boolean stopExecution = false;
	// false until the MG thread has done its first piece of work (the page's pump loop needs it)
	private volatile boolean endOfWork = false;
	private boolean ignoreUnknownAbort = false;
	private boolean nonReversibleExit = false;

	private String contextId = null;
	private long sessionCount = 0;
	private int ver, subVer;
	private String httpReq = null;
	private CompMainPrgTable compMainPrgTab = null;

	protected EventsManager(ClientManager cm)
	//---------------------------------------
	{
		clientManager = cm;
		// MGDataTable reads the queue in its constructor; the server exists already
		flowMonitor = new FlowMonitorQueue(cm);
		cm.getServer().setFlowMonitor(flowMonitor);
	}

	protected void init()
	//-------------------
	{
		eventsQueue.removeAllElements();
		rtEvtStack.removeAllElements();
		stopExecution = false;
	}

	protected void addToTail(RunTimeEvent rtEvt)
	//------------------------------------------
	{
		eventsQueue.addElement(rtEvt);
	}

	protected void handleEvents()
	//---------------------------
	{
		startEvent();
		while (!eventsQueue.isEmpty())
		{
			// a nested call that was stopped leaves the rest to the outer loop
			if (stopExecution && !rtEvtStack.isEmpty())
				return;
			RunTimeEvent rtEvt = (RunTimeEvent)eventsQueue.elementAt(0);
			eventsQueue.removeElementAt(0);
			handleEvent(rtEvt);
		}
		// the browser event is done: show what the handlers queued for the page
		if (rtEvtStack.isEmpty())
			clientManager.getGUIManager().execJSqueue();
	}

	/**
	 * Runs a timer table or the expression handlers. Every handler of the table runs: a handler that
	 * does not propagate does not stop the others (each is an independent handler).
	 */
	protected void handleEvents(HandlersTable table, RunTimeEvent rtEvt)
	//-----------------------------------------------------------------
	{
		if (table == null || !startEvent())
			return;
		pushRtEvent(rtEvt);
		try
		{
			for (int i = 0; i < table.getSize() && !stopExecution; i++)
			{
				EventHandler handler = table.getHandler(i);
				// the timer table holds every timer of the window: match the interval
				if (rtEvt.getType() != EVENT_TYPE_TIMER || handler.getEvent().equals(rtEvt))
					handler.execute(rtEvt);
			}
		}
		finally
		{
			popRtEvent();
		}
		if (rtEvtStack.isEmpty())
			clientManager.getGUIManager().execJSqueue();
	}

	/**
	 * Stop-flag rule: the flag is cleared when the handling of events starts at top
	 * level (no event being handled: a new browser event), and it survives the return so that callers
	 * can read it. A nested event does nothing while the flag is set.
	 */
	private boolean startEvent()
	//--------------------------
	{
		if (rtEvtStack.isEmpty())
			stopExecution = false;
		return !stopExecution;
	}

	protected void handleEvent(RunTimeEvent rtEvt)
	//--------------------------------------------
	{
		Task task = rtEvt.getTask();

		if (task == null)
		{
			// queued by a raise-event or by the server without a task: take the focused one
			Control ctrl = clientManager.getLastFocusedControl();
			if (ctrl != null)
				task = ctrl.getTask();
			else if (clientManager.getCurrMGData() != null)
				task = clientManager.getCurrMGData().getFirstTask();
			if (task == null)
				return;
			rtEvt.setTask(task);
			if (rtEvt.getCtrl() == null)
				rtEvt.setCtrl(ctrl);
		}
		if (task.isAborting() || task.getMGData().isAborting() || !startEvent())
			return;

		pushRtEvent(rtEvt);
		try
		{
			int code = (rtEvt.getType() == EVENT_TYPE_INTERNAL) ? rtEvt.getInternalCode() : -1;
			if (code >= MG_ACT_REC_PREFIX && code <= MG_ACT_CTRL_VERIFICATION)
			{
				levelEvent(rtEvt, task, code);
				return;
			}
			flowMonitor.addTaskEvent(rtEvt.getBrkLevel(true), FLWMTR_START);
			// an exit that cannot be cancelled runs no handler (one could refuse it)
			if (!rtEvt.reversibleExit() || !runHandlers(rtEvt))
			{
				if (rtEvt.getType() == EVENT_TYPE_SYSTEM && task.getMGData().getKbdMap() != null)
					code = task.getMGData().getKbdMap().getAction(rtEvt.getKbdItm());
				if (code > 0 && !stopExecution)
					builtIn(rtEvt, task, code);
			}
			flowMonitor.addTaskEvent(rtEvt.getBrkLevel(true), FLWMTR_END);
			if (!stopExecution && task.getExecEndTask() && !task.isInEndTask() && !task.isAborting())
				task.endTask(true, false);
		}
		finally
		{
			popRtEvent();
		}
	}

	// returns true when a handler consumed the event
	private boolean runHandlers(RunTimeEvent rtEvt)
	//---------------------------------------------
	{
		EventHandlerPosition pos = new EventHandlerPosition(clientManager);
		pos.init(rtEvt);
		for (EventHandler handler = pos.getNext(); handler != null; handler = pos.getNext())
		{
			EventHandler.RetVals ret = handler.execute(rtEvt);
			if (stopExecution || ret.enabled && !ret.propagate)
				return true;
			if (ret.enabled)
				flowMonitor.addTaskEvent(rtEvt.getBrkLevel(true), FLWMTR_PROPAGATE);
		}
		return false;
	}

	protected void handleInternalEvent(Task task, int code)
	//-----------------------------------------------------
	{
		RunTimeEvent rtEvt = new RunTimeEvent(task);
		rtEvt.setInternal(code);
		if (code >= MG_ACT_CTRL_PREFIX && code <= MG_ACT_CTRL_VERIFICATION)
		{
			// control events need the control: the one the task is parked on
			if (task.getLastParkedCtrl() == null)
				return;
			rtEvt.setCtrl(task.getLastParkedCtrl());
		}
		handleEvent(rtEvt);
	}

	protected void handleInternalEvent(Control ctrl, int code)
	//--------------------------------------------------------
	{
		RunTimeEvent rtEvt = new RunTimeEvent(ctrl, clientManager);
		rtEvt.setInternal(code);
		handleEvent(rtEvt);
	}

	protected void handleNonReversibleEvent(Task task, int code)
	//----------------------------------------------------------
	{
		boolean prev = nonReversibleExit;
		RunTimeEvent rtEvt = new RunTimeEvent(task);
		rtEvt.setInternal(code);
		rtEvt.setNonReversibleExit();
		nonReversibleExit = true;
		try
		{
			handleEvent(rtEvt);
		}
		finally
		{
			nonReversibleExit = prev;
		}
	}

	protected boolean inNonReversibleExit()
	//-------------------------------------
	{
		return nonReversibleExit;
	}

	// the built-in action of an internal code (also the action a key is mapped to)
	private void builtIn(RunTimeEvent rtEvt, Task task, int code)
	//-----------------------------------------------------------
	{
		Form form = task.getForm();
		if (task.isMainProg() && code != MG_ACT_HELP)
		{
			task = task.getMGData().getFirstTask();
			if (task == null)
				return;
			form = task.getForm();
		}
		switch (code)
		{
			case MG_ACT_BEGIN_FIELD:
			case MG_ACT_END_FIELD:
				form.moveInField(code == MG_ACT_BEGIN_FIELD ? MOVE_DIRECTION_BEGIN : MOVE_DIRECTION_END);
				break;
			case MG_ACT_CLOSE: // close: the same action as exit
			case MG_ACT_EXIT:
				task.endTask(rtEvt.reversibleExit(), false);
				break;
			case MG_ACT_CREATE_RECORDS:
				task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_CREATE);
				createLine(task);
				break;
			case MG_ACT_CANCEL:
				cancel(task);
				break;
			case MG_ACT_DELETE_LINE:
				deleteLine(rtEvt, task);
				break;
			case MG_ACT_CREATE_LINE:
				createLine(task);
				break;
			case MG_ACT_PREVIOUS_FIELD:
			case MG_ACT_NEXT_FIELD:
			case MG_ACT_PREVIOUS_ROW:
			case MG_ACT_NEXT_ROW:
			case MG_ACT_PREVIOUS_SCREEN:
			case MG_ACT_NEXT_SCREEN:
			case MG_ACT_BEGIN_ROW:
			case MG_ACT_END_ROW:
			case MG_ACT_BEGIN_SCREEN:
			case MG_ACT_END_SCREEN:
			case MG_ACT_BEGIN_TABLE:
			case MG_ACT_END_TABLE:
				move(task, code);
				break;
			case MG_ACT_DITTO:
				form.ditto();
				break;
			case MG_ACT_HELP:
				clientManager.getGUIManager().showHelp(getHelpUrl(rtEvt.getCtrl()));
				break;
		}
	}

	private void move(Task task, int code)
	//------------------------------------
	{
		final String types = "  RRPP  PPTT";
		final String ids = "PNPNPNBEBEBE";
		char type = types.charAt(code - MG_ACT_PREVIOUS_FIELD);
		char id = ids.charAt(code - MG_ACT_PREVIOUS_FIELD);
		// direction and step of the move, read by the FLOW function in the handlers it runs
		boolean flowSet = task.getDirection() == Task.FLOW_NONE;
		if (flowSet)
		{
			task.setDirection((id == MOVE_DIRECTION_PREV || id == MOVE_DIRECTION_BEGIN) ? Task.FLOW_BACK : Task.FLOW_FORE);
			task.setFlowMode(code <= MG_ACT_NEXT_ROW ? Task.FLOW_STEP : Task.FLOW_FAST);
		}
		try
		{
			if (type == ' ')
				task.getForm().moveInRow(id);
			else
				task.getForm().moveInView(type, id);
		}
		finally
		{
			if (flowSet)
			{
				task.setDirection(Task.FLOW_NONE);
				task.setFlowMode(Task.FLOW_NONE);
			}
		}
	}

	private void createLine(Task task)
	//--------------------------------
	{
		DataView dv = task.getDataView();
		if (!task.checkProp(PROP_TYPE_ALLOW_CREATE, true) || task.getMode() == TASK_MODE_MODIFY &&
				!clientManager.getEnvironment().allowCreateInModifyMode() || task.getInCreateLine())
		{
			clientManager.getGUIManager().beep();
			return;
		}
		task.setInCreateLine(true);
		try
		{
			if (dv.getCurrRec() == null)
				task.setLevel(TASK_LEVEL_TASK);
			// the old record's suffix first: a refused one inside addRec would leave the new record behind
			handleInternalEvent(task, MG_ACT_REC_SUFFIX);
			if (stopExecution)
				return;
			task.getForm().addRec(true);
			if (stopExecution)
				return;
			task.getForm().refreshDisplay(TASK_REFRESH_CURR_REC);
			handleInternalEvent(task, MG_ACT_REC_PREFIX);
			// Task.start parks on the first control itself
			if (!stopExecution && !task.startProcess())
				task.getForm().moveInRow(MOVE_DIRECTION_BEGIN);
		}
		finally
		{
			task.setInCreateLine(false);
		}
	}

	private void cancel(Task task)
	//----------------------------
	{
		Record rec = task.getDataView().getCurrRec();
		if (rec == null || task.checkProp(PROP_TYPE_CONFIRM_CANCEL, false) && rec.modified() &&
				!clientManager.getGUIManager().confirm(CONFIRM_STR_CANCEL))
			return;
		// a new record is dropped: the record is left without its suffix and entered again
		if (rec.getMode() == OP_INSERT && rec.isNewRec())
			task.setLevel(TASK_LEVEL_TASK);
		task.getForm().cancelEdit();
		if (!stopExecution && task.getLevel() == TASK_LEVEL_TASK && task.getDataView().getCurrRec() != null)
			enterRecord(task);
	}

	private void deleteLine(RunTimeEvent rtEvt, Task task)
	//----------------------------------------------------
	{
		char mode = task.getMode();
		if (task.getDataView().getCurrRec() == null || mode == TASK_MODE_QUERY)
			return;
		if (!task.checkProp(PROP_TYPE_ALLOW_DELETE, true))
		{
			clientManager.getGUIManager().beep();
			return;
		}
		if (!rtEvt.inForceDel() && !clientManager.getGUIManager().confirm(CONFIRM_STR_DELETE))
			return;
		// the record suffix runs in delete mode (no control suffix) and removes the record
		if (task.getLevel() == TASK_LEVEL_CONTROL)
			task.setLevel(TASK_LEVEL_RECORD);
		task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_DELETE);
		handleInternalEvent(task, MG_ACT_REC_SUFFIX);
		if (task.getMode() == TASK_MODE_DELETE)
			task.setProp(PROP_TYPE_TASK_MODE, mode == TASK_MODE_CREATE ? TASK_MODE_MODIFY : mode);
		if (!stopExecution && task.getLevel() == TASK_LEVEL_TASK && task.getDataView().getCurrRec() != null)
			enterRecord(task);
	}

	// record prefix, then park on the last parked control or the first one
	private void enterRecord(Task task)
	//---------------------------------
	{
		handleInternalEvent(task, MG_ACT_REC_PREFIX);
		if (stopExecution)
			return;
		Control ctrl = task.getLastParkedCtrl();
		if (ctrl == null || !ctrl.invoke())
			task.getForm().moveInRow(MOVE_DIRECTION_BEGIN);
	}

	//-----------------------------------------------------------------------------------------
	// Levels: 'T' task (also before the first record prefix), 'R' record, 'C' control.
	// 1003 T->R, 1005 R->C (after 1003 if needed), 1006 C->R, 1004 R->T (after 1006 if needed).
	//-----------------------------------------------------------------------------------------
	private void levelEvent(RunTimeEvent rtEvt, Task task, int code)
	//--------------------------------------------------------------
	{
		switch (code)
		{
			case MG_ACT_REC_PREFIX:
				recordPrefix(rtEvt, task);
				break;
			case MG_ACT_REC_SUFFIX:
				recordSuffix(rtEvt, task);
				break;
			case MG_ACT_CTRL_PREFIX:
				controlPrefix(rtEvt, task);
				break;
			case MG_ACT_CTRL_SUFFIX:
				controlSuffix(rtEvt, task);
				break;
			case MG_ACT_CTRL_VERIFICATION:
				runHandlers(rtEvt);
				break;
		}
	}

	private void recordPrefix(RunTimeEvent rtEvt, Task task)
	//------------------------------------------------------
	{
		Form form = task.getForm();
		DataView dv = task.getDataView();
		int line = rtEvt.getLineInTable();
		if (form == null)
			return;
		if (line != Integer.MIN_VALUE && line != form.getCurrRow())
		{
			// the focus went to another row: move there (with the suffix of the old record)
			int oldRow = form.getCurrRow();
			try
			{
				form.setCurrRow(line, true, false);
			}
			catch (RecordOutOfDataViewException e)
			{
				form.restoreOldCurrRow(oldRow);
				stopExecution = true;
				return;
			}
		}
		if (task.getLevel() == TASK_LEVEL_RECORD || task.getLevel() == TASK_LEVEL_CONTROL || dv.getCurrRec() == null)
			return;
		// as Task.start does when it skips the record prefix: level R and the record shown
		task.setLevel(TASK_LEVEL_RECORD);
		// the record as entered, for a cancel
		dv.saveOriginal();
		form.refreshDisplay(TASK_REFRESH_CURR_REC);
		flowMonitor.addTaskFlowRec(MG_ACT_REC_PREFIX, FLWMTR_START);
		runHandlers(rtEvt);
		flowMonitor.addTaskFlowRec(MG_ACT_REC_PREFIX, FLWMTR_END);
		if (stopExecution)
			return;
		if (task.checkRefreshSubTasks())
		{
			dv.computeSubForms();
			task.handleEventOnSubTasks(MG_ACT_REC_PREFIX);
		}
		dv.setPrevCurrRec();
		task.evalEndCond("B");
	}

	/**
	 * Record suffix. Its handler runs, and the record is saved, only when the record was changed or
	 * prop 206 (force suffix) is set; in delete mode, or with prop 233 (force delete), the record is
	 * deleted instead. A refused update confirmation (prop 204) keeps the user in the record.
	 */
	private void recordSuffix(RunTimeEvent rtEvt, Task task)
	//------------------------------------------------------
	{
		DataView dv = task.getDataView();
		Record rec = dv.getCurrRec();
		char level = task.getLevel();
		if (rec == null || task.getPreventRecordSuffix() || level != TASK_LEVEL_RECORD && level != TASK_LEVEL_CONTROL ||
				!task.setInRecordSuffix(true))
			return;
		try
		{
			if (level == TASK_LEVEL_CONTROL)
			{
				handleInternalEvent(task, MG_ACT_CTRL_SUFFIX);
				if (stopExecution)
					return;
			}
			task.handleEventOnSubTasks(MG_ACT_REC_SUFFIX);
			if (stopExecution)
				return;
			boolean delete = task.getMode() == TASK_MODE_DELETE;
			boolean save = delete || rec.realModified() || rec.updated() || task.checkProp(PROP_TYPE_FORCE_SUFFIX, false);
			if (save)
			{
				runHandlers(rtEvt);
				if (stopExecution)
					return;
				delete = delete || task.checkProp(PROP_TYPE_FORCE_DELETE, false);
				if (!delete && task.checkProp(PROP_TYPE_CONFIRM_UPDATE, false) && !clientManager.getGUIManager().confirm(CRF_STR_CONF_UPD))
				{
					stopExecution = true;
					return;
				}
			}
			task.setLevel(TASK_LEVEL_TASK);
			if (save)
			{
				rec = dv.getCurrRec();
				if (delete)
				{
					// an existing record stays in the modified table as 'd' to be sent
					if (rec.getMode() != OP_INSERT)
						dv.addCurrToModified();
					task.getForm().delCurrRec();
				}
				else
				{
					// a change made by a handler alone has not set the mode: it goes as an update too
					if (rec.realModified())
						rec.setMode(OP_UPDATE);
					dv.addCurrToModified();
					rec.resetModified();
					rec.resetUpdated();
				}
				task.checkAndCommit(false, TRANS_RECORD_PREFIX);
				if (stopExecution)
					return;
			}
			task.evalEndCond("A");
		}
		finally
		{
			task.setInRecordSuffix(false);
		}
	}

	private void controlPrefix(RunTimeEvent rtEvt, Task task)
	//-------------------------------------------------------
	{
		Control ctrl = rtEvt.getCtrl();
		Control last = task.getLastParkedCtrl();
		// a click on a control that cannot park (e.g. a button without a field) parks nowhere
		if (!ctrl.isParkable())
			return;
		if (task.getLevel() == TASK_LEVEL_CONTROL)
		{
			if (last == ctrl)
				return;
			handleInternalEvent(task, MG_ACT_CTRL_SUFFIX);
		}
		else if (task.getLevel() != TASK_LEVEL_RECORD)
			handleInternalEvent(task, MG_ACT_REC_PREFIX);
		if (stopExecution)
			return;
		runHandlers(rtEvt);
		if (stopExecution)
			return;
		task.setLastParkedCtrl(ctrl);
		task.setLevel(TASK_LEVEL_CONTROL);
	}

	/**
	 * Control suffix: mandatory input (prop 52, checked in create mode only, where an untouched
	 * field is empty), the control verification 1007, then the handler.
	 */
	private void controlSuffix(RunTimeEvent rtEvt, Task task)
	//-------------------------------------------------------
	{
		Control ctrl = rtEvt.getCtrl();
		Field field = ctrl.getField();
		if (task.getLevel() != TASK_LEVEL_CONTROL)
			return;
		if (field != null && task.getMode() == TASK_MODE_CREATE && ctrl.checkProp(PROP_TYPE_MUST_INPUT, false) &&
				!field.getTask().getDataView().getCurrRec().isFldModified(field.getId()))
		{
			clientManager.getGUIManager().writeToStatus(RT_STR_FLD_MUST_UPDATED);
			clientManager.returnToCtrl(ctrl);
			stopExecution = true;
			return;
		}
		if (ctrl.hasVerifyHandler())
		{
			RunTimeEvent verify = new RunTimeEvent(ctrl, clientManager);
			verify.setInternal(MG_ACT_CTRL_VERIFICATION);
			task.setCurrVerifyCtrl(ctrl);
			try
			{
				handleEvent(verify);
			}
			finally
			{
				task.setCurrVerifyCtrl(null);
			}
			if (stopExecution)
				return;
		}
		runHandlers(rtEvt);
		if (!stopExecution)
			task.setLevel(TASK_LEVEL_RECORD);
	}

	protected void pushRtEvent(RunTimeEvent rtEvt)
	//--------------------------------------------
	{
		rtEvtStack.push(rtEvt);
	}

	protected void popRtEvent()
	//-------------------------
	{
		rtEvtStack.pop();
	}

	protected RunTimeEvent getLastRtEvent()
	//-------------------------------------
	{
		return rtEvtStack.isEmpty() ? null : (RunTimeEvent)rtEvtStack.peek();
	}

	protected Task getCurrTask()
	//--------------------------
	{
		RunTimeEvent rtEvt = getLastRtEvent();
		return (rtEvt == null) ? null : rtEvt.getTask();
	}

	protected Field getCurrField()
	//----------------------------
	{
		Task task = getCurrTask();
		return (task == null) ? null : task.getCurrField();
	}

	/**
	 * Validates a new display value through the control's picture and puts it in the field, or puts
	 * the old value back (the validator writes the message). The third argument is always true and it is
	 * not used.
	 */
	protected void validCtrlValue(String newValue, Control ctrl, boolean always)
	//--------------------------------------------------------------------------
	{
		ValidationDetails vd = ctrl.buildPicture(ctrl.getValue(), newValue);
		if (vd == null)
			return;
		vd.evaluate();
		if (vd.validationFailed())
		{
			ctrl.restoreOldValue();
			stopExecution = true;
			clientManager.returnToCtrl(ctrl);
			return;
		}
		ctrl.setValue(vd);
		ctrl.getTask().setLastModifiedCtrl(ctrl);
		// show the value in its picture's form, and in the other controls of the field
		if (ctrl.getField() != null)
			ctrl.getField().updateDisplay();
	}

	protected boolean stopExecution()
	//-------------------------------
	{
		return stopExecution;
	}

	protected void setStopExecution(boolean stop)
	//-------------------------------------------
	{
		stopExecution = stop;
	}

	protected boolean getEndOfWork()
	//------------------------------
	{
		return endOfWork;
	}

	protected void setEndOfWork(boolean endOfWork)
	//--------------------------------------------
	{
		this.endOfWork = endOfWork;
	}

	protected boolean ignoreUnknownAbort()
	//------------------------------------
	{
		return ignoreUnknownAbort;
	}

	protected void setIgnoreUnknownAbort(boolean ignore)
	//--------------------------------------------------
	{
		ignoreUnknownAbort = ignore;
	}

	// ends the window's task; false when it refused (the open is then cancelled)
	protected boolean abortMgd(MGData mgd, String newId)
	//--------------------------------------------------
	{
		Task task = mgd.getFirstTask();
		if (task == null || mgd.isAborting())
			return true;
		task.endTask(true, false);
		if (stopExecution)
		{
			failTaskOverlay(newId, mgd);
			return false;
		}
		return true;
	}

	protected boolean abortDescendentMgds(MGData mgd, String newId)
	//-------------------------------------------------------------
	{
		MGDataTable mgDataTab = clientManager.getMgDataTab();
		MGData[] mgds = mgDataTab.getDescendentMgds(mgDataTab.getMgDataIdx(mgd));
		for (int i = 0; i < mgds.length; i++)
		{
			if (mgds[i] != mgd && !mgds[i].isAborting() && !abortMgd(mgds[i], newId))
				return false;
		}
		return true;
	}

	/**
	 * The window's task refused to end, so the task newId will not be shown. No command reaches the server for it:
	 * the failure is only logged.
	 */
	protected void failTaskOverlay(String newId, MGData mgd)
	//------------------------------------------------------
	{
		clientManager.writeErrorToLog("the task of window " + mgd.getId() + " refused to end; task " + newId + " is not opened");
	}

	protected String getHelpUrl(Control ctrl)
	//---------------------------------------
	{
		String url = null;
		if (ctrl == null)
			ctrl = clientManager.getLastFocusedControl();
		if (ctrl == null)
			return null;
		url = ctrl.getHelpUrl();
		if ((url == null || url.length() == 0) && ctrl.getForm() != null)
			url = ctrl.getForm().getHelpUrl();
		return (url == null || url.length() == 0) ? null : url;
	}

	protected String getContextId()
	//-----------------------------
	{
		return contextId;
	}

	protected void setContextId(String contextId)
	//-------------------------------------------
	{
		this.contextId = contextId;
	}

	protected long getSessionCount()
	//------------------------------
	{
		return sessionCount;
	}

	protected void setSessionCount(long sessionCount)
	//-----------------------------------------------
	{
		this.sessionCount = sessionCount;
	}

	protected int getVer()
	//--------------------
	{
		return ver;
	}

	protected void setVer(int ver)
	//----------------------------
	{
		this.ver = ver;
	}

	protected int getSubVer()
	//-----------------------
	{
		return subVer;
	}

	protected void setSubVer(int subVer)
	//----------------------------------
	{
		this.subVer = subVer;
	}

	protected String getHttpReq()
	//---------------------------
	{
		return httpReq;
	}

	protected void setHttpReq(String httpReq)
	//---------------------------------------
	{
		this.httpReq = httpReq;
	}

	protected FlowMonitorQueue getFlowMonitorQueue()
	//----------------------------------------------
	{
		return flowMonitor;
	}

	protected Queue getJSEventsQueue()
	//--------------------------------
	{
		return jsEventsQueue;
	}

	protected Queue getGuiCmdsQueue()
	//-------------------------------
	{
		return guiCmdsQueue;
	}

	protected CompMainPrgTable getCompMainPrgTab()
	//--------------------------------------------
	{
		return compMainPrgTab;
	}

	protected void setCompMainPrgTab(CompMainPrgTable compMainPrgTab)
	//---------------------------------------------------------------
	{
		this.compMainPrgTab = compMainPrgTab;
	}
}
