/*
 * Holds one form control of a browser client: it is built from XML and then keeps its on-screen
 * value, state and focus rules in step with its field or value expression. fillData reads the
 * control's tags in a loop, which fills the property table and the attributes. It then builds the
 * picture and allocates the per-row arrays, so it must run before any other per-row call. At
 * refresh time, refreshDisplay refreshes the properties and picks the value source.
 * refreshDispValue then sends GUI or JavaScript commands only for rows whose magic value changed.
 * User input flows back through setValue(ValidationDetails) and getMgValue into the field. Per-row
 * state is indexed by the form's current row when the control is repeatable, and by 0 otherwise.
 */
package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The CTRL_TYPE_, PROP_TYPE_, DATA_TYPE_, TASK_MODE_ and MG_ACT_ constants used unqualified
 * throughout come from the implemented interfaces, since the class has no superclass.
 */
public class Control implements ConstInterface, PropInterface, InternalInterface {
    private String _name                          = null;
    /**
     * One HTML id per table row when repeatable, otherwise a single slot; allocated in fillData
     * and filled by setHtmlId.
     */
    private String[] htmlIds                      = null;
    /**
     * First character of the "type" attribute of the control tag; it selects the branch in
     * refreshDispValue, isParkable and buildPicture.
     */
    private char type                             = 0;
    private boolean isTextArea                    = false;
    /**
     * Zero means no data type is known yet; fillData builds the picture only when this is
     * non-zero.
     */
    private char dataType                         = 0;
    private boolean dataCtrl                      = false;
    private boolean repeatable                    = false;
    private String picStr                         = null;
    private boolean picExpExists                  = false;
    /**
     * Last expression result that computePIC turned into a picture, so an unchanged result reuses
     * the same PIC.
     */
    private String prevPicExpResult               = null;
    private PIC pic                               = null;
    private String range                          = null;
    /**
     * Record index given to fillData; it looks up this control's data-control id in the data
     * view's current record.
     */
    private int ditidx;
    private PropTable propTab                     = null;
    private Field field                           = null;
    private Expression valExp                     = null;
    private Task task                             = null;
    private String value                          = null;
    /**
     * Last magic value sent to the display for each row; refreshDispValue compares against it to
     * skip unchanged rows.
     */
    private String[] prevValues                   = null;
    private Form form                             = null;
    private Control parentTable                   = null;
    private RunTimeEvent rtEvt                    = null;
    private ValidationDetails vd                  = null;
    /**
     * For each row, the data-control index whose options were last loaded into the select list, or
     * -1 when none.
     */
    private int[] dcTableRefs                     = null;
    private boolean hasVerHandler                 = false;
    private Control prevCtrl                      = null;
    private Control nextCtrl                      = null;
    private boolean doFocus                       = true;
    private String subformTaskId                  = null;
    private Task subformTask                      = null;
    private boolean CSSpropsChecked               = false;
    private boolean hasPropStyle                  = false;
    private boolean hasPropClass                  = false;
    /**
     * Single empty option list, used to clear a select control that has no data-control values.
     */
    private String[] emptyVec                     = { "" };
    /**
     * Set by forceRefresh() and cleared when the form reports a refresh; while set,
     * refreshDispValue resends values as if the form had refreshed.
     */
    private boolean forceRefresh                  = false;
    private boolean keyStrokeOn                   = false;
    private boolean modifiedByUser                = false;
    /**
     * Per-row cache of the GUI manager's parkable answer, valid while its timestamp below is newer
     * than the GUI's change timestamp.
     */
    private boolean[] JSparkable                  = null;
    private long[] JSparkableTimestamp            = null;
    /**
     * Last CSS style value applied for each row, compared in refreshPropCSS to avoid reapplying
     * the same style.
     */
    private String[] currCssStyle                 = null;
    private final ClientManager clientManager;
    private final DisplayConvertor displayConvertor;
    private final GUIManager guiManager;
    private final XMLparser xmlParser;
    private final EventsManager eventsManager;

    /**
     * Initial value of every dcTableRefs slot; setDcRef also stores -1 when no options exist, so
     * getDcRef cannot tell the two apart.
     */
    private static final int UNINITIALIZED_DCREF  = -1;


    /**
     * Memo data is handled as alpha, so the picture and conversions never see the memo type.
     */
    protected void setDataType(char type) {
        if (type == DATA_TYPE_MEMO)
            type = DATA_TYPE_ALPHA;
        dataType = type;
    }
	
    /**
     * Returns null both when the control has no property table and when the table lacks the id.
     */
    protected Property getProp(int id) {
        Property retVal = null;

        if (propTab != null)
            retVal = propTab.getPropById(id);
		
        return retVal;
    }

    protected String getControlName() {
        return _name;
    }

    //parses the attributes of the <control ...> tag
    private void parseAttributes() {
        int closeTag = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
        if (closeTag == -1 || closeTag >= xmlParser.getXMLdata().length()) {
            clientManager.writeErrorToLog("in Control.FillName() out of string bounds");
        }
        else {
            String strHeader = xmlParser.getXMLsubstring(closeTag);
            // Moves the parser past the word "control" in the header before the tokens are read.
            xmlParser.add2CurrIndex(strHeader.indexOf("control") + "control".length());
			
            Vector attrs = XMLparser.getTokens(xmlParser.getXMLsubstring(closeTag), "\"" );
			
            for (int i = 0; i < attrs.size(); i += 2) {
                String name = (String)attrs.elementAt(i);
                String val  = (String)attrs.elementAt(i + 1);
				
                if (name.equals("subform_task"))
                    subformTaskId = val;
                else if (name.equals("type"))
                    type = val.charAt(0);
                else if (name.equals("data_ctrl"))
                    dataCtrl = XMLparser.getBoolean(val);
                else {
                    clientManager.writeErrorToLog("There is no such attr. to <control ...> " +
                                                  "tag, insert case to Control.FillName for " + name);
                }
            }
            // Leaving the index just after '>' lets fillData's next getNextTag call read the first
            // inner tag.
            xmlParser.setCurrIndex(closeTag + 1); // this is a short tag: do not read next tag in while loop
        }
    }

