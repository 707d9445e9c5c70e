/*
 * An applet that takes browser events through its public processEvent method, checks them, and
 * queues accepted ones on the MGData of the window they came from. That MGData was built with this
 * applet as its Runnable, and one worker thread per window runs run(). The worker drains the queue
 * through the private processEvent, which turns each event into RunTimeEvents for the
 * EventsManager and then handles them. Shared state ties the two sides together: the endOfWork
 * flag, inJsLoop, the open-window state and each window's unload state decide whether a new event
 * is queued, retried or dropped. init must run before any event arrives, and a load event for
 * window 0 builds its MGData through initData.
 */
package browserClient;

import java.applet.Applet;
import java.applet.AppletContext;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class ClientManager extends Applet implements InternalInterface, PropInterface, ConstInterface, Runnable, ErrorMsgInterface
{
	// Members ===================================================================
    // Constants
    private static final int LL_NONE =  0;
    /**
     * Levels are ordered. Each write*ToLog method prints only when logLevel is at least its own
     * level, so LL_FULL, which holds until init reads a setting, enables all of them. LL_PM, the
     * lowest level above none, is printed at every non-none level.
     */
    private static final int LL_PM   =  1;
    private static final int LL_QC   =  2;
    private static final int LL_PERF =  3;
    private static final int LL_GUI  =  4;
    private static final int LL_DEV  =  5;
    private static final int LL_FULL =  9;
    /**
     * Used as a pad so elapsed times print with a fixed width. A time of 1234 ms becomes
     * "00000001234", and keeping its last seven characters gives "0001234".
     */
    private static final String LOG_TIME_LEADING_ZEROS = "0000000";
    
    // Stopping execution reasons
    private static final int FF_CANCEL    =  3;
    /**
     * FF_CANCEL and FF_EXIT are the only actions processCancelExit accepts; MG_QUIT sends the two
     * in turn.
     */
    private static final int FF_EXIT	  =  4;

	// Internal components of this class
	public static boolean useCOM = true;

	// key codes 40 (down arrow) and 38 (up arrow)
	private final KeyboardItem KBI_DOWN = new KeyboardItem(KEY_DOWN,  MODIFIER_NONE, this);
	/**
	 * A keydown that equals one of these two items on a select or radio control is returned before
	 * any runtime event is raised.
	 */
	private final KeyboardItem KBI_UP   = new KeyboardItem(KEY_UP,  MODIFIER_NONE, this);

	/**
	 * Event type names as they arrive in signalID. They are compared with equals, so case must
	 * match exactly.
	 */
	private static final String MOUSEMOVE = "mousemove";
	private static final String MOUSEOVER = "mouseover";
	private static final String MOUSEOUT  = "mouseout";
	private static final String MOUSEDOWN = "mousedown";
	private static final String MOUSEUP   = "mouseup";	
	private static final String BLUR      = "blur";
	private static final String KEYDOWN   = "keydown";
	private static final String FOCUS 	  = "focus";
	private static final String LOAD 	  = "load";
	private static final String UNLOAD 	  = "unload";
	private static final String CLICK 	  = "click";
	private static final String DBLCLICK  = "dblclick";
	private static final String CHANGE 	  = "change";
	private static final String HELP      = "help";
	private static final String MOUSEWHEEL= "mousewheel";
	private static final String TIMER     = "timer";
	private static final String RESIZE     = "resize";
	private static final String MOVE     = "move";

	/**
	 * Names of built-in page elements. A click on one is accepted even without a control and
	 * mapped to navigation, edit, cancel or exit.
	 */
	private static final String MG_VCR 	  = "MG_VCR";
	private static final String MG_EDIT   = "MG_EDIT";
	private static final String MG_CANCEL = "MG_CANCEL";
	private	static final String MG_EXIT   = "MG_EXIT";
	private static final String MG_QUIT   = "MG_QUIT";
	private static final String MG_BROWSER_WINDOW   = "MG_BROWSER_WINDOW";

	/**
	 * Return codes of the public processEvent: OK when the event was taken, EXIT when it was
	 * dropped, RETRY when an unload has to be sent again later.
	 */
	private static final String PROCESS_EVENT_OK = "K";
	private static final String PROCESS_EVENT_EXIT = "E";
	private static final String PROCESS_EVENT_RETRY = "R";
	protected static final String EXTERNAL = "external";

	/**
	 * Static, so it is shared by every instance of this class. It is keyed by the context id, and
	 * run() uses it to tell the first start of window 0 in a context from a later one.
	 */
	private static Hashtable inited = new Hashtable();

	private XMLparser xmlParser = new XMLparser(this);
	private GUIManager guiManager = new GUIManager(this);
	private Environment environment = new Environment(this);
	private UtilStrByteMode utilStrByteMode = new UtilStrByteMode();
	private UtilDateJpn utilDateJpn = new UtilDateJpn(this);
	private DisplayConvertor displayConvertor = new DisplayConvertor(this);
	private Server server = new Server(this);
	private EventsManager eventsManager = new EventsManager(this);
	private ColorTable colorTable = new ColorTable(this);
	private Vector unframedCmds = new Vector();
	/**
	 * Only add1toCmdFrame increments it and only getCmdFrame reads it; nothing in this class
	 * resets it.
	 */
	private int cmdFrame = 0;
        
        // Rand. Num. Gen.
        private boolean rand_initialized = false;
        /**
         * The random generator state is reached only through the getters and setters here.
         * rand_initialized can be set to true but is never reset in this class.
         */
        private NUM_TYPE rand_mod, rand_mul, rand_seed;
        
	// Logging
	private int logLevel = LL_FULL;
	/**
	 * Set in init; writeToLog prints the milliseconds elapsed since this moment.
	 */
	private long startTime;
	private MGDataTable mgDataTab = new MGDataTable(this);

	private Applet mApplet = null;
	private boolean isIE = true;
	/**
	 * Holds one last-focused control per window number, looked up through guiManager's current
	 * window, so setCurrWindow has to come before a lookup for it to hit the intended window.
	 */
	private ControlTable lastFocusedControls = new ControlTable(this);
	private String ctrlOldValue = null;

	private Control currCtrl = null;

	/**
	 * Indices 0 to 3 hold picX, picY, subX and subY from the last saveClickCoordinates call;
	 * getClickProp exposes them together with CtrlHitId and CtrlHitIdWnd as indices 4 and 5.
	 */
	private int[] LastCoord    = new int[4];
	private int CtrlHitId   = 0;
	private int CtrlHitIdWnd= 0;

	/**
	 * Updated only when a keydown is processed.
	 */
	private long lastActionTime = System.currentTimeMillis();

	/**
	 * Both buffers are reused by buildXML, which empties them at the start of each call.
	 */
	private StringBuffer xmlBuf = new StringBuffer();
	private StringBuffer xmlBufTmp = new StringBuffer();
	
	private boolean serverStarted = false;
	private boolean logwrite = true;
	/**
	 * When set to a control other than the one clicked, processClick moves focus back to it.
	 * processFocus records a new last-focused control only when this is null or equals that
	 * control.
	 */
	private Control returnToCtrl = null;

	/**
	 * Set when mouseup has already raised the click, so the click event that follows does not
	 * raise it a second time.
	 */
	private boolean clickProcessed = false;
	private boolean astraRecord = false;
	/**
	 * True only while processKeyDown runs handleEvents; reset in a finally block even if handling
	 * throws.
	 */
	private boolean isSystemEvent = false;
	private boolean idleTimerStarted = false;

	/**
	 * Names of the worker threads currently inside run(). A name is added on entry and removed in
	 * run's finally block.
	 */
	private Vector threadNames = new Vector();
	/**
	 * Holds window numbers as Integer objects. Window 0 is pushed when its thread starts, and one
	 * entry is popped when a modal window's loop ends.
	 */
	private Stack  modalWinsStack = new Stack();

	// Whether the XML built for the server is scrambled
	private boolean scrambled = false;
	/**
	 * When set, buildXML sends the XML unscrambled even if scrambled is true.
	 */
	private boolean compressWithoutScramble = false;

	/**
	 * Set when a change event was refused because execution was stopped; the following click is
	 * then not processed. Any event other than a click clears it.
	 */
	private boolean changeEventFailed = false;

	/**
	 * Set at the very start of processFocus, even for a null or table control that then returns
	 * early.
	 */
	private Control nextParkedCtrl = null;

	/**
	 * Open transactions in the order they were opened; getLastOpenedTrans returns the newest.
	 */
	private Vector transOpenedStack = new Vector();
	/**
	 * A distinct String object that serves only as the monitor of the public processEvent.
	 */
	private String processEventLock = new String("");
	/**
	 * Set once an event has been queued or an open-window timer accepted. While it is true, new
	 * events are not queued, and only resetInJsLoop clears it.
	 */
	private boolean inJsLoop = false;
	/**
	 * Set by run() when window 0 starts in a context that was already started, and cleared again
	 * once its commands and startProg have run.
	 */
	private boolean mainWinRefreshed = false;
	/**
	 * The mousedown event kept until mouseup or click, so mouseup can raise the click with the
	 * values seen at mousedown.
	 */
	private JSeventDetails mouseDownJsed = null;

	/**
	 * The name is kept and compared as well as the control, because the same Control can arrive
	 * under names with different row suffixes.
	 */
	private Control lastOverCtrl;
	private String lastOverCtrlName;
	private Control lastOutCtrl;
	private String lastOutCtrlName;
	
	/**
	 * Cleared at the start of every dispatched event and set again only by a keydown.
	 */
	private KeyboardItem currKbdItem = null;

	// message table, read once from the "MsgText" applet
	private String[][] tableString = null;

	// Methods ==========================================================================================
		
	private void processCssStyle(Control ctrl,String ctrlName, char state){
		// For a repeatable control the row comes from the name suffix and is selected after the
		// CSS is refreshed. Other controls use row 0 and select nothing. If the control has
		// neither a class nor a style property, nothing is done.
		int line = 0;
		if (ctrl == null || ctrlName == null || ctrlName.length() == 0){
			return;
		}
		boolean isRptbl = ctrl.isRepeatable();

		if (isRptbl) line = getCtrlLine(ctrlName);
		boolean hasClass = ctrl.hasCSSPropClass();
		boolean hasStyle = ctrl.hasCSSPropStyle();

		if (hasClass)
			 ctrl.refreshPropCSS (getCSSProp(ctrl,state,true),  line);
		if (hasStyle)
			ctrl.refreshPropCSS (getCSSProp(ctrl,state,false), line);

		if ((hasClass||hasStyle)&&isRptbl)
			guiManager.selectRow( (useCOM) ? ctrl.getHtmlId(): ctrl.getName());
	}
	
	/**
	 * Chooses the mouse-over, mouse-down or default property for the state. When the control lacks
	 * the state-specific one, it falls back to the default class or style, so null means even the
	 * default is missing.
	 */
	private Property getCSSProp (Control ctrl, char state, boolean isClass){
		Property prop = null;
		int propId = 0;
		// CSS class/style property of the control for the given state
		switch (state){
		case STYLE_CSS_MOUSE_OVER: propId = ( (isClass) ? PROP_TYPE_MOUSEOVER_CLASS : PROP_TYPE_MOUSEOVER_STYLE ); break;
		case STYLE_CSS_MOUSE_DOWN: propId = ( (isClass) ? PROP_TYPE_MOUSEDOWN_CLASS : PROP_TYPE_MOUSEDOWN_STYLE ); break;
		default : propId = ( (isClass) ? PROP_TYPE_DEFAULT_CLASS : PROP_TYPE_DEFAULT_STYLE );
		}
		prop = ctrl.getProp(propId);
		if (prop == null){
			prop = (isClass) ?  ctrl.getProp(PROP_TYPE_DEFAULT_CLASS):
							    ctrl.getProp(PROP_TYPE_DEFAULT_STYLE);
		}
		return prop;
	}

	/**
	 * Sends focus back to the window's last-focused control, if there is one.
	 */
	private void returnFocus()
	{
		Control currCtrl = getLastFocusedControl();

		if (currCtrl != null)
			guiManager.setFocus(currCtrl);
	}

	/**
	 * Reads the row from the text after the last underscore. "grid_3" gives 3. "grid_x", or a name
	 * with no underscore (then the whole name is parsed), gives 0.
	 */
	private int getCtrlLine(String ctrlName)
//  ------------------------------------------
    {
		String lineStr = ctrlName.substring(ctrlName.lastIndexOf("_") + 1);
		int rc = 0;
		
		try{
			rc = Integer.parseInt(lineStr);
		}catch(NumberFormatException e){
		}

		return rc;
    }

	/**
	 * Plain accessors for the random generator state; they do no locking.
	 */
	protected boolean getRand_initialized() { return rand_initialized; }
	protected void   setRand_initialized() { rand_initialized = true; }
	protected NUM_TYPE getRand_mul() { return rand_mul; }
	protected NUM_TYPE setRand_mul(NUM_TYPE val) { rand_mul = val; return rand_mul; }

	/**
	 * Gated only by logwrite, which is true and never changed here, so logLevel does not silence
	 * it.
	 */
	public void logit(String str)
	{
		if (logwrite)
			System.out.println(eventsManager.getContextId() + ": " + str);
	}

	protected void transOpen(Transaction trans)
 //--------------------------------------------------
	{
		transOpenedStack.addElement(trans);
	}	

	protected void appendHeaderXML(StringBuffer xml)
	{
		mgDataTab.appendHeaderXML(xml);
	}

	/**
	 * Changes focus to the control first if needed, then raises the key as a system event and runs
	 * the expression handlers unless the current data is aborting.
	 */
	private void processKeyDown(Control ctrl, String ctrlName, String value, char modifierKey, int keyCode){
		RunTimeEvent rtEvent;
		
		lastActionTime = System.currentTimeMillis();

		// Focus processing has to run before the key so that the key's handlers see the correct
		// last-focused control.
		if (ctrl != getLastFocusedControl())
		{
			processFocus(value, ctrl, ctrlName);
		}
		ctrl.refreshPrompt();
		// keyboard item ?
		currKbdItem = new KeyboardItem(keyCode, modifierKey, this);

		// Up and down arrows on a select or radio control raise no runtime event.
		if ( (currKbdItem.equals(KBI_DOWN) || currKbdItem.equals(KBI_UP))
			  	 		&&
			 ( (ctrl.getType() == CTRL_TYPE_SELECT) || 
			   (ctrl.getType() == CTRL_TYPE_RADIO))
		)
			return;

		rtEvent = new RunTimeEvent(ctrl, this);
		// set system Event
		rtEvent.setSystem(currKbdItem);

		eventsManager.addToTail(rtEvent);
		try{
			// The flag is visible through getIsSystemEvent only while these events are handled.
			isSystemEvent = true;
			eventsManager.handleEvents();
		}
		finally{
			isSystemEvent = false;
		}
		MGData data = getCurrMGData();
		// Expression handlers are skipped when the data is aborting, since its tasks are being
		// closed.
		if ((data != null)&&(!data.isAborting())){
			processExpressionHandlers();
		}

		writePmToLog("End handling KEYDOWN event. Key code: " +  keyCode);
		
		return;
	}

	/**
	 * Action 1 goes to the first row of the table, 2 to the previous screen, 3 to the previous
	 * row, 4 to the next row, 5 to the next screen and 6 to the last row. Any other value is
	 * logged and ignored.
	 */
	private void processNavigation(int action)
//  ---------------------------------------------
	{
		RunTimeEvent rtEvent;
		
		rtEvent = new RunTimeEvent (getLastFocusedControl(), this);
		switch (action)
		{
			case 1:
				rtEvent.setInternal(MG_ACT_BEGIN_TABLE); 
				break;
			case 2:
				rtEvent.setInternal(MG_ACT_PREVIOUS_SCREEN); 
				break;
			case 3:
				rtEvent.setInternal(MG_ACT_PREVIOUS_ROW); 
				break;
			case 4:
				rtEvent.setInternal(MG_ACT_NEXT_ROW); 
				break;
			case 5:
				rtEvent.setInternal(MG_ACT_NEXT_SCREEN); 
				break;
			case 6:
				rtEvent.setInternal(MG_ACT_END_TABLE); 
				break;
			default:
				writeErrorToLog("in ClientManager.processNavigation() undefined action: " + action);
				return;
		}

		eventsManager.addToTail (rtEvent);
		eventsManager.handleEvents();
		// Handling may move focus, so it is put back on the last-focused control of the current
		// window.
		returnFocus();
	}

	protected void setCurrWindow(int winNum)
	{
		guiManager.setCurrWnd(winNum);
	}

	/**
	 * Prints only at LL_DEV or above, LL_FULL included.
	 */
	protected void writeDevToLog(String msg) 
	//--------------------------------------------------------------------------
	{
		if (logLevel >= LL_DEV)
		{
			msg = "DEV: " + msg;
			writeToLog(msg);
		}
	}

	protected void writePerfToLog(String msg) 
	//-------------------------------------------------------------------------------
	{
		if (logLevel >= LL_PERF)
		{
			msg = "Performance: " + msg;
			writeToLog(msg);
		}
	}

	protected boolean serverStarted()
	//--------------------------------
	{
		return serverStarted;
	}

	/**
	 * Shows the error on window 0. The message falls back to the class name when it is null. A
	 * message that starts with "<HTML", matched without regard to case, is shown as it is; any
	 * other is wrapped in a small page and also written to the message box.
	 */
	private void processAbortError(Error error)
	//     -------------------------------------
	{
		String htmlCode;
		String errStr;
		setCurrWindow(0);

		error.printStackTrace();
		errStr = error.getMessage();
		if (errStr == null)
			errStr = error.getClass().getName();
		if (errStr.length() >= 5 && errStr.substring(0, 5).equalsIgnoreCase("<HTML"))
			htmlCode = errStr;
		else
		{
			htmlCode = "<HTML>";
			htmlCode += "<H1>Orbit's Browser Client Internal Error:</H1>";
			htmlCode += "<P>" + errStr + "</P>";
			htmlCode += "</HTML>";

			// Also output to the message line
			guiManager.writeToMessageBox(errStr);
		}
		guiManager.beep();
		guiManager.abort(htmlCode, false, true, null);
	}

	/**
	 * Marks the current context as started so that a later start of window 0 sets
	 * mainWinRefreshed.
	 */
	private void setInited()
	{
		String contID = eventsManager.getContextId();
		inited.put(contID, contID);
	}

	/**
	 * Forgets the context, so the next start of window 0 counts as a first start again.
	 */
	protected void resetInited()
	{
		String contID = eventsManager.getContextId();
		inited.remove(contID);
		mainWinRefreshed = false;
	}

	/**
	 * Only queues the event; the caller's handleEvents processes it.
	 */
	private void processMouseOver (Control ctrl){
		RunTimeEvent rtEvent;

		rtEvent = new RunTimeEvent(ctrl, this);
		rtEvent.setInternal(MG_ACT_CTRL_MOUSEOVER);

		eventsManager.addToTail(rtEvent);
	}

	protected Vector getUnframedCmds()
	//------------------------------
	{
		return unframedCmds;
	}

	protected UtilStrByteMode getUtilStrByteMode()
	//-----------------------------
	{
		return utilStrByteMode;
	}

	/**
	 * Returns the top window number without removing it, or -1 when the stack is empty.
	 */
	protected int modalWinsStackPeek()
	//--------------------------
	{
		int modalWinOpen = -1;
		Object top = null;

		if (!modalWinsStack.empty())
		{
			top = modalWinsStack.peek();
		}
		if (top != null)
		{
			modalWinOpen = ((Integer)top).intValue();
		}
		return modalWinOpen;
	}

	protected GUIManager getGUIManager()
	//---------------------------------
	{
		return guiManager;
	}

	protected EventsManager getEventsManager()
	//----------------------------------------
	{
		return eventsManager;
	}

	protected XMLparser getXMLParser()
//  ----------------------------------------
	{
		return(xmlParser);
	}

	public boolean peekEndOfWork()
	//-----------------------------
	{
		return eventsManager.getEndOfWork();
	}

	protected NUM_TYPE getRand_mod() { return rand_mod; }
	protected NUM_TYPE setRand_mod(NUM_TYPE val) { rand_mod = val; return rand_mod; }

	/**
	 * Saved so that mouseup and mousemove can tell whether the pointer is still on the same
	 * control and row.
	 */
	private void setLastOverCtrl(Control ctrl, String ctrlName)
	{
		lastOverCtrl = ctrl;
		lastOverCtrlName = ctrlName;
	}
	private void setLastMouseOutCtrl(Control ctrl, String ctrlName)
	{
		lastOutCtrl = ctrl;
		lastOutCtrlName = ctrlName;
	}

	protected void setNextParkedCtrl(Control nextCtrl)
	{
		nextParkedCtrl = nextCtrl;
	}

	protected Control getNextParkedCtrl()
	{
		return nextParkedCtrl;
	}

	/**
	 * With a control and no F1 flag, the program's help action is raised. With F1 pressed, only
	 * the built-in help is marked as served; processEvent clears the flag after any event other
	 * than the F1 key.
	 */
	private void processHelp(Control ctrl,MGData mgd){
		// i.e Program Help was called
		if (ctrl!=null && !mgd.F1pressed()){ 
			eventsManager.handleInternalEvent(ctrl, MG_ACT_HELP);
		}

		if (mgd.F1pressed()){
			// Built-in help routine. Make it "one-shot" using F1pressed flag
			guiManager.setHelpServed();
		}
	}

	/**
	 * True from LL_GUI upward.
	 */
	protected boolean logGuiMsgs()
	//----------------------------------------
	{
		if (logLevel < LL_GUI)
			return false;
		return true;
	}

	/**
	 * Throws an Error rather than an exception, so a catch(Exception) does not stop it.
	 */
	protected static void assert_(boolean b, String text) 
	//-------------------------------------------------------------------------------
	{
		if (!b) {
			throw new Error(text);
		}
	}

	/**
	 * Either all four coordinates are stored or none is: "10","x","3","4" leaves all four at 0. An
	 * empty ctrlId sets both hit ids to 0. Ids "5" and "2" store 5 and 2. A bad winId is logged
	 * and resets both, even after CtrlHitId was assigned.
	 */
	public void saveClickCoordinates(String ctrlName, String ctrlId, String taskId, String winId,
									 String picX, String picY, String subX, String subY)
    //--------------------------------------------------------------------------------
	{
		try{
			LastCoord[0] = Integer.parseInt(picX);
			LastCoord[1] = Integer.parseInt(picY);
			LastCoord[2] = Integer.parseInt(subX);
			LastCoord[3] = Integer.parseInt(subY);

		} catch(NumberFormatException e){
			LastCoord[0] = LastCoord[1] = LastCoord[2] = LastCoord[3] = 0;
		}

		if (ctrlId.length() > 0){
			try{
				CtrlHitId    = Integer.parseInt(ctrlId);
				CtrlHitIdWnd = Integer.parseInt(winId);
				return;
			} catch(NumberFormatException e){
				writeErrorToLog("in ClientManager.saveClickCoordinates() bad coordinates");
			}
		}
	 	CtrlHitId =  CtrlHitIdWnd = 0;
	}

	protected void add1toCmdFrame()
	//----------------------------------
	{
		cmdFrame++;
	}

	protected void addUnframedCmd(Command unFramed)
	//--------------------------------------------
	{
		unframedCmds.addElement(unFramed);
	}

	/**
	 * Does nothing for null or blank XML. For a new window, it first creates and registers an
	 * MGData and a GUI window for winNum, then fills the current MGData from the XML.
	 */
	protected void initData(String xmlData, int winNum, boolean alreadyExists, boolean setWhere, Task currTask, Expression rowid)
 //--------------------------------------------------------------------------------------------------------------------------
	{
		MGData currData = null;
		long beginTime;
		String currThread = Thread.currentThread().getName();
		boolean threadStarted = false;
		writeDevToLog("<-- Init data started -->");
		writePerfToLog("<-- Init data started -->");
		beginTime = System.currentTimeMillis();

		if ( (xmlData == null) || (xmlData.trim().length() == 0) ){
			return;
		}

		setCurrWindow(winNum);

		if (!alreadyExists){
			currData = new MGData((Runnable)mApplet, winNum, currTask, setWhere);
			currData.copyUnframedCmds();
			mgDataTab.addMGData(currData, winNum);
			guiManager.addWnd(winNum);
		}
		// The parser state is pushed and popped around the fill so that a nested call does not
		// lose the outer parse position.
		xmlParser.push();
		xmlParser.setXMLdata(xmlData);
		xmlParser.setCurrIndex(0);
					
		currData = mgDataTab.getCurrMGData();
		currData.fillData(alreadyExists, currTask);
		writeDevToLog("<-- Init data finished -->");
		writePerfToLog("<-- Init data finished --> ("+(System.currentTimeMillis() - beginTime)+")");

		xmlParser.setXMLdata(null);
		xmlParser.setCurrIndex(0);
		xmlParser.pop();

		// The MGData thread is started after fillData
		if (!alreadyExists)
			threadStarted = currData.startThread();
			
		// threadStarted stays false when the data already exists, so that case always takes this
		// branch. Commands run here unless a new thread was just started, and that thread runs
		// them itself in run().
		if ( (alreadyExists) && 
				(
				 (currThread.startsWith(MG_THREAD)) ||
				 (!mgDataTab.getMGData(0).isAlive())
				) || (!threadStarted)
			)
		{  
			currData.getClientCmdsTab().executeCommands(rowid);
		}
		mgDataTab.processRecovery();
	}

	/**
	 * A dummy event is pushed so that validation has a current runtime event, and it is popped in
	 * finally even if validation throws.
	 */
	private void processChange (String ctrlVal, Control ctrl){
		RunTimeEvent rtEvent;

		rtEvent = new RunTimeEvent(ctrl, this);
		rtEvent.setInternal(MG_ACT_DUMMY);
		try{
			eventsManager.pushRtEvent(rtEvent);
			// For an unmodifiable control the control's own value is validated in place of the
			// typed one, and the field display is refreshed to undo the edit on the page.
			if (!ctrl.isModifiable()){
				//  Send the old value back to the previous value (due to 
				// field retrieval and the no update of the field due to unmodifiable)
				eventsManager.validCtrlValue(ctrl.getValue(), ctrl, true);
				Field fld = ctrl.getField();
				fld.updateDisplay();
			}else{
				eventsManager.validCtrlValue(ctrlVal, ctrl, true);
			}

		}finally{
			eventsManager.popRtEvent();
		}
	}

	protected KeyboardItem getCurrKbdItm()
	{
		return currKbdItem;
	}

	/**
	 * Returns -1 when the stack is empty instead of throwing.
	 */
	protected int modalWinsStackPop()
	//--------------------------
	{
		int modalWinOpen = -1;
		Object top = null;

		if (!modalWinsStack.empty())
		{
			top = modalWinsStack.pop();
		}
		if (top != null)
		{
			modalWinOpen = ((Integer)top).intValue();
		}
		return modalWinOpen;
	}

	/**
	 * Null when no transaction is open.
	 */
	protected Transaction getLastOpenedTrans()
	{
		if (transOpenedIsEmpty()) return null;

		return ((Transaction)transOpenedStack.lastElement());
	}

	/**
	 * The lookup follows guiManager's current window, not the window of any particular event.
	 */
	protected Control getLastFocusedControl()
	//------------------------------------------
	{
		int currWndNum = guiManager.getCurrWnd();
		Control lastCtrl = lastFocusedControls.getCtrl(currWndNum);

		return lastCtrl;
	}

	/**
	 * Prefixes each line with milliseconds since init, padded to seven digits. Longer times keep
	 * only their last seven digits, because the substring cuts from the left.
	 */
	private void writeToLog(String message)
	{
		if (logLevel != LL_NONE)
		{
			long time = System.currentTimeMillis() - startTime;
			String strTime = LOG_TIME_LEADING_ZEROS + time;
			strTime = strTime.substring(strTime.length() - LOG_TIME_LEADING_ZEROS.length());

			System.out.println(strTime + ": " + message);
		}
	}

	protected void writeGuiToLog(String message)  
	//----------------------------------------------------------------------------
	{
		if (logLevel >= LL_GUI)
		{
			message = "GUI: " + message;
			writeToLog(message);
		}
	}

	/**
	 * The thread name after the MG_THREAD prefix gives the window number: a name ending in "2"
	 * serves window 2. The thread runs the window's startup commands and startProg, then loops
	 * taking events until the window aborts or unloads.
	 */
	public void run()
	//---------------
	{
	  // Only one runnable -Thread executes all the code related to Thread in this class
		MGData currData; 
		boolean abort = false;
		String currThread = "";
		int i = 0;

		try{
			currThread = Thread.currentThread().getName();
			// A duplicate name is only logged; the thread carries on and adds a second entry.
			for (i = 0; i < threadNames.size(); i++)
			{
				if (currThread.equals( (String)threadNames.elementAt(i) )){
					writeErrorToLog("in ClientManager.run() duplicate thread: "+currThread);
				}
			}
			
			threadNames.addElement(currThread);

			i = Integer.parseInt(currThread.substring(MG_THREAD.length()));
			currData = mgDataTab.getMGData(i);
			MGData parent = currData.getParentMGdata();
			boolean isModal = currData.isModal();
			if (i == 0)
			{
				modalWinsStackPush(0);
				// If the context was already started, this start of window 0 counts as a refresh
				// until its startup work ends.
				if (inited()) mainWinRefreshed = true;
			}
			// A modal window waits for its parent before running its own commands.
			if (isModal) parent.waitForStart();
			currData.getClientCmdsTab().executeCommands(null);
			abort = currData.isAborting();
			if (!abort){
				startProg();
			}

			if (i == 0)
			{
				if (inited()) mainWinRefreshed = false;
				else setInited();
			}
			// From here the page may close the window, and endOfWork tells the public processEvent
			// that new events can be queued.
			guiManager.setCloseOption(true, i, false);
			eventsManager.setEndOfWork(true);
			while (!abort){
				JSeventDetails jsed = currData.getJsEvent();
				int prevOpenWnd = guiManager.getCurrWnd();

				if (!jsed.mgd.isAborting())
				{
					// An event for an aborting window leaves the current window unchanged.
					setCurrWindow(jsed.winNum);
				}

				processEvent(jsed);

				int currOpenWnd = 0;
				MGData cmgd = null;
				// A timer may open a window. If the window active before the timer was modal, the
				// current window is reset to it and focus is requested for the newly opened one.
				if ( (jsed.type != null) && (jsed.type.equals(TIMER)) )
				{
					currOpenWnd = guiManager.getCurrWnd();
					cmgd = getMgDataTab().getMGData(prevOpenWnd);
					if ( (currOpenWnd != prevOpenWnd) && (cmgd != null) && cmgd.isModal() )
					{
						setCurrWindow(prevOpenWnd);
						guiManager.obtainFocus(currOpenWnd);
					}
				}

				// The loop goes on unless this window's unload is in process, or this thread's own
				// event was an unload or left its data aborting. An event for another MGData never
				// ends it.
				if (
                    (currData.unloadState() != UNLOAD_STATE_INPROCESS) &&
                    (
                      (currData != jsed.mgd)   ||
                       ((!currData.isAborting()) &&
					  		(!jsed.type.equals(UNLOAD))
                        )
                    )
                   )
				{
					eventsManager.setEndOfWork(true);
				}
                else
				{
					abort = true;
				}
			}
	
			// A modal child gives back its stack entry and tells its parent it is done, so the
			// parent's wait can end.
			if ((parent != null) && isModal)
			{
				modalWinsStackPop();
				parent.sonFinished();
			}

			if (i == 0)
			{
				eventsManager.setEndOfWork(true);
			}
		}
		catch (Error e){
			processAbortError(e);
			eventsManager.setEndOfWork(true);
			
		}finally{
			threadNames.removeElement(currThread);
		}
	}

	/**
	 * Reads MG_LOG_LEVEL from the page. An empty, "undefined" or unknown value turns logging off.
	 * If the page cannot be reached, the level stays at LL_FULL and the failure is logged at DEV
	 * level.
	 */
	public void init()
	//----------------
	{
		startTime = System.currentTimeMillis();
		eventsManager.init();

		try{
			JSObject window = JSObject.getWindow(this);
			
			guiManager.init(this, window);
			astraRecord = guiManager.getAstraRecord();
			String logLevelStr = (String)guiManager.getVarValue("MG_LOG_LEVEL");
			if ( (logLevelStr != null) && (logLevelStr.length() != 0) &&
				!logLevelStr.equalsIgnoreCase("undefined"))
			{
				if (logLevelStr.equalsIgnoreCase("QC"))
					logLevel = LL_QC;
				else if (logLevelStr.equalsIgnoreCase("PM"))
					logLevel = LL_PM;
				else if (logLevelStr.equalsIgnoreCase("DEV"))
					logLevel = LL_DEV;
				else if (logLevelStr.equalsIgnoreCase("PERF"))
					logLevel = LL_PERF;
				else if (logLevelStr.equalsIgnoreCase("GUI"))
					logLevel = LL_GUI;
				else 
					logLevel = LL_NONE;
			}
			else
				logLevel = LL_NONE;
		} catch(JSException e) {
				writeDevToLog("ClientManager.init(): " + e.getMessage());
		}
		// mApplet is set last, and initData and startServer both depend on it being set.
		mApplet = this;
	}

	/**
	 * Rolling forward moves up one row per step and rolling back moves down, rounded up per 120
	 * units: 240 gives two steps, 100 gives one, 0 gives none, and -130 gives two. Only repeatable
	 * or table controls that are not select controls scroll.
	 */
	private void processMouseWheel(Control ctrl, String wheelVal){
		int delta = Integer.parseInt(wheelVal);
		int currDelta;
   		if (delta > 0){   //wheel was rotated forward away from the user.
			currDelta = 1;
		} else{        // wheel was rotated backward toward the user.
			currDelta = -1; 
		}
		if ( (ctrl == null) || 
			 (!ctrl.isRepeatable() && (ctrl.getType() != CTRL_TYPE_TABLE)) || 
			 (ctrl.getType() == CTRL_TYPE_SELECT)
		) return;

		// one navigation step for each 120 units of rotation
		while ((currDelta*delta) > 0){
			if (currDelta > 0) eventsManager.handleInternalEvent(ctrl, MG_ACT_PREVIOUS_ROW);
			else		   eventsManager.handleInternalEvent(ctrl, MG_ACT_NEXT_ROW);
			delta -= 120 * currDelta;
		}
		guiManager.setMagicEvent(null);
	}

	protected MGDataTable getMgDataTab()
//-----------
	{
		return mgDataTab;
	}

	protected ColorTable getColorTable()
//-----------
	{
		return colorTable;
	}

	protected UtilDateJpn getUtilDateJpn()
	//-----------------------------
	{
		return utilDateJpn;
	}

	public void printConsole(String text)
	//---------------
	{
		System.out.println(text);
	}

	protected Server getServer()
	//---------------
	{
		return server;
	}
	
	/**
	 * Starts the server only on the first call; later calls do nothing.
	 */
	protected void startServer()
	//--------------------------
	{
		if (!serverStarted)
		{
			serverStarted = true;
			server.init(isIE, mApplet);
		}
	}

	protected void setCompressWithoutScramble()
	//-------------------------
	{
		compressWithoutScramble = true;
	}

	/**
	 * Recognised only by a timer event carrying a fixed value; a null type or value never matches.
	 */
	private boolean isOpenWinTimer(JSeventDetails jsed){
		return 	
			!((jsed.type == null)||(jsed.value == null)) && 
			 jsed.type.equals(TIMER) && (jsed.value.equals("9876"));
	}

	/**
	 * Records the clicked control on its task even when the control is disabled. It then moves
	 * focus and queues the click, and validates a new value only for checkbox, radio and select
	 * controls.
	 */
	private void processClick(String ctrlVal, Control ctrl, String ctrlName)
    //----------------------------------------------------------------------------
	{
		RunTimeEvent rtEvent;
	  
		if (ctrl == null) return;
		ctrl.getTask().setLastClickedControl(ctrl);

		if (!ctrl.checkProp(PROP_TYPE_ENABLED, true, getCtrlLine(ctrlName))) return;
		processFocus(ctrlVal, ctrl, ctrlName);

		// Once execution is no longer stopped, a pending return target other than this control is
		// dropped.
		if (!eventsManager.stopExecution()){
			if (returnToCtrl != ctrl){
				setReturnToCtrl(null);
			}
		}

		// If a return target remains, focus is sent back to its window and control before the
		// click is abandoned.
		if ((returnToCtrl != null)&&(returnToCtrl != ctrl)) {
			int currWndNum = returnToCtrl.getTask().getWinNum();
			setCurrWindow(currWndNum);
			guiManager.setFocus(returnToCtrl);
		}
		if (eventsManager.stopExecution()) return;

		rtEvent = new RunTimeEvent(ctrl, this);
		rtEvent.setInternal(MG_ACT_CTRL_CLICK);
		eventsManager.addToTail(rtEvent);

		switch(ctrl.getType()){
			// "false" and "0" become "0"; any other value, such as "true" or "", becomes "1".
			case CTRL_TYPE_CHECKBOX: if (ctrlVal.equalsIgnoreCase("false") || ctrlVal.equals("0"))
						  		ctrlVal = "0";
						    else ctrlVal = "1";
						    break;
			case CTRL_TYPE_RADIO:
			case CTRL_TYPE_SELECT:
				break;
			default: return;
		}
	  
		if (!ctrl.isModifiable()) {
		  //  Send the old value back to the previous value (due to 
		  // field retrieval and the no update of the field due to unmodifiable)
			ctrl.restoreOldValue();
			return;
		}
		eventsManager.validCtrlValue(ctrlVal, ctrl, true);
	}

	protected Environment getEnvironment()
	//-----------
	{
		return environment;
	}

	/**
	 * Runs under processEventLock, so events from the page are checked one at a time. It finds the
	 * control, drops events whose control or task does not match, and queues the event only when
	 * the worker is idle. Unloads may instead be asked to retry.
	 */
	public String processEvent(String signalID, String ctrlName, String ctrlVal, 
							   String ctrlID,      String taskId, String winNum, 
							   String modifierKey, String keyCode, boolean parkable,
							   String activeCtrlName, String activeCtrlID, boolean activeParkable){
		String rc = PROCESS_EVENT_OK;
		MGData mgData;
		Control ctrl, activeCtrl;
		JSeventDetails jsed;
		char	   openWinState;

		synchronized (processEventLock)
		//=================================
		{

			// An empty or missing window number means window 0.
			int winNumInt = (( winNum != null )&&( winNum.length() > 0 ) ) ? Integer.parseInt(winNum) : 0;
			mgData = mgDataTab.getMGData(winNumInt);
			ctrl = null;
			activeCtrl = null;

			if ( ctrlVal  == null )    ctrlVal = "";
			if ( ctrlName == null )    ctrlName = "";
			// The active control is looked up only when it is a real control and not the browser
			// window.
			if ((activeCtrlID != null) && (activeCtrlName != null)   &&
				!activeCtrlName.equals(MG_BROWSER_WINDOW)

			) { 
				activeCtrl = mgData.getControl(Integer.parseInt(activeCtrlID));
			}

			// Unload, timer and a nameless load need no control; a load that has a name still
			// looks up its control.
			if ((signalID.equals(LOAD) ||signalID.equals(UNLOAD)||signalID.equals(TIMER)) &&
			   !(signalID.equals(LOAD)&&ctrlName.length()>0)
			)// this case doesn't require control analysis
			{ ; }
			else if (!ctrlName.equals(MG_BROWSER_WINDOW)){
				if ( (ctrlID != null) && (ctrlID.length() > 0) && 
					   (taskId != null) && (taskId.length() > 0) &&
					   !signalID.equals(EXTERNAL)
				){
					ctrl = mgData.getControl(Integer.parseInt(ctrlID));	
					if (ctrl == null) 
						return PROCESS_EVENT_EXIT;

					// An id that belongs to a different task than the one sent means the page and
					// the data disagree, so the event is dropped.
					if (!ctrl.getTask().getOriginalTaskId().equals(taskId)) 
						return PROCESS_EVENT_EXIT;
					
					currCtrl = ctrl;
				}
				else 
					if ( signalID.equals(EXTERNAL) ) {
					ctrl = getLastFocusedControl();
					if (ctrl != null) {
						ctrlName = ctrl.getName();
						taskId   = ctrl.getTask().getTaskId();
						currCtrl = ctrl;
					}

				}
				// Without a control, only built-in page elements, clicks and mouseups go on;
				// anything else is dropped.
				if ( (ctrl == null) && !(
					 ctrlName.equals(MG_VCR) || ctrlName.equals(MG_EDIT) ||
					 ctrlName.equals(MG_CANCEL) || ctrlName.equals(MG_EXIT) ||
					 ctrlName.equals(MG_QUIT) ||
					 signalID.equals(CLICK) ||
					 signalID.equals(MOUSEUP) 
					)
				)
					return PROCESS_EVENT_EXIT;
			}
			jsed = new JSeventDetails(signalID, ctrlName, ctrl, ctrlVal, ctrlID, taskId, 
			 						  winNumInt, mgData, modifierKey, keyCode, parkable,
									  activeCtrl, activeCtrlName, activeParkable);
			try{
				// a regular timer: neither the idle timer nor the open-window timer
				boolean isOpenWinTimer = (
											jsed.type.equals(TIMER) &&
											!ctrlName.equals("idle") &&
											!isOpenWinTimer(jsed)
										 );
				openWinState = guiManager.getOpenWinState();
				// An open-window timer that arrives when no window is opening is dropped.
				if (isOpenWinTimer(jsed) && (openWinState == OPENWIN_STATE_NONE)){
					// this is an old timer that is caught not in time
					return PROCESS_EVENT_EXIT;
				}
				// Accepted while a window is opening; state OVER is reset to NONE, and the event
				// is not queued here.
				if (isOpenWinTimer(jsed) && (openWinState != OPENWIN_STATE_NONE))
				{
					if (openWinState == OPENWIN_STATE_OVER)
					{
						guiManager.setOpenWinState(OPENWIN_STATE_NONE);
					}
					inJsLoop = true;
					rc = PROCESS_EVENT_OK;
				}
				else
				if ((openWinState != OPENWIN_STATE_NONE) && (!jsed.type.equals(UNLOAD))
					&& (!isOpenWinTimer)){
					return PROCESS_EVENT_EXIT;
				}
				else
				if (((mgData == null)||(!mgData.isAlive())) && !jsed.type.equals(LOAD)){
					return PROCESS_EVENT_EXIT;
				}
				else
				if (((mgData == null)||(!mgData.isAlive())) && jsed.type.equals(LOAD)){
					// the window is not running yet: load it now
					processLoad(jsed.ctrl);
					rc = PROCESS_EVENT_OK;
				}
				else
				if ((!eventsManager.getEndOfWork()) || (openWinState != OPENWIN_STATE_NONE) || inJsLoop)
				{
					// the previous event is still being handled, so this one is not queued
					if ( (jsed.type.equals(UNLOAD)) ) {
						if (mgData.unloadState() == UNLOAD_STATE_NONE){
							mgData.setUnloadState(UNLOAD_STATE_PENDING);
							return PROCESS_EVENT_RETRY;
						}
						MGData parent = mgData.getParentMGdata();
						if ( (parent != null) &&
							 (parent.unloadState()!= UNLOAD_STATE_NONE)
						)
							return PROCESS_EVENT_EXIT;
						return PROCESS_EVENT_RETRY;
					}
					else
						if (jsed.type.equals(HELP)){
							// A help request while busy shows the built-in help once, when no help
							// is yet displayed, and is then dropped.
							if (((String)guiManager.getVarValue("displayMagicHelp")).equals("")){
								guiManager.setDisplayMagicHelp("MAGIC_HELP");
								guiManager.setHelpServed();
							}
							return PROCESS_EVENT_EXIT;
						}
					else
					if ( (jsed.type.equals(CLICK)) ) {
						// A click while busy is saved in guiManager, not queued.
						if (!ctrlName.equals(""))
						{
							clickProcessed = false;
							guiManager.saveControlToClick(ctrlName, ctrlID, taskId, winNumInt);
						}
						return PROCESS_EVENT_EXIT;
					}
					else 
					if (
						(isOpenWinTimer) 
					)
					{
						// A regular timer is still queued, with false as the second argument to
						// putJsEvent, unlike the standard path below.
						mgData.putJsEvent(jsed, false);
						return PROCESS_EVENT_EXIT;
					}
					else{
						return PROCESS_EVENT_EXIT;
					}
				}
				else // Standard process
				{	
					if (jsed.type.equals(KEYDOWN)){
						writeQcToLog("Begin handling KEYDOWN event. Key code: " +  jsed.keyCode);
					}
					else if ( (jsed.type.equals(UNLOAD)) ) {
						// An unload is accepted only when none is under way, or when it is pending
						// and the parent is not unloading; any other event for an unloading window
						// is dropped.
						if (mgData.unloadState() != UNLOAD_STATE_NONE)
							if (mgData.unloadState() != UNLOAD_STATE_PENDING)
								return PROCESS_EVENT_EXIT;
							else
							{
								MGData parent = mgData.getParentMGdata();
								if ( (parent != null) &&
									 (parent.unloadState()!= UNLOAD_STATE_NONE)
								)
									return PROCESS_EVENT_EXIT;
							}
					}
					else if (mgData.unloadState() != UNLOAD_STATE_NONE)
					{
						return PROCESS_EVENT_EXIT;
					}
					mgData.putJsEvent(jsed, true);
				}
			} catch(Error error){
				processAbortError(error);
				return PROCESS_EVENT_EXIT;
			}
			// Marks the event loop as busy until resetInJsLoop is called.
			inJsLoop = true;
			return rc;
		}
	}

    /**
     * Dispatches one queued event by its type, then runs handleEvents for the types that fall
     * through to the end. Its finally block keeps the cursor on a control that can be parked.
     */
    private void processEvent(JSeventDetails jsed)
	//         --------------------------------------
	{
		String signalID;
		char ctrlType = ' ';
		long beginTime = 0;

		signalID = jsed.type;
		beginTime = System.currentTimeMillis();
		
		// timer events are not timed in the log
		if  (
					  signalID.equals(TIMER) 
		)
			beginTime = 0;
		if (beginTime > 0)
			writeGuiToLog("started processing event -------> " + ((signalID == null)?"null":signalID));
		
		guiManager.setChangeJSTimestamp();
		if (jsed.ctrl != null)
			ctrlType = jsed.ctrl.getType();

		guiManager.setChangeJSTimestamp();
		if (changeEventFailed && !signalID.equals(CLICK)) {
			changeEventFailed = false;
		}
		// Cleared so that getCurrKbdItm reports a key only while a keydown is being handled.
		currKbdItem = null;

		try{
			// The park timestamps for the event and active controls are set for the row taken from
			// each name.
			if (jsed.ctrl != null)
				jsed.ctrl.setJSParkTimestamp(jsed.parkable,getCtrlLine(jsed.ctrlName));

			if (jsed.activeControl != null)
				jsed.activeControl.setJSParkTimestamp(jsed.activeParkable,getCtrlLine(jsed.activeCtrlName));
			// Iframe and opaque controls get only CSS changes, and only when enabled; no runtime
			// event is raised for them.
			if ( (ctrlType == CTRL_TYPE_IFRAME) ||
				 (ctrlType == CTRL_TYPE_OPAQUE) ) 
			{
				if (jsed.ctrl.checkProp(PROP_TYPE_ENABLED, true,getCtrlLine(jsed.ctrlName)) )
    			{
					processSpecialControls(jsed); 
				}
				return;
			}
			else if (signalID.equals(FOCUS)){
				processFocus(jsed.value, jsed.ctrl, jsed.ctrlName);
				eventsManager.handleEvents();
				return;
			}
			else if (signalID.equals(CHANGE)){
				processFocus(jsed.value, jsed.ctrl, jsed.ctrlName);
				if (!eventsManager.stopExecution()){
					setReturnToCtrl(null);
					processChange(jsed.value, jsed.ctrl);
				}else{
					// With execution stopped, the page value is put back and the failure is
					// remembered so the click that follows is skipped.
					jsed.ctrl.restoreOldValue();
					changeEventFailed = true;
				}
				eventsManager.handleEvents();
				return;
			}else if (signalID.equals(MOUSEMOVE)){
				processMouseMove(jsed);
				return; 
			}
			else if (signalID.equals(MOUSEOVER)){
				setLastOverCtrl( jsed.ctrl, jsed.ctrlName );
				processCssStyle (jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_OVER); 
				processMouseOver(jsed.ctrl);
			}else if (signalID.equals(MOUSEOUT)){
				setLastMouseOutCtrl( jsed.ctrl, jsed.ctrlName );
				processCssStyle( jsed.ctrl, jsed.ctrlName, STYLE_CSS_DEFAULT); 
				processMouseOut(jsed.ctrl);
			}else if (signalID.equals(CLICK)){
				if (jsed.ctrlName.equals(MG_VCR))
				{
					processNavigation(Integer.parseInt(jsed.value));
				}
				else if (jsed.ctrlName.equals(MG_EDIT))
				{
					processEdit(Integer.parseInt(jsed.value));
				}
				else if (jsed.ctrlName.equals(MG_CANCEL))
				{
					processCancelExit(FF_CANCEL);
				}
				else if (jsed.ctrlName.equals(MG_EXIT))
				{
					processCancelExit(FF_EXIT);
				}
				else if (jsed.ctrlName.equals(MG_QUIT))
				{
					processCancelExit(FF_CANCEL);
					processCancelExit(FF_EXIT);
				}
				else if ((!clickProcessed)&&(changeEventFailed==false))
					processClick(jsed.value, jsed.ctrl, jsed.ctrlName);
				changeEventFailed = false;
				mouseDownJsed = null; // be confident that JS-part of click is complete
				clickProcessed = false;
			}else if (signalID.equals(MOUSEDOWN)){
				processCssStyle( jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_DOWN); 
				// Stored so that mouseup can raise the click for control types that do not get a
				// native click handled here.
				mouseDownJsed = jsed;
				clickProcessed = false;
			}else if (signalID.equals(MOUSEUP)){
				if ( (jsed.ctrl == lastOverCtrl)&&
					 (jsed.ctrlName.equals(lastOverCtrlName))
				)
					processCssStyle (jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_OVER);

				// the click is raised on mouse-up, except for these control types and while recording
				if ( (mouseDownJsed!=null) &&
					 (ctrlType != CTRL_TYPE_CHECKBOX) && (ctrlType != CTRL_TYPE_SELECT) &&
					 (ctrlType != CTRL_TYPE_RADIO) && (ctrlType != CTRL_TYPE_BUTTON) &&
					 !astraRecord
				)
				{
					processClick(mouseDownJsed.value, mouseDownJsed.ctrl, mouseDownJsed.ctrlName);
					clickProcessed = true;
				}
			}else if (signalID.equals(DBLCLICK)){
				 processDblClick(jsed.value, jsed.ctrl, jsed.ctrlName); 
			}else if (signalID.equals(KEYDOWN)){
					processKeyDown(jsed.ctrl, jsed.ctrlName, jsed.value,
	 						   	   jsed.modifierKey.charAt(0), Integer.parseInt(jsed.keyCode));
					
					if (!eventsManager.stopExecution())
					{
						if (returnToCtrl != jsed.ctrl)
							setReturnToCtrl(null);
					}
			}else if (signalID.equals(TIMER))
			{
				processTimer(jsed.value, jsed.winNum, jsed.ctrlName);
			}else if (signalID.equals(LOAD)){
				processLoad(jsed.ctrl);	
			}
			else if (signalID.equals(EXTERNAL)){
				processExternal(jsed.ctrl, jsed.values);
			}
			else if (signalID.equals(UNLOAD)){
				processUnload(jsed.winNum);
			}
			else if (signalID.equals(HELP)){
				processHelp(jsed.ctrl,jsed.mgd);
			}else if (signalID.equals(MOUSEWHEEL)){
				processMouseWheel(jsed.ctrl, jsed.keyCode);
			}else if (signalID.equals(RESIZE)||signalID.equals(MOVE)){
				processResize(jsed.ctrl);
			}
			eventsManager.handleEvents();
		}
		catch(Exception e){
			System.out.print(e);
			e.printStackTrace();
			guiManager.beep();
		}
		finally {
			// Once the click is done, the stored mousedown is no longer needed.
			if (clickProcessed)
				mouseDownJsed = null;
			// 112 - key code of F1
			if ( jsed.mgd.F1pressed() &&
				 (
				  ( jsed.keyCode == null ) ||
				  ( !jsed.keyCode.equals("112") )
				 )
				)
			{
				jsed.mgd.setF1pressed(false);
			}
			currCtrl = null;
			server.sendMonitorOnly();
			if (beginTime > 0) 
			{
				beginTime = System.currentTimeMillis()-beginTime;
				writeGuiToLog("end processing event -------> " + ((signalID == null)?"null":signalID)+"("+beginTime+")");
			}
			// If the focused control cannot take the cursor and no next control in the row can, an
			// Error is thrown when execution is not stopped. Otherwise the stop is cleared, the
			// task goes to record level, and previous and then next are tried.
			Control ctrl = getLastFocusedControl();
			if ( (ctrl != null)&&(!ctrl.isParkable())&&
				 (!ctrl.getForm().moveInRow(MOVE_DIRECTION_NEXT))
			)
			{
				if (!eventsManager.stopExecution())
					throw new Error(getMessageString(RT_STR_CRSR_CANT_PARK));
				eventsManager.setStopExecution(false);
				ctrl.getTask().setLevel(TASK_LEVEL_RECORD);
				if (!ctrl.getForm().moveInRow(MOVE_DIRECTION_PREV)&&
					!ctrl.getForm().moveInRow(MOVE_DIRECTION_NEXT)
				)
					throw new Error(getMessageString(RT_STR_CRSR_CANT_PARK));
			}
			guiManager.setChangeJSTimestamp();
		}
	}

	protected void modalWinsStackPush(int winNum)
	//--------------------------
	{
		modalWinsStack.push(new Integer(winNum));
	}

	private void processEdit(int action)
	//----------------------------------
	{
		RunTimeEvent rtEvent;
		Control ctrl;

      	ctrl = getLastFocusedControl();
		rtEvent = new RunTimeEvent(ctrl, this);
		// Edit actions are ignored in query mode.
		if (rtEvent.getTask().getMode() == TASK_MODE_QUERY) return;

		// Action 1 creates a line, 2 deletes one and 3 cancels; any other value is logged and
		// ignored.
		switch (action)
		{
			case 1:
				rtEvent.setInternal(MG_ACT_CREATE_LINE); 
				break;
			case 2:
				rtEvent.setInternal(MG_ACT_DELETE_LINE); 
				break;
			case 3:
				rtEvent.setInternal(MG_ACT_CANCEL); 
				break;
			default:
				writeErrorToLog("in ClientManager.processEdit() undefined action: " + action);
				return;
		}
		
		eventsManager.addToTail (rtEvent);
		eventsManager.handleEvents();
	}

	/**
	 * Marks the window as unloading, which also ends its worker loop, then deletes the window's
	 * MGData tree and its last-focused control.
	 */
	private void processUnload(int winNum)
	//------------------------------------
	{
		MGData mgd;
		Command unldCmd;

		mgd = mgDataTab.getMGData(winNum);
		if (mgd != null)
		{
			mgd.setUnloadState(UNLOAD_STATE_INPROCESS);
			if (!mgd.isAborting() && !guiManager.isAborting())
			{
				Task task = mgd.getFirstTask();

				DataView dataView = task.getDataView();
				Record currRec = dataView.getCurrRec();
				// undo the changes of the current record if its transaction failed
				if (currRec != null && task.transactionFailed())
				{
					if (currRec.getMode() == OP_INSERT && currRec.isNewRec()) {
						currRec.clearMode();
						currRec.setMode(OP_DELETE);
						dataView.addCurrToModified();
					} else if (currRec.getMode() == OP_UPDATE && !currRec.isNewRec()) {
						dataView.cancelEdit();
						dataView.addCurrToModified();
					}
				}

				// Closing window 0 sends an unload command to the server. Any other window raises
				// an exit on its first task.
				if (winNum == 0)
				{
					guiManager.setAborting();
					unldCmd = Command.createUnloadCommand(this);
					mgd.getServerCmdsTab().addCmd(unldCmd);
					server.callAppServer(false);
				}
				else{
					eventsManager.handleNonReversibleEvent(task, MG_ACT_EXIT);
				}
			}
		}
		// Find all MGData related to the window being close, and 
		// delete each

		mgDataTab.deleteMGDataTree(winNum);

		lastFocusedControls.deleteControlAt(winNum);
	}

	/**
	 * On the first call the table is read from the "MsgText" applet and kept. Any failure, such as
	 * a missing applet or a bad index, is printed and gives an empty string.
	 */
	public String getMessageString(int index)
//  ------------------------------------------------
	{
    	String msg = "";

		try 
		{
			Applet applet;
			AppletContext appletContext;
			
			if (tableString == null)
			{
				appletContext = getAppletContext();
				applet = (appletContext != null)?appletContext.getApplet("MsgText"):null;
				tableString = applet.getParameterInfo();
			}
			msg = tableString[index][0];
		}
		catch (Exception e)
		{
			e.printStackTrace();	  
		}
		return msg;
	}

	protected void setReturnToCtrl(Control ctrl)
	{
		returnToCtrl = ctrl;
	}

	/**
	 * Does nothing when the window has no MGData or task table. The idle timer runs the expression
	 * handlers; any other timer runs the window's timer handlers for the timer number.
	 */
	private void processTimer(String value, int winNum, String ctrlName)
	//------------------------------------------------------------------
	{
		int timerNum;
		RunTimeEvent rtEvent;
		MGData mainprog;

		if ( (mgDataTab == null) || ((mainprog = mgDataTab.getMGData(winNum)) == null) || 
						mainprog.getTaskTab() == null   )
			return;
		timerNum = Integer.parseInt(value);
		rtEvent = new RunTimeEvent(getLastFocusedControl(), this);
		rtEvent.setTimer(timerNum, winNum);

		rtEvent.setMainPrgCreator(rtEvent.getTask());
		if ( (ctrlName != null) && ctrlName.equals("idle")){ // idle-timer
			processExpressionHandlers();
			return;
		}else{
			eventsManager.handleEvents(mainprog.getTimerHandlers(),rtEvent);
		}
	}

	/**
	 * Indices 0 to 3 are the stored coordinates, 4 is the hit control id and 5 is its window; any
	 * other index throws an Error.
	 */
	protected int getClickProp(int num)
	//----------------------------------
	{
		if ((num >= 0) && (num < 4))
			return LastCoord[num];
		else
			if (num == 4)
				return CtrlHitId;
			else if (num == 5)
					 return CtrlHitIdWnd;
				 else throw new Error("in ClientManager.getClickProp() illegal index: " + num);
	}

	/**
	 * Queues an external event that carries the values; the caller's handleEvents processes it.
	 */
	private void processExternal(Control ctrl, String[] vals)
	//------------------------------------------------------------------
	{
		RunTimeEvent rtEvent = new RunTimeEvent(ctrl, this);

		rtEvent.setInternal(MG_ACT_EXT_EVENT);
		rtEvent.setParamVals(vals);
		eventsManager.addToTail(rtEvent);
	}

	/**
	 * Changes only CSS for mouse events, and always runs guiManager's JS queue afterwards, even if
	 * a style update throws.
	 */
	private void processSpecialControls(JSeventDetails jsed)
    //----------------------------------------------------------------------------
	{
		try{
			String signalID = jsed.type;
			if (signalID.equals(MOUSEOVER)){
				setLastOverCtrl( jsed.ctrl, jsed.ctrlName );
				processCssStyle(jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_OVER); 
			}else if (signalID.equals(MOUSEOUT)){
				setLastMouseOutCtrl( jsed.ctrl, jsed.ctrlName );
				processCssStyle (jsed.ctrl, jsed.ctrlName, STYLE_CSS_DEFAULT);
			}
			else if (signalID.equals(MOUSEDOWN)) {
				processCssStyle(jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_DOWN); 
			}
			else if (signalID.equals(MOUSEUP)) {
				if ( (jsed.ctrl == lastOverCtrl)&&
					 (jsed.ctrlName.equals(lastOverCtrlName))
				)
					processCssStyle (jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_OVER);
			}
		} finally {guiManager.execJSqueue();}
	}

	protected DisplayConvertor getDisplayConvertor()
	//-----------
	{
		return displayConvertor;
	}

	protected long getLastActionTime()
//  -----------------------------
	{
		return lastActionTime;
	}

	/**
	 * Starts the idle timer once per instance, then starts the main program with execution
	 * unstopped. If execution was stopped on entry and is no longer stopped at the end, the stop
	 * is restored.
	 */
	protected void startProg()
//  ----------------------------
	{
		boolean exStopped = eventsManager.stopExecution();
		try
		{
			writeDevToLog("Start \"startProg\"");
			// start idle timer if one is specified
			if (!idleTimerStarted)
			{
				guiManager.startTimer(environment.getIdleTime(), true);
				idleTimerStarted = true;
			}
			eventsManager.setStopExecution(false);
			guiManager.addProcessingToNonMagicCtrls();
			mgDataTab.getMGData(0).getMainProg(0).start();
			eventsManager.handleEvents();
			writeDevToLog("End \"startProg\"");
		}
		catch (Exception e)
		{
			writeErrorToLog("While starting the program...");
			e.printStackTrace();	  
		}
		finally {
			if (exStopped && !eventsManager.stopExecution())
			{
				eventsManager.setStopExecution(exStopped);
			}
		}
	}

	/**
	 * Falls back to window 0 when the window has no MGData, then pauses 5 ms after running the
	 * commands.
	 */
	public void executeGuiCommands(int currWndNum)
	//------------------------------------------------------------
	{
		MGData mgd = mgDataTab.getMGData(currWndNum);
		
		if (mgd == null)
			mgd = mgDataTab.getMGData(0);
		guiManager.executeGuiCommands(mgd ,currWndNum);
		
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
	    }
	}

	protected boolean transOpenedIsEmpty()
	//--------------------------
	{
		return transOpenedStack.isEmpty();
	}

	protected JSeventDetails getMouseDownJsed(){
		return mouseDownJsed;
	}
	protected boolean mainWinRefreshed(){ return mainWinRefreshed; }

	/**
	 * Wraps the table's XML in the opening tag and "</xml>". With no current MGData only the
	 * wrapper is returned. Scrambling applies when scrambled is set and compressWithoutScramble is
	 * not.
	 */
	protected String buildXML(StringBuffer buf)
	//-----------
	{
		xmlBuf.setLength(0);
		xmlBuf.append(MG_TAG_OPEN);
		if (mgDataTab.getCurrMGData() != null){
			xmlBufTmp.setLength(0);
			mgDataTab.buildXML(xmlBufTmp, buf);
			if (isScrambled() && !isCompressWithoutScramble())
				xmlBuf.append(XMLparser.scramble(xmlBufTmp.toString()));
			else
				xmlBuf.append(xmlBufTmp);
		}
		
 		xmlBuf.append("</xml>");
		return xmlBuf.toString();
	}

	protected boolean isCompressWithoutScramble()
	{
		return compressWithoutScramble;
	}

	/**
	 * The only place inJsLoop is cleared, which lets the public processEvent queue events again.
	 */
	public void resetInJsLoop()
	{
		inJsLoop = false;
	}

	/**
	 * Leaves the previous control's task when the task changes, raises a record prefix when the
	 * row or the task family changes, then raises a control prefix. A stop after either of the
	 * first two steps ends the method.
	 */
	private void processFocus(String prevValue, Control ctrl, String ctrlName)
	//---------------------------------------
	{
		Control prevCtrl;
		RunTimeEvent rtEvent;
		Task prevTask, currTask;
		int line = Integer.MIN_VALUE;

		prevCtrl = getLastFocusedControl();
		setNextParkedCtrl(ctrl);

		if (ctrl == null || ctrl.getType()==CTRL_TYPE_TABLE) // For Parking
						return;

		prevTask = prevCtrl != null ? prevCtrl.getTask() : null;
		currTask = ctrl.getTask();
		// The form's current row is read before any handler runs so the target row can be compared
		// with it.
		int oStRow = currTask.getForm().getCurrRow();
		ctrlOldValue = prevValue;

		if (prevTask != null && prevTask != currTask)
		{
			eventsManager.handleInternalEvent(prevCtrl, MG_ACT_CTRL_SUFFIX);
			if (eventsManager.stopExecution()) //on prevEsc
				return;
		}

		if (ctrl.isRepeatable()){
			line = getCtrlLine(ctrlName);
		}

		if (ctrl.isRepeatable()){
			// For a repeatable control, a different row, no previous task, or a previous task
			// outside the current one's descendants starts a new record prefix on the target row.
			if ( (line != oStRow)||(prevTask == null)||
				(!prevTask.isDescendentOf(currTask))
			){
				rtEvent = new RunTimeEvent(ctrl, line, this);
				rtEvent.setInternal(MG_ACT_REC_PREFIX);
				eventsManager.addToTail(rtEvent);
			}
		}
		else if ( (prevTask != null) &&
				  !prevTask.isDescendentOf(currTask)
		)
		{
				rtEvent = new RunTimeEvent(ctrl, this);
				rtEvent.setInternal(MG_ACT_REC_PREFIX);
				eventsManager.addToTail(rtEvent);
		}
		eventsManager.handleEvents();
		if (eventsManager.stopExecution()) //on prevEsc or on enter
			return;

		rtEvent = new RunTimeEvent(ctrl, this);
		rtEvent.setInternal(MG_ACT_CTRL_PREFIX);
		eventsManager.addToTail(rtEvent);

		eventsManager.handleEvents();
		// The control is recorded as last focused only if no other control is waiting for focus to
		// return.
		if ((returnToCtrl == null)||(returnToCtrl == ctrl))
		{
			setLastFocusedCtrl(ctrl);
		}
	}

	protected void transClose(Transaction trans)
	{
		transOpenedStack.removeElement(trans);
	}

	/**
	 * Beeps as well as logging, at LL_QC or above.
	 */
	protected void writeErrorToLog(String msg) 
	//---------------------------------------------------------------------
	{
		if (logLevel >= LL_QC)
		{
			msg = "ERROR: " + msg;
			writeToLog(msg);
			guiManager.beep();
		}
	}

	protected void writePmToLog(String msg) 
	//----------------------------------------------------------------
	{
		if (logLevel >= LL_PM)
		{
			msg = "PM: " + msg;
			writeToLog(msg);
		}
	}

	protected void writeQcToLog(String msg) 
	//---------------------------------------------------------------
	{
		if (logLevel >= LL_QC)
		{
			msg = "QC: " + msg;
			writeToLog(msg);
		}
	}

	protected boolean getIsSystemEvent()
	{
		return isSystemEvent;
	}

	protected NUM_TYPE getRand_seed() { return rand_seed; }
	protected NUM_TYPE setRand_seed(NUM_TYPE val) {
            rand_seed = val; return rand_seed;}

	private boolean inited()
	//----------------------
	{
		String contID = eventsManager.getContextId();
		return inited.containsKey(contID);
	}

	protected void setScramble()
