/*
 * Represents one command passed between the client and the server, with one set of fields used in
 * both directions. Commands from the server are read out of the XML stream by fillData and
 * initElements, and then carried out by execute. Commands going to the server are made by the
 * static factory methods and written out by buildXML. A field left at its default (null,
 * Integer.MIN_VALUE, '\0') is left out of the outgoing XML. execTopWindowOverlay builds an abort
 * command by hand, gives it a server URL and executes it directly.
 */
package browserClient;

import java.awt.Rectangle;
import java.util.Vector;

public class Command
        implements ConstInterface, InternalInterface {

    /**
     * Holds one of the CMD_TYPE_ constants. For an incoming command it is set through getType,
     * which falls back to the first character of an unrecognised name.
     */
    private char type;
    private String callingTaskId = null;
    private String taskId = null;
    private String oldId = null;
    private String newId = null;
    private String overlayTaskId = null;
    private String handlerId = null;
    private String handlerTaskId = null;
    private String obj = null;
    private String fldId = null;
    private String msg = null;
    private String html = null;
    /**
     * Defaults to true. An incoming modal attribute keeps it true only when its value starts with
     * '1'. isBlocking reads it.
     */
    private boolean isModal = true;
    private boolean isNull = false;
    private String frame = null;
    private String url = null;
    private String srcTask = null;
    private String value = null;
    private ArgumentsList varList = null;
    private int magicEvent = 0;
    /**
     * Integer.MIN_VALUE means "not set" here and for ditIdx, expIdx, lengthExpVal and cmdFrame.
     * buildXML writes these only when they are greater than that value.
     */
    private int operIdx = Integer.MIN_VALUE;
    private int ditIdx = Integer.MIN_VALUE;
    private int expIdx = Integer.MIN_VALUE;
    /**
     * '\0' means "not set" for expType, oper, display, mode, toHtml and level. buildXML skips any
     * of them that are zero.
     */
    private char expType = '\0';
    private int lengthExpVal = Integer.MIN_VALUE;
    private char oper = '\0';
    private String text = null;
    private char display = '\0';
    private char mode = '\0';
    /**
     * Stays true unless an incoming ack attribute is 0. A verify command contacts the server only
     * while it is true.
     */
    private boolean sendAck = true;
    /**
     * Only a false value reaches the XML, as reversible="0". Exit commands and transaction
     * commands can clear it.
     */
    private boolean reversibleExit = true;
    private int cmdFrame = Integer.MIN_VALUE;
    private Task mprgCreator = null;
    /**
     * Window geometry stays at -1 until incoming top, left, width and height attributes arrive.
     * getWindowSize passes the values through unchanged.
     */
    private int top = -1;
    private int left = -1;
    private int height = -1;
    private int width = -1;
    /**
     * A value above zero tells fillData that a block of raw HTML of exactly this many characters
     * follows the command tag.
     */
    private int htmlLen = -1;
    private boolean htmlScan = false;
    private boolean encryptXML = false;
    private String invokerId = null;
    private boolean standalone = false;
    private char attr = ' ';
    private char toHtml = '\0';
    private char level = '\0';
    private String key = null;
    /**
     * Collaborators are taken from the ClientManager once, in the constructor, and shared by every
     * method.
     */
    private final ClientManager clientManager;
    private final GUIManager guiManager;
    private final XMLparser xmlParser;
    private final FlowMonitorQueue flowMonitor;
    /**
     * Display and mode codes compared against the incoming display and mode attributes of a verify
     * command.
     */
    private static final char STATUS_LINE = 'S';
    private static final char MESSAGE_BOX = 'B';
    private static final char ERROR_MODE = 'E';
    private static final char WARNING_MODE = 'W';
    /**
     * getType matches incoming type names against the first five of these. The words written by
     * buildXML for outgoing types are the same as the remaining ones.
     */
    private static final String MG_ATTR_VAL_OPENWND = "openwindow";
    private static final String MG_ATTR_VAL_ABORT = "abort";
    private static final String MG_ATTR_VAL_VERIFY = "verify";
    private static final String MG_ATTR_VAL_RESULT = "result";
    private static final String MG_ATTR_VAL_OPENURL = "openurl";
    private static final String MG_ATTR_VAL_EVENT = "event";
    private static final String MG_ATTR_VAL_TRANS = "trans";
    private static final String MG_ATTR_VAL_UNLOAD = "unload";
    private static final String MG_ATTR_VAL_RECOMP = "recompute";
    private static final String MG_ATTR_VAL_EXEC_OPER = "execoper";
    private static final String MG_ATTR_VAL_EVAL = "evaluate";
    private static final String MG_ATTR_VAL_I_AM_ALIVE = "i-am-alive";

    /**
     * A command counts as a window replacement only when it carried an oldid attribute. Such
     * commands never block in isBlocking.
     */
    protected boolean isReplaceWindowCmd() {
        if (oldId == null) {
            return false;
        }
        return true;
    }

    /**
     * Expects tokens as alternating name and value entries: index 0 is a name, index 1 its value,
     * and so on. Names are compared case-sensitively, but the value of type is lower-cased first.
     */
    private void initElements(Vector tokens) {
        for (int i = 0; i < tokens.size(); i += 2) {
            String attrName = (String) tokens.elementAt(i);
            String valueStr = (String) tokens.elementAt(i + 1);
            if (attrName.equals("type")) {
                type = getType(valueStr.toLowerCase());
            } else if (attrName.equals("taskid")) {
                taskId = valueStr;
            } else if (attrName.equals("handlerid")) {
                // Splits "task,handler" at the first comma. For example "12,7" gives handlerTaskId
                // "12" and handlerId "7". Without a comma only handlerId is set.
                int commaIdx = valueStr.indexOf(",");
                if (commaIdx > -1) {
                    handlerTaskId = valueStr.substring(0, commaIdx);
                    handlerId = valueStr.substring(commaIdx + 1);
                } else {
                    handlerId = valueStr;
                }
            } else if (attrName.equals("object")) {
                obj = valueStr;
            } else if (attrName.equals("message")) {
                // Free-text attributes (message, html, url, val, text) go through
                // xmlParser.ChangeSpecial. Ids and numbers are stored as received.
                msg = xmlParser.ChangeSpecial(valueStr);
            } else if (attrName.equals("html")) {
                html = xmlParser.ChangeSpecial(valueStr);
            } else if (attrName.equals("modal")) {
                // Only the first character matters: "1" makes the command modal and anything else
                // makes it non-modal. An empty value throws StringIndexOutOfBoundsException.
                isModal = valueStr.charAt(0) == '1';
            } else if (attrName.equals("frame")) {
                frame = valueStr;
            } else if (attrName.equals("url")) {
                url = xmlParser.ChangeSpecial(valueStr);
            } else if (attrName.equals("srctask")) {
                srcTask = valueStr;
            } else if (attrName.equals("val")) {
                value = xmlParser.ChangeSpecial(valueStr);
            } else if (attrName.equals("callingtask")) {
                callingTaskId = valueStr;
            } else if (attrName.equals("arglist")) {
                // The task lookup uses whatever taskId holds at this point. If arglist comes
                // before taskid in the tag, the list is filled against a null or earlier task id.
                varList = new ArgumentsList(clientManager);
                varList.fillList(valueStr,
                                 clientManager.getMgDataTab().getTaskByID(taskId));
            } else if (attrName.equals("text")) {
                text = xmlParser.ChangeSpecial(valueStr);
            } else if (attrName.equals("display")) {
                display = valueStr.charAt(0);
            } else if (attrName.equals("mode")) {
                mode = valueStr.charAt(0);
            } else if (attrName.equals("ack")) {
                // Any non-zero ack keeps the acknowledgement. The null, encrypt, scan and
                // standalone flags below need exactly 1.
                sendAck = XMLparser.getInt(valueStr) != 0;
            } else if (attrName.equals("null")) {
                isNull = XMLparser.getInt(valueStr) == 1;
            } else if (attrName.equals("attr")) {
                attr = valueStr.charAt(0);
            } else if (attrName.equals("oldid")) {
                // Trailing blanks are removed from ids. A non-null oldId makes isReplaceWindowCmd
                // return true.
                oldId = XMLparser.rtrim(valueStr);
            } else if (attrName.equals("newid")) {
                newId = XMLparser.rtrim(valueStr);
            } else if (attrName.equals("top")) {
                top = XMLparser.getInt(valueStr);
            } else if (attrName.equals("left")) {
                left = XMLparser.getInt(valueStr);
            } else if (attrName.equals("width")) {
                width = XMLparser.getInt(valueStr);
            } else if (attrName.equals("height")) {
                height = XMLparser.getInt(valueStr);
            } else if (attrName.equals("len")) {
                htmlLen = XMLparser.getInt(valueStr);
            } else if (attrName.equals("encrypt")) {
                encryptXML = XMLparser.getInt(valueStr) == 1;
            } else if (attrName.equals("scan")) {
                htmlScan = XMLparser.getInt(valueStr) == 1;
            } else if (attrName.equals("standalone")) {
                standalone = XMLparser.getInt(valueStr) == 1;
            } else if (attrName.equals("key")) {
                key = valueStr;
            } else {
                // Unrecognised attributes are only logged. Parsing continues with the next pair.
                clientManager.
                        writeErrorToLog(
                                "There is no such tag in Command" +
                                " class. Insert case to Command.initElements for " +
                                attrName);
            }
        }// for
    }

    protected Rectangle getWindowSize() {
        // Rectangle takes x and y first, so left maps to x and top maps to y.
        return new Rectangle(left, top, width, height);
    }

    /**
     * Runs an incoming command by its type. The expression argument is used only by RESULT
     * commands, so other types accept null, as execTopWindowOverlay passes.
     */
    protected void execute(Expression expression) {
        int counter = 0;
        Task task = null;
        EventsManager eventsManager = clientManager.getEventsManager();
        MGDataTable mgDataTab = clientManager.getMgDataTab();
        // The calling task is looked up once. OPEN_WINDOW uses it for the magic event and for the
        // descendant check.
        if (callingTaskId != null) {
            task = mgDataTab.getTaskByID(callingTaskId);
        }
        switch (type) {
        case CMD_TYPE_ABORT: { // abort
            // Saves the current window because setCurrWindow below switches to the aborted window
            // so the GUI abort acts on it.
            int currWnd = guiManager.getCurrWnd();
            Task abortedTask = mgDataTab.getTaskByID(taskId);
            // An abort for a task this client does not know is skipped only when the events
            // manager allows it.
            if ((abortedTask == null) && eventsManager.ignoreUnknownAbort()) {
                break;
            }
            MGData mgData = abortedTask.getMGData();
            if (mgData.isMainWindow() && (mgData.getId() == 0)) {
                guiManager.displayLastStatusMsg(); //restore status msg for base task
            }
            // Order matters here: stop the task, abort its MGData, drop queued script calls for
            // that window, and only then make it current for the GUI abort.
            abortedTask.stop();
            mgData.abort();
            guiManager.clearJSqueue(mgData.getId());
            clientManager.setCurrWindow(mgData.getId());
            // A non-empty url takes precedence over html. The boolean passed to abort is true for
            // url content and false for html content.
            if ( (url != null) && (url.length() > 0)) {
                guiManager.abort(url, true,
                                 eventsManager.inNonReversibleExit(), frame);
            } else if (html != null) {
                guiManager.abort(html, false,
                                 eventsManager.inNonReversibleExit(), frame);
            } else {
                guiManager.abort();
            }
            // If the aborted window was the current one, focus moves to its parent window.
            // Otherwise the window saved in currWnd is made current again.
            if ( (mgData.getId() == currWnd) &&
                (mgData.getParentMGdata() != null)) {
                clientManager.setCurrWindow(mgData.getParentMGdata().getId());
            } else {
                clientManager.setCurrWindow(currWnd);
            }
            break;
        }
        case CMD_TYPE_OPEN_WINDOW: // open window
            // A non-standalone OPEN_WINDOW is only logged. The aborts below still run.
            if (!standalone) {
                clientManager.
                        writeErrorToLog(
                                "in Command.execute(): non-standalone window for an OPEN_WINDOW command!");
            }
            if (clientManager.getIsSystemEvent()) {
                guiManager.setMagicEvent(task);
            }
            int mgIdx;
            // A standalone window with no calling task targets index 0. Otherwise the index of the
            // calling task's MGData is used, and Integer.MIN_VALUE (not found) is mapped back to
            // 0.
            if (standalone && (callingTaskId == null)) {
                mgIdx = 0;
            } else {
                mgIdx = mgDataTab.getMgDataIdx(callingTaskId);
            }
            if (mgIdx == Integer.MIN_VALUE) {
                mgIdx = 0;
            }
            // A named frame overrides that index: "_top" means 0, and any other name is looked up.
            // A name that is not found gives getSize(), which is one past the last valid index, so
            // no existing window is aborted.
            if (frame != null) {
                if (frame.equals("_top")) {
                    mgIdx = 0;
                } else {
                    mgIdx = mgDataTab.locateFrame(frame);
                }
                if (mgIdx < 0) { // no  frame found
                    mgIdx = mgDataTab.getSize(); //invalid index
                } else {
                    MGData mgData = mgDataTab.getMGData(mgIdx); //check if we can overlay the panel
                    // Overlay checks and aborts apply only to a window that is not already
                    // aborting. If abortMgd returns false, the whole command stops without opening
                    // anything.
                    if (!mgData.isAborting()) {
                        if (!standalone && task.isDescendentOf(mgData.getFirstTask())) {
                            throw new Error(
                                    "in Command.execute() a child task cannot overlay its parent" +
                                    " (frame name = '"
                                    + frame + "')");
                        }
                        if (mgIdx == 0 && standalone) {
                            // this must be checked before the main window is aborted
                            String frameName = guiManager.getFrameName(0);
                            if (frameName.length() > 0) {
                                frame = frameName;
                            }
                        }
                        if (!eventsManager.abortMgd(mgData, newId)) {
                            return;
                        }
                    }
                    // Descendant windows are aborted even when the target window was already
                    // aborting. A false result also ends the command.
                    if (!eventsManager.abortDescendentMgds(mgData,
                                                           newId)) {
                        return;
                    }
                }
            }
            // Only a standalone command opens a window here. A non-standalone one just performs
            // the aborts above.
            if (standalone) {
                guiManager.openNewStandaloneWindow(html, frame);
            }
            break;
        case CMD_TYPE_OPENURL: // open URL
            // The key value is moved into obj and key is cleared, so if this command is
            // serialised, buildXML writes an object attribute and no key attribute.
            Task callingTask = mgDataTab.getTaskByID(callingTaskId);
            int winNum = callingTask.getWinNum();
            obj = key;
            key = null;
            Command openCmd = null;
            // For "_top", openWin receives no command object. For any other frame, or no frame, it
            // receives this command.
            if (frame == null || !frame.equals("_top")) {
                openCmd = this;
            }
            guiManager.openWin(callingTask, frame, newId, openCmd);
            break;
        case CMD_TYPE_RESULT: // message result
            // A null result is passed with attribute ' '. A missing val becomes an empty string
            // with the received attr.
            if (isNull) {
                expression.setResultValue(null, ' ');
            } else {
                if (value == null) {
                    value = "";
                }
                expression.setResultValue(value, attr);
            }
            break;
        case CMD_TYPE_VERIFY: // message verify
            Task verifyTask = mgDataTab.getTaskByID(taskId);
            // The count returned by beforeGUICommands is handed to afterGUICommands in the finally
            // block, so the two calls stay paired even if a GUI call throws.
            int bjsCnt = guiManager.beforeGUICommands(verifyTask);
            try {
                // A message box also clears the magic event, and a status-line message also beeps.
                // Other display values show nothing.
                if (display == MESSAGE_BOX) {
                    guiManager.writeToMessageBox(text);
                    guiManager.setMagicEvent(null);
                } else if (display == STATUS_LINE) {
                    guiManager.writeToStatus(text);
                    guiManager.beep();
                }
                if (mode == ERROR_MODE) {
                    clientManager.getEventsManager().setStopExecution(true);
                }
                if (sendAck) {
                    clientManager.getServer().callAppServer(true);
                }
            } finally {
                guiManager.afterGUICommands(bjsCnt);
            }
            break;
        default:
            clientManager.writeErrorToLog(
                    "in Command.execute() unknown type: " +
                    type);
            break;
        }
    }

    /**
     * An exit event whose reversibleExit flag is false, so buildXML adds reversible="0".
     */
    protected static Command createNonReversibleExitCommand(String taskId, ClientManager cm) {
        Command cmd = createEventCommand(taskId, null, null,
                                         MG_ACT_EXIT, cm);
        cmd.reversibleExit = false;
        return cmd;
    }

    protected static Command createUnloadCommand(ClientManager cm) {

        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_UNLOAD;
        return cmd;

    }

    /**
     * Only the task id of abortedTask is stored. It is used when the command is executed or
     * written out.
     */
    protected static Command createAbortCommand(ClientManager cm, Task abortedTask) {

        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_ABORT;
        cmd.taskId = abortedTask.getTaskId();
        return cmd;

    }

    protected static Command createIAmAliveCommand(ClientManager cm) {

        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_I_AM_ALIVE;
        return cmd;
    }

    /**
     * Fetches the events manager's flow monitor queue, so the events manager must already exist.
     * Every other field keeps its default value.
     */
    protected Command(ClientManager cm) {

        clientManager = cm;
        guiManager = clientManager.getGUIManager();
        xmlParser = clientManager.getXMLParser();
        flowMonitor = clientManager.getEventsManager().getFlowMonitorQueue();
    }

    /**
     * The parked task id is written as taskid, and the return control field id as fieldid.
     */
    protected static Command createRecomputeCommand(String parkedTaskId,
                                                    String returnCtrlFldId,
                                                    ClientManager cm) {

        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_RECOMPUTE;
        cmd.taskId = parkedTaskId;
        cmd.fldId = returnCtrlFldId;
        return cmd;
    }

    /**
     * A fromFormula of 'L' is stored as 'B', and other values are kept. A cmdLength of 0 or less
     * leaves lengthExpVal unset, so 'A' with length 10 is written as exptype="A10" while 'A' with
     * length 0 is written as exptype="A".
     */
    protected static Command createEvaluateCommand(String parkedTaskId,
                                                   char fromFormula,
                                                   int cmdExpIndx,
                                                   int cmdLength, ClientManager cm,
                                                   Task mainTask,
                                                   String invrId) {
        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_EVALUATE;
        cmd.taskId = parkedTaskId;
        cmd.expIdx = cmdExpIndx;
        cmd.expType = (fromFormula == 'L' ? 'B' : fromFormula);
        cmd.invokerId = invrId;
        cmd.setMainPrgCreator(mainTask);
        if (cmdLength > 0) {
            cmd.lengthExpVal = cmdLength;
        }
        return cmd;
    }

    protected void setMainPrgCreator(Task task) {
        mprgCreator = task;
    }

    /**
     * Blocks only for a modal open-window or open-URL command that is not a replacement and has no
     * frame or the frame "__new". For example, frame "_top" never blocks.
     */
    protected boolean isBlocking() {

        if (
            ( (type == CMD_TYPE_OPEN_WINDOW || type == CMD_TYPE_OPENURL) && isModal &&
             !isReplaceWindowCmd() && (frame == null || frame.equals("__new")))) {
            return true;
        }

        return false;
    }

    /**
     * Only the url is taken from the other command. Every other field of this command stays as it
     * is.
     */
    protected void combine(Command otherCommand) {

        url = otherCommand.url;
    }

    /**
     * The first call wins. Once cmdFrame differs from Integer.MIN_VALUE, later calls are ignored.
     */
    protected void setFrame(int cmdFrame) {
        if (this.cmdFrame == Integer.MIN_VALUE) {
            this.cmdFrame = cmdFrame;
        }

    }

    protected int getFrame() {
        return cmdFrame;
    }

    /**
     * Replaces the top window by aborting the base task of window 0. It builds an exit or escape
     * event for that task, adds the flow monitor entries, wraps both through
     * clientManager.buildXML, turns the result into a server URL, and stores it as the abort's url
     * so the GUI abort loads it.
     */
    protected void execTopWindowOverlay(String overlayTaskId) {

        StringBuffer message = new StringBuffer();
        Command abortCommand = new Command(clientManager);
        clientManager.resetInited();
        abortCommand.type = CMD_TYPE_ABORT;
        MGData baseMGD = clientManager.getMgDataTab().getMGData(0);
        abortCommand.taskId = baseMGD.getFirstTask().getTaskId();

        Command evnCmd = createOverlayExitCommand(abortCommand.taskId,
                                                  overlayTaskId, clientManager);
        evnCmd.buildXML(message);
        // The flow monitor entries are written before the monitor is disabled, so entries already
        // queued still go out with this request.
        flowMonitor.buildXML(message);
        flowMonitor.disable();
        abortCommand.url = clientManager.buildXML(message);

            // Replace URL with a real URL
            abortCommand.url = clientManager.getServer().buildUrl(abortCommand.url);

        abortCommand.execute(null);

    }

    /**
     * Event with no handler and no object.
     */
    protected static Command createEventCommand(String taskId, int magicEvent,
                                                ClientManager cm) {
        return createEventCommand(taskId, null, null, magicEvent, cm);
    }

    protected static Command createEventCommand(String taskId, String handlerId,
                                                String obj, int magicEvent,
                                                ClientManager cm) {
        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_EVENT;
        cmd.taskId = taskId;
        cmd.handlerId = handlerId;
        cmd.obj = obj;
        cmd.magicEvent = magicEvent;
        return cmd;

    }

    /**
     * The reversibleExit flag takes isNestedTrn, so a non-nested transaction is sent with
     * reversible="0".
     */
    protected static Command createTransactionCommand(char oper, Task task,
            boolean isNestedTrn, char level, ClientManager cm) {
        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_TRANSACTION;
        cmd.taskId = task.getTaskId();
        cmd.oper = oper;
        cmd.reversibleExit = isNestedTrn;
        cmd.level = level;
        return cmd;
    }

    protected char getOper() {
        return oper;
    }

    protected char getType() {
        return type;
    }

    /**
     * Expects the parser to be positioned at the start of a command element. It reads the
     * attributes up to the next "/>", fills the fields, and moves the parser past the tag and any
     * raw HTML block that follows.
     */
    protected void fillData() {
        String[] search = new String[1];
        String[] replace = new String[1];
        search[0] = "</xmlxml>";
        replace[0] = "</xml>";
        int end = xmlParser.getXMLdata().indexOf("/>",
                                               xmlParser.getCurrIndex());
        if (end != -1 && end < xmlParser.getXMLdata().length()) {
            String cmdLine = xmlParser.getXMLsubstring(end);
            // Skips past the word "command" so that the tokens hold only attribute names and
            // values.
            xmlParser.add2CurrIndex(cmdLine.indexOf("command") +
                                     "command".length());
            Vector elements = XMLparser.getTokens(xmlParser.getXMLsubstring(end),
                                             "\"");
            initElements(elements);
            xmlParser.setCurrIndex(end + "/>".length());
            // Marks the task as no longer known to the server, so buildXML stops writing commands
            // for it.
            if (type == CMD_TYPE_ABORT) { // mark that it is already aborted
                Task taskToBeAborted = clientManager.getMgDataTab().
                        getTaskByID(taskId);
                if (taskToBeAborted != null) {
                    taskToBeAborted.resetKnownToServer();
                }
            }
            if (htmlLen > 0) { // some data retrieved in a 'pure html' form
                // The HTML starts one past the next '<'. For example, a '<' at 100 and htmlLen 20
                // take characters 101 to 120, and the index then moves to 122 and past the next
                // "/>".
                int startIndex = xmlParser.getXMLdata().indexOf("<",
                        xmlParser.getCurrIndex()) + "<".length();
                int endIndex = startIndex + htmlLen;
                xmlParser.setCurrIndex(startIndex);
                html = xmlParser.getXMLsubstring(endIndex);
                xmlParser.setCurrIndex(endIndex + 1);
                xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf("/>",
                        xmlParser.getCurrIndex()) + "/>".length());
                if (htmlScan) {
                    // When scan is set, every "</xmlxml>" in the block is rewritten as "</xml>".
                    html = xmlParser.searchAndReplace(html, search, replace);
                }
                // encrypted query-result is formatted as follows:
                //     <xml ...><?xml .....><\xml>
                // this marks start and end of the scrambled data in the html buffer ...
                if (encryptXML) {
                    // dataStart is just after the '>' that closes the MG_TAG_OPEN tag. Leading
                    // whitespace is skipped only to check whether the data begins with the first
                    // character of MG_TAG_OPEN.
                    int encStart = html.indexOf(MG_TAG_OPEN);
                    int dataStart = html.indexOf(">", encStart) + 1;
                    int firstNonBlank = dataStart;
                    while (Character.isWhitespace(html.charAt(firstNonBlank))) {
                        firstNonBlank++;
                    }
                    if (html.charAt(firstNonBlank) == MG_TAG_OPEN.charAt(0)) {
                        // remember to scan ahead as there may be spaces after '>'
                        String endXmlTag = "</xml>";
                        // The span from dataStart to just before "</xml>" is scrambled and spliced
                        // back in. For example, dataStart 10 and "</xml>" at 50 give dataEnd 49
                        // and dataLen 40. The copied prefix ends one character past dataStart, and
                        // the text from "</xml>" onward is kept unchanged.
                        int dataEnd = html.indexOf(endXmlTag) - 1;
                        int dataLen = dataEnd - dataStart + 1;
                        String scrambledData = XMLparser.
                                scramble(html.substring(dataStart,
                                (dataEnd + 1)));
                        StringBuffer sb = new StringBuffer(html.length() +
                                scrambledData.length() - dataLen);
                        int newDataStart = dataStart + 1;
                        sb.append(html.substring(0, newDataStart));
                        sb.append(scrambledData);
                        sb.append(html.substring(dataEnd + 1));
                        html = sb.toString();
                    }
                }
            }
        } else {
            // Reached when no "/>" follows the current index. Nothing is parsed and the index is
            // not moved.
            clientManager.writeDevToLog(
                    "in Command.FillData() out of string bounds");
        }
    }

    /**
     * Maps an incoming, already lower-cased type name to its constant. An unknown name is logged
     * and its first character is returned, and an empty name throws.
     */
    private char getType(String str) {

        if (str.equals(MG_ATTR_VAL_OPENWND)) {
            return CMD_TYPE_OPEN_WINDOW;
        } else if (str.equals(MG_ATTR_VAL_ABORT)) {
            return CMD_TYPE_ABORT;
        } else if (str.equals(MG_ATTR_VAL_VERIFY)) {
            return CMD_TYPE_VERIFY;
        } else if (str.equals(MG_ATTR_VAL_RESULT)) {
            return CMD_TYPE_RESULT;
        } else if (str.equals(MG_ATTR_VAL_OPENURL)) {
            return CMD_TYPE_OPENURL;
        } else {
            clientManager.writeErrorToLog(
                    "Command.getType there is no such SERVER to CLIENT command : " +
                    str);
        }
        return str.charAt(0);
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * If the task is in its end-task phase, a browser-escape event with object "1" is sent instead
     * of a plain exit.
     */
    private static Command createOverlayExitCommand(String taskId,
            String overlayTaskId,
            ClientManager cm) {
        int magicEvent = MG_ACT_EXIT;
        String obj = null;
        Task taskExe = cm.getMgDataTab().getTaskByID(taskId);
        if (taskExe.isInEndTask()) {
            magicEvent = MG_ACT_BROWSER_ESC;
            obj = "1";
        }
        Command cmd = createEventCommand(taskId, null, obj, magicEvent, cm);
        cmd.overlayTaskId = overlayTaskId;
        return cmd;
    }

    /**
     * An empty val becomes a single space, so it is still written and differs from a null val,
     * which is left out. toHtml becomes '1' when true and '\0' when false, so it is written only
     * when true.
     */
    protected static Command createExecOperCommand(
            String controlId, String offSpring, int operidx,
            int moveidx, String val, ClientManager cm, String invokerId, boolean toHtml) {
        Command cmd = new Command(cm);
        cmd.type = CMD_TYPE_EXECOPER;
        cmd.operIdx = operidx;
        cmd.taskId = controlId;
        cmd.handlerId = offSpring;
        cmd.ditIdx = moveidx;
        cmd.invokerId = invokerId;
        cmd.toHtml = toHtml ? '1' : '\0';
        if ( (val != null) && (val.length() == 0)) {
            cmd.value = " ";
        } else {
            cmd.value = val;
        }
        return cmd;
    }

    protected void buildXML(StringBuffer message) {

        // Writes nothing for a task that exists but is no longer known to the server. A task id
        // that is not found in the table is still written.
        if ( (taskId != null) &&
            (clientManager.getMgDataTab().getTaskByID(taskId) != null) &&
            !clientManager.getMgDataTab().getTaskByID(taskId).knownToServer()) {
            return; // don't build commands which are for aborted tasks.
        }
        message.append("\n   <" + "command");
        message.append(" " + "type" + "=\"");
        // Only outgoing types have names here. Any other type is logged and written as type="".
        switch (type) {
        case CMD_TYPE_EVENT:
            message.append("event");
            break;
        case CMD_TYPE_I_AM_ALIVE:
            message.append("i-am-alive");
            break;
        case CMD_TYPE_EVALUATE:
            message.append("evaluate");
            break;
        case CMD_TYPE_OPENURL:
            message.append("openurl");
            break;
        case CMD_TYPE_RECOMPUTE:
            message.append("recompute");
            break;
        case CMD_TYPE_TRANSACTION:
            message.append("trans");
            break;
        case CMD_TYPE_UNLOAD:
            message.append("unload");
            break;
        case CMD_TYPE_EXECOPER:
            message.append("execoper");
            break;
        default:
            clientManager.
                    writeErrorToLog("in Command.buildXML() no such type: " +
                                    type);
            break;
        }
        message.append("\"");
        if (taskId != null) {
            Task currTask = clientManager.getMgDataTab().getTaskByID(taskId);
            // Uses the id reported by the task object when the task is found, and the stored
            // taskId otherwise.
            String id = taskId;
            if (currTask != null) {
                id = currTask.getTaskId();
            }
            message.append(" " + "taskid" + "=\""
                            + id +
                            "\"");
        }
        if (oper != 0) {
            message.append(" " + "oper" + "=\"" +
                            oper + "\"");
        }
        if (fldId != null) {
            message.append(" " + "fieldid" + "=\"" +
                            fldId + "\"");
        }
        if (handlerId != null) {
            message.append(" " + "handlerid" + "=\""
                            + handlerId + "\"");
        }
        if (magicEvent != 0) {
            message.append(" " + "magicevent" + "=\"" +
                            magicEvent + "\"");
        }
        if (operIdx > Integer.MIN_VALUE) {
            message.append(" " + "operidx" +
                            "=\"" +
                            operIdx + "\"");
        }
        if (ditIdx > Integer.MIN_VALUE) {
            message.append(" " + "ditidx" +
                            "=\"" +
                            ditIdx + "\"");
        }
        if (value != null) {
            String nval = xmlParser.ChangeToSpecial(value);
            message.append(" " + "val" +
                            "=\"" +
                            nval + "\"");
        }
        if (expIdx > Integer.MIN_VALUE) {
            message.append(" " + "expidx" +
                            "=\"" +
                            expIdx + "\"");
        }
        if (expType != 0) {
            String expLen = "";
            if (lengthExpVal > 0) {
                expLen += lengthExpVal;
            }
            message.append(" " + "exptype" +
                            "=\"" +
                            expType + expLen + "\"");
        }
        // Written only when false, since the server treats a missing attribute as reversible.
        if (!reversibleExit) { // default is true
            message.append(" " + "reversible" + "=\"0\"");
        }
        if (overlayTaskId != null) {
            message.append(" " + "overlayid" +
                            "=\"" +
                            overlayTaskId + "\"");
        }
        if (varList != null) {
            message.append(" " + "arglist" +
                            "=\""); // create the Args list using sub buffer
            // varList writes its entries directly into the same buffer, between the opening and
            // closing quotes.
            varList.buildXML(message);
            message.append("\"");
        }
        if (obj != null) {
            message.append(" " + "object" + "=\"" +
                            obj + "\"");
        }
        if (mprgCreator != null) {
            message.append(" " + "mprg_source"
                            + "=\"" +
                            mprgCreator.getTaskId() + "\"");
        }
        if (invokerId != null) {
            message.append(" " + "invokerid" +
                    "=\"" +
                            invokerId + "\"");
        }
        if (toHtml != 0) {
            message.append(" " + "to_html" + "=\"" +
                    toHtml + "\"");
        }
        if (level != 0) {
            message.append(" " + "level" + "=\"" +
                    level + "\"");
        }
        if (key != null) {
            message.append(" " + "key" + "=\"" +
                    key + "\"");
        }
        // focus list: taskId,ditIdx of the last parked control of each known task
        try { // since currMGd may have been deleted
            TasksTable taskTab = clientManager.getCurrMGData().getTaskTab();
            int size = taskTab.getSize();
            boolean addedFzList = false;
            // Lists every task of the current window that has a parked control and is known to the
            // server, as id,ditIdx pairs joined by '$'. For example, task 3 parked at 5 and task 7
            // parked at 2 give focuslist="3,5$7,2". If an exception occurs, the rest of the list
            // is dropped, but "/>" is still appended.
            for (int t = 0; t < size; t++) {
                if (taskTab.getTask(t).getLastParkedCtrl() != null &&
                    taskTab.getTask(t).knownToServer()) {
                    if (!addedFzList) {
                        message.append(" " + "focuslist" +
                                       "=\"");
                        addedFzList = true;
                    } else {
                        message.append('$');
                    }
                    message.append(taskTab.getTask(t).getTaskId() + ",");
                    message.append(taskTab.getTask(t).getLastParkedCtrl().
                                   getDitIdx());
                }
            }
            if (addedFzList) {
                message.append("\"");
            }
        } catch (Exception ignored) {
        }
        message.append("/>");
    }
}
