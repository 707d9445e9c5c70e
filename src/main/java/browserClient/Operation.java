/*
 * Represents one operation of an event handler, built from XML and run on demand. fillData records
 * the owning task and handler, then reads tags from the shared parser: an event tag fills a
 * template run time event, the oper tag's attributes set type, field, expressions and flags, and
 * the closing tag ends parsing. When a server id is given, a server command is prepared so server
 * and call operations can queue it later. execute checks the condition, logs the choice to the
 * flow monitor and dispatches on type; fillData must have run first because execution relies on
 * the task and handler it sets.
 */
package browserClient;

import java.awt.event.KeyEvent;
import java.util.Vector;

//========================================
public class Operation implements ConstInterface, InternalInterface, FlowMonitorInterface
{
  private final static char FORCE_EXIT_NONE      = 'N';
  private final static char FORCE_EXIT_CONTROL   = 'C';
  private final static char FORCE_EXIT_RECORD    = 'R';

  private int                   type;
  private char                  subtype;
  private Field                 field         = null;
  private String                text          = null;
  private char                  display       = 'S';    // S-status, otherwise message box
  private char                  mode;                   // E-edit
  private boolean               incremental;            // Incremental/Absolute update
  private boolean               undo          = true;
  /**
   * Stays -1 unless a serverid attribute is read; only a value above -1 causes a server command to
   * be prepared.
   */
  private int                   serverId      = -1;
  private Expression            exp;
  /**
   * The condition defaults to true, so an operation without a cnd attribute always passes; wait
   * defaults to false, so a raised event is queued unless a wait attribute says otherwise.
   */
  private YesNoExp              condExp       = new YesNoExp(true);
  private OperationTable        operationTab  = null;
  private ArgumentsList         argList;
  private YesNoExp              waitExp       = new YesNoExp(false);
  private RunTimeEvent          rtEvt         = null;
  private Task                  task          = null;
  private EventHandler          evtHandler    = null;
  private CommandsTable         cmds          = null;
  private Command               cmd           = null;
  private String                frame         = null;
  private Expression            frameExp      = null;
  private final ClientManager   clientManager;
  private final EventsManager   eventsManager;
  private final GUIManager      guiManager;
  private final XMLparser       xmlParser;
  private final FlowMonitorQueue  flowMonitor;

