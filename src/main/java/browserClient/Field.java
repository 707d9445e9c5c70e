/*
 * Holds one field of a data view: its definition, parsed from a fldh XML element, and a cached
 * copy of its value in the data view's current record. fillData passes the element's attribute
 * tokens to initElements, which sets type, size, null handling, default, init expression and
 * picture. getValue reads the value and refills the cache from the record whenever invalidate has
 * marked it stale. setValue pads or truncates to size, compares with the stored value, updates
 * record flags and may run the attached Recompute. compute evaluates the init expression and then
 * stores the result through setValue.
 */
package browserClient;

import java.util.Vector;

public class Field implements ConstInterface, PICInterface {
    protected static final boolean CLEAR_FLAGS = true;
    protected static final boolean LEAVE_FLAGS = false;

    private int id; // field id within the Data View
    private char type; // field type
    private boolean virtual; // true if virtual
    private boolean param = false; // true if returned to server as program
    // parameter
    private boolean virAsReal = false; // true if virtual to be updated to
    // database with non virtual
    private boolean lnkCreate = false; // true if value to be computed by
    // link_exp
    private String virtVal = null; // virtual only
    private String nullValue = null; // value for null fields
    private String nullDisplay = null; // display value for NullValue
    private boolean nullDefault = false; // true if NullDisplay must be showen by
    // default
    // true if field value can be set to NULL
    private boolean nullAllowed = false;
    // field initial value expression
    private Expression initExp = null;
    private YesNoExp linkExp = null; // link expression boolean value
    private String picture = null; // picture associated with this filed
    private int size = 0; // field size
    private String defaultValue = null; // default value
    private String tableName = null; // table name associated with this field
    private String varName = null; // variable name associated with this field
    private Recompute recomp = null; // field recompute associated with this
    // field
    private ControlTable ctrlTab = null; // associated controls
    private DataView dv = null; // current DataView
    private String value = null; // field String value
    private boolean isNull = false; // null/notnull field value indicator
    private String prevValue = null; // field previous verified value
    private boolean recomputed; // used in field recompute
    /**
     * Starts true so the first read loads from the current record; takeValFromRec and setValue
     * clear it, and invalidate sets it again.
     */
    private boolean invalidValue = true; // field value is invalid
    /**
     * True only while compute evaluates initExp; isInEvalProcess reports it.
     */
    private boolean inEvalProcess = false; // handle evaluation looping
    private boolean dbModifiable = true;
    private Task task = null;
    private Form form = null;
    /**
     * Holds size blanks for alpha fields only, built in initElements; setValue appends a prefix of
     * it to pad short values, and for other types it stays null.
     */
    private char spaces[] = null;
    private final ClientManager clientManager;
    private final XMLparser xmlParser;
    private final UtilStrByteMode utilStrByteMode;
    private final Environment environment;
    /**
     * Static, yet reassigned by every constructor; the static getMagicDefaultValue returns it for
     * dates, so before any Field is built the date default is null.
     */
    private static String default_date;

    protected int getId() {
	return id;
    }

    /**
     * Stores a value, raising the cursor-modified flag only for non-virtual fields; after a user
     * set it asks the form to refresh on expressions.
     */
    protected void setValueAndStartRcmp(
	    String newValue, boolean isNull, boolean userSet, boolean verify) {
	setValue(newValue, isNull, userSet, verify, !virtual);
	if (userSet && task != null && form != null) {
	    form.refreshOnExpressions();
	}
    }

