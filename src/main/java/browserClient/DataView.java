/*
 * Keeps one task's client-side data: the field definitions, a cached window of records received
 * from the server, and the records changed locally that still have to be sent. Incoming XML is
 * read through fillHeaderData for the dvheader tag and fillData for dataview tags, which carry
 * dc_vals and records; together they set the window edge flags, the current record and any pending
 * recovery action. buildXML writes the changes back and empties the modified table.
 * setCurrRecByIdx fetches more chunks when an index falls outside the cached window, then
 * recomputes the current record either locally or through a server event. The current record is
 * tracked by id, index and reference together, with Integer.MIN_VALUE meaning none.
 */
package browserClient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class consists of a field table a records table and a  modified records table
 *
 * DataView
 */

public class DataView implements ConstInterface,InternalInterface,PropInterface  {

    /**
     * Chunk ids given to fetchChunkFromServer, each mapped to its own server event; 'T' and 'B'
     * are also used as RecordOutOfDataViewException codes for running past the top or bottom of
     * the view.
     */
    private final static char
        CHUNK_DV_TOP    = 'T',
        CHUNK_DV_BOTTOM = 'B',
        CHUNK_CACHE_PREV= 'P',
        CHUNK_CACHE_NEXT= 'N';

    /**
     * Values of the trans_stat attribute handled in getAttributes; TRANS_STAT_NONE is char 0 and,
     * like any unrecognised value, leaves the task's transaction state as it was.
     */
    private final static char
        TRANS_STAT_NONE=0,
        TRANS_STAT_OPENED = 'O',
        TRANS_STAT_CLOSED = 'C';

    /**
     * Only COMPUTE_NEWREC_ON_CLIENT makes computeByClient return true; every other value,
     * including char 0 before any header has been read, makes compute use the server unless the
     * record is already computed or the call forces client compute.
     */
    private final static char
        COMPUTE_NEWREC_ON_SERVER = 'S', /*the new records are computed server-side*/
        COMPUTE_NEWREC_ON_CLIENT = 'C', /*the new records are computed client-side*/
        COMPUTE_NEWREC_ON_UNKNOWN= 'U', /*we do not know if the new records are computed server or client side*/
        COMPUTE_FLUSH_UPDATES    = 'H'; // converted to 'S' with flushUpdates set when received


    /**
     * Values of the recovery attribute; getAttributes resets recovery to RECOVERY_NONE at the
     * start of every dataview tag, so a recovery applies only to the dataview that carried it.
     */
    private final static char
        RECOVERY_NONE = 0,
        RECOVERY_ROLLBACK = 'R',
        RECOVERY_RETRY = 'T';

    // Recovery action types
    private final static char
        RECOVERY_ACT_BEGIN_TABLE         = 'T',
        RECOVERY_ACT_CANCEL              = 'C',
        RECOVERY_ACT_MOVE_DIRECTION_BEGIN= 'B',
        RECOVERY_ACT_BEGIN_SCREEN 		   = 'S', // screen-io
        RECOVERY_ACT_NONE                = 'N';

    /**
     * States of unknownRcmp; execUnknownRcmps scans the field range while the state is NOT_INITED
     * and switches to FOUND on the first match, after which the scan is never repeated.
     */
    private final static char
        UNKNOWN_RCMPS_FOUND              = 'Y',
        UNKNOWN_RCMPS_NOT_FOUND          = 'N',
        UNKNOWN_RCMPS_NOT_INITED         = 'M';

    /**
     * Closing tag text, used to move the parser straight past a whole dataview element when
     * skipParsing is set.
     */
    private final static String
        END_DV_TAG   = new StringBuffer().append("</").append("dataview").append(">").toString();


    /**
     * Size of the field range, read with rmIdx from the rmpos header attribute written as
     * "size,index" and passed to the fields table; compute and execUnknownRcmps walk fields rmIdx
     * to rmIdx+rmSize-1.
     */
    private int rmSize;
    /**
     * Start index of that range; for example rmpos="5,2" gives rmSize 5 and rmIdx 2, so fields 2
     * through 6 are visited.
     */
    private int rmIdx;

    /*
    * Decides whether new records are computed on the server or on the client
    */
    private char computeBy;
    /*
    * True if the updates should be flushed before compute
    */
    private boolean flushUpdates;

    /**
     * Id of the current record, Integer.MIN_VALUE when there is none; buildXML sends only the
     * short dataview element while it holds that value.
     */
    private int currRecId;
    /**
     * Index of the current record in recordsTab, or Integer.MIN_VALUE when unknown;
     * initInnerObjects shifts it when records are inserted at the beginning so it keeps pointing
     * at the same record.
     */
    private int currRecIdx;
    /**
     * Set from the top_rec_id attribute.
     */
    private int topRecId;
    /**
     * Kept in step with currRecId and currRecIdx by setCurrRecByIdx; when it is null while
     * currRecId still holds an id, getCurrRec looks the record up again.
     */
    private Record currRec;
    /**
     * Copy of the current record taken before its first change; cancelEdit restores from it and
     * getOriginalRec returns it only while its id matches the current record.
     */
    private Record original;
    /**
     * Reference to the current record at the last setPrevCurrRec call, compared against the
     * current record in currEqualsPrev.
     */
    private Record prevCurrRec;
    /**
     * Stores all constant data for the data view.
     */
    private FieldsTable fieldsTab;
    /**
     * All the recods for data view
     */
    private RecordsTable recordsTab;
    /**
     * The updated records for data view
     */
    private RecordsTable modifiedRecordsTab;
    /**
     * True if the first record is included in this data view
     */
    private boolean includesFirst;
    /**
     * True if the last record is included in this data view
     */
    private boolean includesLast;
    /**
     * Used for updating the data view.
     */
    private char insertAt = ' ';
    /**
     * Last created record id
     */
    private int lastCreatedRecId = 0;
    /**
    * A reference to object task
    */
    private Task task = null;
    /**
    * A reference to client manager
    */
    private final ClientManager clientManager;
    /**
    * A reference to event mapper
    */
    private final EventsManager eventsManager;
    /**
    * A reference to xml parser
    */
    private final XMLparser xmlParser;
    /**
     * Contains the default vals.
     */
    private Hashtable dcVals = new Hashtable();

    /**
     * Recovery state
     */
    private char recovery = RECOVERY_NONE;

    /**
     * Server action to perform on recovery recovery/definition
     */
    private char pendingRecovery = RECOVERY_ACT_NONE;
    /**
     * Read from has_main_tbl; when false, cancelEdit never removes a new record and restores it
     * from original instead.
     */
    private boolean hasMainTable = true;

    /**
     * Defaults to 30 and is replaced by the chunk_size header attribute; in this class it is only
     * returned by getChunkSize.
     */
    private int chunk_size = 30;
    /**
     * True until the first dataview tag has been parsed.
     */
    private boolean firstDv = true;
    /**
     * Session count of the last invalidating dataview. See peekInvalidate method.
     */
    private long lastSessionCount = Long.MIN_VALUE;
    /**
     * We skip parsing if invalidate="1" and session count is below the last session count.
     */
    private boolean skipParsing = false;
    // remember if unknown recompute fields were already searched for
    private char unknownRcmp = UNKNOWN_RCMPS_NOT_INITED;
    /**
     * One-shot flag: the next buildXML with a current record id sends trans_cleared="1" and resets
     * it.
     */
    private boolean transCleared = false;
    /**
     * Index of the top row; oldTopRecIdx holds the value from before the last setTopRecIdx so
     * restoreTopRecIdx can undo one change, and both shift with currRecIdx on inserts at the
     * beginning.
     */
    private int topRecIdx = Integer.MIN_VALUE;
    private int oldTopRecIdx = Integer.MIN_VALUE;

