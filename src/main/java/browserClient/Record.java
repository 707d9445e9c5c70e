package browserClient;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 **********************************************************************  
 *   Title: Record
 *
 *   Description: implements Data Records  
 **********************************************************************  
 */

public class Record implements ConstInterface, Cloneable
{
  //--------------------------------------------------------------------
  // Record Id
  private int id = Integer.MIN_VALUE;
  private void setId(int id)
  {
    this.id = id;
    hashKey = new Integer(this.id);
  }

  protected int getId(){return id;}

  //------------------------------------------
  private Integer hashKey;

  //------------------------------------------
  // record mode:
  // 'i' - INSERT
  // 'u' - UPDATE
  // 'd' - DELETE
  // ' ' - NONE
  private char mode = OP_NONE;
  
  private int addAfter;
  private String fieldsData[];
  
  // The length of the numeric data
  private int significantNumSize;

  private byte[] flags = null;
  private byte[] flagsHistory = null;
  // The field table the record are build on
  private FieldsTable fldTab = null;

  // Set to "true" when the Record is modified and not saved to the DB
  private boolean modified = false;
  // Set to "true" when the Record has been at least once saved to the DB
  private boolean updated = false;

  // The data view that "owns" this Record
  private DataView dv = null;

  // A new Record (which was just created) 
  private boolean newRec = false;

  // The record is in the process of compute
  private boolean inCompute = false;
  // The record is in the process of recompute
  private boolean inRecompute = false;
  // The record is in the process of force update
  private boolean inForceUpdate = false;
  // The record is passed compute or not marked as "to be compudet"
  private boolean computed = false;
  // If the record should be computed before begining current action
  private boolean lateCompute = false;

  // Data Controls References
  private Vector dcRefs = null;

  // Linked list
  private Record next = null;
  private Record prev = null;
  
  // This Record is marked to be sent to the Server in the XML
  private boolean sendToServer = true;

  private final ClientManager clientManager;
  private final XMLparser xmlParser;
  private final UtilStrByteMode utilStrByteMode;
    
  //--------------------------------------------------------------------
  
  private boolean initElements(Vector elements)
  {
    String fldsVal = null;
    String fldsFlags = null;
    int size = elements.size();
    String elemName;
    String elemVal;
    boolean peekIsCurrRec = peekIsCurrRec(elements);

    // build the Record
    for(int i = 0; i < size; i += 2)
    {
      elemName = (String)elements.elementAt(i);
      elemVal = (String)elements.elementAt(i + 1);
      if(elemName.equals("mode")) 
      {
        mode = elemVal.charAt(0);
      }
      else 
      if(elemName.equals("id")) 
      {
        setId(XMLparser.getInt(elemVal));
      }
      else 
      if(elemName.equals("val")) 
      {
        fldsVal = xmlParser.ChangeSpecial(elemVal);
      }
      else 
      if(elemName.equals("curr_rec")) 
      {
      }
      else 
      if(elemName.equals("add_after")) 
      {
        addAfter = XMLparser.getInt(elemVal);
      }
      else 
      if(elemName.equals("flags")) 
      {
        fldsFlags = elemVal;
      }
      else 
      if(elemName.equals("modi")) 
      {
        modified = true;
      }
      else 
      if(elemName.equals("dc_refs")) 
      {
        fillDCRef(elemVal);
      }
      else 
      {
        clientManager.writeErrorToLog("in Record.initElements() unknown attribute: " + elemName);
      }
    }
    fillFieldsData(fldsVal, fldsFlags, peekIsCurrRec);
    return peekIsCurrRec;
  }
  
  //--------------------------------------------------------------------
  
  protected void setInForceUpdate(boolean val){inForceUpdate = val;}

  protected Vector getDcRefs(){return dcRefs;}

  protected static final byte FLAG_NULL = 1;
  protected static final byte FLAG_INVALID = 2;
  protected static final byte FLAG_MODIFIED = 4;
  protected static final byte FLAG_UPDATED = 8;
  protected static final byte FLAG_CRSR_MODIFIED = 0x10;

  //--------------------------------------------------------------------
  
  private void checkFlags(int fldIdx)
  {
    if(flags == null || fldIdx >= fldTab.getSize() || fldIdx < 0)
      throw new Error("Cannot find flags");
  }
  
  //--------------------------------------------------------------------
  
