package browserClient;

import java.applet.Applet;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Creates and sends the appropriate commands to the browser GUI through
 * JavaScript. This includes changing attributes of controls and forms.
 */
public class GUIManager implements ConstInterface, PropInterface {

	private final ClientManager clientManager;

	private final XMLparser xmlParser;

	private JSObject browserWindow;

	private Toolkit toolkit;

	/**
	 * Queued JavaScript commands, one buffer per window.
	 */
	private Vector jsCommands = new Vector();

	/**
	 * Holds the type of command to send to JavaScript. False indicates a non-
	 * execute command.
	 */
	private Vector jsLastCommandType = new Vector();

	private String jsCmdPrefix = "window.";

	private boolean aborting = false;

	private StringBuffer dest = new StringBuffer();

	/**
	 * The result of a GUI command executed by the main thread on behalf of
	 * another thread.
	 */
	private Object guiResultObj = null;

	private WaitEvent guiResultReady = new WaitEvent();

	private static final int CURR_WND_NOT_USED = Integer.MIN_VALUE;

	private int currWinNum = -1;

	/**
	 * The charset of the HTML page. Might be null.
	 */
	private String HTMLcharset = null;

	private boolean displayJSQueue = false;

	private long changeJSTimestamp = 0;

	/**
	 * The open window state: 'N' initially, 'I' while a window is being
	 * opened and 'O' after its loading was finished.
	 */
	private char openWinState = OPENWIN_STATE_NONE;

	/**
	 * Holds the last status message written to the main window.
	 */
	private String statusMsg = "";

	private static final String UNDEFINED = "undefined";

	// ----------------------------------------------------------------------------------------
	/**
	 * 
	 * @param clientManager
	 */
	protected GUIManager(ClientManager clientManager) {
		this.clientManager = clientManager;
		this.xmlParser = clientManager.getXMLParser();
	} // GUIManager

	// ----------------------------------------------------------------------------------------
	/**
	 * Initiates the GUI instance variables with their original value. This
	 * includes reading the charset of the HTML page.
	 * 
	 * @param applet
	 *            The applet that the client is running.
	 * @param browserWindow
	 *            The browser window.
	 */
	protected void init(Applet applet, JSObject browserWindow) {
		toolkit = applet.getToolkit();
		this.browserWindow = browserWindow;
		aborting = false;
		// ----------------------------------------------------
		// read the charset from the HTML page, if there is any
		try {
			JSObject document = (JSObject) this.browserWindow
					.getMember("document");
			HTMLcharset = (String) document.getMember("charset");
		} catch (Exception e) {
			clientManager
					.writeQcToLog("in GUIManager.getCharset(): the charset wasn't found");
			HTMLcharset = "8859_1";
		} // catch
	} // init

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @return The XML received from the browser, unscrambled if needed.
	 */
	protected String getXML() {
		Object o = callJsCmd(false, "getXML", new Object[0]);
		String xml = (String) o;

		if (!clientManager.isScrambled() && !xml.trim().startsWith("<"))
			clientManager.setScramble();

		if (!clientManager.isCompressWithoutScramble()
				&& (xml.trim().charAt(0) == XML_ZIP_NO_SCRAMBLE_FLAG)) {
			clientManager.setCompressWithoutScramble();
		}

		if (clientManager.isScrambled())
			xml = clientManager.getXMLParser().unScramble(xml);

		return xml;
	} // getXML

	// -------------------------------------------------------------------------------
	/**
	 * Returns the charset in which the string to be sent to the server is to be
	 * encoded.
	 * 
	 * @return The charset of the environment. If none is defined, the method
	 *         returns the value loaded from the HTML page.
	 */
	protected String getCharset() {
		String enc = clientManager.getEnvironment().getCharset();

		if (enc == null) {
			return HTMLcharset;
		} else {
			return enc;
		}
	} // getCharset

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @param ctrl
	 * @param isClassCss
	 * @return
	 */
	private final String getCss(Control ctrl, boolean isClassCss) {
		String tmpClass;
		String cssType = isClassCss ? "getCtrlCssClass" : "getCtrlCssStyle";
		Object[] oArr = new Object[2];
		oArr[0] = ctrl.getName();
		oArr[1] = getPrefix();

		Object o = callJsCmd(false, cssType, oArr);
		tmpClass = o.toString();

		if (tmpClass == null || tmpClass.equals(UNDEFINED))
			tmpClass = "";

		return tmpClass;
	} // getCss

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param varName
	 * @param varValue
	 * @param task
	 * @return
	 */
	protected boolean evalUserObj(String varName, String varValue, Task task) {
		int savedWnd = beforeGUICommands(task);

		try {
			addJSCommand(getPrefix() + getFullName(varName) + ".setAttribute("
					+ varValue + ");");
		} finally {
			afterGUICommands(savedWnd);
		}

		return true;
	} // evalUserObj

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param userFunc
	 * @param task
	 * @return
	 */
	protected boolean evalUserObj(String userFunc, Task task) {
		try {
			evalUserFunc(userFunc, task);
		} catch (Exception e) {
			return false;
		} // catch

		return true;
	} // evalUserObj

	// ----------------------------------------------------------------------------
	/**
	 * Synchronously calls to JavaScript function.
	 * 
	 * @param useEval
	 *            Specifies whenever to use the eval method.
	 * 
	 * @param cmd
	 *            The script to evaluate or the name of the function to call.
	 * 
	 * @param args
	 *            The optional arguments for the command.
	 */
	private Object callJsCmd(boolean useEval, String cmd, Object[] args) {
		// use the main window or the wnd in execution
		int currWnd = useEval ? getCurrWnd() : CURR_WND_NOT_USED;
		return callJsCmd(useEval, cmd, args, currWnd);
	} // callJsCmd

	/**
	 * Synchronously calls to JavaScript function.
	 * 
	 * @param useEval
	 *            Specifies whenever to use the eval method.
	 * 
	 * @param cmd
	 *            The command. When using eval, the command is a string to
	 *            execute. Otherwise, it is the name of JavaScript function to
	 *            execute.
	 * 
	 * @param args
	 *            The optional arguments for the command. Should be used only
	 *            when useEval is set to false.
	 * 
	 * @param useWnd
	 *            Should be used only when useEval is set to true. Used when the
	 *            executed command should be run in a specific window.
	 */
	private Object callJsCmd(boolean useEval, String cmd, Object[] args,
			int useWnd) {
		String threadName = Thread.currentThread().getName();
		Object result = null;

		if (aborting)
			return null;
		long start = System.currentTimeMillis();
		clientManager.writePerfToLog(">>>>Started GUI command");

		// if the thread is a 'run-magic' thread (not main thread)
		if (threadName.length() >= "MG_THREAD_".length()
				&& threadName.substring(0, "MG_THREAD_".length()).equals(
						"MG_THREAD_")) {
			int mgDataNum = Integer.parseInt(threadName
					.substring("MG_THREAD_".length()));
			MGData mgData = clientManager.getMgDataTab()
					.getMGData(mgDataNum);

			// if the window of this thread was closed
			if (mgData == null)
				return null;

			Object[] guiCmd = null;

			if (useEval) {
				guiCmd = new Object[4];
				guiCmd[3] = new Integer(useWnd);
			} else
				guiCmd = new Object[3];

			guiCmd[0] = new Boolean(useEval);
			guiCmd[1] = cmd;
			guiCmd[2] = args;
			// send a request to the main thread to execute the command
			mgData.putGuiCmd(guiCmd);

			// wait until the main thread signals that the command was executed
			guiResultReady.startWait(-1);
			result = guiResultObj;
		}
		// the thread is the client manager thread
		else {
			// if command should handled by the main window
			if (useWnd == 0) {
				try {
					if (useEval)
						// evaluate the string
						result = (Object) browserWindow.eval(cmd);
					else
						// call to the function by name
						result = (Object) browserWindow.call(cmd, args);

				} // try
				catch (Exception e) {
					clientManager
							.writeQcToLog("in guiManager.callJsCmd() main window not evaluated");
				} // catch
			} // if
			else {
				try {
					if (useEval) {
						// evaluate the string in the given window
						Object[] sendArgs = { new Integer(useWnd), cmd };
						result = (Object) browserWindow.call("execInWnd",
								sendArgs);
					} else
						result = (Object) browserWindow.call(cmd, args);

				} // try
				catch (Exception e) {
					clientManager
							.writeQcToLog("in guiManager.callJsCmd() child window not evaluated from the main");
				} // catch
			} // if
		} // else

		clientManager.writePerfToLog("<<<<Finished GUI command ("
				+ (System.currentTimeMillis() - start) + ")");
		return result;
	} // callJsCmd