    /**
     * Set the current record using the record index (move)
     * @param currRecIdx record index (Integer.MIN_VALUE = first, Integer.MAX_VALUE = last)
     * @param checkSuffix true if Suffix trigger has to be executed before changing record
     * @exception RecordOutOfDataViewException on out of data view condition
     */
    protected void setCurrRecByIdx(int currRecIdx,boolean checkSuffix, boolean firstSet, boolean recompute) throws RecordOutOfDataViewException{
        // Integer.MIN_VALUE and Integer.MAX_VALUE select the first and last record; an index below
        // 0 or past the last cached index fetches the neighbouring chunk and calls this method
        // again with checkSuffix false, so the suffix event runs at most once per move. For
        // example, with 30 cached records and includesLast false, index 31 fetches
        // CHUNK_CACHE_NEXT and retries 31 against the larger table.
        Record rec;
        int newRecIdx;
        boolean edge=false;
        // Last valid index, which is -1 for an empty table.
        int size = recordsTab.getSize() - 1;
        if (currRecIdx==Integer.MIN_VALUE) {
            // The first record is not cached yet, so the top chunk is fetched and the same
            // sentinel is retried.
            if (!includesFirst) {
                fetchChunkFromServer(CHUNK_DV_TOP,checkSuffix);
                setCurrRecByIdx(currRecIdx, false, firstSet, recompute);
                return;
            } else if (this.currRecIdx<0 && this.currRecIdx != Integer.MIN_VALUE)
                throw new RecordOutOfDataViewException(CHUNK_DV_TOP);
            // edge forces the move to run even when the resolved index equals the current one.
            currRecIdx=0;
            edge=true;
        } else if (currRecIdx==Integer.MAX_VALUE) {
            if (!includesLast) {
                fetchChunkFromServer(CHUNK_DV_BOTTOM,checkSuffix);
                // If the bottom chunk still does not include the last record, throwing here avoids
                // fetching again forever.
                if (!includesLast) {
                    throw new RecordOutOfDataViewException(CHUNK_DV_BOTTOM);
                } else {
                    setCurrRecByIdx(currRecIdx, false, firstSet, recompute); // go to last
                    return;
                }
            } else if (this.currRecIdx>size)
                throw new RecordOutOfDataViewException(CHUNK_DV_BOTTOM);
            currRecIdx=size;
            edge=true;
        } else if (currRecIdx<0) {
            if (includesFirst)
                throw new RecordOutOfDataViewException(CHUNK_DV_TOP);
            // The first cached record is remembered before the previous chunk is fetched; its
            // index afterwards shows how many records were put in front, so the relative index can
            // be translated. For example, a request for -2 after 30 records are prepended finds
            // that record at 30 and retries with 28. With an empty table rec is null and the table
            // size is used instead.
            rec = recordsTab.getRecByIdx(0);
            fetchChunkFromServer(CHUNK_CACHE_PREV,checkSuffix);
            newRecIdx = (rec!=null ? recordsTab.getRecIdx(rec.getId()) : recordsTab.getSize());
            setCurrRecByIdx(newRecIdx + currRecIdx, false, firstSet, recompute);
            return;
        } else if (currRecIdx>size) {
            if (includesLast)
                throw new RecordOutOfDataViewException(CHUNK_DV_BOTTOM);
            // The next chunk is added after the cached records, so the requested index is retried
            // unchanged.
            fetchChunkFromServer(CHUNK_CACHE_NEXT,checkSuffix);
            setCurrRecByIdx(currRecIdx, false, firstSet, recompute);
            return;
        }
        // Work is done only when the index really changes, when an edge sentinel was used, or when
        // a first set asks for recompute; otherwise the call does nothing.
        if (edge || currRecIdx!=this.currRecIdx || firstSet && recompute) {
            // Suffix handling applies only to a real move away from an existing current record,
            // never to the first set.
            if (!firstSet && checkSuffix && currRec != null) {

                // Size is taken again before the suffix event so that a record removed by that
                // event can be detected below.
                size = recordsTab.getSize();
                Record newCurrRec = recordsTab.getRecByIdx(currRecIdx);
                // stop if the operation is not allowed for the new current record
                if (newCurrRec.isNewRec()) {
                    // Moving onto a new record outside mode 'C' needs property 202, and moving
                    // onto an existing record in mode 'C' needs property 201; when the check
                    // fails, execution is stopped and the code below throws with code 'S' without
                    // running the suffix event.
                    if (task.getMode()!=TASK_MODE_CREATE && !task.checkProp(PROP_TYPE_ALLOW_CREATE, true))
                        eventsManager.setStopExecution(true);
                } else if (task.getMode()==TASK_MODE_CREATE && !task.checkProp(PROP_TYPE_ALLOW_MODIFY, true)) {
                    eventsManager.setStopExecution(true);
                }

                // Internal event 1004 runs only when execution is not stopped, and the flag is
                // read again afterwards because the handler itself may stop execution.
                if (!eventsManager.stopExecution())
                    eventsManager.handleInternalEvent(task, MG_ACT_REC_SUFFIX);
                if (eventsManager.stopExecution())
                    throw new RecordOutOfDataViewException(RecordOutOfDataViewException.REC_SUFFIX_FAILED);
                // we may have restored our current trigger level.
                if (newCurrRec != currRec && task.getAfterRetry())
                    task.setLevel(TASK_LEVEL_TASK);
                // If the suffix event removed one record and the move was forward, the target
                // moved down one place; for example, going from 3 to 4 after record 3 was deleted
                // makes the target 3.
                if (size-1 == recordsTab.getSize() && this.currRecIdx < currRecIdx) {
                    currRecIdx--;
                }
                // After that adjustment the target can equal the current index; then the move ends
                // without recompute, only setting property 197 to 'M' in mode 'C'.
                if (currRecIdx==this.currRecIdx) {
                    if ((task.getMode()==TASK_MODE_CREATE) && !currRec.isNewRec() && !task.getForm().inRefreshDisplay()) {
                        task.setProp(PROP_TYPE_TASK_MODE,TASK_MODE_MODIFY);
                    }
                    return;
                }
            }
            // currRec, currRecId and currRecIdx are changed together here so all three name the
            // same record.
            currRec  = recordsTab.getRecByIdx(currRecIdx);
            if (currRec==null)
            throw new Error("in DataView.setCurrRecByIdx() current record not found!");

            currRecId = currRec.getId();
            this.currRecIdx = currRecIdx;
            // In mode 'C', landing on an existing record outside a display refresh sets property
            // 197 to 'M'.
            if ((task.getMode()==TASK_MODE_CREATE) && !currRec.isNewRec() && !task.getForm().inRefreshDisplay()) {
                task.setProp(PROP_TYPE_TASK_MODE,TASK_MODE_MODIFY);
            }
            // Recompute runs only after the new current record is fully set, because
            // currRecCompute works on currRec.
            if (recompute) {
                currRecCompute(false);
            }
        }
    }

    /**
     * Gets the index of the current record based on his record id
     *@return current rec idx
     */
    protected int getCurrRecIdx(){
        // When the index is unknown but an id is stored, setCurrRec looks the id up and moves to
        // it; a miss is only logged, and Integer.MIN_VALUE is returned.
        if (currRecIdx==Integer.MIN_VALUE && !setCurrRec(currRecId,true))
            clientManager.writeErrorToLog(new StringBuffer().append("in DataView.getCurrRecIdx(): record not found ").append(currRecId).toString());
        return currRecIdx;
    }

