package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A property of a task ('T'), a form ('F') or a control ('C'), read from one
 * <prop id="N" val="..."/> or <prop id="N" exp="E"/> element. While parsing it
 * sets its owner up (name, field, picture, data type, range, repeatable, lines
 * in table); when its owner is refreshed it sends its value to the page.
 */
class Property implements PropInterface, ConstInterface
{
	private static final String[] POSITION = { "left", "top", "width", "height" };

	private int id = 0;
	private String val = null;
	private int expId = -1;
	private Expression exp = null;
	private Object parObj = null;
	private char parClass = ' ';
	private Task task = null;
	/** the value last sent to the page, one slot per table row */
	private String[] prevValues = null;
	/** props of the same control written again after a style string (264-266) */
	private Vector connectedVec = null;
	/** the style the page gave the control, combined with 264-266 */
	private String externalStyle = null;
	private final ClientManager clientManager;
	private final GUIManager guiManager;

	Property(ClientManager cm)
	//------------------------
	{
		clientManager = cm;
		guiManager = cm.getGUIManager();
	}

	Property(int propId, Object parObj, char parClass, ClientManager cm)
	//------------------------------------------------------------------
	{
		this(cm);
		id = propId;
		setOwner(parObj, parClass, null);
	}

	Property(int propId, Object parObj, char parClass, String val, ClientManager cm)
	//------------------------------------------------------------------------------
	{
		this(propId, parObj, parClass, cm);
		this.val = val;
	}

	Property(int propId, Object parObj, char parClass, Object objVal, ClientManager cm)
	//---------------------------------------------------------------------------------
	{
		this(propId, parObj, parClass, (objVal == null) ? null : objVal.toString(), cm);
	}

	private void setOwner(Object parObj, char parClass, Task parTask)
	//---------------------------------------------------------------
	{
		this.parObj = parObj;
		this.parClass = parClass;
		if (parTask != null)
			task = parTask;
		else if (parClass == 'C')
			task = ((Control)parObj).getTask();
		else if (parClass == 'F')
			task = ((Form)parObj).getTask();
		else
			task = (Task)parObj;
	}

	/**
	 * Parses one self-closing <prop .../> element and sets the owner up with it.
	 */
	protected void fillData(Object parObj, char parClass, Task parTask)
	//-----------------------------------------------------------------
	{
		XMLparser xmlParser = clientManager.getXMLParser();
		int end = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());

