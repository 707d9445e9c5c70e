/*
 * Keeps the records of a data view in display order in a vector, with a hash table keyed by each
 * record's hash key for lookup by id, and, when useLinkedList is set, a prev/next chain between
 * neighbouring records. fillData reads consecutive "rec" tags from the shared XML parser and
 * either merges each one into the existing record with the same id or adds it as a new record.
 * buildXML writes the records that must go to the server. getRecord and getRecByIdx also move
 * lastFetchedRecIdx, which fillData shifts when it prepends records.
 */
package browserClient;

import java.util.Hashtable;
import java.util.Vector;

/****************************************************************************************************************************
* Holding a collection of records
***************************************************************************************************************************/
public class RecordsTable implements ConstInterface
{
  /**
   * Value getRecIdx returns for an unknown id; buildXML compares against it.
   */
  protected final int REC_NOT_FOUND=-1;
	private Vector<Record> records;
  private Hashtable<Integer, Record> hashTab;
	/**
	 * Index of the record most recently returned by getRecord or getRecByIdx. It is MIN_VALUE
	 * before any fetch and after removeAll.
	 */
	private int lastFetchedRecIdx=Integer.MIN_VALUE;
	/**
	 * Id of the last record that filled successfully in the latest fillData call, or MIN_VALUE if
	 * none did.
	 */
	private int initialCurrRecId=Integer.MIN_VALUE;
  /**
   * When true, addRec, insertRecord and removeRecord keep the prev/next links of neighbouring
   * records in step with the vector order.
   */
  private boolean useLinkedList=false;
  private final ClientManager clientManager;
  private final XMLparser xmlParser;
  /**
   * Number of new records placed at the front by the latest fillData call with firstFetch 'B'. It
   * is MIN_VALUE until the first fillData call.
   */
  private int insertCnt=Integer.MIN_VALUE; //in load back


    /**
     * Finds the record with the vector's equality test. A record that is not in the table is
     * ignored, whereas the index overload throws.
     */
    protected void removeRecord(Record rec) 
  {
    int recIdx=records.indexOf(rec);
    if (recIdx >= 0)
      removeRecord(recIdx);
  } 

  
  protected int getLastFetchedIdx()
  {
    return lastFetchedRecIdx;
  }


  protected void removeAll()
  {
    records.removeAllElements();
    hashTab.clear();
    lastFetchedRecIdx=Integer.MIN_VALUE;
  }
  
  
  protected RecordsTable(boolean useLinkedList,ClientManager clientManager)
  {
    this.clientManager=clientManager;
    xmlParser=this.clientManager.getXMLParser();
    records=new Vector<Record>();
    // Initial capacity 100 with load factor 0.70, so the table grows once it holds 70 entries.
    hashTab=new Hashtable<Integer, Record>(100,0.70f);
    this.useLinkedList=useLinkedList;
  }


  /**
   * indexOf scans the whole vector, so adding a record that is already present leaves a single
   * entry and no duplicate links.
   */
  protected void addRecord(Record record)
  {
    if (records.indexOf(record) < 0)
      addRec(record);
  }
  
  
  /**
   * The links are set before insertElementAt, while idx still addresses the old positions. The
   * element at idx-1 becomes the new record's predecessor and the element currently at idx becomes
   * its successor. For example, idx 0 in a non-empty table links only to the former first record.
   * idx must lie in 0..size.
   */
  protected void insertRecord(Record rec,int idx)
  {
    Record prevRec=null;
    Record nextRec=null;
  
    if (useLinkedList) {
      
      if (idx > 0) {
        nextRec=records.elementAt(idx-1);
        rec.setPrevRec(nextRec);
        nextRec.setNextRec(rec);
      }

      if (idx != records.size()) {
        prevRec=records.elementAt(idx);
        rec.setNextRec(prevRec);
        prevRec.setPrevRec(rec);
      }
    }
    records.insertElementAt(rec,idx);
    hashTab.put(rec.getHashKey(),rec);
  }


  /**
   * The hash table gives the record directly. On a hit, its position is still found by a linear
   * indexOf so that lastFetchedRecIdx stays accurate.
   */
  protected Record getRecord(int objectId) 
  {
    Integer key=new Integer(objectId);
    Record rec=hashTab.get(key);
    if (rec != null) {
      lastFetchedRecIdx=records.indexOf(rec);
    }
    return rec;
  }