    protected void setTopRecIdx(int topRecIdx) {
        // The old value is kept for restoreTopRecIdx before it is overwritten.
        oldTopRecIdx=getTopRecIdx();
        this.topRecIdx = topRecIdx;
    }

    protected int getTopRecIdx() {
        return topRecIdx;
    }

    protected int getChunkSize(){
        return chunk_size;
    }

    /**
     * Removes the current record
     */
    protected void removeCurrRec(){
        int nextCurrRecIdx;
        // An inserted record is simply dropped from the modified table unless the task's
        // transaction failed; any other record keeps its entry in that table and gets its mode
        // cleared and set to 'd'.
        if (currRec.getMode()==OP_INSERT && !task.transactionFailed()) {
            modifiedRecordsTab.removeRecord(currRec);
        } else {
            currRec.clearMode();
            currRec.setMode(OP_DELETE);
        }
        currRec.removeRecFromDc();
        // Removing a record shifts later ones down, so the record before it becomes current, or
        // index 0 is kept to take the new first record; the move is forced as a first set, since
        // the index may not change.
        recordsTab.removeRecord(currRecIdx);
        if (currRecIdx>0) nextCurrRecIdx = currRecIdx-1;
        else nextCurrRecIdx=currRecIdx;
        try {
            setCurrRecByIdx(nextCurrRecIdx, false, true, true);
        } catch (RecordOutOfDataViewException ex) {
            // If that move fails, one further step back is tried; if that also fails, the current
            // record is cleared and both edge flags are set as for a fully cached view.
            try {
                setCurrRecByIdx(nextCurrRecIdx-1, false, false, true);
            } catch (RecordOutOfDataViewException e) {
                currRecId  = Integer.MIN_VALUE;
                currRecIdx  = Integer.MIN_VALUE;
                currRec   = null;
                setTopRecIdx(Integer.MIN_VALUE);
                includesFirst = true;
                includesLast = true;
            }
        }
    }

    /**
     * Gets the null flag and value of the field in the previous record
     * @param ctrl
     * @return
     */
    protected String[] getDitto(Field ctrl) {
        // Moves to the previous record with recompute, reads the field's null flag as "1" or "0"
        // and its value, then moves forward one; the second call uses the updated currRecIdx, so
        // it returns to the starting record. Returns null on the first record or when a move
        // fails.
        String[] ditto = new String[2];
        if (currRecIdx<=0) return null;
        try {
            setCurrRecByIdx(currRecIdx-1, false, false, true);
            ctrl.compute(false);
            ditto[0] = ctrl.isNull() ? "1" : "0";
            ditto[1] = ctrl.getValue(false);
            setCurrRecByIdx(currRecIdx+1, false, false, true);
            return ditto;
        } catch (RecordOutOfDataViewException ex) {
            return null;
        }
    }

    /**
     * Gets the task object which is related to current datatview object
     *@return task object
     */
    protected Task getTask() {
        return task;
    }

    protected void processRecovery() {
        boolean wasStopExecution;
        // Runs the action stored by initInnerObjects; nothing happens while the task is aborting,
        // and in that case the pending action stays stored.
        if (!task.isAborting()) {
            char pending = pendingRecovery;
            wasStopExecution = eventsManager.stopExecution();
            // pendingRecovery is cleared before dispatch so a call made from inside the handled
            // events finds no action.
            pendingRecovery = RECOVERY_ACT_NONE;
            // Stop execution is lifted so the internal events below can run.
            if (wasStopExecution)
                eventsManager.setStopExecution(false);

            switch (pending) {
                case RECOVERY_ACT_BEGIN_TABLE:
                    eventsManager.handleInternalEvent(task, MG_ACT_BEGIN_TABLE);
                    task.setAfterRetry(true);//So that the next "Next" (if any) won't lead to a LEVEL_TABLE
                    break;
                case RECOVERY_ACT_CANCEL:
                    // The current record's updated state is reset before internal event 33 is
                    // raised.
                    task.getDataView().getCurrRec().resetUpdated();
                    eventsManager.handleInternalEvent(task, MG_ACT_CANCEL);
                    break;
                case RECOVERY_ACT_BEGIN_SCREEN:
                    // The record suffix is held off only for the length of internal event 70.
                    task.setPreventRecordSuffix(true);
                    eventsManager.handleInternalEvent(task, MG_ACT_BEGIN_SCREEN);
                    task.setPreventRecordSuffix(false);
                    task.setAfterRetry(true);//So that the next "Next" (if any) won't lead to a LEVEL_TABLE
                    break;
                case RECOVERY_ACT_MOVE_DIRECTION_BEGIN:
                    task.getForm().moveInRow(MOVE_DIRECTION_BEGIN);
                    break;
                // With no action the stop flag is put back as it was; any real action ends with
                // execution stopped.
                default:
                    //In this situation we restore stopExecution
                    eventsManager.setStopExecution(wasStopExecution);
                    break;
            }
            if (pending != RECOVERY_ACT_NONE) {
                eventsManager.setStopExecution(true);
            }
        }
    }

    protected int addRecord(boolean checkSuffix, boolean firstSet) {
        boolean isModifiable = false;
        Record rec;
        // New records get negative ids that count down from lastCreatedRecId, which the low_id
        // attribute sets; for example, low_id="-3" makes the next record -4.
        int recId=--lastCreatedRecId;
        rec = new Record(recId, this, isModifiable);
        rec.setMode(OP_INSERT);
        // The record goes right after the current one, or at index 0 when there is no current
        // record.
        int newIdx = currRecIdx !=Integer.MIN_VALUE ?  currRecIdx+1 : 0;
        recordsTab.insertRecord(rec, newIdx);

        try {
            setCurrRecByIdx(newIdx, checkSuffix, firstSet, true);
        } catch (RecordOutOfDataViewException ex) {
            // The only expected failure is a move refused with execution stopped, which yields -1;
            // any other out-of-view failure is raised as an Error.
            if (!eventsManager.stopExecution())
                throw new Error("in DataView.addRecord() invalid exception");
            newIdx=-1;
        }
        return newIdx;
    }

    protected boolean includesLast(){
        return includesLast;
    }

    protected boolean includesFirst(){
        return includesFirst;
    }

    private boolean peekInvalidate(Vector tokens, long receivedSessionCount) {
        String token, value;
        // Tokens alternate name and value, so names sit at even positions; only the first
        // invalidate attribute is looked at.
        for (int i=0; i<tokens.size(); i+=2) {
            token = (String)tokens.elementAt(i);
            if (token.equals("invalidate")) {
                value = (String)tokens.elementAt(i+1);
                if (XMLparser.getBoolean(value)) {
                    // A true invalidate whose session count is at least the last one accepted
                    // clears the view and stores the count; an older count sets skipParsing so the
                    // rest of the element is skipped. For example, with last count 10, count 9
                    // skips and count 10 clears.
                    if (receivedSessionCount >= lastSessionCount) {
                        lastSessionCount = receivedSessionCount;
                        this.clear();
                        return true;
                    } else
                        skipParsing = true;
                }
                break;
            }
        }
        return false;
    }

    protected void addCurrToModified(){
        // Besides adding the record, the record is marked as an old record and the task's
        // transaction is opened.
        modifiedRecordsTab.addRecord(currRec);
        currRec.setOldRec();
        task.openTransaction();
    }

