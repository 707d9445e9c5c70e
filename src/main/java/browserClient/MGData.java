/*
 * MGData holds the state of one client window: its controls, its task tables, its command tables,
 * its timer and expression handlers, and the worker thread with its wait events. fillData drives
 * parsing of the server XML. It reads tags through the shared XMLparser and dispatches each one in
 * initInnerObjects until the closing xml tag, an unknown tag or the end of input. Once both
 * httpreq and context have been parsed, the client manager's server is started. Modal and main
 * windows get their own thread and wait events, while non-modal children share their parent's.
 * setUnloadState spreads unload state down to child windows through the MGData table.
 */
package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

/****************************************************************************************************/
/*              The CLASS                                                                           */
/*      P U R P O S E:  INTERFACE BETWEEN FRAME  and other Application Objects                      */
/*                                                                                                  */
/****************************************************************************************************/
public class MGData implements ConstInterface
{

  /**
   * Cast from the Runnable given to the constructor; the same object is the runnable of any worker
   * thread created there.
   */
  final private ClientManager  clientManager;
  final private XMLparser xmlParser;
  final private EventsManager eventsManager;

  /**
   * Created lazily on the first kbdmap tag, so it stays null for a window whose XML carried no
   * keyboard map.
   */
  private KeyboardMappingTable     keybMapTab = null;
  private CommandsTable    cmdsToServer = null; /* commands to server */
  private CommandsTable    cmdsToClient = null; /* commands to client */
  private static Vector unframedCmds = new Vector();
  /**
   * progTab is filled from task tags and searched by getMainProg; taskTab is created together with
   * it on the first task tag and receives tasks only through addTask.
   */
  private TasksTable       progTab = null;
  private TasksTable       taskTab = null;
  private ControlTable     controls =  null;
  private HandlersTable    timerHandlers =  null;
  private HandlersTable    expHandlers = null;
  private WaitEvent waitForSon = null; /* event for parent waiting child termination */
  private WaitEvent sonCanStart = null; /* event for parent to signal child thread when it can start */
  /**
   * Counts the waitForSon calls currently blocked on this object, so nested waits can tell which
   * one a signal belongs to.
   */
  private int waitForSonId = 0;
  /**
   * A non-modal child holds the very same Thread object as its parent, so isAlive and startThread
   * act on the parent's thread.
   */
  private Thread workerThread;
  private MGData parentMGData = null;
  private boolean isModal;
  private boolean aborting = false;
  /**
   * Frame names from setFrameName, outermost first; null until a non-empty path has been set.
   */
  private String[] framesPath = null;
  private int id;
  private Queue jsEventsQueue;
  private Queue guiCmdsQueue;
  private boolean httpReqInited = false;
  private boolean contextInited = false;
  private boolean timersStarted = false;
  private boolean F1pressed = false;
  private char unloadState = UNLOAD_STATE_NONE;

  protected boolean isAlive()
  {
    return workerThread.isAlive();
  }

  protected int getId()
  {
    return id;
  }

  protected Control getControl(int ctlIdx)
  {
    // An index outside 0 to size minus one is logged and gives null; for example, with 3 controls,
    // index 3 or -1 both return null.
    if (controls == null || ctlIdx >= controls.getSize() || ctlIdx < 0 )
    {
      clientManager.writeErrorToLog("in MGData.GetControl(): no control with index: " + ctlIdx);
      return null;
    }
    return controls.getCtrl(ctlIdx);
  }

  protected Control getControl(String eventCtrl)
  {
    if (controls == null)
    {
      clientManager.writeErrorToLog("in MGData.findControl() no control with name: " + eventCtrl);
      return null;
    }
    return controls.getCtrl(eventCtrl);
  }

  protected Task getTask(String name)
  {
    // Null when no task tag has been parsed yet, because taskTab is only created there.
    if (taskTab != null)
      return taskTab.getTask(name);
    else
     return null;
  }

