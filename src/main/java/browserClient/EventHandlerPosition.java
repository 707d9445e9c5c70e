/*
 * Iterates over the event handlers that may handle a runtime event, one per getNext call, walking
 * upward from the event's task. init must be called first: it picks the starting task and phase,
 * and each later getNext resumes from the saved task, handlers table, index and phase. Within a
 * table, handlers are scanned from the last index down. When a table is used up, goUpTaskChain
 * switches from control-specific to non-specific matching in the same task, climbs to the parent
 * or a component's main program, or, past the main program of context 0, switches to global
 * matching over the following main programs.
 */
package browserClient;

public class EventHandlerPosition implements ConstInterface,
		InternalInterface 
{
	private Task task;
	private Task prevTask;
	private char level; // 'C' - control; 'P' - parent; 'F' - form; 'M' - main prog.	
	private int handlerIdx; // index in current handlersTab (-1 means current handlersTab is not initialized  yet )
	private RunTimeEvent rtEvt;
	
	/**
	 * Current matching mode; it only moves forward, from PHASE_CONTROL_SPECIFIC through
	 * PHASE_CONTROL_NON_SPECIFIC to PHASE_GLOBAL.
	 */
	private int phase;
	private HandlersTable handlersTab;
	private static final int PHASE_CONTROL_SPECIFIC = 1;
	private static final int PHASE_CONTROL_NON_SPECIFIC = 2;
	private static final int PHASE_GLOBAL = 3;
		
	private ClientManager clientManager;
	
	protected EventHandlerPosition(ClientManager clientManager)
	{
		this.clientManager = clientManager;
	}
	
	private void getParentOrCompMainPrg()
	{
		int currSessionIdx = task.getCtlIdx();
		prevTask = task;
		Task parentTask = task.getParent();
		if(parentTask == null)
		{
			task = null;
			return;
		}
		// A parent with a different context index lies in another context, so the walk first
		// visits the main program of the current context and records this task on the event as the
		// one that led there.
		if(currSessionIdx != parentTask.getCtlIdx())
		{
			// we are going in MGData chain
			// first we will go to parent component
			rtEvt.setMainPrgCreator(task);
			task = clientManager.getMgDataTab().getMainProgByCtlIdx(currSessionIdx);
			return;
		}
		rtEvt.setMainPrgCreator(null);
		task = parentTask;
	}
	
	protected EventHandler getNext(RunTimeEvent event)
	{
		rtEvt = event;
		return getNext();
	}
	
	// returns null if there is no other EventHandler object
	protected EventHandler getNext()
	{
		if(handlersTab == null)
		{			
			return null;
		}
		if (rtEvt.getType() == EVENT_TYPE_INTERNAL)
		{
			switch(rtEvt.getInternalCode())
			{
				case MG_ACT_TASK_PREFIX:
				case MG_ACT_TASK_SUFFIX:
				case MG_ACT_REC_PREFIX:
				case MG_ACT_REC_SUFFIX:
				case MG_ACT_CTRL_PREFIX:
				case MG_ACT_CTRL_SUFFIX:
				case MG_ACT_CTRL_VERIFICATION:
					// These internal events get at most one handler, taken from the current table
					// only; once one is returned handlerIdx is no longer -1, so the next call
					// returns null.
					if(handlerIdx == -1)
					{
						handlerIdx = handlersTab.getSize() - 1;
						while(handlerIdx >= 0)
						{
							EventHandler evtHndl = handlersTab.getHandler(handlerIdx);
							if(evtHndl.isNonSpecificHandlerOf(rtEvt) || evtHndl.isSpecificHandlerOf(rtEvt))
							{
								return evtHndl;
							}
							handlerIdx--;
						}
					}
					return null;					
			}
		}
		while(true)
		{
			if(!setNextHandlerIdx())
			{
				return null;
			}
			EventHandler evtHndl = handlersTab.getHandler(handlerIdx);			
			switch(phase)
			{
				case PHASE_CONTROL_SPECIFIC:
					if(evtHndl.isSpecificHandlerOf(rtEvt))
					{
						return evtHndl;
					}
					break;
				case PHASE_CONTROL_NON_SPECIFIC:
					if(evtHndl.isNonSpecificHandlerOf(rtEvt))
					{
						return evtHndl;
					}
					break;
				case PHASE_GLOBAL:
					if(evtHndl.isGlobalHandlerOf(rtEvt))
					{
						return evtHndl;
					}
					break;
				default:
					clientManager.writeErrorToLog("in EventHandlerPosition.getNext() invalid phase: " + phase);
					break;
			}
		}
		
	}

	// returns true if there is handler to examine
	// usually we decrease, this way we make later added handler to be called first
	private boolean setNextHandlerIdx()
	{		
		// Example: with three handlers the calls visit indexes 2, 1, 0; the next decrement gives
		// -1 and the walk moves to the next table, whose scan restarts at its last index.
		if(handlerIdx < 0)
		{
			handlerIdx = handlersTab.getSize() - 1;
		}
		else
		{
			handlerIdx--;
		}
		if(handlerIdx < 0)
		{
			if(goUpTaskChain())
			{
				return setNextHandlerIdx();
			}
			return false;
		}
		return true;
	}
	
	protected void init(RunTimeEvent event)
	{		
		rtEvt = event;
		task = rtEvt.getTask();
		if(task.isMainProg())
		{
			phase = PHASE_CONTROL_NON_SPECIFIC;
			prevTask = rtEvt.getMainPrgCreator();
			if(prevTask != null && prevTask.isMainProg()) 
			{
				prevTask = null;
			}
		}
		else
		{
			phase = PHASE_CONTROL_SPECIFIC;
		}
		handlersTab = task.getHandlersTab();
		if(handlersTab == null)
		{
			goUpTaskChain();
		}
		handlerIdx = -1;		
		level = 'C';
	}
	
	// returns true if there are tasks to examine
	// it is known that current handlersTab doesn't have any more (greater than idx) handlers to search
	private boolean goUpTaskChain()
	{
		MGData mgData = task.getMGData();
		int currSessionIdx = task.getCtlIdx();
		switch (phase)
		{
			case PHASE_CONTROL_SPECIFIC:
				// Non-specific matching follows over the same task's table.
				phase = PHASE_CONTROL_NON_SPECIFIC;
				break;
			case PHASE_CONTROL_NON_SPECIFIC:
				if(! task.isMainProg())
				{
					getParentOrCompMainPrg();
				}
				else
				{					
					if(currSessionIdx != 0)
					{
						if(prevTask == null)
						{
							task = mgData.getNextMainProg(currSessionIdx);
						}
						else
						{
							task = prevTask.getParent();
							prevTask = null;
						}
						rtEvt.setMainPrgCreator(null);
					}
					else
					{
						// Context 0's main program ends the upward chain, so global matching
						// starts over the next main programs.
						rtEvt.setMainPrgCreator(rtEvt.getTask());
						phase = PHASE_GLOBAL;
						task = mgData.getNextMainProg(currSessionIdx);
						if(task == null) 
						{
							return false;							
						}
					}
				}
				break;
			case PHASE_GLOBAL:
				task = mgData.getNextMainProg(currSessionIdx);
				if(task == null) 
				{
					return false;
				}
				break;
			default:
				clientManager.writeErrorToLog("in EventHandlerPosition.goUpTaskChain() invalid phase: " + phase);
		}
		if(task == null)
		{
			return false;
		}
		handlersTab = task.getHandlersTab();
		if(handlersTab == null)
		{
			// Tasks without a handlers table are skipped.
			return goUpTaskChain();
		}
		handlerIdx = -1;
		return true;		
	}
	
	
}
