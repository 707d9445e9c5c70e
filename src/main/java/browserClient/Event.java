package browserClient;

import java.util.Vector;

public class Event implements ConstInterface, InternalInterface 
{
  protected char type = '\0';
  protected KeyboardItem kbdItm = null;
  protected int internalEvent = Integer.MIN_VALUE;
  protected int seconds = Integer.MIN_VALUE;
  protected Expression exp = null;
  protected char forceExit = '\0';
  protected Event userEvt = null;
  protected String userEvtTaskId = null;
  protected int	userEvtIdx = Integer.MIN_VALUE;
  private	String userEvtDesc = "";

/* field parameter signature related vars */
  private int params = 0; //how many params
  private String paramAttrs; //list of params type one char
  private String [] paramVals; //parsed params values
  private String paramNulls; //NULLS vals
  
  protected final void setTimer(int sec) 
  {
    type = 'T';
    seconds = sec;
  }
   
  private void initElements(Vector tokens, Task task) 
  {
    char modifier = ' ';
    int keyCode = -1; 
    for (int i = 0; i < tokens.size(); i+=2) {
      final String tag = (String)tokens.elementAt(i);
      final String value  = (String)tokens.elementAt(i+1);
      if (tag.equals("eventtype")) {
        type = value.charAt(0);
      } 
      else if (tag.equals("modifier")) {
        modifier = value.charAt(0);
      } 
      else if (tag.equals("internalevent")) {
        internalEvent = XMLparser.getInt(value);
      } 
      else if (tag.equals("keycode")) {
        keyCode = XMLparser.getInt(value);
      } 
      else if (tag.equals("seconds")) {
        seconds = XMLparser.getInt(value);
      } 
      else if (tag.equals("exp")) {
      	exp = task.getExpById(XMLparser.getInt(value));
      } 
      else if (tag.equals("force_exit")) {
        forceExit = value.charAt(0);
      } 
      else if (tag.equals("desc"))  {
     	userEvtDesc = xmlParser.ChangeSpecial(value);	
      }
      else if (tag.equals("params")) { //how many parameters
        params = XMLparser.getInt(value);
      }  
      else if (tag.equals("attr")) {//params attrs one char per param
        paramAttrs = value;
      }
      else if (tag.equals("val")) {//param values parse it according to attrs
        String tmpVal = xmlParser.ChangeSpecial(value);
        paramVals = new String[params];
        parseParamVal(tmpVal);
      }
      else if (tag.equals("nulls")) {//param null values stored in 0/1 string
        paramNulls = value;
      }
      else if (tag.equals("user")) 
      {
        final int pos = value.indexOf(",");
      	if (pos > -1)
      	{
          MGDataTable mgData = clientManager.getMgDataTab();
          String id = value.substring(0, pos);
        	Task t = mgData.getTaskByID(id); 
        	int index = XMLparser.getInt(value.substring(pos+1));
        	if (t != null) 
        	{
        		userEvt = t.getUserEvent(index);
        		if (userEvt == null)
        			throw new Error("in Event.fillData(): user event not found. task id = " + id + ", user event index = " + index);
        		else	
        		{
        			userEvtTaskId = id;
        			userEvtIdx = index;
        		}	
        	}
        	else
        	{
        		// task not loaded yet: keep the reference and resolve it later
        		userEvtTaskId = id;
        		userEvtIdx = index;
        		userEvt = null;
        	}
      	}      	
      }
      else {
        clientManager.writeErrorToLog("There is no such tag in Event class. " +
            "Insert case to Event.initElements for " + tag);
      }
    	
    }
    if (type == 'S') {
      kbdItm = new KeyboardItem(keyCode, modifier, clientManager);
    }
    if (type == 'I') {
      KeyboardMappingTable kbd = clientManager.getCurrMGData().getKbdMap();
      if (internalEvent < 1000 && kbd != null) {
        kbdItm = kbd.getKbdItm(internalEvent);
      }
    }
  }
   
  protected final int getSeconds() {
    return seconds;
  }
  
  // resolves the user event if it could not be found while parsing
  protected void findUserEvent()
  {
  	if (type == 'U' && userEvt == null)
    {
  	   MGDataTable mgData = clientManager.getMgDataTab();
       Task t = mgData.getTaskByID(userEvtTaskId); 
       if (t != null)
       	 userEvt = t.getUserEvent(userEvtIdx);
       if (userEvt == null)
         throw new Error("in Event.findUserEvent(): user event not found. task id = " + userEvtTaskId + " doesn't exist");
    }
  }
  
  protected Event getUserEvent()
  { 
  	return userEvt;
  }
  