  /**
   * Calling getRecord here also moves lastFetchedRecIdx as a side effect.
   */
  protected int getRecIdx(int objectId)
  {
    int objectIdx=REC_NOT_FOUND;
    Record rec=getRecord(objectId);
    if (rec != null) {
      objectIdx=records.indexOf(rec);
    }
    return objectIdx;
  }


  /**
   * An out-of-range index only logs a message and returns null, leaving lastFetchedRecIdx
   * unchanged.
   */
  protected Record getRecByIdx(int index)
  { 
    Record record=null;
    if ((index >= 0) && (index < records.size()))  
    {
      record=records.elementAt(index);
      lastFetchedRecIdx=index;
    }
    else
      clientManager.writeDevToLog("in RecordsTable.getRecByIdx() index out of bounds: "+index);
    return record;
  }


  /**
   * Consumes "rec" tags until the parser yields another tag or none, and returns how much must be
   * refreshed. For example, one successful record gives TASK_REFRESH_CURR_REC and a second gives
   * TASK_REFRESH_FORM. Any record that fails to fill gives TASK_REFRESH_TABLE. A success after
   * that raises the status to FORM, because the status is no longer NONE.
   */
  protected char fillData(DataView dataView, char firstFetch, boolean updateOldRecs)
  {
    Record rec,currRec, refRec;
    char lastReturnedStatus=TASK_REFRESH_NONE;
    boolean success=false;
    Vector dcRefs;
    char mode;
    boolean modified, computed;
  	Record prevRec, nextRec;
    String xmlTag;

    insertCnt=0;
    initialCurrRecId=Integer.MIN_VALUE;
    // currRec keeps the last record whose data could not be filled
    currRec=rec=null;
    xmlTag=xmlParser.getNextTag();
    
    while (xmlTag != null && xmlTag.equals("rec"))
    {
      rec=new Record(dataView);
      success=rec.fillData();
      dcRefs=rec.getDcRefs();
        
      // without a main table, all records share the dc references
      if (success && !dataView.hasMainTable() && dcRefs != null)
        for (int i=0;i<this.getSize();i++)
          this.getRecByIdx(i).setDcRefs(dcRefs);
        
      if (success)
      {
        if (dataView.getTask().getMode() != TASK_MODE_CREATE)
          rec.setOldRec();
        initialCurrRecId=rec.getId();  
        if (lastReturnedStatus == TASK_REFRESH_NONE)
          lastReturnedStatus=TASK_REFRESH_CURR_REC;
        else  
          lastReturnedStatus=TASK_REFRESH_FORM;
      }
      else
      {
        // A record that failed to fill is marked old whatever the task mode, unlike a successful
        // one.
        rec.setOldRec();  
        lastReturnedStatus=TASK_REFRESH_TABLE;
      }  


      // update an existing record with the same id
      refRec=getRecord(rec.getId());
      
      // An existing record takes the new data in place, so references to it stay valid. Its links,
      // computed flag and modified flag are captured first because setSameAs overwrites them. It
      // is restarted in its earlier mode only when updateOldRecs is set, it is not being computed
      // or force-updated, and it was modified or its data differs.
      if (refRec != null)
      {
        modified=refRec.modified();
        mode = refRec.getMode();
        computed=refRec.isComputed();
        prevRec=refRec.getPrevRec(); 
        nextRec=refRec.getNextRec();
  		  refRec.setSameAs(rec,false);//create a mirror image (without prev & next)
  		  refRec.setPrevRec(prevRec);//restore prev & next links 
  		  refRec.setNextRec(nextRec);//restore prev & next links
        refRec.setComputed(computed);
        if (modified)
          refRec.setModified();
          
        if (updateOldRecs && !refRec.inCompute() && !refRec.inForceUpdate())  
          if (modified || !refRec.isSameRecData(rec,true))
            refRec.restart(mode);
      }
      else
      {
        // With 'B' each new record goes to index 0, so records that arrive later end up before
        // earlier ones.
        if (firstFetch == 'B')
        {
          insertCnt++;
          insertRecord(rec,0);
        }
        else
          addRec(rec);
        if (success)
        {
          if (dataView.getTask().getMode() == TASK_MODE_CREATE)
            rec.setMode(OP_INSERT);
        }
        rec.setComputed(true);
      }  
      xmlTag=xmlParser.getNextTag();
      // Remembers the last record that failed to fill; it is used as the template for the copies
      // below.
      if (!success)
        currRec=rec;
    }
      
    /**************************************************************************************************************************************/
    /**** Without a main table, add chunk size - 1 copies following the last record that was not filled ****/
    /**************************************************************************************************************************************/
    if (!dataView.hasMainTable())
    {
    	if (currRec != null)
      {
      	Record newRec;
      	// For example, with chunk size 5 and a last unfilled record of id 10, copies with ids 11,
      	// 12, 13 and 14 are appended.
      	for (int i=0;i<dataView.getChunkSize()-1;i++)
      	{
		      newRec=new Record(dataView);
		      newRec.setSameAs(currRec,false, currRec.getId()+i+1);
          addRec(newRec);
      	}
      }	
    }  
    //records inserted at the start shift the index of the last fetched record
    if (firstFetch=='B')
      lastFetchedRecIdx=lastFetchedRecIdx+insertCnt;
      
    return lastReturnedStatus;
  }  