  protected void setDcRefs(Vector dcRefs)
  {
    this.dcRefs = dcRefs;
  }
 
  //--------------------------------------------------------------------
  
  private boolean peekIsCurrRec(Vector elements)
  {
    int size = elements.size();
    for(int i = 0; i < size; i += 2)
    {
      String elemName = (String)elements.elementAt(i);
      String elemVal = (String)elements.elementAt(i + 1);
      if (elemName.equals("curr_rec"))
        return XMLparser.getBoolean(elemVal);
    }
    return false;
  }

  //--------------------------------------------------------------------
  
  protected static final boolean INCREASE = true;
  protected static final boolean DECREASE = false;

  //--------------------------------------------------------------------
 
  protected void setNewRec(){newRec = true;}

  //--------------------------------------------------------------------
  
  protected void setModified(){modified = true;}
  protected void resetModified(){modified = false;}

  //--------------------------------------------------------------------
  /**
   * get the default data loaded into all the Fields
   *
   */
  private void setInitialFldVals(boolean complete)
  {
    String fldVal;
    // get size
    int size = getSizeFld(true);   
    for (int i = 0; i < size; i++)
    {
      if (fieldsData[i] == null)
      {
        Field fld = fldTab.getField(i);
        fldVal = fld.getNewRecValue(complete);
        if(fldVal == null)
          fldVal = fld.getDefaultValue();
        fieldsData[i] = fldVal;
      }
    }
  }

  //--------------------------------------------------------------------
   
  private String stringToByteStream(String str)
  {
    StringBuffer strBuf = new StringBuffer(str.length() * 2);
    String hexStr;
    for(int i = 0; i < str.length(); i++)
    {
      hexStr = Integer.toHexString(str.charAt(i));
      while(hexStr.length() < 2) hexStr = '0' + hexStr;
      strBuf.append(hexStr);
    }
    return strBuf.toString().toUpperCase();
  }
  
  //--------------------------------------------------------------------

  protected boolean isFldModified(int fldIdx)
  {
    checkFlags(fldIdx);
    if ((flags[fldIdx] & FLAG_MODIFIED) != FLAG_MODIFIED) return false;
    else return true;
  }
   
  //--------------------------------------------------------------------
  
  protected void setComputed(boolean state){computed = state;}
    
  //--------------------------------------------------------------------
  /**
   * Return the size of the fields array according to type
   *
   * @param complete should all fields be included?
   */
  private int getSizeFld(boolean complete)
  {
    return complete? fldTab.getSize() : fldTab.getRMSize();
  }
    
  //--------------------------------------------------------------------
  
  protected void setSendToServer
  (boolean sendToServer){this.sendToServer = sendToServer;}

  //--------------------------------------------------------------------
  
  /**
  * Fill DC Reference from Server attributes (dcRefs)
  */
  private void fillDCRef(String str)
  {
    DcItem dcItem;
    StringTokenizer st = new StringTokenizer(str, "$");
    int size = st.countTokens();
    dcRefs = new Vector();
    dcRefs.setSize(size);
    for(int i = 0; i < size; i++)
    {
      String dcRefStr = st.nextToken();
      dcItem = new DcItem(dcRefStr);
      dcRefs.setElementAt(dcItem, i);
      // inc DC Reference count
      dv.incDcRefCount(dcItem.dcId);
    }
  }

  //--------------------------------------------------------------------
  /**
   * Clear Flags History. Done when we don't need the the history 
   * any longer. For example after fields forces.
   */
  protected void clearFlagsHistory()
  {
    for(int i = 0; i < flags.length; i++)
    {
      flagsHistory[i] = 0;
    }
  }

  //--------------------------------------------------------------------

  protected boolean inCompute(){return inCompute;}
    
  //--------------------------------------------------------------------
  
  protected void setInRecompute(boolean inRecompute)
  {
    this.inRecompute = inRecompute;
  }

  //--------------------------------------------------------------------
  /**
   * translate the internal XML short bytes of a DBCS string in 
   * a String object format.
   *
   * @param strB a string of pairs of hex digits, containing DBCS characters,
   *  each pair corresponding to the byte value of a char in the 
   *  original string
   */
  private static String byteStreamToString(StringBuffer strB)
  {
    StringBuffer strBuf2 = new StringBuffer(strB.length()/2);
    for(int i = 0; i < strB.length(); i += 2)
      strBuf2.append((char)Integer.parseInt("" + strB.charAt(i) + strB.charAt(i + 1), 16));  
    return strBuf2.toString();
  }