  protected String getBrkLevel() {
    return getBrkLevel(false);
  }
  
/**
 * checks each type correctly and returns its break level correctly.
 * @return
 */
  protected String getBrkLevel(boolean fullFlg) {
    String brk = "";
    switch (type) {
      case 'E': 
      {
        brk = (fullFlg ? "Handler Expression " : "HE" + '_') + exp.getId();
        break;
      }
    
      case 'I': 
      {
        String code = "HI_";
        switch (internalEvent) {
        case 1001:
        	code = fullFlg ? "Task Prefix " : "TP";
        	break;
        case 1002:
        	code =  fullFlg ? "Task Suffix " : "TS";
        	break;
        case 1003:
        	code =  fullFlg ? "Record Prefix " : "RP";
        	break;
        case 1004:
        	code =  fullFlg ? "Record Suffix " : "RS";
        	break;
        case 1005:
        	code =  fullFlg ? "Control Prefix " : "CP" + '_';
        	break;
        case 1006:
        	code =  fullFlg ? "Control Suffix " : "CS" + '_';
        	break;
        case 1007:
        	code =  fullFlg ? "Control Verification " : "CV" + '_';
        	break;
        // all others
        default:
        	code =  fullFlg ? "Handler Internal " : "HI" + '_';
        } 
        brk = code + getInternalEvtDescription();
        break;
      }   
      
      case 'S': 
      {
        String code = fullFlg ? "Handler System " : "HS" + '_';
        brk = code + getKeyboardItemString();
        break;
      }
      
      case 'T': 
      {
        brk = fullFlg ? "Handler Timer " + ' ' + seconds2String() :
        	"HT" + '_' + seconds2String();  
        break;
      } 
      
      case 'U': 
      {
        brk = (fullFlg ? "Handler User " + ':' : "HU" + '_') + (userEvt!=null?userEvt.userEvtDesc:userEvtDesc);
      	
        break;
      }
      
      default:
        break;
    }
    return brk;
  }

  protected final void setSystem(KeyboardItem kbdItm) {
    this.type = 'S';
    this.kbdItm = kbdItm;
  }
  
  private String seconds2String() {
    int[] numbs = new int[3]; //hours/minutes/seconds
    String str = "";
    //hours
    numbs[0] = seconds/3600;
    //minutes
    numbs[1] = (seconds - numbs[0]*3600)/60;
    //seconds num
    numbs[2] = seconds%60;
    for (int i=0; i<numbs.length; i++) {
      if (numbs[i] == 0) {
        str += "0" + "0";
      } else if (numbs[i] < 10) {
        str += "0" + numbs[i];
      } else {
        str += "" + numbs[i];
      }
      if (i <numbs.length-1) {
        str += ":";
      }
    }
    return str;
  }
  
  protected int getSecondsOfUserEvent() {
    return userEvt.getSeconds();
  }
  
  /**
   * Returns number of parameters this event has
   * @return
   */
  protected int getParamNum() {
    return params;
  }

  
/**
 * compres this event with the function parameter
 * @param
 */
  protected final boolean equals(Event e) throws NullPointerException {
    boolean result = false;
    if (e == null) {
      throw new NullPointerException("Trying to compare an event " + 
          "with a null event");
    }
    // check if same pointer
    if (this == e) {
       result = true;
    } else if (type == e.type) {
      switch (type) {
        case 'E':
          result = (exp == e.exp);
          break;
        case 'I':
          result = (internalEvent == e.internalEvent);
          break;
        case 'S':
          result = kbdItm.equals(e.kbdItm);
          break;
        case 'T':
          result = (seconds == e.seconds);
          break;
        case 'U':
          result = (userEvt == e.userEvt);
          break;
        default:
          break;
      }
    } else if (type == 'U' && e.type != 'U') {
      result = userEvt.equals(e);
    } else if (type == 'I' && e.type == 'S' && kbdItm != null) {
      result = kbdItm.equals(e.kbdItm);
    }
    return result;
  }

/**
 * sets parameters vals vector , allocate vectors to keep values and 
 * sets the other vectors (attr and nulls) according the size of values vector
 * @param vals
 */
  protected void setParamVals(String [] vals) {
    paramVals = vals;
    paramNulls = "";
    paramAttrs = "";
    params = 0;
    
    if (paramVals != null) {
      params = paramVals.length; 
      for (int i=0; i<params; i++) {
        paramAttrs += 'A';//default attrs is alpha
        paramNulls += "0";//default values by default no values are null ones
      }
    }
  }
  
/**
 * Event type getter
 * @return
 */
  protected final char getType() {
    return type;
  }
  
/**
 * Event type setter
 * @param type
 */
  protected final void setType(char type) {
    this.type = type;
  }
  
/**
 * returns specific user event type
 *
 */
  protected char getUserEventType() {
    return userEvt.getType();
  }
  
/**
 * returns param attr according to the index parameter
 * @param i
 * @return
 */
  protected char getParamAttr(int i) {
    return paramAttrs.charAt(i);
  }
    
/**
 * parse all parameters vals extracting them according to their attrs
 * assuming all datas convert to strings
 * @param param
 */