	/**
	 * Executes the GUI commands queued by the thread of the given MGData.
	 * 
	 * @param mgData
	 * @param currWin
	 */
	protected void executeGuiCommands(MGData mgData, int currWin) {
		Object[] guiCmd = null;
		Object result = null;

		if (mgData != null) {
			guiCmd = (Object[]) mgData.getGuiCmd();
			try {
				for (; guiCmd != null; guiCmd = (Object[]) mgData
						.getGuiCmd()) {
					boolean useEval = ((Boolean) guiCmd[0]).booleanValue();
					if (clientManager.logGuiMsgs()) {
						clientManager.logit(((useEval) ? "eval command" : "")
								+ " on window " + mgData.getId() + ": "
								+ ((String) guiCmd[1]));
						for (int i = 0; (guiCmd[2] != null)
								&& (i < ((Object[]) guiCmd[2]).length); i++)
							System.out.print(", " + ((Object[]) guiCmd[2])[i]);
						System.out.println();
					}
					if (useEval) {
						Object[] sendArgs = { guiCmd[3], (String) guiCmd[1] };
						result = (Object) browserWindow.call("execInWnd",
								sendArgs);
					} else {
						result = (Object) browserWindow.call(
								(String) guiCmd[1], (Object[]) guiCmd[2]);
					}

					guiResultObj = result;
					guiResultReady.signal();
				} // for

			} // try
			catch (Exception e) {
				clientManager
						.writeErrorToLog("in GUIManager.executeGuiCommands(): "
								+ e);
				guiResultObj = null;
				// release the waiting thread
				guiResultReady.signal();
			} // catch
		} // if
	} // executeGuiCommands

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param command
	 *            The command string to execute.
	 * 
	 * @param winId
	 *            The id of currently active window.
	 */
	protected void execJS(String command, int winId) {
		callJsCmd(true, command, null, winId);
	} // execJS

	// ----------------------------------------------------------------------------
	/**
	 * Execute all command on all opened windows.
	 */
	protected void execJSqueue() {
		displayJSQueue = false;

		for (int i = 0; i < jsCommands.size(); i++) {
			MGData mgData = clientManager.getMgDataTab().getMGData(i);
			StringBuffer currStr = (StringBuffer) jsCommands.elementAt(i);

			// skip empty StringBuffer
			if (currStr.length() == 0)
				continue;

			// ----------------------------------------------------------
			// the commands of aborting or unloading windows are dropped
			// ----------------------------------------------------------
			if ((mgData == null)
					|| (!mgData.isAborting() && (mgData.unloadState() == UNLOAD_STATE_NONE))) {
				boolean lastCmdType = ((Boolean) jsLastCommandType
						.elementAt(i)).booleanValue();
				// if there is a last eval() command appended to string the
				// closure of eval should be done before the execution
				if (lastCmdType)
					currStr.append("\")");

				execJS(currStr.toString(), i);
			} // if

			currStr.setLength(0);
		} // for
	} // execJSqueue

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param cmd
	 * @param winId
	 *            The id of currently active window. The method will not add the
	 *            command if the given window is unknown, being unloaded or
	 *            aborted.
	 * @param useEval
	 */
	protected void addJSCommand(String cmd, int winId, boolean useEval) {
		MGData mgData = clientManager.getMgDataTab().getMGData(winId);

		// ----------------------------------------------------------------------------
		// no JS commands are added for an unknown, unloading or aborting window
		// ----------------------------------------------------------------------------
		if ((mgData == null) || (mgData.unloadState() != UNLOAD_STATE_NONE)
				|| mgData.isAborting())
			return;

		if ((cmd != null) && (cmd.length() != 0)) {
			// if the jsCommands vector cannot support the given window
			// index then add an entry for it
			if (jsCommands.size() <= winId)
				addWnd(winId);

			StringBuffer currStr = (StringBuffer) jsCommands.elementAt(winId);

			if (currStr.length() > 0) {
				boolean lastCmdType = ((Boolean) jsLastCommandType
						.elementAt(winId)).booleanValue();

				// if last command type is different from the one the method
				// is going to add then we have to close or open an eval() brace
				if (lastCmdType != useEval) {
					// if the new command should be executed then we are trying
					// to open an eval() string
					if (useEval)
						currStr
								.append(";document.all.MGcom.ExecuteCmds(\"");
					else
						currStr.append("\");");
				} // if
				// else the command's type did not change so in case the command
				// should and may not be exeucted we add separator
				else if (!lastCmdType)
					currStr.append(";");
			} // if
			// else this is the first command to be added, check if the command
			// should be executed
			else if (useEval)
				currStr.append("document.all.MGcom.ExecuteCmds(\"");

			jsLastCommandType.setElementAt(new Boolean(useEval), winId);
			currStr.append(cmd);
		} // if
		else {
			clientManager.writeErrorToLog("in guiManager."
					+ "addJSCommand(): null or empty command");
		} // else
	} // addJSCommand

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param cmd
	 * @param useEval
	 */
	protected void addJSCommand(String cmd, boolean useEval) {
		addJSCommand(cmd, getCurrWnd(), useEval);
	} // addJSCommand

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param cmd
	 */
	protected void addJSCommand(String cmd) {
		addJSCommand(cmd, getCurrWnd(), false);
	} // addJSCommand

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param cmd
	 * @param winId
	 */
	protected void addJSCommand(String cmd, int winId) {
		addJSCommand(cmd, winId, false);
	} // addJSCommand

	// ----------------------------------------------------------------------------
	/**
	 * Adds a commands buffer for the given window, if it has none.
	 * 
	 * @param winId
	 */
	protected void addWnd(int winId) {
		if (jsCommands.size() > winId)
			return;

		jsCommands.insertElementAt(new StringBuffer(), winId);
		jsLastCommandType.insertElementAt(new Boolean(false), winId);
	} // addWnd

