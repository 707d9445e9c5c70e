/*
 * Builds one event handler from the XML stream and runs it when a matching runtime event arrives.
 * fillData reads the tags in order: the "handler" tag's attributes go through initInnerElements
 * into initElements, "oper" tags fill operationTab, and the first "event" tag becomes the
 * handler's event. isSpecificHandlerOf, isNonSpecificHandlerOf and isGlobalHandlerOf decide
 * whether the handler applies to a given event, and they read event and task, which only fillData
 * sets. execute copies event parameters or arguments into the handler's range of data view fields
 * and runs the operations with IF/ELSE/ENDIF nesting. It then copies field values back to field
 * arguments, records start and end in the flow monitor, and restores the task's break level on
 * every exit.
 */
package browserClient;

import java.util.Vector;

public class EventHandler implements ConstInterface, InternalInterface, FlowMonitorInterface {

    /**
     * Result of execute: enabled is false only when enabledExp evaluates false, and propagate is
     * either fixed by an early return or read from propagateExp.
     */
    public class RetVals {
        public final boolean propagate, enabled;

        public RetVals(boolean propagate, boolean enabled) {
            this.propagate = propagate;
            this.enabled = enabled;
        }
    }
    /**
     * Set from the "handledby" attribute, true when its value is "C" in any case; when false,
     * execute returns (false, true) without running any operation.
     */
    private boolean handledByClient;
    private char level;
    private Control ctrl = null;
    /**
     * Both expressions default to true until the "enabled" and "propagate" attributes set them.
     */
    private YesNoExp enabledExp = new YesNoExp(true);
    private int id;
    private char scope;
    private YesNoExp propagateExp = new YesNoExp(true);
    private OperationTable operationTab = null;
    private Event event = null;
    private Task task = null;
    /**
     * Stays -1 until fillData binds a task; execute compares it with the current window before
     * each operation.
     */
    private int taskWinNum = -1;
    private CommandsTable cmds = null;
    private boolean dataEvtPrevVal = false;
    /**
     * Indexed by IF nesting depth: the slot for a depth holds EXECUTED once some branch of the IF
     * open at that depth has run.
     */
    private Vector depthExecFlags = new Vector();
    private boolean hasParameters;
    /* local variables interval */
    private int dvLen, dvPos;
    private final ClientManager clientManager;
    private final EventsManager eventsManager;
    private final GUIManager guiManager;
    private final XMLparser xmlParser;
    private final FlowMonitorQueue flowMonitor;
    /**
     * ELSE handling compares slots with == against EXECUTED, so only these two instances may be
     * stored in depthExecFlags.
     */
    private static final Boolean EXECUTED = new Boolean(true);
    private static final Boolean NOTEXECUTED = new Boolean(false);
    private static final char SCOPE_TASK = 'T';
    private static final char SCOPE_SUBTASK = 'S';
    private static final char SCOPE_GLOBAL = 'G';

    protected int getId() {
        return id;
    }

    protected Control getCtrl() {
        return ctrl;
    }

    /**
     * Tokens alternate between attribute name and value and are read two at a time; an unknown
     * name is logged and its value skipped.
     */
    private void initElements(Vector tokens, Task task) {
        String val, tag;

        for (int i = 0; i < tokens.size(); i += 2) {
            tag = (String) tokens.elementAt(i);
            val = (String) tokens.elementAt(i + 1);
            if (tag.equals("handledby")) {
                handledByClient = val.equalsIgnoreCase("C");
            } else if (tag.equals("id")) {
                id = XMLparser.getInt(val);
            } else if (tag.equals("level")) {
                level = val.charAt(0);
            } else if (tag.equals("object")) {
                // Looked up by name in the task's MGData; a non-null control makes this a
                // control-specific handler, which the non-specific matcher rejects.
                ctrl = task.getMGData().getControl(val);
            } else if (tag.equals("scope")) {
                scope = val.charAt(0);
            } else if (tag.equals("propagate")) {
                propagateExp.setVal(task, val);
            } else if (tag.equals("enabled")) {
                enabledExp.setVal(task, val);
            } else if (tag.equals("dvpos")) {
                // A value without a comma leaves dvLen and dvPos at zero, so no local variables
                // are copied or reset.
                int commaPos = val.indexOf(",");
                if (commaPos > -1) {
                    dvLen = XMLparser.getInt(val.substring(0, commaPos));
                    dvPos = XMLparser.getInt(val.substring(commaPos + 1));
                }
            } else {
                clientManager.writeErrorToLog("There is no such tag in EventHandler class. Insert case to EventHandler.initElements for " + tag);
            }
        }
    }