  private int parseParamVal(String param) {
    String value = null;
    int prevIndex = 0;
    int index = 0;
    
    for (int i=0; i<params; i++) {
      switch (paramAttrs.charAt(i)) {
        case 'A':
        case 'M':
        case 'O': 
          //following 4 chars represents the length of the parameter
          prevIndex = prevIndex + 4;
          int len = Integer.parseInt(param.substring(index, prevIndex), 16);
          index = prevIndex; 
          prevIndex = prevIndex + len;
          value = param.substring(index, prevIndex);
          break;
        case 'D':
        case 'N':
        case 'T':
          prevIndex = index + 
            clientManager.getEnvironment().getSignificantNumSize()*2;
          value = param.substring(index, prevIndex);
          break;
        case 'B':
          prevIndex = index + 1;
          value = param.substring(index, prevIndex);
          break;
        default:
          break;
      }
      paramVals[i] = value;
      index = prevIndex;
    }
    return index;
  }
/**
 * returns internal event description
 * @return
 */
   private String getInternalEvtDescription()
   {
   	   String strInternalEvent;
	   switch (internalEvent)
	   {
		   case 3:
		   		strInternalEvent =  "OLE2";
		   		break;
		   case 4:
		   		strInternalEvent =  "Mark Previous Char";
		   		break;
		   case 5:
		   		strInternalEvent =  "Mark Next Char";
		   		break;
		   case 6:
		   		strInternalEvent =  "Mark To Beginning";
		   		break;
		   case 7:
		   		strInternalEvent =  "Mark To End";
		   		break;
		   case 8:
		   		strInternalEvent =  "Menu Bar";
		   		break;
		   case 9:
		   		strInternalEvent =  "Begin Field";
		   		break;
		   case 10:
		   		strInternalEvent =  "End Field";
		   		break;
		   case 11:
		   		strInternalEvent =  "Cut";
		   		break;
		   case 13:
		   		strInternalEvent =  "Close";
		   		break;
		   case 14:
		   		strInternalEvent =  "Exit";
		   		break;
		   case 15:
		   		strInternalEvent =  "Display Refresh";
		   		break;
		   case 16:
		   		strInternalEvent =  "Restore Defaults";
		   		break;
		   case 18:
		   		strInternalEvent =  "Button Press";
		   		break;
		   case 19:
		   		strInternalEvent =  "Jump to Row";
		   		break;
		   case 22:
		   		strInternalEvent =  "Communications";
		   		break;
		   case 23:
		   		strInternalEvent =  "Open Application";
		   		break;
		   case 24:
		   		strInternalEvent =  "Close Application";
		   		break;
		   case 25:
		   		strInternalEvent =  "Toolkit/Runtime";
		   		break;
		   case 26:
		   		strInternalEvent =  "Keyboard Mapping";
		   		break;
		   case 27:
		   		strInternalEvent =  "Shell to OS";
		   		break;
		   case 28:
		   		strInternalEvent =  "Exit System";
		   		break;
		   case 30:
		   		strInternalEvent =  "Modify Records";
		   		break;
		   case 31:
		   		strInternalEvent =  "Create Records";
		   		break;
		   case 32:
		   		strInternalEvent =  "Query Records";
		   		break;
		   case 33:
		   		strInternalEvent =  "Cancel";
		   		break;
		   case 34:
		   		strInternalEvent =  "Zoom";
		   		break;
		   case 35:
		   		strInternalEvent =  "Wide";
		   		break;
		   case 36:
		   		strInternalEvent =  "Delete Line";
		   		break;
		   case 37:
		   		strInternalEvent =  "Create Line";
		   		break;
		   case 39:
		   		strInternalEvent =  "Repeat Entry";
		   		break;
		   case 40:
		   		strInternalEvent =  "Move Entry";
		   		break;
		   case 41:
		   		strInternalEvent =  "Overwrite Entry";
		   		break;
		   case 42:
		   		strInternalEvent =  "Select";
		   		break;
		   case 43:
		   		strInternalEvent =  "Previous Char";
		   		break;
		   case 44:
		   		strInternalEvent =  "Next Char";
		   		break;
		   case 45:
		   		strInternalEvent =  "Previous Tab";
		   		break;
		   case 46:
		   		strInternalEvent =  "Next Tab";
		   		break;
		   case 47:
		   		strInternalEvent =  "Previous Word";
		   		break;
		   case 48:
		   		strInternalEvent =  "Next Word";
		   		break;
		   case 49:
		   		strInternalEvent =  "Previous Line";
		   		break;
		   case 50:
		   		strInternalEvent =  "Next Line";
		   		break;
		   case 51:
		   		strInternalEvent =  "Previous Page";
		   		break;
		   case 52:
		   		strInternalEvent =  "Next Page";
		   		break;
		   case 53:
		   		strInternalEvent =  "Begin Line";
		   		break;
		   case 54:
		   		strInternalEvent =  "End Line";
		   		break;
		   case 55:
		   		strInternalEvent =  "Begin Page";
		   		break;
		   case 56:
		   		strInternalEvent =  "End Page";
		   		break;
		   case 57:
		   		strInternalEvent =  "Begin Form";
		   		break;
		   case 58:
		   		strInternalEvent =  "End Form";
		   		break;
		   case 59:
		   		strInternalEvent =  "Current Char";
		   		break;
		   case 60:
		   		strInternalEvent =  "Previous Char";
		   		break;
		   case 61:
		   		strInternalEvent =  "Begin Next Line";
		   		break;
		   case 62:
		   		strInternalEvent =  "Previous Field";
		   		break;
		   case 63:
		   		strInternalEvent =  "Next Field";
		   		break;
		   case 64:
		   		strInternalEvent =  "Previous Row";
		   		break;
		   case 65:
		   		strInternalEvent =  "Next Row";
		   		break;
		   case 66:
		   		strInternalEvent =  "Previous Screen";
		   		break;
		   case 67:
		   		strInternalEvent =  "Next Screen";
		   		break;
		   case 68:
		   		strInternalEvent =  "Begin Row";
		   		break;
		   case 69:
		   		strInternalEvent =  "End Row";
		   		break;
		   case 70:
		   		strInternalEvent =  "Begin Screen";
		   		break;
		   case 71:
		   		strInternalEvent =  "End Screen";
		   		break;
		   case 72:
		   		strInternalEvent =  "Begin table";
		   		break;
		   case 73:
		   		strInternalEvent =  "End Table";
		   		break;
		   case 77:
		   		strInternalEvent =  "Ditto";
		   		break;
		   case 78:
		   		strInternalEvent =  "Environment";
		   		break;
		   case 79:
		   		strInternalEvent =  "Colors";
		   		break;
		   case 80:
		   		strInternalEvent =  "";
		   		break;
		   case 81:
		   		strInternalEvent =  "Databases";
		   		break;
		   case 82:
		   		strInternalEvent =  "";
		   		break;
		   case 83:
		   		strInternalEvent =  "Printers";
		   		break;
		   case 85:
		   		strInternalEvent =  "";
		   		break;
		   case 86:
		   		strInternalEvent =  "";
		   		break;
		   case 87:
		   		strInternalEvent =  "";
		   		break;
		   case 88:
		   		strInternalEvent =  "";
		   		break;
		   case 89:
		   		strInternalEvent =  "Programs";
		   		break;
		   case 90:
		   		strInternalEvent =  "Help Screens";
		   		break;
		   case 91:
		   		strInternalEvent =  "User IDs";
		   		break;
		   case 93:
		   		strInternalEvent =  "Export/Import";
		   		break;
		   case 95:
		   		strInternalEvent =  "";
		   		break;
		   case 96:
		   		strInternalEvent =  "Repeat Subtree";
		   		break;
		   case 97:
		   		strInternalEvent =  "Move Subtree";
		   		break;
		   case 98:
		   		strInternalEvent =  "Overwrite Subtree";
		   		break;
		   case 99:
		   		strInternalEvent =  "Create Parent";
		   		break;
		   case 100:
		   		strInternalEvent =  "Create Subtask";
		   		break;
		   case 101:
		   		strInternalEvent =  "Delete Subtree";
		   		break;
		   case 103:
		   		strInternalEvent =  "Expand Tree";
		   		break;
		   case 104:
		   		strInternalEvent =  "";
		   		break;
		   case 105:
		   		strInternalEvent =  "Authorize";
		   		break;
		   case 106:
		   		strInternalEvent =  "Properties";
		   		break;
		   case 107:
		   		strInternalEvent =  "Variables";
		   		break;
		   case 108:
		   		strInternalEvent =  "Expression rules";
		   		break;
		   case 109:
		   		strInternalEvent =  "Forms";
		   		break;
		   case 110:
		   		strInternalEvent =  "";
		   		break;
		   case 111:
		   		strInternalEvent =  "Tables";
		   		break;
		   case 112:
		   		strInternalEvent =  "Sort";
		   		break;
		   case 113:
		   		strInternalEvent =  "Mark Previous Line MLE";
		   		break;
		   case 114:
		   		strInternalEvent =  "";
		   		break;
		   case 115:
		   		strInternalEvent =  "Check Syntax";
		   		break;
		   case 116:
		   		strInternalEvent =  "Execute Program";
		   		break;
		   case 117:
		   		strInternalEvent =  "Cross Reference";
		   		break;
		   case 118:
		   		strInternalEvent =  "Generate Program";
		   		break;
		   case 119:
		   		strInternalEvent =  "Generate Form";
		   		break;
		   case 120:
		   		strInternalEvent =  "Edit Main Form";
		   		break;
		   case 121:
		   		strInternalEvent =  "Mark Next Line MLE";
		   		break;
		   case 122:
		   		strInternalEvent =  "Locate a Record";
		   		break;
		   case 123:
		   		strInternalEvent =  "Range of Records";
		   		break;
		   case 124:
		   		strInternalEvent =  "View by Key";
		   		break;
		   case 125:
		   		strInternalEvent =  "Sort Records";
		   		break;
		   case 126:
		   		strInternalEvent =  "Redirect Files";
		   		break;
		   case 127:
		   		strInternalEvent =  "";
		   		break;
		   case 128:
		   		strInternalEvent =  "Clear Template";
		   		break;
		   case 129:
		   		strInternalEvent =  "Clear Value";
		   		break;
		   case 130:
		   		strInternalEvent =  "Define Expression";
		   		break;
		   case 131:
		   		strInternalEvent =  "From Value";
		   		break;
		   case 132:
		   		strInternalEvent =  "To Value";
		   		break;
		   case 134:
		   		strInternalEvent =  "";
		   		break;
		   case 135:
		   		strInternalEvent =  "Default Layout";
		   		break;
		   case 136:
		   		strInternalEvent =  "Copy Layout";
		   		break;
		   case 137:
		   		strInternalEvent =  "";
		   		break;
		   case 139:
		   		strInternalEvent =  "Right";
		   		break;
		   case 140:
		   		strInternalEvent =  "Top";
		   		break;
		   case 141:
		   		strInternalEvent =  "Bottom";
		   		break;
		   case 142:
		   		strInternalEvent =  "";
		   		break;
		   case 143:
		   		strInternalEvent =  "Center of Form";
		   		break;
		   case 144:
		   		strInternalEvent =  "Horiz. Center";
		   		break;
		   case 145:
		   		strInternalEvent =  "Vertical Center";
		   		break;
		   case 146:
		   		strInternalEvent =  "Attach to Table";
		   		break;
		   case 147:
		   		strInternalEvent =  "Maximum Width";
		   		break;
		   case 148:
		   		strInternalEvent =  "External Editor";
		   		break;
		   case 153:
		   		strInternalEvent =  "Maximum Height";
		   		break;
		   case 154:
		   		strInternalEvent =  "Minimum Width";
		   		break;
		   case 155:
		   		strInternalEvent =  "Help Topics";
		   		break;
		   case 156:
		   		strInternalEvent =  "Help";
		   		break;
		   case 157:
		   		strInternalEvent =  "About Magic";
		   		break;
		   case 161:
		   		strInternalEvent =  "";
		   		break;
		   case 162:
		   		strInternalEvent =  "Printer Setup";
		   		break;
		   case 165:
		   		strInternalEvent =  "Locate Next";
		   		break;
		   case 166:
		   		strInternalEvent =  "Show Expression";
		   		break;
		   case 167:
		   		strInternalEvent =  "Action List";
		   		break;
		   case 168:
		   		strInternalEvent =  "Keyboard List";
		   		break;
		   case 173:
		   		strInternalEvent =  "Applications";
		   		break;
		   case 174:
		   		strInternalEvent =  "";
		   		break;
		   case 176:
		   		strInternalEvent =  "Minimum Height";
		   		break;
		   case 180:
		   		strInternalEvent =  "Undo Editing";
		   		break;
		   case 181:
		   		strInternalEvent =  "";
		   		break;
		   case 182:
		   		strInternalEvent =  "Go to Top";
		   		break;
		   case 183:
		   		strInternalEvent =  "Function List";
		   		break;
		   case 185:
		   		strInternalEvent =  "Logon";
		   		break;
		   case 188:
		   		strInternalEvent =  "Execute Report";
		   		break;
		   case 189:
		   		strInternalEvent =  "OK";
		   		break;
		   case 191:
		   		strInternalEvent =  "Applications List";
		   		break;
		   case 192:
		   		strInternalEvent =  "Secret Names";
		   		break;
		   case 193:
		   		strInternalEvent =  "Rights List";
		   		break;
		   case 194:
		   		strInternalEvent =  "Check to End";
		   		break;
		   case 195:
		   		strInternalEvent =  "SQL Command";
		   		break;
		   case 196:
		   		strInternalEvent =  "";
		   		break;
		   case 197:
		   		strInternalEvent =  "Table Locate";
		   		break;
		   case 198:
		   		strInternalEvent =  "Table Locate Next";
		   		break;
		   case 199:
		   		strInternalEvent =  "DBMS";
		   		break;
		   case 201:
		   		strInternalEvent =  "SQL Keywords";
		   		break;
		   case 202:
		   		strInternalEvent =  "SQL Operators";
		   		break;
		   case 203:
		   		strInternalEvent =  "SQL Tables";
		   		break;
		   case 204:
		   		strInternalEvent =  "SQL Columns";
		   		break;
		   case 205:
		   		strInternalEvent =  "SQL Flip Desc.";
		   		break;
		   case 206:
		   		strInternalEvent =  "SQL Assist";
		   		break;
		   case 207:
		   		strInternalEvent =  "PPD";
		   		break;
		   case 208:
		   		strInternalEvent =  "NULL Settings";
		   		break;
		   case 209:
		   		strInternalEvent =  "Set to NULL";
		   		break;
		   case 211:
		   		strInternalEvent =  "Print Attributes";
		   		break;
		   case 212:
		   		strInternalEvent =  "Normal";
		   		break;
		   case 213:
		   		strInternalEvent =  "Change Font";
		   		break;
		   case 214:
		   		strInternalEvent =  "";
		   		break;
		   case 215:
		   		strInternalEvent =  "Indent";
		   		break;
		   case 216:
		   		strInternalEvent =  "Bullet";
		   		break;
		   case 219:
		   case 220:
		   case 221:
		   case 222:
		   case 223:
		   case 224:
		   case 225:
		   case 226:
		   case 227:
		   case 228:
		   case 229:
		   case 230:
		   case 231:
		   case 232:
		   case 233:
		   case 234:
		   case 235:
		   case 236:
		   case 237:
		   case 238:
		   		strInternalEvent =  "User Action " + (internalEvent-219+1);
		   		break;
		   case 239:
		   		strInternalEvent =  "Copy";
		   		break;
		   case 240:
		   		strInternalEvent =  "Paste";
		   		break;
		   case 241:
		   		strInternalEvent =  "";
		   		break;
		   case 242:
		   		strInternalEvent =  "Control Hit";
		   		break;
		   case 243:
		   		strInternalEvent =  "Page Header";
		   		break;
		   case 244:
		   		strInternalEvent =  "Page Footer";
		   		break;
		   case 245:
		   		strInternalEvent =  "Window Hit";
		   		break;
		   case 246:
		   		strInternalEvent =  "Insert Object";
		   		break;
		   case 247:
		   		strInternalEvent =  "Paste Link";
		   		break;
		   case 248:
		   		strInternalEvent =  "Control Name List";
		   		break;
		   case 249:
		   		strInternalEvent =  "Window Resize";
		   		break;
		   case 250:
		   		strInternalEvent =  "Window Reposition";
		   		break;
		   case 251:
		   		strInternalEvent =  "languages";
		   		break;
		   case 252:
		   		strInternalEvent =  "DDF Make";
		   		break;
		   case 253:
		   		strInternalEvent =  "";
		   		break;
		   case 254:
		   		strInternalEvent =  "HTML Styles";
		   		break;
		   case 255:
		   		strInternalEvent =  "Unindent";
		   		break;
		   case 256:
		   		strInternalEvent =  "Left";
		   		break;
		   case 257:
		   		strInternalEvent =  "Right";
		   		break;
		   case 258:
		   		strInternalEvent =  "Center";
		   		break;
		   case 259:
		   		strInternalEvent =  "";
		   		break;
		   case 260:
		   		strInternalEvent =  "Delete Hyperlink";
		   		break;
		   case 265:
		   		strInternalEvent =  "Check Object List";
		   		break;
		   case 269:
		   		strInternalEvent =  "Users List";
		   		break;
		   case 270:
		   		strInternalEvent =  "";
		   		break;
		   case 271:
		   		strInternalEvent =  "Copy Subtree";
		   		break;
		   case 272:
		   		strInternalEvent =  "Paste Subtree";
		   		break;
		   case 273:
		   		strInternalEvent =  "Visual Connection";
		   		break;
		   case 274:
		   		strInternalEvent =  "";
		   		break;
		   case 276:
		   		strInternalEvent =  "Locking Abort";
		   		break;
		   case 277:
		   		strInternalEvent =  "Locking Retry";
		   		break;
		   case 278:
		   		strInternalEvent =  "Locking Details";
		   		break;
		   case 286:
		   		strInternalEvent =  "Select All";
		   		break;
		   case 287:
		   		strInternalEvent =  "Monitor/Debugger";
		   		break;
		   case 293:
		   		strInternalEvent =  "Record Flush";
		   		break;
		   case 294:
		   		strInternalEvent =  "Screen Refresh";
		   		break;
		   case 295:
		   		strInternalEvent =  "View Refresh";
		   		break;
		   case 297:
		   		strInternalEvent =  "Components";
		   		break;
		   case 299:
		   		strInternalEvent =  "Models";
		   		break;
		   case 301:
		   		strInternalEvent =  "DblClick";
		   		break;  
		   case 302:
		   		strInternalEvent =  "Click";
		   		break;
		   case 303:
		   		strInternalEvent =  "Mouse Out";
		   		break;
		   case 304:
		   		strInternalEvent =  "Mouse Over";
		   		break; 
		   case 340:
		   		strInternalEvent =  "Esc";
		   		break; 
		   case 377:
		   		strInternalEvent =  "External Event";
		   		break;
		   case 387:
		   		strInternalEvent =  "Rollback";
		   		break;		   		 
		   default: 
		   		strInternalEvent =  "";
	   }
		 return strInternalEvent;
	   }

/**
 * returns true is event value is true in case of data events.
 *
 */
	protected final boolean dataEventIsTrue() {
	  if (type == 'E' || 
	     (type == 'U' && getUserEventType() == 'E')) 
	  {
		if (type != 'U') {
		  // evaluate as a logical value
		  String o = exp.evaluate('L', 0);
		  return DisplayConvertor.toBoolean(o);
        } else {
          String o = userEvt.getExpression().evaluate('L', 0);
          return DisplayConvertor.toBoolean(o);
        }
      }
      return true;
	}
  
/**
 * returns the force exit flag of this event.
 *
 */
  protected final char forceExit() {
    return forceExit;
  }

/**
 * Sets an Event as internal eevent according to the function parameter.
 * @param internal
 */
  protected final void setInternal(int internal) {
    this.type = 'I';
    this.internalEvent = internal;
  }

/**
 * Returns System event keyboard Item
 * @return
 */
  protected final KeyboardItem getKbdItm() {
    if (type == 'S') {
      return kbdItm;
    }
    return null;
  }

/**
 * Replacing Event Constructor.
 * Sets event's xml parser and client manager params.
 *
 */
  protected Event(ClientManager clientManager) {
    this.clientManager = clientManager;
    this.xmlParser = this.clientManager.getXMLParser();
  }

/**
 * Copy constructor.
 * Sets event's  params similar to param event params.
 *
 */
   protected Event(Event e) {
	  this.type = e.type;
      this.kbdItm = e.kbdItm;
      this.internalEvent = e.internalEvent;
      this.seconds = e.seconds;
      this.exp = e.exp;
      this.forceExit = e.forceExit;
      this.userEvt = e.userEvt;
      this.userEvtTaskId = e.userEvtTaskId;
      this.userEvtIdx =  e.userEvtIdx;
      this.clientManager = e.clientManager;
      this.xmlParser = e.xmlParser;
    }

/**
 * Force exit getter.
 *
 */
  protected char getForceExit() {
      return forceExit;
  }
  
/**
 * Event's key board Item to string
 * @return
 */
  private String getKeyboardItemString() {
    KeyboardItem kbdItm = getKbdItm();
    if (kbdItm == null ) {
      return "";
    } else {
      return kbdItm.toString();
    }
  }
  
/**
 * method used to build the picture as recieved from server in case of cast error
 * @param type
 * @param value
 */
  private PIC buildPicture(char type, String value) {
    PIC pic = null;
    StringBuffer picStr = new StringBuffer(10);
    Environment env = clientManager.getEnvironment();
    switch(type) {
      case 'D':
        picStr.append(PIC.getDefaultDateMask(env.getDateMode()));
        break;
      case 'N':
        char decChar = env.getDecimal();
        char thouChar = env.getThousands();
        int leftNum = 0;
        int rightNum = 0;
        boolean isDecimal = false;
        boolean isThou = false;
        boolean isSign = false;
        if (value == null || value.length() == 0) {
          leftNum = 1;
          rightNum = 1;
        } else {
          int len = value.length();
          for (int i=0; i<len;  i++) {
            char currChar = value.charAt(i);
            switch(currChar) {
              case '-':
              case '+':
                isSign = true;
                break;
              default:
                if (currChar == decChar ) {
                  isDecimal = true;
                } else if (currChar == thouChar ) {
                  isThou = true;
                } else {
                  if (isDecimal) {
                    rightNum++;
                  } else {
                    leftNum++;
                  }
                }
            }
          }
        }
        picStr.append("" + leftNum + decChar + rightNum);
        if ( isSign ) {
          picStr.append('N');
        }
        if ( isThou ) {
          picStr.append('C');
        }
        break;
      case 'T':
        picStr.append("HH" + env.getTime() +
          "MM" + env.getTime() + "SS");
        break;
      default:
        clientManager.writeQcToLog("Event.buildPicture() there is no " +
          "PICTURE building for type :" + type + " and value :" + value);
        return pic;
    }
    pic = new PIC(picStr.toString(), type, clientManager);
    return pic;
  }
  
/**
 * returns event internal code 
 * @return
 */
  protected final int getInternalCode() {
    if (type == 'I') {
      return internalEvent;
    }
    return Integer.MIN_VALUE;
  }

/**
 * check if the param index is null return true or false accordingly.
 * @param i
 * @return
 */
  protected boolean getParamNull(int i) {
    if ('0' == paramNulls.charAt(i)) {
      return false;
    }
    return true;
  }
  
/**
 * Sets current expression as function parameter.
 * Sets event type as expression.
 * @param exp
 */
  protected final void setExpression(Expression exp) {
    this.type = 'E';
    this.exp = exp;
  }
  
/**
 * fill Event Data
 */
  protected void fillData(Task task) {
    int index2 = xmlParser.getXMLdata().indexOf("/>", 
        xmlParser.getCurrIndex());
    
    if ((index2 != -1) && index2 < xmlParser.getXMLdata().length()) {
      String newXmlData = xmlParser.getXMLsubstring(index2);
      int newPos = newXmlData.indexOf("event");
      xmlParser.add2CurrIndex(newPos+"event".length());
	  initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(index2), "\""),task);
      xmlParser.setCurrIndex(index2+"/>".length());
    } else {
      clientManager.writeErrorToLog("in Event.FillData() out of string bounds");
    }
  }
  