  //--------------------------------------------------------------------
  
  protected static String byteStreamToString(String str)
  {
    return byteStreamToString(new StringBuffer(str));
  }
  
  //--------------------------------------------------------------------

  protected void clearFlag(int fldIdx, byte flag)
  {
    checkFlags(fldIdx);
    flags[fldIdx] &= ~flag;
  }
  
  //--------------------------------------------------------------------

  protected void setInCompute(boolean state)
  {
    if(!state) setComputed(true);
    inCompute = state;
  }
    
  //--------------------------------------------------------------------
  /**
   * Overrides {@link java.lang.Object#toString()}
   */
  public String toString()
  {
    StringBuffer strBuf = new StringBuffer();
    char currMode = mode;
    Record currRec = dv.getCurrRec();
    buildXML(strBuf, currRec != null && currRec.getId() == id);
    mode = currMode;  // buildXML clears the mode of a record that is not the current one
    return strBuf.toString();
  }

  //--------------------------------------------------------------------

  protected void setFlag(int fldIdx, byte flag)
  {
    checkFlags(fldIdx);
    flags[fldIdx] |= flag;
    if(flag == Record.FLAG_CRSR_MODIFIED)
      flagsHistory[fldIdx] |= flag;
  }
  
  //--------------------------------------------------------------------
  /**
   * Return the first index in the fields array according to the type
   *
   * @param complete should all fields be included?
   */
  private int getFromFldIdx(boolean complete)
  {
    if (complete) return 0;
    return fldTab.getRMIdx();
  }

  //--------------------------------------------------------------------
  /**
   * Append to a specified StringBuffer the entire content of a Record
   *
   * @param strBuf specified StringBuffer
   * @param complete should all fields be included?
   */
  private void buildFieldsData
  (StringBuffer strBuf, boolean complete)
  {
    int blankCount;
    String fldVal;
    StringBuffer fldsData = new StringBuffer();
    String spec[] =       {"\\",   "\"", "<", ">", "="};
    String replStr[] =    {"\\\\", "\\q", "\\l", "\\g", "\\e"};

    int fromFldIdx = getFromFldIdx(complete);
    int size = getSizeFld(complete);   

    // go over all fields of the record
    for(int i = fromFldIdx; i < fromFldIdx + size; i++)
    {
      //get the value of the current field
      fldVal = getFieldValue(i);
      if(fldVal == null)
        throw new Error("in Record.buildFieldsData() null field value!\nField id: " + i);
      
      // handle alpha trimming
      
      switch(fldTab.getType(i))
      {
        case DATA_TYPE_ALPHA:
          fldVal = XMLparser.rtrim(fldVal);
          { 
            int fldValLength = fldVal.length();
            int nullCharPos;
            int from = 0;
            do
            {
              nullCharPos = fldVal.indexOf(0, from);
              if(nullCharPos == -1)
              { // no '\0' in remainder of string
                String temp = Integer.toHexString(fldValLength - from).toUpperCase();
                // add sufficient leading zeros
                for(int j = 0; j < 4 - temp.length(); j++) fldsData.append('0');
                fldsData.append(temp);
                if(from > 0) fldVal = fldVal.substring(from, fldValLength);
                from = fldValLength;
              }
              else
              { // '\0' found
                // append the length of the string as hex
                fldsData.append(Integer.toHexString(nullCharPos - from + 0x8000).toUpperCase());
                // append the entire string until '\0' (non-inclusive)
                fldsData.append(fldVal.substring(from, nullCharPos));
                // count successive '\0's
                blankCount = 1;
                while(blankCount < fldValLength - nullCharPos &&
                      fldVal.charAt(nullCharPos + blankCount) == 0) blankCount++;
                // append # of successive '\0's in 4 hex digits, with leading '0's if necessary
                String temp = "0000" + Integer.toHexString(blankCount).toUpperCase();
                fldsData.append(temp.substring(temp.length() - 4));
                // advance in fldVal until next character after successive '\0's
                from = nullCharPos;
                while(blankCount > 0)
                {
                  temp = "0" + Integer.toHexString(fldVal.charAt(nullCharPos)).toString();
                  fldsData.append(temp.substring(temp.length() - 2));
                  blankCount--;
                  from++;
                }
                if(from >= fldValLength)
                {
                  fldsData.append("0000"); // null terminator
                  fldVal = "";
                  break; // that was the last string
                }
              }
            } while(from < fldValLength);
          }
          break;
        case DATA_TYPE_DATE:
        case DATA_TYPE_NUMERIC:
        case DATA_TYPE_TIME:
          // cut according to the significant numeric size
          fldVal = fldVal.substring(0,significantNumSize);               
          break;
        case DATA_TYPE_BLOB:
          fldVal = XMLparser.rtrim(fldVal);
          { 
            int fldValLength = fldVal.length();
            int from = 0;
            while(true)
            {
              if(fldValLength < from + 32767)
              { // remainder of string can be sent in one chunk
                String temp = Integer.toHexString(fldValLength - from).toUpperCase();
                // add sufficient leading zeros
                for(int j = 0; j < 4 - temp.length(); j++) fldsData.append('0');
                fldsData.append(temp);
                if(from > 0) fldVal = fldVal.substring(from, fldValLength);
                fldVal = stringToByteStream(fldVal);
                from = fldValLength; // nothing left to do
              }
              else
              { 
                fldsData.append("FFFF");
                fldsData.append(stringToByteStream(fldVal.substring(from, from + 32767)));
                fldsData.append("0000");
                from += 32767;
              }
              if(from >= fldValLength)break; // that was the last chuck
            }
          }
          break;
      }
      // appends the current field value
      fldsData.append(fldVal);
    }
    String fldsDataStr = fldsData.toString();

    // replace in all the characters that must be interpreted in the 
    // XML text
    strBuf.append(xmlParser.searchAndReplace(fldsDataStr, spec, replStr));
  }
    
