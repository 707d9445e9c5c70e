/*
 * Holds the client's MGData entries in a vector indexed by window number, where a slot may hold
 * null after its entry is deleted, so lookups go through getMGData and skip empty slots. Searches
 * by task id, frame name or main program scan the slots in index order and return the first match.
 * startTasksIteration resets a shared two-level cursor that getNextTask then advances across the
 * tasks of the non-empty slots. buildXML writes a context header, which also advances the session
 * counter, then the XML of each non-aborting entry or a supplied buffer, then the flow monitor's
 * XML.
 */
package browserClient;

import java.util.Vector;

//========================================
class MGDataTable implements ConstInterface
{
  //---------------------------------------
  private Vector  mgDataTab               = new Vector();

  private final ClientManager     clientManager;
  private final EventsManager     eventsManager;
  private final GUIManager        guiManager;
  private final FlowMonitorQueue  flowMonitor;
  /**
   * Cursor for getNextTask: the slot being walked and the index of the next task inside it; both
   * are reset by startTasksIteration.
   */
  private       int               iteratorMgdIdx;
  private       int               iteratorTaskIdx;

  //---------------------------------------
  protected MGDataTable (ClientManager clientManager)
  {
    super();

    this.clientManager = clientManager;
    eventsManager      = this.clientManager.getEventsManager();
    guiManager         = this.clientManager.getGUIManager();
    flowMonitor        = eventsManager.getFlowMonitorQueue();
  }
  //---------------------------------------
  protected void deleteMGDataTree(int mgdIdx)
  {
    if ((mgdIdx < 0) || (mgdIdx >= getSize()))
    {
      throw new Error("in deleteMGData() illegal index: " + mgdIdx);
    }
    else
    {
      MGData mgd = getMGData(mgdIdx);
      // Only an entry whose unload is in process is touched; an entry in any other state is left,
      // and so are its children.
      if ((mgd != null) && (mgd.unloadState() == UNLOAD_STATE_INPROCESS))
      {
        // Slot 0 is never nulled here, but its children are still visited below.
        if (mgdIdx > 0)
        {
          // The slot is emptied when the entry has no frame name or its parent is also unloading,
          // so a framed entry under a parent that stays loaded keeps its slot.
          if ((mgd.getFrameName().length() == 0) || ((mgd.getParentMGdata() != null) && (mgd.getParentMGdata().unloadState() == UNLOAD_STATE_INPROCESS)))
          {
            // Setting null instead of removing keeps the indices of all other entries, which are
            // window numbers, unchanged.
            mgDataTab.setElementAt(null, mgdIdx);
          }
        }

        MGData mgDataTmp;
        // Recurses into each entry whose parent is this one by identity; each child is again
        // checked for its own unload state before anything happens to it.
        for (int idx = 0; idx < getSize(); idx ++)
        {
          mgDataTmp = getMGData(idx);
          if ((mgDataTmp != null) && (mgDataTmp.getParentMGdata() == mgd))
          {
            deleteMGDataTree(idx);
          }
        }
      }
    }
  }
  //---------------------------------------
  protected void processRecovery ()
  {
    Task task;
    for (int i = 0; i < getSize(); i++)
    {
      MGData mgData = getMGData(i);
      if (mgData != null)
      {
        // Recovery is started only through the data view of each entry's first task.
        task = mgData.getFirstTask();
        if (task != null)
          task.getDataView().processRecovery();
      }
    }
  }
  //---------------------------------------
  protected void appendHeaderXML(StringBuffer stringBuf)
  {
    String contextId = eventsManager.getContextId();
    long runNumber = eventsManager.getSessionCount();
    String xmlStr = "\n   <" + "context";
    stringBuf.append(xmlStr);
    if (contextId != null)
    {
        stringBuf.append(" " + "id" + "=" + "\"" + contextId + "\"");
    }
    // For context id abc and session count 5 this appends a newline, three spaces and <context
    // id="abc" counter="5"/>; the id attribute is left out when the context id is null.
    stringBuf.append(" " + "counter" + "=" + "\"" + runNumber + "\"");
    stringBuf.append("/>");
    // The counter advances on every call, so two header builds in a row carry different counter
    // values.
    eventsManager.setSessionCount(runNumber+1);
  }
  //---------------------------------------
  protected int getMgDataIdx(MGData mgdata)
  {
    return mgDataTab.indexOf(mgdata);
  }
  //---------------------------------------
  protected int getMgDataIdx(String taskId)
  {
    MGData mgData;
    for (int i = 0; i < getSize(); i++)
    {
      mgData = getMGData(i);
      if ((mgData != null) && (mgData.getTask(taskId) != null))
        return i;
    }
    // Not finding the task is logged and signalled with Integer.MIN_VALUE rather than -1, so
    // callers must test for that value.
    clientManager.writeErrorToLog("MGDataTable.getMgDataIdx not found/or closed task with id=" + taskId);
    return Integer.MIN_VALUE;
  }
  //---------------------------------------
  protected MGData getMGData(int idx)
  {
    // Out-of-range indices yield null instead of throwing, which lets callers treat an index past
    // the end like an empty slot.
    if ((idx < 0) || (idx >= getSize()))
    return null;
    else
    return (MGData)(mgDataTab.elementAt(idx));
  }
  //---------------------------------------
  protected Task getMainProgByCtlIdx(int idx)
  {
    Task prog = null;
    MGData mgData;
    for (int i = 0; i < getSize(); i++)
    {
      mgData = getMGData(i);
      if (mgData != null)
      {
        prog = mgData.getMainProg(idx);
        if (prog != null)
        return prog;
      }
    }
    return prog;
  }
  //---------------------------------------
  protected void startTasksIteration()
  {
    this.iteratorMgdIdx = 0;
    this.iteratorTaskIdx = 0;
  }
  //---------------------------------------
  protected void addMGData(MGData mgData, int idx)
  {
    if ((idx < 0) || (idx > getSize()))
      throw new Error("Illegal MGData requested");

    // An index equal to the size appends; any other legal index replaces the existing slot.
    if (idx == (getSize()))
      mgDataTab.addElement(mgData);
    else
    {
      MGData mgDataTmp = getMGData(idx);
      if (mgDataTmp != null)
      {
        // An occupied slot being replaced has its first task stopped and its entry aborted first,
        // unless it is already aborting.
        if (mgDataTmp.isAborting() == false)
        {
          mgDataTmp.getFirstTask().stop();
          mgDataTmp.abort();
        }
      }
      mgDataTab.setElementAt(mgData, idx);
    }
  }
  //---------------------------------------
  protected void clear() {mgDataTab.removeAllElements();}
  //---------------------------------------
  protected MGData getCurrMGData() {return getMGData(guiManager.getCurrWnd());}
  //---------------------------------------
  protected int getSize() {return mgDataTab.size();}
  //---------------------------------------
  protected Task getTaskByID(String idStr)
  {
   Task task = null;
   MGData mgdata;
   for (int i = 0; i < getSize(); i++)
   {
    mgdata = getMGData(i);
    if (mgdata != null)
    {
     task = mgdata.getTask(idStr);
     if (task != null)
      return task;
    }
   }
   return task;
  }
  //---------------------------------------
  protected Task getNextTask()
  {
    // Example with slots [A with 2 tasks, null, B with 1 task]: calls return A's task 0, A's task
    // 1, then A has no task 2 so the cursor skips the null slot to B and returns its task 0, then
    // moves past the end where getMGData gives null and iteration ends. An empty slot at the
    // cursor also ends it.
    MGData mgd = getMGData(iteratorMgdIdx);
    if (mgd == null)
      return null;
    Task task = mgd.getTask(iteratorTaskIdx);
    if (task == null)
    {
      do
      {
        iteratorMgdIdx++;
      }
      while (iteratorMgdIdx < getSize() && getMGData(iteratorMgdIdx) == null);
      iteratorTaskIdx = 0;
      return getNextTask();
    }
    iteratorTaskIdx++;
    return task;
  }
  //---------------------------------------
  protected MGData[] getDescendentMgds (int mgdIdx)
  {
    // The entry at mgdIdx must exist; its frame name selects every non-empty entry whose
    // isDescendentFrameOf reports true for it.
    String pageName = getMGData(mgdIdx).getFrameName();
    Vector mgds = new Vector(getSize());
    MGData mgd;
    for (int i=0; i<getSize(); i++)
    {
      mgd = getMGData (i);
      if ((mgd != null) && (mgd.isDescendentFrameOf(pageName)))
        mgds.addElement (mgd);
    }
    MGData[] mgdArr = new MGData[mgds.size()];
    mgds.copyInto (mgdArr);
    return mgdArr;
  }
  //---------------------------------------
  protected void buildXML (StringBuffer sb, StringBuffer recBuff)
  {
    appendHeaderXML(sb);

    // With no recovery buffer each non-aborting entry writes its own XML; otherwise the buffer's
    // content is copied as is in their place.
    if (recBuff == null)
    {
      MGData mgData;
      for (int i = 0; i < getSize(); i++) {
        mgData = getMGData(i);
        if (mgData != null)
          if (mgData.isAborting() == false)
            mgData.buildXML(sb);
      }
    }
    else
      sb.append(recBuff);

    flowMonitor.buildXML(sb);
  }
  //---------------------------------------
  protected int locateFrame (String frame)
  {
    MGData mgData;
    for (int i = 0; i < getSize(); i++)
    {
      mgData = getMGData (i);
      // Entries without a frame name never match; -1 is returned when no slot has the name.
      if ((mgData != null) && (mgData.getFrameName() != null) && (mgData.getFrameName().equals(frame)))
        return i;
    }
    return -1;
  }
  //---------------------------------------
}