    /**
     * Stores the current record, used to restore old vals in case of cancel
     */
    protected void saveOriginal(){
        // The copy is taken only while the record is unmodified, so original keeps the state from
        // before editing began even when this is called again.
        if (!currRec.modified()) {
            original = currRec.replicate();
        }
    }

    /**
     * Checks if a record exists in the modified table, by searching it by its id
     * @param recId record id
     */
    protected boolean recInModifiedTab(int recId){
        // Looks the record up by id only, so a record with the same id counts as present.
        if (modifiedRecordsTab.getRecord(recId) == null) {
            return false;
        } else {
            return true;
        }
    }

    protected void setTransCleared(){
        transCleared = true;
    }

    /**
     * Get the field with the specified index
     * @param fieldIdx field index on table
     * @return field object
    */
    protected Field getField(int fieldIdx) {
        // Returns null and logs when there is no fields table, so callers must allow for null.
        if (fieldsTab!=null) return fieldsTab.getField(fieldIdx);
        clientManager.writeErrorToLog("in DataView.getField(int): There is no fieldsTab object");
        return null;
    }

    /**
     * Get the field with the specified id
     * @param id field id on field table
     * @return field object
    */
    protected Field getField(String id) {
        if (fieldsTab!=null) return fieldsTab.getField(id);
        clientManager.writeErrorToLog("in DataView.getField(String): There is no fieldsTab object");
        return null;
    }

    /**
     * Get the number of updated records
     */
    protected int modifiedRecordsNumber(){
        return modifiedRecordsTab.getSize();
    }

    protected DcValues getDcValues(int id){
        DcValues dcVal=null;
        // Values are kept under DcValues.computeHashKey(id); an unknown id gives null.
        Integer key = DcValues.computeHashKey(id);
        dcVal= (DcValues)dcVals.get(key);
        return dcVal;
    }

    /**
     * Fetches the number of records that are found in current data view object
     *@return the size of records
     */
    protected int getSize() {
        return recordsTab.getSize();
    }

    protected boolean parametersExist(int idx,int nFields){
        boolean found = false;
        int i;
        // Checks fields idx to idx+nFields-1 and stops at the first parameter field.
        for (i=idx;i<idx+nFields && !found;i++)
            if (getField(i).isParam()) found = true;
        return found;
    }

    private boolean initHeaderInnerObjects(String current) {
        // Returns true only for the opening dvheader tag, so fillHeaderData keeps reading; the
        // closing tag moves the parser past itself and ends the loop, and so does any other tag or
        // the end of data.
        if (current==null) return false;
        if (current.equals("dvheader")) {
            clientManager.writeDevToLog("dvheader found");
            // Attributes are read before fieldsTab.fillData, and setRMPos comes after it, so
            // rmSize and rmIdx are already set from rmpos.
            getHeaderAttributes();
            fieldsTab.fillData(this);
            fieldsTab.setRMPos(rmSize,rmIdx);
            return true;
        } else if (current.equals(new StringBuffer().append('/').append("dvheader").toString())) {
            xmlParser.setCurrIndex2EndOfTag();
            return false;
        } else return false;
    }

    private boolean initInnerObjects(String current, boolean dontFillFieldsData,                                     long currSessionCount){
        boolean dvAtt = false;
        int newTopRecId, insertCount, endOfDv;
        char refreshType = ' ', pChar = 0;
        Record parentRec;
        Form form = task.getForm();

        // Runs once per tag for fillData; it returns true for an opening dataview tag so the loop
        // goes on, and false for the closing tag or anything else.
        if (current==null) return false;
        if (current.equals("dataview")) {
            // getAttributes returns true when this dataview invalidated and cleared the view; that
            // later forces refresh type 'F'.
            dvAtt = getAttributes(currSessionCount);
            if (skipParsing) {
                endOfDv = xmlParser.getXMLdata().indexOf(END_DV_TAG, xmlParser.getCurrIndex());
                xmlParser.setCurrIndex(endOfDv + END_DV_TAG.length());
            } else {
                // dc_vals tags come before the records, so they are read first.
                fillDataDc();
                //Parsing of Records
                refreshType=recordsTab.fillData(this,insertAt, dontFillFieldsData);
                // A refresh of type 'N' becomes 'C' while the current record is in recompute.
                if (currRec!=null && currRec.inRecompute() && refreshType==TASK_REFRESH_NONE) {
                    refreshType=TASK_REFRESH_CURR_REC;
                }

                refreshType = dvAtt ? TASK_REFRESH_FORM : refreshType;
                task.setRefreshType(refreshType);

                // Records inserted at the beginning shift every cached index by their count; for
                // example, currRecIdx 5 with 30 records inserted becomes 35, and so do the top
                // indexes.
                if (insertAt=='B') {
                    insertCount = recordsTab.getInsertCount();
                    currRecIdx += insertCount;
                    topRecIdx+=insertCount;
                    oldTopRecIdx+=insertCount;
                }

                newTopRecId = recordsTab.getInitialCurrRecId();

                // The record the server named as initial is taken only when there is no recovery,
                // or on the first dataview.
                if (newTopRecId!=Integer.MIN_VALUE && (recovery==RECOVERY_NONE || firstDv)) {
                    // On the first dataview without recovery, a task level of '\0' or 'T' is set
                    // to 'T'.
                    if (firstDv && recovery==RECOVERY_NONE &&
                        (task.getLevel()=='\0' || task.getLevel()==TASK_LEVEL_TASK)) {

                        task.setLevel(TASK_LEVEL_TASK);
                    }
                    fieldsTab.invalidate(true, false);
                    // A different record becomes current, recomputed only after the first
                    // dataview; if it is the same record, the field values are reloaded from it.
                    if (newTopRecId!=currRecId) {
                        setCurrRec(newTopRecId, !firstDv);
                    } else {
                        takeFldValsFromCurrRec();
                    }
                } else if (dvAtt && recordsTab.getSize()>0) {
                    // An invalidated view with records but no initial record id: outside screen
                    // mode the form goes back to top row 0; in screen mode index 0 is set as a
                    // first set without recompute, and a failure there is ignored.
                    if (form!=null && !form.isScreenMode()) {
                        if (task.getLevel()==TASK_LEVEL_CONTROL && task.getLastParkedCtrl()!=null) {
                            task.getLastParkedCtrl().resetPrevVal();
                        }
                        fieldsTab.invalidate(true, false);
                        setTopRecIdx(0);
                        form.restoreOldCurrRow(0);
                    } else {
                        try {
                            setCurrRecByIdx(0, false, true, false);
                        } catch (RecordOutOfDataViewException ex) {
                        }
                    }
                    // original is saved and the fields invalidated again after the current record
                    // is chosen.
                    saveOriginal();
                    fieldsTab.invalidate(true, true);
                }

                if (firstDv) {
                    setPrevCurrRec();
                }

                /*
                 * If a parent task in the same window is computing,
                 * explicitly call setPrevCurrRec() for this subform.
                 * */
                if (dvAtt & task.isSubForm()) {
                    // Walks up the parents in the same window, stopping at the main program; the
                    // first parent whose current record is computing makes this subform take its
                    // snapshot.
                    Task parentTask = task.getParent();
                    loop:
                    while (parentTask!=null && !parentTask.isMainProg() && parentTask.getWinNum()==task.getWinNum()) {
                        parentRec = parentTask.getDataView().getCurrRec();
                        if (parentRec.inCompute()) {
                            setPrevCurrRec();
                            break loop;
                        }
                        parentTask = parentTask.getParent();
                    }
                }
                if (recovery==RECOVERY_NONE) {
                    // With no recovery, a task after retry goes to level 'R'.
                    if (task.getAfterRetry()) task.setLevel(TASK_LEVEL_RECORD);
                } else {
                    // The first character of property 207 selects the handling; with the property
                    // absent pChar stays 0 and the default branch is used.
                    Property transmode = task.getProp(PROP_TYPE_TRASACTION_BEGIN);
                    if (transmode != null) {
                        pChar = transmode.getValue().charAt(0);
                    }
                    boolean stopExec = true;
                    switch (recovery) {
                        case RECOVERY_ROLLBACK:
                            switch (pChar) {
                            case TRANS_RECORD_PREFIX:
                                // Under 'P', a rollback in mode 'D' does nothing and is the only
                                // case that leaves execution running; otherwise the record is
                                // restarted and a cancel is queued.
                                if (task.getMode() == TASK_MODE_DELETE) {
                                    stopExec = false;
                                    break;
                                }
                                /* Cancel all the updates made in this datatview */
                                task.setAfterRetry(true);
                                currRec.restart(currRec.getMode());
                                pendingRecovery = RECOVERY_ACT_CANCEL;
                                break;

                            case TRANS_NONE:
                                break;

                            // Any value other than 'P' or 'O' sends the task to level 'T' and
                            // queues a begin-table action.
                            default:
                                task.setLevel(TASK_LEVEL_TASK);
                                pendingRecovery = RECOVERY_ACT_BEGIN_TABLE;
                                task.setAfterRetry(true);
                                break;
                            }
                            break;

                        case RECOVERY_RETRY:
                            switch (pChar) {
                            case TRANS_RECORD_PREFIX:
                                task.setLevel(TASK_LEVEL_RECORD);
                                // A retry under 'P' marks the transaction as failed and restarts
                                // the record; after the first dataview it also reloads field
                                // values and queues a move to the start of the row.
                                task.setTransactionFailed(true);
                                task.setAfterRetry(true);
                                currRec.restart(currRec.getMode());
                                // Retry operation i.e. just repeat the upper database operation.
                                if (!firstDv) {
                                    takeFldValsFromCurrRec();
                                    pendingRecovery = RECOVERY_ACT_MOVE_DIRECTION_BEGIN;
                                }
                                break;

                            case TRANS_NONE:
                                break;

                            // Other values queue a begin-screen action at level 'T'.
                            default:
                                task.setLevel(TASK_LEVEL_TASK);
                                pendingRecovery = RECOVERY_ACT_BEGIN_SCREEN;
                                task.setAfterRetry(true);
                                break;
                            }
                            break;

                        default:
                            break;

                    }
                    // Stop execution is set for every recovery except the 'P' rollback in mode
                    // 'D'; processRecovery later runs any queued action.
                    if (stopExec) {
                        eventsManager.setStopExecution(true);
                    }
                }
            }

            return true;
        } else if (current.equals(new StringBuffer().append('/').append("dataview").toString())) {
            // At the closing tag a fully cached view with no records clears the current record
            // state.
            if (includesFirst && includesLast && isEmpty()) {
                currRecId  = Integer.MIN_VALUE;
                currRecIdx  = Integer.MIN_VALUE;
                currRec   = null;
                setTopRecIdx(Integer.MIN_VALUE);
            }
            xmlParser.setCurrIndex2EndOfTag();
            return false;
        } else return false;
    }