  //--------------------------------------------------------------------

  protected boolean isNull(int fldIdx)
  {
    checkFlags(fldIdx);
    if ((flags[fldIdx] & FLAG_NULL) != FLAG_NULL) return false;
    else return true;
  }
    
  //--------------------------------------------------------------------
   
  protected boolean isNewRec(){return newRec;}

  //--------------------------------------------------------------------
  
  protected boolean isComputed(){return computed;}

  //--------------------------------------------------------------------

  protected static int getSpannedField
    (String fieldsDataString, int fieldSize, int from, char type, StringBuffer strBuf)
  {
    int realLength;
    int start = from;
    int lengthInChar;
    
    int to = from + fieldSize;
    if(to > fieldsDataString.length())
      throw new Error("in Record.getSpannedField() data string too short:\n" + fieldsDataString);
    
    strBuf.setLength(0);
    strBuf.append(getString(fieldsDataString.substring(from, to), type));
    
    // get the real length of the following data part
    from += fieldSize;
    to = from + 4; // 4 hex digits
    lengthInChar = Integer.parseInt(fieldsDataString.substring(from, to), 16);

    // fetch and append the data part
    from = to;
    to += lengthInChar * 2;
    if(to > fieldsDataString.length())
      throw new Error("in Record.getSpannedField() data string too short:\n" + fieldsDataString);
    for(; from < to; from += 2)
      strBuf.append((char)Integer.parseInt(fieldsDataString.substring(from, from + 2), 16));
    
    // read control word
    to = from + 4; // 4 hex digits
    realLength = Integer.parseInt(fieldsDataString.substring(from, to), 16);
    from = to;

    if((realLength & 0x8000) > 0)
    {
      StringBuffer strBuf2 = new StringBuffer();
      to = from;
      realLength &= 0x7fff;
      if(type == DATA_TYPE_BLOB) realLength *= 2; // translate so that it corresponds to the 
            // data length on the server - twice as large as the client data string
      to += getSpannedField(fieldsDataString, realLength, from, type, strBuf2);
      // now append the final string to strBuf
      strBuf.append(strBuf2.toString());
    }
    else
    {
      if(type == DATA_TYPE_BLOB) realLength *= 2; // translate so that it corresponds to the 
            // data length on the server - twice as large as the client data string
      to = from + realLength;
      if(to > fieldsDataString.length())
        throw new Error("in Record.fillFieldsData() data string too short:\n" + fieldsDataString);
      strBuf.append(getString(fieldsDataString.substring(from, to), type));
    }
    return to - start;
  }
  