  //---------------------------------------//
  protected int getServerId()
  {
    return this.serverId;
  }
  //---------------------------------------//
  private void initElements (Vector tokens, Task task)
  {
    String name;
    String value;

    // Tokens come as name and value pairs, so the loop steps by two and expects an even count.
    for (int i = 0; i < tokens.size(); i+=2) {

     name  = (String) tokens.elementAt(i);
     value = (String) tokens.elementAt(i+1);

     // Attributes are handled in their order of arrival, so the subtype test below sees the type
     // only if the type attribute came earlier; a block with subtype E then becomes an else
     // operation.
     if      (name.equals("type"))          type        = XMLparser.getInt(value);
     else if (name.equals("fld"))           initField(value);
     else if (name.equals("exp"))           exp         = task.getExpById(XMLparser.getInt(value));
     else if (name.equals("frameexp"))      frameExp    = task.getExpById(XMLparser.getInt(value));
     else if (name.equals("text"))          text        = xmlParser.ChangeSpecial(value);
     else if (name.equals("frame"))         frame       = xmlParser.ChangeSpecial(value);
     else if (name.equals("mode"))          mode        = value.charAt(0);
     else if (name.equals("subtype") )
     {
      subtype = value.charAt(0);
      if (type == MG_OPER_BLOCK && subtype == 'E')
         type = MG_OPER_ELSE; //choose local else operation
     }
     else if (name.equals("how"))           incremental = value.equals("I");
     else if (name.equals("undo"))
     {
      // Only N and Y are accepted; any other value leaves undo unchanged and is logged.
      if (value.charAt(0) == 'N')
       undo = false;
      else if (value.charAt(0) == 'Y')
       undo = true;
      else    clientManager.writeErrorToLog("in Operation.initElements(): No such value to the MG_ATTR_UNDO for "+value);
     }
     else if (name.equals("display"))       display    = value.charAt(0);
     else if (name.equals("wait"))          waitExp.setVal(task, value);
     else if (name.equals("cnd"))           condExp.setVal(task, value);
     else if (name.equals("arglist"))
     {
      argList = new ArgumentsList(clientManager);
      argList.fillList(value, this.task);
     }
     else if (name.equals("serverid"))      serverId = XMLparser.getInt(value);
     else
       clientManager.writeErrorToLog("There is no such tag in Operation class. Insert case to Operation.initElements for "+name);
    }
    // This runs after all attributes are read, so type and frame are final here; the last argument
    // is true only for a call whose frame is not _top. The handler set by fillData supplies the
    // command's handler id.
    if (serverId > -1)
    {
     cmds = this.task.getMGData().getServerCmdsTab();
     cmd = Command.createExecOperCommand(this.task.getTaskId(), evtHandler.getId()+"",
                                        serverId, Integer.MIN_VALUE, null, clientManager,
                                        this.task.getTaskId(), (type == MG_OPER_CALL) &&
                                        ((frame == null) || !(frame.equals("_top"))));
    }
  }
  //---------------------------------------
  protected boolean execute(Control forceExitCtrl, boolean runAtClient)
  {
    RunTimeEvent rtEvt = null;
    Task surroundingTask = null;
    String varName;
    rtEvt = eventsManager.getLastRtEvent();
    if (rtEvt != null)
        surroundingTask = rtEvt.getMainPrgCreator();

    // At the client the condition is evaluated only for block and else operations or when it is a
    // client expression; otherwise it is evaluated for everything except a server operation whose
    // condition is a server expression.
    if (((runAtClient == true) && ((type == MG_OPER_BLOCK) || (type == MG_OPER_ELSE) || (condExp.isClientExp()))) ||
        ((runAtClient == false) && ((type != MG_OPER_SERVER) || (condExp.isServerExp() == false))))
    {
      // A false condition is recorded as not selected and the operation reports false without
      // running.
      if (getCondVal() == false)
      {
        varName = (field == null)? "" : field.getVarName();
        flowMonitor.addFlowOperationSelect(type, task.getFlowMode(), task.getDirection(), varName, false);
        return false;
      }
    }

    varName = (field == null)? "" : field.getVarName();
    flowMonitor.addFlowOperationSelect(type, task.getFlowMode(), task.getDirection(), varName, true);

    // Block, else and verify return their own result; every other type, including an unknown one,
    // which is only logged, reports true.
    switch (type)
    {
      case MG_OPER_BLOCK: // block
      {
        return operBlock();
      }

      case MG_OPER_ELSE: // else
      {
        return operElse();
      }

      case MG_OPER_SERVER: // server
      {
        operServer(surroundingTask,false);
        break;
      }

      case MG_OPER_UPDATE: // update
      {
        operUpdate();
        break;
      }

      case MG_OPER_EVALUATE: // evaluate
      {
        operEvaluate();
        break;
      }

      case MG_OPER_VERIFY: // verify
      {
        return operVerify(forceExitCtrl);
      }

      case MG_OPER_RAISE_EVENT: // raise event
      {
        operRaiseEvent(surroundingTask);
        break;
      }

      case MG_OPER_CALL: // call
      {
        operCall(surroundingTask);
        break;
      }

      default:
      {
        clientManager.writeErrorToLog("There is no such type of operation "+type);
      }
    }
    return true;
  }
  //---------------------------------------
  protected boolean execute(int currWindow, Control forceExitCtrl,  boolean runAtClient)
  {
    // Only verify needs the caller's current window set before running, since it writes to the
    // status line or a message box.
    if (type == MG_OPER_VERIFY)
        clientManager.setCurrWindow(currWindow);
    return execute(forceExitCtrl, runAtClient);
  }
  //---------------------------------------
  private void operEvaluate()
  {
    // The expression is evaluated as a logical value; a null result is stored as a null field
    // value, and the store also starts recomputation.
    String val = exp.evaluate(DATA_TYPE_LOGICAL, 0);
    if (field != null)
    {
      int fldPageLoc = (field.getTask() != task) ? 0 : 1;
      field.setValueAndStartRcmp (val, (val == null), true, true);
    }
  }
  //---------------------------------------
  private void operRaiseEvent (Task prog)
  {
    // The parsed event is a template, so each raise works on a fresh copy of it and clears the
    // creator first.
    RunTimeEvent rte = rtEvt.replicate();
    boolean wait = waitExp.getVal();
    rte.setImmediate (wait);
    rte.setMainPrgCreator(null);

    // With wait the copy is handled at once with the last parked control and the same argument
    // list, and only an event of a main program records the calling program as its creator.
    if (wait)
    {
      rte.setCtrl (task.getLastParkedCtrl());
      rte.setArgList (argList);

      if(rte.getTask().isMainProg())
        rte.setMainPrgCreator(prog);
      eventsManager.handleEvent (rte);
    }
    else
    {
      // Without wait the copy gets its own argument list and no task, and is queued at the tail of
      // the event queue.
      rte.setArgList (new ArgumentsList (argList, clientManager));
      rte.setTask(null);
      eventsManager.addToTail(rte);
    }
  }
  //---------------------------------------
  protected Operation(ClientManager clientManager)
  {
    super();
    this.clientManager = clientManager;
    eventsManager = this.clientManager.getEventsManager();
    xmlParser     = this.clientManager.getXMLParser();
    guiManager    = this.clientManager.getGUIManager();
    flowMonitor   = eventsManager.getFlowMonitorQueue();
  }
  //---------------------------------------
  private boolean operVerify (Control ctrlInput)
  {
    // The result is true only when mode is E; the message comes from the expression evaluated as
    // alpha of up to 255 characters, or from the text, with trailing blanks trimmed and null read
    // as empty.
    boolean ret = (mode == 'E');
    String msg = (exp == null)? text : exp.evaluate(DATA_TYPE_ALPHA, 255);
    msg = (msg == null)? "" : XMLparser.rtrim(msg);

    if (display == 'S')
    {
      if ((exp != null) || (msg.equals("") == false))
      {
        flowMonitor.addFlowVerifyInfo(msg);
        guiManager.writeToStatus(msg);
      }
      // In status mode the beep sounds even when there is no message to show.
      guiManager.beep();
    }
    else //msg box
    {
      if ((exp != null) || (msg.equals("") == false))
      {
        guiManager.writeToMessageBox(msg);
      }

      Control nextCtrl = clientManager.getNextParkedCtrl();
      // The pending event is cleared only when neither the input control nor the next parked
      // control is a radio button or checkbox.
      if (((ctrlInput == null) ||
          (ctrlInput.getType() != CTRL_TYPE_RADIO && ctrlInput.getType() != CTRL_TYPE_CHECKBOX)) &&
         ((nextCtrl == null) ||
          (nextCtrl.getType() != CTRL_TYPE_RADIO && nextCtrl.getType() != CTRL_TYPE_CHECKBOX)))
      {
       Event evt = eventsManager.getLastRtEvent();
       if (evt.getType() == EVENT_TYPE_USER)
          evt = evt.getUserEvent();

       if (evt.getType() == EVENT_TYPE_SYSTEM)
       {
        // For a system keyboard event, keys F1 to F12 keep the pending event; any other system
        // key, and any non-system event, clears it.
        int kbdItemKey = evt.getKbdItm().getKeyCode();
        // function keys keep the current event
        if ((kbdItemKey < KeyEvent.VK_F1) || (kbdItemKey > KeyEvent.VK_F12))
         guiManager.setMagicEvent(null);
       }
       else
        guiManager.setMagicEvent(null);
      }
    }
    return ret;
  }
  //---------------------------------------
  private void initField(String sFld) {
    int mgdIdx = -1, fldIdx = -1;
    // The value holds two numbers separated by comma or space, for example 2,5 which looks up
    // field 5 of entry 2; any other count of tokens is only logged.
    Vector vFld = XMLparser.getTokens(sFld,", ");

    if (vFld.size() == 2) {
     mgdIdx  = Integer.parseInt((String)vFld.elementAt(0));
     fldIdx  = Integer.parseInt((String)vFld.elementAt(1));
     field   = task.getField(mgdIdx, fldIdx, true);
    }
    else clientManager.writeErrorToLog("in Operation.initField(): unknown field: "+sFld);
  }
  //---------------------------------------
  private void operCall(Task prog)
  {
      if (frameExp != null)
      {
          // A frame expression overrides the frame attribute on each call, so the command is
          // rebuilt to match the newly evaluated frame.
          frame = frameExp.evaluate(DATA_TYPE_ALPHA, 255).trim();
          cmd = Command.createExecOperCommand(this.task.getTaskId(), evtHandler.getId()+"",
                            serverId, Integer.MIN_VALUE, null, clientManager,
                            this.task.getTaskId(), (type == MG_OPER_CALL) &&
                            !(frame.equals("_top")));
      }
      // No frame, __new or _top means there is no existing window to reuse; otherwise the frame is
      // looked up by name, giving -1 when absent.
      int wndIdx = ((frame == null) || (frame.equals("__new")) ||
                    (frame.equals("_top")))? -1 : clientManager.getMgDataTab().locateFrame (frame);
      if (wndIdx > -1)
      {
        MGData mgd = clientManager.getMgDataTab().getMGData(wndIdx);

        // Descendant windows of the target are aborted first; if that fails the call is dropped.
        if (!eventsManager.abortDescendentMgds(mgd, null))
          return;

        // A window already aborting is not reused and the call falls through to opening a new one.
        if (mgd.isAborting() == false)
        {
            if (task.isDescendentOf (mgd.getFirstTask()))
                throw new Error ("in Operation.execute() a child task cannot overlay its parent (frame name = '" + frame + "')");
          if (task.isMainProg())
            cmd.setMainPrgCreator(prog);
          else
            cmd.setMainPrgCreator(null);
          // The target window's first task is ended with the prepared command and frame, so the
          // called program runs in that window instead of a new one.
          mgd.getFirstTask().endTask(true, false, task, cmd, frame);
            return;
        }
      }
      // A new window is opened unless the frame is _top, in which case the server is called
      // directly.
      operServer(prog, (frame == null || !frame.equals("_top")));
  }
  //---------------------------------------
  private void operServer(Task prog, boolean createWindow)
  {
    // Only a main program records the calling program as the creator of the command; otherwise it
    // is cleared.
    if (task.isMainProg())
      cmd.setMainPrgCreator(prog);
    else
      cmd.setMainPrgCreator(null);
    // The command is queued before either the window opens or the server is called, so both paths
    // send it.
    cmds.addCmd(cmd);
    if (createWindow)
     guiManager.openWin(task, frame, null, null);
    else
     clientManager.getServer().callAppServer(false);
  }
  //---------------------------------------
  private void fillAttributes (OperationTable table, Task task)
  {
    String sTagSub;
    // Attributes are read from the current position up to the next >; if none is found the tag is
    // logged and left unread.
    int endTag = xmlParser.getXMLdata().indexOf (">", xmlParser.getCurrIndex());
    if ((endTag == -1) || (endTag >= xmlParser.getXMLdata().length()))
      clientManager.writeErrorToLog ("in Command.FillData() out of string bounds");
    else {
     sTagSub = xmlParser.getXMLsubstring(endTag);
     // Skips the parser past the oper tag name so only the attribute text remains, then moves to
     // just after the > once the attributes are applied.
     xmlParser.add2CurrIndex (sTagSub.indexOf("oper") + "oper".length());
     initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(endTag), "\""), task);
     operationTab = operationTab;
     xmlParser.setCurrIndex (endTag + (">").length());
    }
  }
  //---------------------------------------
  protected int getType(){
    return type;
  }
  //---------------------------------------
  protected void fillData (OperationTable table, Task task, EventHandler evtHandler) {
    // Task and handler must be set before parsing, because attribute handling reads the task and
    // the server command needs the handler id.
    this.task = task;
    this.evtHandler = evtHandler;
    String tag;
    boolean go = true;

    while(go) {
     tag = xmlParser.getNextTag();
     go = initInnerObjects(tag, table, task);
    }
  }
  //---------------------------------------
  private boolean operBlock()
  {
    return true;
  }
  //---------------------------------------
  private boolean operElse()
  {
    return true;
  }
  //---------------------------------------
  private boolean initInnerObjects(String tag, OperationTable table, Task task)
  {
    // Parsing stops at the end of input, at the closing oper tag or at any unknown tag, which is
    // also logged.
    if (tag == null) return false;
    if (tag.equals("event"))
    {
     rtEvt = new RunTimeEvent(task);
     rtEvt.fillData(task);
    }
    else if (tag.equals("oper"))
    {
      fillAttributes(table, task);
    }
    else if (tag.equals("/"+"oper"))
    {
      xmlParser.setCurrIndex2EndOfTag();
      return false;
    }
    else
    {
      clientManager.writeErrorToLog("There is no such tag in Operation. Insert else if to Operation.initInnerObjects for "+tag);
      return false;
    }
    return true;
  }
  //---------------------------------------
  private void operUpdate ()
  {
    String val;

    // Incremental update computes current value minus the value from old data plus the new value:
    // with the field at 10, the old evaluation 3 and the new one 5, the result is 12. Create mode
    // skips the subtraction, giving 15, and delete mode skips the addition, giving 7.
    flowMonitor.addFlowOperationUpdate(FLWMTR_START);

    char type = field.getType();
    if (incremental)
    {
      String fldVal = field.getValue(true);
      NUM_TYPE num = (fldVal != null) ? new NUM_TYPE(fldVal, clientManager) : null;
      if (task.getMode() != TASK_MODE_CREATE)
      {
        task.setEvalOldValues(true);
        // Old values are evaluated with the task's old-value switch on and then switched off; a
        // field that is null contributes its default value instead.
        String old = !field.isNull() ? exp.evaluate(type, field.getSize()) : field.getMagicDefaultValue();
        task.setEvalOldValues(false);
        num = NUM_TYPE.sub(num, new NUM_TYPE(old, clientManager));
      }
      if (task.getMode() != TASK_MODE_DELETE)
      {
        val = exp.evaluate(type, field.getSize());
        // A null new value makes the whole result null, so the field's default value is stored.
        if (val == null)
        {
          num = null;
          val = null;
        }
        else
          num = NUM_TYPE.add (num, new NUM_TYPE(val, clientManager));
      }
      val = (num != null) ? num.toXMLrecord() : field.getMagicDefaultValue();
    }
    else val = exp.evaluate(type, field.getSize());

    int fldPageLoc = (field.getTask() != task) ? 0 : 1;
    // The change goes to the server when the field belongs to another task or undo is disabled.
    boolean updateOnServer = ((fldPageLoc == 0) || !undo);
    field.setValueAndStartRcmp (val, (val == null), true, updateOnServer);
    if (!undo)
        field.setUpdated();

    Control fldCtrl = field.getCtrl();
    Control evtHandlerCtrl = evtHandler.getCtrl();
    Event evt = evtHandler.getEvent();
    int intCode = (evt.getType() == EVENT_TYPE_INTERNAL)? evt.getInternalCode() : Integer.MIN_VALUE;
    // The display is refreshed unless the handler belongs to this field's own text control, which
    // keeps text being edited from being overwritten; control prefix and suffix events always
    // refresh.
    if ((evtHandlerCtrl == null) || (evtHandlerCtrl != fldCtrl) ||
        ((evtHandlerCtrl == fldCtrl) && (fldCtrl.getType() != CTRL_TYPE_TEXT)) ||
        (intCode == MG_ACT_CTRL_PREFIX) || (intCode == MG_ACT_CTRL_SUFFIX))
    {
        field.updateDisplay();
    }

    flowMonitor.addFlowOperationUpdate(FLWMTR_END);
  }
  //---------------------------------------
  private boolean getCondVal()
  {
    return condExp.getVal();
  }
  //---------------------------------------


}