    //sets the range
    protected void setRange(String range) {
        this.range = range;
        vd         = null; // also force new vd each time after changing range
    }

    //set control name (Field name)
    protected void setControlName(String name) {
        _name = name;
    }

    /**
     * Cleared again by invoke after one suppressed focus, so this affects only the next park.
     */
    protected void setDoNotFocus() { doFocus= false; }

    //Writes the help item referenced by property 57 to the status line
    protected void refreshPrompt() {
        int helpIndex;
        Property prop = getProp(PROP_TYPE_PROMPT);

        if (prop != null) {
            helpIndex       = Integer.parseInt(prop.getValue());
            String helpItem = task.getHelpItem(helpIndex);
            guiManager.writeToStatus(helpItem);
        }
    }

    /**
     * getDcVals returns null when the current record has no data-control id, so callers must
     * ensure one exists before calling this.
     */
    protected boolean dcValsExist() {
        return getDcVals().valsExist();
    }

    /**
     * Row used for the per-row caches: the form's current row for repeatable controls, otherwise
     * 0.
     */
    protected int getLine() {
        int retVal = 0;

        if (repeatable)
            retVal = form.getCurrRow();
        return retVal;
    }

    protected void setValExp(Expression exp) {
        this.valExp = exp;
    }

    protected void setStyle(boolean fromProperty, boolean isReadOnly) {

    }

    protected void setCurrCssStyle(String currStyle, int index) {
        currCssStyle[index] = currStyle;
    }


    /**
     * True when no run-time event has been stored through setRtEvt.
     */
    protected boolean isRtEvtNull() {
        if (rtEvt != null)
            return false;
        return true;
    }

    protected boolean isTextArea() {
        return isTextArea;
    }


    /**
     * Row index for dcTableRefs. Unlike resetPrevVal and refreshDispValue, it does not clamp a
     * negative current row to 0, so the row must be non-negative before getDcRef or setDcRef run.
     */
    private int getDcLineNum() {
        int retVal;
        if (repeatable)
            retVal = form.getCurrRow();
        else
            retVal = 0;

        return retVal;
    }

    /**
     * Looks up this control's data-control id in the current record of the task's data view. A
     * negative id yields null instead of a DcValues object.
     */
    private DcValues getDcVals() {
        DataView dView  = task.getDataView();
        int DCQindex    = dView.getCurrRec().getDcId(ditidx);
        DcValues dcVals = null;

        if (DCQindex > -1)
            dcVals = dView.getDcValues(DCQindex);
        return dcVals;
    }

    protected void setRepeatable(boolean r) {
        repeatable = r;
    }

    protected Field getField() {        
        return field;
    }

    //Set the field of the control
    protected void setField(String fieldRef) {
        int indexOfComma = fieldRef.indexOf(",");
        if (indexOfComma > 0) {
            int taskID  = Integer.parseInt(fieldRef.substring(0, indexOfComma));
            int fieldID = Integer.parseInt(fieldRef.substring(indexOfComma + 1));
            
            field = task.getField(taskID, fieldID, true);
            if (field == null) {
            	throw new Error("in Control.setField(): field not found: " + fieldRef);
            }                
            field.setControl(this);
        }
        else {
            throw new Error("in Control.setField(): illegal field identifier: " + fieldRef);
        }
    }

    //If the control has a verify handler
    protected boolean hasVerifyHandler() {
        return hasVerHandler;
    }

    //Return true if the given control can be modified
    //This method checks both the Vnr_mod property and the db_modifiable property
    protected boolean isModifiable() {

        boolean vnrMod = true;
        boolean dbFlag = true;

        if (checkProp(PROP_TYPE_MODIFIABLE, true) && this.getTask().getMode() != TASK_MODE_QUERY)
            vnrMod = true;
        else
            vnrMod = false;

        if (field != null)
            dbFlag = field.getDbModifiable();

        if (vnrMod && (dbFlag || task.getMode() == TASK_MODE_CREATE))
            return true;
        else
            return false;

    }

    //Set the html id of the control
    protected void setHtmlId(StringTokenizer st) {
        int i;
        int singleIndex = 1;
        int len         = (isRepeatable())? form.getTableSize():singleIndex;

        for (i = 0; i < len; i++) {
            htmlIds[i] = st.nextToken();
        }
    }

    //Get the html id of the control
    protected String getHtmlId(int i) {
        // Non-repeatable controls ignore i and always return their single id.
        return (isRepeatable())? htmlIds[i]:htmlIds[0];
    }

    //Get the html id of the control by a line number
    protected String getHtmlId() {
        return (isRepeatable())? getHtmlId(form.getCurrRow()):getHtmlId(0);
    }