    /**
     * info alternates tag and value, so the loop steps by two. Tag order matters: param checks
     * virtual, and defaultvalue uses type and size, so those tags are only seen if they come
     * earlier. After the loop, size is overwritten for logical, numeric, date, time and blob
     * types.
     */
    private void initElements(Vector<String> info) {
	String tag;
	String val;
	for (int i = 0; i < info.size(); i += 2) {
	    tag = info.elementAt(i);
	    val = info.elementAt(i + 1);
	    if (tag.equals("type")) {
		type = val.charAt(0);
		/*
		 * Memo is treated as alphanumeric
		 */
		if (type == DATA_TYPE_MEMO) {
		    type = DATA_TYPE_ALPHA;
		}
	    } else if (tag.equals("virtual")) {
		virtual = XMLparser.getInt(val) != 0;
	    } else if (tag.equals("param")) {
		param = XMLparser.getInt(val) != 0;
		// Throws an Error, not an exception, so a parameter on a non-virtual field aborts parsing.
		if (!virtual && param) {
		    throw new Error("in Field.initElements(): "
			    + "non virtual field is defined as a parameter");
		}
	    } else if (tag.equals("vir_as_real")) {
		virAsReal = XMLparser.getBoolean(val);
	    } else if (tag.equals("link_create")) {
		lnkCreate = XMLparser.getBoolean(val);
	    } else if (tag.equals("size")) {
		size = XMLparser.getInt(val);
		// A non-positive size is only logged, and parsing continues with that size.
		if (size <= 0) {
		    clientManager
			    .writeErrorToLog(
				    "in Field.initElements(): "
					    + "size must be greater than zero");
		}
	    } else if (tag.equals("nullvalue")) {
		nullValue = xmlParser.ChangeSpecial(val);
	    } else if (tag.equals("nulldisplay")) {
		nullDisplay = xmlParser.ChangeSpecial(val);
	    } else if (tag.equals("nulldefault")) {
		nullDefault = DisplayConvertor.toBoolean(val);
	    } else if (tag.equals("defaultvalue")) {
		defaultValue = xmlParser.ChangeSpecial(val);
		// Alpha defaults are padded with blanks to size; for any other type except blob an empty
		// default becomes null, so getDefaultValue falls back to the magic default.
		if (type == DATA_TYPE_ALPHA) {
		    defaultValue = xmlParser.padStr(defaultValue, size);
		} else {
		    if (defaultValue.length() == 0 && type != DATA_TYPE_BLOB) {
			defaultValue = null;
		    }
		}

	    } else if (tag.equals("link_exp")) {
		linkExp.setVal(task, val);
	    } else if (tag.equals("nullallowed")) {
		nullAllowed = DisplayConvertor.toBoolean(val);
	    } else if (tag.equals("db_modifiable")) {
		dbModifiable = DisplayConvertor.toBoolean(val);
	    } else if (tag.equals("table_name")) {
		tableName = xmlParser.ChangeSpecial(val);
	    } else if (tag.equals("var_name")) {
		varName = xmlParser.ChangeSpecial(val);
	    } else if (tag.equals("init")) {
		// The expression id is resolved through the owning task; without an init tag initExp stays
		// null, which hasInitExp reports.
		int expId = XMLparser.getInt(val);
		initExp = task.getExpById(expId);
	    } else if (tag.equals("name")) {

	    } else if (tag.equals("picture")) {
		picture = xmlParser.ChangeSpecial(val);
	    } else {
		// Unknown tags are logged and skipped instead of failing the parse.
		clientManager
			.writeErrorToLog("There is no such tag in Field class. "
				+ "Insert case to Field.initElements for " + tag);
	    }
	}

	/* initialize spaces for padding */
	switch (type) {
	case DATA_TYPE_ALPHA:
	    spaces = new char[size];
	    for (int i = 0; i < size; i++)
		spaces[i] = ' ';
	    break;
	case DATA_TYPE_LOGICAL:
	    size = 1;
	    break;
	case DATA_TYPE_NUMERIC:
	case DATA_TYPE_DATE:
	case DATA_TYPE_TIME:
	    // Numeric, date and time get twice the environment's significant-digit count, for example
	    // 10 digits gives size 20.
	    size = environment.getSignificantNumSize() * 2;
	    break;
	case DATA_TYPE_BLOB:
	    // Blob size is effectively unlimited, and setValue also excludes blobs from truncation.
	    size = Integer.MAX_VALUE;
	}
	// A null-allowed field shown as null by default gets an empty display string when none was
	// parsed, so hasNullDisplayValue becomes true.
	if (nullAllowed && nullDefault && nullDisplay == null) {
	    nullDisplay = "";
	}
    }

    /**
     * Creates the control table lazily and adds each control once; the methods that walk the
     * controls skip that work while the table is null.
     */
    protected void setControl(Control control) {
	if (ctrlTab == null) {
	    ctrlTab = new ControlTable(clientManager);
	}
	if (!ctrlTab.contains(control)) {
	    ctrlTab.addControl(control);
	}

    }

    protected Task getTask() {
	return task;
    }