    /**
     * Returns true if there is zero records
     */
    protected boolean isEmpty(){
        boolean isempty=false;
        // Both edges must be cached; a window missing either edge is never empty, even with no
        // records.
        if (includesFirst && includesLast && (recordsTab==null || recordsTab.getSize()==0))
            isempty=true;
        return isempty;
    }

    /**
     * Returns true if the updates should be flushed before compute
     */
    protected boolean flushUpdates(){
        return flushUpdates;
    }

    protected void buildXML(StringBuffer info) {
        String invId;
        String contextTaskId="-1";

        String taskId = task.getTaskId();
        int brkLevelIdx = task.getBrkLevelIndex();
        // With a current id the element carries taskid, curr_rec when a record is loaded,
        // taskmode, tasklevel from the break level index, the one-shot trans_cleared, and
        // invokerid as "context,triggering" with "0" when there is no triggering task; without a
        // current id only taskid and invokerid are sent.
        if (currRecId > Integer.MIN_VALUE) {
            info.append("\n   <").append("dataview").append(" ").append("taskid").append("=").append("\"").append(taskId).append("\"");

            if (currRec!=null)
                info.append(" ").append("curr_rec").append("=").append("\"").append(currRecId).append("\"");

            info.append(" ").append("taskmode").append("=").append("\"").append(task.getMode()).append("\"").append(" ").append("tasklevel").append("=").append("\"").append(brkLevelIdx).append("\"");
            if (transCleared) {
                info.append(" ").append("trans_cleared").append("=").append("\"").append("1").append("\"");
                transCleared = false;
            }

            contextTaskId = task.getContextTask().getTaskId();
            invId = task.getTriggeringTask()!=null ? task.getTriggeringTask().getTaskId() : "0";
            info.append(" ").append("invokerid").append("=").append("\"").append(contextTaskId).append(",").append(invId).append("\"").append(">");
            int n = 0;
            DcValues dcVal;
            for (Enumeration keys = dcVals.elements(); keys.hasMoreElements();) {
                dcVal = (DcValues)keys.nextElement();
                // A dc value whose reference count is zero is sent with remove="1" and dropped
                // from the map, so each removal is sent once.
                if (dcVal.isRefCountZero()) {
                    info.append("\n   <").append("dc_vals");
                    info.append(" ").append("id").append("=").append("\"").append(dcVal.getId()).append("\"");
                    info.append(" ").append("remove").append("=").append("\"").append("1").append("\"");
                    info.append("/>");
                    dcVals.remove(dcVal.getHashKey());
                } else n++;
            }
            boolean currInModifiedTab = false;
            // The current record is written separately only when it is not a 'd' record in the
            // modified table for which sendToServer returns true.
            if (currRec !=null) {
                currInModifiedTab = currRec.getMode() == OP_DELETE &&
                        modifiedRecordsTab.getRecord(currRec.getId())!=null;
                if (currInModifiedTab)
                    currInModifiedTab = currRec.sendToServer();
            }
            modifiedRecordsTab.buildXML(fieldsTab, info);
            // Flag history is cleared on every modified record, and the table is emptied, so each
            // change is sent in only one build.
            for (int i=modifiedRecordsTab.getSize();i>0;i--) {
                modifiedRecordsTab.getRecByIdx(i-1).clearFlagsHistory();
            }
            modifiedRecordsTab.removeAll();
            if (currRec !=null && !currInModifiedTab) {
                currRec.buildXML(info, true);
            }
            info.append("\n   </").append("dataview").append(">");
        } else {
            info.append("\n   <").append("dataview").append(" ").append("taskid").append("=").append("\"").append(taskId).append("\"");
            contextTaskId = task.getContextTask().getTaskId();
            invId = (task.getTriggeringTask()!=null) ? task.getTriggeringTask().getTaskId() : "0";
            info.append(" ").append("invokerid").append("=").append("\"").append(contextTaskId).append(",").append(invId).append("\"").append(">");
            info.append("\n   </").append("dataview").append(">");
        }

    }

    /**
     * Returns if the data view has a main table
     */
    protected boolean hasMainTable(){
        return hasMainTable;
    }

    protected boolean recExists(int idx){
        boolean exists = false;
        // Only the cached window is checked; no chunk is fetched.
        int size = recordsTab.getSize()-1;
        if (idx>=0 && idx<=size)
            exists = true;
        return exists;
    }