  //--------------------------------------------------------------------
  
  protected boolean sendToServer(){return sendToServer;}

  //--------------------------------------------------------------------

  protected void setNextRec(Record rec){next = rec;}

  //--------------------------------------------------------------------
  
  protected Record getNextRec(){return next;}

  //--------------------------------------------------------------------
  
  protected void setUpdated(){updated = true;}
  protected void resetUpdated(){updated = false;}

  //--------------------------------------------------------------------

  protected boolean isFldUpdated(int fldIdx)
  {
    checkFlags(fldIdx);
    if ((flags[fldIdx] & FLAG_UPDATED) != FLAG_UPDATED) return false;
    else return true;
  }
  
  //--------------------------------------------------------------------

  protected boolean realModified()
  {
    boolean realModi = false;
    int fldsSize = fldTab.getSize();
    for (int i = 0; i < fldsSize; i++)
    {
      if(((flags[i] & FLAG_MODIFIED) == FLAG_MODIFIED) &&
            !fldTab.getField(i).isVirtual())
      {
        realModi = true;
        break;
      }
    }
    return realModi;
  }
  
  //--------------------------------------------------------------------
    
  protected void clearMode(){mode = OP_NONE;}
  
  //--------------------------------------------------------------------
  
  private static String getString(String input, char type)
  {
    if (type == DATA_TYPE_BLOB) return byteStreamToString(input);
    return input;
    
  }

  //--------------------------------------------------------------------
  
  private String toBaseNString(byte data, int base)
  {
    StringBuffer strBuf = new StringBuffer();
    byte remainder, quotient;
    char digit;

    if(base <= 0) base = 10;    // force default decimal base
      
    quotient = data;
    do
    {
      remainder = (byte)(quotient % base);
      if (quotient < 10)
        digit = (char)('0' + quotient);
      else
        digit = (char)('A' + quotient - 10);
      strBuf.insert(0, digit);
      quotient /= base;
    } while (quotient > 0);
    return strBuf.toString();
  } 
    
  //--------------------------------------------------------------------
  /**
  * get the data control id corresponding to a given dit idx
  */
  protected int getDcId(int ditIdx)
  {
    DcItem dcItem;
    if (dcRefs == null) return -1;
    for (int i = 0; i < dcRefs.size(); i++)
    {
      dcItem = (DcItem)dcRefs.elementAt(i);
      if (ditIdx ==  dcItem.ditIdx)
        return dcItem.dcId;
    }
    return -1;
  }

  //--------------------------------------------------------------------
  /**
  * Remove the reference of this Rec from its DC
  */ 
  protected void removeRecFromDc()
  {
    if (dcRefs == null) return;
    for (int i = 0; i < dcRefs.size(); i++)
    {
      DcItem dcItem = (DcItem)dcRefs.elementAt(i);
      // dec DC Reference count
      dv.decDcRefCount(dcItem.dcId);
    }
    dcRefs = null;
  }
  
  //--------------------------------------------------------------------

  protected void setFieldValue(int fldIdx, String fldVal, boolean forceModi)
  {
    // compare the references to the string objects
    // (the == is ok)
    if(fldVal == getFieldValue(fldIdx)) return;
    
    Field fld = fldTab.getField(fldIdx);
    if(fldVal == null)
    {
      fldVal = fld.getNullValue();
      if(fldVal == null)
        fldVal = fld.getMagicDefaultValue();
    }
    int fldSize = fld.getSize();
    if(utilStrByteMode.isLocaleDefLangDBCS())
    {
      if (utilStrByteMode.lenB(fldVal) > fldSize)
        fldVal = utilStrByteMode.leftB(fldVal, fldSize);
    }
    else if (fldVal != null && fldVal.length() > fldSize)
      fldVal = fldVal.substring(0, fldSize);

    // store in the record the Field value   
    if(fldIdx < 0 || fldIdx >= fldTab.getSize())
    {
      clientManager.writeErrorToLog("in Record.setFieldValue() illegal field index: " + fldIdx);
      return;
    }
    fieldsData[fldIdx] = fldVal;    
    if(forceModi)
    {
      modified = true;
      setMode(OP_UPDATE);
    }
  }
    
  //--------------------------------------------------------------------
  