    /**
     * Marks the cache stale so the next getValue rereads the record; a virtual field without
     * virAsReal or an init expression keeps its cache unless recMod is set. With willRecomp, the
     * field's updated and modified flags are cleared on the current record.
     */
    protected void invalidate(boolean recMod, boolean willRecomp) {
	Record currRec = dv.getCurrRec();
	if (!virtual || virAsReal || initExp != null || recMod) {
	    invalidValue = true;
	}
	if (willRecomp && currRec != null) {
	    currRec.clearFlag(id, Record.FLAG_UPDATED);
	    currRec.clearFlag(id, Record.FLAG_MODIFIED);
	}
    }

    /**
     * Requires a current record; both the field flag and the record's updated state are set.
     */
    protected void setUpdated() {
	Record currRec = dv.getCurrRec();
	currRec.setFlag(id, Record.FLAG_UPDATED);
	currRec.setUpdated();
    }

    protected boolean hasInitExp() {
	if (initExp == null)
	    return false;
	else
	    return true;
    }

    protected String getTableName() {
	if (tableName == null)
	    return "";
	else
	    return tableName;
    }

    protected String getVarName() {
	if (varName == null)
	    return "";
	else
	    return varName;
    }

    protected String getNullDisplay() {
	return nullDisplay;
    }

    protected String getNullValue() {
	return nullValue;
    }

    protected void setRecompute(Recompute recomp) {
	this.recomp = recomp;
    }

    protected void setModified() {
	dv.getCurrRec().setFlag(id, Record.FLAG_MODIFIED);
    }

    protected boolean hasNullDisplayValue() {
	if (nullDisplay == null)
	    return false;
	else
	    return true;
    }

    protected boolean getDbModifiable() {
	return dbModifiable;
    }

    protected char getType() {
	return type;
    }

    protected int getSize() {
	return size;
    }

    /**
     * Virtual fields become Virtual.var and others table.var, with missing names as empty strings,
     * so a field without a table gives .var.
     */
    protected String getName() {
	if (virtual)
	    return new StringBuffer().append("Virtual.").append(getVarName())
		    .toString();
	else
	    return new StringBuffer().append(getTableName()).append(".")
		    .append(getVarName()).toString();
    }

    /**
     * Returns the first attached control whose task is this field's task, or null; controls of
     * other tasks may share the table.
     */
    protected Control getCtrl() {
	if (ctrlTab != null) {
	    Control ctrl;
	    for (int i = 0; i < ctrlTab.getSize(); i++) {
		ctrl = ctrlTab.getCtrl(i);
		if (ctrl.getTask() == task) {
		    return ctrl;
		}
	    }
	}
	return null;
    }

    /*
     * Returns the field value, taking it from the current record when the
     * cached value is invalid
     */
    protected String getValue(boolean arithmetic) {
	// While the task evaluates old values, the original record is read and the cache is not
	// touched.
	if (task.getEvalOldValues()) {
	    /* return old value of the current row */
	    return getOriginalValue();
	}
	if (invalidValue) {
	    takeValFromRec();
	}
	// A null value is turned into a string and cached in value. Null-allowed fields yield
	// nullValue, which is set to the magic default if it was missing; under nullify arithmetic an
	// arithmetic read yields Java null. Fields that disallow null yield the magic default.
	if (isNull) {
	    if (nullAllowed) {
		if (arithmetic && task.getNullArithmetic() == NULL_ARITH_NULLIFY) {
		    value = null;
		} else {
		    if (nullValue == null) {
			nullValue = getMagicDefaultValue();
		    }
		    value = nullValue;
		}
	    } else {
		value = getMagicDefaultValue();
	    }
	}
	return value;
    }

    /*
     * Returns original field value in data view
     */
    private String getOriginalValue() {
	// A null in the original record maps to the type's magic default instead of Java null.
	Record originalRec = dv.getOriginalRec();
	if (originalRec.isNull(id))
	    return getMagicDefaultValue();
	else
	    return originalRec.getFieldValue(id);
    }

    protected String getDispValue() {
	// Uses the cached null flag; a null field shows nullDisplay if defined, else the magic
	// default, never nullValue.
	if (isNull()) {
	    if (nullDisplay != null)
		return nullDisplay;
	    else
		return getMagicDefaultValue();
	} else
	    return getValue(false);
    }

    protected String getNewRecValue(boolean local) {
	// virtual field without init expression keeps its current value
	if (virtual && initExp == null) {
	    return value;
	}
	if (!local) {
	    return getDefaultValue();
	}
	return null;
    }