    //This function initializes the inner-objects of the control parsed from the XML
    //xmlParser is pointing to the beginning of the inner-object then the init command is called
    private boolean initInnerObjects(String header) {

        //flag that indicates if we should continue
        boolean stillInContext = true;

        if (header == null)
            stillInContext = false;

        //Check for begin of inner objects
        else if (header.equals("prop")) {
            if (propTab == null) {
                // The table is created on the first prop tag only; later prop tags add to the same
                // table.
                propTab = new PropTable(clientManager);
            }
            propTab.fillData(this, 'C', task);
        }
        else if (header.equals("control")) {
            parseAttributes();
        }
        else if (header.equals("/" + "control")) {
            //Set the curr index at the end of the tag
            xmlParser.setCurrIndex2EndOfTag();
            stillInContext = false;
        }

        else {
            clientManager.writeErrorToLog("There is no such tag in Control. Insert else if to Control.initInnerObjects for " + header);
            stillInContext = false;
        }

        return stillInContext;
    }

    //init all the object the control needs like field, task, etc..
    private void initReferences(Task task) {

        // Runs only from fillData on the first call, while task is still null, so the owning task
        // and form are fixed from then on.
        this.task = task;
        form      = this.task.getForm();
    }

    /**
     * Clears the cached value of the current row, clamped to row 0, so any non-null value passed
     * to refreshDispValue next counts as changed.
     */
    protected void resetPrevVal() {
        int lineNum;

        lineNum = (repeatable)?form.getCurrRow():0;

        if (lineNum < 0)
            lineNum = 0;

        prevValues[lineNum] = null;
    }

    //Return the ref to dc table
    private int getDcRef() {
        int lineNum = getDcLineNum();
        return dcTableRefs[lineNum];
    }

    /**
     * Does nothing unless fillCSSProps found style properties. It collects up to six of the left,
     * top, width, height, visible and color properties into one vector. That same vector instance
     * is then attached to each existing default, mouse-over and mouse-down style property.
     */
    private void addNavPropsToStyleProps(Property defaultStyleProp, Property mouseOverStyleProp, Property mouseDownStyleProp) {
        Vector connVec;
        Property leftProp;
        Property topProp;
        Property widthProp;
        Property heightProp;
        Property visibleProp;
        Property colorProp;

        if (hasPropStyle) {
            leftProp    = getProp(PROP_TYPE_LEFT);
            topProp     = getProp(PROP_TYPE_TOP);
            widthProp   = getProp(PROP_TYPE_WIDTH);
            heightProp  = getProp(PROP_TYPE_HEIGHT);
            visibleProp = getProp(PROP_TYPE_VISIBLE);
            colorProp   = getProp(PROP_TYPE_COLOR);

            if (leftProp != null ||  topProp != null || widthProp != null || heightProp != null || visibleProp != null || colorProp != null) {
                connVec = new Vector(6);

                if (leftProp != null)
                    connVec.addElement(leftProp);
                if (topProp != null)
                    connVec.addElement(topProp);
                if (widthProp != null)
                    connVec.addElement(widthProp);
                if (heightProp != null)
                    connVec.addElement(heightProp);
                if (visibleProp != null)
                    connVec.addElement(visibleProp);
                if (colorProp != null)
                    connVec.addElement(colorProp);

                if (defaultStyleProp != null)
                    defaultStyleProp.setConnectedVector(connVec);
                if (mouseOverStyleProp != null)
                    mouseOverStyleProp.setConnectedVector(connVec);
                if (mouseDownStyleProp != null)
                    mouseDownStyleProp.setConnectedVector(connVec);

            }
        }
    }

    //Set the ref to dc table
    private void setDcRef(int dcRef) {
        int lineNum = getDcLineNum();
        dcTableRefs[lineNum] = dcRef;
    }

    //Remove the reference from the field to this control - Reset the control
    protected void removeRefFromField() {
        // Undoes the registration made in setField.
        if (field != null)
            field.removeControl(this);
    }

    //Sets the picture string
    protected void setPicStr(String pic, Expression picExpression) {
        picStr = pic;
        if (picExpression != null)
            picExpExists = true;
    }

    /**
     * Refreshes the CSS only when the property's stored value for the row differs from the cached
     * one. Because the cache starts as null, the first call with a non-null value always
     * refreshes.
     */
    protected void refreshPropCSS(Property prop, int line) {
        if (prop != null && !prop.getPrevValue(line).equals(currCssStyle[line])) {
            prop.refreshDisplayCSS(line);
            currCssStyle[line] = prop.getPrevValue(line);
        }
    }

    protected void setPrevCtrl(Control prevCtrl) {
        this.prevCtrl = prevCtrl;
    }
	
    protected Control getPrevCtrl() {
        return prevCtrl;
    }
	
    /**
     * Fires the control-prefix internal event, then focuses the control unless the event handling
     * stopped execution or setDoNotFocus was called. It returns true whenever the control is
     * parkable, even if execution was stopped.
     */
    protected boolean invoke() {
        boolean parkable = false;

        if (isParkable()) {
            eventsManager.handleInternalEvent(this, MG_ACT_CTRL_PREFIX);

            if (!eventsManager.stopExecution()
                   && doFocus)
                guiManager.setFocus(this);
            // Restores focusing after one suppressed park, making setDoNotFocus a one-shot flag.
            if (!doFocus)
                doFocus = true;
            
            parkable = true;
        }

        return parkable;
    }
	
    protected void setModifiedByUser(boolean modifiedByUser) { this.modifiedByUser = modifiedByUser; }