    /**
     * Matches only handlers without a control; a task-scoped handler sees another task's event
     * only if that event is a timer.
     */
    protected boolean isNonSpecificHandlerOf(RunTimeEvent event) {
        if (ctrl != null) {
            return false;
        }
        if (scope == SCOPE_TASK && task != event.getTask()) {
            if (event.getType() != EVENT_TYPE_TIMER) {
                return false;
            }
        }
        return this.event.equals(event);
    }

    protected boolean isGlobalHandlerOf(RunTimeEvent event) {
        if (scope != SCOPE_GLOBAL) {
            return false;
        }
        return this.event.equals(event);
    }

    protected Task getTask() {
        return task;
    }

    /**
     * Saves the task's break level first and restores it in the outer finally, so every return,
     * including the early ones, leaves it unchanged.
     */
    protected RetVals execute(RunTimeEvent event) {
        Control ctrl = null;
        Task pntrTsk;
        int currWnd, counter = 0;
        boolean skipIOFlowEvt = false;
        MGData mgData = task.getMGData();
        String brkLevel = task.getBrkLevel();
        int brkLevelIndex = task.getBrkLevelIndex();
        ArgumentsList args;
        int operType;
        int nextOperIdx = -1;
        boolean nextOperIdxSet = false;
        boolean propagate = false;

        // For expression handlers, and user events wrapping an expression or timer, the break
        // level comes from the handler's own event; of those cases, only the user timer case
        // passes the runtime event's arguments.
        if (event == null || this.event.getType() == EVENT_TYPE_EXPRESSION || (this.event.getType() == EVENT_TYPE_USER && (this.event.getUserEvent().getType() == EVENT_TYPE_EXPRESSION || this.event.getUserEvent().getType() == EVENT_TYPE_TIMER))) {
            this.task.setBrkLevel(this.event.getBrkLevel(), id);
            if (this.event.getType() == EVENT_TYPE_USER && this.event.getUserEvent().getType() == EVENT_TYPE_TIMER) {
                args = event.getArgList();
            } else {
                args = null;
            }
        } else {
            this.task.setBrkLevel(event.getBrkLevel(), id);
            args = event.getArgList();
        }
        try {
            // A disabled handler runs nothing and returns propagate true with enabled false, the
            // only path that reports enabled false.
            if (!isEnabled()) {
                return new RetVals(true, false);
            }
            // A task-scoped timer or expression handler runs only while the last focused control
            // belongs to its task; otherwise the event is passed on.
            if (scope == SCOPE_TASK && (event.getType() == EVENT_TYPE_TIMER || event.getType() == EVENT_TYPE_EXPRESSION)) {
                pntrTsk = clientManager.getLastFocusedControl().getTask();
                if (task != pntrTsk) {
                    return new RetVals(true, true);
                }
            }
            if (!handledByClient) {
                return new RetVals(false, true);
            }

            // Non-user events also need the handler's event data condition to hold.
            if (event.getType() != EVENT_TYPE_USER && !this.event.dataEventIsTrue()) {
                return new RetVals(false, true);
            }

            // check for I/O event and logging
            if (event.getType() == EVENT_TYPE_INTERNAL && event.getInternalCode() == MG_ACT_TASK_SUFFIX) {
                skipIOFlowEvt = true;
            }
            // Record prefix writes no start record, and the early return after the loop also skips
            // its end record, so start and end records stay paired.
            if (event.getType() != EVENT_TYPE_INTERNAL || event.getInternalCode() != MG_ACT_REC_PREFIX) {
                if (event.getType() == EVENT_TYPE_INTERNAL) {
                    switch (event.getInternalCode()) {
                        case MG_ACT_TASK_SUFFIX:
                            flowMonitor.addTaskFlowRec(MG_ACT_TASK_SUFFIX, FLWMTR_START);
                            break;
                        case MG_ACT_REC_SUFFIX:
                            flowMonitor.addTaskFlowRec(MG_ACT_REC_SUFFIX, FLWMTR_START);
                            break;
                        case MG_ACT_CTRL_PREFIX:
                            flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_PREFIX, event.getCtrl().getControlName(), FLWMTR_START);
                            break;
                        case MG_ACT_CTRL_SUFFIX:
                            flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_SUFFIX, event.getCtrl().getControlName(), FLWMTR_START);
                            break;
                        case MG_ACT_CTRL_VERIFICATION:
                            flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_VERIFICATION, event.getCtrl().getControlName(), FLWMTR_START);
                            break;
                        default:
                            flowMonitor.addTaskFlowHandler(this.event.getBrkLevel(true), FLWMTR_START);
                    }
                } else {
                    flowMonitor.addTaskFlowHandler(this.event.getBrkLevel(true), FLWMTR_START);
                }
            }

            try {
                if (event != null) {
                    ctrl = event.getCtrl();
                    if (ctrl != null) {
                        // The returned name is discarded.
                        ctrl.getName();
                    }
                }
                // F1 with propagate true and no help URL for the control switches to the built-in
                // help display.
                if (event != null && event.getType() == EVENT_TYPE_SYSTEM && event.getKbdItm().getKeyCode() == KEY_F1 && // f1 pressed
                        propagateExp.getVal() && (eventsManager.getHelpUrl(ctrl) == null)) {
                    guiManager.setDisplayMagicHelp("EXPLORER_HELP");
                }
                currWnd = guiManager.getCurrWnd();
                boolean setActWndNeeded = false;
                // A timer handler fired for another window makes that window current; it is
                // switched back after the loop if its MGData still exists and is not aborting.
                if (this.event.getType() == EVENT_TYPE_TIMER && currWnd != event.getWindow()) {
                    guiManager.setCurrWnd(event.getWindow());
                    setActWndNeeded = true;
                }
                // Cleared on each run so IF depth state from an earlier execution cannot leak in.
                depthExecFlags.removeAllElements(); // nested IF support
                // Parameters carried by the event take precedence over the argument list.
                if (event.getParamNum() > 0) {
                    resetLocalVariables(event);
                } else {
                    resetLocalVariables(args);
                }
                for (int e = 0; e < operationTab.getSize() && !eventsManager.stopExecution() && !mgData.isAborting(); e++) {
                    Operation op = operationTab.getOperation(e);
                    // After an operation sets a jump target, operations with a server id below it
                    // are skipped; for target 7, ids 3 and 5 are skipped and id 7 runs.
                    if (nextOperIdxSet && op.getServerId() < nextOperIdx) {
                        continue;
                    }
                    operType = op.getType();
                    if (!skipIOFlowEvt) {
                        this.task.evalEndCond("I");
                    }
                    // The current window is forced to the task's window before each operation, and
                    // any difference marks it for restoring afterward.
                    if (taskWinNum != currWnd) {
                        setActWndNeeded = true;
                    }
                    clientManager.setCurrWindow(taskWinNum);
                    switch (operType) {
                        case MG_OPER_VERIFY:
                            // A verify operation returning true stops the whole event chain
                            // through the events manager and returns without propagating.
                            if (op.execute(currWnd, ctrl, nextOperIdxSet)) { // stop execution
                                eventsManager.setStopExecution(true);
                                return new RetVals(false, true);
                            }
                            break;
                        // Opens a nesting level marked NOTEXECUTED; on a false condition, the -1
                        // lets the loop's e++ land on the ELSE or ENDIF, so that operation is
                        // itself processed.
                        case MG_OPER_BLOCK: // IF
                            counter++;
                            depthExecFlags.setSize(counter + 1);
                            depthExecFlags.setElementAt(NOTEXECUTED, counter);
                            if (op.execute(null, false)) { // condition is true, execute THEN operations
                                depthExecFlags.setElementAt(EXECUTED, counter);
                            } else {// skip operations untill ELSE, if no ELSE untill ENDIF not including
                                e = skipOperations(e, false) - 1;
                            }
                            break;
                        case MG_OPER_ENDBLOCK: // ENDIF
                            counter--;
                            break;
                        case MG_OPER_ELSE: // ELSE
                            // A branch at this depth already ran, so everything up to the ENDIF is
                            // skipped.
                            if (depthExecFlags.elementAt(counter) == EXECUTED) { // skip operations untill ENDIF not including
                                e = skipOperations(e, true) - 1;
                            } else {
                                // An ELSE with a condition acts as else-if: true runs its body and
                                // marks the depth; false skips to the next ELSE or the ENDIF.
                                if (op.execute(null, false)) { // condition is true, execute THEN operations
                                    depthExecFlags.setElementAt(EXECUTED, counter);
                                } else {// skip operations untill ELSE, if no ELSE untill ENDIF not including
                                    e = skipOperations(e, false) - 1;
                                }
                            }
                            break;
                        default:
                            op.execute(null, nextOperIdxSet);
                    }
                    // Picks up a jump target an operation left on the task and clears it there, so
                    // each target applies only once.
                    nextOperIdx = task.getNextOperIdx();
                    if (nextOperIdx > -1) {
                        task.setNextOperIdx(-1);
                        nextOperIdxSet = true;
                    } else {
                        nextOperIdxSet = false;
                    }
                }
                if (!skipIOFlowEvt) {
                    this.task.evalEndCond("I");
                }
                if (setActWndNeeded) {
                    MGData tmpmgdata = clientManager.getMgDataTab().getMGData(currWnd);
                    if (tmpmgdata != null && !tmpmgdata.isAborting()) {
                        guiManager.setCurrWnd(currWnd);
                    }
                }
            } catch (Exception e) {
                clientManager.writeErrorToLog("in EventHandler.execute(): " + e.getMessage());
                e.printStackTrace();
                return new RetVals(false, true);
            } finally {
                task.setNextOperIdx(-1);
                // Evaluated after the operations have run; a system event that is not propagated
                // clears the pending GUI event and, for F1, flags F1 on the MGData.
                propagate = propagateExp.getVal();
                if (!propagate && event != null && event.getType() == EVENT_TYPE_SYSTEM) {
                    guiManager.setMagicEvent(null);
                    if (event.getKbdItm().getKeyCode() == KEY_F1) {
                        task.getMGData().setF1pressed(true);
                    }
                }
            }
            // Copies local variable values back to the caller's field arguments.
            if (args != null) {
                getArgValsFromFlds(args);
            }
            if (event.getType() == EVENT_TYPE_INTERNAL && event.getInternalCode() == MG_ACT_REC_PREFIX) {
                return new RetVals(propagate, true);
            }
            // add flow monitor handler end
            if (event.getType() == EVENT_TYPE_INTERNAL) {
                switch (event.getInternalCode()) {
                    case MG_ACT_TASK_SUFFIX:
                        flowMonitor.addTaskFlowRec(MG_ACT_TASK_SUFFIX, FLWMTR_END);
                        break;
                    case MG_ACT_REC_SUFFIX:
                        flowMonitor.addTaskFlowRec(MG_ACT_REC_SUFFIX, FLWMTR_END);
                        break;
                    case MG_ACT_CTRL_PREFIX:
                        // Uses the control taken from the event at the start of the run.
                        flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_PREFIX, ctrl.getControlName(), FLWMTR_END);
                        break;
                    case MG_ACT_CTRL_SUFFIX:
                        flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_SUFFIX, ctrl.getControlName(), FLWMTR_END);
                        break;
                    case MG_ACT_CTRL_VERIFICATION:
                        flowMonitor.addTaskFlowCtrl(MG_ACT_CTRL_VERIFICATION, ctrl.getControlName(), FLWMTR_END);
                        break;
                    default:
                        flowMonitor.addTaskFlowHandler(this.event.getBrkLevel(true), FLWMTR_END);
                }
            } else {
                flowMonitor.addTaskFlowHandler(this.event.getBrkLevel(true), FLWMTR_END);
            }
            return new RetVals(propagate, true);
        } finally {
            this.task.setBrkLevel(brkLevel, brkLevelIndex);
        }
    }

    private boolean isEnabled() {
        return enabledExp.getVal();
    }

    /**
     * Only gathers collaborators; task, event and operations are filled later by fillData.
     */
    protected EventHandler(ClientManager clientManager) {
        this.clientManager = clientManager;
        this.eventsManager = this.clientManager.getEventsManager();
        this.guiManager = this.clientManager.getGUIManager();
        this.xmlParser = this.clientManager.getXMLParser();
        operationTab = new OperationTable(this.clientManager);
        flowMonitor = eventsManager.getFlowMonitorQueue();
    }

    /**
     * Finds the '>' closing the current tag and moves the parser past the word "handler" so the
     * tag name is not read as an attribute. It then passes the quote-split text to initElements as
     * name/value pairs and leaves the index just after '>'.
     */
    private void initInnerElements(Task task) {
        String str;
        int ind = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()), ni;

        if (ind == -1 || ind >= xmlParser.getXMLdata().length()) {
            clientManager.writeErrorToLog("in Handler.FillData() out of string bounds");
            return;
        }
        str = xmlParser.getXMLsubstring(ind);
        ni = str.indexOf("handler");
        xmlParser.add2CurrIndex(ni + "handler".length());
        Vector vec = XMLparser.getTokens(xmlParser.getXMLsubstring(ind), "\"");
        initElements(vec, task);
        xmlParser.setCurrIndex(++ind);
    }
    /*
     * skip operations untill ELSE or ENDIF, the ELSE or ENDIF operation skipped to is not including
     */

    private int skipOperations(int e, boolean findElsePar) { // if findElse is false go to ENDIF
        Operation op;
        int operType, nestLevel = 0;

        do {
            op = operationTab.getOperation(e);
            operType = op.getType();
            switch (operType) {
                case MG_OPER_BLOCK:
                    nestLevel++;
                    break;
                case MG_OPER_ELSE:
                    if (nestLevel == 1) {
                        nestLevel = 0; //to get out from while
                    } else if (nestLevel == 0) {
                        nestLevel = 1;
                    }
                    break;
                case MG_OPER_ENDBLOCK:
                    nestLevel--;
            }
            e++;
        } while ((operType != MG_OPER_ELSE || findElsePar) && operType != MG_OPER_ENDBLOCK || nestLevel > 0);
        return e - 1;
    }
    /* copies the arguments into the local variables, the remaining ones are reset */

    private void resetLocalVariables(ArgumentsList args) {
        DataView dv = task.getDataView();
        Field fld;
        int ai = 0;

        for (int i = dvPos; i < (dvPos + dvLen); i++) {
            fld = dv.getField(i);
            if (args == null || ai >= args.getSize() || hasParameters && !fld.isParam()) {
                fld.invalidate(true, true);
                fld.compute(false);
            } else {
                (args.getArg(ai)).setValueToField(fld);
                ai++;
            }
        }
    }

    /**
     * For external events each parameter sets the field's type before its value and always
     * advances. Otherwise a parameter is copied only when its type matches and its null state is
     * allowed; on a mismatch the field is left untouched, and the same parameter is tried on the
     * next field.
     */
    private void resetLocalVariables(RunTimeEvent event) {
        DataView dv = task.getDataView();
        Field fld;
        int ai = 0;

        for (int i = dvPos; i < (dvPos + dvLen); i++) {
            fld = dv.getField(i);
            if (ai >= event.getParamNum() || hasParameters && !fld.isParam()) {
                fld.invalidate(true, true);
                fld.compute(false);
            } else {
                if (event.getInternalCode() == MG_ACT_EXT_EVENT) { // change local variable type
                    if (event.setParamType(ai, fld)) {
                        fld.setValueAndStartRcmp(event.getParamVal(ai), event.getParamNull(ai), true, false);
                    }
                    ai++;
                } else if (fld.getType() == event.getParamAttr(ai) && (!event.getParamNull(ai) || fld.nullAllowed())) {
                    fld.setValueAndStartRcmp(event.getParamVal(ai), event.getParamNull(ai), true, false);
                    ai++;
                }
            }
        }
    }

    /**
     * The reverse of the reset: each parameter field advances the argument index, but only
     * field-type arguments receive values and refresh their display.
     */
    private void getArgValsFromFlds(ArgumentsList args) {
        DataView dv = task.getDataView();
        Field fld;
        int ai = 0;

        for (int i = dvPos; i < (dvPos + dvLen) && ai < args.getSize(); i++) {
            fld = dv.getField(i);
            if (!hasParameters || fld.isParam()) {
                Argument arg = args.getArg(ai);
                if (arg.getType() == ARG_TYPE_FIELD) {
                    Field arfld = arg.getField();
                    arfld.setValueAndStartRcmp(fld.getValue(false), fld.isNull(), true, fld.isModified());
                    arfld.updateDisplay();
                }
                ai++;
            }
        }
    }

    /**
     * The first call binds the task, its window number and command table, and later calls keep
     * them. hasParameters is computed only after all tags are read, because dvpos comes from the
     * handler tag.
     */
    protected void fillData(Task task) {
        String str;

        if (this.task == null) {
            this.task = task;
            taskWinNum = this.task.getWinNum();
            cmds = this.task.getMGData().getServerCmdsTab();
        }
        while (true) {
            str = xmlParser.getNextTag();
            if (!initInnerObjects(str)) {
                break;
            }
        }
        hasParameters = this.task.getDataView().parametersExist(dvPos, dvLen);

    }

    /**
     * Requires the same control instance, compared by identity, and an equal event.
     */
    protected boolean isSpecificHandlerOf(RunTimeEvent event) {
        if (ctrl == null) {
            return false;
        }
        if ((this.event.equals(event)) && (ctrl == event.getCtrl())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true to keep fillData reading. A second "event" tag falls to the error branch and
     * stops parsing. Timer handlers, direct or wrapped in a user event, are registered with the
     * MGData.
     */
    private boolean initInnerObjects(String str) {
        if (str == null) {
            return false;
        }
        if (str.equals("handler")) {
            initInnerElements(task);
        } else if (str.equals("oper")) {
            operationTab.fillData(task, this);
        } else if (str.equals("event") && event == null) {
            event = new Event(clientManager);
            event.fillData(task);
            if (event.getType() == EVENT_TYPE_TIMER || event.getType() == EVENT_TYPE_USER && event.getUserEventType() == EVENT_TYPE_TIMER) {
                task.getMGData().addTimerHandler(this);
            }
        } else {
            // The closing tag moves the parser to its end and stops the loop.
            if (str.equals('/' + "handler")) {
                xmlParser.setCurrIndex2EndOfTag();
                return false;
            }
            clientManager.writeErrorToLog("there is no such tag in EventHandler.initInnerObjects() " + str);
            return false;
        }
        return true;
    }

    protected Event getEvent() {
        return event;
    }

    protected char getLevel() {
        return level;
    }
}