  protected Task getTask(int ctlIdx)
  {
    // taskTab must already exist; calling this before any task tag throws NullPointerException.
    return taskTab.getTask(ctlIdx);
  }

  protected TasksTable getTaskTab()
  {
    return taskTab;
  }

  protected int getSearchOrderOfCtl(int ctlIdx)
  {
    // Position of the control index in the shared compmainprg search order.
    return eventsManager.getCompMainPrgTab().getIndexOf(ctlIdx);
  }

  protected boolean isModal()
  {
    return isModal;
  }

  protected boolean startThread()
  {
    // The thread is started only when not alive; with a shared thread this returns false while the
    // parent's thread runs, and starting a thread that has already ended would throw
    // IllegalThreadStateException.
    if (!isAlive())
    {
      workerThread.start();
      return true;
    }
    else
      return false;
  }

  protected void setF1pressed(boolean value)
  {
    F1pressed = value;
  }

  protected void addTask(Task task)
  {
    taskTab.addTask(task);
  }

  private void fillEventsQueue()
  {
    String tag = xmlParser.getNextTag();
    // Reads tags until initEvents returns false, which happens on the closing eventsqueue tag, an
    // unknown tag or a null tag.
    while (initEvents(tag))
    {
      tag = xmlParser.getNextTag();
    }
  }

  protected void putJsEvent(JSeventDetails jsEventDetails, boolean alowWork)
  {
    // With alowWork true the events manager's end-of-work flag is cleared before the event is
    // queued; with false the flag is left as it is.
    if (alowWork)
      eventsManager.setEndOfWork(false);

    jsEventsQueue.put(jsEventDetails);
  }

  protected CommandsTable getClientCmdsTab()
  {
    return cmdsToClient;
  }

  protected CommandsTable getServerCmdsTab()
  {
    return cmdsToServer;
  }

  protected JSeventDetails getJsEvent()
  {
    // The JS events queue and the GUI commands queue both come from the events manager, so every
    // window shares them; here get is passed false, whereas getGuiCmd passes true.
    return (JSeventDetails)jsEventsQueue.get(false);
  }

  protected MGData getParentMGdata()
  {
    return parentMGData;
  }

  protected char unloadState()
  {
    return unloadState;
  }

  protected void waitForStart()
  {
    // Blocks the calling thread on sonCanStart, which startSon signals.
    sonCanStart.startWait(-1L);
  }

  protected void addTimerHandler(EventHandler handler)
  {
    timerHandlers.add(handler);
  }

  protected int addControl(Control ctrl)
  {
    controls.addControl(ctrl);

    // The returned index is the table size after adding minus one; for example, the third control
    // added gets index 2.
    return controls.getSize() - 1;
  }

  protected void addExpHandler(EventHandler handler, int parentCtrlIdx)
  {
    expHandlers.insertAfter(handler, parentCtrlIdx);
  }

  protected void setFrameName(String frName)
  {
    String frPath = clientManager.getGUIManager().getPathToFrame(frName);
    // StringTokenizer treats each of '$' and '%' as a separate delimiter and drops empty tokens,
    // so "a$%$b$%$c" gives a, b and c. If no tokens remain, framesPath keeps its previous value.
    StringTokenizer frGenerations = new StringTokenizer(frPath, "$%$");
    int count = frGenerations.countTokens();
    if (count > 0)
    {
      framesPath = new String [count];
      for (int i = 0; i < framesPath.length; i++)
        framesPath[i] = frGenerations.nextToken();
    }
  }

  protected int getControlTabSize()
  {
    if (controls == null)
      return 0;
    else
      return controls.getSize();
  }

  protected void putGuiCmd(Object[] cmd)
  {
    guiCmdsQueue.put(cmd);
  }