	// ----------------------------------------------------------------------------
	/**
	 * Drops the queued commands of the given window.
	 * 
	 * @param winId
	 */
	protected void clearJSqueue(int winId) {
		if (winId < jsCommands.size())
			((StringBuffer) jsCommands.elementAt(winId)).setLength(0);
	} // clearJSqueue

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param values
	 * @return
	 */
	protected String setOptionsToSelectCtrl(Control control,
			StringTokenizer values) {
		int size = values.countTokens();
		String configOptVector[] = new String[size];

		for (int i = 0; i < size; i++)
			configOptVector[i] = values.nextToken();

		return setOptionsToSelectCtrl(control, configOptVector, configOptVector);
	} // setOptionsToSelectCtrl

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param configOptVector
	 * @param configOptVector2
	 * @return
	 */
	protected String setOptionsToSelectCtrl(Control control,
			String configOptVector[], String configOptVector2[]) {
		StringBuffer optsTmp = new StringBuffer();
		int itemsSize = configOptVector.length;
		String tab = "<OPTION value=";

		if (itemsSize > 100) {
			optsTmp.append("setOptionsToSelectCtrl('"
					+ getFullName(control.getName()) + "', '");
			for (int i = 0; i < itemsSize; i++) {
				String val = configOptVector2 == null ? ("" + i)
						: makePrintableOptions(configOptVector2[i]);
				String txt = makePrintableOptions(configOptVector[i]);
				optsTmp.append(tab + "\"" + val + "\"" + ">");
				optsTmp.append(txt);

				if (i == 10) {
					if (itemsSize > (i + 1)) {
						optsTmp.ensureCapacity(optsTmp.length() / (i + 1)
								* itemsSize);
					} // if
				} // if

			} // for

			optsTmp.append("'); ");
		} // if
		else {
			String name = getFullName(control.getName()) + ".options";
			optsTmp.append(name + ".length=0; ");
			for (int i = 0; i < itemsSize; i++) {
				String val = configOptVector2 == null ? ("" + i)
						: makePrintableOptions(configOptVector2[i]);
				optsTmp.append(name + "[" + i + "]=Option.create(\""
						+ makePrintableOptions(configOptVector[i]) + "\", \"");
				optsTmp.append(val);
				optsTmp.append("\"); ");
				if (i == 10) {
					if (itemsSize > (i + 1)) {
						optsTmp.ensureCapacity(optsTmp.length() / (i + 1)
								* itemsSize);
					} // if
				} // if
			} // for
		} // else
		if (control.isRepeatable()
				&& control.getParentTable().checkProp(PROP_TYPE_HIGHLIGHTING, true))
			optsTmp.append("setTimeout(\""
					+ getCommandForSelectRow(control.getName(), false)
					+ "\",0);");
		return optsTmp.toString();
	} // setOptionsToSelectCtrl

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 * @param windowName
	 */
	protected void openNewStandaloneWindow(String url, String windowName) {
		Object[] args = new Object[2];
		args[0] = url;
		args[1] = (windowName == null) ? "" : windowName;
		callJsCmd(false, "openNewBrowserWindow", args);
	} // openNewStandaloneWindow

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 * @param windowName
	 * @param width
	 */
	protected void openNewBrowserWindowURL(String url, String windowName,
			int width) {
		addJSCommand("openNewBrowserWindowURL(" + url + ", " + windowName + ","
				+ width + ")");
	} // openNewBrowserWindowURL

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected void openNewBrowserWindowURLctrl(Control control) {
		addJSCommand("openNewBrowserWindowURLctrl('" + control.getName()
				+ "', " + getCurrWnd() + ")", false);
	} // openNewBrowserWindowURLctrl

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param varName
	 * @return
	 */
	protected Object getVarValue(String varName) {
		String threadName = Thread.currentThread().getName();
		// if the thread is a 'run-magic' thread (not main thread)
		if (threadName.length() >= "MG_THREAD_".length()
				&& threadName.substring(0, "MG_THREAD_".length()).equals(
						"MG_THREAD_")) {
			throw new Error("in guiManager.getVarValue():"
					+ " method should be called by the main thread only!");
		} // if

		return browserWindow.getMember(varName);
	} // getVarValue

	// --------------------------------------------------------------------
	/**
	 * 
	 * @return
	 */
	protected boolean getAstraRecord() {
		Object record = getVarValue("ASTRA");
		if (record instanceof Boolean && ((Boolean) record).booleanValue())
			return true;

		else
			return false;
	} // getAstraRecord

	// -------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected void setFocus(Control control) {
		String controlName = control.getName();

