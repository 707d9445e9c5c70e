/*
 * Keeps a data view's fields in a vector whose index is each field's id. fillData reads tags from
 * the shared parser and creates a Field for each fldh tag, using the next index as its id. It
 * skips past the opening dvheader tag and stops at the closing tag, an unknown tag or the end of
 * input. invalidate and takeValsFromRec forward to every field, and setRMPos records the rm size
 * and index once.
 */
package browserClient;

import java.util.Vector;

public class FieldsTable implements ConstInterface {
    private Vector fields;
    /**
     * -1 means unset, and getRMSize then reports the full field count.
     */
    private int rmSize = -1;
    private int rmIdx = 0;
    private boolean serverRcmpDone = false;
    private ClientManager clientManager;
    private XMLparser xmlParser;

    protected void addField(Field field) {
	if (field != null) {
	    fields.addElement(field);
	}
    }

    protected int getRMIdx() {
	return rmIdx;
    }

    /**
     * Sets whether the server recompute was done.
     */
    protected void setServerRcmp(boolean value) {
	serverRcmpDone = value;
    }

    protected int getRMSize() {
	if (rmSize == -1) {
	    return fields.size();
	} else {
	    return rmSize;
	}
    }

    protected void invalidate(boolean recMod, boolean willRecomp) {
	for (int i = 0; i < fields.size(); i++) {
	    ((Field) fields.elementAt(i)).invalidate(recMod, willRecomp);
	}
    }

    protected FieldsTable(ClientManager clientManager) {
	this.clientManager = clientManager;
	xmlParser = this.clientManager.getXMLParser();
	fields = new Vector();
    }

    protected boolean serverRcmpDone() {
	return serverRcmpDone;
    }

    /**
     * Stores the values from the first call; once rmSize is non-negative, later calls are logged
     * and ignored.
     */
    protected void setRMPos(int size, int idx) {
	if (size < 0 && rmSize != -1) {
	    String errStr =
		    "in FieldsTable.setRMSize(): illegal record main size: "
			    + size;
	    clientManager.writeErrorToLog(errStr);
	    return;
	}
	if (rmSize >= 0) {
	    clientManager
		    .writeErrorToLog("in FieldsTable.setRMSize(): "
			    + "record main size already set !");
	    return;
	}
	rmSize = size;
	rmIdx = idx;
    }

    protected void takeValsFromRec() {
	for (int i = 0; i < fields.size(); ++i) {
	    ((Field) fields.elementAt(i)).takeValFromRec();
	}
    }

    protected Field getField(int id) {
	Field field = null;

	// Ids index the vector directly, and out-of-range ids give null.
	if (id >= 0 && id < fields.size()) {
	    field = (Field) fields.elementAt(id);
	}
	return field;
    }

    /**
     * Linear search in id order; the first field with an equal variable name wins, and none gives
     * null.
     */
    protected Field getField(String varName) {
	Field field = null;
	for (int i = 0; i < fields.size(); i++) {
	    field = (Field) fields.elementAt(i);
	    if (field.getVarName().equals(varName)) {
		return field;
	    }
	}
	return null;
    }

    /*
     * throws NullPointerException if id is wrong
     */
    protected char getType(int id) {
	return getField(id).getType();
    }

    protected void fillData(DataView currDataView) {
	while (initInnerObjects(xmlParser.getNextTag(), currDataView)) {
	}
    }

    protected int getSize() {
	return fields.size();
    }

    /**
     * Returns false to end the loop at the end of input, at the closing dvheader (after moving
     * past it) or at an unknown tag, which is also logged.
     */
    private boolean initInnerObjects(String tag, DataView currDataView) {
	if (tag == null) {
	    return false;
	}
	if (tag.equals("fldh")) {
	    Field field = new Field(currDataView, fields.size());
	    field.fillData();
	    fields.addElement(field);
	} else if (!tag.equals("dvheader")) {
	    if (tag.equals("/" +
		    "dvheader")) {
		xmlParser.setCurrIndex2EndOfTag();
	    } else {
		clientManager
			.writeErrorToLog("There is no such tag in FieldsTable. "
				+ "Insert else if to FieldsTable.initInnerObjects for "
				+ tag);
	    }
	    return false;
	} else {
	    // skip to the end of the data view header tag
	    int tagIndex = xmlParser.getXMLdata().indexOf(
		    ">", xmlParser.getCurrIndex());
	    xmlParser.setCurrIndex(tagIndex
		    + ">".length());
	}
	return true;
    }

    /**
     * An unknown id is logged and reported as size 0.
     */
    protected int getSizeOfField(int id) {
	Field field = getField(id);
	if (field != null) {
	    return field.getSize();
	} else {
	    String line = "FieldTable.GetSizeOfField() field id: " + id;
	    clientManager.writeErrorToLog(line);
	    return 0;
	}
    }
}