    /**
     * This function recomputes the virtual controls of the data view.
     * This is done only on the current record
     */
    protected void currRecCompute(boolean asClient){
        // A fully cached view in mode 'C' that holds exactly one record gets the full invalidate;
        // any other case gets the partial one.
        if (task.getMode()==TASK_MODE_CREATE && includesFirst && includesLast && recordsTab.getSize()==1) {
            fieldsTab.invalidate(true, true);
        } else {
            fieldsTab.invalidate(false, true);
        }
        // asClient is passed on as fromGoBefore, forcing client compute for this one call.
        compute(false, asClient);
    }

    //-------------------------------------------------------------------------------

    protected void decDcRefCount(int id){
        // An unknown id is ignored.
        DcValues dcVal = getDcValues(id);
        if (dcVal!=null) dcVal.decRefCount();
    }

    /**
     * Parses a dc_vals tag from the xml and stores its values
     */
    private void fillInnerDataDC(){
        String innerXML;
        // Only text up to the next "/>" is read; the parser moves past the tag name, splits the
        // attributes on quotes, and stores the new DcValues under its hash key, replacing any
        // entry with the same key.
        int endIdx = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
        if (endIdx == -1 || endIdx >= xmlParser.getXMLdata().length()) {
            clientManager.writeErrorToLog("in DataView.FillInnerData() out of bounds");
            return;
        }
        innerXML = xmlParser.getXMLsubstring(endIdx);
        int dvIdx = innerXML.indexOf("dc_vals");
        xmlParser.add2CurrIndex(dvIdx + "dc_vals".length());
        /*  Get the token following the passed token */
        innerXML = xmlParser.getXMLsubstring(endIdx);
        Vector innerXMLvector = XMLparser.getTokens(innerXML, "\"");
        DcValues dcVal = new DcValues(clientManager);
        dcVal.initElements(innerXMLvector);
        dcVals.put(dcVal.getHashKey(),dcVal);
        // The index is left just after "/>" so the next tag can be read.
        xmlParser.setCurrIndex(endIdx+ "/>".length());
    }

    protected Record getOriginalRec(){
        // original is returned only when it belongs to the current record; otherwise the current
        // record itself is the reference.
        if (original !=null && original.getId()==currRec.getId()) {
            return original;
        }
        return currRec;
    }


    /**
     *
     * Constructor
     */
    protected  DataView(Task task){
        this.task = task;
        // The managers come from the task's client manager, and the tables are created before init
        // because init invalidates fieldsTab.
        clientManager = this.task.getClientManager();
        eventsManager = clientManager.getEventsManager();
        xmlParser = clientManager.getXMLParser();
        fieldsTab = new FieldsTable(clientManager);
        recordsTab = new RecordsTable(true,clientManager);
        modifiedRecordsTab = new RecordsTable(false,clientManager);
        init();
    }

    protected boolean currEqualsPrev(int[] vColumns){
        // Two null records are equal and one null record is not; the same object is equal, and
        // otherwise only the listed columns are compared. For example, {0,3} compares fields 0 and
        // 3 alone.
        boolean ret = true;
        if (currRec !=null && prevCurrRec !=null) {
            if (currRec == prevCurrRec) {
                ret = true;
            } else {
                for (int i=0;i<vColumns.length && ret;i++) {
                    if (!currRec.fldValsEqual(prevCurrRec, vColumns[i]))
                        ret = false;
                }
            }
        } else if (currRec != prevCurrRec) {
            ret = false;
        }
        return ret;
    }

    protected FieldsTable getFieldsTab(){
        return fieldsTab;
    }

    /**
     * Sends a command to server for fetching the table chunk
     *
     * @param chunk the chunk id
     * @param checkSuffix Needs to check suffix or not
     * @exception RecordOutOfDataViewException throws it on cancel action
     */
    private void fetchChunkFromServer(char chunk,boolean checkSuffix) throws RecordOutOfDataViewException {
        int eventId;
        Command cmd;
        CommandsTable cmdsTab = task.getMGData().getServerCmdsTab();
        //Must always be called before fillData in order for the events not to be executed twice
        task.getForm().setFormRefreshed();
        // The suffix event 1004 runs before the request; if it stops execution or the task is
        // aborting, code 'S' is thrown and nothing is queued.
        if (checkSuffix && currRec!=null) {
            eventsManager.handleInternalEvent(task, MG_ACT_REC_SUFFIX);
            if (eventsManager.stopExecution() || task.isAborting())
                throw new RecordOutOfDataViewException(RecordOutOfDataViewException.REC_SUFFIX_FAILED);
            task.getForm().setSuffixDone();
        }

        // Chunks map to server events: top 1013, bottom 1014, previous 1015, next 1016; an unknown
        // chunk is logged and no request is made.
        switch (chunk) {
            case CHUNK_DV_BOTTOM :
                eventId = MG_ACT_DATAVIEW_BOTTOM;
                break;
            case CHUNK_CACHE_NEXT :
                eventId = MG_ACT_CACHE_NEXT;
                break;
            case CHUNK_CACHE_PREV :
                eventId = MG_ACT_CACHE_PREV;
                break;
            case CHUNK_DV_TOP :
                eventId = MG_ACT_DATAVIEW_TOP;
                break;
            default:
                clientManager.writeErrorToLog(new StringBuffer().append("in DataView.fetchChunkFromServer() unknown chunk id: ").append(chunk).toString());
                return;
        }

        // The event command is queued on the server commands table and then sent by
        // callAppServer(false).
        cmd = Command.createEventCommand(task.getTaskId(),eventId,clientManager);
        cmdsTab.addCmd(cmd);
        clientManager.getServer().callAppServer(false);
    }

    /**
     * Fills the data view's properties
     */
    private void getHeaderAttributes() {
        String innerXML, token, value;
        /*  Find the end of this tag */
        int endIdx = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
        // Same tag-parsing pattern as getAttributes: the end '>' limits the text, the tag name is
        // skipped, and the attributes are split on quotes into name and value pairs.
        if (endIdx == -1 || endIdx >= xmlParser.getXMLdata().length()) {
            clientManager.writeErrorToLog("in DataView.getHeaderAttributes(): out of bounds");
           return;
        }

        innerXML = xmlParser.getXMLsubstring(endIdx);
        int dvIdx = innerXML.indexOf("dvheader");
        xmlParser.add2CurrIndex(dvIdx + "dvheader".length());

        /*  Get  the token following the passed token */
        innerXML = xmlParser.getXMLsubstring(endIdx);
        Vector tokens = XMLparser.getTokens(innerXML, "\"");
        int i, idx;

        for (i=0;i<tokens.size();i+=2) {
            token = (String)tokens.elementAt(i);
            value = (String)tokens.elementAt(i+1);
            if (token.equals("rmpos")) {
                // An rmpos value without a comma is ignored; non-numeric parts make
                // Integer.parseInt throw NumberFormatException.
                if ((idx=value.indexOf(','))>-1){
                    rmSize = Integer.parseInt(value.substring(0, idx));
                    rmIdx = Integer.parseInt(value.substring(idx + 1));
                }
            } else if (token.equals("compute_by")) {
                computeBy = value.charAt(0);
                // 'H' is stored as server compute with flushUpdates set; any other value clears
                // flushUpdates.
                if (computeBy == COMPUTE_FLUSH_UPDATES) {
                    computeBy = COMPUTE_NEWREC_ON_SERVER;
                    flushUpdates = true;
                } else {
                    flushUpdates = false;
                }
            } else if (token.equals("has_main_tbl")) {
                hasMainTable = XMLparser.getBoolean(value);
            } else if (token.equals("chunk_size")) {
                chunk_size = XMLparser.getInt(value);
            } else {
                // An unknown attribute is only logged, and parsing goes on.
                clientManager.writeErrorToLog(new StringBuffer().append("Unknown attribute for <").append("dvheader").append("> tag: ").append(token).toString());
            }
        }
        /*  Set the currentIndex to the end of tag*/
        xmlParser.setCurrIndex(++endIdx);
    }