    /**
     * Precedence is nullValue when nullDefault is set and nullValue exists, then the parsed
     * default, then the magic default, so an alpha field with none of these yields an empty
     * string.
     */
    protected String getDefaultValue() {
	String defValue = null;
	if (nullDefault && nullValue != null) {
	    defValue = nullValue;
	} else if (defaultValue != null) {
	    defValue = defaultValue;
	} else {
	    defValue = getMagicDefaultValue();
	}
	return defValue;
    }

    /**
     * Gets its services through the data view's task, so dv must already have one. linkExp starts
     * false until a link_exp tag sets it.
     */
    protected Field(DataView dv, int id) {
	this.dv = dv;
	this.id = id;
	this.task = this.dv.getTask();
	clientManager = task.getClientManager();
	xmlParser = clientManager.getXMLParser();
	environment = clientManager.getEnvironment();
	default_date = clientManager.getDisplayConvertor().
		disp2mg("693961", null, new PIC("6", ExpressionInterface.STORAGE_ATTR_NUMERIC, clientManager));
	utilStrByteMode = clientManager.getUtilStrByteMode();
	linkExp = new YesNoExp(false);
    }

    protected String getMagicDefaultValue() {
	return getMagicDefaultValue(type);
    }

    /**
     * Alpha and blob give an empty string, logical gives "0", numeric and time share one constant,
     * and date gives the shared default_date; any other type code gives null.
     */
    protected static String getMagicDefaultValue(char type) {
	String mdValue = null;
	switch (type) {
	case DATA_TYPE_ALPHA:
	case DATA_TYPE_BLOB:
	    mdValue = "";
	    break;
	case DATA_TYPE_LOGICAL:
	    mdValue = "0";
	    break;
	case DATA_TYPE_NUMERIC:
	case DATA_TYPE_TIME:
	    mdValue = "FF00000000000000000000000000000000000000";
	    break;
	case DATA_TYPE_DATE:
	    mdValue = default_date;
	    break;
	}
	return mdValue;
    }