  protected String getFieldValue(int fldIdx)
  {
    String ret = null;
    if(fldIdx >= 0 && fldIdx < fieldsData.length) ret = fieldsData[fldIdx];
    return ret;
  }
  
  //--------------------------------------------------------------------
  
  protected Record replicate()
  {
    try
    {
      Record copyRec = (Record)clone();
      copyRec.fieldsData = fieldsData.clone();
      copyRec.flags = flags.clone();
      copyRec.flagsHistory = flagsHistory.clone();
      copyRec.changeDcRefCount(INCREASE);
      return copyRec;
    } catch(CloneNotSupportedException e)
    {
      clientManager.writeErrorToLog("in Record.copy(): " + e.getMessage());
      return null;
    }
  }
  
  //--------------------------------------------------------------------
  
  protected boolean isSameRecData(Record testRec, boolean complete)
  {
    char type;
    int size = getSizeFld(complete);   
    int fromFldIdx = getFromFldIdx(complete);
    
    if (this == testRec) return true;
    try
    {
      if(testRec.getSizeFld(complete) != size) return false;
      if(testRec.getFromFldIdx(complete) != fromFldIdx) return false;
    
      for(int i = fromFldIdx; i < fromFldIdx + size; i++)
      {
        type = fldTab.getField(i).getType();
        if(!fldValsEqual(testRec, i)) return false;
      }
    } catch(Error e) // ignore missing rec
    {
      return false;
    }
    return true;
  }

  //--------------------------------------------------------------------
  
  protected boolean fldValsEqual(Record rec, int fldIdx)
  {
    char type = fldTab.getField(fldIdx).getType();

    return ExpressionEvaluator.mgValsEqual(getFieldValue(fldIdx), isNull(fldIdx), type,
        rec.getFieldValue(fldIdx), rec.isNull(fldIdx), type, clientManager);
  }
  
  //--------------------------------------------------------------------
  
  protected void restart(char mode)
  {
    Task task = dv.getTask();
    if(mode == OP_NONE)
    {
      Record currRec = dv.getCurrRec();
      boolean currRecIsThis = (currRec != null && currRec.getId() == id);
      if (dv.getTask().getMode() == TASK_MODE_CREATE)
      {
        // field modifications on current rec
        if (!currRecIsThis || task.getAfterRetry() || !task.isTryingToCommit()) mode = OP_INSERT;
        else mode = OP_UPDATE;
      }
      else mode = OP_UPDATE;
    }
    setMode(mode);
    if (mode == OP_INSERT) setNewRec();
  }
  
  //--------------------------------------------------------------------
  
  protected Integer getHashKey(){return hashKey;}
  
  //--------------------------------------------------------------------
  
  protected void buildXML
    (StringBuffer strBuf, boolean isCurrRec)
  {
    if(mode == OP_INSERT || mode == OP_UPDATE || mode == OP_DELETE || isCurrRec)
    {
      strBuf.append("\n      <rec");
      if(id > Integer.MIN_VALUE)
        strBuf.append(" id=\"" + id + "\"");
      strBuf.append(" mode=\"" + mode + "\"");
      if(mode == OP_INSERT && prev != null)
        strBuf.append(" add_after=\"" + prev.getId() + "\"");
      if(!isCurrRec) clearMode();
      strBuf.append(" val=\"");     
      buildFieldsData(strBuf, isCurrRec);
      strBuf.append('"');
      
      StringBuffer strb = new StringBuffer();
      int fromFldIdx = getFromFldIdx(isCurrRec);
      int size = getSizeFld(isCurrRec);
      
      for (int i = fromFldIdx; i < fromFldIdx + size; i++)
      {
        strb.append(toBaseNString((byte)(flags[i] | (flagsHistory[i] & FLAG_CRSR_MODIFIED)),32));
      }   

      strBuf.append(" flags=\"" + strb + "\"");
      if (isCurrRec)
      {
        strBuf.append(" curr_rec=\"1\"");
        if(modified()) strBuf.append(" modi=\"1\"");
      }
      strBuf.append("/>");
    }
  }
    
  //--------------------------------------------------------------------
  
  protected void setSameAs
    (Record rec, boolean justData, int newId)
  {
    setSameAs(rec, justData);
    setId(newId);
  }
     
  //--------------------------------------------------------------------
  