    /**
     * Fills the data view's properties
     */
    private boolean getAttributes(long currSessionCount) {
        String innerXML, token, value;
        // recovery is reset so a dataview without the attribute means no recovery.
        recovery=RECOVERY_NONE;
        /*  Find the end of this tag */
        int endIdx = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
        if (endIdx == -1 || endIdx >= xmlParser.getXMLdata().length()) {
            clientManager.writeErrorToLog("in DataView.getAttributes(): out of bounds");
           return false;
        }

        innerXML = xmlParser.getXMLsubstring(endIdx);
        int dvIdx = innerXML.indexOf("dataview");
        xmlParser.add2CurrIndex(dvIdx + "dataview".length());

        /*  Get  the token following the passed token */
        innerXML = xmlParser.getXMLsubstring(endIdx);
        Vector tokens = XMLparser.getTokens(innerXML, "\"");

        // insertAt is reset so records go at the beginning only when this tag says so.
        insertAt=' ';
        // We should take INVALIDATE first. Otherwise below will overwrite.
        // e.g. taskmode="3" .. invalidate="1"
        boolean invalidate = peekInvalidate(tokens, currSessionCount);
        int i;
        for (i=0;i<tokens.size();i+=2) {
            token = (String)tokens.elementAt(i);
            value = (String)tokens.elementAt(i+1);

            if (token.equals("insert_at")) {
                insertAt = value.charAt(0);
            } else if (token.equals("include_first")) {
                includesFirst = XMLparser.getBoolean(value);
            } else if (token.equals("include_last")) {
                includesLast = XMLparser.getBoolean(value);
            } else if (token.equals("invalidate")) {
                // Skip INVALIDATE, it is peeked already.
            } else if (token.equals("top_rec_id")) {
                topRecId = Integer.parseInt(value);
            } else if (token.equals("taskmode")) {
                // store original task mode
                if (task.getOriginalTaskMode() == TASK_MODE_NONE || invalidate)
                    task.setOriginalTaskMode(value);

                // The original task mode is taken only when still unset (' ') or when this
                // dataview invalidated the view; property 197 always takes the new value.
                task.setProp(PROP_TYPE_TASK_MODE, value);

            } else if (token.equals("taskid")) {
                // ignored
            } else if (token.equals("low_id")) {
                lastCreatedRecId = Integer.parseInt(value);
            } else if (token.equals("trans_stat")) {
                // 'C' closes the transaction and clears the failed mark; 'O' opens it.
                switch (value.charAt(0)) {
                    case TRANS_STAT_OPENED :
                        task.openTransaction();
                        break;

                    case TRANS_STAT_CLOSED :
                        task.closeTransaction();
                        task.setTransactionFailed(false);
                        break;

                    case TRANS_STAT_NONE :
                    default:
                        break;
                }
            } else if (token.equals("recovery")) {
                // A recovery cancels any pending stop of the task and resets its end-task
                // execution before the value is stored.
                if (task.isTryingToStop()) {
                    task.setTryingToStop(false);
                }
                task.resetExecEndTask();
                recovery = value.charAt(0);
            } else if (token.equals("nextOperIdx")) {
                task.setNextOperIdx(Integer.parseInt(value));
            } else {
                clientManager.writeErrorToLog(new StringBuffer().append("Unknown attribute for <").append("dataview").append("> tag: ").append(token).toString());
            }
        }
        /*  Set the currentIndex to the end of tag*/
        xmlParser.setCurrIndex(++endIdx);
        return invalidate;
    }

    /**
     * Fills the data view's data - reads all the nonfield data from xml
     */
    private void fillDataDc(){
        String current = xmlParser.getNextTag();
        // Reads consecutive dc_vals tags and stops at the first other tag or at the end.
        while (current!=null && current.equals("dc_vals")) {
            fillInnerDataDC();
            current = xmlParser.getNextTag();
        }
    }

    /**
     * Undoes all changes in current record,
     * restores fields values,
     * and resets the db controls status
     */
    protected void cancelEdit(){
        cancelEdit(false, false);
    }

    protected void cancelEdit(boolean fullRestr, boolean restoreRcmps){
        Record restrRec = null;

        // An ending task always gets a full restore.
        if (task.isInEndTask()) {
            fullRestr = true; // restore all fields
        }

        // restore new record or remove record with userAdd flag
        if (currRec.getMode()==OP_INSERT && currRec.isNewRec()) {
            // A new inserted record is removed unless it is the only record of a fully cached view
            // or there is no main table; in those cases it is restored from original.
            if (!(includesFirst && includesLast && (recordsTab==null || recordsTab.getSize()==1)) && hasMainTable()) {
                removeCurrRec();
            } else {
                currRec.setSameAs(original, fullRestr);
            }
        } else {

            // reset the previous value of the last parked control if record was not modified
            if (!currRec.modified()) {
                // An unmodified record resets the last parked control's previous value.
                Control lastParked = task.getLastParkedCtrl();
                if (lastParked != null)
                    lastParked.resetPrevVal();
            }

            // A copy made before restoring shows whether the restore changed the data; only then
            // are the unknown recompute fields run against original.
            if (restoreRcmps) {
                restrRec = currRec.replicate();
            }

            currRec.setSameAs(original, fullRestr);

            if (restoreRcmps && !currRec.isSameRecData(restrRec, false)) {
                execUnknownRcmps(original);
            }

            // Field values are reloaded, and original is replaced with a fresh copy so the next
            // cancel restores to this state.
            takeFldValsFromCurrRec();
            original = currRec.replicate();
        }
    }

    protected void computeSubForms(){
        compute(true, false);
    }

    protected boolean recExistsById(int id){
        if (recordsTab.getRecord(id) == null) {
            return false;
        } else {
            return true;
        }
    }

    protected void restoreTopRecIdx(){
        topRecIdx=oldTopRecIdx;
    }

    protected void fillHeaderData(){
        while (initHeaderInnerObjects(xmlParser.getNextTag())) {
        }
    }

    /**
     * Fills all needed data that is found in xml data
     *@param dontFillFieldsData passed on to the records table when filling the records
     *@param currSessionCount session count of the received data
     */
    protected void fillData(boolean dontFillFieldsData, long currSessionCount) {
        // skipParsing is reset on each call, and firstDv turns false after the first call even if
        // that dataview was skipped.
        skipParsing = false;
        while (initInnerObjects(xmlParser.getNextTag(), dontFillFieldsData, currSessionCount)) {
        }
        firstDv = false;
    }

    private void clear(){
        // Both tables are emptied before init resets the current record state and edge flags.
        recordsTab.removeAll();
        modifiedRecordsTab.removeAll();
    	init();
    }

    /**
     * Fetches the current data record object
     *@return current rec
     */
    protected Record getCurrRec() {
        // Resolves the current record lazily from its id; a miss goes to the developer log and
        // null is returned.
        if (currRec == null && currRecId > Integer.MIN_VALUE && !setCurrRec(currRecId,true))
            clientManager.writeDevToLog(new StringBuffer().append("in DataView.getCurrRec(): record not found").append(currRecId).toString());

        return currRec;
    }