    /**
     * Chooses among three display values. For a data control with options, the display value is
     * the position of mgval in the option list as a string. For a checkbox, or a null field with a
     * null display value, the raw magic value is used. Otherwise the value goes through mg2disp
     * and is right-trimmed. The magic value, not the display value, is then passed on to
     * refreshDispValue.
     */
    protected void setValue(String mgval) {

        boolean doParse = true;

        // A null magic value shows as empty text, and refreshDispValue then receives null.
        if (mgval == null) {
            value = "";
        }
        else if (isDataCtrl()) {
            DcValues dcVals = getDcVals();
            if (dcVals != null && dcVals.valsExist()) {
                int indexVal = dcVals.getIndexOf(mgval, field.isNull());
                value = String.valueOf(indexVal);
                doParse = false;
            }
        }

        if (doParse) {
            // Conversion is skipped for checkboxes and for null fields that have a null display
            // value. For example, a non-null field always converts, as does a null field without a
            // null display value.
            if (type != CTRL_TYPE_CHECKBOX && (field == null || !field.isNull() || !field.hasNullDisplayValue())) {
                try {
                    value = displayConvertor.mg2disp(mgval, range, pic, type == CTRL_TYPE_SELECT);
                    value = XMLparser.rtrim(value);
                }
                catch (Exception e) {
                    clientManager.writeErrorToLog("in Control.setValue() of control '" + _name + "': mgval: " + mgval);
                    value = "";
                    // On a conversion failure the display is emptied, and the default magic value
                    // for the data type is cached instead of the bad input.
                    mgval = Field.getMagicDefaultValue(dataType);
                }
            }
            else {  // check box or null display value: the value is used untrimmed, cut to the mask length when null
                // A null field's magic value is cut to the picture's mask length; for example,
                // with a mask of 5 "ABCDEFG" becomes "ABCDE".
                if (field != null && field.isNull() && mgval.length() > pic.getMaskLength()) {
                    mgval = mgval.substring(0, pic.getMaskLength());
                }
                value = mgval;
            }
        }
        refreshDispValue(mgval);
    }

    /**
     * Converts the entered display value back to a magic value and caches it for the current row,
     * so the following refresh sees no change. When the field has a null display value and the
     * input is null, the field's default value is used instead. A null conversion result leaves
     * everything unchanged.
     */
    protected void setValue(ValidationDetails vd) {
        String dispVal = null;
        String mgval   = null;

        boolean isNull = vd.getIsNull();

        dispVal        = vd.getDispValue();
        if (isNull && field.hasNullDisplayValue())
            mgval      = field.getDefaultValue();
        else
            mgval      = getMgValue(dispVal);

        if (mgval != null) {
            int lineNum = (repeatable)?form.getCurrRow():0;

            prevValues[lineNum] = mgval;

            if (field != null) {
                // The field is updated, and recompute started, only when the display text differs
                // from the current value or keystroke mode is on.
                boolean doUpdate = !dispVal.equals(value);

                if (doUpdate || keyStrokeOn()) {
                    field.setValueAndStartRcmp(mgval, isNull, true, true);    //We already checked this in the picture          
                }
            }
            value = dispVal;
        }
    }

    protected String getValue() {
        return value;
    }

    //Returns true if this control is of type subform
    protected boolean isSubform() {
        boolean result = true;
        if (type != CTRL_TYPE_SUBFORM)
            result = false;
        return result;
    }

    protected int getDitIdx() {
        return ditidx;
    }

    /**
     * Builds a new picture only when the expression result differs from the previous one; two
     * calls with the same string return the same PIC object.
     */
    protected PIC computePIC(String expValue) {
        if (prevPicExpResult == null || !prevPicExpResult.equals(expValue)) {
            pic = new PIC(expValue, dataType, clientManager);
            prevPicExpResult = expValue;
        }
        return pic;
    }

    protected boolean hasCSSPropStyle() { return hasPropStyle; }

    //This function returns a string of the help url link to this control
    //If there is no help link it returns null
    protected String getHelpUrl() {
        if (propTab == null) {
            return null;
        }

        Property prop = propTab.getPropById(PROP_TYPE_HELP_SCR);

        if (prop == null) {
            return null;
        }   
        return prop.getValue();
    }
	
    //Refreshes the display once if one of the display properties is an expression,
    //or if the control shows a field of another task
    protected void refreshOnExpression() {

        boolean refreshDecided = false;
        int propArrLen         = 0;
        int propId             = 0;

        if (propTab != null) 
            propArrLen = propTab.getSize();

        for (int i = 0; i < propArrLen && !refreshDecided; i++) {
        
            Property prop = propTab.getProp(i);
            propId        = prop.getID();

            switch (propId) {

                //Field of another task
                case PROP_TYPE_DATA:
                    if (!prop.isExpression() && (field != null && field.getTask() != task)) {
                        refreshDecided = true;
                        break;
                    }
                    // falls through

                case PROP_TYPE_LEFT:
                case PROP_TYPE_TOP:
                case PROP_TYPE_WIDTH:
                case PROP_TYPE_HEIGHT:
                case PROP_TYPE_COLOR:
                case PROP_TYPE_VISIBLE:
                case PROP_TYPE_ENABLED:
                case PROP_TYPE_FORMAT:
                case PROP_TYPE_RANGE:

                    if (prop.isExpression())
                        refreshDecided = true;
                    break;

                default:
                    break;
                }

            if (refreshDecided)
                refreshDisplay();
        }
    }

    protected boolean keyStrokeOn() { return keyStrokeOn; }
	
    /**
     * Resolves the task id read from the subform_task attribute; non-subform controls keep a null
     * subform task.
     */
    protected void initSubformTask() {
        if (isSubform())
            subformTask = clientManager.getMgDataTab().getTaskByID(subformTaskId);
    }