  protected void setSameAs
    (Record rec, boolean justData)
  {
    id = rec.id;
    hashKey = rec.hashKey;
    // don't modify the mode in case of rollback
    if (!dv.getTask().transactionFailed()) setMode(rec.mode);
    addAfter = rec.addAfter;
   // copy all non virtual fields from rec to this
    if (justData)
    {
      for (int i =0 ; i < fldTab.getSize(); i++)
      {
        if (!rec.fldTab.getField(i).isVirtual())
        {
          fieldsData[i] = rec.fieldsData[i];
          flags[i] = rec.flags[i];
          flagsHistory[i] = rec.flagsHistory[i];
        }
      }
    }
    else
    {
      fieldsData = rec.fieldsData;
      flags = rec.flags;
      flagsHistory = rec.flagsHistory;
    }
    fldTab = rec.fldTab;
    modified = rec.modified;
    dv = rec.dv;
    computed = rec.computed;
    changeDcRefCount(DECREASE);    // dec. ref. count for Old recs (this) DC's
    dcRefs = rec.dcRefs;           // create a reference to all DC's of returned recs
    changeDcRefCount(INCREASE)  ;  // inc. ref. count for New recs DC's
    next = rec.next;
    prev = rec.prev;
  }

  //--------------------------------------------------------------------
  
  protected void setOldRec(){newRec = false;}
  
  //--------------------------------------------------------------------
    
  protected void setPrevRec(Record rec){prev = rec;}
   
  //--------------------------------------------------------------------
  
  protected Record(DataView view)
  {
    dv = view;
    clientManager = dv.getTask().getClientManager();
    significantNumSize = clientManager.getEnvironment
      ().getSignificantNumSize() * 2; // * 2 - correction for byte stream
    xmlParser = clientManager.getXMLParser();
    utilStrByteMode = clientManager.getUtilStrByteMode();
  
    fldTab = dv.getFieldsTab();
    fieldsData = new String[fldTab.getSize()];
    flags = new byte[fldTab.getSize()];
    flagsHistory = new byte[fldTab.getSize()];

    for (int i = 0; i < flags.length; i++)
    {
      flags[i] =  fldTab.getField(i).isNullDefault()?
        Record.FLAG_NULL : 0;
      flagsHistory[i] = flags[i];
    }
    
    newRec = true;
  }

  //--------------------------------------------------------------------
  
  protected Record(int id, DataView view, boolean keepDefaults)
  {
    this(view);
    setId(id);
    setInitialFldVals(keepDefaults);
  }
  
  //--------------------------------------------------------------------

  protected void setMode(char mode)
  {
    switch(mode)
    {
      case OP_NONE:
      case OP_DELETE:
      case OP_INSERT:
      case OP_UPDATE:
        // a mode may only be set on a record without one, or
        // change an update into a delete
        if(this.mode == OP_NONE || (this.mode == OP_UPDATE && mode == OP_DELETE))
          this.mode = mode;
        break;
      default:
        clientManager.writeErrorToLog("in Record.setMode(): illegal mode: " + mode);
    }
  }
    
  //--------------------------------------------------------------------
  
  protected char getMode(){return mode;}
    
  //--------------------------------------------------------------------

  protected boolean modified(){return modified;}
    
  //--------------------------------------------------------------------
  
  protected boolean updated(){return updated;}

  //--------------------------------------------------------------------
  
  private void changeDcRefCount(boolean inc)
  {
    DcItem dcItem;
    for (int i = 0; dcRefs != null && i < dcRefs.size(); i++)
    {
      dcItem = (DcItem)dcRefs.elementAt(i);
      if (inc)
      {
        dv.incDcRefCount(dcItem.dcId);
      }
      else dv.decDcRefCount(dcItem.dcId);
    }
  }
  
  //--------------------------------------------------------------------
  /**
  * Get the previous record in the linked list of data view
  */
  protected Record getPrevRec(){return prev;}
  
  //--------------------------------------------------------------------
  /**
  * Release the DC references of this record when it is collected
  */
  protected void finalize() throws Throwable
  {
    // dec DC Reference count
    removeRecFromDc();
    super.finalize();
  }
  