    protected boolean setCurrRec(int recId,boolean recompute){
        int newRecIdx;
        boolean found = false;
        int oldCurrRecId = currRecId;

        if (recId > Integer.MIN_VALUE) {
            newRecIdx = recordsTab.getRecIdx(recId);
            // An id not in the cache clears original and returns false, leaving the current record
            // unchanged.
            if (newRecIdx==-1) {
                original = null;
            } else {
                try {
                    // With no current id the move is a first set, so the suffix check is skipped.
                    boolean firstSet = currRecId == Integer.MIN_VALUE;
                    setCurrRecByIdx(newRecIdx, !firstSet, firstSet, recompute);
                    // original is saved only when the record actually changes, keeping the copy of
                    // a record that stays current.
                    if (recId!=oldCurrRecId) {
                        saveOriginal();
                    }
                    found = true;
                } catch (RecordOutOfDataViewException ex) {
                }
            }
        } else {
            // Integer.MIN_VALUE clears the current record, its copy and its id.
            currRec =null;
            original=null;
            currRecId =Integer.MIN_VALUE;
        }
        return found;
    }

    // Resets the current record state and invalidates the fields
    private void init(){
        currRecId = Integer.MIN_VALUE;
        currRecIdx  = Integer.MIN_VALUE;
        currRec   = null;
        prevCurrRec = null;
        includesFirst = false;
        includesLast  = false;
        // setTopRecIdx also moves the old top index into oldTopRecIdx.
        setTopRecIdx(Integer.MIN_VALUE);
        fieldsTab.invalidate(false, true);
    }

    /**
     * This method must compute all the controls in the current record,
     * letting  all constant  controls unchanged
     */
    private void compute(boolean forSubform, boolean fromGoBefore){
        int i,idx,rmsize;
        Field ctrl;
        FieldsTable ctrlsTab;
        Record rec = null;

        // onClient is read before any override, so fromGoBefore changes computeBy only for code
        // reading it during this call; the branch below checks fromGoBefore directly.
        boolean onClient = computeByClient();
        char oldComputeBy = computeBy;
        if (fromGoBefore) {
            computeBy=COMPUTE_NEWREC_ON_CLIENT;
        }
        try {
            currRec.setInCompute(true);
            // Property 197 is set from whether the current record is new, but not when computing
            // for a subform.
            if (!forSubform) {
                if (currRec.isNewRec()) {
                    if (task.getMode()!=TASK_MODE_CREATE) {
                        task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_CREATE);
                    }
                } else {
                    if (task.getMode() == TASK_MODE_CREATE) {
                        task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_MODIFY);
                    }
                }
            }

            // Local compute runs on the client, for an already computed record, or when forced;
            // otherwise event 1020 is sent to the server, with a subform variant when forSubform
            // is set.
            if (!forSubform && (onClient || currRec.isComputed() || fromGoBefore)) {
                // Without client compute, a new record with the current id is built so that the
                // fields can read values from it.
                if (!onClient) {
                    rec = new Record(currRec.getId(),
                                     this, true);
                }

                fieldsTab.setServerRcmp(false); // assume local recompute
                ctrlsTab = fieldsTab;

                // Only fields in the rmpos range are computed.
                idx = ctrlsTab.getRMIdx();
                rmsize = ctrlsTab.getRMSize();

                for (i = idx; i < idx + rmsize; i++) {
                    ctrl = ctrlsTab.getField(i);
                    if (!onClient && ctrlsTab.serverRcmpDone() &&
                        ctrl.isVirtual() && !ctrl.virAsReal() && !ctrl.hasInitExp()) {
                        //Update the value in the current record with the recomputed value from the server
                        Record oldCurrRec = currRec;
                        currRec = rec;
                        try {
                            ctrl.takeValFromRec();
                        } finally {
                            currRec = oldCurrRec;
                        }
                    }
                    ctrl.compute(false);
                }
            } else {

                CommandsTable cmdsTab = task.getMGData().getServerCmdsTab();

                Command cmd;
                if (forSubform) {
                    cmd = Command.createEventCommand(task.getTaskId(), null,
                                                     "99999",
                                                     MG_ACT_COMPUTE,
                                                     clientManager);

                } else {
                    cmd = Command.createEventCommand(task.getTaskId(),
                                                     MG_ACT_COMPUTE,
                                                     clientManager);
                }
                cmdsTab.addCmd(cmd);
                clientManager.getServer().callAppServer(false);

        }
        } finally {
            // These flags are cleared and computeBy restored even when compute throws.
            currRec.setInCompute(false);
            currRec.setLateCompute(false);
            // restore computeBy
            computeBy = oldComputeBy;
        }
    }

    protected void takeFldValsFromCurrRec(){
        fieldsTab.takeValsFromRec();
    }

    protected boolean computeByClient(){
        boolean ret = true;
        // Any value other than COMPUTE_NEWREC_ON_CLIENT means not client side.
        if (computeBy !=COMPUTE_NEWREC_ON_CLIENT)
            //not computed on client
            ret = false;
        return ret;
    }

    /**
     * Increases the reference count
     *@param id the default control id
     */
    protected void incDcRefCount(int id) {
        DcValues dcVal = getDcValues(id);
        // An unknown id is ignored.
        if (dcVal!=null) dcVal.incRefCount();
    }

    /**
     * Sets props for previous current record
     */
    protected void setPrevCurrRec(){
        // Only the reference is stored, so later changes to that record show up in currEqualsPrev.
        prevCurrRec = currRec;
    }

    private void execUnknownRcmps(Record rec) {
        int i, idx, rmsize;
        Field ctrl;
        Record currRec;
        FieldsTable ctrlsTab;
        String oldVal;
        boolean oldNull;

        idx = fieldsTab.getRMIdx();
        rmsize = fieldsTab.getRMSize();
        ctrlsTab = getFieldsTab();
        // The local currRec comes from getCurrRec, so a record that is not loaded is looked up
        // first.
        currRec = getCurrRec();

        // look for server recompute fields if not searched yet
        if (unknownRcmp == UNKNOWN_RCMPS_NOT_INITED) {
            i = idx;
            while (i < idx + rmsize && unknownRcmp == UNKNOWN_RCMPS_NOT_INITED) {
                ctrl = ctrlsTab.getField(i);
                if (ctrl.isVirtual() && !ctrl.hasInitExp() && ctrl.isServerRcmp()) {
                    unknownRcmp = UNKNOWN_RCMPS_FOUND;
                }
                i++;
            }
        }

        if (unknownRcmp == UNKNOWN_RCMPS_FOUND && currRec != null) {
            i = idx;
            while (i < idx + rmsize) {
                ctrl = ctrlsTab.getField(i);

                // For each virtual field without an init expression that is marked for server
                // recompute and differs from rec, rec's value is written into the current record
                // and the control gets the old value to start its recompute. For example, current
                // "A" and rec "B" stores "B" and passes "A" as the old value.
                if (ctrl.isVirtual() && !ctrl.hasInitExp() &&
                    ctrl.isServerRcmp() &&
                    !currRec.fldValsEqual(rec, i)) {
                    // set received value to view and original to compare original vs current
                    oldVal = currRec.getFieldValue(i);
                    oldNull = currRec.isNull(i);
                    currRec.setFieldValue(i, rec.getFieldValue(i), false);
                    ctrl.setValueAndStartRcmp(oldVal, oldNull, false, false);
                }
                i++;
            }
        }
    }
}