    /**
     * Runs once per control. It records whether any class and any style properties exist, lets the
     * property table fill them in, and then links the navigation properties to the style
     * properties.
     */
    private void fillCSSProps() {

        if (!CSSpropsChecked) {

            Property defaultClassProp = getProp(PROP_TYPE_DEFAULT_CLASS);
            Property mouseOverClassProp = getProp(PROP_TYPE_MOUSEOVER_CLASS);
            Property mouseDownClassProp = getProp(PROP_TYPE_MOUSEDOWN_CLASS);
            Property defaultStyleProp = getProp(PROP_TYPE_DEFAULT_STYLE);
            Property mouseOverStyleProp = getProp(PROP_TYPE_MOUSEOVER_STYLE);
            Property mouseDownStyleProp = getProp(PROP_TYPE_MOUSEDOWN_STYLE);

            if (defaultClassProp == null && mouseOverClassProp == null && mouseDownClassProp == null)
                hasPropClass = false;
            else {
                propTab.fillCSSClass(this);
                hasPropClass = true;
            }

            if (defaultStyleProp == null && mouseOverStyleProp == null && mouseDownStyleProp == null) {
                hasPropStyle = false;
            }
            else {
                propTab.fillCSSStyle(this);
                hasPropStyle = true;
                
                // Re-read after fillCSSStyle, so that a default style property present by then
                // also receives the navigation vector.
                if (defaultStyleProp == null) {
                    defaultStyleProp = getProp(PROP_TYPE_DEFAULT_STYLE);          
                }
            }
            
            addNavPropsToStyleProps(defaultStyleProp, mouseOverStyleProp, mouseDownStyleProp);            
            
            CSSpropsChecked = true;
        }
    }
    
    
    protected boolean isRepeatable() {
        return repeatable;
    }
    
    protected Task getTask() {
        return task;
    }
	
    protected Task getSubformTask() { return subformTask; }
	
    protected boolean hasCSSPropClass() { return hasPropClass; }

    /**
     * Always stores a non-null event; returns true only when the slot was empty before. A null
     * event is ignored, and the result is false.
     */
    protected boolean setRtEvt(RunTimeEvent rt) {
        if (rt == null)
            return false;
    
        boolean retVal;
        if (rtEvt == null) {
            rtEvt  = rt;
            retVal = true;
        }
        else {
            rtEvt  = rt;
            retVal = false;
        }
    
        return retVal;
    }

    protected RunTimeEvent getRtEvt() {
        return rtEvt;
    }

    //This function searches the properties list for the 
    //matching id value and converts its value to boolean
    protected boolean checkProp(int propID, boolean defVal) {
        boolean result = defVal;
        Property prop;

        prop = getProp(propID);
        if (prop != null)
            result = DisplayConvertor.toBoolean(prop.getValue());

        return result;
    }

    /**
     * For a repeatable control asked about a row other than the current one, reads the property's
     * stored value for that row. Otherwise it falls back to the current value. negativeCase is the
     * result when the property is absent.
     */
    protected boolean checkProp(int propID, boolean negativeCase, int roundNum) {
        boolean result = negativeCase;
        Property prop;

        if (repeatable && form.getCurrRow() != roundNum) {
            prop = getProp(propID);
            if (prop != null)
                result = DisplayConvertor.toBoolean(prop.getPrevValue(roundNum));
        }
        else
            result = checkProp(propID, negativeCase);
        return result;
    }


    //Return the name of the control as a string (in case of Repeated it will have "_1" etc..)
    protected String getHtmlNames() {
        int i       = 0;
        int maxUsedLines = form.getTableSize();

        StringBuffer sb = new StringBuffer();

        if (isRepeatable()) {
            for (i = 0; i < maxUsedLines; i++) {
                sb.append(guiManager.makePrintableCOM(getName(i)));
                sb.append(";");
            }
        }
        else {
            sb.append(guiManager.makePrintableCOM(getName()));
            sb.append(";");
        }
        return sb.toString();
    }

    //This function refreshes the properties of the control
    protected void refreshDisplay() {
        if (type == CTRL_TYPE_SUBFORM)
            return;

        // If beforeGUICommands throws, afterGUICommands still receives this -1.
        int guiSt = -1;  // fake stat
        boolean isExplain = (task.getMode() == TASK_MODE_QUERY);
	
        try {
            guiSt = guiManager.beforeGUICommands(task);

            if (propTab != null) {
                fillCSSProps();
                try {
                    propTab.refreshDisplay(false, false);
                }
                catch (Exception e) {
                    // A property refresh failure is only logged, so the value and read-only state
                    // are still refreshed.
                    clientManager.writeErrorToLog("in Control.refreshDisplay(): control name: " + getName());
                }
            }

            if (valExp != null)
                setValue(valExp.evaluate(dataType, pic.getSize()));
            else {
                if (field != null)
                    setValue(field.getDispValue());
                else if (type != CTRL_TYPE_TABLE && type != CTRL_TYPE_IFRAME && type != CTRL_TYPE_OPAQUE)
                    refreshDispValue(value);
            }

            // Uses isParkable(false), so visibility and the cached JavaScript parkable check do
            // not affect read-only state.
            guiManager.setReadOnlyControl(this, isExplain || !isParkable(false) || !isModifiable());
        }
        finally { guiManager.afterGUICommands(guiSt); }
    }