  private void fillHttpreq_Protocol()
  {
    String httpreq = null;
    // End of the self-closing tag, searched for from the current parse position.
    int endHttpReq = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
    if (endHttpReq == -1 || endHttpReq >= xmlParser.getXMLdata().length() )
    {
     clientManager.writeErrorToLog("in Command.FillHttpreq out of string bounds");
    }
    else
    {
      httpreq = xmlParser.getXMLsubstring(endHttpReq);
      int tagIndex = -1;
      // The current index is moved past the tag name so that the attribute text read next starts
      // after it; the httpreq name is tried before protocol.
      if ( (tagIndex = httpreq.indexOf("httpreq")) != -1)
        xmlParser.add2CurrIndex(tagIndex + ("httpreq").length());
      else if ((tagIndex = httpreq.indexOf("protocol")) != -1)
        xmlParser.add2CurrIndex(tagIndex + ("protocol").length());
      else
        clientManager.writeErrorToLog("UnKnown tag in MGData.fillHttpreq_Protocol()");
      // Tokens are taken as name and value pairs, stepping by two, so the list must hold an even
      // count or elementAt throws.
      Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(endHttpReq), "\"");
      int currToken = 0;
      while (currToken < tokens.size())
      {
        String attrName = (String)tokens.elementAt(currToken);
        String attrVal = (String)tokens.elementAt(currToken + 1);
        if (attrName.equals("val"))
        {
          eventsManager.setHttpReq(attrVal);
        }
        else if (attrName.equals("ver"))
        {
          eventsManager.setVer(XMLparser.getInt(attrVal));
          // A version mismatch throws an Error, which is not an Exception, so fillData's catch
          // does not wrap it and parsing stops there.
          if (eventsManager.getVer() != CLIENT_VER)
            throw new Error("in MGData.fillContext() versions mismatch. Client version (" + CLIENT_VER +
                 ") differs from server subversion (" + eventsManager.getVer() + ")");
        }
        else if (attrName.equals("subver"))
        {
          int subVer = XMLparser.getInt(attrVal);
          eventsManager.setSubVer(subVer);
          if (subVer != CLIENT_SUB_VER)
            throw new Error("in MGData.fillContext() subversions mismatch. Client sub version (" + CLIENT_SUB_VER +
                 ") differs from server subversion (" + eventsManager.getSubVer() + ")");
        }
        else
         clientManager.writeErrorToLog("There is no such attr. to <httpreq>/<protocol> tag, insert case to " +
                                    "MGData.FillContext for " + attrName);
        currToken = currToken + 2;
      }
      // Parsing resumes just after the "/>" of this tag.
      xmlParser.setCurrIndex(endHttpReq + ("/>").length());
    }
  }

  private boolean initInnerObjects(String tagName, boolean reload, Task task, long sessionCount)
  {
    if (tagName == null)
      return false;
    else if ( tagName.equals("xml"))
    {
      // The opening xml declaration is skipped up to the character after its '>'.
      xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) + 1);
    }
    else if (tagName.equals("dataview"))
    {
      if (!insertDataView(reload, sessionCount))
      {
        // When no task matches the dataview, the parser jumps to the "/dataview" text and then to
        // the end of that tag, so the skipped records are not read as tags.
        int slashData = xmlParser.getXMLdata().indexOf(new StringBuffer().append('/').append(tagName).toString(), xmlParser.getCurrIndex());
        xmlParser.setCurrIndex(slashData);
        xmlParser.setCurrIndex2EndOfTag();
      }
    }
    else if (tagName.equals("context"))
    {
      fillContext(reload);
      contextInited = true;
    }
    else if (tagName.equals("httpreq") || tagName.equals("protocol"))
    {
      fillHttpreq_Protocol();
      // A protocol tag is parsed the same way but does not count toward starting the server; only
      // httpreq sets the flag.
      if (tagName.equals("httpreq"))
        httpReqInited = true;
    }
    else if (tagName.equals("command"))
    {
      clientManager.writeDevToLog("goes to command");
      cmdsToClient.fillData();
    }
    else if ( tagName.equals("kbdmap"))
    {
      if (keybMapTab == null)
        keybMapTab = new KeyboardMappingTable(clientManager);
      clientManager.writeDevToLog("goes to keyBoard");
      keybMapTab.fillData();
    }
    else if (tagName.equals("colortable"))
    {
      clientManager.writeDevToLog("goes to color");
      clientManager.getColorTable().fillData();
    }
    else if ( tagName.equals("compmainprg"))
    {
      clientManager.writeDevToLog("goes to compmainprg");
      eventsManager.getCompMainPrgTab().fillData();
    }
    else if ( tagName.equals("eventsqueue"))
    {
      clientManager.writeDevToLog("goes to eventsqueue");
      fillEventsQueue();
    }
    else if ( tagName.equals("task"))
    {
      // Both task tables are created on the first task tag and kept across later ones, so repeated
      // task tags add to the same tables.
      if ( progTab == null)
        progTab = new TasksTable(clientManager);
      if (taskTab == null)
        taskTab = new TasksTable(clientManager);
      clientManager.writeDevToLog("goes to task");
      progTab.fillData(this, reload, task);
      // With COM in use, control HTML ids are resolved again after every task tag.
      if (ClientManager.useCOM)
        enumerateCtrls();
    }
    else if ( tagName.equals("env"))
    {
      clientManager.writeDevToLog("goes to environment");
      clientManager.getEnvironment().fillData();
    }
    else if ( tagName.equals("flwmtr_config"))
    {
      eventsManager.getFlowMonitorQueue().fillData();
    }
    else if ( tagName.equals(new StringBuffer().append('/').append("xml").toString()) )
    {
      xmlParser.setCurrIndex2EndOfTag();
      return false;
    }
    else
    {
     // An unknown tag is logged and also ends parsing, so any tags after it in this XML are not
     // read.
     clientManager.writeErrorToLog("There is no such tag name in MGData, add case to MGData.initInnerObjects " +
                                    "and case to while of MGData.FillData  " + tagName);
     return false;
    }
    // Checked after every tag that was handled; the server is started once, on the first tag after
    // which both httpreq and context have been seen.
    if (!clientManager.serverStarted() && httpReqInited && contextInited)
      clientManager.startServer();
    return true;
  }

  private boolean initEvents(String tagName)
  {
    if (tagName == null)
      return false;
    else if (tagName.equals("event"))
    {
      // Events from the queue are built with no task and appended to the tail of the client's
      // events manager.
      RunTimeEvent runTimeEvent = new RunTimeEvent(null, clientManager);
      runTimeEvent.fillData(null);
      runTimeEvent.setTask(null);
      clientManager.getEventsManager().addToTail(runTimeEvent);
    }
    else if (tagName.equals ("eventsqueue"))
      xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) + 1);
    else if (tagName.equals(new StringBuffer().append('/').append("eventsqueue").toString()) )
    {
      xmlParser.setCurrIndex2EndOfTag();
      return false;
    }
    else
    {
     clientManager.writeErrorToLog("There is no such tag in EventsQueue: " + tagName);
     return false;
    }
    return true;
  }

  protected Object getGuiCmd()
  {
    return guiCmdsQueue.get(true);
  }

  protected void sonFinished()
  {
    waitForSon.signal();
  }

  protected String getFrameName()
  {
    // The last path element is the frame name only when the path has more than one element; for
    // example, top, mid and leaf gives leaf, a single element gives "", and no path gives null.
    if (framesPath != null)
      return (framesPath.length > 1) ? framesPath[framesPath.length - 1]: "";
    else
      return null;
  }

  protected void copyUnframedCmds()
  {
    // Commands in the client manager's list are moved into this window's client commands, then the
    // list is emptied with setSize(0) so that a later call does not copy them again.
    Vector cmds = clientManager.getUnframedCmds();
    for (int i = 0; i < cmds.size(); i++)
      cmdsToClient.addCmd((Command)cmds.elementAt(i));
    cmds.setSize(0);
  }

  protected HandlersTable getTimerHandlers()
  {
    return timerHandlers;
  }

  protected HandlersTable getExpHandlers()
  {
    return expHandlers;
  }

  protected void startTimers()
  {
    // timersStarted keeps the timers from being started twice, since fillData calls this after
    // every parse, reloads included.
    if (timerHandlers != null && !timersStarted)
    {
      timerHandlers.startTimers();
      timersStarted = true;
    }
  }

  protected boolean isAborting()
  {
    return aborting;
  }

  private void enumerateCtrls()
  {
    int size = controls.getSize();
    // The HTML names of all controls are joined in table order and sent in one call; the ';'
    // separated result is handed, as the same tokenizer, to each control in the same order, so
    // each control reads on from where the one before it stopped.
    StringBuffer htmlNames = new StringBuffer();
    for (int i = 0; i < size; i++)
    {
      htmlNames.append(controls.getCtrl(i).getHtmlNames());
    }
    String idsStr = clientManager.getGUIManager().getCtrlIds(htmlNames.toString());
    StringTokenizer ids = new StringTokenizer(idsStr, ";");
    for (int i = 0; i < size; i++)
      controls.getCtrl(i).setHtmlId(ids);
  }

  /**
    * Writes the XML segment of the commands to be sent to the server and then
    * the XML segment of the tasks into the given buffer.
    *
    * @param str StringBuffer: reference to String buffer into which is written an xml segment.
    */
  protected void buildXML(StringBuffer str)
  {
    // Server commands are written before the tasks, and each part is skipped if its table is null.
    if (cmdsToServer != null)
      cmdsToServer.buildXML(str);
    if (taskTab != null)
      taskTab.buildXML(str);
  }

  /**
   * Parsing <context ... /> tag
   */

  private void fillContext(boolean reload)
  {
   String context = null;
   int endCtxt = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
   if ( endCtxt == -1 || endCtxt >= xmlParser.getXMLdata().length())
    clientManager.writeErrorToLog("in Command.FillContext out of string bounds");
   else
   {
     context = xmlParser.getXMLsubstring(endCtxt);
     // The current index is moved past the word "context" so that the attribute text starts after
     // the tag name.
     xmlParser.add2CurrIndex(context.indexOf("context") + ("context").length());
     Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(endCtxt), "\"");
     int currToken = 0;
     while (currToken < tokens.size())
     {
      String attrName = (String)tokens.elementAt(currToken);
      String attrVal = (String)tokens.elementAt(currToken + 1);
      if (attrName.equals("id"))
      {
       // On first load the context id is stored; on reload it must equal the stored one, otherwise
       // an Error ends parsing.
       if (!reload)
        eventsManager.setContextId(attrVal);
       else
        if (!eventsManager.getContextId().equals(attrVal))
          throw new Error("in MGData.fillContext() invalid context id: " + attrVal);
      }
      else if ( attrName.equals("counter"))
       eventsManager.setSessionCount(Long.parseLong(attrVal));
      else
       clientManager.writeErrorToLog("There is no such attr. to <context> tag, insert case to MGData.FillContext for "+ attrName);
      currToken = currToken + 2;
     }
     xmlParser.setCurrIndex(endCtxt + ("/>").length());
   }
  }

  protected KeyboardMappingTable getKbdMap()
  {
    return keybMapTab;
  }

  protected Task getNextMainProg(int currCtrlIdx)
  {
    CompMainPrgTable cmpMainPrgTab = eventsManager.getCompMainPrgTab();
    // The next control comes from the current control's position plus one; for example, with
    // search order 4 then 7 and current control 7, position 1 gives position 2, and getCtlIdx
    // returning -1 there makes this return null.
    int nextCtrlIdx = cmpMainPrgTab.getCtlIdx(cmpMainPrgTab.getIndexOf(currCtrlIdx) + 1);
    if (nextCtrlIdx == -1)
      return null;
    else
      return getMainProg(nextCtrlIdx);
  }

  protected boolean isDescendentFrameOf(String ancestorFrName)
  {
    if (framesPath == null)
      return false;
    // Only the inner path entries are checked, leaving out the first and the last (this frame);
    // for path top, a, b, self, only a and b count as ancestors.
    for (int i = 1 ; i < framesPath.length - 1 ; i++)
    {
      if (framesPath[i].equals(ancestorFrName))
        return true;
    }
    return false;
  }

  protected boolean F1pressed()
  {
    return F1pressed;
  }

  protected Task getFirstTask()
  {
    Task task = null;
    // Returns the first task in table order that is not a main program; taskTab must already
    // exist.
    for (int i = 0; i < taskTab.getSize(); i++)
    {
      task = taskTab.getTask(i);
      if ( !task.isMainProg())
          return task;
    }
    clientManager.writeErrorToLog("in MGData.getFirstTask() missing runnable task");
    return null;
  }

  /**
   *  MGData constructors
   */

  protected MGData(Runnable appData, int mgdId, Task brotherTask,  boolean isMdl )
  {
    // appData must be a ClientManager, otherwise the cast throws ClassCastException.
    clientManager = (ClientManager)appData;
    xmlParser = clientManager.getXMLParser();
    eventsManager = clientManager.getEventsManager();
    controls = new ControlTable(clientManager);
    cmdsToServer = new CommandsTable(clientManager);  /* commands to server */
    cmdsToClient = new CommandsTable(clientManager);  /* commands to client */
    timerHandlers = new HandlersTable(clientManager);
    expHandlers = new HandlersTable(clientManager);
    id = mgdId;
    jsEventsQueue = eventsManager.getJSEventsQueue();
    guiCmdsQueue = eventsManager.getGuiCmdsQueue();
    // The compmainprg table is created once, by the first MGData built, and then shared through
    // the events manager.
    if (eventsManager.getCompMainPrgTab() == null)
    {
      CompMainPrgTable cmpTab = new CompMainPrgTable(clientManager);
      eventsManager.setCompMainPrgTab(cmpTab);
    }
    isModal = isMdl;
    // The parent is the window of the given task; a null task makes this a main window.
    if (brotherTask != null)
	parentMGData = brotherTask.getMGData();

    // Here isMainWindow being false means parentMGData is set, so reading its thread and events
    // cannot hit null.
    if ( !isModal && !isMainWindow())
    {
      // a non-modal child shares the parent's thread and wait events
      workerThread = parentMGData.workerThread;
      waitForSon = parentMGData.waitForSon;
      sonCanStart = parentMGData.sonCanStart;
    }
    else
    {
      // Modal and main windows get their own thread, named MG_THREAD followed by the id, and their
      // own wait events.
      workerThread = new Thread(appData, MG_THREAD + id);
      waitForSon = new WaitEvent();
      sonCanStart = new WaitEvent();
    }
  }

  protected String getHttpReq()
  {
    return eventsManager.getHttpReq();
  }

  protected void setUnloadState(char val)
  {
    MGDataTable mgTab = clientManager.getMgDataTab();
    GUIManager guiManager = clientManager.getGUIManager();
    // The state changes only from NONE, or to INPROCESS at any time. Each change clears this
    // window's JS queue and then recurses into every window whose parent is this one, so a whole
    // subtree takes the new state.
    if ( unloadState == UNLOAD_STATE_NONE || val == UNLOAD_STATE_INPROCESS )
    {
      unloadState = val;

      guiManager.clearJSqueue(this.getId());

      for (int i=0; i < mgTab.getSize(); i++)
      {
        MGData mgd = mgTab.getMGData(i);
        if (mgd != null && mgd.parentMGData == this)
          mgd.setUnloadState(val);
      }
    }
  }

  protected void startSon()
  {
    sonCanStart.signal();
  }

  protected Task getMainProg(int ctrlIdx)
  {
    // A main program is a task in progTab that has the given control index and reports isMainProg;
    // progTab must already exist.
    for (int i = 0; i < progTab.getSize(); i++)
    {
      Task mainProg = progTab.getTask(i);
      if (mainProg.getCtlIdx() == ctrlIdx && mainProg.isMainProg())
        return mainProg;
    }
    return null;
  }

  /**
   * Inserts the record table into the task named by the taskid attribute of the
   * current <dataview> tag. Returns false if no such task was found.
   */

  private boolean insertDataView(boolean reload, long sessionCount)
  {
    Task viewedTask = null;
    String recId = null;
    int endNdx = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
    // Attributes are read between the word "dataview" and the next '>'. The taskid is looked up
    // first in this window and then in the whole MGData table, and the scan stops at the first
    // taskid.
    int startTaskID = xmlParser.getXMLdata().indexOf("dataview", xmlParser.getCurrIndex()) + ("dataview").length();
    String substr = xmlParser.getXMLdata().substring(startTaskID, endNdx);
    Vector tokens = XMLparser.getTokens(substr, "\"");
    int currToken = 0;
    while (currToken < tokens.size())
    {
      String attrName = (String)tokens.elementAt(currToken);
      if (attrName.equals("taskid"))
      {
        recId = (String)tokens.elementAt(currToken + 1);
        viewedTask = getTask(recId);
        if (viewedTask == null)
          viewedTask = clientManager.getMgDataTab().getTaskByID(recId);
        break;
      }
      currToken = currToken + 2;  //each pair value/name take two locations in vector
    }
    if (viewedTask != null)
    {
     viewedTask.insertRecordTable(reload, sessionCount);
     return true;
    }
    else
      return false;
  }

  protected void abort()
  {
    // Only sets the flag; this object does not read it itself.
    aborting = true;
  }


  protected void fillData(boolean reload, Task parentTask)
  {
    // The session count is read once before parsing, so every dataview in this parse gets the same
    // value even if a context counter attribute changes it partway.
    long sessionCount = eventsManager.getSessionCount();
    try
    {

      String tagName = xmlParser.getNextTag();
      while (initInnerObjects(tagName, reload, parentTask, sessionCount))
      {
        tagName = xmlParser.getNextTag();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new Error("in the parsing process");
    }
    clientManager.writeDevToLog("MGData.FillData(): THE END of the parsing " + xmlParser.getCurrIndex() + " characters");
    startTimers();
  }

  protected  boolean isMainWindow()
  {
    if (parentMGData != null)
      return false;
    else
      return true;
  }

  protected void setSessionCount(long value)
  {
    eventsManager.setSessionCount(value);
  }

  protected MGData getValidAncestor()
  {
    MGData mgData = this;
    // Walks up the parent chain, skipping windows whose unload state is not NONE, and returns the
    // first one in NONE or null when the chain ends.
    MGData parent = mgData.parentMGData;
    if ( parent != null)
      if (parent.unloadState() == UNLOAD_STATE_NONE)
        return parent;
      else
        return parent.getValidAncestor();
    else
      return null;
  }

  protected ColorTable getColorTable()
  {
    return clientManager.getColorTable();
  }

  protected void waitForSon()
  {
    // a signal received by an outer wait is passed on until the innermost wait gets it
    int old = ++waitForSonId;
    while (true)
    {
      waitForSon.startWait(-1L);
      if ( old == waitForSonId )
        break;
      else
      {
        waitForSon.signal();
        try
        {
          // The short sleep gives another waiter the chance to take the re-sent signal before this
          // thread waits again; an interruption is ignored and the loop goes on.
          Thread.sleep(5);
        }
        catch(InterruptedException e)
        {
        }
      }
    }
    --waitForSonId;
  }
}