/**
 * Event value evaluated in order to save it property
 * @return
 */
  protected Expression getExpression() {
    return exp;
  }
  
 /**
  * mask the xor function
  * @param arg1
  * @param arg2
  * @return
  */
  private boolean XOR(boolean arg1, boolean arg2) {
    if ( (arg1 && !arg2 )|| (!arg1 && arg2)) {
      return true;
    }
    return false;
  }

/**
 * getter of param value according to the function parameter.
 * @param i
 * @return
 */
  protected String getParamVal(int i) {
    return paramVals[i];
  }
  
/**
 * Sets param type according to the param string value
 * Returns true if the change was made successfully.
 * @param index
 * @param f
 * @return
 */
  protected boolean setParamType(int index, Field f) {
    char framType = f.getType();
    boolean res = false;

    PIC pic = null;
    if (paramVals != null && getParamNum() > index) {
      char currType = paramAttrs.charAt(index);
      res = (currType == framType ) ? true: false;
      if (!res) {
        Object val = null;
        String oldVal = paramVals[index];
        switch(framType) {
          case 'D':
          case 'N':
          case 'T':
            if (currType == 'A') {
              try {
                pic = buildPicture(framType, oldVal);
                paramVals[index] = clientManager.getDisplayConvertor().
                  disp2mg(oldVal, "", pic);
                res = true;
              } catch (Exception e) {
                res = false;
                if (pic != null) {
                  clientManager.writeQcToLog("Event.setParamType() cannot " +
                    "transfer " + oldVal + " to Numeric with " + 
                    "picture " + pic.getFormat());
                } else {
                  clientManager.writeQcToLog("Event.setParamType() cannot " +
                    "transfer " + oldVal + " to Numeric with " + 
                    "picture null");
                }
              }
            }
            break;
          case 'B':
            if (currType == 'A') {
              String newVal = oldVal.trim();
              if (newVal.equalsIgnoreCase("true") || newVal.equals("1")) {
                paramVals[index] = "1";
              } else {
                paramVals[index] = "0";
              }
              res = true;
            }
            break;
          default:
            break;
        }
        if (res) {
          char [] attrs = paramAttrs.toCharArray();
          attrs[index] = framType;
          paramAttrs = new String (attrs);
        }
      }
    }
    return res;
  }
  
/**
 * client manager this event belongs to
 */
  protected ClientManager clientManager = null;
/**
 * Xmlparser 
 */
  protected XMLparser xmlParser = null;
}