    //This function gets the new value of the control and refreshes its display.
    private void refreshDispValue(String mgValue) {

        String htmlCommand;
        String line      = "";
        int lineNum;
        boolean executeOnserver = false;
        int guiSt = -1;  // fake stat

        lineNum = (repeatable)? form.getCurrRow():0;

        if (lineNum < 0)
            lineNum = 0;

        htmlCommand  = guiManager.getFullName(getName()) + ".";

        boolean update = false;

        // A form refresh clears forceRefresh, so a forced resend applies only until the next form
        // refresh.
        if (form.formRefreshed())
            forceRefresh = false;
	
        try {
            guiSt = guiManager.beforeGUICommands(task);

            //skip the update if the value didn't change
            if (mgValue == prevValues[lineNum] || (mgValue != null && mgValue.equals(prevValues[lineNum])))
                update = false;
            else
                update = true;

            // The cache is updated before the type switch, so a skipped or failed send still
            // records the value as shown.
            prevValues[lineNum] = mgValue;

            try {
                switch (type) {
                //'I' is image - the value is the html reference value
                case CTRL_TYPE_IMAGE:
                    // Images use the display value as the image reference, not the magic value.
                    if (update)
                        if (value != null && value.length() >= 0)
                            guiManager.setImage(this, value);
                    return;
                    //Push Button
                case CTRL_TYPE_BUTTON:
                    break;

                case CTRL_TYPE_CHECKBOX:
                    if (!update)
                        return;

                    // COM mode sends command 14 with the id and 1 or 0, for example "14;id;1;";
                    // JavaScript mode assigns checked=true or checked=false.
                    if (ClientManager.useCOM) {
                        executeOnserver = true;
                        htmlCommand = "14;" + getHtmlId() + ";";

                        if (DisplayConvertor.toBoolean(mgValue))
                            htmlCommand += "1;";
                        else
                            htmlCommand += "0;";
                    }
                    else {
                        htmlCommand += "checked=";

                        if (DisplayConvertor.toBoolean(mgValue))
                            htmlCommand += "true";
                        else
                            htmlCommand += "false";
                    }
                    guiManager.addJSCommand(htmlCommand, executeOnserver);
                    return;
                case CTRL_TYPE_TEXT:
                    break;

                case CTRL_TYPE_TABLE:
                case CTRL_TYPE_IFRAME:
                case CTRL_TYPE_OPAQUE:
                    return;

                case CTRL_TYPE_SELECT:

                    // The option list is rebuilt only when the data-control index changed and the
                    // form refreshed or a refresh was forced. The stored index is updated in
                    // either case, so a change that misses a refresh is not retried.
                    if (isDataCtrl()) {

                        //If we got options to choose from
                        if (getDcVals() != null && getDcVals().valsExist()) {
                            DataView dView  = task.getDataView();
                            int DCQindex    = dView.getCurrRec().getDcId(ditidx);

                            //If we need to refresh
                            if (getDcRef() != DCQindex) {
                                if (form.formRefreshed() || forceRefresh) {
                                    update  = true;

                                    if (DCQindex != -1) {
                                        String[] dispVals = dView.getDcValues(DCQindex).getDispVals();

                                        line = guiManager.setOptionsToSelectCtrl(this, dispVals, null);
                                    }
                                }
                                setDcRef(DCQindex);
                            }
                        }

                        else {
                            //No possible options so we need to refresh data_ctrl
                            Property prop = getProp(PROP_TYPE_LABEL);
			    
                            if (prop != null)
                                prop.refreshDisplay(true);
                            else if ((form.formRefreshed() || forceRefresh) && getDcRef() != -1) {
                                line = guiManager.setOptionsToSelectCtrl(this, emptyVec, null);
                                update = true;
                            }
                            setDcRef(-1);
                        }
                    }
                    break;
                case CTRL_TYPE_HYPERTEXT:
                    // Hypertext is sent only when the value changed and the form refreshed or a
                    // refresh was forced.
                    if (!update || !(form.formRefreshed() || forceRefresh))
                        return;

                    if (ClientManager.useCOM) {
                        executeOnserver = true;
                        htmlCommand = "8;" + getHtmlId() + ";"
                            + guiManager.makePrintableCOM(value) + ";";
                    }
                    else {
                        htmlCommand += "innerHTML" + "="
                            + "'"+guiManager.makePrintable(value) + "'";
                    }
                    guiManager.addJSCommand(htmlCommand, executeOnserver);
                    return;
                case CTRL_TYPE_RADIO:
                    if (update) {
                        if (ClientManager.useCOM)
                            guiManager.setRadioChecked(getHtmlId(), value);
                        else
                            guiManager.setRadioChecked(getName(), value);
                    }
                    return;
                default:
                    clientManager.writeErrorToLog("in Control.refreshDispValue() unknown type: " + type);
                    return;
                }

                //If update is needed
                if (update) {

                    String jsString;

                    // The COM form is used only when no option line was built; once options exist,
                    // the whole line goes out as JavaScript.
                    if (ClientManager.useCOM && line.length() == 0) {
                        jsString = guiManager.makePrintableCOM(value);
                        htmlCommand = "";
                        executeOnserver = true;
                    }
                    else {
                        String dispValue = guiManager.makePrintable(value);
                        jsString         = "\"" +dispValue+ "\"";
                    }

                    if (type == CTRL_TYPE_SELECT) {
                        // For example, a COM select without new options sends "13;id;v;" followed
                        // by "12;id;v;".
                        if (ClientManager.useCOM && line.length() == 0)
                            htmlCommand += "13;" + getHtmlId() + ";" + jsString + ";";
                        else
                            line += htmlCommand + "oldValue" + "=" + jsString + ";";
                    }

                    if (type == CTRL_TYPE_SELECT || form.formRefreshed() || forceRefresh) {

                        if (ClientManager.useCOM && line.length() == 0) {
                            line += htmlCommand + "12;" + getHtmlId() + ";" + jsString + ";";
                        }
                        else {
                            line += htmlCommand + "value" + "=" + jsString;
                        }

                        guiManager.addJSCommand(line, executeOnserver);
                    }
                }
		
            }
            catch (Exception gmEx) {
                clientManager.writeErrorToLog("in Control.refreshDispValue() for control: " + _name);
            }
        }
        finally {
            guiManager.afterGUICommands(guiSt);
        }
    }