  //--------------------------------------------------------------------
  /**
  * This method fills the data of a record from the attributes of the
  * current "rec" element of the XML data
  */
  protected boolean fillData()
  {
    boolean ret = false;
    // find end (ret) of this record's attributes
    int ret1 = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
    if (ret1 != -1 && ret1 < xmlParser.getXMLdata().length()) // ret1 is first occurance of ret
    {
      String str = xmlParser.getXMLsubstring(ret1);
      String tag = "rec";
      int tagIdx = str.indexOf(tag);
            
      // shift the current index to the beginning of the PCDATA
      xmlParser.add2CurrIndex(tagIdx + tag.length());
      
      Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(ret1), "\"");
      ret = initElements(tokens);
      
      // set the current index to after the end tag "/>"
      xmlParser.setCurrIndex(ret1 + "/>".length());
    }
    else clientManager.writeErrorToLog("in Record.FillInnerData() out of bounds");
    return ret;
  }
    
  //--------------------------------------------------------------------
  
  private void fillFieldsData(String val, String fldsFlags, boolean isCurrRec)
  {
    int lengthInChars;

    // read an entire record. interpreting the control words, fetch and interpret
    // the data part and dispose of the  pointer if any
    int start = 0; // idx for parsing 'val' string
    int from;
    int indx = getFromFldIdx(isCurrRec);
    String fldVal;
    
    // go over all fields in a record
    int size = getSizeFld(isCurrRec);
    for(int idx = 0; idx < size; idx++)
    {
      char fldType = fldTab.getType(indx);
      if(fldType == DATA_TYPE_ALPHA || fldType == DATA_TYPE_BLOB)
      {
        // get the real length of data part
        from = start;
        start = from + 4; // 4 hex digits
        lengthInChars = Integer.parseInt(val.substring(from, start), 16);
      }
      else lengthInChars = fldTab.getSizeOfField(indx);

      from = start;
      if((lengthInChars & 0x8000) > 0)
      { // special case: the val of this field is delayed
        StringBuffer strBuf = new StringBuffer();
        lengthInChars &= 0x7fff;
        if(fldType == DATA_TYPE_BLOB) lengthInChars *= 2; // translate so that it corresponds to the 
            // data length on the server - twice as large as the client data string
        start += getSpannedField(val, lengthInChars, from, fldType, strBuf);
        fldVal = strBuf.toString();
      }
      else
      { // normal case
        if(fldType == DATA_TYPE_BLOB) lengthInChars *= 2; // translate so that it corresponds to the 
            // data length on the server - twice as large as the client data string
        start += lengthInChars;
        if(start > val.length())
        {
          throw new Error("in Record.fillFieldsData() data string too short:\n" + val);
        }
        fldVal = getString(val.substring(from, start), fldType);
      }
      // pad with spaces until the field length if necessary
      if(fldType == DATA_TYPE_ALPHA) fldVal = xmlParser.padStr
        (fldVal, fldTab.getSizeOfField(indx));

      // store in the record the Field value
      fieldsData[indx] = fldVal;

      // set Flags
      flags[indx] =  Byte.parseByte(String.valueOf((fldsFlags).charAt(idx)), 32);
      flagsHistory[indx] = flags[indx];
      
      if (FLAG_UPDATED == (flags[indx] & FLAG_UPDATED)) updated = true;
            
      indx++;
    }
    setInitialFldVals(false);
  }
    
  //--------------------------------------------------------------------
  
  protected void setLateCompute(boolean state) {lateCompute = state;}

  //--------------------------------------------------------------------
  
  protected boolean isLinkInvalid(int fldIdx)
  {
    checkFlags(fldIdx);
    if((flags[fldIdx] & FLAG_INVALID) != FLAG_INVALID) return false;
    else return true;
  }
  
  //--------------------------------------------------------------------
  
  protected boolean lateCompute(){return lateCompute;}

  //--------------------------------------------------------------------
  
  protected boolean inRecompute() {return inRecompute;}
    
  //--------------------------------------------------------------------
  
  protected boolean inForceUpdate() {return inForceUpdate;}

  //--------------------------------------------------------------------
  
  protected class DcItem
  {
    protected final int ditIdx ;
    protected final int dcId   ;

    protected DcItem(String str)
    {
      // Assumes that the input string looks like:
      // "ditIdx"+","+"DcId"
      int pos = str.indexOf(",");
      ditIdx =  Integer.parseInt(str.substring(0, pos));
      dcId   =  Integer.parseInt(str.substring(pos + 1));
    }
  }
}