//  ---------------------------
	{
		scrambled = true;
	}

	/**
	 * Only a highlighted table reselects its current row after a resize or move.
	 */
	private void processResize(Control ctrl)
//	  -------------------------------
	{
		Control rowCtrl;

		if( (ctrl == null) || 
			(ctrl.getType() != CTRL_TYPE_TABLE) ||
			!ctrl.checkProp(PROP_TYPE_HIGHLIGHTING, true)  
		)
			return;
		rowCtrl = ctrl.getControlFromTable();
		if (rowCtrl != null)
		{
			guiManager.selectRow( (useCOM) ? rowCtrl.getHtmlId(): rowCtrl.getName());
		}
	}
	
	/**
	 * A disabled control on the named row raises no double click.
	 */
	private void processDblClick(String value, Control ctrl, String ctrlName)
			//      ----------------------
	{
		RunTimeEvent rtEvent = null;

		if (!ctrl.checkProp(PROP_TYPE_ENABLED,true,getCtrlLine(ctrlName)))
			return;
		rtEvent = new RunTimeEvent(ctrl, this);
		rtEvent.setInternal(MG_ACT_CTRL_DBLCLICK);

		eventsManager.addToTail(rtEvent);
	}

	private void processMouseOut (Control ctrl){
		RunTimeEvent rtEvent = new RunTimeEvent(ctrl, this);
			rtEvent.setInternal(MG_ACT_CTRL_MOUSEOUT);

		eventsManager.addToTail(rtEvent);
	}

	/**
	 * Runs the expression handlers of every window that has MGData and is not aborting, all with
	 * the same runtime event.
	 */
	private void processExpressionHandlers(){
		RunTimeEvent rtEvent = new RunTimeEvent( getLastFocusedControl(), this);
		rtEvent.setExpression(null);
		rtEvent.setMainPrgCreator(rtEvent.getTask());
		MGData mgd;
		for (int i = 0; i < mgDataTab.getSize(); i++){
			if (((mgd = mgDataTab.getMGData(i)) != null)&&(!mgd.isAborting())) 
				eventsManager.handleEvents(mgd.getExpHandlers(),rtEvent);
		}
	}

	/**
	 * When the pointer moves to another control or row, the control last left gets its default
	 * style back and the new one gets the mouse-over style.
	 */
	private void processMouseMove(JSeventDetails jsed)
	//------------------------------------------------------------
	{
		if (jsed.ctrl == null) return;

		if ( (lastOverCtrl != jsed.ctrl)||
			 (!lastOverCtrlName.equals(jsed.ctrlName))
		)
		{
			if ( (lastOutCtrl!= null)&&(lastOutCtrlName!=null)){
				// restore the default style of the control the mouse last left
				setLastMouseOutCtrl( lastOutCtrl, lastOutCtrlName );
				processCssStyle( lastOutCtrl, lastOutCtrlName, STYLE_CSS_DEFAULT);
			}
			setLastOverCtrl(jsed.ctrl,jsed.ctrlName);
			processCssStyle(jsed.ctrl, jsed.ctrlName, STYLE_CSS_MOUSE_OVER); 
		}
	}

	/**
	 * Moves focus to the control and beeps; unlike setReturnToCtrl, it stores nothing.
	 */
	protected void returnToCtrl(Control ctrl){
		guiManager.setFocus(ctrl);
		guiManager.beep();
	}

	protected Control getCurrCtrl()
	{
		return currCtrl;
	}

	protected MGData getCurrMGData()
	{
		return mgDataTab.getCurrMGData();
	}

	private void processCancelExit(int action)
	//----------------------------------
	{
		RunTimeEvent rtEvent;
		Control ctrl;
		Task currTask;

      	ctrl = getLastFocusedControl();
		rtEvent = new RunTimeEvent(ctrl, this);
		currTask = rtEvent.getTask();

		switch (action)
		{
			case FF_CANCEL:
				rtEvent.setInternal(MG_ACT_CANCEL);
				break;
			case FF_EXIT:
				rtEvent.setInternal(MG_ACT_EXIT);
				break;
			default:
				writeErrorToLog("in ClientManager.processCancelExit() undefined action: " + action);
				return;
		}
		eventsManager.addToTail (rtEvent);
		eventsManager.handleEvents();
	}

	// convention :
	// ctrl null -> mainProg
	private void processLoad(Control ctrl)
	//----------------------------------
	{
		String xmlData;
		Form form;
		int winNum = 0;
		
		// A load without a control loads the main program into window 0 from the page's XML and
		// then frees the window.
		if (ctrl == null){ //MainProg
			setCurrWindow(winNum);
			xmlData = guiManager.getXML();
			guiManager.writeToStatus(" ");
			initData(xmlData, winNum, false, false, null, null);
			guiManager.freeWindow(winNum);
			return;
		}
		
		// A load on a repeatable image refreshes the form's current record; any other control load
		// does nothing.
		if ( ctrl.isRepeatable() && (ctrl.getType() == CTRL_TYPE_IMAGE) ){
				form = ctrl.getForm();
				if (form != null){
					form.refreshDisplay(TASK_REFRESH_CURR_REC);
				}
		}
	}

	protected boolean isScrambled()
	{
		return scrambled;
	}

	/**
	 * Stored under guiManager's current window, so focus changes must happen after that window is
	 * set.
	 */
	protected void setLastFocusedCtrl(Control ctrl)
	//----------------------------------------------
	{
		int currWndNum = guiManager.getCurrWnd();
		lastFocusedControls.setControlAt(ctrl, currWndNum);
	}

	protected int getCmdFrame()
	//-------------------
	{
		return cmdFrame;
	}
}