		if (!control.getTask().isAborting() && control.isParkable()) {
			int prevWind = beforeGUICommands(control.getTask());

			try {
				// for all control types except for radio group
				if (control.getType() != CTRL_TYPE_RADIO) {
					addJSCommand(getFullName(controlName) + ".focus()");
				} // if
				else {
					addJSCommand("setRadioFocus(\"" + controlName + "\", \""
							+ makePrintable(control.getValue()) + "\")");
				} // else
				clientManager.setLastFocusedCtrl(control);
			} finally {
				afterGUICommands(prevWind);
			}

			clientManager.setReturnToCtrl(control);
		} // if
	} // setFocus

	// --------------------------------------------------------------------
	/**
	 * Selects the row of the given control.
	 * 
	 * @param controlName
	 */
	protected void selectRow(String controlName) {
		if (ClientManager.useCOM) {
			addJSCommand("20;" + controlName + ";" + 0 + ";", true);
		} else {
			addJSCommand(getCommandForSelectRow(controlName, true));
		} // else
	} // selectRow

	// --------------------------------------------------------------------
	/**
	 * 
	 * @param contr
	 * @param selected
	 */
	protected void displayRow(Control contr, boolean selected) {
		addJSCommand("displayRow(\"" + contr.getName() + "\", " + selected
				+ ")");
	} // displayRow

	// ----------------------------------------------------------------------------
	private String getCommandForSelectRow(String controlName, boolean focus) {
		String params = "null";
		if (controlName != null) {
			params = getCurrWnd() + ", '" + controlName + "', '" + getPrefix()
					+ "', " + focus;
		}

		return "selectRow(" + params + ")";
	} // getCommandForSelectRow

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected void setSelect(Control control) {
		if (control.getType() != CTRL_TYPE_TEXT) {
			return;
		}
		int prevWind;
		prevWind = beforeGUICommands(control.getTask());

		try {
			addJSCommand(getFullName(control.getName()) + ".select()");
		} // try
		finally {
			afterGUICommands(prevWind);
		}
	} // setSelect

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected void setUnselect(Control control) {
		if (control.getType() != CTRL_TYPE_TEXT) {
			return;
		}
		int prevWind;
		prevWind = beforeGUICommands(control.getTask());
		try {

			addJSCommand("unselect('" + getFullName(control.getName()) + "')");
		} // try
		finally {
			afterGUICommands(prevWind);
		}
	} // setUnselect

	// ----------------------------------------------------------------------------
	/**
	 * Start execution of timer event.
	 * 
	 * @param timerInterval
	 *            The timer interval.
	 * @param timeout
	 */
	protected void startTimer(int timerInterval, boolean timeout) {
		if (timerInterval <= 0) {
			return;
		}

		int currWnd = getCurrWnd();
		addJSCommand("runMagicTimer(" + timerInterval + ", " + timeout + ", "
				+ currWnd + ")");
	} // startTimer

	// ----------------------------------------------------------------------------
	/**
	 * Write a message string to status.
	 * 
	 * @param message
	 *            The number of the message to write.
	 */
	protected void writeToStatus(int message) {
		writeToStatus(clientManager.getMessageString(message));
	} // writeToStatus

	// ----------------------------------------------------------------------------
	/**
	 * Write string to status.
	 * 
	 * @param message
	 *            The message to write.
	 */
	protected void writeToStatus(String message) {
		int currWnd = getCurrWnd();

		if (currWnd == 0)
			statusMsg = message;

		addJSCommand("writeStatus ('" + makePrintable(message) + "', "
				+ currWnd + ")");
		displayJSQueue = true;
	} // writeStatus

	protected void displayLastStatusMsg() {
		if (displayJSQueue) {
			Object[] args = new Object[2];
			args[0] = statusMsg;
			args[1] = new Integer(0);
			callJsCmd(false, "writeStatus", args);
			displayJSQueue = false;
		} // if
	} // displayLastStatusMsg

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param msg
	 */
	protected void writeToMessageBox(String msg) {
		dipslayImmidiate();
		Object[] args = new Object[2];
		args[0] = msg;
		args[1] = new Integer(getCurrWnd());
		callJsCmd(false, "writeToMessageBox", args);
	} // writeToMessageBox

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param printOut
	 */
	private void print2Console(String printOut) {
		Vector strings = XMLparser.getTokens(printOut, ";");

		for (int i = 0; i < strings.size(); i++) {
			clientManager.writeQcToLog(strings.elementAt(i).toString());
		} // for
	} // print2Console

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param task
	 */
	protected void setMagicEvent(Task task) {
		int taskWnd;

		if (task == null) {
			taskWnd = getCurrWnd();
		} // if
		else {
			taskWnd = task.getContextTask().getWinNum();
		} // else

		Object[] args = new Object[2];
		args[0] = new Boolean(true);
		args[1] = new Integer(taskWnd);

		// the event is set only when the current window is not unloading
		if (clientManager.getMgDataTab().getMGData(getCurrWnd()).unloadState() == UNLOAD_STATE_NONE) {
			callJsCmd(false, "setMagicEvent", args);
		} // if
	} // setMagicEvent

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param captionName
	 * @param captionValue
	 * @param val
	 */
	protected void setAttr(String captionName, String captionValue, String val) {

		callJsCmd(true, captionName + "." + captionValue + "=" + val, null,
				getCurrWnd());
	} // setAttr

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param controlName
	 */
	protected String getFullName(String controlName) {
		return "document.all[\"" + controlName + "\"]";
	} // getFullName

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param value
	 * @param isAllTable
	 */
	protected void setControlStyle(Control control, boolean value,
			boolean isAllTable) {
		// set control border style
		if (isAllTable && control.isRepeatable()) {
			addJSCommand("setControlsStyle (\"" + getCurrWnd() + "\", \""
					+ control.getControlName() + "_\", \""
					+ control.getForm().getTableSize() + "\", \""
					+ (value ? "true" : "false") + "\")");
		} // if
		else {
			addJSCommand("setControlsStyle (\"" + getCurrWnd() + "\", \""
					+ control.getName() + "\", \"" + 0 + "\", \""
					+ (value ? "true" : "false") + "\")");
		} // else
	} // setControlStyle

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param ctrlId
	 * @param ctrlName
	 * @param ctrlTableId
	 * @param ctrlTableRow
	 */
	protected void saveControlToClick(String ctrlId, String ctrlName,
			String ctrlTableId, int ctrlTableRow) {
		Object[] args = new Object[4];
		args[0] = ctrlId;
		args[1] = ctrlName;
		args[2] = ctrlTableId;
		args[3] = new Integer(ctrlTableRow);
		callJsCmd(false, "pushControlToClick", args);
	} // saveControlToClick

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param value
	 */
	protected void setDisplayMagicHelp(String value) {
		setAttr("window", "displayMagicHelp", value);
	} // setDisplayMagicHelp

	// ----------------------------------------------------------------------------
	protected void setHelpServed() {
		setAttr("window", "helpServed", "true");
	} // setHelpServed

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 */
	protected void showHelp(String url) {
		Object[] args = new Object[2];
		args[0] = new Integer(currWinNum);
		args[1] = url;

		if ((url != null) && (url.length() != 0)) {
			callJsCmd(false, "displayUrlHelp", args);
			setHelpServed();
		} // if
	} // showHelp

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param winNum
	 */
	protected void freeWindow(int winNum) {
		Object[] args = new Object[1];
		args[0] = new Integer(winNum);
		callJsCmd(false, "freeWnd", args);
	} // freeWindow

	// ----------------------------------------------------------------------------
	protected boolean isAborting() {
		return aborting;
	} // isAborting

	protected void setAborting() {
		aborting = true;
	} // setAborting

	protected void abort() {
		Object[] args = new Object[1];
		args[0] = new Integer(getCurrWnd());
		callJsCmd(false, "abortClose", args);
	} // abort

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 * @param isPath
	 * @param isModal
	 * @param atPos
	 */
	protected void abort(String url, boolean isPath, boolean isModal,
			String atPos) {
		Object[] args = new Object[5];

		JSeventDetails mouseDownJsed = clientManager.getMouseDownJsed();
		Boolean isHidden = new Boolean((mouseDownJsed != null)
				&& (mouseDownJsed.ctrl.getType() == CTRL_TYPE_HYPERTEXT));

		args[0] = url;
		args[1] = new Integer(getCurrWnd());
		args[2] = new Boolean(isModal);
		args[3] = atPos;
		args[4] = isHidden;

		if (isPath)
			callJsCmd(false, "abortURL", args);

		else
			callJsCmd(false, "abortHTML", args);
	} // abort

	// ----------------------------------------------------------------------------
	protected void beep() {
		toolkit.beep();
	} // beep

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param controlNamesVec
	 * @param captionId
	 * @return
	 */
	protected String getTableIDs(Vector controlNamesVec, String captionId) {
		StringBuffer ids = new StringBuffer();
		int size = controlNamesVec.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				ids.append(NAMES_SEPARATOR + getPrefix()
						+ getFullName((String) controlNamesVec.elementAt(i)));
			} // for
			ids.append(NAMES_SEPARATOR);
		} else {
			ids.append(NAMES_SEPARATOR + NAMES_SEPARATOR);
		}

		Object ret = callJsCmd(false, "getMagicTableIDs", new Object[] {
				ids.toString(), captionId });
		return ret == null ? ((String) null) : (String) ret;
	} // getTableIDs

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param mdiSize
	 */
	protected boolean main_set_mdi_size(int mdiSize) {
		Object[] args = new Object[1];
		args[0] = mdiSize + "";
		callJsCmd(false, "setMinMaxWin", args);

		return true;
	} // main_set_mdi_size

	protected void setCurrWnd(int widowNumber) {
		if (currWinNum != widowNumber) {
			Object[] args = new Object[1];
			args[0] = new Integer(widowNumber);
			currWinNum = widowNumber;
			callJsCmd(false, "setCurrWnd", args);
			jsCmdPrefix = "window.mainWnd.windowsArray[" + currWinNum + "].";
		} // if
	} // setCurrWnd

	protected int getCurrWnd() {
		return currWinNum;
	} // getCurrWnd

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param type
	 */
	protected void gui_win_mouse_set(String type) {
		addJSCommand("setCursor('" + type + "')");
	} // gui_win_mouse_set

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param winNum
	 * @return
	 */
	protected int getOwnerNum(int winNum) {
		Object[] args = new Object[1];
		args[0] = new Integer(winNum);
		Object result = callJsCmd(false, "getOwnerNum", args);

		if (result instanceof Double) {
			return ((Double) result).intValue();
		} // if

		return -1;
	} // getOwnerNum

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param window
	 * @param prop
	 * @return
	 */
	protected int win_prop_get(int window, char prop) {
		Object[] args = new Object[2];
		args[0] = "" + window;
		args[1] = "" + prop;
		return str2Int(callJsCmd(false, "getWinProp", args).toString());
	} // win_prop_get

	// ----------------------------------------------------------------------------
	/**
	 * Get control property using JavaScript method.
	 */
	protected int win_ctrl_get_focused_data(Task task, int property,
			String controlName) {
		Object result;
		Object args[] = new Object[3];
		int window = task.getWinNum();

		if ((controlName == null) || (controlName.length() == 0)) {
			Control control = task.getLastParkedCtrl();

			if (control == null) {
				return 0;
			} // if

			controlName = control.getName();
		}

		args[0] = "" + window;
		args[1] = controlName;

		switch (property) {
		case ExpressionInterface.EXP_OP_CTRL_LEFT: // x coordinate
			args[2] = "offsetLeft";
			break;

		case ExpressionInterface.EXP_OP_CTRL_TOP: // y coordinate
			args[2] = "offsetTop";
			break;

		case ExpressionInterface.EXP_OP_CTRL_WIDTH: // width
			args[2] = "clientWidth";
			break;

		case ExpressionInterface.EXP_OP_CTRL_HEIGHT: // height
			args[2] = "clientHeight";
			break;

		default:
			return 0;
		} // switch

		result = callJsCmd(false, "getControlProp", args);
		return str2Int(result.toString());
	} // win_ctrl_get_focused_data

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param controlNames
	 * @return
	 */
	protected String getCtrlIds(String controlNames) {
		if ((0 == controlNames.length()))
			return "";

		Task firstTask = clientManager.getMgDataTab().getCurrMGData()
				.getFirstTask();

		Object ret = callJsCmd(false, "getCtrlIds", new Object[] {
				controlNames, new Integer(firstTask.getWinNum()) });
		return ret.toString();
	} // getCtrlIds

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param value
	 */
	protected void setCtrlVal(Control control, String value) {
		int savedWnd = beforeGUICommands(control.getTask());

		try {
			Object[] args = new Object[3];
			args[0] = control.getName();
			args[1] = value;
			args[2] = getPrefix();
			callJsCmd(false, "writeToControl", args);
		} finally {
			afterGUICommands(savedWnd);
		}
	} // setCtrlVal

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @return
	 */
	protected String getCtrlVal(Control control) {
		execJSqueue();
		int savedWnd = beforeGUICommands(control.getTask());

		try {
			Object[] args = new Object[2];
			args[0] = getPrefix();
			args[1] = control.getName();
			return callJsCmd(false, "getControlValue", args).toString();
		} finally {
			afterGUICommands(savedWnd);
		}
	} // getCtrlVal

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param text
	 * @return
	 */
	private int str2Int(String text) {
		int dotPos = text.indexOf('.');
		int num = 0;

		if (dotPos == -1) {
			dotPos = text.length();
		} // if

		if (dotPos > 0) {
			num = Integer.parseInt(text.substring(0, dotPos));
		} // if

		return num;
	} // str2Int

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @return
	 */
	private String getPrefix() {
		return jsCmdPrefix;
	} // getPrefix

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param prop
	 * @return
	 */
	protected String getFormSize(int prop) {
		String propStr;
		Object ret;
		String prefix = getPrefix() + "document.body.";
		switch (prop) {
		case PROP_TYPE_WIDTH: // width
			propStr = prefix + "clientWidth";
			break;

		case PROP_TYPE_HEIGHT: // height
			propStr = prefix + "clientHeight";
			break;
		default:
			clientManager.writeQcToLog("GUIManager.getFormSize()"
					+ " there is no Form property for " + prop);
			return "0";
		}

		ret = callJsCmd(true, propStr, null, getCurrWnd());
		return ret.toString();
	} // getFormSize

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @return
	 */
	protected String getCurrStyle(Control control) {
		return getCss(control, false);
	} // getCurrStyle

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @return
	 */
	protected String getCurrClass(Control control) {
		return getCss(control, true);
	} // getCurrClass

	// ----------------------------------------------------------------------------
	/**
	 * Sets the changeJSTimestamp to the current time.
	 */
	protected void setChangeJSTimestamp() {
		changeJSTimestamp = System.currentTimeMillis();
	} // setChangeJSTimestamp

	// ----------------------------------------------------------------------------
	/**
	 * Getter for the changeJSTimestamp.
	 */
	protected long getChangeJSTimestamp() {
		return changeJSTimestamp;
	} // getChangeJSTimestamp

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @param controlName
	 * @param radioOptions
	 */
	protected void setRadioChecked(String controlName, String radioOptions) {
		if (ClientManager.useCOM) {
			String printableOptions = makePrintableCOM(radioOptions);
			addJSCommand("19;" + controlName + ";" + printableOptions + ";", true);
			return;
		} // if

		// standard
		radioOptions = makePrintable(radioOptions);
		addJSCommand("setRadioChecked(\"" + controlName + "\", \""
				+ radioOptions + "\")");
	} // setRadioChecked

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected boolean isRadioGroupChecked(Control control) {
		Object ret;

		Object[] args = new Object[2];
		args[0] = control.getName();
		args[1] = getPrefix();
		if (control.getType() != CTRL_TYPE_RADIO) {
			return false;
		} // if

		ret = callJsCmd(false, "isRadioGroupChecked", args);

		return ((Boolean) ret).booleanValue();
	} // isRadioGroupChecked

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 */
	protected String getRadioFocused(Control control) {
		String result = "null";
		String value;
		Object[] args = new Object[2];
		args[0] = control.getName();
		args[1] = getPrefix();

		value = callJsCmd(false, "getRadioFocused", args).toString();
		if ((value != null) && !value.equalsIgnoreCase("null"))
			result = str2Int(value) + "";
		return result;
	} // getRadioFocused

	// -------------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param rowOnScreen
	 * @param value
	 */
	protected void setNumToCtrl(Control control, int rowOnScreen, String value) {
		int tableSize;
		boolean isActionCtrl = false;
		String name = control.getControlName();
		Integer args = new Integer(getCurrWnd());
		value = makePrintable(value);

		if (control.isRepeatable()) {
			tableSize = control.getForm().getTableSize();
			isActionCtrl = true;
			addJSCommand("setNumberToControl(\"" + name + "_\", \""
					+ rowOnScreen + "\", \"" + value + "\", \"" + tableSize
					+ "\", \"" + args + "\", \"" + control.getType() + "\")");
		} else {
			isActionCtrl = true;
			String jsCmd = "setNumberToControl(\"" + name + "\", \""
					+ rowOnScreen + "\", \"" + value + "\", \"" + 0 + "\", \""
					+ args + "\", \"" + control.getType() + "\"";

			if (control.getType() == CTRL_TYPE_TABLE && control.checkProp(PROP_TYPE_HIGHLIGHTING, true))
				jsCmd += ",true";

			jsCmd += ")";
			addJSCommand(jsCmd);
		} // else

		if (!isActionCtrl) {
			throw new Error(
					"in guiManager.setNumToCtrl(): Control not found on page."
							+ "\nControl name:" + name + " control number: "
							+ rowOnScreen);
		} // if
	} // setNumToCtrl

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param str
	 * @return
	 */
	protected String makePrintable(String str) {
		String[] original = { "\n", "\r", "'", "\\", "\"", "\0" };
		String[] replacement = { "\\n", "\\r", "\\'", "\\\\", "\\\"", "\\0" };
		return xmlParser.searchAndReplace(str, original, replacement);
	} // makePrintable(String str)

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param str
	 * @return
	 */
	private String makePrintableOptions(String str) {
		String[] original = { "\\\\", "\\", "\\-", "\\,", "\n", "\r", "'",
				"\"", "\0", "&#044;", "&#092;", "&#045;" };
		String[] replacement = { "\\\\", "\\\\", "-", ",", "\\n", "\\r", "\\'",
				"\\\"", "\\0", ",", "\\\\", "-" };
		return xmlParser.searchAndReplace(str, original, replacement);
	} // makePrintableOptions(String str)

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param str
	 * @param tokenType
	 *            1: to computer string; 2: to user string; 3:non printable to
	 *            string; 4: string to non printable
	 * @return
	 */
	protected String makePrintableTokens(String str, char tokenType) {
		String[] original = { "\\", "-", "," };
		String[] replacement = { "\\\\", "\\-", "\\," };
		String[] nonPrintable = { "&#092;", "&#045;", "&#044;" };
		String dest = "";

		switch (tokenType) {
		case 1:
			dest = xmlParser.searchAndReplace(str, original, nonPrintable);
			break;
		case 2:
			dest = xmlParser.searchAndReplace(str, replacement, nonPrintable);
			break;
		case 3:
			dest = xmlParser.searchAndReplace(str, nonPrintable, original);
			break;
		case 4:
			dest = xmlParser.searchAndReplace(str, nonPrintable, replacement);
			break;
		default:
			dest = str;
		} // switch

		return dest;
	} // makePrintableTokens(String str, char tokenType)

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param values
	 * @param tokenType
	 */
	protected void makePrintableTokens(Vector values, char tokenType) {
		if (values != null) {
			int i = 0;
			int size = values.size();

			for (i = 0; i < size; i++) {
				values.setElementAt(makePrintableTokens((String) values
						.elementAt(i), tokenType), i);
			} // for
		} // if
	} // makePrintableTokens(Vector values, char tokenType)

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param str
	 */
	protected String makePrintableCOM(String str) {
		String[] original = { "\n", "\r", "'", "\\", "\"", "\0", ";" };
		String[] replacement = { "\\n", "\\r", "\\'", "\\\\\\\\", "\\\"",
				"\\0", "\\\\;" };
		return xmlParser.searchAndReplace(str, original, replacement);
	} // makePrintableCOM(String str)

	// -----------------------------------------------------------------------------
	/**
	 * 
	 * @param isWaitCursor
	 * @param wnd
	 */
	protected void setCursorNow(boolean isWaitCursor, int wnd) {
		if (ClientManager.useCOM) {
			String curType;
			if (isWaitCursor) {
				curType = "wait";
			}
			else {
				curType = "default";
			}
			callJsCmd(false, "setCursorNow", new Object[] { new Integer(wnd),
					curType });
		}
	} // setCursorNow

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param captionAttr
	 * @param captionValue
	 * @param task
	 * @return
	 */
	protected String evalUserFunc(String captionAttr, String captionValue,
			Task task) {

		String result = "";
		Object ret;
		Object[] args = new Object[2];
		args[0] = new Integer(getCurrWnd());
		captionAttr = captionAttr.trim();
		args[1] = captionAttr;
		int savedWnd = beforeGUICommands(task);

		try {
			if (captionAttr.length() == 0) {
				return "";
			}

			if (captionValue == null) {
				captionValue = "";
			} // if

			if (callJsCmd(false, "isDefinedFunction", args).toString().equals(
					"0")) {
				return "";
			}

			ret = callJsCmd(true, captionAttr + '(' + captionValue + ");",
					null, getCurrWnd());
			result = ret.toString();

			if (result.equalsIgnoreCase(UNDEFINED)) {
				result = "";
			}

			return result;
		}

		finally {
			afterGUICommands(savedWnd);
		}

	} // evalUserFunc

	// -----------------------------------------------------------------------------
	/**
	 * 
	 * @param attrName
	 * @param task
	 */
	protected String evalUserFunc(String attrName, Task task) {
		Object ret;
		String result = "";

		int savedWnd = beforeGUICommands(task);
		try {

			ret = callJsCmd(true, attrName, null);
			result = ret.toString();

			if (result.equalsIgnoreCase(UNDEFINED)) {
				result = "";
			} // if

			return result;

		} finally {
			afterGUICommands(savedWnd);
		}
	} // evalUserFunc

	// ----------------------------------------------------------------------------
	protected void dipslayImmidiate() {
		if (displayJSQueue) {
			execJSqueue();
		}
	} // displayImmidiate

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param formattedStr
	 */
	protected void updateBordersVisibility(Control control, String formattedStr) {

		if (control.checkProp(PROP_TYPE_HIGHLIGHTING, true)) {
			String rightStr = "null";

			if (control.getName() != null)

				rightStr = getCurrWnd() + ", '" + control.getName() + "', '"
						+ getPrefix() + "', '" + makePrintable(formattedStr) + "'";

			addJSCommand("updateBordersVisibility(" + rightStr + ")");
		} // if
	} // updateBordersVisibility

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @return
	 */
	protected boolean confirm(int msgId) {
		String question = clientManager.getMessageString(msgId);
		return ((Boolean) callJsCmd(true, "confirm(\"" + makePrintable(question)
				+ "\")", null)).booleanValue();
	} // confirm

	// ----------------------------------------------------------------------------
	protected void addProcessingToNonMagicCtrls() {
		addJSCommand("addProcessingToNonMagicCtrls(\"" + currWinNum + "\")");
	} // addProcessingToNonMagicCtrls

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param key
	 * @return
	 */
	protected boolean moveInField(Control control, char key) {
		Object ret;
		char type = control.getType();
		Task task = control.getTask();
		boolean isParkable = true;

		// ////////////////////////////////////////////////////////////////////
		// If the window is being unloaded (after closing or aborting) then we
		// should avoid calling JavaScript function.
		// ////////////////////////////////////////////////////////////////////
		if (type == CTRL_TYPE_SELECT || task.getMGData().unloadState() != UNLOAD_STATE_NONE)
			return isParkable;

		int savedWnd = beforeGUICommands(task);

		try {

			// //////////////////////////////////////////////////
			// radio buttons are handled in a specific function
			// //////////////////////////////////////////////////
			if (type != CTRL_TYPE_RADIO) {
				Object[] args = new Object[3];
				args[0] = control.getName();
				args[1] = "" + key;
				args[2] = getPrefix();
				ret = callJsCmd(false, "setCursorInField", args);
			} else {
				Object[] args = new Object[2];
				args[0] = control.getName();
				args[1] = getPrefix();
				ret = callJsCmd(false, "setCursorInRadioField", args);
			} // else
				// ///////////////////////////////////////////////////////
				// in case the received value is Boolean we have a valid
				// response from the JS function
				// ///////////////////////////////////////////////////////
			if (ret instanceof Boolean)
				isParkable = ((Boolean) ret).booleanValue();

			return isParkable;
		} finally {
			afterGUICommands(savedWnd);
		}
	} // moveInField

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param window
	 */
	protected String getWinDataXml(int window) {
		Object ret;

		Object[] args = new Object[1];
		args[0] = new Integer(window);
		ret = callJsCmd(false, "getWinDataXml", args);

		if (ret instanceof String) {
			return (String) ret;
		} // if

		return "";
	} // getWinDataXml

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param isReadOnly
	 */
	protected void setReadOnlyControl(Control control, boolean isReadOnly) {

		if (control.getType() != CTRL_TYPE_TEXT)
			return;

		if (ClientManager.useCOM) {
			addJSCommand("9;" + control.getHtmlId()
					+ ((isReadOnly) ? ";1;" : ";0;"), true);
			return;
		} // if
		addJSCommand("setReadOnlyControl(\"" + control.getName() + "\", "
				+ isReadOnly + ")");
	} // setReadOnlyControl

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param isOpened
	 * @param winID
	 * @param isImmediate
	 */
	protected void setCloseOption(boolean isOpened, int winID,
			boolean isImmediate) {
		String com;

		if (isOpened) { // open
			com = "21;1;";
		}

		else { // close
			com = "21;0;";
		}

		if (ClientManager.useCOM) {

			if (isImmediate) {
				callJsCmd(false, "setCOption", new Object[] {
						new Integer(winID), com }, winID);
			} else
				addJSCommand("setCOption(\"" + winID + "\",\"" + com + "\")",
						winID);
		} // if
	} // setCloseOption

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 * @param isResizable
	 * @param isModal
	 * @param currWin
	 * @param ownerWinNum
	 * @param size
	 */
	protected String openNewWindow(String url, boolean isResizable,
			boolean isModal, int currWin, int ownerWinNum, Rectangle size) {
		String buff = "";
		Object[] args = new Object[9];
		args[0] = url;
		args[1] = new Boolean(isModal);
		args[2] = new Boolean(isResizable);
		args[3] = new Integer(currWin);
		args[4] = new Integer(ownerWinNum);
		args[5] = new Integer(size.x); // pos x
		args[6] = new Integer(size.y); // pos y
		args[7] = new Integer(size.width); // size x
		args[8] = new Integer(size.height); // size y

		Object[] args2 = new Object[1];
		args2[0] = new Integer(ownerWinNum);
		String frameName = "";
		Object ret = null;

		callJsCmd(false, "openNewWindow", args);

		// ---------------------------------------------------
		// This while loop ensures that the window will not be
		// initialized before its loading is complete.
		// ---------------------------------------------------
		while (true) {
			clientManager.getEventsManager().setEndOfWork(true);

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			} // catch

			ret = callJsCmd(false, "isLoadComplete", args2);
			frameName = (String) ret;

			if (!frameName.equals("0")) {
				break;
			} // if
		} // while

		if (frameName.equals("-1")) {
			// the loading of the window failed
			return buff;
		} // if

		args = new Object[4];
		args[0] = new Boolean(isModal);
		args[1] = new Boolean(false);
		args[2] = new Integer(ownerWinNum);
		args[3] = new Integer(currWin);

		return (String) callJsCmd(false, "initNewWindow", args);
	} // openNewWindow

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param url
	 * @param win
	 * @param fName
	 * @param isModal
	 * @param currWin
	 * @param ownerWinNum
	 * @param r
	 * @return
	 */
	protected String openInFrame(String url, boolean win, String fName,
			boolean isModal, int currWin, int ownerWinNum, Rectangle r) {
		String buff = "";
		Object[] args = new Object[10];
		args[0] = url;
		args[1] = new Boolean(win);
		args[2] = fName;
		args[3] = new Boolean(isModal);
		args[4] = new Integer(currWin);
		args[5] = new Integer(ownerWinNum);
		args[6] = new Integer(r.x); // pos x
		args[7] = new Integer(r.y); // pos y
		args[8] = new Integer(r.width); // size x
		args[9] = new Integer(r.height); // size y

		Object[] args2 = new Object[1];
		args2[0] = new Integer(ownerWinNum);
		String frameName = "";
		Object ret = null;
		boolean isOpened = false;

		int savedWnd = getCurrWnd();

		ret = callJsCmd(false, "openInFrame", args);
		String stValue = (String) ret;

		if (stValue.equals("1"))
			isOpened = true;

		// ---------------------------------------------------
		// This while loop ensures that the window will not be
		// initialized before its loading is complete.
		// ---------------------------------------------------
		while (true) {
			clientManager.getEventsManager().setEndOfWork(true);

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			} // catch

			ret = callJsCmd(false, "isLoadComplete", args2);
			frameName = (String) ret;

			if (!frameName.equals("0")) {
				break;
			} // if
		} // while

		if (frameName.equals("-1")) {
			// the loading of the window failed
			return buff;
		} // if

		args = new Object[4];
		args[0] = new Boolean(isModal);
		args[1] = new Boolean(isOpened);
		args[2] = new Integer(ownerWinNum);
		args[3] = new Integer(currWin);

		stValue = (String) callJsCmd(false, "initNewWindow", args);

		if (!isOpened) {
			setCloseOption(false, ownerWinNum, true);
		} // if

		clientManager.setCurrWindow(savedWnd);
		clientManager.setCurrWindow(ownerWinNum);

		return stValue;
	} // openInFrame

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param winId
	 * @param ownerWinNum
	 * @param frameName
	 */
	protected String openWin(int winId, int ownerWinNum, String frameName) {

		EventsManager eventsManager = clientManager.getEventsManager();
		String buff = "";

		Object[] args = new Object[4];
		args[0] = new Integer(ownerWinNum);
		args[1] = new Boolean(false);
		args[2] = new Integer(winId);
		args[3] = "The loading of the page is still in progress. "
				+ "Press OK to wait for its completion or Cancel to abort.";

		String frameName2 = "";

		String xmlStr = clientManager.buildXML(null);
		String encodedStr = URLEncoder.encode(xmlStr);
		encodedStr = xmlParser.searchAndReplace(encodedStr, new String[] { "%" },
				new String[] { "@" });

		Object[] openArgs = new Object[8];
		openArgs[0] = new Integer(winId);
		openArgs[1] = new Integer(ownerWinNum);
		openArgs[2] = frameName;
		openArgs[3] = clientManager.getServer().getServerURL();
		openArgs[4] = clientManager.getEnvironment().getSystem();
		openArgs[5] = eventsManager.getContextId();
		openArgs[6] = new Long(eventsManager.getSessionCount());
		openArgs[7] = encodedStr;

		clientManager.writeQcToLog("\nMESSAGE TO SERVER: (size = "
				+ encodedStr.length() + ")\n" + xmlStr);
		setOpenWinState(OPENWIN_STATE_INPROCESS);
		callJsCmd(false, "openWin", openArgs);
		long startTimer = System.currentTimeMillis();
		Object isFrameNameGood = null;

		// ---------------------------------------------------
		// This while loop ensures that the window will not be
		// initialized before its loading is complete.
		// ---------------------------------------------------
		clientManager.getEventsManager().setEndOfWork(true);
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			} // catch
			if ((System.currentTimeMillis() - startTimer) > 20000) {
				// ask whether to keep waiting
				args[1] = new Boolean(true);
			}

			isFrameNameGood = callJsCmd(false, "isLoadComplete", args);
			frameName2 = (String) isFrameNameGood;

			if (((Boolean) args[1]).booleanValue()) {
				args[1] = new Boolean(false);
				startTimer = System.currentTimeMillis();
			}
		} while (frameName2.equals("0"));

		clientManager.getEventsManager().setEndOfWork(false);
		setOpenWinState(OPENWIN_STATE_OVER);
		if (frameName2.startsWith("-2")) {
			// the content loading was aborted, processing cannot continue
			throw new Error(
					"Client cannot continue processing after aborting the content loading!");
		} // if

		if (frameName2.startsWith("-1")) {
			if (!frameName2.equals("-1")) {
				// data sent by the server after the "-1" prefix
				String msg = frameName2.substring(3);

				if (clientManager.isScrambled())
					msg = clientManager.getXMLParser().unScramble(msg);

				clientManager.initData(msg, getCurrWnd(), true, true, null,
						null);
				int savedWnd = getCurrWnd();

				try {
					MGDataTable mgDataTab = clientManager.getMgDataTab();

					mgDataTab.startTasksIteration();

					// refreshing all open windows
					Task nextTask = null;

					while ((nextTask = mgDataTab.getNextTask()) != null)
						nextTask.refreshDisplay(false);

				} finally {
					setCurrWnd(savedWnd);
				}
			} // if
				// -------------------------
				// in case the string is -1
				// -------------------------
			else
				buff = "";
		} // if

		else {
			args = new Object[4];
			args[0] = new Boolean(true);
			args[1] = new Boolean(false);
			args[2] = new Integer(ownerWinNum);
			args[3] = new Integer(winId);

			buff = (String) callJsCmd(false, "initNewWindow", args);

			if (buff != null) {
				clientManager.writeQcToLog("\nREPLY FROM SERVER: (size = "
						+ buff.length() + ")\n" + buff);
			} // if
		} // else

		return buff;
	} // openWin

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param mainChildTask
	 * @param frameName
	 * @param url
	 * @param openWinCmd
	 */
	protected void openWin(Task mainChildTask, String frameName, String url,
			Command openWinCmd) {
		int ownerWinNum = 0;
		EventsManager eventsManager = clientManager.getEventsManager();
		MGData mgData;
		boolean isModal = false;
		String stValue = null;
		boolean abort = false;

		if (clientManager.getIsSystemEvent())
			setMagicEvent(mainChildTask);

		int mainChildWinNum = mainChildTask.getWinNum();

		// a missing frame or "__new" opens a new window
		if ((frameName == null) || frameName.equals("__new")
				|| !frameExists(frameName)) {
			ownerWinNum = clientManager.getMgDataTab().getSize();
			frameName = "";
		} else {
			if (frameName != null) {
				if (frameName.equals("_top")) {
					ownerWinNum = 0;
				} // if
				else {
					ownerWinNum = clientManager.getMgDataTab().locateFrame(
							frameName);
				} // else

				if (ownerWinNum < 0) {
					// -------------------------------------
					// open new browser window at this case
					// -------------------------------------
					ownerWinNum = clientManager.getMgDataTab().getSize();
				} // if

				else {
					mgData = clientManager.getMgDataTab().getMGData(
							ownerWinNum);

					eventsManager.setIgnoreUnknownAbort(true);

					if (!mgData.isAborting()) {
						// a task cannot overlay the window of its ancestor
						if (mainChildTask.isDescendentOf(mgData.getFirstTask())) {
							throw new Error("in GUIManager.openWin()"
									+ " a child task cannot overlay"
									+ " its ancestor (frame name = '"
									+ frameName + "')");
						} // if

						// -------------------------------------------------
						// the top window is not aborted but overlaid
						// -------------------------------------------------
						if (ownerWinNum == 0) {
							Command cmd;
							mgData.getFirstTask().endTask(true, true);

							if (eventsManager.stopExecution()) {
								eventsManager.failTaskOverlay(url, mgData);
								return;
							} // if

							cmd = Command.createUnloadCommand(clientManager);
							cmd.execTopWindowOverlay(url);

							return;
						} // if

						// -----------------------------------------------------
						// Failure to close the requested window will cancel
						// opening the new url in that window
						// -----------------------------------------------------
						else if (!eventsManager.abortMgd(mgData, url)) {
							return;
						} // else

					} // if

					if (!eventsManager.abortDescendentMgds(mgData, url))
						return;

				} // else
			} // if
		} // else

		if (openWinCmd != null) {
			clientManager.getMgDataTab().getMGData(mainChildWinNum)
					.getServerCmdsTab().addCmd(openWinCmd);
		} // if

		execJSqueue();

		stValue = openWin(mainChildTask.getWinNum(), ownerWinNum, frameName);

		if ((stValue == null) || stValue.equals("undefined")
				|| (stValue.length() <= 0)) {
			abort = true;
		} // if
		else {
			if (clientManager.isScrambled())
				stValue = clientManager.getXMLParser().unScramble(stValue);

			if (frameName.length() == 0) {
				String winDataXml = getWinDataXml(ownerWinNum);

				if (winDataXml.indexOf("<modal>1</modal>") > -1) {
					isModal = true;
				} // if
			} // if
			int currWin = getCurrWnd();
			try {
				// free memory before loading the new data
				if (Runtime.getRuntime().totalMemory() > 30000000)
					System.gc();
				clientManager.initData(stValue, ownerWinNum, false, isModal,
						mainChildTask, null);
			} finally {
				eventsManager.setIgnoreUnknownAbort(false);
			}
			clientManager.getMgDataTab().getMGData(ownerWinNum).setFrameName(
					frameName);
			freeWindow(ownerWinNum);

			if (!magicWindowExists(ownerWinNum)) {
				abort = true;
			} // if
			else {
				if (isModal) {
					MGData childMgData = mainChildTask.getMGData();
					clientManager.modalWinsStackPush(ownerWinNum);

					childMgData.startSon();
					childMgData.waitForSon();

					clientManager.modalWinsStackPeek();
					clientManager.setCurrWindow(currWin);

					Control control = clientManager.getLastFocusedControl();

					if (control == null) {
						childMgData.getFirstTask().moveToFirstCtrl();
					} // if
					else {
						setFocus(control);
					} // else
				} // if
				else {
					clientManager.startProg();
				} // else
			} // else
		} // else
	} // openWin

	// ----------------------------------------------------------------------------
	/**
	 * Switches to the window of the given task.
	 * 
	 * @param task
	 * @return The previous current window.
	 */
	protected int beforeGUICommands(Task task) {
		int prevWnd = getCurrWnd();

		if (task != null) {
			int newWnd = task.getWinNum();
			if (newWnd != prevWnd) {
				setCurrWnd(newWnd);
			} // if
		} // if

		return prevWnd;
	} // beforeGUICommands

	// ----------------------------------------------------------------------------
	/**
	 * Restores the window saved by beforeGUICommands().
	 * 
	 * @param savedMgDataNum
	 */
	protected void afterGUICommands(int savedMgDataNum) {
		if (savedMgDataNum != getCurrWnd()) {
			setCurrWnd(savedMgDataNum);
		} // if
	} // afterGUICommands

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param frameName
	 * @return
	 */
	protected boolean frameExists(String frameName) {
		Object ret;

		Object[] args = new Object[1];
		args[0] = frameName;
		if ((frameName != null) && frameName.equals("_top")) {
			return true;
		} // if

		ret = callJsCmd(false, "frameExists", args);
		return ((Boolean) ret).booleanValue();
	} // frameExists

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param frameName
	 * @return
	 */
	protected String getPathToFrame(String frameName) {
		Object ret;
		Object[] args = new Object[1];
		args[0] = frameName;
		if ((frameName != null) && frameName.equals("_top")) {
			return "";
		} // if

		ret = callJsCmd(false, "getPathToFrame", args);
		return (String) ret;
	} // getPathToFrame

	// ----------------------------------------------------------------------------
	/**
	 * Checks whether the given control may be parked on. An unloading window
	 * or an answer which is not Boolean counts as parkable.
	 * 
	 * @param control
	 * @return
	 */
	protected boolean isParkable(Control control) {
		Object ret;
		int prevWnd = 0;

		try {
			prevWnd = beforeGUICommands(control.getTask());
			if (control.getTask().getMGData().unloadState() != UNLOAD_STATE_NONE) {
				return true;
			} // if

			Object[] args = new Object[2];
			args[0] = control.getName();
			args[1] = new Integer(getCurrWnd());
			ret = callJsCmd(false, "isParkable", args);

			if (ret instanceof Boolean) {
				return ((Boolean) ret).booleanValue();
			} // if
		} finally {
			afterGUICommands(prevWnd);
		}

		return true;
	} // isParkable

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param winId
	 */
	protected void obtainFocus(int winId) {
		Object[] args = new Object[2];
		args[0] = new Integer(winId);
		args[1] = new Boolean(true);
		currWinNum = ((Double) callJsCmd(false, "obtainFocus", args))
				.intValue();
	} // obtainFocus

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param windowNumber
	 */
	protected boolean magicWindowExists(int windowNumber) {
		Object[] args = new Object[1];

		args[0] = new Integer(windowNumber);
		String ret = (String) callJsCmd(false, "magicWindowExists", args);

		if ((ret != null) && ret.equals("1")) {
			return true;
		} // if

		return false;
	} // magicWindowExists

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @return
	 */
	protected String getFrameName(int targetWndNum) {
		Object[] args = new Object[1];
		args[0] = new Integer(targetWndNum);
		return (String) callJsCmd(false, "getFrameName", args);
	} // getFrameName

	// ----------------------------------------------------------------------------
	/**
	 * 
	 * @param control
	 * @param imageName
	 */
	protected void setImage(Control control, String imageName) {
		if (imageName == null) {
			imageName = "";
		} // if

		addJSCommand("document." + control.getName() + ".src='"
				+ makePrintable(imageName) + "'");
	} // setImage

	// ----------------------------------------------------------------------------
	/**
	 * Set the open window state.
	 */
	protected void setOpenWinState(char state) {
		openWinState = state;
	} // setOpenWinState(String state)

	// ----------------------------------------------------------------------------
	/**
	 * Get the open window state.
	 */
	protected char getOpenWinState() {
		return openWinState;
	} // getOpenWinState()

} // GUIManager