    //This function takes the MgHTML value and converts it
    //to an Magic value according to the type of the control
    //The mgval may be null or it is an zero length string
    protected String getMgValue(String mgval) {

        String retVal = null;

        //A checkbox value is simply 'Y' or 'N' and needs no conversion,
        //so data_ctrl is not checked for it
        if (getType() == CTRL_TYPE_CHECKBOX)
            retVal = mgval;
        else if (isDataCtrl()) {
            DcValues dcVals = getDcVals();

            try {

                // A null option list, a non-numeric index or an out-of-range index all land in the
                // catch.
                if (dcVals.valsExist())
                    retVal = dcVals.getLinkVals()[Integer.parseInt(mgval)];
                else
                    retVal = displayConvertor.disp2mg(mgval, range, pic);
            }
            catch (Exception e) {
                // The fallback keeps the field's current value, or else re-evaluates the value
                // expression; with neither, null is returned.
                if (field != null){
                    retVal = field.getValue(true);
                }
                else if (valExp != null){
                    retVal = valExp.evaluate(dataType, pic.getSize());
                }
            }
        }
        else
            retVal = displayConvertor.disp2mg(mgval, range, pic);

        return retVal;
    }

    //This function sets the old value back in the display
    protected void restoreOldValue() {

        if (field != null) {
            field.updateDisplay();
        }
        else {
            resetPrevVal();
            value = getValue();
            setValue(value);
        }
    }

    /**
     * Hypertext bumps the global change timestamp, invalidating every control's cached answer.
     * Other controls reset only their own row, so the next isParkable asks the GUI again.
     */
    protected void resetJSParkTimestamp() {
        if (type == CTRL_TYPE_HYPERTEXT) {
            guiManager.setChangeJSTimestamp();
        }
        else {
            JSparkableTimestamp[getLine()] = -1;
        }
    }

    /**
     * Stores the time plus one millisecond, so the entry counts as newer than a change timestamp
     * taken in the same millisecond.
     */
    protected void setJSParkTimestamp(boolean parkResult, int roundNum) {

        if (!repeatable)
            roundNum = 0;
        JSparkableTimestamp[roundNum] = System.currentTimeMillis() + 1;
        JSparkable[roundNum]          = parkResult;
    }

    protected PIC getPIC() {
        return pic;
    }

    //return the form of the control
    protected Form getForm() {
        return form;
    }

    //Return the name of the control (as a string) (in case of repeated it will have "_1" etc..)
    //for the current row of the form
    protected String getName() {
        if (repeatable)
            return getName(form.getCurrRow());
        else
            return _name;
    }

    //Return the name of the control (as a string) (in case of repeated it will have "_1" etc..)
    //refNum is used for referencing by row number the reapeated control
    protected String getName(int refNum) {
        if (repeatable) {
            if (refNum > Integer.MIN_VALUE)
                return _name + "_" + refNum;
            else
                return _name + "_0";
        }
        else
            return _name;
    }

    //return the type of the control
    protected char getType() {
        return type;
    }

    //return true if the control has a handler
    //and can get focus.
    private boolean isParkable(boolean checkJSParkable) {

        boolean retVal = true;

        if (type == CTRL_TYPE_TABLE || type == CTRL_TYPE_IMAGE || type == CTRL_TYPE_SUBFORM || type == CTRL_TYPE_IFRAME ||type == CTRL_TYPE_OPAQUE)
            retVal = false;

        if (retVal) {
            retVal = checkProp(PROP_TYPE_ENABLED, true) && checkProp(PROP_TYPE_PARKABLE, true);
	
            if (retVal) {
                retVal = (field != null && field.getTask() == task);
		
                if (retVal && checkJSParkable)
                    retVal = checkProp(PROP_TYPE_VISIBLE, true);

                if (retVal && parentTable != null) {
                    retVal = parentTable.checkProp(PROP_TYPE_ENABLED, true);
                    if (retVal && checkJSParkable)
                        retVal = parentTable.checkProp(PROP_TYPE_VISIBLE, true);
                }
		
                if (retVal && type == CTRL_TYPE_HYPERTEXT)
                    retVal = getProp(PROP_TYPE_HYPERLINK) != null;
		
                if (retVal && checkJSParkable) {
                    int lineNum = getLine();

                    // The cached answer is reused while it is newer than the last JavaScript
                    // change; otherwise the GUI manager is asked again and the cache refreshed.
                    if (guiManager.getChangeJSTimestamp() < JSparkableTimestamp[lineNum])
                        retVal = JSparkable[lineNum];
                    else {
                        retVal = guiManager.isParkable(this);
                        JSparkableTimestamp[lineNum] = System.currentTimeMillis();
                        JSparkable[lineNum]          = retVal;
                    }
                }
            }
        }

        return retVal;
    }
	