		setOwner(parObj, parClass, parTask);
		if (end != -1 && end < xmlParser.getXMLdata().length())
		{
			xmlParser.add2CurrIndex(xmlParser.getXMLsubstring(end).indexOf("prop") + "prop".length());
			Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(end), "\"");
			for (int i = 0; i < tokens.size(); i += 2)
			{
				String name = (String)tokens.elementAt(i);
				String value = (String)tokens.elementAt(i + 1);
				if (name.equals(MG_ATTR_ID))
					id = XMLparser.getInt(value);
				else if (name.equals(MG_ATTR_VALUE))
					val = xmlParser.ChangeSpecial(value);
				else if (name.equals(MG_ATTR_EXP))
					expId = XMLparser.getInt(value);
				else
					clientManager.writeErrorToLog("There is no such attr. to <prop ...> tag, insert case to Property.fillData() for " + name);
			}
			xmlParser.setCurrIndex(end + "/>".length());
			initOwner();
		}
		else
			clientManager.writeErrorToLog("in Property.fillData() out of string bounds");
	}

	/**
	 * Hands the parsed value to the owner's setters that read it while parsing.
	 */
	private void initOwner()
	//----------------------
	{
		if (parClass == 'C')
		{
			Control ctrl = (Control)parObj;
			switch (id)
			{
			case PROP_TYPE_NAME:
				ctrl.setControlName(getValue());
				break;
			case PROP_TYPE_DATA:
				if (isExpression())
					ctrl.setValExp(getExp());
				else
					ctrl.setField(val);
				break;
			case PROP_TYPE_FORMAT:
				ctrl.setPicStr(getValue(), getExp());
				break;
			case PROP_TYPE_ATTRIBUTE:
				ctrl.setDataType(getValue().charAt(0));
				break;
			case PROP_TYPE_RANGE:
				ctrl.setRange(getValue());
				break;
			case PROP_TYPE_REPEATABLE:
				ctrl.setRepeatable(DisplayConvertor.toBoolean(getValue()));
				break;
			case PROP_TYPE_LINES_IN_TABLE:
				ctrl.getForm().setTableSize(Integer.parseInt(getValue()));
				break;
			default:
				break;
			}
		}
		else if (parClass == 'F' && id == PROP_TYPE_LINES_IN_TABLE)
			((Form)parObj).setTableSize(Integer.parseInt(getValue()));
	}

	protected Integer getHashKey()
	//----------------------------
	{
		return new Integer(id);
	}

	protected int getID()
	//-------------------
	{
		return id;
	}

	/**
	 * The expression, looked up in the task's expression table when first needed
	 * (a task's <prop> may come before its <exptable>).
	 */
	private Expression getExp()
	//-------------------------
	{
		if (exp == null && expId != -1)
			exp = task.getExpById(expId);
		return exp;
	}

	protected boolean isExpression()
	//------------------------------
	{
		return expId != -1;
	}

	/**
	 * The type an expression of this property is evaluated to.
	 */
	private char getExpType()
	//-----------------------
	{
		switch (id)
		{
		case PROP_TYPE_LINES_IN_TABLE:
		case PROP_TYPE_LEFT:
		case PROP_TYPE_TOP:
		case PROP_TYPE_WIDTH:
		case PROP_TYPE_HEIGHT:
		case PROP_TYPE_COLOR:
		case PROP_TYPE_PROMPT:
			return ExpressionInterface.STORAGE_ATTR_NUMERIC;
		case PROP_TYPE_TITLE_BAR:
		case PROP_TYPE_MUST_INPUT:
		case PROP_TYPE_MODIFIABLE:
		case PROP_TYPE_VISIBLE:
		case PROP_TYPE_ENABLED:
		case PROP_TYPE_MULTILINE:
		case PROP_TYPE_PASSWORD:
		case PROP_TYPE_PARKABLE:
		case PROP_TYPE_END_CONDITION:
		case PROP_TYPE_ALLOW_MODIFY:
		case PROP_TYPE_ALLOW_CREATE:
		case PROP_TYPE_ALLOW_DELETE:
		case PROP_TYPE_CONFIRM_UPDATE:
		case PROP_TYPE_CONFIRM_CANCEL:
		case PROP_TYPE_FORCE_SUFFIX:
		case PROP_TYPE_REPEATABLE:
		case PROP_TYPE_HIGHLIGHTING:
		case PROP_TYPE_CYCLE_RECORD_MAIN:
		case PROP_TYPE_FORCE_DELETE:
		case PROP_TYPE_TAB_IN:
			return ExpressionInterface.STORAGE_ATTR_LOGICAL;
		default:
			return ExpressionInterface.STORAGE_ATTR_ALPHA;
		}
	}

	/**
	 * The current value: "1"/"0" for yes/no properties, a decimal integer for
	 * numbers, one character for the modes, text otherwise. An expression is
	 * evaluated each time it is read.
	 */
	protected String getValue()
	//-------------------------
	{
		Expression expr = getExp();
		if (expr == null)
			return val;

		char type = getExpType();
		String res = expr.evaluate(type, 0);
		if (res == null)
			return (type == ExpressionInterface.STORAGE_ATTR_ALPHA) ? "" : "0";
		if (type == ExpressionInterface.STORAGE_ATTR_NUMERIC)
			return String.valueOf(new NUM_TYPE(res, clientManager).NUM_2_LONG());
		if ((id == PROP_TYPE_TASK_MODE || id == PROP_TYPE_EVAL_END_CONDITION || id == PROP_TYPE_TRASACTION_BEGIN)
				&& res.length() > 1)
			return res.substring(0, 1);
		return res;
	}

	/**
	 * A plain value replaces the value or expression the property had.
	 */
	protected void setValue(String val)
	//---------------------------------
	{
		this.val = val;
		expId = -1;
		exp = null;
	}

	private String[] getPrevValues()
	//------------------------------
	{
		if (prevValues == null)
		{
			int size = 1;
			if (parClass == 'C' && ((Control)parObj).isRepeatable())
				size = ((Control)parObj).getForm().getTableSize();
			prevValues = new String[size];
		}
		return prevValues;
	}

	private boolean isCSS()
	//---------------------
	{
		return id >= PROP_TYPE_DEFAULT_CLASS && id <= PROP_TYPE_MOUSEDOWN_STYLE;
	}

	/**
	 * The value last sent to the page on the given row, null if none was sent;
	 * a CSS property gives its current value instead of null.
	 */
	protected String getPrevValue(int line)
	//-------------------------------------
	{
		String[] prev = getPrevValues();
		String res = prev[(line < prev.length) ? line : 0];
		if (res == null && isCSS())
		{
			res = getValue();
			if (res == null)
				res = "";
		}
		return res;
	}

	private int getLine()
	//-------------------
	{
		int line = 0;
		if (parClass == 'C' && ((Control)parObj).isRepeatable())
			line = ((Control)parObj).getForm().getCurrRow();
		return (line < 0) ? 0 : line;
	}

	/**
	 * Sends the value to the page for the current row when it changed since it
	 * was last sent there, or always when forceRefresh.
	 */
	protected void refreshDisplay(boolean forceRefresh)
	//-------------------------------------------------
	{
		if (parClass == 'T')
			return;
		String value = getValue();
		if (value == null)
			return;
		int line = getLine();
		String[] prev = getPrevValues();
		String oldValue = prev[line];
		if (!forceRefresh && value.equals(oldValue))
			return;
		prev[line] = value;

		int guiSt = guiManager.beforeGUICommands(task);
		try
		{
			if (parClass == 'F')
				displayForm(value);
			else
				displayControl(value, oldValue, line);
		}
		finally
		{
			guiManager.afterGUICommands(guiSt);
		}
	}

	/**
	 * The same as refreshDisplay, done for every row of a table column.
	 */
	protected void refreshColumn(boolean forceRefresh)
	//------------------------------------------------
	{
		if (parClass != 'C' || !((Control)parObj).isRepeatable())
		{
			refreshDisplay(forceRefresh);
			return;
		}
		String value = getValue();
		if (value == null)
			return;
		String[] prev = getPrevValues();

		int guiSt = guiManager.beforeGUICommands(task);
		try
		{
			if (id == PROP_TYPE_HYPERLINK)
				guiManager.setControlStyle((Control)parObj, task.getMode() != TASK_MODE_QUERY, true);
			for (int i = 0; i < prev.length; i++)
			{
				if (forceRefresh || !value.equals(prev[i]))
				{
					prev[i] = value;
					if (id != PROP_TYPE_HYPERLINK)
						sendJS(value, i);
				}
			}
		}
		finally
		{
			guiManager.afterGUICommands(guiSt);
		}
	}

	/**
	 * Applies this CSS class or style (261-266) to the control on the given row.
	 */
	protected void refreshDisplayCSS(int line)
	//----------------------------------------
	{
		String value = getValue();
		if (value == null)
			value = "";
		getPrevValues()[line] = value;

		int guiSt = guiManager.beforeGUICommands(task);
		try
		{
			sendJS(value, line);
		}
		finally
		{
			guiManager.afterGUICommands(guiSt);
		}
	}

	protected void setConnectedVector(Vector connected)
	//-----------------------------------------
	{
		connectedVec = connected;
	}

	protected void setExternalStyle(String style)
	//-------------------------------------------
	{
		externalStyle = style;
	}

	private void displayForm(String value)
	//------------------------------------
	{
		if (id == PROP_TYPE_NAME && (task.getParent() == null || !task.inheritPropertyFromParent(PROP_TYPE_NAME)))
			guiManager.addJSCommand("document.title=\"" + guiManager.makePrintable(value) + "\"");
	}

	/**
	 * Sends a control property to the page, with what else changes with it.
	 */
	private void displayControl(String value, String oldValue, int line)
	//------------------------------------------------------------------
	{
		Control ctrl = (Control)parObj;
		switch (id)
		{
		case PROP_TYPE_VISIBLE:
			sendJS(value, line);
			if (ctrl.getType() == CTRL_TYPE_TABLE && oldValue != null && !oldValue.equals(value))
				ctrl.getForm().changeTableVisibility(DisplayConvertor.toBoolean(value), ctrl);
			else if (!DisplayConvertor.toBoolean(value))
				guiManager.setUnselect(ctrl);
			break;
		case PROP_TYPE_ENABLED:
			sendJS(value, line);
			if (!DisplayConvertor.toBoolean(value))
				guiManager.setUnselect(ctrl);
			break;
		case PROP_TYPE_COLOR:
			sendJS(value, line);
			if (ctrl.getType() == CTRL_TYPE_TABLE)
				guiManager.updateBordersVisibility(ctrl,
					color(task.getMGData().getColorTable().getBG(Integer.parseInt(value))));
			break;
		case PROP_TYPE_TEXT:
		case PROP_TYPE_LABEL:
			if (ctrl.getType() == CTRL_TYPE_SELECT)
				guiManager.addJSCommand(guiManager.setOptionsToSelectCtrl(ctrl, new StringTokenizer(value, ",")));
			else
				sendJS(value, line);
			break;
		case PROP_TYPE_FORMAT:
			if (isExpression())
				ctrl.computePIC(value);
			break;
		case PROP_TYPE_RANGE:
			if (isExpression())
				ctrl.setRange(value);
			break;
		case PROP_TYPE_HYPERLINK:
			guiManager.setControlStyle(ctrl, task.getMode() != TASK_MODE_QUERY, false);
			break;
		case PROP_TYPE_DEFAULT_CLASS:
		case PROP_TYPE_DEFAULT_STYLE:
			sendJS(value, line);
			ctrl.setCurrCssStyle(value, line);
			break;
		case PROP_TYPE_MOUSEOVER_CLASS:
		case PROP_TYPE_MOUSEDOWN_CLASS:
		case PROP_TYPE_MOUSEOVER_STYLE:
		case PROP_TYPE_MOUSEDOWN_STYLE:
			break;  // applied by refreshDisplayCSS on mouse over and down
		default:
			sendJS(value, line);
			break;
		}
	}

	private static String color(String code)
	//--------------------------------------
	{
		return code.equals("transparent") ? code : "#" + code;
	}

	/**
	 * The plain JavaScript that shows the value on the control's element of the
	 * given row; nothing for properties the page does not show.
	 */
	private void sendJS(String value, int line)
	//-----------------------------------------
	{
		Control ctrl = (Control)parObj;
		String name = guiManager.getFullName(ctrl.getName(line));
		switch (id)
		{
		case PROP_TYPE_VISIBLE:
			guiManager.addJSCommand(name + ".style.visibility=\""
				+ (DisplayConvertor.toBoolean(value) ? "visible" : "hidden") + "\"");
			break;
		case PROP_TYPE_ENABLED:
			guiManager.addJSCommand(name + ".disabled=" + !DisplayConvertor.toBoolean(value));
			break;
		case PROP_TYPE_COLOR:
			ColorTable colors = task.getMGData().getColorTable();
			int idx = Integer.parseInt(value);
			guiManager.addJSCommand(name + ".style.color=\"" + color(colors.getFG(idx)) + "\"");
			guiManager.addJSCommand(name + ".style.backgroundColor=\"" + color(colors.getBG(idx)) + "\"");
			break;
		case PROP_TYPE_LEFT:
		case PROP_TYPE_TOP:
		case PROP_TYPE_WIDTH:
		case PROP_TYPE_HEIGHT:
			guiManager.addJSCommand(name + ".style." + POSITION[id - PROP_TYPE_LEFT] + "=\"" + value + "px\"");
			break;
		case PROP_TYPE_TOOLTIP:
			guiManager.addJSCommand(name + ".title=\"" + guiManager.makePrintable(value) + "\"");
			break;
		case PROP_TYPE_TEXT:
		case PROP_TYPE_LABEL:
			if (ctrl.getType() == CTRL_TYPE_BUTTON)
				guiManager.addJSCommand(name + ".value=\"" + guiManager.makePrintable(value) + "\"");
			break;
		case PROP_TYPE_DEFAULT_CLASS:
		case PROP_TYPE_MOUSEOVER_CLASS:
		case PROP_TYPE_MOUSEDOWN_CLASS:
			guiManager.addJSCommand(name + ".className=\"" + guiManager.makePrintable(value) + "\"");
			break;
		case PROP_TYPE_DEFAULT_STYLE:
		case PROP_TYPE_MOUSEOVER_STYLE:
		case PROP_TYPE_MOUSEDOWN_STYLE:
			String style = value;
			if (externalStyle != null && externalStyle.length() > 0)
				style = externalStyle + ";" + value;
			guiManager.addJSCommand(name + ".style.cssText=\"" + guiManager.makePrintable(style) + "\"");
			// the whole style string was replaced: write the connected properties again
			for (int i = 0; connectedVec != null && i < connectedVec.size(); i++)
			{
				Property prop = (Property)connectedVec.elementAt(i);
				String prevVal = prop.getPrevValue(line);
				if (prevVal != null)
					prop.sendJS(prevVal, line);
			}
			break;
		default:
			break;
		}
	}
}