    /**
     * Sets value of the record field.
     *
     * @param newValue
     *            The string value to set
     * @param isNull
     *            Indicates whether value is null
     * @param userSet
     *            Indicates whether call was done from user expression or
     *            internal system recompute
     * @param verify
     *            Indicates whether need to start computation and verification
     *            on data change
     * @param setModified
     *            Indicates whether the field is flagged as updated
     *
     */
    private void setValue(String newValue, boolean isNull, boolean userSet,
	    boolean verify, boolean setModified) {
	boolean vEquals;
	boolean starRmpr = false;
	int len;
	if (form == null) {
	    form = task.getForm();
	}
	Record currRec = dv.getCurrRec();
	// A write without a current record throws an Error.
	if (currRec == null) {
	    throw new Error("in Field.setValue() no current record");
	}
	// Non-virtual writes are silently dropped in query mode unless the environment allows updates
	// there, and while the record is both in compute and in forced update, the state set around
	// the link recompute below.
	if (!isVirtual()) {
	    // do not allow updates on non virtual Fields in query mode
	    // unless the environment allows it
	    if (task.getMode() == TASK_MODE_QUERY && !environment.allowUpdateInQueryMode()
		    || currRec.inForceUpdate() && currRec.inCompute()) {
		return;
	    }
	}
	// In DBCS locales lengths are counted in bytes: a non-blob value longer than size bytes is cut
	// to size bytes, and a short alpha value is padded with blanks.
	if (utilStrByteMode.isLocaleDefLangDBCS()) {
	    len = size - utilStrByteMode.lenB(newValue);
	    if (type != DATA_TYPE_BLOB && len < 0) {
		value = utilStrByteMode.leftB(newValue, size);
	    } else if (type == DATA_TYPE_ALPHA && len > 0) {
		value = new StringBuffer().append(newValue)
			.append(new String(spaces, 0, len)).toString();
	    } else {
		value = newValue;
	    }
	} else {
	    // Elsewhere lengths are in characters. With alpha size 5, "ab" becomes "ab   " and
	    // "abcdefg" becomes "abcde"; a null newValue gives len 0 and is stored as null.
	    len = newValue != null ? size - newValue.length() : 0;
	    if (newValue != null && type != DATA_TYPE_BLOB && len < 0) {
		value = newValue.substring(0, size);
	    } else if (type == DATA_TYPE_ALPHA && len > 0) {
		value = new StringBuffer().append(newValue)
			.append(new String(spaces, 0, len)).toString();
	    } else {
		value = newValue;
	    }
	}
	// The new value and null flag are compared with the record's. A NumberFormatException or
	// StringIndexOutOfBoundsException replaces the value with the magic default and counts as a
	// change.
	String oldVal = currRec.getFieldValue(id);
	try {
	    vEquals = ExpressionEvaluator.mgValsEqual(value, isNull, type,
		    oldVal, currRec.isNull(id), type, clientManager);
	} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
	    value = getMagicDefaultValue();
	    vEquals = false;
	}
	// The first write after invalidation clears the compute flags, so earlier updated or modified
	// marks do not carry over.
	if (invalidValue) {
	    invalidValue = false;
	    /* reset the compute flags */
	    currRec.clearFlag(id, Record.FLAG_UPDATED);
	    currRec.clearFlag(id, Record.FLAG_MODIFIED);
	}
	// A link recompute needs a link_create field during record compute, not set by the user,
	// outside form restore and while execution continues.
	starRmpr = lnkCreate && currRec.inCompute() && !userSet
		&& (form == null || !form.inRestore())
		&& !clientManager.getEventsManager().stopExecution();
	// The recompute starts only if the field is virtual or a link candidate, the record is not new
	// and the value changed.
	if ((virtual || starRmpr) && !currRec.isNewRec() && !vEquals) {
	    starRmpr = true;
	} else {
	    starRmpr = false;
	}
	// A changed virtual field with an init expression forces every attached control to refresh
	// unless the form is already refreshed.
	if (virtual && hasInitExp() && !vEquals && ctrlTab != null
		&& !form.formRefreshed()) {
	    // need to refresh after execution of the init
	    // expression
	    Control ctrl;
	    for (int i = 0; i < ctrlTab.getSize(); i++) {
		ctrl = ctrlTab.getCtrl(i);
		ctrl.forceRefresh();
	    }
	}
	// Only user sets, link recomputes and new records write through to the record and its null
	// flag; otherwise only the cached value changes.
	if (userSet || starRmpr || currRec.isNewRec()) {
	    // Client Field has changed his value
	    if (isNull) {
		currRec.setFlag(id, Record.FLAG_NULL);
	    } else {
		currRec.clearFlag(id, Record.FLAG_NULL);
	    }
	    this.isNull = isNull;
	    if (setModified) {
		currRec.setFlag(id, Record.FLAG_CRSR_MODIFIED);
	    }
	    currRec.setFieldValue(id, value, verify);
	    // Recompute runs for user sets and link recomputes, but not for new-record writes. The
	    // forced-update state set for a link recompute is reset in finally, even if the recompute
	    // throws.
	    if (recomp != null && (userSet || starRmpr)) {
		/* need to start internal recompute */
		try {
		    if (starRmpr) {
			currRec.setInForceUpdate(true);
		    }
		    recomp.execute(currRec);
		} finally {
		    if (starRmpr) {
			currRec.setInForceUpdate(false);
		    }
		}
	    }
	}
	// A user set also raises the record's modified flag for this field.
	if (userSet) {
	    // user set the field
	    setModified();
	}
    }

    protected void setRecomputed() {
	recomputed = true;
    }

    /**
     * Falls back to the parsed default, then to an empty string, when no verified value was
     * captured.
     */
    protected String getPrevValue() {
	if (prevValue != null) {
	    return prevValue;
	} else if (defaultValue != null) {
	    return defaultValue;
	}
	return "";
    }

    protected boolean isUpdated() {
	return dv.getCurrRec().isFldUpdated(id);
    }

    protected boolean nullAllowed() {
	return nullAllowed;
    }

    protected boolean isServerRcmp() {
	if (recomp != null) {
	    if (recomp.isServerRcmp()) {
		return true;
	    }
	}
	return false;
    }

    protected String getPicture() {
	return picture;
    }

    protected void removeControl(Control ctrl) {
	ctrlTab.removeControl(ctrl);
    }

    protected boolean isOriginalValueNull() {
	return dv.getOriginalRec().isNull(id);
    }

    protected boolean isNull() {
	return isNull;
    }

    /**
     * Works on the parser's shared buffer and index. It finds the end of the current self-closing
     * element and steps past the fldh name. It then splits the attributes on double quotes into
     * tag and value pairs for initElements and moves the index past the closing marker. If no end
     * is found, only an error is logged.
     */
    protected void fillData() {
	int idx = xmlParser.getXMLdata().indexOf(
		"/>",
		xmlParser.getCurrIndex());
	if (idx != -1 && idx < xmlParser.getXMLdata().length()) {
	    String src = xmlParser.getXMLsubstring(idx);
	    int begin_field = src.indexOf("fldh")
		    + "fldh".length();
	    xmlParser.add2CurrIndex(begin_field);
	    initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(idx),
		    "\""));
	    xmlParser.setCurrIndex(idx
		    + "/>".length());
	} else {
	    String errStr = "in Command.FillData() out of string bounds";
	    clientManager.writeErrorToLog(errStr);
	}
    }

    /**
     * Writes the display value into every attached control whose form is not refreshing its
     * display, resetting each control's previous value first.
     */
    protected void updateDisplay() {
	if (ctrlTab != null) {
	    for (int i = 0; i < ctrlTab.getSize(); i++) {
		Control ctrl = ctrlTab.getCtrl(i);
		if (!ctrl.getForm().inRefreshDisplay()) {
		    ctrl.resetPrevVal();
		    ctrl.setValue(getDispValue());
		}
	    }
	}
    }

    /**
     * Loads the value and null flag from the current record; prevValue is captured only on the
     * first load after invalidation, so it keeps the last verified value.
     */
    protected void takeValFromRec() {
	Record currRec = dv.getCurrRec();
	value = currRec.getFieldValue(id);
	isNull = currRec.isNull(id);
	if (invalidValue) {
	    prevValue = value;
	    invalidValue = false;
	}
    }

    /**
     * Starts from the current value and null flag. The init expression replaces them only when
     * virAsReal is off, a form exists and is not restoring, and the field is virtual, forced, a
     * link candidate or part of an uncomputed new record. Computing must also be allowed: a
     * client-computed data view, a record not in compute, a link candidate or late compute.
     */
    protected void compute(boolean force) {
	String newVal = getValue(false);
	boolean newNull = isNull;
	Record currRec = dv.getCurrRec();
	boolean starRmpr = false;
	starRmpr = lnkCreate && currRec.inCompute() && !force;
	if (form == null) {
	    form = task.getForm();
	}
	/*
	 * no link recompute while the form is restored or execution is stopped
	 */
	if (form != null && form.inRestore()
		|| clientManager.getEventsManager().stopExecution()) {
	    starRmpr = false;
	}
	if (!virAsReal && form != null && !form.inRestore()) {
	    if ((virtual || force || starRmpr || currRec.isNewRec()
		    && !currRec.isComputed()) &&
		(dv.computeByClient() || !currRec.inCompute()
			|| starRmpr || currRec.lateCompute())) {
		if (initExp != null) {
		    try {
			inEvalProcess = true;
			// inEvalProcess is reset in finally so a failing expression does not leave it set.
			newVal = initExp.evaluate(type, size);
		    } finally {
			inEvalProcess = false;
		    }
		    // A null result keeps the current value; the null flag survives only if the field
		    // allows null.
		    newNull = newVal == null;
		    if (newNull) {
			newVal = getValue(false);
			if (!nullAllowed) {
			    // accept the value as not null
			    newNull = false;
			}
		    }
		} else if (starRmpr) {
		    // Without an init expression, a link candidate takes the default value.
		    newVal = getDefaultValue();
		}
	    }
	}
	// After invalidation the computed value becomes prevValue; the store happens only through
	// setValue, as a user set when force is true.
	if (invalidValue) {
	    prevValue = newVal;
	}
	/*
	 * Underlying Record will be updated if field value or null indicator
	 * value has been changed
	 */
	setValue(newVal, newNull, force, false, force && !virtual);
    }

    protected boolean isLinkInvalid() {
	Record currRec = dv.getCurrRec();
	// True only when the link expression holds and the record marks this field's link as invalid.
	if (linkExp.getVal() && currRec.isLinkInvalid(id)) {
	    return true;
	}
	return false;
    }

    protected boolean isVirtual() {
	return virtual;
    }

    protected boolean isModified() {
	return dv.getCurrRec().isFldModified(id);
    }

    protected boolean isParam() {
	return param;
    }

    protected boolean virAsReal() {
	return virAsReal;
    }

    protected boolean isInEvalProcess() {
	return inEvalProcess;
    }

    protected boolean isNullDefault() {
	return nullDefault;
    }
}