    //return true if the control has a handler
    //and can get focus.
    protected boolean isParkable() {
        return isParkable(true);
    }
	
    //Return the control from table
    protected Control getControlFromTable() {
        return form.getControlFromTable(this);
    }
	
    protected void setKeyStrokeOn(boolean b) { keyStrokeOn= b; }
	
    //Set the type is text area
    protected void setTextArea() {
        isTextArea = true;
    }
	
    //Return true if the given control can be modified
    protected boolean isModifiableCtrlDB() {

        boolean vnrMod = true;

        if (field != null)
            vnrMod = field.getDbModifiable();

        if (vnrMod && isModifiable())
            return true;
        else
            return false;

    }

    /**
     * Collaborators are fetched once from the client manager and shared by all methods.
     */
    protected Control(final ClientManager clientManager) {
        this.clientManager = clientManager;
    	this.displayConvertor = this.clientManager.getDisplayConvertor();
    	this.guiManager = this.clientManager.getGUIManager();
    	this.xmlParser = this.clientManager.getXMLParser();
    	this.eventsManager = this.clientManager.getEventsManager();
    }
	
    //Create the vd and check if the vd needs updates
    protected ValidationDetails buildPicture(String dispVal, String inputVal) {

        if (type == CTRL_TYPE_TABLE || type == CTRL_TYPE_IFRAME ||type == CTRL_TYPE_OPAQUE)
            return null;

        if (picExpExists)
            vd = null;

        if (vd == null)
            vd = new ValidationDetails(dispVal, inputVal, range, pic, this, clientManager);
        else {
            vd.setValue(inputVal);
            vd.setOldValue(dispVal);
        }

        return vd;
    }

    //Create a copy of the vd with the given values
    protected ValidationDetails buildCopyPicture(String dispVal, String inputVal) {

        if (type == CTRL_TYPE_TABLE || type == CTRL_TYPE_IFRAME ||type == CTRL_TYPE_OPAQUE)
            return null;

        ValidationDetails copyVD = getCopyOfVD();

        copyVD.setValue(inputVal);
        copyVD.setOldValue(dispVal);

        return copyVD;
    }

    //Set the parent of the control which is the repeated conrol that this one is part of it
    protected void setParentMagicTable(Control parentTable) {
        this.parentTable = parentTable;
    }

    protected Control getParentTable() {
        return parentTable;
    }

    protected void setVerifyHandler(boolean hasVerifyHandler) {
        hasVerHandler = hasVerifyHandler;
    }

    //Makes the next display refresh resend the value
    protected void forceRefresh() {
        forceRefresh = true;
    }

    /**
     * Without a shared ValidationDetails object, the copy starts with the current display value as
     * both new and old value.
     */
    private ValidationDetails getCopyOfVD() {

        if (vd == null)
            return new ValidationDetails(value, value, range, pic, this, clientManager);
        else
            return new ValidationDetails(vd, clientManager);
    }

    protected boolean isDataCtrl() {
        return dataCtrl;
    }
	
    //fill the control's inner objects data from xml
    protected void fillData(Task t, int recIndex) {
        if (task == null) {
            initReferences(t);
        }
    	
        ditidx = recIndex;

        // Each pass consumes one tag; the loop ends when initInnerObjects reports that the control
        // is finished.
        while (initInnerObjects(xmlParser.getNextTag()))
            ;

        // The picture is built from whatever picStr and dataType hold once all tags are read;
        // images and hypertext without one default to alpha.
        if (picStr != null && dataType != 0) {
            pic = new PIC(picStr, dataType, clientManager);
        }
        else if (type == CTRL_TYPE_IMAGE) {

            if (dataType == 0)
                dataType  = DATA_TYPE_ALPHA;
        }
        else if (type == CTRL_TYPE_HYPERTEXT) {
            dataType = DATA_TYPE_ALPHA;
        }
        else if (type == CTRL_TYPE_TABLE || type == CTRL_TYPE_SUBFORM ||type == CTRL_TYPE_IFRAME ||type == CTRL_TYPE_OPAQUE) {
            // do nothing in these cases
        }
        else
            clientManager.writeErrorToLog("in Control.fillData(): missing datatype or picture string for control: " + _name);

        if (dataCtrl) {
            int size;

            if (repeatable)
                size = form.getTableSize();
            else
                size = 1;

            dcTableRefs = new int[size];

            for (int i = 0; i < size; i++) {
                dcTableRefs[i] = UNINITIALIZED_DCREF;
            }
        }

        if (repeatable) {
            int tSize        = form.getTableSize();
            prevValues       = new String[tSize];
            currCssStyle     = new String[tSize];
            htmlIds          = new String[tSize];
            JSparkable       = new boolean[tSize];
            JSparkableTimestamp = new long[tSize];
            
            for (int i = 0; i < tSize; i++) {
                JSparkableTimestamp[i] = -1;
            }
        }
        else {
            prevValues          = new String[1];
            currCssStyle        = new String[1];
            htmlIds             = new String[1];
            JSparkable          = new boolean[1];
            JSparkableTimestamp = new long[1];
            JSparkableTimestamp[0] = -1;
        }
    }

    protected boolean modifiedByUser() { return modifiedByUser; }
	
    protected Control getNextCtrl() {
        return nextCtrl;
    }
	
    protected void setNextCtrl(Control ctrl) {
        nextCtrl = ctrl;
    }

    protected char getDataType() {
        return dataType;
    }
	
}