  protected int getSize()
  {
    return records.size();
  }


  protected int getInitialCurrRecId()
  {
    return initialCurrRecId;
  }


	/**
	 * Appends without a duplicate check and links the current last element as the predecessor.
	 * Callers that need uniqueness go through addRecord.
	 */
	private void addRec(Record rec) 
  {
  	Record prevRecord=null;
  	
    if (useLinkedList) {

      if (records.size() > 0) {
        prevRecord=records.lastElement();
        prevRecord.setNextRec(rec);
        rec.setPrevRec(prevRecord);
      }
    }
    records.addElement(rec);
    hashTab.put(rec.getHashKey(),rec);
  }

  
  protected int getInsertCount()
  {
    return insertCnt;
  }
  
  
  /**
   * Writes each record whose sendToServer is true, in vector order. For an inserted record, the
   * prev link is temporarily moved back past earlier records that are inserts or not sent and that
   * sit after it in the vector, are unknown, or are not sent. This way the serialized predecessor
   * is one already placed before it.
   */
  protected void buildXML(FieldsTable fieldsTab,StringBuffer sb)
  {
    Record lastSentRec=null,currRec,nextRec;
    int nextRecIdx;
    
    for (int i=0; i < records.size(); i++)
    {
      currRec=records.elementAt(i);
      if (currRec.sendToServer())
      {
      	// Keeps the original predecessor so it can be put back after serialization.
      	lastSentRec=currRec.getPrevRec(); //saves current last rec

      	nextRec=currRec.getPrevRec();

        //find first prev that should be sent and set it as the prev
        while (nextRec != null && (nextRec.getMode() == OP_INSERT || !nextRec.sendToServer()))
        {
          // a new record skips previous records that are placed after it, not found or not sent
          if (currRec.getMode() == OP_INSERT)
          { 
            nextRecIdx=getRecIdx(nextRec.getId());
            // For example, the record at index 3 whose prev is at index 5 skips it and moves on to
            // that record's prev. A prev at index 1 that is sent stops the walk.
            if (nextRecIdx > i || nextRecIdx == REC_NOT_FOUND || !nextRec.sendToServer())
            {
              nextRec=nextRec.getPrevRec();
              currRec.setPrevRec(nextRec);
            }
            else
              break;
          }
          else
            break;
        }
      
        currRec.buildXML(sb, false);

      	// Puts the original prev link back, so the temporary rewiring affects only the XML that is
      	// produced.
      	if (nextRec != lastSentRec)
      		currRec.setPrevRec(lastSentRec); //restore
      }
    }
  }


  /**
   * With linked records, the removed record's neighbours are joined to each other's positions. An
   * invalid index throws an Error instead of being ignored.
   */
  protected void removeRecord(int index)
  {
    Record currRec,prevRec,nextRec;
    
    if ((index >= 0) && (index < records.size()))
    {
      currRec=records.elementAt(index);
      
      if (useLinkedList)
      {
        if (index > 0)
        {
          prevRec=records.elementAt(index-1);
          prevRec.setNextRec(currRec.getNextRec());
        }
        if ((index+1) < records.size())
        {
          nextRec=records.elementAt(index+1);
          nextRec.setPrevRec(currRec.getPrevRec());
        } 
      }
      hashTab.remove(currRec.getHashKey());
      records.removeElementAt(index);
    }
    else
      throw new Error("in RecordsTable.removeRecord(): invalid index: "+index);
  }
}
